package org.torvaro.styx;

/**
 * Rectangle of one frame inside a sprite sheet.
 */
public final class SpriteFrame {

	/* Sprite sheet the frame belongs to. */
	public SpriteSheet sheet;

	/* Frame dimensions. */
	public int left, top, width, height;

	/* Frame status. */
	public boolean visible;
}
