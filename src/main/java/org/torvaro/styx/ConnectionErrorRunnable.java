/*
 * Shows a fixed alert saying the online high scores table can't be reached, with an Exit button
 * handled by DialogNotifyListener.
 */
package org.torvaro.styx;

import android.app.AlertDialog;

public final class ConnectionErrorRunnable implements Runnable {

  public final void run() {
    new AlertDialog.Builder(Engine.activity)
      .setMessage("Can't connect to online high scores table.\n\nPlease check your internet connection.")
      .setPositiveButton("Exit", new DialogNotifyListener(this)).show();
  }
}
