/*
 * Pair of strings in which a null argument is stored as the empty string, so neither field is null
 * right after construction.
 */
package de.renrira.model;

public final class LabelPair
{
  public String first = "";
  public String second = "";
  
  public LabelPair(String paramString1, String paramString2)
  {
    String str = paramString2;
    if (str == null)
      str = "";
    this.first = (paramString1 == null ? "" : paramString1);
    this.second = str;
  }
}
