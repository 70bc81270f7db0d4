/*
 * Dismisses the dialog while holding Engine.dialogLock, then wakes every thread waiting on that
 * lock so a blocked caller can continue.
 */
package org.torvaro.styx;

import android.content.DialogInterface;

public final class DialogNotifyListener implements DialogInterface.OnClickListener {

	public DialogNotifyListener(ConnectionErrorRunnable ceRunner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		synchronized (Engine.dialogLock) {
			dialog.dismiss();
			Engine.dialogLock.notifyAll();
		}
	}
}
