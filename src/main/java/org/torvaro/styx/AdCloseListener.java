/*
 * Hides the shared banner when it is clicked, sets its request interval to zero and sets
 * Engine.adClosed.
 */
package org.torvaro.styx;

import android.view.View;

public final class AdCloseListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		if (Engine.adView != null) {
			Engine.adView.setVisibility(View.GONE);
			Engine.adView.setRequestInterval(0);
			Engine.adClosed = true;
		}
	}
}
