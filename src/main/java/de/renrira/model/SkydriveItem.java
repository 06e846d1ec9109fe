/*
 * One SkyDrive entry in a source list, shown as a two-line row of title and subtitle. getView
 * keeps the recycled view when one is supplied, or inflates list_item otherwise. It then writes
 * both strings using the activity's custom typeface in black. getItemType hands the adapter the
 * SKYDRIVE_ITEM ordinal to tell row kinds apart, getKind returns "skydrive", and getKey returns
 * the last constructor argument.
 */
package de.renrira.model;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.renrira.adapter.SourceItemAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

public final class SkydriveItem
    implements MediaItem
{
  MainActivity activity = null;
  private View itemView = null;
  private String path = "";
  private String title = "";
  private String subtitle = "";
  private String detail = "";

  /**
   * Takes title, subtitle, path, activity and key, in that order.
   */
  public SkydriveItem(String paramString1, String paramString2, String paramString3, MainActivity paramMainActivity, String paramString4) {
    this.title = paramString1;
    this.subtitle = paramString2;
    this.path = paramString3;
    this.activity = paramMainActivity;
    this.detail = paramString4;
  }

  @Override
  public final int getItemType()
  {
    return SourceItemAdapter.ItemType.SKYDRIVE_ITEM.ordinal();
  }

  @Override
  public final View getView(View paramView, int paramInt)
  {
    // A view passed in from another row is reused without reset; both texts are replaced below.
    this.itemView = paramView;

    if (this.itemView == null) {
      LayoutInflater localLayoutInflater = (LayoutInflater)this.activity.activity.getSystemService("layout_inflater");
      int i = R.layout.list_item;

      this.itemView = localLayoutInflater.inflate(i, null);
    }

    TextView localTextView1 = (TextView)this.itemView.findViewById(R.id.checkedTextView1_content);

    localTextView1.setText(this.title);
    localTextView1.setTypeface(this.activity.customTypeface);
    localTextView1.setTextColor(Color.BLACK);
    TextView localTextView2 = (TextView)this.itemView.findViewById(R.id.checkedTextView2_content);

    String str = this.subtitle;

    localTextView2.setText(str);
    localTextView2.setTypeface(this.activity.customTypeface);
    localTextView2.setTextColor(Color.BLACK);
    return this.itemView;
  }

  @Override
  public final String getPath()
  {
    return this.path;
  }

  @Override
  public final String getTitle()
  {
    return this.title;
  }

  @Override
  public final String getSubtitle() {
    return this.subtitle;
  }

  @Override
  public final String getDetail()
  {
    // Yields the subtitle, just as getSubtitle does; the detail string is available only via
    // getKey.
    return this.subtitle;
  }

  @Override
  public final String getKey() {
    return this.detail;
  }

  @Override
  public final String getKind()
  {
    return "skydrive";
  }
}
