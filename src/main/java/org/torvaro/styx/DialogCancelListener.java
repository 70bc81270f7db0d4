/*
 * Dismisses the clicked dialog, then clears the shared Engine.dialogActive flag.
 */
package org.torvaro.styx;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	public DialogCancelListener(AlertMessageRunnable runnable) {
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Engine.dialogActive = false;
	}
}
