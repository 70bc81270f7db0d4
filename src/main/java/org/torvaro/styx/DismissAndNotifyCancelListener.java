package org.torvaro.styx;

import android.content.DialogInterface;

public final class DismissAndNotifyCancelListener implements DialogInterface.OnCancelListener {

  public final void onCancel(DialogInterface dialog) {
    // Cancelling behaves like the button: dismiss, then wake waiters on Game.lock.
    Game.waitDialog.dismiss();
    synchronized (Game.lock) {
      Game.lock.notifyAll();
    }
  }
}
