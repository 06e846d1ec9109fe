/*
 * Plain holder for a folder's title, a timestamp and its children as strings, all in public
 * fields.
 */
package de.renrira.model;

import java.util.ArrayList;

public class Folder
{
  public ArrayList<String> children = new ArrayList<String>();
  public String title;
  public Long timestamp;
}
