/*
 * When a dialog is shown, plays a wobble animation on the image view and a slide-in-from-left
 * animation on each of the two text views, loading every animation through the activity held by
 * the ThemeHolder.
 */
package de.renrira.utils;

import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.renrira.beat.R;
import de.renrira.graphics.MyImageView;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Only its activity is used here, as the context for loading the animation resources.
     */
    final ThemeHolder themeHolder;
    final MyImageView imageView;
    final TextView firstTextView;
    final TextView secondTextView;

    public DialogShowListener(ThemeHolder themeHolder, MyImageView imageView, TextView firstTextView, TextView secondTextView) {
        this.themeHolder = themeHolder;
        this.imageView = imageView;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
    }

    @Override
    public final void onShow(DialogInterface arg0) {

            Animation anim = AnimationUtils.loadAnimation(themeHolder.activity, R.anim.wobble);
            if (anim != null)
            imageView
                    .startAnimation(anim);

        Animation anim2 = AnimationUtils.loadAnimation(themeHolder.activity, R.anim.slide_in_from_left);
        if (anim2 != null)
            firstTextView
                    .startAnimation(anim2);

        // A second slide-in is loaded rather than reusing anim2, so each text view runs its own
        // Animation instance.
        Animation anim3 = AnimationUtils.loadAnimation(themeHolder.activity, R.anim.slide_in_from_left);
        if (anim3 != null)
            secondTextView
                    .startAnimation(anim3);
    }

}
