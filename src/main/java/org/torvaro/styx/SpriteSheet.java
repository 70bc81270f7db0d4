/*
 * Holds sprite frames as bitmaps, with per-frame drawing offsets in arrays indexed like frames.
 */
package org.torvaro.styx;

import android.graphics.Bitmap;

public final class SpriteSheet {

	public byte flags;
	public short extentX, extentY;
	public short originX, originY;
	public Bitmap[] frames;
	public short[] offsetsX;
	public short[] offsetsY;
}
