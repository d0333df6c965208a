package com.belrorio.notificationfwpro.inappbilling.util;

/**
 * Outcome of a billing operation: a response code of the billing service (0 is success) or one
 * of IabHelper's own codes, with a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
