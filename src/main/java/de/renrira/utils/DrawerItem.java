package de.renrira.utils;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of the navigation drawer, shown through NavigationAdapter.
 */
public interface DrawerItem {

    /** A NavigationAdapter.ViewType ordinal. */
    int getViewType();

    View getView(LayoutInflater inflater, View convertView, int position);

    String getTitle();

    String getSubtitle();
}
