package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers for the 176x208 screen. Regions are drawn through a clip, so a region that lies
 * partly or wholly outside its image draws what overlaps and never throws; each call leaves the
 * clip at the full screen.
 */
public final class Draw {
	public static final int WIDTH = 176;
	public static final int HEIGHT = 208;
	private static int fadeStep;
	private static boolean fadeOut;
	private static int fadeMode = -1;

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, WIDTH, HEIGHT);
	}

	public static void clear(Graphics g, int rgb) {
		resetClip(g);
		g.setColor(rgb);
		g.fillRect(0, 0, WIDTH, HEIGHT);
	}

	public static void drawImage(Graphics g, Image img, int x, int y) {
		if (img != null) {
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Copies the w x h rectangle at (srcX, srcY) of img to (x, y). */
	public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		resetClip(g);
	}

	/** As drawRegion, mirrored left to right. */
	public static void drawRegionFlipped(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
		if (img == null) {
			return;
		}
		int left = Math.max(srcX, 0);
		int top = Math.max(srcY, 0);
		int right = Math.min(srcX + w, img.getWidth());
		int bottom = Math.min(srcY + h, img.getHeight());
		if (right > left && bottom > top) {
			g.drawRegion(img, left, top, right - left, bottom - top, Sprite.TRANS_MIRROR,
					x + (srcX + w - right), y + (top - srcY), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Lays a veil over the screen: out goes from clear to full over ten steps of speed, in the other
	 * way. Mode 0 is black, mode 2 white. Returns true on the call that completes the fade, and the
	 * next call starts a new one.
	 */
	public static boolean fade(Graphics g, boolean out, int mode, int speed) {
		if (out != fadeOut || mode != fadeMode) {
			fadeOut = out;
			fadeMode = mode;
			fadeStep = 0;
		}
		fadeStep += speed;
		int level = Math.min(fadeStep, 10);
		int cover = out ? level : 10 - level;
		if (cover > 0) {
			resetClip(g);
			g.setColor(mode == 2 ? 0xFFFFFF : 0);
			// A dither of horizontal lines stands in for alpha, which MIDP 2.0 Graphics lacks.
			for (int y = 0; y < HEIGHT; y++) {
				if ((y % 10) < cover) {
					g.drawLine(0, y, WIDTH, y);
				}
			}
		}
		if (fadeStep >= 10) {
			fadeStep = 0;
			fadeMode = -1;
			return true;
		}
		return false;
	}

	/** Ends a cutscene frame: the clip goes back to the full screen. */
	public static void drawOverlay(Graphics g) {
		resetClip(g);
	}

	/** A box with a one-pixel outline and a fill; x == -1 centres it. */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int outline, int fill) {
		if (w <= 0 || h <= 0) {
			return;
		}
		if (x == -1) {
			x = (WIDTH - w) >> 1;
		}
		g.setColor(outline);
		g.fillRect(x, y, w, h);
		g.setColor(fill);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
	}

	/** A bar of w pixels; nothing when w is 0 or less. */
	public static void drawBar(Graphics g, int x, int y, int w, int h, int top, int bottom) {
		if (w <= 0 || h <= 0) {
			return;
		}
		g.setColor(top);
		g.fillRect(x, y, w, h >> 1);
		g.setColor(bottom);
		g.fillRect(x, y + (h >> 1), w, h - (h >> 1));
	}

	/**
	 * The digits of value from a strip of cellW x cellH cells, digit d at d * cellW. align 0 puts
	 * x at the left edge, 1 at the right edge, 2 at the centre.
	 */
	public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int cellW, int cellH, int align) {
		String digits = String.valueOf(Math.abs(value));
		int width = digits.length() * cellW;
		if (align == 1) {
			x -= width;
		} else if (align == 2) {
			x -= width >> 1;
		}
		for (int i = 0; i < digits.length(); i++) {
			drawRegion(g, strip, x + i * cellW, y, cellW, cellH, (digits.charAt(i) - '0') * cellW, 0);
		}
	}
}
