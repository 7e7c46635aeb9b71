package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game font and its metrics, shared by every screen that implements this interface.
 */
public interface Drawable {
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	int fontHeight = font.getHeight();
	int charWidth = font.charWidth('\u8FDB');
}
