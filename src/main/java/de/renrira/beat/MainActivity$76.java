package de.renrira.beat;

import android.animation.Animator;

final class MainActivity$76 implements android.animation.Animator.AnimatorListener {
    final MainActivity this$0;

    MainActivity$76(MainActivity activity) {
        this.this$0 = activity;
    }

    public final void onAnimationCancel(Animator animator) {
        this.this$0.animationStopped = false;
    }

    public final void onAnimationEnd(Animator animator) {
        this.this$0.animationStopped = false;
        // Each finished run starts the next on albumArtView2, giving a continuous loop. Cancel
        // does not restart it.
        this.this$0.animateView(this.this$0.albumArtView2);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        // animationStopped is true only between start and end or cancel.
        this.this$0.lastAnimationTime = System.currentTimeMillis();
        this.this$0.animationStopped = true;
    }
}
