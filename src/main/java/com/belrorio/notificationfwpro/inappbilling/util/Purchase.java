package com.belrorio.notificationfwpro.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service describes it in its purchase data JSON.
 */
public class Purchase {
	String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
