/*
 * Represents a two-frame sprite button with a centred label; frame 1 is drawn while pressed and
 * frame 0 otherwise. drawAt stores the position, so hit tests use where the button was last drawn.
 * handleEvent only ever sets pressed and never clears it.
 */
package org.torvaro.styx;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

public final class MenuButton {

	public SpriteSheet sheet;
	public byte[] labelBytes;
	public Rect bounds;
	public int labelStyle;
	public int x, y;
	public int centerX, centerY;
	public boolean pressed;

	public MenuButton(SpriteSheet sheet, int x, int y, byte[] labelBytes, int labelStyle) {
		this.sheet = sheet;
		this.x = x;
		this.y = y;
		this.labelBytes = labelBytes;
		this.labelStyle = labelStyle;

		Bitmap bmp = sheet.frames[0];
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		bounds = new Rect(0, 0, w, h);

		centerX = w >> 1;
		// The vertical label offset centres the font height in the frame; a 40-pixel frame with
		// 20-pixel text gives 10.
		centerY = (h - Engine.fontHeight(labelStyle)) >> 1;
	}

	public final boolean handleEvent(Touch event) {
		switch (event.action) {
			case Touch.ACTION_DOWN:
				int f = pressed ? 1 : 0;
				int bx = x - sheet.offsetsX[f];
				int by = y - sheet.offsetsY[f];
				// Tests the touch in frame-local coordinates after removing the current frame's
				// drawing offset.
				if (bounds.contains(event.x - bx, event.y - by)) {
					pressed = true;
				}
				break;
		}
		return pressed;
	}

	public final void draw(Paint paint) {
		drawAt(x, y, paint);
	}

	public final void drawAt(int x, int y, Paint paint) {
		this.x = x;
		this.y = y;

		int frame = pressed ? 1 : 0;
		x -= sheet.offsetsX[frame];
		y -= sheet.offsetsY[frame];
		Engine.canvas.drawBitmap(sheet.frames[frame], x, y, paint);
		Engine.drawTextCentered(labelBytes, x + centerX, y + centerY, labelStyle, paint);
	}
}
