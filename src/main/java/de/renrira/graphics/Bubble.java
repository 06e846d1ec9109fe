/*
 * Holds the state of one animated sprite: its bitmap, position, per-frame speed, opacity and depth
 * layer. The drawing view moves each instance and calls fade on it. When its opacity runs out,
 * reset puts it back at its anchor corner with fresh opacity and speed, unless it is pausable and
 * playback has stopped.
 */
package de.renrira.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import de.renrira.audioutils.PlayerServiceNewN;

import java.util.Random;

public final class Bubble {
	public enum Anchor {
		BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_MIDDLE_RIGHT, BOTTOM_MIDDLE_LEFT, TOP_LEFT
	};
	
	boolean slowFade;

	boolean wobble = false;
	float alpha = 1;

	boolean pausable = false;

	Paint paint = new Paint();

	float x = -1, y = -1;

	Anchor anchor;

	private float baseSpeed = 2, scaleY = 1, scaleX = 1;

	float speedX = 2, speedY = 2;

	float layer = 1;

	BitmapDrawable bitmap;

	Random random;

	public Bubble(Anchor anchor, BitmapDrawable bubble, float scaleX,
			float scaleY, float speed, boolean pausable,boolean slow) {
		this.anchor = anchor;
		this.slowFade=slow;
		bitmap = bubble;
		this.pausable = pausable;

		random = new Random();
		wobble = true;
		baseSpeed = speed;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// Speed is the base plus a random fraction, scaled per axis: base 3, random 0.5 and scale
		// 0.2 give 0.7 pixels per frame.
		speedX = (random.nextFloat() + baseSpeed) * scaleX;
		speedY = (random.nextFloat() + baseSpeed) * scaleY;

		if (slow == false)
			alpha = random.nextFloat() * .8f;
		else
			alpha = 1;

		layer = random.nextInt(3);
	}

	final boolean isVisible() {
		if (pausable == false)
			return true;

		return PlayerServiceNewN.isPlaying;
	}

	final void reset(Canvas canvas) {
		alpha = random.nextFloat() * .8f;

		if (anchor == Anchor.BOTTOM_RIGHT) {
			x = canvas.getWidth();
			y = canvas.getHeight();
		}

		if (anchor == Anchor.BOTTOM_LEFT) {
			x = 0;
			y = canvas.getHeight();
		}

		if (anchor == Anchor.TOP_LEFT) {
			x = 0;
			y = 0;
		}

		speedX = (baseSpeed + random.nextFloat()) * scaleX;
		speedY = (baseSpeed + random.nextFloat()) * scaleY;
	}

	final void fade(Canvas canvas) {
		if (slowFade == false)
			alpha -= 0.02f;
		else
			alpha -= 0.01f;

		// A hidden bubble is not restarted here; the clamp below holds it at zero opacity until
		// playback resumes.
		if (alpha < 0) {
			if (isVisible() == true) {
				reset(canvas);
			}

		}

		if (alpha < 0)
			alpha = 0;
	}
}
