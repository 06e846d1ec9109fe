/*
 * Lists media items from several sources and hands view building to each item, with one recycling
 * bucket per ItemType constant.
 */
package de.renrira.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.renrira.model.MediaItem;

public final class SourceItemAdapter extends ArrayAdapter<MediaItem> {

    public enum ItemType {
        DEVICE_ITEM, DRIVE_ITEM, PLAYLIST_ITEM, DROPBOX_ITEM, BOX_ITEM, SKYDRIVE_ITEM
    }

    /**
     * Six ItemType constants give six view types, so each MediaItem.getItemType() must return a
     * value from 0 to 5.
     */
    @Override
    public final int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, position);
    }

    /**
     * Built with no layout resource. The base layout is never used because getView delegates to
     * the item.
     */
    protected SourceItemAdapter(Context context) {
        super(context, 0);
    }
}
