package org.torvaro.styx;

import android.content.DialogInterface;

public final class DismissAndNotifyCancelListener implements DialogInterface.OnCancelListener {

  public final void onCancel(DialogInterface dialog) {
    // Cancelling behaves like the button: dismiss, then wake waiters on Engine.lock.
    Engine.waitDialog.dismiss();
    synchronized (Engine.lock) {
      Engine.lock.notifyAll();
    }
  }
}
