/*
 * One local file entry in a source list, rendered as a two-line row. getView reuses or inflates
 * list_item and shows the item's title on the first line. The second line does not use this item's
 * subtitle: it takes the subtitle of the activity's songs entry at the row position, or "END" past
 * the end of that list. getLastModified reads the file's timestamp from disk on each call. getKey
 * and getKind both return "device", and getItemType gives the ordinal of DEVICE_ITEM for the
 * adapter.
 */
package de.renrira.model;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.renrira.adapter.SourceItemAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import java.io.File;

public final class DeviceItem
    implements MediaItem
{
  MainActivity activity = null;
  private View itemView = null;
  public String path = "";
  private String subtitle = "";
  private String title = "";

  /**
   * Arguments come in the order title, subtitle, path, and then activity.
   */
  public DeviceItem(String paramString1, String paramString2, String paramString3, MainActivity paramMainActivity) {
    this.title = paramString1;
    this.subtitle = paramString2;
    this.path = paramString3;
    this.activity = paramMainActivity;
  }

  @Override
  public final int getItemType()
  {
    return SourceItemAdapter.ItemType.DEVICE_ITEM.ordinal();
  }

  @Override
  public final View getView(View paramView, int paramInt)
  {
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


    // The second line depends on the row position, not on this item. With three songs, position 2
    // shows songs.get(2).getSubtitle() and position 3 shows "END".
    if (paramInt < this.activity.songs.size())
      localTextView2.setText(this.activity.songs.get(paramInt).getSubtitle());
    else
      localTextView2.setText("END");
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
    return this.subtitle;
  }

  public final Long getLastModified()
  {
    // File.lastModified returns 0 when the file is missing or cannot be read, so such items report
    // a zero timestamp rather than failing.
    return java.lang.Long.valueOf(new File(this.path).lastModified());
  }

  @Override
  public final String getKey()
  {
    return "device";
  }

  @Override
  public final String getKind()
  {
    return "device";
  }
}
