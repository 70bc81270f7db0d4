package org.torvaro.styx;

import android.view.View;

public final class DismissAndNotifyClickListener implements View.OnClickListener {

  public final void onClick(View view) {
    // Dismisses the wait dialog, then wakes any thread waiting on Game.lock.
    Game.waitDialog.dismiss();
    synchronized (Game.lock) {
      Game.lock.notifyAll();
    }
  }
}
