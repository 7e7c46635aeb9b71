package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text on the screen: outlined labels, soft-key labels, the typewriter text box with its pages,
 * lists with one cursor, the scrolling text page and the rising story text. There is one text
 * box, one list cursor and one scroll at a time.
 */
public final class Dialog implements Drawable {
	private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;

	private static String boxText;
	private static int boxWidth;
	private static String[] boxLines;
	private static int page;
	private static int shown;
	private static int pageLength;
	private static int pageCount;

	private static int selected;
	private static int top;
	private static int listLength;

	private static int pageLine;
	private static int pageLines;

	private static String[] scrollLines;
	private static int scrollY;
	private static boolean skipped;

	/** A label drawn in textRgb over a one-pixel outline in outlineRgb; x == -1 centres it. */
	public static void drawOutlinedText(Graphics g, String s, int x, int y, int textRgb, int outlineRgb, int anchor) {
		if (s == null) {
			return;
		}
		if (x == -1) {
			x = (Draw.WIDTH - font.stringWidth(s)) >> 1;
			anchor = ANCHOR;
		}
		g.setFont(font);
		g.setColor(outlineRgb);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(textRgb);
		g.drawString(s, x, y, anchor);
	}

	/** The soft-key labels in the bottom corners; null leaves that side alone. */
	public static void drawSoftKeys(Graphics g, String left, String right) {
		int y = 207 - fontHeight;
		if (left != null) {
			drawOutlinedText(g, left, 2, y, 0xFFFFFF, 0, ANCHOR);
		}
		if (right != null) {
			drawOutlinedText(g, right, 174 - font.stringWidth(right), y, 0xFFFFFF, 0, ANCHOR);
		}
	}

	/** Breaks text into lines of at most width pixels, at every '\n' and between any two glyphs. */
	static String[] wrap(String text, int width) {
		java.util.Vector lines = new java.util.Vector();
		StringBuffer line = new StringBuffer();
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				w = 0;
				continue;
			}
			int cw = font.charWidth(c);
			if (w + cw > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				w = 0;
			}
			line.append(c);
			w += cw;
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	/**
	 * The text box: h / fontHeight lines a page, typed two glyphs a frame. A text equal to the one
	 * before goes on where it was; another starts again at its first page.
	 */
	public static void showText(Graphics g, String text, int rgb, int x, int y, int w, int h) {
		if (text == null) {
			return;
		}
		if (!text.equals(boxText) || w != boxWidth) {
			boxText = text;
			boxWidth = w;
			boxLines = wrap(text, w);
			page = 0;
			shown = 0;
		}
		int perPage = Math.max(1, h / fontHeight);
		int first = page * perPage;
		int left = shown += 2;
		g.setFont(font);
		g.setColor(rgb);
		for (int i = first; i < boxLines.length && i < first + perPage && left > 0; i++) {
			String line = boxLines[i];
			g.drawString(line.length() > left ? line.substring(0, left) : line, x, y + (i - first) * fontHeight, ANCHOR);
			left -= line.length();
		}
		pageLength = 0;
		for (int i = first; i < boxLines.length && i < first + perPage; i++) {
			pageLength += boxLines[i].length();
		}
		pageCount = (boxLines.length + perPage - 1) / perPage;
	}

	/** True when the current page is typed out. */
	public static boolean isDone() {
		return boxText != null && shown >= pageLength;
	}

	public static void showAll() {
		shown = Math.max(shown, pageLength);
	}

	/** Turns to the next page; false when this was the last one. */
	public static boolean nextPage() {
		if (page + 1 < pageCount) {
			page++;
			shown = 0;
			return true;
		}
		return false;
	}

	/** Empties the text box. */
	public static void reset(boolean keep) {
		boxText = null;
		boxLines = null;
		page = 0;
		shown = 0;
		pageLength = 0;
		pageCount = 0;
	}

	/**
	 * Rows of names from y on, the selected one highlighted, with the labels of col3 at the right.
	 * Only rows rows show; the list scrolls to keep the selection in sight.
	 */
	public static void drawList(Graphics g, String[] names, String[] col2, String[] col3, int x, int y, int w, int rows) {
		listLength = names == null ? 0 : names.length;
		if (listLength == 0) {
			return;
		}
		selected = Math.max(0, Math.min(selected, listLength - 1));
		if (selected < top) {
			top = selected;
		} else if (selected >= top + rows) {
			top = selected - rows + 1;
		}
		int pitch = Math.min(26, (188 - y) / rows);
		for (int i = top; i < listLength && i < top + rows; i++) {
			int ry = y + (i - top) * pitch;
			boolean on = i == selected;
			Draw.drawBox(g, x, ry, w, pitch - 2, on ? 0xFFB001 : 0x6F6350, on ? 0xF98E08 : 0x8E4629);
			int ty = ry + ((pitch - 2 - fontHeight) >> 1);
			drawOutlinedText(g, names[i], x + 6, ty, on ? 0xFFFFFF : 0xEDFFA4, 0x410000, ANCHOR);
			String label = col3 != null && i < col3.length ? col3[i] : (col2 != null && i < col2.length ? col2[i] : null);
			if (label != null) {
				drawOutlinedText(g, label, x + w - 6 - font.stringWidth(label), ty, 0xEDFFA4, 0x410000, ANCHOR);
			}
		}
	}

	/** The selected row, 0 for the first. */
	public static int selectedIndex() {
		return listLength == 0 ? 0 : Math.max(0, Math.min(selected, listLength - 1));
	}

	public static void selectNext() {
		selected = listLength == 0 ? 0 : (selected + 1) % listLength;
	}

	public static void selectPrevious() {
		selected = listLength == 0 ? 0 : (selected + listLength - 1) % listLength;
	}

	public static void resetSelection() {
		selected = 0;
		top = 0;
	}

	/**
	 * A page of text over bg and deco, its lines centred on cx from y on, starting at the line
	 * that scrollUp and scrollDown have reached.
	 */
	public static void drawTextPage(Graphics g, String text, int cx, int y, Image bg, Image deco) {
		Draw.drawImage(g, bg, 0, 0);
		Draw.drawImage(g, deco, 0, 0);
		if (text == null) {
			return;
		}
		String[] lines = wrap(text, 160);
		int visible = (Draw.HEIGHT - 20 - y) / fontHeight;
		pageLines = Math.max(0, lines.length - visible);
		pageLine = Math.max(0, Math.min(pageLine, pageLines));
		for (int i = 0; i < visible && pageLine + i < lines.length; i++) {
			drawOutlinedText(g, lines[pageLine + i], cx, y + i * fontHeight, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void scrollUp() {
		if (pageLine > 0) {
			pageLine--;
		}
	}

	public static void scrollDown() {
		if (pageLine < pageLines) {
			pageLine++;
		}
	}

	public static void resetScroll() {
		pageLine = 0;
	}

	/** Sets the text that drawScroll lets rise from the bottom of the screen. */
	public static void setScroll(String text) {
		scrollLines = text == null ? new String[0] : wrap(text, 160);
		scrollY = Draw.HEIGHT;
		skipped = false;
	}

	/** One frame of the rising text; true once it has left the top, or was skipped. */
	public static boolean drawScroll(Graphics g) {
		if (skipped || scrollLines == null) {
			return true;
		}
		for (int i = 0; i < scrollLines.length; i++) {
			int y = scrollY + i * (fontHeight + 2);
			if (y > -fontHeight && y < Draw.HEIGHT) {
				drawOutlinedText(g, scrollLines[i], 88, y, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
			}
		}
		scrollY--;
		return scrollY + scrollLines.length * (fontHeight + 2) < 0;
	}

	public static void skip() {
		skipped = true;
	}
}
