/*
 * Stand-in for Google Play's billing service, which can't be had here and is not rebuilt. It
 * answers unpaid: billing is supported, nothing is owned, and a purchase request opens Play's
 * purchase screen, which never completes by itself. Only a test's own call to purchase() makes it
 * own an item; that call returns what Play's screen would hand back.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
    private final Context mContext;
    private final ArrayList<String> mOwned = new ArrayList<>();

    public InAppBillingService(Context context) {
        mContext = context;
    }

    /** The user pays for sku on Play's purchase screen. */
    public Intent purchase(String sku) throws JSONException {
        String data = new JSONObject().put("productId", sku).toString();
        mOwned.add(data);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always 0, whatever apiVersion or type; Play answers with an error code for those it does
        // not support.
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // Play also returns item and signature lists; this stub omits them and ignores
        // continuationToken.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mOwned));
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
