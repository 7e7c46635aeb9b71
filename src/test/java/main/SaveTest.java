/*
 * Runs save and load through the running game, each test in name order resting on what the last
 * left behind. a_ starts a new game from the empty slot, and b_ and c_ save in town and on stage
 * 301. d_ through ec_ load it back after play, a failure, a new game and a task. f_ deletes it.
 * Checks read Assets, SaveManager and the "shaolin30" record store.
 */
package main;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, save, load, delete and the failure screen, in one JVM and one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	@Test
	public void a_anEmptySlotStartsThePrologue() throws Exception {
		// Slot 1 on the title opens the empty slot list with its message. FIRE starts the
		// prologue, whose profile is stage 1, level 30 and 1000000 gold.
		GameDriver.toTitle();
		GameBase.menuIndex = 1;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(18, 2000);
		assertTrue(GameDriver.shows("\u65E0\u5B58\u6863\u8BB0\u5F55"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(4, 10000);
		assertEquals(1, GameBase.stageId);
		assertEquals(30, Assets.level);
		assertEquals(1000000, Assets.gold);
	}

	@Test
	public void b_savingInTownIsFreeAndWritesTheSlot() throws Exception {
		GameDriver.enterStage(101);
		GameDriver.talkThrough();
		// The 200 of item 20 added here are what d_ expects back from the slot.
		Assets.addItem(20, 200);
		GameDriver.talkTo(16);
		GameDriver.expectScreen(26, 2000);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(7, 2000);
		assertTrue(GameDriver.shows("\u5B58\u50A8\u6E38\u620F\u8BB0\u5F55\uFF1F"));
		GameDriver.press(GameDriver.FIRE);
		assertEquals(1000000, Assets.gold);
		assertTrue(GameDriver.shows("\u6E38\u620F\u5B58\u50A8\u6210\u529F\u3002"));
		// The record store must hold exactly one record after the first save.
		RecordStore store = RecordStore.openRecordStore("shaolin30", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
	}

	@Test
	public void c_savingAwayFromTownCosts500OrFails() throws Exception {
		GameDriver.enterStage(301);
		// One short of the 500 a save costs here, so it must be refused with gold unchanged.
		Assets.gold = 499;
		GameDriver.talkTo(18);
		GameDriver.expectScreen(26, 2000);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(GameDriver.shows("\u82B1\u8D39500\u91D1\u5E01"));
		GameDriver.press(GameDriver.FIRE);
		assertEquals(499, Assets.gold);
		assertTrue(GameDriver.shows("\u5B58\u50A8\u5931\u8D25\u91D1\u5E01\u4E0D\u8DB3\u3002"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		// With 800, the save takes 500 and leaves the 300 that d_ and e_ expect. hp and mp are
		// lowered first so a load can be seen to keep them.
		Assets.gold = 800;
		Assets.hp = Assets.maxHp - 20;
		Assets.mp = Assets.maxMp - 5;
		GameDriver.talkTo(18);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(300, Assets.gold);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
	}

	/** From play, goes back to the title through the system menu and opens the slot list. */
	private static void toSlots() throws InterruptedException {
		GameDriver.press(GameDriver.LSK);
		systemMenuToSlots();
	}

	private static void systemMenuToSlots() throws InterruptedException {
		// From the system menu, DOWN and FIRE go to the title on screen 5, and entry 1 opens the
		// slot list on screen 18.
		GameDriver.expectScreen(9, 2000);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(5, 2000);
		GameBase.menuIndex = 1;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(18, 2000);
	}

	@Test
	public void d_aUsedSlotLoadsBackWhatWasSaved() throws Exception {
		// Gold, item 20 and equipSlots[2] are changed after the save, so the load must put back
		// 300, 200 and 17.
		Assets.gold = 7;
		Assets.itemCounts[20] = 0;
		Assets.equipSlots[2] = -1;
		toSlots();
		assertTrue(GameDriver.shows("\u5B58\u6863\u8BB0\u5F551"));
		GameDriver.press(GameDriver.FIRE);
		assertTrue(GameDriver.shows("\u8BFB\u53D6"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(7, 10000);
		assertEquals(301, GameBase.stageId);
		assertEquals(300, Assets.gold);
		assertEquals(30, Assets.level);
		assertEquals(200, Assets.itemCounts[20]);
		assertEquals(17, Assets.equipSlots[2]);
		// A continue gives back the saved hp and mp, not full ones.
		assertTrue(Assets.hp <= Assets.maxHp - 20);
		assertEquals(Assets.maxMp - 5, Assets.mp);
	}

	@Test
	public void e_theFailureScreenContinuesFromTheSlot() throws Exception {
		Assets.gold = 5;
		// hp at 0 brings the failure screen on 9. stateFrame is reset while play is paused, before
		// its text is looked for. RSK continues from the slot with its 300 gold and living hp.
		Assets.hp = 0;
		GameDriver.expectScreen(9, 5000);
		GameBase.paused = true;
		Thread.sleep(150);
		GameBase.stateFrame = 0;
		assertTrue(GameDriver.shows("\u7EE7\u7EED\u6E38\u620F"));
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(7, 10000);
		assertEquals(300, Assets.gold);
		assertTrue(Assets.hp > 0);
	}

	@Test
	public void ea_aNewGameBeginsFullWithNoPointsOrDialogOfTheLastGame() throws Exception {
		// The abbot's arrival dialog is open when a call cuts in and the player leaves for the title.
		Assets.setTaskState(0, 0);
		GameDriver.enterStage(101);
		assertTrue(GameBase.popupOpen);
		Assets.hp = 1;
		Assets.mp = 1;
		Assets.freePoints = 42;
		Assets.attributes[0] = 5;
		// hideNotify then showNotify acts as the call. The new game chosen from the entry below
		// the saved slot must drop every leftover: full hp and mp, 0 free points and 0 in
		// attributes[0].
		cMIDlet.canvas.hideNotify();
		cMIDlet.canvas.showNotify();
		systemMenuToSlots();
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(4, 10000);
		GameDriver.confirmWhile(4);
		GameDriver.expectStage(1, 2000);
		assertEquals(Assets.maxHp, Assets.hp);
		assertEquals(Assets.maxMp, Assets.mp);
		assertTrue(Assets.hp > 1);
		assertEquals(0, Assets.freePoints);
		assertEquals(0, Assets.attributes[0]);
		// After the key lessons the soft keys of the new game work.
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(17, 2000);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
	}

	@Test
	public void eb_aLoadLeavesThePrologueStoryAndPointsBehind() throws Exception {
		// The prologue waits for the keys it teaches; its story must not follow the player.
		assertEquals(1, SaveManager.chapter);
		// Loading the slot through UP, FIRE, FIRE lands on stage 301. The prologue's lesson keys
		// pressed there must leave chapter 0, play on 301, and the 45 points gone.
		Assets.freePoints = 45;
		toSlots();
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectStage(301, 10000);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.UP);
		Thread.sleep(500);
		assertEquals(0, SaveManager.chapter);
		assertEquals(7, GameBase.screen);
		assertEquals(301, GameBase.stageId);
		assertEquals(0, Assets.freePoints);
	}

	@Test
	public void ec_aTaskUnderWayAtTheSaveGoesOnAfterTheLoad() throws Exception {
		// The tablets' task is under way, with four of the five tablets read, and the first is done.
		Assets.setTaskState(0, 4);
		// Task 23 at state 2, with flags 0 to 3 set, is saved at NPC 18 for 500, leaving 500 gold.
		// After the load, reading a tablet on stage 3 must move task 23 to 3, while task 0 stays
		// 4.
		Assets.setTaskState(23, 2);
		Assets.currentTask = 23;
		for (int i = 0; i < 4; i++) {
			EquipMenu.flags[i] = true;
		}
		Assets.gold = 1000;
		GameDriver.talkTo(18);
		GameDriver.expectScreen(26, 2000);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(500, Assets.gold);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		toSlots();
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectStage(301, 10000);
		GameDriver.enterStage(3);
		GameDriver.standAt(Actor.TABLET);
		GameDriver.talkThrough();
		assertEquals(3, Assets.getTaskState(23));
		assertEquals(4, Assets.getTaskState(0));
	}

	@Test
	public void f_deleteAsksAndEmptiesTheSlot() throws Exception {
		toSlots();
		// FIRE on the slot, RIGHT to the delete choice and FIRE ask first. The second FIRE
		// deletes, the slot's label must be gone, and RSK returns to the title.
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(GameDriver.shows("\u662F\u5426\u5220\u9664\u5B58\u68631\u6570\u636E\uFF1F"));
		GameDriver.press(GameDriver.FIRE);
		assertTrue(GameDriver.drawn().indexOf("\u5B58\u6863\u8BB0\u5F551") < 0);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(5, 2000);
	}
}
