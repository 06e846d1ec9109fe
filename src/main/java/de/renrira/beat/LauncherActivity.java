/*
 * Shows a launcher screen as a swipeable pager with titled pages. Page 0 holds two buttons that
 * each open MainActivity with a "from" extra of 0 or 1, then close this screen. Page 1 shows an
 * info text with coloured links inside a scroll view the user cannot drag. A background thread
 * scrolls that view slowly while a looping asset track plays; play/pause and mute buttons control
 * both. The fields autoScrolling, scrollPaused, lastScrollY, scrollThread, scrollView and player
 * are shared between the UI thread and the scroll thread. onCreate skips the pager when a stored
 * "typetype" preference already picks a target, and onPause stops scrolling and audio.
 */
package de.renrira.beat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.viewpagerindicator.TitlePageIndicator;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.model.MediaItem;
import de.renrira.utils.MyWidgetProvider;

import java.io.IOException;
import java.util.ArrayList;

public class LauncherActivity extends Activity {
	private TitlePageIndicator titleIndicator;
	String[] pageTitles;
	private Typeface typeface;
	private float titleTextSize;
	private int buttonPadding;
	Activity activity;
	public Button cloudButton;
	public Button deviceButton;
	MediaPlayer player;
	private ImageButton playButton;
	/**
	 * When true, the adapter reports a single page, so only the button page exists.
	 */
	boolean singlePage = false;
	/**
	 * Drives auto-scrolling. Each startAutoScroll call replaces it, and interrupt() is how it is
	 * stopped early.
	 */
	Thread scrollThread;
	/**
	 * Page 1's scroll view, assigned in instantiateItem. It stays null until the pager has built
	 * that page, which the page listener and startAutoScroll rely on.
	 */
	NonTouchScrollView scrollView;
	/**
	 * Set on the UI thread when the bottom is reached. The scroll thread clears it once the view
	 * is back at the top.
	 */
	boolean scrollPaused = false;
	/**
	 * Scroll position seen at the previous check. An unchanged value means scrollBy could not move
	 * any further.
	 */
	int lastScrollY = 0;
	boolean wasScrolling = false;
	/**
	 * Loop condition of the scroll thread. It is written on the UI thread, so clearing it ends the
	 * loop at its next check.
	 */
	boolean autoScrolling = false;

	@Override
	public void onBackPressed() {
		// Broadcasts the "MMNMNMN" action to MyWidgetProvider before the normal back handling
		// finishes the activity.
		final Intent intent = new Intent(this, MyWidgetProvider.class);
		intent.setAction("MMNMNMN");
		sendBroadcast(intent);
		super.onBackPressed();
	}

	/**
	 * Selected-title colours, indexed by page position. There are four entries, so page indices
	 * are expected to stay below four.
	 */
	String[] pageColors = new String[]{"#33B5E5", "#99CC00", "#FFBB33", "#FF4444"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		activity = this;
		// Empty while this screen is active; it is set to null when leaving through onPause or the
		// buttons.
		playbackSource = "";
		// Converts 30 dp to pixels for the title text; for example, at density 2.0 this gives 60
		// px.
		titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
														getResources().getDisplayMetrics());
		// 20 dp in pixels, truncated to int; at density 1.5 this is 30 px, used as padding on
		// every button.
		buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
														getResources().getDisplayMetrics());
        if (getActionBar() != null)
            getActionBar().hide();
        // One thin typeface shared by the title indicator, the launcher buttons and the info text.
        typeface = Typeface.createFromAsset(getAssets(), "robotothin.ttf");
        pageTitles = getResources().getStringArray(R.array.pageTitlesLauncher);
        setContentView(R.layout.launcher);
        ViewPager viewPager = (ViewPager) findViewById(R.id.jazzy_pager);
        viewPager.setAdapter(new LauncherPagerAdapter());
        titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);

        // The indicator reads its page titles from the pager's adapter, so the adapter is set
        // first.
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setTypeface(typeface);
        titleIndicator.setTextColor(Color.DKGRAY);
        titleIndicator.setSelectedColor(Color.parseColor(pageColors[0]));
        titleIndicator.setTextSize(titleTextSize);
        titleIndicator.setBackgroundColor(Color.BLACK);

        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
					// scrollView refers to page 1's scroll view once that page has been
					// created.
					if (titleIndicator != null && pageColors != null && scrollView != null) {
						// Colours the selected title with the page's own colour from pageColors.
						titleIndicator.setSelectedColor(Color.parseColor(pageColors[arg0]));
						// Entering page 1 starts scrolling and music. Leaving it pauses the music
						// and clears autoScrolling, so the scroll thread exits on its next loop
						// check.
						if (arg0 == 1) {
							startAutoScroll();
							scrollView.setVerticalScrollBarEnabled(false);
						}
						else {
							scrollView.setVerticalScrollBarEnabled(true);
							if (player != null)
								player.pause();
							autoScrolling = false;
						}
					}
					else {
						// Before page 1 exists, scrollView is null and only the music is paused.
						if (player != null)
							player.pause();
					}
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

		getResources();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		ArrayList<MediaItem> mediaItemListToPlay = PlayerServiceNewN.items;
		// The default of -1 means no choice is stored. A stored 0 or 1 opens MainActivity with the
		// same "from" value as the matching button, then finishes, so the launcher never shows.
		if (sharedPreferences.getInt("typetype", -1) >= 0) {
			if (sharedPreferences.getInt("typetype", -1) == 0) {
				Intent newIntent = new Intent(activity, MainActivity.class);
				newIntent.putExtra("from", 0);
				startActivity(newIntent);
				try {
					autoScrolling = false;
					if (player != null) {
						player.pause();
					}
					if (scrollThread != null) {
						scrollThread.interrupt();
					}
					resumeOffset = -100;
					playbackSource = null;
				} catch (Throwable e) {}
				finish();
			}
			else if (sharedPreferences.getInt("typetype", -1) == 1) {
				Intent newIntent = new Intent(activity, MainActivity.class);
				newIntent.putExtra("from", 1);
				startActivity(newIntent);
				try {
					autoScrolling = false;
					if (player != null) {
						player.pause();
					}
					if (scrollThread != null) {
						scrollThread.interrupt();
					}
					resumeOffset = -100;
					playbackSource = null;
				} catch (Throwable e) {}
				finish();
			}
		}
    }

	/**
	 * Builds each page on demand. A page is a vertical layout holding an optional controls row,
	 * plus a NonTouchScrollView that wraps the page content.
	 */
	private class LauncherPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Normally one page per entry of the pageTitles string array.
            return singlePage ? 1 : pageTitles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * This old View-based overload is left empty; removal happens in the ViewGroup overload
         * above.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            boolean ret;
            // When the page view has been wrapped in an OutlineContainer, its first child is
            // compared with the key object instead.
            if (arg0 instanceof OutlineContainer) {
                ret = ((OutlineContainer) arg0).getChildAt(0) == arg1;
            } else {
                ret = arg0 == arg1;
            }
            return ret;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.BLACK);
            ll.setGravity(Gravity.CENTER);

            LinearLayout ll2 = new LinearLayout(activity);
            ll2.setOrientation(LinearLayout.VERTICAL);
            ll2.setBackgroundColor(Color.BLACK);
            ll2.setGravity(Gravity.CENTER);
            if (position == 0) {
				
                deviceButton = new Button(LauncherActivity.this);
				TypedValue tv = new TypedValue();
				activity.getTheme().resolveAttribute(android.R.attr.textAppearanceLarge, tv, true);
                // Large 50 sp text, the same size as the cloud button.
                deviceButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

                deviceButton.setTypeface(typeface);
                deviceButton.setTextColor(Color.WHITE);
                deviceButton.setText(getResources().getString(R.string.device));
                deviceButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
				deviceButton.setBackgroundResource(R.drawable.item_background_holo_dark);
                deviceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View p1) {
							// Opens MainActivity with "from" 0, then stops scrolling and audio.
							// Any exception there is swallowed, so finish() always runs.
							Intent newIntent = new Intent(activity, MainActivity.class);
							newIntent.putExtra("from", 0);
							startActivity(newIntent);
							try {
								autoScrolling = false;
								if (player != null) {
									player.pause();
								}
								if (scrollThread != null) {
									scrollThread.interrupt();
								}
								resumeOffset = -100;
								playbackSource = null;
							} catch (Throwable e) {}
							finish();
                        }
                    });

                cloudButton = new Button(LauncherActivity.this);
                cloudButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);

                cloudButton.setTypeface(typeface);
                cloudButton.setTextColor(Color.WHITE);
                cloudButton.setText(getResources().getString(R.string.cloud));
                cloudButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
				cloudButton.setBackgroundResource(R.drawable.item_background_holo_dark);
                cloudButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View p1) {
							// Same as the device button, but passes "from" 1.
							Intent newIntent = new Intent(activity, MainActivity.class);
							newIntent.putExtra("from", 1);
							startActivity(newIntent);
							try {
								autoScrolling = false;
								if (player != null) {
									player.pause();
								}
								if (scrollThread != null) {
									scrollThread.interrupt();
								}
								resumeOffset = -100;
								playbackSource = null;
							} catch (Throwable e) {}
							finish();
                        }
                    });
                ll2.addView(deviceButton);
                ll2.addView(cloudButton);
            } else if (position == 1) {
                playButton = new ImageButton(activity);
				playButton.setBackgroundResource(R.drawable.item_background_holo_dark);
                // Starts with the pause icon, because selecting this page calls startAutoScroll
                // right away.
                playButton.setImageResource(R.drawable.d_av_pause);
                playButton.setOnClickListener(new ImageButton.OnClickListener() {

                        @Override
                        public void onClick(View p1) {
							// Toggles the state: true restarts scrolling and audio; false pauses
							// the player and interrupts the thread.
							autoScrolling = !autoScrolling;
                            if (autoScrolling) {
								playButton.setImageResource(R.drawable.d_av_pause);
                                startAutoScroll();
                            } else {
								playButton.setImageResource(R.drawable.d_av_play);
                                autoScrolling = false;
								player.pause();
								scrollThread.interrupt();
                            }
                        }
                    });
				playButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                volumeButton = new ImageButton(activity);
                volumeButton.setBackgroundResource(R.drawable.item_background_holo_dark);
                volumeButton.setImageResource(R.drawable.volumeon);
                volumeButton.setOnClickListener(new ImageButton.OnClickListener() {

                        @Override
                        public void onClick(View p1) {
							// Mute only acts once a player exists; it switches the volume between
							// 0 and full on both channels.
							if (player != null) {
								muted = !muted;
								if (muted) {
									player.setVolume(0f, 0f);
									volumeButton.setImageResource(R.drawable.volumeoff);
								}
								else {
									player.setVolume(1f, 1f);
									volumeButton.setImageResource(R.drawable.volumeon);
								}
							}
                        }
                    });
                volumeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                TextView infoText = new TextView(activity);
                infoText.setGravity(Gravity.CENTER);
                infoText.setTypeface(typeface);
                // Uses buttonTextSize, which is 50 sp. Field initializers run before onCreate, so
                // the value is set although it is declared later.
                infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                infoText.setTextColor(Color.LTGRAY);
                String info = getResources().getString(R.string.info);
                SpannableString ss = new SpannableString(info);
                String here = getResources().getString(R.string.here);
                // Offsets are looked up inside the translated info string. When a phrase is
                // absent, indexOf returns -1, setSpan throws, and the catch simply leaves that
                // link out.
                int startRM = info.indexOf("RoleMusic");
                int startDD = info.indexOf(getResources().getString(R.string.drummersMetronome));
                int startSP = info.indexOf(getResources().getString(R.string.microDyno));
                int positionHereSpan = info.indexOf(here);
                try {
                    // The end offset adds 9, the length of "RoleMusic".
                    ss.setSpan(new LinkSpan("http://enoughrecords.scene.org", info, "RoleMusic", Color.parseColor("#AA66CC")), startRM, startRM + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Throwable e) {}
                try {
                    ss.setSpan(new LinkSpan("https://play.google.com/store/apps/details?id=com.example.beat", info, here, Color.parseColor("#FFBB33")), positionHereSpan, positionHereSpan + here.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Throwable e) {
                }
                try {
                    ss.setSpan(new LinkSpan("https://play.google.com/store/apps/details?id=com.example.siphorsepowerdyno", info, getResources().getString(R.string.microDyno), Color.parseColor("#99CC00")), startSP, startSP + getResources().getString(R.string.microDyno).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Throwable e) {
                }
                try {
                    ss.setSpan(new LinkSpan("https://play.google.com/store/apps/details?id=com.example.drummersmetronome", info, getResources().getString(R.string.drummersMetronome), Color.parseColor("#FF4444")), startDD, startDD + getResources().getString(R.string.drummersMetronome).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Throwable e) {
                }
                try {
                    infoText.setText(ss);
                } catch (Throwable e) {}
                try {
                    infoText.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Throwable e) {
                }
                ll2.addView(infoText);
				LinearLayout playButtonLayout = new LinearLayout(activity);
				playButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Both buttons share these params with weight 1, so the horizontal row splits its
				// width equally between them.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				params.weight = 1;
				
				playButton.setLayoutParams(params);
				volumeButton.setLayoutParams(params);
				
				playButtonLayout.addView(playButton);
				playButtonLayout.addView(volumeButton);
                // The controls row is added to the outer layout before the scroll view, so it sits
                // above the scrolling text.
                ll.addView(playButtonLayout);
            }
			// Every page gets a scroll view, but only page 1's is kept in the field for
			// auto-scrolling.
			NonTouchScrollView pageScrollView = new NonTouchScrollView(activity);
			if (position == 1)
				scrollView = pageScrollView;
			pageScrollView.addView(ll2);
			// Stretches short content to the viewport height, so the centred buttons and text stay
			// in the middle.
			pageScrollView.setFillViewport(true);
            ll.addView(pageScrollView);
            container.addView(ll, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return ll;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

    }

	/**
	 * Because touch is refused, only scrollBy and fullScroll from the auto-scroll code move this
	 * view.
	 */
	final class NonTouchScrollView extends ScrollView {
		public NonTouchScrollView(Context context) {
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Ignore touch so the view can only be scrolled programmatically
			return false;
		}
	}

    /**
     * A clickable text span that opens its URL with a VIEW intent. It draws in its own colour,
     * without underline and slanted.
     */
    final class LinkSpan extends ClickableSpan {
        String url = "";
		int start = 0;
		int end = 0;
		int color;
        public LinkSpan(String url, String string, String subString, int color) {
            this.url = url;
			this.color = color;
			start = string.indexOf(subString);
			end = start + subString.length();
        }
        @Override
        public void onClick(View v) {
            Intent viewIntent = new Intent("android.intent.action.VIEW", 
                                           Uri.parse(url));
            startActivity(viewIntent);
        }
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);
			// A negative skew slants the glyphs to the right, giving an italic look.
			ds.setTextSkewX(-0.25f);
		}
    }

	private float buttonTextSize = 50;
	ImageButton volumeButton;
	@Override
	protected void onResume() {
		activity = this;
		// Re-sets each button's current text wrapped in a SpannableString.
		if (deviceButton != null && cloudButton != null) {
			String text1 = deviceButton.getText().toString();
			String text2 = cloudButton.getText().toString();
			SpannableString ss1 = new SpannableString(text1);
			SpannableString ss2 = new SpannableString(text2);
			deviceButton.setText(ss1);
			cloudButton.setText(ss2);
			
		}
		// When the player service has a player that is not playing, the notification with id 1912
		// is cancelled.
		if (PlayerServiceNewN.player != null && !PlayerServiceNewN.player.isPlaying()) {
			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(1912);
		}
		playbackSource = "";
		super.onResume();
	}

	@Override
	protected void onPause() {
		activity = this;
		playbackSource = null;
		autoScrolling = false;
		// playButton is null if page 1 was never built; the catch absorbs that so super.onPause()
		// is still reached.
		try {
			playButton.setImageResource(R.drawable.d_av_play);
			if (player != null) {
				player.pause();
			}
			if (scrollThread != null) {
				scrollThread.interrupt();
			}
			resumeOffset = -100;
		} catch (Throwable e) {}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the native player and clears the field, so a later startAutoScroll would build
		// a new one.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	int resumeOffset = 0;
	boolean muted = false;

    protected final void startAutoScroll() {
		// Does nothing until page 1 has created playButton.
		if (playButton != null) {
			playButton.setImageResource(R.drawable.d_av_pause);
			autoScrolling = true;
			// Interrupting the previous thread ends its loop through the catch, so only one thread
			// drives the scroll view.
			if (scrollThread != null)
				scrollThread.interrupt();
			scrollThread = new Thread(new Runnable() {
					public void run() {
						// The loop ends when autoScrolling is false or when interrupt() cuts a
						// sleep short, since the catch leaves the loop.
						while (autoScrolling) {
							try {
								Thread.sleep(10);
								if (!scrollPaused) {
									runOnUiThread(new Runnable() {
											public void run() {
												scrollView.scrollBy(1, 1);
											}
										});
									
								}
								else {
									// While paused at the bottom, the thread waits 2 s and then
									// clears the pause if fullScroll has brought the view back to
									// 0.
									Thread.sleep(2000);
									runOnUiThread(new Runnable() {
											public void run() {
												if (scrollView.getScrollY() == 0)
													scrollPaused = false;
											}
										});
								}
								// Bottom detection: if the position has not changed since the last
								// check, scrolling stops and the view jumps to the top. For
								// example, scrollY 840 seen twice sets the pause, fullScroll moves
								// to 0, and after 2 s the pause clears.
								runOnUiThread(new Runnable() {
										public void run() {
											// Reached the bottom: pause and jump back to the top
											if (lastScrollY == scrollView.getScrollY()) {
												scrollPaused = true;
												runOnUiThread(new Runnable() {
														public void run() {
															scrollView.fullScroll(ScrollView.FOCUS_UP);
														}
													});
												
											}
											lastScrollY = scrollView.getScrollY();
										}
									});
								wasScrolling = false;
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				});
			scrollThread.start();
			// The player is created lazily from the info.mp3 asset. The descriptor is closed in
			// finally once the data source is set, and prepare() runs synchronously before
			// start().
			if (player == null) {
				try {
					final AssetManager am = getAssets();
					player = new MediaPlayer();
					final AssetFileDescriptor afd = am.openFd("info.mp3");
					try {
						player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						afd.close();
					}
					// Completion seeks to 0 and restarts, so the track loops for as long as it is
					// not paused.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

							@Override
							public void onCompletion(MediaPlayer p1) {
								player.seekTo(0);
								player.start();
							}
						});
					player.prepare();
					player.start();
				} catch (IOException e) {}
			}
			else
				player.start();
		}
    }

	/**
	 * Public and static. It holds "" while this screen is created or resumed, and null once it is
	 * paused or left through a button.
	 */
	public static	String playbackSource = null;
}
