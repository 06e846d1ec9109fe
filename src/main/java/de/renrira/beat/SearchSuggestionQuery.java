/*
 * Builds search suggestions by scanning the library's artist names, album titles and file name map
 * for values that contain the query, ignoring case. Matches become rows of a MatrixCursor with the
 * activity's searchColumns, each holding an id, a display text, a type tag and the map key.
 * Artists come first, then albums, then files, and ids run on across all three sections.
 */
package de.renrira.beat;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.FilterQueryProvider;

import de.renrira.audioutils.PlayerServiceNewN;

import java.util.HashMap;
import java.util.Map;

final class SearchSuggestionQuery implements FilterQueryProvider {
    final MainActivity activity;

    SearchSuggestionQuery(MainActivity activity) {
        this.activity = activity;
    }

    public final Cursor runQuery(CharSequence query) {
        MatrixCursor cursor = new MatrixCursor(this.activity.searchColumns);
        // Keys are the matched value plus its type tag, so a name shows once per type: an artist
        // and an album both called X both appear, but two artists called X give one row.
        HashMap seen = new HashMap();
        // Ids start at 1 and rise by one per added row, so two artists and one album get ids 1, 2
        // and 3.
        int rowId = 1;

        for (Object item : PlayerServiceNewN.getLibrary().artistNames.entrySet()) {
            Map.Entry artistEntry = (Map.Entry) item;
            if (((String) artistEntry.getValue()).toLowerCase().contains(query.toString().toLowerCase()) && !seen.containsKey(((String) artistEntry.getValue()) + "artist")) {
                int nextRowId = rowId + 1;
                String[] artistRow = new String[]{String.valueOf(rowId), (String) artistEntry.getValue(), "artist", (String) artistEntry.getKey()};
                cursor.addRow(artistRow);
                seen.put(((String) artistEntry.getValue()) + "artist", "");
                rowId = nextRowId;
            }
        }

        for (Object item : PlayerServiceNewN.getLibrary().albumTitles.entrySet()) {
            Map.Entry albumEntry = (Map.Entry) item;
            if (((String) albumEntry.getValue()).toLowerCase().contains(query.toString().toLowerCase()) && !seen.containsKey(((String) albumEntry.getValue()) + "album")) {
                String[] albumRow = new String[]{String.valueOf(rowId), (String) albumEntry.getValue(), "album", (String) albumEntry.getKey()};
                cursor.addRow(albumRow);
                seen.put(((String) albumEntry.getValue()) + "album", "");
                ++rowId;
            }
        }

        for (Object item : PlayerServiceNewN.getLibrary().getFileNameMap().entrySet()) {
            Map.Entry fileEntry = (Map.Entry) item;
            if (((String) fileEntry.getValue()).toLowerCase().contains(query.toString().toLowerCase()) && !seen.containsKey(((String) fileEntry.getValue()) + "filename")) {
                // Unlike the other sections, the display column here is the map key rather than
                // the matched value, while duplicates are still judged by the value.
                String[] fileRow = new String[]{String.valueOf(rowId), (String) fileEntry.getKey(), "filename", (String) fileEntry.getKey()};
                cursor.addRow(fileRow);
                seen.put(((String) fileEntry.getValue()) + "filename", "");
                ++rowId;
            }
        }

        return cursor;
    }
}
