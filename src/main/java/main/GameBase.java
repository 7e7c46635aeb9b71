package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the state that every screen shares. paint hands the frame to render;
 * the keys are kept as the bits of EquipMenu.keyToMask while they are held, and a released key
 * clears them at the end of the frame that saw it.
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

	protected void paint(Graphics g) {
		render(g);
	}

	protected void keyPressed(int keyCode) {
		keys |= EquipMenu.keyToMask(keyCode);
	}

	protected void keyReleased(int keyCode) {
		pendingKeyClear = 1;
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
