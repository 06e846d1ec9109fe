/*
 * Draws a field of drifting bubble sprites over an image and keeps redrawing by posting an
 * invalidate after every frame. refreshBubbles builds the bubble set from the current theme, cover
 * mode and pause setting. Each onDraw moves, wobbles, fades and paints every bubble. The setters
 * change those inputs and rebuild, because a bubble's pausable and slow-fade flags are fixed when
 * it is constructed. Theme 7 swaps every stock bitmap for a heart-shaped variant.
 */
package de.renrira.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.renrira.beat.R;
import de.renrira.utils.Settings;

import java.util.ArrayList;
import java.util.Random;

public class BubbleImageView extends ImageView {

	private Context context;
	/**
	 * Nothing in the constructors fills this list, so nothing is drawn until refreshBubbles
	 * installs a new one.
	 */
	ArrayList<Bubble> bubbles = new ArrayList<Bubble>();
	boolean checkIfPlaying = false;

	int theme = 0;
	boolean rebuilding = false;
	boolean cover = false;
	int customFaintResId=0;
	int customResId=0;

BitmapDrawable tinyBubble;
BitmapDrawable smallBubble;
BitmapDrawable mediumBubble;
BitmapDrawable smallFaintBubble;
BitmapDrawable mediumFaintBubble;
BitmapDrawable mediumBlackBubble;
BitmapDrawable customBubble;
BitmapDrawable customFaintBubble;
	boolean wasCover = false;

	public boolean enabled = true;
	
	public BubbleImageView(Context c)
	{
		super(c);
		init(c);
	}
	public BubbleImageView(Context c,AttributeSet a)
	{
		super(c,a);
		init(c);
	}
	public BubbleImageView(Context c,AttributeSet a, int defStyle)
	{
		super(c,a,defStyle);
		init(c);
	}

    public void setCheckIfPlaying(boolean checkIfPlaying)
    {
    	this.checkIfPlaying=checkIfPlaying;
    	// Existing bubbles keep the pausable flag they were built with, so the set is rebuilt to
    	// apply the new value.
    	refreshBubbles();
    }
	
	private Handler handler;

	public final void init(Context c) {
		// The null check lets only the first call take effect; later calls keep the first context
		// and bitmaps.
		if(context==null) {
			this.context = c;

			cover = false;
            if(Settings.getTheme() != 7)
            {
                this.mediumBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium);
                this.mediumBlackBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_black);
                this.mediumFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_low_opacity);
                this.smallBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small);
                this.smallFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small_low_opacity);
                this.tinyBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_tiny);
            }else
            {
                this.mediumBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_heart);
                this.mediumBlackBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_black_heart);
                this.mediumFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_low_opacity_heart);
                this.smallBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small_heart);
                this.smallFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small_low_opacity_heart);
                this.tinyBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_tiny_heart);
            }
			// Recording the theme lets refreshBubbles reload the bitmaps only when the theme has
			// changed since.
			theme = Settings.getTheme();
			handler = new Handler();

		}
	}	

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
			
		if (enabled == false)
			return;
		if (rebuilding == false) {

			for (int i = 0; i < bubbles.size(); i++) {
				// update
				if (rebuilding)
					continue;
				Bubble bubble = bubbles.get(i);

				// A bubble more than 10 pixels past the left or top edge, or past the right or
				// bottom edge, restarts at its anchor. Otherwise it moves by subtracting its
				// speed, so positive speeds go up and left and the negative horizontal speeds of
				// bottom-left bubbles go right.
				if ((bubble.y < 0 - 10) || (bubble.x < 0 - 10)
						|| (bubble.y > canvas.getHeight())
						|| (bubble.x > canvas.getWidth()))
					bubble.reset(canvas);
				else {
					bubble.x -= bubble.speedX;
					bubble.y -= bubble.speedY;
				}

				// fade
				if (bubble.layer == 0) {
					// Each layer starts fading at a different height. On a 900-pixel canvas, layer
					// 0 fades above y 300, layer 1 above 450 and layer 2 above 600, which spreads
					// out the points where bubbles vanish.
					if (bubble.y < canvas.getHeight() / 3)
						bubble.fade(canvas);
				} else if (bubble.layer == 1) {
					if (bubble.y < canvas.getHeight() / 2)
						bubble.fade(canvas);
				} else {
					if (bubble.y < canvas.getHeight() * 2 / 3)
						bubble.fade(canvas);
				}
				// A paused pausable bubble gets an extra fade each frame, so it disappears sooner
				// and then stays at zero because fade does not reset it.
				if (bubble.isVisible() == false)
					bubble.fade(canvas);

				if (bubble.wobble) {
					// Wobble nudges each speed by a random step in [-0.1, 0.1) per frame.
					bubble.speedX += (((bubble.random.nextFloat() * 2f) - 1f) / 10);
					bubble.speedY += (((bubble.random.nextFloat() * 2f) - 1f) / 10);
				}

				// A speed above 10 is set back to 9; negative speeds are not limited.
				if (bubble.speedX > 10)
					bubble.speedX = 9;
				if (bubble.speedY > 10)
					bubble.speedY = 9;

				// Opacity 0..1 becomes a paint alpha of 0..255; for example, 0.5 gives 127.
				bubble.paint.setAlpha((int) (255f * bubble.alpha));

				// draw
				canvas.drawBitmap(bubble.bitmap.getBitmap(), bubble.x, bubble.y,
						bubble.paint);

			}

		}
		
		// Posting the invalidate after each frame keeps requesting a new frame, so the animation
		// runs continuously.
		handler.post(new InvalidateRun());
		}catch(Throwable t){}
	}

	private class InvalidateRun implements Runnable {
		public void run() {
			invalidate();
		}
	}

	public final void refreshBubbles() {
		if (theme != Settings.getTheme()) {
			theme = Settings.getTheme();
            if(Settings.getTheme() != 7)
            {
                this.mediumBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium);
                this.mediumBlackBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_black);
                this.mediumFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_low_opacity);
                this.smallBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small);
                this.smallFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small_low_opacity);
                this.tinyBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_tiny);
            }else
            {
                this.mediumBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_heart);
                this.mediumBlackBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_black_heart);
                this.mediumFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_medium_low_opacity_heart);
                this.smallBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small_heart);
                this.smallFaintBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_small_low_opacity_heart);
                this.tinyBubble = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bubble_tiny_heart);
            }

		}
		ArrayList<Bubble> bubb = new ArrayList<Bubble>();
		Random random = new Random();

		// In normal mode, 8 tiny and 8 small bubbles rise from the bottom right with horizontal
		// scale below one third or one half. They are joined by 20 faint bubbles from the bottom
		// left, whose negative horizontal scale sends them rightward at a very low base speed.
		if (cover == false) {

			for (int i = 0; i < 8; i++) {
				bubb.add(new Bubble(Bubble.Anchor.BOTTOM_RIGHT,
						tinyBubble, random.nextFloat() / 3f,
						(float) (.6 + .4 * random.nextFloat()), 3f,
						checkIfPlaying, cover));
			}
			for (int i = 0; i < 8; i++) {
				bubb.add(new Bubble(Bubble.Anchor.BOTTOM_RIGHT,
						smallBubble, random.nextFloat() / 2f,
						(float) (.6 + .4 * random.nextFloat()), 2f,
						checkIfPlaying, cover));
			}

			for (int i = 0; i < 20; i++) {
				bubb.add(new Bubble(Bubble.Anchor.BOTTOM_LEFT,
						mediumFaintBubble, -random.nextFloat(), random
						.nextFloat(), 0.05f, checkIfPlaying, cover));
			}
		} else {

			// Cover mode uses medium bubbles, an optional custom pair and black bubbles. Passing
			// cover as the slow flag makes them start fully opaque and fade at half the rate.
			for (int i = 0; i < 8; i++) {
				bubb.add(new Bubble(Bubble.Anchor.BOTTOM_RIGHT,
						mediumBubble, random.nextFloat() / 3f,
						(float) (.6 + .4 * random.nextFloat()), 3f,
						checkIfPlaying, cover));
			}

			if (customFaintBubble != null && customBubble != null) {

				for (int i = 0; i < 8; i++) {
					// These custom bubbles are built not pausable, so they keep cycling while
					// playback is stopped.
					bubb.add(new Bubble(Bubble.Anchor.BOTTOM_RIGHT,
							customBubble, random.nextFloat() / 2f,
							(float) (.6 + .4 * random.nextFloat()), 2f, false,
							cover));
				}

				for (int i = 0; i < 10; i++) {
					bubb.add(new Bubble(Bubble.Anchor.BOTTOM_LEFT,
							customFaintBubble, -random.nextFloat(), random
							.nextFloat(), 0.05f, checkIfPlaying, cover));
				}

			}

			for (int i = 0; i < 10; i++) {
				bubb.add(new Bubble(Bubble.Anchor.BOTTOM_LEFT,
						mediumBlackBubble, -random.nextFloat(), random.nextFloat(),
						0.05f, checkIfPlaying, cover));
			}
		}

		// The new set is built in a separate list and installed with one reference assignment;
		// onDraw skips its loop while the flag is set.
		rebuilding = true;
		bubbles = bubb;
		rebuilding = false;
	}

	public void setIsCover(boolean cover) {
		this.cover = cover;
		refreshBubbles();
	}

	// Switches to cover mode with custom bubble drawables and rebuilds the bubbles if anything changed.
	public final void setBubbleResources(int res, int faintres) {
		boolean rebuild = false;
		
		// Custom resources imply cover mode and pause tracking, and turning pause tracking on
		// forces a rebuild.
		cover=true;
		if(checkIfPlaying!=true){
		checkIfPlaying=true;
		rebuild=true;}
		if (wasCover != cover)
			rebuild = true;

		// A bitmap is reloaded only when the requested id differs from the stored one.
		if (customFaintResId != faintres) {
			customFaintBubble = (BitmapDrawable) context.getResources()
					.getDrawable(faintres);
			rebuild = true;
		}
		if (customResId != res) {
			customBubble = (BitmapDrawable) context.getResources().getDrawable(
					res);
			rebuild = true;
		}

		if (rebuild)
			refreshBubbles();

		return;
	}
}
