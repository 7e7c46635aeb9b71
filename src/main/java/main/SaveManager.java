package main;

import unnamed.Dialog;
import unnamed.GameState;
import unnamed.Menu;
import unnamed.StreamUtil;

/**
 * The story and the stage scripts: which story step runs, what a stage holds besides its images,
 * the scrolling story text and the music.
 */
public final class SaveManager {
	private static final Menu music = new Menu();
	static int storyStep;
	/** Where the hero starts on the stage, in tiles. */
	static int[] heroStart = new int[2];
	/** Four values a thing on the stage: kind (an Actor kind), x and y in tiles, and a parameter. */
	static int[] stageEvents;
	private static int[] stage;

	public static void startStory(int id) {
		storyStep = id;
	}

	public static void advance() {
		storyStep++;
	}

	public static void advanceTo(int step) {
		storyStep = step;
	}

	public static void runScript(int id) {
	}

	/**
	 * Reads /stageN.bin: the map's width and height in tiles, where the hero starts, the cells row
	 * by row, then a count and the things of the stage.
	 */
	public static void loadStageScripts(int id) {
		stage = StreamUtil.loadInts("/stage" + id + ".bin");
		if (stage == null) {
			stage = new int[] {11, 13, 2, 12};
		}
		int w = stage[0], h = stage[1];
		heroStart[0] = stage[2];
		heroStart[1] = stage[3];
		byte[][] cells = new byte[h][w];
		for (int i = 0; i < w * h && 4 + i < stage.length; i++) {
			cells[i / w][i % w] = (byte) stage[4 + i];
		}
		GameState.cells = cells;
	}

	/** Takes the things of the stage that loadStageScripts read. */
	public static void loadStageEvents(int id) {
		int at = 4 + stage[0] * stage[1];
		int count = at < stage.length ? stage[at] : 0;
		stageEvents = new int[count * 4];
		System.arraycopy(stage, at + 1, stageEvents, 0, Math.min(stageEvents.length, stage.length - at - 1));
	}

	/** Starts the rising story text of screen 16. */
	public static void playSong(String text) {
		Dialog.setScroll(text);
		GameBase.screen = 16;
	}

	public static void playMusic(String name, boolean loop, int count) {
		music.play(name, loop, count);
	}

	public static void pauseAll() {
		music.stop();
	}

	public static void flush() {
		music.reset();
	}
}
