/*
 * Makes the given view the main view through Engine.showMainView, then dismisses
 * Engine.progressDialog, which must already be assigned.
 */
package org.torvaro.styx;

import android.app.Activity;
import android.view.View;

public final class DismissProgressRunnable implements Runnable {

  public final View view;
  public final Activity activity;

  public DismissProgressRunnable(View view, Activity activity) {
    this.view = view;
    this.activity = activity;
  }

  public final void run() {
    Engine.showMainView(view, activity);
    Engine.progressDialog.dismiss();
  }
}
