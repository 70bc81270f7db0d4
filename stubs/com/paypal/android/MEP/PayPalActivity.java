/*
 * Stand-in for the PayPal library's payment activity (the library is absent and billing is not
 * rebuilt). It makes no payment: it answers RESULT_CANCELED at once. Only a test's own call to
 * answerPaid may make it answer RESULT_OK.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public final class PayPalActivity extends Activity {

	private static boolean paid;

	/** For tests only. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
