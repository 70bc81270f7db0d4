/*
 * Shows an alert dialog on Engine.activity with the stored message and a Close button whose
 * listener is given this runnable.
 */
package org.torvaro.styx;

import android.app.AlertDialog;

public final class AlertMessageRunnable implements Runnable {

  public final String message;

  public AlertMessageRunnable(String message) {
    this.message = message;
  }

  public final void run() {
    new AlertDialog.Builder(Engine.activity)
      .setMessage(message)
      .setPositiveButton("Close", new DialogCancelListener(this)).show();
  }
}
