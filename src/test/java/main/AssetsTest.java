/*
 * Checks the static player data in Assets directly, with no game running: the gold check,
 * levelling, task states, quick slots, item upgrades, and that each listed stage loads with floor
 * under the hero's start. freshHero rebuilds the hero before every test and reloads the data
 * tables from resources, so no test sees another's changes. questFlags starts as its own copy of
 * taskData.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import unnamed.StreamUtil;

/** The rules of the player's data that saving, shops and tasks rest on. */
public class AssetsTest {
	@Before
	public void freshHero() {
		Assets.resourceData = StreamUtil.loadInts("/res1.bin");
		Assets.itemNames = StreamUtil.loadStrings("/resName.bin");
		Assets.taskData = StreamUtil.loadInts("/TaskDate.bin");
		Assets.questFlags = (int[]) Assets.taskData.clone();
		Assets.level = 1;
		Assets.exp = 0;
		Assets.gold = 100;
		Assets.freePoints = 0;
		// Every item count starts at 0 and both quick slots at -1, which the quick-slot test below
		// treats as the empty value.
		Assets.itemCounts = new int[Assets.ITEMS];
		Assets.leftSlot = Assets.rightSlot = -1;
	}

	@Test
	public void goldIsEnoughOnlyUpToWhatIsHeld() {
		assertTrue(Assets.canAfford(100));
		assertFalse(Assets.canAfford(101));
		Assets.addGold(-100);
		assertFalse(Assets.canAfford(1));
	}

	@Test
	public void expPastTheNextLevelRaisesItAndGivesPoints() {
		int need = Assets.expToLevel();
		// One point short of expToLevel keeps level 1. The last point crosses it, and then exp
		// must be back at 0, 3 free points given and hp refilled to maxHp.
		Assets.addExp(need - 1);
		assertEquals(1, Assets.level);
		Assets.addExp(1);
		assertEquals(2, Assets.level);
		assertEquals(0, Assets.exp);
		assertEquals(3, Assets.freePoints);
		assertEquals(Assets.maxHp, Assets.hp);
		int most = Assets.maxHp();
		// maxHp() must grow with attributes[0], so it is worked out from the attributes and not
		// only read from the stored field.
		Assets.attributes[0]++;
		assertTrue(Assets.maxHp() > most);
	}

	@Test
	public void aTaskMovesThroughItsStatesAndNamesTheNext() {
		assertEquals(0, Assets.getTaskState(0));
		Assets.setTaskState(0, 2);
		assertEquals(2, Assets.getTaskState(0));
		assertEquals(0, Assets.getTaskState(1));
		// With task 0 at state 4, refreshTasks must put the task that getNextTask(0) names (task
		// 1) at state 1.
		Assets.setTaskState(0, 4);
		Assets.refreshTasks();
		assertEquals(1, Assets.getTaskState(Assets.getNextTask(0)));
		assertEquals(1, Assets.getNextTask(0));
	}

	@Test
	public void theLastOfAnItemLeavesItsQuickSlot() {
		Assets.addItem(20, 2);
		Assets.leftSlot = 20;
		// Using one of two keeps the slot. Taking 5 from the one left must stop the count at 0,
		// not below, and clear the slot back to -1.
		Assets.addItem(20, -1);
		assertEquals(20, Assets.leftSlot);
		Assets.addItem(20, -5);
		assertEquals(0, Assets.itemCounts[20]);
		assertEquals(-1, Assets.leftSlot);
	}

	@Test
	public void anUpgradeCostsMoreEachLevelAndStopsAtTen() {
		int first = Assets.upgradeCost(0);
		Assets.upgradeItem(0);
		assertTrue(Assets.upgradeCost(0) > first);
		// Twenty more upgrades test the cap. The level read through getAttribute(0, 6, true) stays
		// at 10, and one downgrade gives 9.
		for (int i = 0; i < 20; i++) {
			Assets.upgradeItem(0);
		}
		assertEquals(10, Assets.getAttribute(0, 6, true));
		Assets.downgradeItem(0);
		assertEquals(9, Assets.getAttribute(0, 6, true));
	}

	@Test
	public void everyStageThatCanBeReachedLoadsWithGroundUnderTheHero() {
		int[] stages = {1, 2, 3, 101, 201, 202, 203, 301, 302, 303, 304, 305, 306, 401, 501, 502, 601, 701, 801, 802, 901,
				902, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1101, 1102, 1103, 1104};
		for (int i = 0; i < stages.length; i++) {
			SaveManager.loadStageScripts(stages[i]);
			SaveManager.loadStageEvents(stages[i]);
			new Animator().load();
			assertTrue(stages[i] + " holds things", GameBase.actors.length > 2);
			int row = SaveManager.heroStart[1], col = SaveManager.heroStart[0];
			// heroStart holds column then row, in 16-pixel cells. The cell one row above the start
			// must be 0, and the point in the middle of the start column, at the top of its row,
			// must be solid.
			assertEquals(0, unnamed.GameState.cells[row - 1][col]);
			assertTrue(Animator.solid(col * 16 + 8, row * 16));
		}
	}
}
