package main;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story in one run: the prologue, the town's NPCs and their tasks, the world map, the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	private static void clearStage() {
		for (int i = 2; i < GameBase.actors.length; i++) {
			if (GameBase.actors[i].kind == Actor.ENEMY || GameBase.actors[i].kind == Actor.BOSS) {
				GameBase.actors[i].dead = true;
			}
		}
	}

	@Test
	public void a_thePrologueEndsTenDaysLaterAtLevelOneInTown() throws Exception {
		GameDriver.newGame();
		assertEquals(4, GameBase.screen);
		assertEquals(1, EquipMenu.cutsceneId);
		assertTrue(GameDriver.shows("\u667A\u7A7A\uFF1A"));
		// The first line leads to the second.
		for (int i = 0; i < 30 && EquipMenu.cutsceneStep <= 50; i++) {
			GameDriver.press(GameDriver.FIRE);
		}
		assertTrue(GameDriver.shows("\u667A\u7A7A\uFF1A\u76EE\u524D"));
		GameDriver.confirmWhile(4);
		// The first steps teach the keys and wait for each.
		int step = SaveManager.storyStep;
		Thread.sleep(300);
		assertEquals(step, SaveManager.storyStep);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(step + 2, SaveManager.storyStep);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.UP);
		clearStage();
		GameDriver.expectScreen(4, 3000);
		assertEquals(2, EquipMenu.cutsceneId);
		GameDriver.confirmWhile(4);
		GameDriver.expectStage(2, 10000);
		clearStage();
		GameDriver.expectStage(3, 10000);
		clearStage();
		GameDriver.expectScreen(4, 3000);
		Assets.hp = 1;
		for (int i = 0; i < 300 && EquipMenu.cutsceneId != 4; i++) {
			GameDriver.press(GameDriver.FIRE);
		}
		// Scene 4 draws its picture sheet, which scene 3 let go of at its end.
		assertTrue(GameDriver.shows("image 391x465"));
		for (int i = 0; i < 300 && GameBase.screen != 16; i++) {
			GameDriver.press(GameDriver.FIRE);
		}
		GameDriver.expectScreen(16, 100);
		assertEquals(4, GameBase.returnScreen);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectStage(101, 10000);
		assertEquals(1, Assets.level);
		// The level-1 game begins with its own full hp, not what the prologue left.
		assertEquals(Assets.maxHp, Assets.hp);
	}

	@Test
	public void aa_theSoftKeysOpenNoMenuInsideADialog() throws Exception {
		// The arrival in town opens its dialog.
		assertTrue(GameBase.popupOpen);
		GameDriver.press(GameDriver.RSK);
		assertTrue(GameBase.popupOpen);
		GameDriver.press(GameDriver.LSK);
		assertEquals(7, GameBase.screen);
		GameDriver.talkThrough();
		assertEquals(1, Assets.getTaskState(0));
	}

	@Test
	public void b_aTaskIsAcceptedFinishedAndRewardedAndTheNextOpensItsMap() throws Exception {
		GameDriver.talkTo(15);
		GameDriver.expectScreen(19, 2000);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(24, 2000);
		assertTrue(GameDriver.shows("\u62DC\u89C1\u65B9\u4E08"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(7, 2000);
		assertTrue(GameBase.popupOpen);
		assertTrue(GameDriver.shows("\u65B9\u4E08\uFF1A"));
		GameDriver.talkThrough();
		// The town holds nothing hostile, so a task to be done in town is ready on the next frame.
		assertTrue(GameDriver.holdUntil(0, () -> Assets.getTaskState(0) == 3, 2000));
		int gold = Assets.gold;
		GameDriver.talkTo(15);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(24, 2000);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.talkThrough();
		assertEquals(4, Assets.getTaskState(0));
		assertEquals(gold + Assets.getRewardGold(0), Assets.gold);
		assertEquals(1, Assets.getTaskState(1));
		dismissMessages();
		GameDriver.talkTo(15);
		GameDriver.press(GameDriver.FIRE);
		// A finished task stays on the list and cannot be picked again.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(24, GameBase.screen);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.talkThrough();
		assertEquals(2, Assets.getTaskState(1));
		assertEquals(9, EquipMenu.mapStates[1]);
		assertTrue(GameDriver.shows("\u5F00\u542F\u65B0\u573A\u666F"));
		dismissMessages();
	}

	/** Pages through the message boxes that rewards and new maps leave. */
	private static void dismissMessages() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			GameDriver.press(GameDriver.FIRE);
		}
	}

	@Test
	public void c_theWorldMapEntersOnlyTheMapsThatAreOpen() throws Exception {
		GameDriver.standAt(Actor.EXIT);
		GameDriver.expectScreen(22, 2000);
		EquipMenu.selectedIndex = 0;
		GameDriver.press(GameDriver.UP);
		assertEquals(1, EquipMenu.selectedIndex);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(2, EquipMenu.selectedIndex);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(22, GameBase.screen);
		GameDriver.press(GameDriver.LEFT);
		Thread.sleep(500);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectStage(301, 10000);
		// The map's name shows on arrival.
		assertTrue(GameDriver.shows("\u6E05\u6E90\u91CE\u59161"));
	}

	@Test
	public void d_theNpcsOpenTheirScreens() throws Exception {
		GameDriver.enterStage(101);
		int[][] npcs = {{12, 20}, {13, 25}, {15, 19}, {16, 26}, {14, 27}};
		for (int[] npc : npcs) {
			GameDriver.talkTo(npc[0]);
			GameDriver.expectScreen(npc[1], 2000);
			if (npc[0] != 14) {
				GameDriver.press(GameDriver.RSK);
				GameDriver.expectScreen(7, 2000);
			}
		}
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectStage(701, 10000);
	}

	@Test
	public void e_aStoryOnArrivalPlaysOnlyWhileItsTaskIsOpen() throws Exception {
		Assets.setTaskState(22, 2);
		GameDriver.enterStage(306);
		assertTrue(GameBase.popupOpen);
		assertTrue(GameDriver.shows("\u4E03\u661F\u9053\u4EBA\uFF1A"));
		GameDriver.talkThrough();
		clearStage();
		Thread.sleep(300);
		assertEquals(3, Assets.getTaskState(22));
		GameDriver.enterStage(306);
		assertFalse(GameBase.popupOpen);
	}

	@Test
	public void f_theLastTaskDoneShowsTheEndingThenTheTitle() throws Exception {
		Assets.setTaskState(SaveManager.LAST_TASK, 4);
		GameDriver.expectScreen(16, 3000);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(5, 3000);
	}
}
