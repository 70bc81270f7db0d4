package org.torvaro.styx;

import android.view.View;

public final class DismissAndNotifyClickListener implements View.OnClickListener {

  public final void onClick(View view) {
    // Dismisses the wait dialog, then wakes any thread waiting on Engine.lock.
    Engine.waitDialog.dismiss();
    synchronized (Engine.lock) {
      Engine.lock.notifyAll();
    }
  }
}
