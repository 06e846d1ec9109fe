/*
 * Orders IndexedFolder objects by their title strings with String.compareTo, so the ordering is
 * case-sensitive.
 */
package de.renrira.adapter;

import de.renrira.model.IndexedFolder;

import java.util.Comparator;

public final class SortKeyComparator implements Comparator
{
  @Override
  public final int compare(final Object object1, final Object object2)
  {
    final IndexedFolder page1 = (IndexedFolder) object1;
    final IndexedFolder page2 = (IndexedFolder) object2;

    return page1.title.compareTo(page2.title);
  }
}
