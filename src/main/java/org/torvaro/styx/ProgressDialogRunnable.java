package org.torvaro.styx;

import android.app.Activity;
import android.app.ProgressDialog;

public final class ProgressDialogRunnable implements Runnable {

  public final Activity activity;

  public ProgressDialogRunnable(Activity activity) {
    this.activity = activity;
  }

  public final void run() {
    // Runs under Game.lock so a thread waiting on it wakes only once progressDialog is assigned
    // and showing.
    synchronized (Game.lock) {
      Game.progressDialog = new ProgressDialog(activity);
      Game.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      Game.progressDialog.setMessage("Loading PayPal Payment Library");
      // Not cancelable, so the dialog stays up until it is dismissed in code.
      Game.progressDialog.setCancelable(false);
      Game.progressDialog.show();
      Game.lock.notifyAll();
    }
  }
}
