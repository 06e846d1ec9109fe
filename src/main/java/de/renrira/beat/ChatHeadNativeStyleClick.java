/*
 * Click handler for picking style 0 of two: it gives the first image view the highlight colour and
 * the second a transparent background, commits CHATHEADSSTYLE as 0, stops the service if it is
 * running and then messages chatHeadsHandler.
 */
package de.renrira.beat;

import android.preference.PreferenceManager;
import android.view.View;

import de.renrira.graphics.MyImageView;
import de.renrira.utils.ChatHeadService;

final class ChatHeadNativeStyleClick implements android.view.View.OnClickListener {
    final MyImageView imageViewNative;
    final MainActivity activity;
    final MyImageView imageViewOwn;

    ChatHeadNativeStyleClick(MainActivity activity, MyImageView imageViewNative, MyImageView imageViewOwn) {
        this.activity = activity;
        this.imageViewNative = imageViewNative;
        this.imageViewOwn = imageViewOwn;
    }

    public final void onClick(View view) {
        this.imageViewNative.setBackgroundResource(R.color.holo_blue_bright);
        this.imageViewOwn.setBackgroundResource(R.drawable.transparent);
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putInt("CHATHEADSSTYLE", 0).commit();
        // A non-null titleText is the test for a running service, and stopping happens before
        // message 0 is sent.
        if (ChatHeadService.titleText != null) {
            ChatHeadService.stopService();
        }

        MainActivity.chatHeadsHandler.sendEmptyMessage(0);
    }
}
