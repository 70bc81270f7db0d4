/*
 * Shows the stored message in an alert dialog on Engine.activity, with a Close button handled by a
 * DismissListener built from this runnable.
 */
package org.torvaro.styx;

import android.app.AlertDialog;

public final class MessageDialogRunnable implements Runnable {

  public final String message;

  public MessageDialogRunnable(String message) {
    this.message = message;
  }

  public final void run() {
    new AlertDialog.Builder(Engine.activity)
      .setMessage(message)
      .setPositiveButton("Close", new DismissListener(this)).show();
  }
}
