/*
 * Shows the banner ad on message 1 and hides it on -1, using ad fields shared through Engine under
 * adLock. The first show builds the view, its close listener and a layout that is added to the
 * root layout. Later shows only re-apply the gravity. Each message ends with notifyAll, so a
 * thread waiting on adLock can go on.
 */
package org.torvaro.styx;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdView;

public final class AdHandler extends Handler {

	// Message 1 shows the banner, -1 hides it.
	@Override
	public final void handleMessage(Message msg) {
		synchronized (Engine.adLock) {
			switch (msg.what) {
				case 1:
					if (Engine.adView == null) {
						Engine.adView = new AdView(Engine.activity);
						Engine.adView.setOnClickListener(new AdCloseListener());
						Engine.adView.setRequestInterval(60);
						Engine.adLayout = new RelativeLayout(Engine.activity);
						Engine.adLayout.setGravity(Engine.adGravity | Gravity.BOTTOM);
						// Width is 240 density units turned into pixels and rounded by adding 0.5
						// before truncation; at density 1.5 this gives 360.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (240*Engine.density + 0.5f), RelativeLayout.LayoutParams.WRAP_CONTENT);
						Engine.adLayout.addView(Engine.adView, params);
						Engine.rootLayout.addView(Engine.adLayout);
					} else {
						Engine.adLayout.setGravity(Engine.adGravity | Gravity.BOTTOM);
					}
					Engine.adView.setVisibility(View.VISIBLE);
					break;
				case -1:
					if (Engine.adView != null) {
						Engine.adView.setVisibility(View.GONE);
					}
					break;
			}
			Engine.adLock.notifyAll();
		}
	}
}
