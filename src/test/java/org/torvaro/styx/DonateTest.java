/*
 * Drives the donation and banner paths of the running program through Host, using taps at fixed
 * screen points, dialog buttons, and the payment activity that Host runs whenever MainActivity
 * starts one for a result. PayPalActivity.answerPaid and Engine.paymentInProgress are static, so a
 * test that changes them resets them before it ends.
 */
package org.torvaro.styx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class DonateTest extends Host {

	/**
	 * Colour the menu's banner shows at (400, 470); the tests only compare pixels with it.
	 */
	static final int BANNER = 0xFFFFD54F;

	@Test
	public void theBannerShowsInTheMenusHidesInPlayAndATapClosesIt() throws Exception {
		serve(1 << 16);
		start();
		assertTrue(until(() -> Engine.adView != null && Engine.adView.getVisibility() == View.VISIBLE));
		giveName("Alice");
		assertTrue(until(() -> pixel(400, 470) == BANNER));
		tap(400, 189);
		assertTrue(until(() -> Engine.adView.getVisibility() == View.GONE));
		pause(300);
		key(KeyEvent.KEYCODE_BACK);
		pause(600);
		// Back opens a leave prompt; its left choice at (330, 255) returns to the menu, state 4,
		// where the banner shows again.
		tap(330, 255);
		assertTrue(until(() -> Engine.state == 4 && Engine.adView.getVisibility() == View.VISIBLE));
		pause(300);
		// A tap on the banner closes it: adClosed is set, the view is gone, and the pixel beneath
		// is no longer BANNER.
		tap(400, 470);
		assertTrue(Engine.adClosed);
		pause(300);
		assertEquals(View.GONE, Engine.adView.getVisibility());
		assertEquals(0xFF102040, pixel(400, 470));
	}

	@Test
	public void aDonationThroughTheStandInEndsUnpaid() throws Exception {
		serve(1 << 16);
		toMenu("Alice");
		tap(400, 333);
		assertTrue(until(() -> Engine.waitDialog != null && Engine.waitDialog.isShowing()));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && !dialog.isShowing()));
		// Each click goes to the last showing dialog, in Host.button's order. Together they pick
		// an amount of 2 and confirm, and the payment activity answers unpaid.
		button(1);
		button(2);
		button(2);
		assertTrue(until(() -> alertShows("No payment was made.")));
		assertFalse(Engine.paymentInProgress);
		// Host.step keeps the intent it handed to the payment activity, so the amount sent can be
		// read back.
		assertEquals(new BigDecimal(2), ((PayPalPayment) payment.getSerializableExtra("com.paypal.android.PAYPAL_PAYMENT")).a_3);
		button(1);
		button(3);
		assertFalse(Engine.waitDialog.isShowing());
		assertTrue(until(() -> pixel(400, 189) == MENU_BUTTON));
	}

	@Test
	public void aPaidDonationIsThanked() throws Exception {
		// The finally clears this because the flag outlives the test.
		PayPalActivity.answerPaid(true);
		try {
			serve(1 << 16);
			toMenu("Alice");
			tap(400, 333);
			assertTrue(until(() -> Engine.waitDialog != null && Engine.waitDialog.isShowing()));
			button(2);
			assertTrue(until(() -> alertShows("Thank you for your donation!")));
		} finally {
			PayPalActivity.answerPaid(false);
		}
	}

	@Test
	public void theAmountFollowsTheSpinnerAndASecondTapWaitsForTheFirst() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Spinner spinner = new Spinner(host);
		spinner.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_spinner_item, new String[] { "a", "b", "c", "d" }));
		spinner.setSelection(2);
		DonateClickListener listener = new DonateClickListener(host, spinner);
		Engine.paymentInProgress = false;
		// The first click sets paymentInProgress and starts one payment, and the second is turned
		// away. Exactly one activity starts, carrying the amount at spinner position 2.
		listener.onClick(null);
		listener.onClick(null);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(258456, started.requestCode);
		assertEquals(Engine.donateAmounts[2], ((PayPalPayment) started.intent.getSerializableExtra("com.paypal.android.PAYPAL_PAYMENT")).a_3);
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		Engine.paymentInProgress = false;
	}
}
