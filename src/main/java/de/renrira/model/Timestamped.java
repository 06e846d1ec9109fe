/*
 * Pairs a name with a numeric timestamp parsed from text, and offers two comparators that sort by
 * that number in ascending or descending order.
 */
package de.renrira.model;

import java.util.Comparator;

public final class Timestamped
{
  public String name;
  String timeText;
  Long timestamp;
  
  public Timestamped(String name, String timestampText)
  {
    this.name = name;
    this.timeText = timestampText;
    try
    {
      // Any parse failure, such as null or "12a", leaves timestamp at 1, so unparsable entries
      // sort before every entry with a larger value.
      this.timestamp = Long.valueOf(Long.parseLong(timestampText));
      return;
    }
    catch (Throwable localThrowable)
    {
      this.timestamp = Long.valueOf(1L);
    }
    
  }
  
  public static final class AscendingOrder
    implements Comparator<Timestamped>
  {
    @Override
    public final int compare(Timestamped object1, Timestamped object2)
    {
      // Timestamps 5 and 9 give a negative result, so 5 sorts first.
      return object1.timestamp.compareTo(object2.timestamp);
    }
  }

  public static final class DescendingOrder
    implements Comparator<Timestamped>
  {
    @Override
    public final int compare(Timestamped object1, Timestamped object2)
    {
      // The arguments are swapped, so 9 sorts before 5.
      return object2.timestamp.compareTo(object1.timestamp);
    }
  }
}
