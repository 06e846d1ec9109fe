package de.renrira.beat;

import android.preference.PreferenceManager;
import android.view.View;

import de.renrira.graphics.MyImageView;
import de.renrira.utils.ChatHeadService;

final class MainActivity$71 implements android.view.View.OnClickListener {
    final MyImageView val$imageViewNative;
    final MainActivity this$0;
    final MyImageView val$imageViewOwn;

    MainActivity$71(MainActivity activity, MyImageView imageViewNative, MyImageView imageViewOwn) {
        this.this$0 = activity;
        this.val$imageViewNative = imageViewNative;
        this.val$imageViewOwn = imageViewOwn;
    }

    public final void onClick(View view) {
        this.val$imageViewNative.setBackgroundResource(R.color.holo_blue_bright);
        this.val$imageViewOwn.setBackgroundResource(R.drawable.transparent);
        // Stores style 1, and otherwise follows the style 0 listener. A service seen as running
        // through a non-null titleText is stopped, then chatHeadsHandler gets message 0.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().putInt("CHATHEADSSTYLE", 1).commit();
        if (ChatHeadService.titleText != null) {
            ChatHeadService.stopService();
        }

        MainActivity.chatHeadsHandler.sendEmptyMessage(0);
    }
}
