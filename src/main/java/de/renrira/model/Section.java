/*
 * Named group of media items with a key and a display label. toString returns the label. children
 * starts null until a caller assigns it.
 */
package de.renrira.model;

import java.util.ArrayList;

public final class Section
{
  public ArrayList<MediaItem> children;
  public String key;
  public String label;
  
  /**
   * The key comes first and the label second.
   */
  public Section(String paramString1, String paramString2)
  {
    this.label = paramString2;
    this.key = paramString1;
  }
  
  @Override
  public final String toString()
  {
    return this.label;
  }
}
