/*
 * Starts a donation when clicked by building a US dollar PayPalPayment for the amount picked in
 * the spinner and launching PayPalActivity for a result.
 */
package org.torvaro.styx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

public final class DonateClickListener implements View.OnClickListener {

  public Activity activity;
  public Spinner spinner;

  public DonateClickListener(Activity activity, Spinner spinner) {
    this.activity = activity;
    this.spinner = spinner;
  }

  public final void onClick(View view) {
    // Engine.paymentInProgress blocks repeat clicks while a payment is open; this listener sets
    // the flag but never clears it.
    if (Engine.paymentInProgress) return;
    Engine.paymentInProgress = true;

    PayPalPayment payment = new PayPalPayment();
    // The spinner position indexes Engine.donateAmounts directly, so the spinner items must be in
    // the same order as the array.
    payment.a_3 = Engine.donateAmounts[spinner.getSelectedItemPosition()];
    payment.setCurrency("USD");
    payment.setRecipient("recipient@example.com");
    payment.i = "Sample Studio";
    payment.h = "Donate";

    Intent intent = new Intent(activity, PayPalActivity.class);
    intent.putExtra("com.paypal.android.PAYPAL_PAYMENT", payment);
    // The request code 258456 is what identifies this payment's result when it comes back to the
    // activity.
    activity.startActivityForResult(intent, 258456);
  }
}
