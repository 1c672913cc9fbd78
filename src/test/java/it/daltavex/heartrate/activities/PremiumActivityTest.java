/*
 * Tests PremiumActivity's two purchase buttons, using IabHelper's static price registry and its
 * armPurchase hook. With no prices the buttons stay disabled with their layout text, and a
 * registered price enables a button and shows that price. A failed purchase shows a toast and
 * enables the button again. An armed purchase stores its flag in InAppSettings and marks its
 * button as purchased.
 */
package it.daltavex.heartrate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.billing.util.IabHelper;
import it.daltavex.heartrate.data.InAppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The premium screen against the store stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @After
    public void unregisterPrices() {
        // The registry is static and would carry prices into the next test, so both are set to
        // null after every test.
        IabHelper.registerPrice("hr_bluetooth", null);
        IabHelper.registerPrice("hr_classic", null);
    }

    private static PremiumActivity open() {
        return Robolectric.buildActivity(PremiumActivity.class).setup().get();
    }

    private static Button button(PremiumActivity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    @Test
    public void withNoPricesTheButtonsStayAsLaidOut() {
        PremiumActivity activity = open();
        // With no price known, a button keeps the text and the disabled state its layout gives it.
        assertFalse(button(activity, R.id.buybutton).isEnabled());
        assertEquals("Buy Bluetooth", button(activity, R.id.buybutton).getText().toString());
        assertFalse(button(activity, R.id.buyclassicbutton).isEnabled());
    }

    @Test
    public void eachButtonShowsItsPrice() {
        IabHelper.registerPrice("hr_bluetooth", "€ 1,99");
        IabHelper.registerPrice("hr_classic", "€ 0,99");
        PremiumActivity activity = open();
        assertTrue(button(activity, R.id.buybutton).isEnabled());
        assertEquals("€ 1,99", button(activity, R.id.buybutton).getText().toString());
        assertEquals("€ 0,99", button(activity, R.id.buyclassicbutton).getText().toString());
    }

    @Test
    public void aFailedPurchaseShowsTheMessageAndEnablesTheButtonAgain() {
        IabHelper.registerPrice("hr_bluetooth", "€ 1,99");
        PremiumActivity activity = open();
        button(activity, R.id.buybutton).performClick();
        // The button is disabled while the purchase is under way; the looper then delivers the
        // failure.
        assertFalse(button(activity, R.id.buybutton).isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("can't be bought"));
        assertTrue(button(activity, R.id.buybutton).isEnabled());
        assertFalse(InAppSettings.getInstance(activity).inapp_getHRBluetooth());
    }

    @Test
    public void aPurchaseStoresItsFlagAndTheButtonSaysPurchased() {
        IabHelper.registerPrice("hr_classic", "€ 0,99");
        PremiumActivity activity = open();
        // Armed before the click, so this purchase succeeds.
        IabHelper.armPurchase("hr_classic");
        button(activity, R.id.buyclassicbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InAppSettings.getInstance(activity).inapp_getHRClassic());
        assertFalse(button(activity, R.id.buyclassicbutton).isEnabled());
        // A bought product's button stays disabled and shows the purchased text instead of a
        // price.
        assertEquals(activity.getString(R.string.already_purchased), button(activity, R.id.buyclassicbutton).getText().toString());
    }
}
