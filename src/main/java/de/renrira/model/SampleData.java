/*
 * Pairs an array of 16-bit samples with a label; the array reference is stored, not copied.
 */
package de.renrira.model;

public final class SampleData
{
  public String label;
  public short[] samples;
  
  public SampleData(short[] samples, String label)
  {
    this.samples = samples;
    this.label = label;
  }
}
