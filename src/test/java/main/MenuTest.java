/*
 * Drives the running game through its menus with GameDriver key presses and checks Assets after
 * each step: the system menu, free points, the skill, equipment and item pages, the task log, the
 * lottery, gold exchange, the item shop, the smith's buy-back, upgrade and craft, and the skill
 * master. The tests share one game and run in name order, so each leaves the menus where the next
 * can start. inTown puts the hero in play on stage 101 with ample gold before every test.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus of play: the system menu, the status menu and its pages, the NPCs' shops. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@Before
	public void inTown() throws Exception {
		// Up to five right soft key presses back out of an open menu. The loop stops once in play
		// or on a scene (screen 4), and does nothing before the game has a canvas.
		for (int i = 0; i < 5 && GameBase.screen != 7 && cMIDlet.canvas != null && GameBase.screen != 4; i++) {
			GameDriver.press(GameDriver.RSK);
		}
		// Out of play, a new game is started. Chapter 0 keeps the prologue's story from moving the
		// hero. The stage is then entered and its arrival dialog read through.
		if (GameBase.stageId != 101 || GameBase.screen != 7) {
			if (GameBase.screen != 7) {
				GameDriver.newGameInPlay();
				SaveManager.chapter = 0;
			}
			GameDriver.enterStage(101);
			GameDriver.talkThrough();
		}
		// Ample gold means a purchase only fails for gold where a test lowers it.
		Assets.gold = 100000;
	}

	private static void press(int... keys) throws InterruptedException {
		for (int k : keys) {
			GameDriver.press(k);
		}
	}

	/** Buys n of item id from the item shop's list, then goes back to play. */
	private static void buy(int id, int n) throws InterruptedException {
		// NPC 15 opens the item shop on screen 19, and DOWN then FIRE opens the list of items for
		// sale.
		GameDriver.talkTo(15);
		GameDriver.expectScreen(19, 2000);
		press(GameDriver.DOWN, GameDriver.FIRE);
		// Moves down until the highlighted entry is id, at most ITEMS presses. If id is never
		// reached, the buy goes on with whatever is highlighted.
		for (int i = 0; i < Assets.ITEMS && Assets.listItems[unnamed.Dialog.selectedIndex()] != id; i++) {
			press(GameDriver.DOWN);
		}
		press(GameDriver.FIRE);
		// The amount opens at 1 and each RIGHT adds one, so n - 1 presses give n; for n = 3, two
		// presses. The two FIREs that follow confirm the buy.
		for (int i = 1; i < n; i++) {
			press(GameDriver.RIGHT);
		}
		press(GameDriver.FIRE, GameDriver.FIRE);
		closePopup();
		// The first RSK leaves the list, the second leaves the shop.
		press(GameDriver.RSK, GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
	}

	/** Lets the popup of a result type out, then presses until it has closed. */
	private static void closePopup() throws InterruptedException {
		// The half second lets the result popup come fully out before FIRE presses close it. The
		// loop gives up after 50 presses.
		Thread.sleep(500);
		for (int i = 0; i < 50 && GameBase.popupOpen; i++) {
			GameDriver.press(GameDriver.FIRE);
		}
	}

	@Test
	public void a_theSystemMenuTogglesSoundShowsHelpAndReturns() throws Exception {
		press(GameDriver.LSK);
		GameDriver.expectScreen(9, 2000);
		assertTrue(GameDriver.shows("\u8FD4\u56DE\u4E3B\u83DC\u5355"));
		boolean sound = GameBase.soundOn;
		// Two DOWNs reach the sound entry, and FIRE must flip soundOn.
		press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		assertEquals(!sound, GameBase.soundOn);
		// The next entry opens help on screen 11, and RSK comes back to the menu on screen 9.
		press(GameDriver.DOWN, GameDriver.FIRE);
		GameDriver.expectScreen(11, 2000);
		press(GameDriver.RSK);
		GameDriver.expectScreen(9, 2000);
		// menuIndex is set directly to pick entry 1, which returns to play.
		GameBase.menuIndex = 1;
		press(GameDriver.FIRE);
		GameDriver.expectScreen(7, 2000);
	}

	@Test
	public void b_freePointsGoToAttributesOnCommitAndBackRefunds() throws Exception {
		Assets.freePoints = 2;
		int attack = Assets.attributes[2];
		press(GameDriver.RSK);
		GameDriver.expectScreen(17, 2000);
		press(GameDriver.FIRE);
		// Two DOWNs pick the attribute at index 2, and FIRE spends one point on it before anything
		// is committed.
		press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		assertEquals(1, Assets.freePoints);
		// LSK commits the pending point into attributes[2]. The second point, spent after the
		// commit, is given back by RSK, while the committed one stays.
		press(GameDriver.LSK);
		assertEquals(attack + 1, Assets.attributes[2]);
		press(GameDriver.FIRE);
		assertEquals(0, Assets.freePoints);
		press(GameDriver.RSK);
		assertEquals(1, Assets.freePoints);
		assertEquals(attack + 1, Assets.attributes[2]);
	}

	@Test
	public void c_theSkillPageListsTheLearnedSkills() throws Exception {
		// The leading newline and the colon make the match a whole line that starts with the
		// skill's name, not the name inside the list.
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.FIRE);
		// The text under the list names the skill once.
		assertTrue(GameDriver.shows("\n" + Assets.skillNames[0] + "\uFF1A"));
		// 易筋经 says what it does on 9: it strikes.
		press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
		assertTrue(GameDriver.shows("\n" + Assets.skillNames[3] + "\uFF1A\u6D88\u8017"));
		press(GameDriver.RSK);
	}

	@Test
	public void d_equipmentChangesOnlyWhileIdleAndTheWeaponStays() throws Exception {
		// With item 3 in the bag, the second entry can be worn into equipSlots[1]. The entry above
		// it is refused with a message, and equipSlots[2] can be emptied to -1.
		Assets.itemCounts[3] = 1;
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.FIRE);
		press(GameDriver.FIRE);
		press(GameDriver.DOWN, GameDriver.FIRE);
		assertEquals(3, Assets.equipSlots[1]);
		assertTrue(GameDriver.shows("\u5DF2\u88C5\u5907"));
		closePopup();
		press(GameDriver.UP, GameDriver.FIRE);
		assertTrue(GameDriver.shows("\u65E0\u6CD5\u5378\u4E0B"));
		closePopup();
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.FIRE, GameDriver.FIRE);
		assertEquals(-1, Assets.equipSlots[2]);
		closePopup();
		press(GameDriver.RSK, GameDriver.RSK);
	}

	@Test
	public void e_anAidItemIsUsedSetToAQuickKeyOrDropped() throws Exception {
		// Three of item 20 with hp at 1. Using one must raise hp and leave 2, and the next choice
		// in its menu sets it as the left quick item.
		Assets.itemCounts[20] = 3;
		Assets.hp = 1;
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.FIRE);
		press(GameDriver.DOWN, GameDriver.FIRE);
		assertTrue(GameDriver.shows(Assets.itemNames[20]));
		press(GameDriver.FIRE, GameDriver.FIRE);
		assertTrue(Assets.hp > 1);
		assertEquals(2, Assets.itemCounts[20]);
		closePopup();
		press(GameDriver.FIRE, GameDriver.RIGHT, GameDriver.FIRE, GameDriver.FIRE);
		assertEquals(20, Assets.leftSlot);
		Thread.sleep(500);
		// Dropping takes all that remain, the 2 left here, not one.
		press(GameDriver.FIRE, GameDriver.FIRE, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.FIRE, GameDriver.FIRE);
		assertEquals(0, Assets.itemCounts[20]);
		closePopup();
		press(GameDriver.RSK, GameDriver.RSK);
	}

	@Test
	public void e_theWornGearOutlastsTheBagAndTheShops() throws Exception {
		// The profile wears what its bag does not hold.
		int[] worn = Assets.equipSlots.clone();
		// A worn item has no count in the bag. Visits to the status menu and the shop must leave
		// every worn slot as it was.
		assertEquals(0, Assets.itemCounts[worn[3]]);
		press(GameDriver.RSK, GameDriver.FIRE, GameDriver.FIRE);
		press(GameDriver.RSK, GameDriver.RSK, GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
		GameDriver.talkTo(15);
		GameDriver.expectScreen(19, 2000);
		press(GameDriver.DOWN, GameDriver.FIRE, GameDriver.RSK, GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
		assertArrayEquals(worn, Assets.equipSlots);
	}

	@Test
	public void ea_theTaskLogShowsAnAcceptedTask() throws Exception {
		// Task 5 at state 2 must be listed by its first text. FIRE opens its details, matched by
		// the first four characters of its second text.
		Assets.setTaskState(5, 2);
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.FIRE);
		assertTrue(GameDriver.shows(Assets.taskTexts[5][0]));
		press(GameDriver.FIRE);
		assertTrue(GameDriver.shows(Assets.taskTexts[5][1].substring(0, 4)));
		closePopup();
		press(GameDriver.RSK, GameDriver.UP);
	}

	@Test
	public void f_theLotteryTakes200AndPaysOnlyATriple() throws Exception {
		// One spin takes 200 of the 1000. The result may only be 800, or that plus 5000 or 50000.
		// With 100 gold the spin is refused and gold stays 100.
		Assets.gold = 1000;
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		closePopup();
		press(GameDriver.FIRE);
		assertEquals(800, Assets.gold);
		// The reels have stopped when the idle machine offers its key again.
		assertTrue(GameDriver.shows("\n\u5F00\u5956\n"));
		assertTrue(Assets.gold == 800 || Assets.gold == 5800 || Assets.gold == 50800);
		Assets.gold = 100;
		press(GameDriver.FIRE);
		assertEquals(100, Assets.gold);
		press(GameDriver.RSK);
	}

	@Test
	public void g_goldExchangeGrantsNothing() throws Exception {
		// Choosing the exchange entry leaves gold unchanged.
		int gold = Assets.gold;
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.FIRE);
		assertEquals(gold, Assets.gold);
		press(GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
	}

	@Test
	public void h_theItemShopSellsForGoldAndBuysBackAtAQuarter() throws Exception {
		GameDriver.talkTo(15);
		GameDriver.expectScreen(19, 2000);
		press(GameDriver.DOWN, GameDriver.FIRE);
		// The first item for sale, with its price read as attribute 8. FIRE, RIGHT, FIRE, FIRE
		// buys two: at a price of 50, gold falls from 100000 to 99900.
		int id = Assets.listItems[0];
		int price = Assets.getAttribute(id, 8, false);
		int count = Assets.itemCounts[id];
		press(GameDriver.FIRE, GameDriver.RIGHT, GameDriver.FIRE, GameDriver.FIRE);
		assertEquals(100000 - 2 * price, Assets.gold);
		assertEquals(count + 2, Assets.itemCounts[id]);
		closePopup();
		Assets.gold = 0;
		// With 0 gold the same purchase must be refused with a message.
		press(GameDriver.FIRE, GameDriver.FIRE, GameDriver.FIRE);
		assertTrue(GameDriver.shows("\u91D1\u94B1\u4E0D\u8DB3"));
		closePopup();
		// The selling list sells one back for price / 4, rounded down: a price of 50 pays 12.
		press(GameDriver.RSK, GameDriver.DOWN, GameDriver.FIRE);
		press(GameDriver.FIRE, GameDriver.FIRE, GameDriver.FIRE);
		assertEquals(price / 4, Assets.gold);
		closePopup();
		press(GameDriver.RSK, GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
	}

	@Test
	public void i_theSmithBuysBackAtHalfButNotAFreeThing() throws Exception {
		// Item 12 held and item 3 not, so the smith's fourth entry lists 12 first. Selling it pays
		// half its price, rounded down, and empties its count.
		Assets.itemCounts[12] = 1;
		Assets.itemCounts[3] = 0;
		GameDriver.talkTo(12);
		GameDriver.expectScreen(20, 2000);
		press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
		assertEquals(12, Assets.listItems[0]);
		int gold = Assets.gold;
		press(GameDriver.FIRE, GameDriver.FIRE);
		assertEquals(gold + Assets.getAttribute(12, 8, false) / 2, Assets.gold);
		assertEquals(0, Assets.itemCounts[12]);
	}

	@Test
	public void j_anUpgradeTakesBothMaterialsBoughtInTheShopAndGold() throws Exception {
		// Both materials are bought in the shop, and the upgrade entry is pressed until material
		// 33 is used up. Gold must fall by the cost read beforehand, and item 12 reaches level 1.
		Assets.itemCounts[33] = 0;
		Assets.itemCounts[34] = 0;
		buy(33, 1);
		buy(34, 1);
		assertEquals(1, Assets.itemCounts[34]);
		Assets.itemCounts[12] = 1;
		GameDriver.talkTo(12);
		GameDriver.expectScreen(20, 2000);
		press(GameDriver.DOWN, GameDriver.FIRE);
		int gold = Assets.gold;
		int cost = Assets.upgradeCost(12);
		for (int i = 0; i < 10 && Assets.itemCounts[33] > 0; i++) {
			press(GameDriver.FIRE);
		}
		assertEquals(0, Assets.itemCounts[34]);
		assertEquals(gold - cost, Assets.gold);
		assertTrue(GameDriver.shows("\u5347\u7EA7"));
		assertEquals(1, Assets.getAttribute(12, 6, true));
	}

	@Test
	public void ja_aCraftTakesMaterialsBoughtInTheShop() throws Exception {
		// Closes what the previous test left open and returns to play.
		closePopup();
		press(GameDriver.RSK, GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
		// Item 6 is made of three of its material.
		int material = Assets.getAttribute(6, 7, false) / 100;
		Assets.itemCounts[material] = 0;
		Assets.itemCounts[6] = 0;
		buy(material, 3);
		assertEquals(3, Assets.itemCounts[material]);
		GameDriver.talkTo(12);
		GameDriver.expectScreen(20, 2000);
		// UP then FIRE opens the crafting list, and up to six DOWNs find item 6 in it.
		press(GameDriver.UP, GameDriver.FIRE);
		for (int i = 0; i < 6 && Assets.listItems[unnamed.Dialog.selectedIndex()] != 6; i++) {
			press(GameDriver.DOWN);
		}
		for (int i = 0; i < 10 && Assets.itemCounts[6] == 0; i++) {
			press(GameDriver.FIRE);
		}
		assertEquals(1, Assets.itemCounts[6]);
		assertEquals(0, Assets.itemCounts[material]);
		assertTrue(GameDriver.shows("\u5408\u6210\u6210\u529F"));
	}

	@Test
	public void k_theSkillMasterTeachesForGoldAndLevel() throws Exception {
		// With 0 gold, learning is refused with a message. Each frame is checked after every
		// press, as the popup may close, and the skill level must stay 1. Then ample gold and
		// level 99 meet both needs, and the level must rise by exactly one.
		Assets.skillLevels[0] = 1;
		int before = 1;
		GameDriver.talkTo(13);
		GameDriver.expectScreen(25, 2000);
		press(GameDriver.DOWN, GameDriver.FIRE);
		Assets.gold = 0;
		boolean refused = false;
		for (int i = 0; i < 5 && !refused; i++) {
			press(GameDriver.FIRE);
			refused = GameDriver.drawn().indexOf("\u5B66\u4E60\u5931\u8D25") >= 0;
		}
		assertTrue(refused);
		assertEquals(before, Assets.skillLevels[0]);
		closePopup();
		Assets.gold = 1000000;
		Assets.level = 99;
		for (int i = 0; i < 6 && Assets.skillLevels[0] == before; i++) {
			press(GameDriver.FIRE);
		}
		assertEquals(before + 1, Assets.skillLevels[0]);
	}
}
