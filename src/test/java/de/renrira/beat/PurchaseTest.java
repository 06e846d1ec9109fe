/*
 * Drives the purchase dialog that the options menu opens, in two cases: once with a billing
 * service bound to the store's billing intent, and once with no service bound. Each test starts
 * MainActivity after Device.reset and opens the dialog through openPurchaseDialog. It then reads
 * what purchaseHelper exposes: the item buttons, the purchase flag, the dialog fragment and the
 * last toast.
 */
package de.renrira.beat;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.vending.billing.InAppBillingStandIn;

import de.renrira.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase dialog from the options menu, against the store's billing service.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() {
        // Runs before every test, so each one starts from Device's reset state rather than the one
        // a previous test left.
        Device.reset();
    }

    /**
     * Builds the options menu the way the framework would and clicks the item titled
     * R.string.removeAds. Device.idle then runs the queued work, so the dialog is up when this
     * returns.
     */
    static void openPurchaseDialog(MainActivity main) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        menu.findMenuItem(main.getString(R.string.removeAds)).click();
        Device.idle();
    }

    @Test
    public void theDialogListsEveryItemForSaleAsNotOwned() throws Exception {
        InAppBillingStandIn store = new InAppBillingStandIn();
        // Registers store as the service handed out when the app binds the billing intent aimed at
        // the store package. The next assertion checks that purchaseHelper received exactly this
        // object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        MainActivity main = Device.startMain(0);
        assertEquals(store, main.purchaseHelper.billingService);

        openPurchaseDialog(main);
        LinearLayout items = main.purchaseHelper.purchaseButtons;
        // The item buttons appear asynchronously, so this polls. Each round sleeps 10 ms and idles
        // the main looper, for at most 500 rounds (about 5 seconds), and it stops as soon as one
        // child exists.
        for (int i = 0; i < 500 && items.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(items.getChildCount() > 0);
        int yearly = 0;
        // Every button must start with the price 0.99 EUR and must not carry the thanks text,
        // which means nothing is owned. yearly counts the labels ending in " / year"; the check
        // after the loop needs at least one such item and at least one that is not yearly.
        for (int i = 0; i < items.getChildCount(); i++) {
            String text = ((Button) items.getChildAt(i)).getText().toString();
            assertTrue(text, text.startsWith("0.99 EUR"));
            assertFalse(text, text.contains(main.getString(R.string.thanks)));
            yearly += text.endsWith(" / year") ? 1 : 0;
        }
        assertTrue(yearly > 0 && yearly < items.getChildCount());
        assertFalse(main.purchaseHelper.hasAnyPurchase);

        // The store sells nothing here: a tap starts no purchase.
        items.getChildAt(0).performClick();
        // A click that started a purchase would appear as an activity started for result; none is
        // expected.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void withoutTheStoreTheDialogClosesAndSaysSo() {
        // No billing service is registered in this test, so the app's bind finds nothing to
        // connect to.
        MainActivity main = Device.startMain(0);
        openPurchaseDialog(main);
        assertTrue(main.purchaseHelper.dialog.getDialog().isShowing());
        // Advancing the main looper's clock by two seconds lets timed work run. After that the
        // somethingWentWrong toast must be the latest one and the dialog fragment must no longer
        // be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(main.getString(R.string.somethingWentWrong), ShadowToast.getTextOfLatestToast());
        assertFalse(main.purchaseHelper.dialog.isAdded());
    }
}
