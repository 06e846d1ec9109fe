/*
 * Handles a tap on the chat head dialog's own-style picture: it highlights that picture, clears
 * the native one, saves the choice and has MainActivity restart the chat head.
 */
package de.renrira.beat;

import android.preference.PreferenceManager;
import android.view.View;

import de.renrira.graphics.MyImageView;
import de.renrira.utils.ChatHeadService;

final class ChatHeadOwnStyleClick implements android.view.View.OnClickListener {
    final MyImageView imageViewOwn;
    final MainActivity activity;
    final MyImageView imageViewNative;

    /**
     * The own-style view comes first here, the reverse of ChatHeadNativeStyleClick's order;
     * MainActivity passes newStyle, then oldStyle.
     */
    ChatHeadOwnStyleClick(MainActivity activity, MyImageView imageViewOwn, MyImageView imageViewNative) {
        this.activity = activity;
        this.imageViewOwn = imageViewOwn;
        this.imageViewNative = imageViewNative;
    }

    /**
     * The two backgrounds work as a radio pair, so only the tapped view stays highlighted.
     */
    public final void onClick(View view) {
        this.imageViewOwn.setBackgroundResource(R.color.holo_blue_bright);
        this.imageViewNative.setBackgroundResource(R.drawable.transparent);
        // Stores style 1, and otherwise follows the style 0 listener. A service seen as running
        // through a non-null titleText is stopped, then chatHeadsHandler gets message 0.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putInt("CHATHEADSSTYLE", 1).commit();
        if (ChatHeadService.titleText != null) {
            ChatHeadService.stopService();
        }

        // Message 0 starts ChatHeadService again only while "chatheads" is on, so a switched-off
        // chat head stays stopped.
        MainActivity.chatHeadsHandler.sendEmptyMessage(0);
    }
}
