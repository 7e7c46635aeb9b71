package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game headless inside the test's JVM and plays it through its keys.
 */
final class GameDriver {
	static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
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

	/** From the title, starts a new game in the slot under the cursor, and waits for its first scene. */
	static void newGame() throws Exception {
		toTitle();
		GameBase.menuIndex = 1;
		press(FIRE);
		waitScreen(18, 2000);
		press(FIRE);
		waitScreen(4, 10000);
	}

	/** Starts a new game and reads the prologue's first scene through, to play. */
	static void newGameInPlay() throws Exception {
		newGame();
		confirmWhile(4);
		expectScreen(7, 2000);
	}

	/** Presses fire while the screen is screen, at most 100 times. */
	static void confirmWhile(int screen) throws InterruptedException {
		for (int i = 0; i < 100 && GameBase.screen == screen; i++) {
			press(FIRE);
		}
	}

	/** Presses fire while a dialog is open, at most 30 times. */
	static void talkThrough() throws InterruptedException {
		for (int i = 0; i < 30 && GameBase.popupOpen; i++) {
			press(FIRE);
		}
	}

	/** Goes to a stage the way a door does, and waits for play. */
	static void enterStage(int stage) throws Exception {
		GameBase.stageId = stage;
		GameBase.screen = 2;
		waitScreen(7, 10000);
		Thread.sleep(200);
	}

	interface Check {
		boolean holds();
	}

	/** Holds a key (or none, for 0) until the check holds, at most ms milliseconds; true if it held. */
	static boolean holdUntil(int keyCode, Check check, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!check.holds() && System.currentTimeMillis() < end) {
			if (keyCode != 0) {
				cMIDlet.canvas.keyRepeated(keyCode);
			}
			Thread.sleep(5);
		}
		return check.holds();
	}

	/** The first live thing of this kind on the stage. */
	static Actor find(int kind) {
		for (int i = 2; i < GameBase.actors.length; i++) {
			if (GameBase.actors[i].kind == kind && !GameBase.actors[i].dead) {
				return GameBase.actors[i];
			}
		}
		throw new AssertionError("no actor of kind " + kind);
	}

	/** Waits out the banner of a task made ready, which holds play for 30 frames. */
	static void waitBanner() throws InterruptedException {
		for (int i = 0; i < 1000 && EquipMenu.countdown < 30; i++) {
			Thread.sleep(5);
		}
	}

	/** Puts the hero in front of NPC npc and talks to it. */
	static void talkTo(int npc) throws InterruptedException {
		waitBanner();
		for (int i = 2; i < GameBase.actors.length; i++) {
			if (GameBase.actors[i].kind == Actor.NPC && GameBase.actors[i].param == npc) {
				GameBase.actors[0].x = GameBase.actors[i].x;
				Thread.sleep(150);
				press(UP);
				return;
			}
		}
		throw new AssertionError("no NPC " + npc);
	}

	/** Puts the hero in front of the first thing of this kind and looks at it. */
	static void standAt(int kind) throws InterruptedException {
		waitBanner();
		for (int i = 2; i < GameBase.actors.length; i++) {
			if (GameBase.actors[i].kind == kind) {
				GameBase.actors[0].x = GameBase.actors[i].x;
				Thread.sleep(150);
				press(UP);
				return;
			}
		}
		throw new AssertionError("no actor of kind " + kind);
	}

	/** Waits until the screen is s, at most ms milliseconds. */
	static boolean waitScreen(int s, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (GameBase.screen != s && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		// A screen's first frame may only set itself up.
		Thread.sleep(200);
		return GameBase.screen == s;
	}

	/** Waits for screen s and fails with the screen that is there instead. */
	static void expectScreen(int s, long ms) throws InterruptedException {
		if (!waitScreen(s, ms)) {
			throw new AssertionError("screen " + GameBase.screen + " instead of " + s + " on stage " + GameBase.stageId + ", story " + SaveManager.chapter + ":" + SaveManager.storyStep);
		}
	}

	/** Waits until stage is loaded and in play. */
	static void expectStage(int stage, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while ((GameBase.stageId != stage || GameBase.screen != 7) && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		expectScreen(7, 0);
		if (GameBase.stageId != stage) {
			throw new AssertionError("stage " + GameBase.stageId + " instead of " + stage);
		}
	}

	/** Presses a key, which one frame sees, and waits for that frame and one more. */
	static void press(int keyCode) throws InterruptedException {
		cMIDlet.canvas.keyPressed(keyCode);
		// Taken when the frame that saw it has ended and the next one has forgotten it.
		for (int i = 0; i < 400 && (GameBase.queuedKeys != 0 || GameBase.pendingKeyClear != 0 || GameBase.prevKeys != 0); i++) {
			Thread.sleep(5);
		}
	}

	/** Holds a key for about ms milliseconds, repeating it as a phone does. */
	static void hold(int keyCode, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			cMIDlet.canvas.keyRepeated(keyCode);
			Thread.sleep(5);
		}
	}

	/** True once a frame of the current screen draws text, within ten seconds. */
	static boolean shows(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (drawn().indexOf(text) < 0) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
		return true;
	}

	/** The texts, the bars and the sizes of the images that one frame of the current screen draws, with the game loop held meanwhile. */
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

			public void fillRect(int x, int y, int w, int h) {
				if (y == 181 && h == 3) {
					texts.append("boss bar ").append(w).append('\n');
				}
			}

			public void drawLine(int x1, int y1, int x2, int y2) {}

			public void drawImage(Image img, int x, int y, int anchor) {
				texts.append("image ").append(img.getWidth()).append('x').append(img.getHeight()).append('\n');
			}

			public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {}
		};
		Thread.sleep(400);
		GameBase.paused = true;
		Thread.sleep(150);
		synchronized (cMIDlet.canvas) {
			cMIDlet.canvas.render(recorder);
		}
		GameBase.paused = false;
		return texts.toString();
	}
}
