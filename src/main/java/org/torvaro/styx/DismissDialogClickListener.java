/*
 * Button listener that only dismisses the dialog whose button was clicked.
 */
package org.torvaro.styx;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
