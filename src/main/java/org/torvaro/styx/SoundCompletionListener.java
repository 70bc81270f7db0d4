/*
 * When a player finishes, removes it from Engine.activePlayers and releases it under soundLock,
 * ignoring any error.
 */
package org.torvaro.styx;

import android.media.MediaPlayer;

public final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public final void onCompletion(MediaPlayer mp) {
		try {
			synchronized (Engine.soundLock) {
				if (Engine.activePlayers != null) {
					Engine.activePlayers.remove(mp);
				}
				mp.release();
			}
		} catch (Throwable thrw) {
			// ignore
		}
	}
}
