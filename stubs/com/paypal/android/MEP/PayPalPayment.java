/*
 * Stand-in for the PayPal library's payment description (the library is absent and billing is not
 * rebuilt): the fields and calls DonateClickListener uses. It travels to PayPalActivity in an Intent.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PayPalPayment implements Serializable {

	/** Amount. */
	public BigDecimal a_3;
	/** Item description. */
	public String h;
	/** Merchant name. */
	public String i;
	private String currency, recipient;

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
}
