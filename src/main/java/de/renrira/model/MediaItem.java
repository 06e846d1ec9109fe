package de.renrira.model;

import android.view.View;

/**
 * One playable entry of a queue or a list, from any source: a device file or a cloud file.
 */
public interface MediaItem {
    int getItemType();
    View getView(View convertView, int position);
    String getPath();
    String getTitle();
    String getSubtitle();
    String getDetail();
    String getKey();
    String getKind();
}
