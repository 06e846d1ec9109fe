/*
 * Turns a text file that lists one path per line into a list of absolute paths of existing regular
 * files. Each cleaned line is tried in a fixed order: as given, against the file's folder, then
 * against that folder's parent, each joined both with and without a slash. If none of these
 * exists, the line is tried against the search roots. The first search root that yields a file is
 * remembered and used alone for every later unresolved line of the same file. The roots sit in a
 * static list that refreshSearchRoots rebuilds only when it is null or the external flag has
 * changed since the last call.
 */
package de.renrira.beat;

import android.os.Environment;
import android.preference.PreferenceManager;

import de.renrira.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class FileListParser
{
	/**
	 * Existing directories used as last-resort bases for lines that resolve nowhere else; null
	 * until the first refresh.
	 */
	private static ArrayList<File> searchRoots;
	/**
	 * Mode of the last rebuild; comparing against it lets refreshSearchRoots skip the rebuild
	 * while the mode stays the same.
	 */
	static boolean lastExternal = false;

	// Reads one path per line and resolves it against the file's folders and the search roots
	public static ArrayList<String> loadExistingPaths(File file, boolean external)
	{
		// Must run before the loop, because the fallback branch reads searchRoots.
		refreshSearchRoots(external);
		ArrayList<String> paths = null;
		String root = null;
		BufferedReader br = null;
		try
		{
			paths = new ArrayList<String>();
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null)
			{
				// Backslashes become slashes and every "../" is removed, so "..\Music\a.mp3"
				// becomes "Music/a.mp3", which is then looked up under the bases below.
				line = line.replace("\\", "/").replace("../", "");
				File relPath = new File(line);

				File relPathDir = new File(FileUtils.pathOf(file.getParentFile()) + "/" + line);
				// The "Just" variants concatenate with no slash between, so they match when the
				// line starts with a separator or the base path ends in one.
				File relPathJustDir = new File(FileUtils.pathOf(file.getParentFile()) + line);

				// Second level of bases: the folder that holds the file's folder, again joined
				// with and without a slash.
				File relPathParentDir = new File(FileUtils.pathOf(file.getParentFile().getParentFile()) + "/" + line);
				File relPathJustParentDir = new File(FileUtils.pathOf(file.getParentFile().getParentFile()) + line);

				// The first candidate that exists wins. An existing directory also stops the
				// search but adds nothing, so a line naming a folder is dropped.
				if (relPath.exists()) 
				{
					if(!relPath.isDirectory()) paths.add(relPath.getAbsolutePath());
					continue;
				}
				else if (relPathDir.exists())
				{
					if(!relPathDir.isDirectory()) paths.add(relPathDir.getAbsolutePath());
					continue;
				}
				else if (relPathJustDir.exists()) 
				{
					if(!relPathJustDir.isDirectory()) paths.add(relPathJustDir.getAbsolutePath());
					continue;
				}
				else if (relPathParentDir.exists()) 
				{
					if(!relPathParentDir.isDirectory()) paths.add(relPathParentDir.getAbsolutePath());
					continue;
				}
				else if (relPathJustParentDir.exists()) 
				{
					if(!relPathJustParentDir.isDirectory()) paths.add(relPathJustParentDir.getAbsolutePath());
					continue;
				}
				else
				{
					// Only unresolved lines seen before any root has matched scan the roots. Once
					// one matches, root is fixed and later lines are tried against it alone, so a
					// line that lives under a different root is skipped.
					if(root==null)
						for (int i = 0; i < searchRoots.size(); ++i)
						{
							File search = new File(FileUtils.pathOf(searchRoots.get(i)) + "/" + line);
							if (search.exists()) 
							{
								if(!search.isDirectory())
								{
									paths.add(FileUtils.pathOf(searchRoots.get(i)) + "/" + line);
									root = FileUtils.pathOf(searchRoots.get(i));
									break;
								}
							}
						}
					else
					{
						// The stored root has no trailing slash in this method, so one is inserted
						// here.
						File search = new File(root + "/" + line);
						if (search.exists()) 
						{
							if(!search.isDirectory()) paths.add(root + "/" + line);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null) try { br.close(); } catch (IOException e) { }
		}
		// A missing or unreadable file still yields a list, because paths is created before the
		// reader. It is empty, or holds whatever was gathered before the I/O error.
		return paths;
	}
	// Like loadExistingPaths, but strips "File...=" prefixes from each line
	public static ArrayList<String> loadPathsStrippingAssignments(File file, boolean external)
	{
		refreshSearchRoots(external);
		ArrayList<String> paths = null;
		String root = null;
		BufferedReader br = null;
		try
		{
			paths = new ArrayList<String>();
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null)
			{
				// replaceAll takes a regular expression, and "File.*=" is greedy and can match
				// anywhere in the line. For example, "File1=C:\a=b.mp3" first becomes
				// "File1=C:/a=b.mp3" and then "b.mp3".
				line = line.replace("\\", "/").replace("../", "").replaceAll("File.*=", "");
				File relPath = new File(line);
				File relPathDir = new File(FileUtils.pathOf(file.getParentFile()) + "/" + line);
				File relPathJustDir = new File(FileUtils.pathOf(file.getParentFile()) + line);
				File relPathParentDir = new File(FileUtils.pathOf(file.getParentFile().getParentFile()) + "/" + line);
				File relPathJustParentDir = new File(FileUtils.pathOf(file.getParentFile().getParentFile()) + line);

				if (relPath.exists()) 
				{
					if(!relPath.isDirectory()) paths.add(relPath.getAbsolutePath());
					continue;
				}
				else if (relPathDir.exists()) 
				{
					if(!relPathDir.isDirectory()) paths.add(relPathDir.getAbsolutePath());
					continue;
				}
				else if (relPathJustDir.exists()) 
				{
					if(!relPathJustDir.isDirectory()) paths.add(relPathJustDir.getAbsolutePath());
					continue;
				}
				else if (relPathParentDir.exists()) 
				{
					if(!relPathParentDir.isDirectory()) paths.add(relPathParentDir.getAbsolutePath());
					continue;
				}
				else if (relPathJustParentDir.exists()) 
				{
					if(!relPathJustParentDir.isDirectory()) paths.add(relPathJustParentDir.getAbsolutePath());
					continue;
				}
				else
				{
					if(root==null)
						for (int i = 0; i < searchRoots.size(); ++i)
						{
							File search = new File(FileUtils.pathOf(searchRoots.get(i)) + "/" + line);
							// Unlike loadExistingPaths, each root is also tried joined without a
							// slash.
							File searchJustDir = new File(FileUtils.pathOf(searchRoots.get(i)) + line);
							if (search.exists()) 
							{
								if(!search.isDirectory())
								{
									paths.add(FileUtils.pathOf(searchRoots.get(i)) + "/" + line);
									// root keeps whichever join succeeded, with "/" appended or
									// not, so later lines are joined as root + line with no
									// separator added.
									root = FileUtils.pathOf(searchRoots.get(i)) + "/";
									break;
								}
							}
							else if(searchJustDir.exists())
							{
								if(!searchJustDir.isDirectory())
								{
									paths.add(FileUtils.pathOf(searchRoots.get(i)) + line);
									root = FileUtils.pathOf(searchRoots.get(i));
									break;
								}
							}
						}
					else
					{
						File search = new File(root + line);
						if (search.exists()) 
						{
							if(!search.isDirectory())
								paths.add(root + line);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null) try { br.close(); } catch (IOException e) { }
		}
		return paths;
	}
	// Rebuilds the list of existing root folders when it is missing or the mode changed
	private static void refreshSearchRoots(boolean external)
	{
		// The first call always rebuilds, because searchRoots is null. After that, a rebuild
		// happens only when external differs from the last mode, so a changed "rootpaths"
		// preference is read only after a mode switch.
		if (searchRoots != null && external == lastExternal) return;
		lastExternal = external;
		HashMap<String,File> combined = new HashMap<String,File>();
		ArrayList<String> roots = new ArrayList<String>();
		if (external)
		{
			// External mode starts from the volumes AlbumArtCache.StorageVolumes reports. The
			// fixed mount points listed below are added only if they exist as directories.
			combined = AlbumArtCache.StorageVolumes.getStorageRoots();
			roots.add("/storage/sdcard0");
			roots.add("/storage/sdcard1");
			roots.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "");
			roots.add("/Removable/MicroSD");
			roots.add("/storage/extSdCard");
			roots.add("/mnt/extSdCard");
			roots.add("/emmc");
			roots.add("/mnt/external_sd");
			roots.add("/sdcard/sd");
			roots.add("/mnt/sdcard/bpemmctest");
			roots.add("/mnt/sdcard/_ExternalSD");
			roots.add("/mnt/sdcard-ext");
			roots.add("/mnt/Removable/MicroSD");
			roots.add("/mnt/external0");
			roots.add("/mnt/external1");
			roots.add("/mnt/extSdCard");
			roots.add("/mnt/extsd");
			roots.add("/mnt/sdcard/external_sd");
			roots.add("/usbdisk_1.1.1");
			roots.add("/mnt/usbdisk_1.1.1");
		}
		else
		{
			try
			{
				// Otherwise the folder paths come from the JSON array in the "rootpaths"
				// preference, default "[]". Malformed JSON leaves the map empty, and a bad or
				// non-directory entry is skipped on its own.
				JSONArray j = new JSONArray(PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance()).getString("rootpaths", "[]"));
				for (int i = 0; i < j.length(); i++)
				{
					try
					{
						String string = j.getString(i);
						File f = new File(string);
						if (f.exists() && f.isDirectory()) combined.put(string, f);
					}
					catch (Throwable e)
					{
					}
				}
			}
			catch (JSONException e1)
			{
			}
		}
		// roots is filled only in external mode, so this loop adds nothing otherwise. Entries are
		// keyed by path, so a duplicate path replaces the earlier one.
		for (int i = 0; i < roots.size(); ++i)
		{
			File f = new File(roots.get(i));
			if (f.exists() && f.isDirectory()) combined.put(roots.get(i), new File(roots.get(i)));
		}
		
		// Only the File values are kept, and HashMap iteration order is unspecified, so the order
		// in which roots are scanned is not fixed.
		searchRoots = new ArrayList<File>(combined.values());
	}
}
