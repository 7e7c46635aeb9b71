package main;

import unnamed.Dialog;
import unnamed.Menu;

/**
 * The story and the stage scripts: which story step runs, what a stage holds besides its images,
 * the scrolling story text and the music.
 */
public final class SaveManager {
	private static final Menu music = new Menu();
	static int storyStep;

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

	public static void loadStageScripts(int stage) {
	}

	public static void loadStageEvents(int stage) {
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
