/*
 * Builds and runs a login screen for a payment flow. a(Context) lays out an input form with
 * submit, cancel and help controls, plus a hidden waiting panel. A submit click checks the entered
 * identifier and secret, then either starts a network login through c() or, when get_server()
 * returns 2, takes a canned path. The state in a_4 moves between STATE_NORMAL, STATE_LOGGING_IN
 * and STATE_ERROR, and a() swaps panel visibility to match it. Results come back through a(int,
 * Object), which chains the next request by setting PayPalActivity._networkHandler parameters and
 * e_2, while errors come through a(String).
 */
package com.paypal.android.MEP.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.MEP.MEPAddress;
import com.paypal.android.MEP.MEPAmounts;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;
import com.paypal.android.c.h;
import com.paypal.android.c.i;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Click and key listener for its own widgets; the overridden a, b and d methods are the entry
 * points required by the implemented types.
 */
public final class c extends i implements View.OnClickListener, View.OnKeyListener, com.paypal.android.b.a.b,
        com.paypal.android.c.f.a
{
  /**
   * Cancel button; onClick treats a click on it as a payment cancel.
   */
  private com.paypal.android.c.a b_4;
  /**
   * Alert banner in the login panel, hidden until a validation failure or STATE_ERROR shows it in
   * red.
   */
  private h g_2;
  /**
   * Key/value store filled only by a(String, Object) and read by d() under "usernameOrPhone" and
   * "passwordOrPin".
   */
  private Hashtable p;
  /**
   * Login panel holding the title, alert, form, buttons and help link; it is hidden while logging
   * in.
   */
  private LinearLayout h_2;
  /**
   * Pay (or Donate) button; a(Context) sets it only in the layout without shipping and with a
   * payment type other than 2, so elsewhere it stays null and onKey checks it before use.
   */
  private com.paypal.android.c.a c_2;
  private TextView k;
  private com.paypal.android.c.e j;
  /**
   * Waiting panel; a() shows it only in STATE_LOGGING_IN.
   */
  private RelativeLayout i_2;
  /**
   * Current screen state, reset to STATE_NORMAL by a(Context) and changed through a(a).
   */
  private a a_4;
  /**
   * Last error message from a(String); a() puts it in the alert when the state is STATE_ERROR.
   */
  private String o;
  private com.paypal.android.MEP.b.b f;
  /**
   * True when the login was started from the pay button and false from d. Case 0 of a(int, Object)
   * reads it to choose the next request number, 9 or 3.
   */
  private boolean n;
  private com.paypal.android.MEP.b.d l;
  private TextView e_2;
  /**
   * Set once the shipping-address recalculation in case 3 has run, so a second case 3 result is
   * stored instead of recalculated again; a(Context) clears it.
   */
  private boolean m;
  /**
   * Second submit button, labelled Review or log-in depending on the layout; it starts inactive
   * until onKey sees both fields filled.
   */
  private com.paypal.android.c.a d;

  public c(Context context)
  {
    // Only p is created here; the views and form exist only after a(Context), which a(), onKey and
    // onClick rely on.
    super(context);
    p = new Hashtable();
  }

  private void a(a newState)
  {
    // Only records the state and calls e.b(); panel visibility is changed by a(), not here.
    a_4 = newState;
    e.b();
  }

  private void c()
  {
    // The identifier and secret are read again on each call, so they reflect what the form holds
    // at click time.
    String usernameOrPhone = l.a();
    String passwordOrPIN = l.b();
    try
    {
      FileOutputStream fileOutputStream = null;
      // An identifier containing "@" is written to "save_login_email", any other to
      // "save_login_phone". Mode 0 is Context.MODE_PRIVATE, which replaces earlier contents. The
      // write happens before validation.
      if (usernameOrPhone.contains("@"))
      {
        fileOutputStream = this.getContext().openFileOutput("save_login_email", 0x0);
        fileOutputStream.write(usernameOrPhone.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
      }
      else
      {
        fileOutputStream = getContext().openFileOutput("save_login_phone", 0x0);
        fileOutputStream.write(usernameOrPhone.getBytes());
        fileOutputStream.flush();
        fileOutputStream.close();
      }
    }
    catch (FileNotFoundException excFNF)
    {
      // A failed save does not stop the login: both catch blocks fall through to validation, and
      // other IOExceptions are dropped silently.
      excFNF.printStackTrace();
    }
    catch (IOException err)
    {
    }

    boolean goodUsername = false;
    boolean goodPassword;

    // The identifier passes if either check in com.paypal.android.a.e accepts it. The secret
    // passes if it is non-null and non-empty, so "" fails.
    if ((com.paypal.android.a.e.d(usernameOrPhone)) || (com.paypal.android.a.e.e(usernameOrPhone)))
    {
      goodUsername = true;
    }
    if ((passwordOrPIN != null) && (passwordOrPIN.length() > 0))
    {
      goodPassword = true;
    }
    else
    {
      goodPassword = false;
    }

    if ((goodUsername) && (goodPassword))
    {
      // The state is set to STATE_LOGGING_IN before the login call, because a(int, Object) and
      // a(String) ignore replies in any other state.
      a(a.STATE_LOGGING_IN);
      com.paypal.android.b.a.a().a(this, usernameOrPhone, passwordOrPIN);
    }
    else
    {
      // On rejected input no request is sent: the alert turns red with its localized text and the
      // state becomes STATE_ERROR.
      this.g_2.a(h.a.RED_ALERT);
      this.g_2.a(com.paypal.android.a.e.a("BUG THIS 1"));
      this.a(a.STATE_ERROR);
    }
  }

  /**
   * Runs the same checks as c() but without saving or networking. onClick uses it to gate both
   * submit buttons; for example, an accepted identifier with an empty secret returns false and the
   * click does nothing.
   */
  private boolean e()
  {
    String usernameOrPhone = l.a();
    String passwordOrPIN = l.b();
    boolean goodUsername = false;
    boolean goodPassword;
    if ((com.paypal.android.a.e.d(usernameOrPhone)) || (com.paypal.android.a.e.e(usernameOrPhone)))
    {
      goodUsername = true;
    }
    if ((passwordOrPIN != null) && (passwordOrPIN.length() > 0))
    {
      goodPassword = true;
    }
    else
    {
      goodPassword = false;
    }

    return (goodUsername) && (goodPassword);
  }

  @Override
  public final void a()
  {
    if (this.a_4 == a.STATE_LOGGING_IN)
    {
      this.f.b(false);
      this.h_2.setVisibility(8);
      this.i_2.setVisibility(0);
      this.j.a();
    }
    else
    {
      if ((this.a_4 == a.STATE_NORMAL) || (this.a_4 == a.STATE_ERROR))
      {
        this.f.b(true);
        this.j.b();
        this.i_2.setVisibility(8);
        this.h_2.setVisibility(0);

        if (this.a_4 == a.STATE_ERROR)
        {
          this.g_2.setVisibility(0);
          this.g_2.a(this.o);
          this.g_2.a(h.a.RED_ALERT);
        }
      }
    }
  }

  @Override
  public final void a(int method, Object result)
  {
    if (this.a_4 == a.STATE_LOGGING_IN)
    {
      String selectedType = "";
      String amountStr = "";
      boolean isEmail = false;
      String receiverCountryCode = "";
      PayPalPayment payment = null;
      switch (method)
      {
        case 0:
          // Store the username of the successful login
          FileOutputStream fileOutputStream = null;
          try
          {
            // Records the identifier in "save_login_successful". Any exception is swallowed, so
            // the payment setup below still runs.
            fileOutputStream = this.getContext().openFileOutput("save_login_successful", 0x0);
            fileOutputStream.write(l.a().getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
          }
          catch (Exception e)
          {
          }

          payment = PayPal.getInstance().getPayment();

          // The sent amount is the sum of the three payment parts as a two-decimal string, e.g.
          // 10.00 + 0.80 + 2.50 gives "13.30", whatever digits the float sum carries.
          float totalAmount = payment.a_3 + payment.d + payment.e_2;
          amountStr = String.format(Locale.US, "%.2f", totalAmount);

          // A recipient containing "@" is sent as Email with an empty country code. Otherwise it
          // is sent as Phone, with the code taken from e.g on the recipient.
          if (payment.g_2.indexOf("@") != -1)
          {
            isEmail = true;
          }
          else
          {
            isEmail = false;
          }
          if (!isEmail)
          {
            receiverCountryCode = com.paypal.android.a.e.g(payment.g_2);
          }
          selectedType = "";
          if (isEmail)
          {
            selectedType = "Email";
          }
          else
          {
            selectedType = "Phone";
          }

          PayPalActivity._networkHandler.a("RecipientType", selectedType);
          PayPalActivity._networkHandler.a("PaymentCurrencyID", payment.b);
          PayPalActivity._networkHandler.a("PaymentAmount", amountStr);
          PayPalActivity._networkHandler.a("Note", payment.h);
          PayPalActivity._networkHandler.a("RecipientAddress", payment.g_2);
          PayPalActivity._networkHandler.a("RecipientCountryCode", receiverCountryCode);
          PayPalActivity._networkHandler.a("ShareHomeAddress", PayPal.getInstance().get_shippingEnabled() ? "1" : "0");
          // Passes this object as "delegate", next to the request fields, so the reply to the
          // queued request reaches these callbacks.
          PayPalActivity._networkHandler.a("delegate", this);

          // Pay-button logins queue request 9 and others queue request 3. For example, a click on
          // d leaves n false, so e_2 becomes 3.
          if (this.n)
          {
            PayPalActivity._networkHandler.e_2 = 9;
          }
          else
          {
            PayPalActivity._networkHandler.e_2 = 3;

          }
          break;
        case 9:
          // The result must be a String here, or the cast throws ClassCastException. It is stored
          // in g.a_4 before e.a(3), the same step the server-2 pay path reaches with a fixed
          // value.
          String last4 = (String)result;
          g.a_4 = last4;

          e.a(3);

          break;

        case 3:
          // Recalculate the amounts for the shipping address once
          if (PayPal.getInstance().dynamicAmountCalculationEnabled() &&
              PayPal.getInstance().get_shippingEnabled() &&
              !m)
          {
            MEPAddress address = new MEPAddress();

            // Requires the result to be a Hashtable whose "AddressArray" is a non-empty Vector of
            // Hashtables. Only the first address is used, and an empty Vector makes elementAt(0)
            // throw ArrayIndexOutOfBoundsException.
            Hashtable result1 = (Hashtable)result;
            Vector addressArray = (Vector)result1.get("AddressArray");
            Hashtable addressHash = (Hashtable)addressArray.elementAt(0);

            String street1 = (String)addressHash.get("Street1");
            String street2 = (String)addressHash.get("Street2");
            String city = (String)addressHash.get("CityName");
            String state = (String)addressHash.get("StateOrProvince");
            String zip = (String)addressHash.get("PostalCode");
            String countryCode = (String)addressHash.get("Country");
            String countryName = (String)addressHash.get("CountryName");

            address.setStreet1(street1);
            address.setStreet2(street2);
            address.setCity(city);
            address.setState(state);
            address.setPostalcode(zip);
            // The "CountryName" value goes to setCountry and the "Country" value to
            // setCountrycode.
            address.setCountry(countryName);
            address.setCountrycode(countryCode);

            PayPal payPal = PayPal.getInstance();
            payment = payPal.getPayment();
            // AdjustAmounts gets the address, the currency b and the current amount, tax and
            // shipping. A non-null result replaces all three values and the currency.
            MEPAmounts amounts = payPal.a_3.AdjustAmounts(address, payment.b, payment.a_3, payment.d, payment.e_2);

            if (amounts != null)
            {
              // "#.##" drops trailing zeros and rounds to at most two decimals, e.g. 12.345
              // formats as "12.35" (HALF_EVEN) and 3.0 as "3", always with a point so that
              // Float.valueOf reads it. The string is parsed back to float, so the stored value is
              // only close to the rounded one.
              DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

              payment = PayPal.getInstance().getPayment();
              payment.a_3 = Float.valueOf(df.format(amounts.getPaymentAmount())).floatValue();
              payment.d = Float.valueOf(df.format(amounts.getTax())).floatValue();
              payment.e_2 = Float.valueOf(df.format(amounts.getShipping())).floatValue();
              payment.setCurrency(amounts.getCurrency());

              // The total is rounded again through df and written with Float.toString. For
              // example, 10 + 0.8 + 2.5 gives "13.3" and 3 gives "3.0", unlike the "%.2f" text of
              // case 0.
              totalAmount = payment.a_3 + payment.d + payment.e_2;
              totalAmount = Float.valueOf(df.format(totalAmount)).floatValue();
              amountStr = Float.toString(totalAmount);

              if (payment.g_2.indexOf("@") != -1)
              {
                isEmail = true;
              }
              else
              {
                isEmail = false;
              }
              if (!isEmail)
              {
                receiverCountryCode = com.paypal.android.a.e.g(payment.g_2);
              }
              selectedType = "";
              if (isEmail)
              {
                selectedType = "Email";
              }
              else
              {
                selectedType = "Phone";
              }
              PayPalActivity._networkHandler.a("RecipientType", selectedType);
              PayPalActivity._networkHandler.a("PaymentCurrencyID", payment.b);
              PayPalActivity._networkHandler.a("PaymentAmount", amountStr);
              PayPalActivity._networkHandler.a("Note", payment.h);
              PayPalActivity._networkHandler.a("RecipientAddress", payment.g_2);
              PayPalActivity._networkHandler.a("RecipientCountryCode", receiverCountryCode);
              PayPalActivity._networkHandler.a("ShareHomeAddress", PayPal.getInstance().get_shippingEnabled() ? "1" : "0");
              PayPalActivity._networkHandler.a("delegate", this);
              // The same request number 3 is queued again. m is set on the next line, so the reply
              // is not recalculated a second time.
              PayPalActivity._networkHandler.e_2 = 3;

              m = true;
              break;
            }
          }

          // Store the create payment response
          com.paypal.android.MEP.a.a.a_4 = (Hashtable)result;
          // Broadcasts CREATE_PAYMENT_SUCCESS through PayPalActivity's instance after the response
          // is stored in com.paypal.android.MEP.a.a.a_4.
          Intent siuccessIntent = new Intent(PayPalActivity.CREATE_PAYMENT_SUCCESS);

          PayPalActivity.getInstance().sendBroadcast(siuccessIntent);
          break;

      }
    }
  }

  @Override
  public final void a(com.paypal.android.c.f source, int  newState)
  {
  }

  @Override
  public final void a(String message)
  {
    if (this.a_4 == a.STATE_LOGGING_IN)
    {
      this.o = message;
      this.a(a.STATE_ERROR);
    }

  }

  @Override
  public final void a(Context context)
  {
    // Builds the whole view tree and resets a_4 and m, so each build starts in STATE_NORMAL with
    // the recalculation allowed again. Views are added in this order: the top panel, the login
    // panel h_2, then the hidden waiting panel i_2.
    PayPal payPal = PayPal.getInstance();

    super.a(context);
    this.a_4 = a.STATE_NORMAL;
    this.m = false;

    LinearLayout sandboxPanel = com.paypal.android.a.c.a(context, -1, -2);
    sandboxPanel.setOrientation(1);
    sandboxPanel.setPadding(0x5, 0x5, 0x5, 0xf);
    TextView sandboxMessage = com.paypal.android.a.i.b(com.paypal.android.a.i.a.HELVETICA_16_BOLD, context);
    sandboxPanel.addView(sandboxMessage);
    f = new com.paypal.android.MEP.b.b(context, false);
    f.b_3 = this;
    sandboxPanel.addView(f);
    this.addView(sandboxPanel);

    this.h_2 = new LinearLayout(context);
    this.h_2.setOrientation(1);
    this.h_2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.h_2.setBackgroundDrawable(com.paypal.android.a.c.a());
    this.h_2.setPadding(10, 0x5, 10, 0x5);

    com.paypal.android.c.g titleView = new com.paypal.android.c.g(com.paypal.android.a.e.a("ANDROID_Login"), context);
    this.h_2.addView(titleView);

    this.g_2 = new h(context);
    this.g_2.a(h.a.GREEN_ALERT);
    this.g_2.a("Placeholder");
    this.g_2.setVisibility(View.GONE);
    this.g_2.setPadding(0x0, 0x5, 0x0, 0x5);
    this.h_2.addView(this.g_2);

    // isLightCountry picks form variant 1 or 2 with its own drawable. The variant decides which of
    // the fields c, a_4, b_4 and d exist.
    if (payPal.isLightCountry())
    {
      this.l = new com.paypal.android.MEP.b.d(context, 1, com.paypal.android.a.b.a(106168, 882));
    }
    else
    {
      this.l = new com.paypal.android.MEP.b.d(context, 2, com.paypal.android.a.b.a(112449, 1129));
    }

    // Key listeners go only on fields that exist. onKey reads a_4 and b_4 when l.e_2 is 0, and c
    // and d when it is 1.
    if (this.l.c != null)
    {
      this.l.c.setOnKeyListener(this);
    }
    if (this.l.a_4 != null)
    {
      this.l.a_4.setOnKeyListener(this);
    }
    if (this.l.b_4 != null)
    {
      this.l.b_4.setOnKeyListener(this);
    }
    if (this.l.d != null)
    {
      this.l.d.setOnKeyListener(this);
    }

    this.h_2.addView(this.l);

    LinearLayout payAndCancelContainer = com.paypal.android.a.c.a(context, -1, -2);
    payAndCancelContainer.setOrientation(1);
    payAndCancelContainer.setPadding(0x0, 0xf, 0x0, 0x0);
    payAndCancelContainer.setGravity(1);

    // Without shipping and with a payment type other than 2, the pay button (labelled Donate for
    // type 3) sits beside a Review button. Otherwise d alone is labelled log-in and c_2 stays
    // null.
    if (!payPal.get_shippingEnabled() && payPal.get_paymentType() != 2)
    {
      LinearLayout normalPayButtonContainer = com.paypal.android.a.c.a(context, -1, -2);
      normalPayButtonContainer.setOrientation(0);
      normalPayButtonContainer.setGravity(16);

      LinearLayout payButtonContainer = com.paypal.android.a.c.a(context, -2, -2, 0.5F);
      payButtonContainer.setOrientation(1);
      payButtonContainer.setGravity(1);
      payButtonContainer.setPadding(0, 0, 5, 0);

      this.c_2 = new com.paypal.android.c.a(context);

      if (payPal.get_paymentType() == 3)
      {
        this.c_2.setText(com.paypal.android.a.e.a("ANDROID_Donate"));
      }
      else
      {
        this.c_2.setText(com.paypal.android.a.e.a("ANDROID_Pay"));
      }

      this.c_2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

      this.c_2.setGravity(Gravity.CENTER);
      this.c_2.setDrawableForState(0, com.paypal.android.a.b.a(19231, 827));
      this.c_2.setDrawableForState(1, com.paypal.android.a.b.a(55385, 875));
      this.c_2.setPadding(0, 0, 5, 0);
      this.c_2.setTextColor(Color.BLACK);
      this.c_2.setOnClickListener(this);
      payButtonContainer.addView(this.c_2);
      normalPayButtonContainer.addView(payButtonContainer);

      LinearLayout reviewButtonContainer = com.paypal.android.a.c.a(context, -2, -2, 0.5F);
      reviewButtonContainer.setOrientation(1);
      reviewButtonContainer.setGravity(1);
      reviewButtonContainer.setPadding(5, 0, 0, 0);

      this.d = new com.paypal.android.c.a(context);
      this.d.setText(com.paypal.android.a.e.a("ANDROID_Review"));
      this.d.setId(184424834);
      this.d.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
      this.d.setGravity(Gravity.CENTER);
      this.d.setDrawableForState(0, com.paypal.android.a.b.a(91504, 789));
      this.d.setDrawableForState(1, com.paypal.android.a.b.a(26167, 833));

      // The inactive look for state 2 is the state 1 drawable at alpha 128 of 255.
      // setActive(false) starts d inactive.
      Drawable reviewButtonDisabledDrawable = com.paypal.android.a.b.a(55385, 875);
      reviewButtonDisabledDrawable.setAlpha(128);
      this.d.setDrawableForState(2, reviewButtonDisabledDrawable);
      d.setActive(false);

      this.d.setPadding(5, 0, 0, 0);
      this.d.setTextColor(Color.BLACK);
      this.d.setOnClickListener(this);
      reviewButtonContainer.addView(this.d);
      normalPayButtonContainer.addView(reviewButtonContainer);

      payAndCancelContainer.addView(normalPayButtonContainer);
    }
    else
    {
      this.d = new com.paypal.android.c.a(context);
      this.d.setText(com.paypal.android.a.e.a("ANDROID_log_in"));
      this.d.setId(184424834);
      this.d.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.5F));
      this.d.setGravity(Gravity.CENTER);
      this.d.setDrawableForState(0, com.paypal.android.a.b.a(19231, 827));
      this.d.setDrawableForState(1, com.paypal.android.a.b.a(55385, 875));
      Drawable loginButtonDisabledDrawable = com.paypal.android.a.b.a(55385, 875);
      loginButtonDisabledDrawable.setAlpha(128);
      this.d.setDrawableForState(2, loginButtonDisabledDrawable);
      this.d.setActive(false);

      this.d.setOnClickListener(this);
      this.d.setTextColor(Color.BLACK);
      payAndCancelContainer.addView(this.d);
    }

    // The cancel button is built for both layouts and appended below them.
    LinearLayout cancelButtonContainer = com.paypal.android.a.c.a(context, -2, -2, 0.5F);
    cancelButtonContainer.setOrientation(1);
    cancelButtonContainer.setPadding(0, 0xa, 0, 0);
    cancelButtonContainer.setGravity(1);
    this.b_4 = new com.paypal.android.c.a(context);
    this.b_4.setText(com.paypal.android.a.e.a("ANDROID_Cancel"));
    this.b_4.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.b_4.setGravity(Gravity.CENTER);
    this.b_4.setDrawableForState(0, com.paypal.android.a.b.a(91504, 789));
    this.b_4.setDrawableForState(1, com.paypal.android.a.b.a(26167, 833));
    this.b_4.setTextColor(Color.BLACK);
    this.b_4.setOnClickListener(this);
    cancelButtonContainer.addView(this.b_4);
    payAndCancelContainer.addView(cancelButtonContainer);

    this.h_2.addView(payAndCancelContainer);

    this.e_2 = com.paypal.android.a.i.a(com.paypal.android.a.i.a.HELVETICA_12_NORMAL, context);
    this.e_2.setPadding(10, 10, 10, 10);
    this.e_2.setTextColor(Color.BLUE);
    this.e_2.setGravity(Gravity.CENTER);
    this.e_2.setOnClickListener(this);
    // The UnderlineSpan covers the whole help text, from 0 to its length. Clicks on it go to
    // e.a(1).
    SpannableString content1 = new SpannableString(com.paypal.android.a.e.a("ANDROID_Help"));
    content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
    this.e_2.setText(content1);
    this.h_2.addView(this.e_2);

    addView(this.h_2);

    // The waiting panel centres j above the localized message k. It starts GONE until a() sees
    // STATE_LOGGING_IN.
    this.i_2 = new RelativeLayout(context);
    this.i_2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.i_2.setBackgroundDrawable(com.paypal.android.a.c.a());
    LinearLayout linearLayout = com.paypal.android.a.c.a(context, -1, -2);

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(linearLayout.getLayoutParams());
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    linearLayout.setLayoutParams(layoutParams);
    linearLayout.setOrientation(1);
    linearLayout.setGravity(1);
    this.j = new com.paypal.android.c.e(context);
    this.k = com.paypal.android.a.i.a(com.paypal.android.a.i.a.HELVETICA_16_NORMAL, context);
    this.k.setGravity(1);
    this.k.setTextColor(0xff336699);
    this.k.setText(com.paypal.android.a.e.a("ANDROID_logging_in_message"));
    linearLayout.addView(this.j);
    linearLayout.addView(this.k);
    this.i_2.addView(linearLayout);
    this.i_2.setVisibility(8);
    addView(this.i_2);
  }

  @Override
  public final void b()
  {
    // Re-applies the current state to the views through a().
    a();
  }

  @Override
  public final void a(String key, Object value)
  {
    // Hashtable throws NullPointerException for a null key or value, so a null entry never reaches
    // p.
    p.put(key, value);
  }

  @Override
  public final boolean onKey(View view, int i, KeyEvent onKeyEvent)
  {
    if (this.l.e_2 == 0)
    {
      if ((this.l.a_4 != null) && (this.l.a_4.getText().length() > 0))
      {
        if ((this.l.b_4 != null) && (this.l.b_4.getText().length() > 0))
        {
          if ((this.d != null))
          {
            this.d.setActive(true);
          }
          if ((this.c_2 != null))
          {
            this.c_2.setActive(true);
          }

        }
        else
        {
          if ((this.d != null))
          {
            this.d.setActive(false);
          }
          if ((this.c_2 != null))
          {
            this.c_2.setActive(false);
          }
        }
      }
      else
      {
        if ((this.d != null))
        {
          this.d.setActive(false);
        }
        if ((this.c_2 != null))
        {
          this.c_2.setActive(false);
        }
      }
    }
    else
    {
      if (this.l.e_2 == 1)
      {
        if ((this.l.c != null) && (this.l.c.getText().length() > 0))
        {
          if ((this.l.d != null) && (this.l.d.getText().length() > 0))
          {
            if ((this.d != null))
            {
              this.d.setActive(true);
            }
            if ((this.c_2 != null))
            {
              this.c_2.setActive(true);
            }
          }
          else
          {
            if ((this.d != null))
            {
              this.d.setActive(false);
            }
            if ((this.c_2 != null))
            {
              this.c_2.setActive(false);
            }
          }
        }
        else
        {
          if ((this.d != null))
          {
            this.d.setActive(false);
          }
          if ((this.c_2 != null))
          {
            this.c_2.setActive(false);
          }
        }
      }
    }
    return false;
  }

  @Override
  public final void d()
  {
    // Forwards the values stored in p with this as delegate and sets e_2 to 0, the number a(int,
    // Object) handles as case 0.
    PayPalActivity._networkHandler.a("usernameOrPhone", p.get("usernameOrPhone"));
    PayPalActivity._networkHandler.a("passwordOrPin", p.get("passwordOrPin"));
    PayPalActivity._networkHandler.a("delegate", this);
    PayPalActivity._networkHandler.e_2 = 0;
  }

  @Override
  public final void onClick(View view)
  {
    // Dispatch is by view identity. A null view matches its branch only after the cancel and help
    // checks, and it broadcasts FATAL_ERROR with a FATAL_ERROR_MESSAGE extra.
    if (view == this.b_4)
    {
      PayPalActivity.getInstance().paymentCanceled();
    }
    else if (view == this.e_2)
    {
      e.a(1);
    }
    else if (view == null)
    {
      Intent intent = new Intent(PayPalActivity.FATAL_ERROR);
      intent.putExtra("FATAL_ERROR_MESSAGE", "THIS IS A DEBUG CODE SEGMENT.");
      PayPalActivity.getInstance().sendBroadcast(new Intent(intent));
    }
    else if (view == this.c_2)
    {
      // On server 2 the pay button skips the network entirely: it sets a fixed Last4 and moves to
      // step 3, and c() runs only for a network login.
      if (this.e())
      {
        // Any error state from a previous attempt is cleared to STATE_NORMAL before the new
        // attempt, which also calls e.b().
        this.a(a.STATE_NORMAL);

        if (PayPal.getInstance().get_server() == 2)
        {
          g.a_4 = "27892";

          e.a(3);
        }
        else
        {
          // Marks the login as started from the pay button, so case 0 chains to request 9.
          this.n = true;
          this.c();
        }
      }
    }
    else if (view == this.d)
    {
      if (this.e())
      {
        this.a(a.STATE_NORMAL);
        // l.g() runs before both the canned and the network path.
        this.l.g();

        if (PayPal.getInstance().get_server() == 2)
        {
          // Server 2 uses canned login data instead of a network login

          com.paypal.android.MEP.a.a.a_4 = new Hashtable();

          Vector fundsVector = new Vector();
          Hashtable fund1 = new Hashtable();
          fund1.put("InternalID", "B:0");
          fund1.put("Method", "balance");
          fund1.put("Type", "balance");
          fund1.put("Subtype", "none");
          fund1.put("CurrencyCode", "USD");
          fund1.put("Last4", "");
          fund1.put("BackupRequired", "0");
          fund1.put("Amount", "5.00");
          fund1.put("currencyID", "USD");

          Hashtable fund2 = new Hashtable();
          fund2.put("InternalID", "C:17890");
          fund2.put("Method", "bank");
          fund2.put("Type", "bank");
          fund2.put("Subtype", "none");
          fund2.put("CurrencyCode", "USD");
          fund2.put("Last4", "7892");
          fund2.put("BackupRequired", "0");
          fund2.put("Amount", "15.79");
          fund2.put("currencyID", "USD");

          fundsVector.add(fund2);

          com.paypal.android.MEP.a.a.a_4.put("FundsUsedVector", fundsVector);

          Vector currencyConversionVector = new Vector();
          Hashtable conversionInfo = new Hashtable();
          conversionInfo.put("CrossCurrency", "1");
          conversionInfo.put("CurrencyFrom", "USD");
          conversionInfo.put("CurrencyTo", "EUR");
          conversionInfo.put("ExchangeRate", "624825");

          currencyConversionVector.add(conversionInfo);

          com.paypal.android.MEP.a.a.a_4.put("CurrencyConversionVector", currencyConversionVector);

          Vector pricingDetailsVector = new Vector();
          Hashtable pricingDetails = new Hashtable();
          pricingDetails.put("SelectableFee", "0");
          pricingDetails.put("FeeBearer", "ApplyFeeToReceiver");
          pricingDetails.put("Fee", "0.00");
          pricingDetails.put("FeecurrencyID", "EUR");
          pricingDetails.put("SenderPayScenarioPaidcurrencyID", "EUR");
          pricingDetails.put("SenderPayScenarioPaid", "40.00");
          pricingDetails.put("SenderPayScenarioReceivedcurrencyID", "EUR");
          pricingDetails.put("SenderPayScenarioReceived", "40.00");
          pricingDetails.put("ReceiverPayScenarioPaidcurrencyID", "EUR");
          pricingDetails.put("ReceiverPayScenarioPaid", "40.00");
          pricingDetails.put("ReceiverPayScenarioReceivedcurrencyID", "EUR");
          pricingDetails.put("ReceiverPayScenarioReceived", "40.00");
          pricingDetails.put("FeeWasWaived", "0");

          pricingDetailsVector.add(pricingDetails);

          com.paypal.android.MEP.a.a.a_4.put("PricingDetails", pricingDetailsVector);

          Vector addressArray = new Vector();
          Hashtable address = new Hashtable();
          address.put("Name", "Alex Sample");
          address.put("Street1", "123 Home St");
          address.put("Street2", "Apt B");
          address.put("CityName", "Trenton");
          address.put("StateOrProvince", "NJ");
          address.put("PostalCode", "08601");
          address.put("CountryName", "USA");
          address.put("AddressID", "0");
          address.put("AddressStatus", "Unconfirmed");

          addressArray.add(address);

          com.paypal.android.MEP.a.a.a_4.put("AddressArray", addressArray);

          Intent successIntent = new Intent(PayPalActivity.LOGIN_SUCCESS);
          PayPalActivity.getInstance().sendBroadcast(successIntent);
        }
        else
        {
          // Marks the login as started from d, so case 0 chains to request 3.
          this.n = false;
          this.c();
        }
      }
    }
  }

  /**
   * The three screen states held in a_4; a() handles each of them.
   */
  public static enum a {
    STATE_NORMAL, STATE_LOGGING_IN, STATE_ERROR
  }
}
