/*
 * Backs a navigation drawer list with DrawerItem entries and lets each entry build its own row
 * view from the shared inflater.
 */
package de.renrira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.renrira.utils.DrawerItem;

import java.util.List;

public final class NavigationAdapter extends ArrayAdapter<DrawerItem> {

    public enum ViewType {
        HEADERFOLDER, HEADERPLAYLISTS, HEADERGOOGLEDRIVE, HEADERDROPBOX, ITEMFOLDER, ITEMPLAYLISTS, ITEMGOOGLEDRIVE, ITEMDROPBOX, RECENT, PLAYLISTS, ARTISTS, ALBUMS, SOURCE, ALL, HEADERBOX, ITEMBOX, HEADERSKYDRIVE, ITEMSKYDRIVE
    }

    List<DrawerItem> items;
    private LayoutInflater inflater;

    public NavigationAdapter(Context context, List<DrawerItem> items) {
        super(context, 0, items);
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * One view type per ViewType constant, so every DrawerItem.getViewType() must fall in
     * 0..ViewType.values().length-1 for the list to recycle rows correctly.
     */
    @Override
    public final int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    /**
     * Counts the list reference kept in this adapter, which is the same list handed to the
     * superclass constructor.
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(inflater, convertView, position);
    }
}
