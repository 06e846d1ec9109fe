/*
 * Lists the saved playlists read through MainActivity's database helper, and opens a playlist's
 * tracks in PlaylistItemFragment when one with children is tapped. onActivityCreated loads the
 * data once, builds the adapter and attaches a scroll listener that hides or shows the action bar
 * and feeds scroll distances to MainActivity.updateHeight. With no playlists it sets an empty-list
 * text and shows a dialog whose buttons lead to the scan dialog or the navigation drawer. onResume
 * reasserts the title, action bar, cover art, queue and theme each time the fragment returns.
 */
package de.renrira.frags;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import de.renrira.adapter.PlaylistsAdapter;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.Section;

import java.util.ArrayList;

public class PlaylistFragment extends ListFragment
{


    public MainActivity mainActivity;
    private PlaylistsAdapter adapter;

    // setting initial value
    protected static int savedScroll = 0;

    // setting initial value
    protected static int savedFirstItem = 0;

    /**
     * Static, so every instance shares it; onResume sets it to true.
     */
    static boolean active = true;

    int actionBarSize = 0;

    public PlaylistFragment()
    {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

             mainActivity = MainActivity.getInstance();

        final TypedValue tv = new TypedValue();
        // Uses the theme's actionBarSize in pixels. If the theme lacks that attribute, 48dp is
        // converted with the display density instead, giving 144px at a density of 3.
        if (mainActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else
        {
            actionBarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {

        // The helper is opened only for this read and closed before the result is used.
        MainActivity.getInstance().dbHelper.open();
        final ArrayList<Section> sections = MainActivity.getInstance().dbHelper.loadPlaylists();
        MainActivity.getInstance().dbHelper.close();

        boolean noPlaylists = false;
        // A null or empty result sets the empty text and brings up the dialog below; the adapter
        // is still built from that result.
        if(sections!=null&&sections.size()!=0){

        } else {
            setEmptyText(getString(R.string.noPlaylists));
            noPlaylists = true;
        }

        if(noPlaylists){

            // The message is a custom TextView so it can carry the app typeface, 16sp black text
            // and padding. The positive button opens AlbumArtCache's scan dialog, and the negative
            // one opens the drawer from the start edge.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, R.style.CustomDialogNew));
            TextView tv = new TextView(new ContextThemeWrapper(mainActivity, R.style.CustomDialogNew));
            tv.setTextColor(Color.BLACK);
            tv.setTypeface(mainActivity.typeface);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(20, 20, 20, 20);
            tv.setText(mainActivity.getResources().getString(R.string.noPlaylistMessage));
            builder.setView(tv);
            builder.setPositiveButton(mainActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlbumArtCache.getInstance().showScanDialog(mainActivity);
                }
            });

            builder.setNegativeButton(mainActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.getInstance().drawerLayout.openDrawer(Gravity.START);
                }
            });
            final AlertDialog dialog = builder.create();
            // AlertDialog buttons exist only once the dialog is shown, so their typeface is set in
            // the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(mainActivity.typeface);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(mainActivity.typeface);
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(mainActivity.typeface);
                }
            });
            dialog.show();
        }

        adapter = new PlaylistsAdapter(mainActivity, sections);
        setListAdapter(adapter);

        // The data was read synchronously above, so the list is shown at once.
        setListShown(true);

        MainActivity.getInstance().listView = getListView();
        getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public final void onScroll(final AbsListView v, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
            {
                try
                {

                    if (v.getId() == getListView().getId())
                    {
                        // Moving down hides the action bar unless MainActivity is in root mode.
                        // Moving up shows it when MainActivity.active is set, and otherwise hides
                        // it outside root mode.
                        final int currentFirstVisibleItem = getListView().getFirstVisiblePosition();

                        if (currentFirstVisibleItem > lastFirstPosition)
                        {
                            if (!mainActivity.isRootMode)
                            {
                                mainActivity.getSupportActionBar().hide();
                            }
                        } else if (currentFirstVisibleItem < lastFirstPosition)
                        {
                                if(!mainActivity.active){
                                    if (!mainActivity.isRootMode)
                                    {
                                        mainActivity.getSupportActionBar().hide();
                                    }
                                } else {
                                    mainActivity.getSupportActionBar().show();
                                }


                        }
                        lastFirstPosition = currentFirstVisibleItem;
                    }

                    final View c = v.getChildAt(0);
                    if (c != null)
                    {
                        // pixel distance scrolled since the last callback
                        int top = c.getTop();
                        final int nh = c.getHeight();

                        int ds;

                        final int newFirstItem = firstVisibleItem;

                        // Same distance formulas as the Drive list, without the thumbnail rebuild.
                        // Example: nh 120, lastFirstItem 0 to 1, lastChildHeight 120,
                        // lastScrollTop -100, top -40 gives ds = 0 + 120 - 100 + 40 = 60.
                        if (lastFirstItem == newFirstItem)
                            ds = lastScrollTop - top;
                        else if (newFirstItem > lastFirstItem)
                        {

                            ds = nh * (newFirstItem - lastFirstItem - 1) + lastChildHeight
                                    + lastScrollTop - top;

                        }
                        else
                        {

                            ds = nh * (lastFirstItem - newFirstItem - 1) * -1 + lastScrollTop
                                    - (nh + top);
                        }

                        // Capped at 1. Example: offset -20 with ds -60 reaches 40 and is set to 1.
                        scrollOffset = scrollOffset + (-ds);
                        if (scrollOffset > 0)
                            scrollOffset = 1;

                        MainActivity.getInstance().updateHeight(scrollOffset, ds);
                        scrollDelta = ds;

                        lastFirstItem = firstVisibleItem;
                        lastScrollTop = top;

                        lastChildHeight = c.getHeight();
                    }

                } catch (final Throwable t)
                {

                }

            }

            @Override
            public final void onScrollStateChanged(final AbsListView view, final int scrollState)
            {

            }
        });

        mainActivity.updateLayoutParams();

        getListView().setFastScrollEnabled(true);

        getListView().invalidateViews();

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Positions are accepted up to twice the adapter count. The reset, the play button and
     * searchTitle change for any accepted section, but only a section with children opens
     * PlaylistItemFragment, replacing content_frame and pushing a back stack entry named jj.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {

        PlaylistsAdapter adapter = (PlaylistsAdapter)getListAdapter();
        if(adapter!=null&&adapter.getCount()*2>position){
            Section section = adapter.getTrack(position);
            MainActivity.getInstance().reset();

            MainActivity.playPauseButton.setVisibility(View.VISIBLE);


            mainActivity.searchTitle = section.label;
            if(section.children.size()>0){

                MainActivity.getInstance().fragmentManager = MainActivity.getInstance().getSupportFragmentManager();
                PlaylistItemFragment fragment = new PlaylistItemFragment();
                fragment = fragment.newInstance(section.children);
                MainActivity.getInstance().fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("jj").commit();

            }

        }


    }

    /**
     * The running scroll offset passed to updateHeight; it is at most 1 after each scroll step.
     */
    private int scrollOffset;

    @Override
    @SuppressLint("InlinedApi")
    public void onResume()
    {

        active = true;

        // searchTitle is set back to the playlists label here, because onListItemClick overwrites
        // it with a section label before navigating. The action bar then follows
        // MainActivity.active rather than the scroll position.
        mainActivity.searchTitle = mainActivity.resources.getString(R.string.playlists);
        mainActivity.activity.setTitle(mainActivity.searchTitle);
        MainActivity.getInstance().headerVisible = false;
        if (getListView() != null)
        {
            getListView().invalidateViews();
        }
        if (mainActivity != null)
        {
            if (!mainActivity.active)
            {
                mainActivity.getSupportActionBar().hide();
            } else
            {
                mainActivity.getSupportActionBar().show();
            }
        }

        MainActivity.isVisible = true;
        Bitmap a11 = AlbumArtCache.getInstance().getCurrentBackground();
        mainActivity.applyCoverArt(a11);
        MainActivity.refreshQueue();
        MainActivity.Theme.applyTheme(MainActivity.Theme.currentTheme);

        MainActivity.getInstance().reset();

        super.onResume();
    }

    /**
     * The first visible row on the previous scroll event, compared to decide whether to hide or
     * show the action bar.
     */
    int lastFirstPosition = 0;

    @Override
    public void onDetach()
    {


        super.onDetach();
    }

    int scrollDelta = 0;
    /**
     * Together with lastFirstItem and lastScrollTop, holds the previous onScroll values that turn
     * the next call's row and top into a pixel distance.
     */
    private int lastChildHeight;

    public boolean pendingRefresh = false;

    private int lastFirstItem;
    private int lastScrollTop;

}
