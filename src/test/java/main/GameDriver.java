package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game headless inside the test's JVM and plays it through its keys.
 */
final class GameDriver {
	static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2;
	private static boolean started;

	static EquipMenu start() throws Exception {
		if (!started) {
			started = true;
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main.cMIDlet"});
		}
		for (int i = 0; i < 500 && cMIDlet.canvas == null; i++) {
			Thread.sleep(20);
		}
		return cMIDlet.canvas;
	}

	/** Starts the game if need be and plays on to the title menu, music off. */
	static void toTitle() throws Exception {
		start();
		if (GameBase.screen == 5) {
			return;
		}
		if (waitScreen(8, 10000)) {
			press(RSK);
		}
		if (waitScreen(4, 10000)) {
			press(RSK);
		}
		waitScreen(5, 10000);
	}

	/** Waits until the screen is s, at most ms milliseconds. */
	static boolean waitScreen(int s, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (GameBase.screen != s && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		return GameBase.screen == s;
	}

	/** Presses and releases a key; the release clears the keys after the frame that saw them. */
	static void press(int keyCode) throws InterruptedException {
		cMIDlet.canvas.keyPressed(keyCode);
		Thread.sleep(120);
		cMIDlet.canvas.keyReleased(keyCode);
		Thread.sleep(120);
	}

	/** The texts that one frame of the current screen draws, with the game loop held meanwhile. */
	static String drawn() throws InterruptedException {
		final StringBuffer texts = new StringBuffer();
		Graphics recorder = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				texts.append(s).append('\n');
			}

			public void setColor(int rgb) {}

			public void setFont(javax.microedition.lcdui.Font font) {}

			public void setClip(int x, int y, int w, int h) {}

			public void clipRect(int x, int y, int w, int h) {}

			public void fillRect(int x, int y, int w, int h) {}

			public void drawLine(int x1, int y1, int x2, int y2) {}

			public void drawImage(Image img, int x, int y, int anchor) {}

			public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {}
		};
		GameBase.paused = true;
		Thread.sleep(150);
		synchronized (cMIDlet.canvas) {
			cMIDlet.canvas.render(recorder);
		}
		GameBase.paused = false;
		return texts.toString();
	}
}
