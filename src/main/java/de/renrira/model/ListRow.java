/*
 * Mutable state of one row in a list that has nesting: the views it binds (three icons, two text
 * views and the container), its path, its position index and its depth. It also has flags for
 * visibility, selection, expansion and check. The constructor sets only the views, the path,
 * visibility, depth and index. name and thumbnail stay null, and selected, expanded and checked
 * start false.
 */
package de.renrira.model;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ListRow
{
  public Bitmap thumbnail;
  public String name;
  public boolean selected = false;
  public boolean visible;
  public ImageView leftIcon;
  public ImageView rightIcon;
  public ImageView centerIcon;
  public int index;
  public int depth;
  public boolean expanded = false;
  public boolean checked = false;
  public RelativeLayout container;
  public String path = null;
  public TextView primaryText;
  public TextView secondaryText;
  
  /**
   * depth is passed before index, so callers must keep that order when they pass two ints.
   */
  public ListRow(String paramString, ImageView rightIcon, ImageView centerIcon, boolean visible, int depth, int index, TextView primaryText, TextView secondaryText, ImageView leftIcon, RelativeLayout container)
  {
    this.container = container;
    this.leftIcon = leftIcon;
    this.path = paramString;
    this.rightIcon = rightIcon;
    this.centerIcon = centerIcon;
    this.visible = visible;
    this.index = index;
    this.depth = depth;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }
}
