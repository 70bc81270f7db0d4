package org.torvaro.styx;

import android.app.Activity;
import android.app.ProgressDialog;

public final class ProgressDialogRunnable implements Runnable {

  public final Activity activity;

  public ProgressDialogRunnable(Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    // Runs under Engine.lock so a thread waiting on it wakes only once progressDialog is assigned
    // and showing.
    synchronized (Engine.lock) {
      Engine.progressDialog = new ProgressDialog(activity);
      Engine.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      Engine.progressDialog.setMessage("Loading PayPal Payment Library");
      // Not cancelable, so the dialog stays up until it is dismissed in code.
      Engine.progressDialog.setCancelable(false);
      Engine.progressDialog.show();
      Engine.lock.notifyAll();
    }
  }
}
