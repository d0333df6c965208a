package com.belrorio.notificationfwpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.belrorio.notificationfwpro.util.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * The item sku, also the key under which ownership is stored in the inapp preferences.
     */
    private static final String PREMIUM = "com.belrorio.notificationfwpro.inapp.premium";
    private Application app;
    private InAppBillingService billing;
    private Activity activity;

    /** Play's billing service, as a device with Play installed offers it. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        billing = new InAppBillingService(app);
        // Without this ResolveInfo the package manager finds no service for the bind intent; the
        // next call makes binding that intent hand back the billing binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo play = new ResolveInfo();
        play.serviceInfo = new ServiceInfo();
        play.serviceInfo.packageName = "com.android.vending";
        play.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, play);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        Intent start = new Intent(app, PremiumActivity.class).putExtra("PREMIUM_TITLE", "Go premium")
                .putExtra("PREMIUM_MESSAGE", "Forever yours");
        activity = Robolectric.buildActivity(PremiumActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOfferAndAPurchaseThatDoesNotCompleteLeavesTheUserUnpaid() {
        assertEquals("Go premium", text(activity, R.id.tPremiumTitle));
        assertEquals("Forever yours", text(activity, R.id.tPremiumMessage));
        // The detail text is expected with #APP_NAME# replaced by the app's name.
        assertEquals(activity.getString(R.string.go_premium_detail).replace("#APP_NAME#", activity.getString(R.string.app_name)),
                text(activity, R.id.tPremiumDetail));
        // The key exists after setup even though nothing is owned, so the answer from the
        // service's empty purchase list was written down.
        assertTrue(activity.getSharedPreferences("inapp", 0).contains(PREMIUM));
        assertFalse(Globals.isPremiumUser(activity));

        activity.findViewById(R.id.vPremium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play's purchase screen is recorded as started for a result but never answers, so the
        // user stays unpaid.
        ShadowActivity.IntentForResult purchaseScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.vending.billing.PURCHASE", purchaseScreen.intent.getAction());
        assertEquals(10002, purchaseScreen.requestCode);
        assertFalse(Globals.isPremiumUser(activity));
    }

    @Test
    public void aPremiumUserIsToldSoAndAPaidPurchaseMakesThePremiumUser() throws Exception {
        // With the key true, a click only shows the toast; after the key is cleared, the next
        // click opens the purchase screen.
        Globals.savePreferences(PREMIUM, true, "inapp", activity);
        activity.findViewById(R.id.vPremium).performClick();
        assertEquals(activity.getString(R.string.you_are_already_a_premium_user), ShadowToast.getTextOfLatestToast());

        Globals.savePreferences(PREMIUM, false, "inapp", activity);
        activity.findViewById(R.id.vPremium).performClick();
        Intent purchaseScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // purchase() records the sku as owned and returns Play's reply, which is delivered as the
        // result of the recorded purchase intent.
        shadowOf(activity).receiveResult(purchaseScreen, Activity.RESULT_OK, billing.purchase(PREMIUM));
        assertTrue(Globals.isPremiumUser(activity));
        assertEquals(activity.getString(R.string.inapp_thanks), ShadowToast.getTextOfLatestToast());
    }
}
