package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's tile map: 16x16 tiles cut from the stage's two tile sheets, the front sheet over
 * the back one.
 */
public final class GameState {
	public static final int TILE = 16;
	public static boolean menuOpen;
	private static Image tiles;
	private static Image backTiles;
	/** The cells of the map, row by row; 0 is empty, n is tile n - 1 of the sheet. */
	public static byte[][] cells = new byte[0][0];

	public static void loadTileImages(String front, String back, int[] unused) {
		try {
			tiles = Image.createImage(front);
			backTiles = Image.createImage(back);
		} catch (Exception e) {
		}
	}

	public static void releaseTiles() {
		tiles = null;
		backTiles = null;
	}

	public static void drawMap(int camX, int camY, Graphics g) {
		Draw.clear(g, 0x021E33);
		if (backTiles != null) {
			Draw.drawImage(g, backTiles, -(camX >> 2) % Math.max(1, backTiles.getWidth() - Draw.WIDTH), 0);
		}
		if (tiles == null) {
			return;
		}
		int columns = Math.max(1, tiles.getWidth() / TILE);
		for (int row = Math.max(0, camY / TILE); row < cells.length && row * TILE < camY + Draw.HEIGHT; row++) {
			for (int col = Math.max(0, camX / TILE); col < cells[row].length && col * TILE < camX + Draw.WIDTH; col++) {
				int t = cells[row][col] - 1;
				if (t >= 0) {
					Draw.drawRegion(g, tiles, col * TILE - camX, row * TILE - camY, TILE, TILE, (t % columns) * TILE, (t / columns) * TILE);
				}
			}
		}
	}
}
