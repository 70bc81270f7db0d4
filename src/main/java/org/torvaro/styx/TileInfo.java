/*
 * Holds a tile index, its position and its sprite sheet.
 */
package org.torvaro.styx;

public final class TileInfo {

	public int x, y, tile;
	public SpriteSheet sheet;
}
