/*
 * Configures a home screen widget by showing six swipeable previews of widget layouts filled with
 * the playback state kept in static PlayerServiceNewN fields. onCreate reads the widget id, builds
 * the pager, and straight away sets RESULT_OK with that id and asks MyWidgetProvider to update it,
 * so the result is already set however the user leaves. Preview buttons drive playback, and
 * refreshPages then rebuilds every page a second later, returning to the page tracked by
 * currentPage.
 */
package de.renrira.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.R;

public class WidgetConfigure extends Activity {
	LayoutInflater inflater;
	

	ViewPager pager;
	PagerAdapter adapter;
	int currentPage = 0;
	/**
	 * Titles for the six pages by position; they must stay in step with getCount and the layout
	 * switch in instantiateItem, e.g. position 2 is titled "Example 2x2" and shows
	 * homescreen_widgetc.
	 */
	String sizeLabels[] = new String[]
    {
        "3x3", "4x2", "2x2", "2x1", "3x2", "4x3"
    };
    Handler handler = new Handler();
	

	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no extras or no widget id.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   Bundle extras = getIntent().getExtras(); 
		    
		    if (extras != null) {
		        appWidgetId = extras.getInt(
		                                   AppWidgetManager.EXTRA_APPWIDGET_ID, 
		      AppWidgetManager.INVALID_APPWIDGET_ID);    
		    }
		    		   
		   setContentView(R.layout.app_widget_configuration);
		   findViewById(R.id.main);
		    
		   inflater = LayoutInflater.from(this);
		    
		    pager = (ViewPager) findViewById(R.id.pager);
		    adapter = new WidgetPagerAdapter();
		    pager.setAdapter(adapter);
		    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

		     @Override
		     public void onPageScrollStateChanged(int arg0) {
		     }

		     @Override
		     public void onPageScrolled(int arg0, float arg1, int arg2) {
		     }

		     @Override
		     public void onPageSelected(int position) {
		      // Remembered so refreshPages can return to this page after replacing the adapter.
		      currentPage = position;
		     }});
		    
		    Intent resultValue = new Intent();
	        resultValue.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
	        setResult(RESULT_OK, resultValue);
	        MyWidgetProvider.sendUpdate(this, appWidgetId);
		 }
	 
	 // Rebuilds the preview pages after a short delay so they show the new playback state
	 protected final void refreshPages() {
	  handler.postDelayed(new Runnable(){
	   public void run() {  
	    // A new adapter makes the pager instantiate every page again, reading the playback fields
	    // afresh; setAdapter returns the pager to the first page, so the saved page is restored
	    // afterwards.
	    adapter = new WidgetPagerAdapter();
	    pager.setAdapter(adapter); 
	    pager.setCurrentItem(currentPage);
	   }}, 1000);
	 }
	 
	 private final class WidgetPagerAdapter extends PagerAdapter{

	  @Override
	  public CharSequence getPageTitle(int position) {
	   return "Example " + sizeLabels[position];
	  }

	  @Override
	  public int getCount() {
	   return 6;
	  }

	  @Override
	  public Object instantiateItem(View container, int position) {
		   LinearLayout layout = null;
		   // Each position inflates a different layout; a position outside 0 to 5 would leave
		   // layout null.
		   switch(position){
		   case 0:
		    layout = (LinearLayout)inflater.inflate(
		      R.layout.homescreen_widgete, null);
		    break;
		    
		   case 1:
		    layout = (LinearLayout)inflater.inflate(
		      R.layout.homescreen_widgetb, null);
		    break;
		    
		   case 2:
		    layout = (LinearLayout)inflater.inflate(
		      R.layout.homescreen_widgetc, null);
		    break;
		    
		   case 3:
			    layout = (LinearLayout)inflater.inflate(
			      R.layout.homescreen_widgetd, null);
			    break;
		    
		   case 4:
			    layout = (LinearLayout)inflater.inflate(
			      R.layout.homescreen_widgeta, null);
			    break;
			    
			   case 5:
				    layout = (LinearLayout)inflater.inflate(
				      R.layout.homescreen_widgetf, null);
				    break;
		   }
		   
		   
		   ImageButton buttonToggle = (ImageButton) layout.findViewById(R.id.toggle);
			ImageButton buttonNext = (ImageButton) layout.findViewById(R.id.next);
			ImageButton buttonPrev = (ImageButton) layout.findViewById(R.id.back);
			ImageButton buttonCover = (ImageButton) layout.findViewById(R.id.cover);
			TextView nameOfSong = (TextView) layout.findViewById(R.id.songname);
			// The album art is used only when present and not recycled, because drawing a recycled
			// bitmap throws.
			if (PlayerServiceNewN.albumArt2 != null && !PlayerServiceNewN.albumArt2.isRecycled())
			{
				buttonCover.setImageBitmap(PlayerServiceNewN.albumArt2);
			}
			if (PlayerServiceNewN.currentTitle != null)
				nameOfSong.setText(PlayerServiceNewN.currentTitle);
			// Buttons are wired only when a non-empty playlist exists and currentIndex is below
			// its size; with size 3 and currentIndex 3 the preview stays inert.
			if (PlayerServiceNewN.playlist != null && PlayerServiceNewN.currentIndex < PlayerServiceNewN.playlist.size() && PlayerServiceNewN.playlist.size() > 0)
			{
				buttonToggle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						PlayerServiceNewN.togglePlayback();
						refreshPages();
					}

				});
				buttonNext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						PlayerServiceNewN.playNext();
						refreshPages();
					}

				});
				buttonPrev.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						PlayerServiceNewN.playPrevious();
						refreshPages();
					}

				});
				// The toggle shows pause while playing and play otherwise; without a media player
				// the layout's own icon is kept.
				if (PlayerServiceNewN.mediaPlayer != null)
				{
					if (PlayerServiceNewN.mediaPlayer.isPlaying())
					{
						buttonToggle
						.setImageResource(R.drawable.d_av_pause);
					} else {
						buttonToggle
						.setImageResource(R.drawable.d_av_play);
					}
				}
			}
		   

		   // The page view is added to the pager and returned as its key, which isViewFromObject
		   // compares by identity and destroyItem removes.
		   ViewPager vp = (ViewPager) container; 
		   vp.addView(layout);
		   return layout;
	  }

	  @Override
	  public void destroyItem(View container, int position, Object view) {
	   ((ViewPager) container).removeView((View) view);
	  }

	  @Override
	  public boolean isViewFromObject(View arg0, Object arg1) {
	   return arg0 == ((View) arg1);
	  }
	 }
}
