package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the state that every screen shares. paint hands the frame to render;
 * each key press, and each repeat of a held key, sets the bits of EquipMenu.keyToMask for the
 * next frame that begins, and render clears them at its end.
 */
public abstract class GameBase extends Canvas implements Runnable {
	/** The frame being drawn; set only inside render. */
	public static Graphics graphics;
	/** The screen that render serves: 1 is the splash, 0 ends the game. */
	public static int screen = 1;
	public static int returnScreen;
	public static int stateFrame;
	public static int menuIndex;
	public static int stageId;
	public static int cameraX;
	public static int cameraY;
	public static Actor[] actors = new Actor[0];
	public static AnimFrame[] animations = new AnimFrame[0];

	public static int keys;
	public static int prevKeys;
	public static int keysPressed;
	public static int pendingKeyClear;
	/** Keys pressed since the last frame began; the next frame takes them. */
	static volatile int queuedKeys;
	static boolean inputLocked;

	public static boolean soundOn;
	public static boolean popupOpen;
	public static boolean paused;
	static boolean interrupted;
	public static boolean startPressed;
	public static boolean menuOpen;
	public static boolean loadPending;
	public static boolean talking;
	public static boolean cutscene;
	public static boolean freshStart;
	public static boolean firstFrame;
	public static int selection;
	public static int selectionOffset;
	public static int scrollOffset;
	public static int selectionTimer;

	static boolean fastMode;
	static long lastFrameTime;
	static int frameDelay;
	static int loadMode;
	static int stageTick;
	static Object stageTarget;
	static int stageTargetId;
	static boolean stageLocked;
	static int stageCounter;
	static boolean stageFirstFrame;

	protected GameBase() {
		setFullScreenMode(true);
	}

	public abstract void render(Graphics g);

	public abstract void gameLoop();

	public abstract void resume();

	protected synchronized void paint(Graphics g) {
		synchronized (GameBase.class) {
			if (queuedKeys != 0) {
				keys |= queuedKeys;
				queuedKeys = 0;
				pendingKeyClear = 1;
			}
		}
		render(g);
	}

	protected void keyPressed(int keyCode) {
		synchronized (GameBase.class) {
			queuedKeys |= EquipMenu.keyToMask(keyCode);
		}
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void hideNotify() {
		EquipMenu.pause();
	}

	protected void showNotify() {
		resume();
	}

	public void run() {
		gameLoop();
	}
}
