package main;

import unnamed.Dialog;
import unnamed.GameState;
import unnamed.Menu;
import unnamed.StreamUtil;

/**
 * The story and the stage scripts: the chapters of the story and the step each has reached, what a
 * stage holds besides its images, the scrolling story text and the music. A chapter is a list of
 * steps read from /story.bin; each frame of play, update carries out the step that is due.
 */
public final class SaveManager {
	/** Step kinds: a cutscene, a stage to load, waiting for the stage to be cleared, a story dialog,
	 * a key hint and waiting for one of its keys. */
	static final int SCENE = 1, STAGE = 2, CLEAR = 3, DIALOG = 4, HINT = 5, KEYS = 6;
	/** The task whose end is the end of the story. */
	static final int LAST_TASK = 28;

	private static final Menu music = new Menu();
	private static int[][] chapters;
	static int chapter;
	static int storyStep = -1;
	private static boolean waiting;
	private static boolean ended;
	/** Where the hero starts on the stage, in tiles. */
	static int[] heroStart = new int[2];
	/** Four values a thing on the stage: kind (an Actor kind), x and y in tiles, and a parameter. */
	static int[] stageEvents;
	private static int[] stage;

	/** Begins chapter id of the story at its first step. */
	public static void startStory(int id) {
		if (chapters == null) {
			int[] data = StreamUtil.loadInts("/story.bin");
			chapters = new int[data[0]][];
			for (int c = 0, at = 1; c < chapters.length; c++) {
				chapters[c] = new int[data[at] * 2];
				System.arraycopy(data, at + 1, chapters[c], 0, chapters[c].length);
				at += 1 + chapters[c].length;
			}
		}
		chapter = id;
		storyStep = -1;
		advance();
	}

	/** Goes on to the next step of the chapter, or out of the story after its last. */
	public static void advance() {
		waiting = false;
		// A step that is not a cutscene is played on the stage.
		if (GameBase.screen == 4) {
			GameBase.screen = 7;
		}
		if (chapter <= 0 || chapter >= chapters.length || ++storyStep * 2 >= chapters[chapter].length) {
			chapter = 0;
			return;
		}
		int kind = chapters[chapter][storyStep * 2];
		int arg = chapters[chapter][storyStep * 2 + 1];
		switch (kind) {
		case SCENE:
			cMIDlet.canvas.loadStoryImage(arg);
			EquipMenu.cutsceneId = arg;
			EquipMenu.cutsceneStep = 0;
			GameBase.screen = 4;
			break;
		case STAGE:
			GameBase.stageId = arg;
			GameBase.screen = 2;
			advance();
			break;
		case DIALOG:
			EquipMenu.openScene(arg, 0);
			waiting = true;
			break;
		case HINT:
			EquipMenu.showKeyHint(arg, 0);
			advance();
			break;
		default:
			waiting = true;
			break;
		}
	}

	/** Begins chapter id. */
	public static void advanceTo(int id) {
		startStory(id);
	}

	/** Each frame of play: the step that waits, a task picked from an NPC's list, tasks done, the end. */
	static void update() {
		if (EquipMenu.taskChosen) {
			EquipMenu.taskChosen = false;
			EquipMenu.openScene(EquipMenu.chosenTask, Assets.getTaskState(EquipMenu.chosenTask) == 1 ? 1 : 2);
		}
		boolean cleared = cleared();
		if (cleared) {
			// A task whose goal is this stage is done once nothing hostile is left on it.
			for (int t = 0; t < Assets.TASKS; t++) {
				if (Assets.getTaskState(t) == 2 && String.valueOf(GameBase.stageId).equals(Assets.taskGoal(t))) {
					Assets.setTaskState(t, 3);
					EquipMenu.countdown = 0;
				}
			}
		}
		if (!ended && Assets.getTaskState(LAST_TASK) == 4) {
			ended = true;
			GameBase.startPressed = true;
		}
		if (!waiting || chapter == 0) {
			return;
		}
		int kind = chapters[chapter][storyStep * 2];
		int arg = chapters[chapter][storyStep * 2 + 1];
		if (kind == CLEAR && cleared || kind == DIALOG && !GameBase.popupOpen
				|| kind == KEYS && (GameBase.keysPressed & arg) != 0) {
			if (kind == KEYS) {
				EquipMenu.showKeyHint(-1, -1);
			}
			advance();
		}
	}

	/** True when no enemy or boss is left alive on the stage. */
	private static boolean cleared() {
		for (int i = 2; i < GameBase.actors.length; i++) {
			Actor a = GameBase.actors[i];
			if (!a.dead && a.hp > 0 && (a.kind == Actor.ENEMY || a.kind == Actor.BOSS)) {
				return false;
			}
		}
		return GameBase.actors.length >= 2;
	}

	/** Script 701 takes the hero into the training alley. */
	public static void runScript(int id) {
		GameState.menuOpen = false;
		GameBase.stageId = id;
		GameBase.screen = 2;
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
		// A game that is loaded after its end does not end again.
		ended = Assets.getTaskState(LAST_TASK) == 4;
	}

	/** Takes the things of the stage that loadStageScripts read. */
	public static void loadStageEvents(int id) {
		int at = 4 + stage[0] * stage[1];
		int count = at < stage.length ? stage[at] : 0;
		stageEvents = new int[count * 4];
		System.arraycopy(stage, at + 1, stageEvents, 0, Math.min(stageEvents.length, stage.length - at - 1));
	}

	/** Starts the rising story text of screen 16; the ending it may begin is under way. */
	public static void playSong(String text) {
		Dialog.setScroll(text);
		GameBase.startPressed = false;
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
