/*
 * Holds animation state in plain public fields; current starts at -1.
 */
package org.torvaro.styx;

public final class FrameSet {

	public int delay;
	public int repeat;
	public int current = -1;
	public int index;
	public SpriteSheet sheet;
	public SpriteSheet[] sheets;
}
