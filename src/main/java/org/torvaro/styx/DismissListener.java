/*
 * Closes the dialog when any of its buttons is clicked and does nothing else.
 */
package org.torvaro.styx;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener(MessageDialogRunnable runnable) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
