/*
 * Shows a go-premium screen whose title and message come from intent extras, and handles the
 * premium in-app purchase through IabHelper. Setup runs asynchronously; when it succeeds, an
 * inventory query stores whether the premium SKU is owned. Tapping vPremium starts the purchase
 * flow with request code 10002 unless the user is already premium. The result returns through
 * onActivityResult to mHelper, whose purchase listener saves the flag and thanks the user.
 * releaseResources disposes mHelper and nulls it, and every callback checks for null so that none
 * runs after destruction.
 */
package com.belrorio.notificationfwpro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrorio.notificationfwpro.inappbilling.util.IabHelper;
import com.belrorio.notificationfwpro.inappbilling.util.IabResult;
import com.belrorio.notificationfwpro.inappbilling.util.Inventory;
import com.belrorio.notificationfwpro.inappbilling.util.Purchase;
import com.belrorio.notificationfwpro.util.Globals;

public class PremiumActivity extends Activity implements View.OnClickListener, ActivityDynamics {
    /** Log tag. */
    public static final String TAG = "PremiumActivity";
    private Activity activity;
    View vPremium;
    TextView tPremiumTitle, tPremiumDetail, tPremiumMessage;
    Resources res;
    String premiumTitle, premiumMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_premium);
        activity = PremiumActivity.this;
        res = getResources();
        initViews();
        Intent iGoPremium = getIntent();
        // Without extras the three texts keep their layout defaults. The detail text swaps the
        // #APP_NAME# token for the app_name string.
        if(iGoPremium != null) {
            Bundle bGoPremium = iGoPremium.getExtras();
            if (bGoPremium != null) {
                premiumTitle = bGoPremium.getString("PREMIUM_TITLE");
                premiumMessage = bGoPremium.getString("PREMIUM_MESSAGE");
                tPremiumDetail.setText(res.getString(R.string.go_premium_detail).replace("#APP_NAME#", res.getString(R.string.app_name)));
                tPremiumTitle.setText(premiumTitle);
                tPremiumMessage.setText(premiumMessage);
            }
        }
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Completion is reported through the listener. On failure no inventory is queried and the
        // saved premium flag keeps its previous value.
        mHelper.startSetup(new
                IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            return;
                        }
                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) return;
                        try {
                            mHelper.queryInventoryAsync(mReceivedInventoryListener);
                        } catch (Exception e) {
                        }
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 10002, the one the purchase button uses, is
        // handed to mHelper.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10002:
                    if(!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }
    /**
     * Becomes null in releaseResources. The listeners test for null to ignore results that arrive
     * after that.
     */
    IabHelper mHelper;
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            // The flag is written whether the SKU is owned or not, so a query that no longer lists
            // the purchase overwrites an earlier true with false.
            boolean isPremiumPurchased = inventory.hasPurchase("com.belrorio.notificationfwpro.inapp.premium");
            Globals.savePreferences("com.belrorio.notificationfwpro.inapp.premium", isPremiumPurchased, "inapp" , activity);
        }
    };

    /**
     * The request code must match the 10002 case in onActivityResult, or the purchase result never
     * reaches mHelper. Exceptions from launching are printed.
     */
    public void onPurchaseButtonClicked(String inappSKU, int inappRequestCode) {
        try {
            mHelper.flagEndAsync();
            mHelper.launchPurchaseFlow(activity, inappSKU, inappRequestCode, mPurchaseFinishedListener, "mypurchasetoken");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase)
        {
            if (mHelper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            // The flag is saved only for the premium SKU, but the thank-you toast follows any
            // successful purchase.
            String currentSKU = purchase.getSku();
            if (currentSKU.equals("com.belrorio.notificationfwpro.inapp.premium")) {
                Globals.savePreferences("com.belrorio.notificationfwpro.inapp.premium", true , "inapp" , activity);
            }
            Globals.showToastMessage(Globals.getStringFromResources(R.string.inapp_thanks, activity), activity);
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase,
                                              IabResult result) {
                    if (mHelper == null) return;
                    if (result.isSuccess()) {
                        Log.d(TAG, "Consumption successful. Provisioning.");
                    }
                }
            };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void initViews() {
        vPremium = findViewById(R.id.vPremium);
        vPremium.setOnClickListener(this);
        tPremiumTitle = findViewById(R.id.tPremiumTitle);
        tPremiumDetail = findViewById(R.id.tPremiumDetail);
        tPremiumMessage = findViewById(R.id.tPremiumMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vPremium:
                // Already-premium users get a toast instead of a second purchase flow.
                if(!Globals.isPremiumUser(activity)) {
                    onPurchaseButtonClicked("com.belrorio.notificationfwpro.inapp.premium", 10002);
                } else {
                    Globals.showToastMessage(Globals.getStringFromResources(R.string.you_are_already_a_premium_user, activity), activity);
                }
                break;
        }
    }

    @Override
    public void releaseResources() {
        // Nulling after dispose makes every pending callback return early.
        if(mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }
}
