/*
 * Folder with one extra map from numeric ids to label strings.
 */
package de.renrira.model;

import java.util.HashMap;

public final class MappedFolder extends Folder
{
  public HashMap<Long, String> labelsById = new HashMap<Long, String>();
}
