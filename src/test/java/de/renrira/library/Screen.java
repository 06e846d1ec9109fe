package de.renrira.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.renrira.Device;
import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the library tests share: the screen's list, and the user's taps on rows, menus and dialogs. */
final class Screen {
    private Screen() {
    }

    /** Runs the app, including the card flip (300 ms) that comes before a tapped card opens. */
    static void settle() {
        Device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Device.idle();
    }

    /** The list screen in the content frame. */
    static ListFragment content(MainActivity main) {
        return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The texts of the cards the list shows, scrolling through it. */
    static String texts(MainActivity main) {
        ListView list = content(main).getListView();
        StringBuilder texts = new StringBuilder();
        for (int row = 0; row < list.getCount(); row++) {
            texts.append(texts(list.getAdapter().getView(row, null, list))).append('|');
        }
        return texts.toString();
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 && !(view instanceof android.widget.Button) ? text + ";" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The shown view showing text under root, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view of the card showing title: the card itself (main, or main2 on the right), its
     * "more" or its "play" button. The list is scrolled to it, so the card is on screen.
     */
    static View card(MainActivity main, String title, int leftId, int rightId) {
        ListView list = content(main).getListView();
        for (int row = 0; row < list.getCount(); row++) {
            list.setSelection(row);
            Device.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View shown = list.getChildAt(i);
                View text = find(shown, title);
                if (text != null) {
                    boolean left = shown.findViewById(R.id.main).findViewById(text.getId()) == text;
                    return shown.findViewById(left ? leftId : rightId);
                }
            }
        }
        throw new AssertionError("no card " + title + " in " + texts(main));
    }

    /** Taps the card showing title. */
    static void tap(MainActivity main, String title) {
        card(main, title, R.id.main, R.id.main2).performClick();
        settle();
    }

    /** Opens the "more" menu of the card showing title. */
    static void more(MainActivity main, String title) {
        touchUp(card(main, title, R.id.more, R.id.more2));
    }

    /** Lifts a finger off a view, as the "more" buttons wait for. */
    static void touchUp(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 100, 0));
        settle();
    }

    /** The dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the button or row showing text in the dialog shown last. */
    static void tapInDialog(String text) {
        View view = find(dialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in the dialog: " + texts(dialog().getWindow().getDecorView()));
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, position);
        } else {
            view.performClick();
        }
        settle();
    }

    /** Taps a button (AlertDialog.BUTTON_*) of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        settle();
    }

    /** Taps the drawer entry at position (a shortcut) as the list does. */
    static void tapDrawerEntry(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        settle();
    }

    /** The drawer row of the header of the given class. */
    static View drawerRow(MainActivity main, Class<?> header) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < main.drawerEntries.size(); i++) {
            if (header.isInstance(main.drawerEntries.get(i))) {
                return ((NavigationAdapter) list.getAdapter()).getView(i, null, list);
            }
        }
        throw new AssertionError("no " + header.getSimpleName() + " in the drawer");
    }

    /** Taps the drawer header of the given class. */
    static void openDrawerItem(MainActivity main, Class<?> header) {
        drawerRow(main, header).findViewById(R.id.mainDrawer).performClick();
        settle();
    }
}
