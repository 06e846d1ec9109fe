/*
 * Keeps MainActivity's animation state in step with an Animator: start stamps lastAnimationTime
 * and sets animationStopped to true, cancel and end set it back to false, and end also calls
 * animateView on albumArtView2, so each finished run starts another.
 */
package de.renrira.beat;

import android.animation.Animator;

final class ArtZoomListener implements android.animation.Animator.AnimatorListener {
    final MainActivity activity;

    ArtZoomListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationCancel(Animator animator) {
        this.activity.animationStopped = false;
    }

    public final void onAnimationEnd(Animator animator) {
        this.activity.animationStopped = false;
        this.activity.animateView(this.activity.albumArtView2);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        this.activity.lastAnimationTime = System.currentTimeMillis();
        this.activity.animationStopped = true;
    }
}
