/*
 * Folder that also maps numeric ids both to names and to paths, in two separate maps.
 */
package de.renrira.model;

import java.util.HashMap;

public final class IndexedFolder extends Folder
{
  public HashMap<Long, String> namesById = new HashMap<Long, String>();
  public HashMap<Long, String> pathsById = new HashMap<Long, String>();
}
