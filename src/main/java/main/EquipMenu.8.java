package main;

import javax.microedition.lcdui.Image;
import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Input;

// Main game canvas: in-game menus (attributes, skills, equipment, items, tasks) and the lottery machine.
public final class EquipMenu extends GameBase implements unnamed.Drawable {
	private Image attrImage;
	private Image pointButtonImage;
	private Image lotterySprite;
	public static Image panelImage;
	private static Image digitImage;
	public static Image[] skillIcons = new Image[7];
	public static Image bannerImage2;
	public static Image frameImage;
	public static Image[] itemIcons = new Image[10];
	private static Image[] splashImages = new Image[10];
	public static Image bannerImage3;
	public static Image highlightImage;
	public static Image attackImage;
	public static Image buttonImage2;
	public static Image arrowImage3;
	public static Image badgeImage;
	public static Image lockImage;
	public static Image hitSheet;
	public static Image ballImage;
	public static byte difficulty = 0;
	public static boolean loaded = false;
	static boolean busy = false;
	public static String aboutText = null;
	public static String aboutTitle = null;
	static int cursorX = 0;
	static int cursorY = 0;
	static int selectedIndex;
	public static boolean[] flags = new boolean[5];
	static int chosenMap = -1;
	// current in-game menu page
	private int state;
	private int cursor;
	// lottery step
	private int level;
	// digits shown on the lottery reels, three columns per row
	private int[] craftSlots;
	// reel scroll offsets (first half) and speeds (second half)
	private int[] reelOffsets;
	private String[] menuItems3;
	// selected entry of the main menu
	private int bagPage;
	// selected entry of a sub menu
	private int buyCount;
	// attribute points assigned but not yet confirmed
	private int[] cooldowns;
	/**
	 * Attribute page cursor, 0..7.
	 */
	private int cursorPos;
	/**
	 * Blink animation frame of that cursor, 0..2.
	 */
	private int blinkFrame;
	private String[] equipSlotNames;
	// message shown in the popup
	private static String lastSave;

	/**
	 * Runs one frame of the pause menu, drawing the current page and handling its keys. State 0 is
	 * the main list, and entry n opens state n + 1.
	 */
	private void updatePauseMenu() {
		switch (state) {
			case 0:
				{
					drawMenu(menuItems3, bagPage, true, true, -1);
					if (isKeyPressed(65536)) {
						cursor = 0;
						buyCount = 0;
						Dialog.resetSelection();
						Dialog.setScrolling(false);
						// The map state is restored before the actors refresh, then the game
						// resumes in state 7.
						applyMapState(GameBase.mapState);
						for (int index = 0; index < GameBase.actors.length; index++) {
							GameBase.actors[index].refresh();
						}
						closeMenu();
						GameBase.gameState = 7;
						break;
					}
					if (isKeyPressed(49184)) {
						// Entries 0..5 map to states 1..6. Entry 6 keeps state 0 and switches
						// screen instead.
						if (bagPage < 6) {
							state = bagPage + 1;
						}
						switch (bagPage) {
							case 1:
								// The skill and task pages read Stats.listNames and listIds, so
								// these lists must be built before the page is first drawn.
								Stats.prepareSkillList();
								return;
							case 4:
								Stats.prepareTaskList();
								return;
							case 6:
								GameScreen.switchTo(1);
								return;
							default:
								return;
						}
					}
					if (isKeyPressed(1028)) {
						bagPage--;
						// Selection wraps within 0..length-2, so the last entry of menuItems3 is
						// never reached with the cursor keys.
						if (bagPage < 0) {
							bagPage = menuItems3.length - 2;
							break;
						}
					} else if (isKeyPressed(2304)) {
						bagPage++;
						if (bagPage > menuItems3.length - 2) {
							bagPage = 0;
						}
					}
					return;
				}
			case 1:
				{
					// attribute page
					Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
					for (int row = 0; row < 2; row++) {
						Draw.drawBox(GameBase.screen, 47, 33 + row * 20, 92, 18, 0, 1595488);
						Draw.drawBox(GameBase.screen, 49, 35 + row * 20, 88, 14, 16777215, 1595488);
					}
					Draw.drawBox(GameBase.screen, 47, 137, 92, 18, 0, 1595488);
					Draw.drawBox(GameBase.screen, 49, 139, 88, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.screen, 47, 13, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.screen, 49, 15, 51, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.screen, 47, 73, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.screen, 49, 75, 51, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.screen, 47, 95, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.screen, 49, 97, 51, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.screen, 47, 117, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.screen, 49, 119, 51, 14, 16777215, 1595488);
					Draw.drawRegion(GameBase.screen, pointButtonImage, 5, 160, 37, 13, 0, 0);
					Draw.drawBox(GameBase.screen, 47, 157, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.screen, 49, 159, 51, 14, 16777215, 1595488);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.freePoints, 75, 163, 7, 7, 2);
					// Buttons are drawn greyed first and overlaid with the active frame only where
					// points can be added or removed.
					for (int row = 0; row < 4; row++) {
						Draw.drawRegion(GameBase.screen, pointButtonImage, 142, 37 + row * 20, 11, 11, 0, 13);
						Draw.drawRegion(GameBase.screen, pointButtonImage, 158, 37 + row * 20, 11, 11, 11, 13);
					}
					for (int row = 0; row < 4; row++) {
						if (Stats.freePoints > 0) {
							Draw.drawRegion(GameBase.screen, pointButtonImage, 142, 37 + row * 20, 11, 11, 0, 24);
						}
						if (cooldowns[row] > 0) {
							Draw.drawRegion(GameBase.screen, pointButtonImage, 158, 37 + row * 20, 11, 11, 11, 24);
						}
					}
					Draw.drawRegion(GameBase.screen, attrImage, 5, 180, 25, 13, 0, 117);
					Draw.drawBox(GameBase.screen, 47, 177, 92, 18, 0, 1595488);
					Draw.drawBox(GameBase.screen, 49, 179, 88, 14, 16777215, 1595488);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.gold, 92, 182, 7, 7, 2);
					Draw.drawRegion(GameBase.screen, attrImage, 5, 36, 25, 13, 0, 0);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.hp, 90, 39, 7, 7, 1);
					// Each pair is drawn as the current value, then the glyph at x 70 of the digit
					// strip, then the maximum.
					Draw.drawRegion(GameBase.screen, digitImage, 90, 39, 7, 7, 70, 0);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.getMaxHp(), 97, 39, 7, 7, 0);
					Draw.drawRegion(GameBase.screen, attrImage, 5, 56, 25, 13, 0, 13);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.mp, 90, 59, 7, 7, 1);
					Draw.drawRegion(GameBase.screen, digitImage, 90, 59, 7, 7, 70, 0);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.getMaxMp(), 97, 59, 7, 7, 0);
					Draw.drawRegion(GameBase.screen, attrImage, 5, 140, 25, 13, 0, 104);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.exp, 90, 143, 7, 7, 1);
					Draw.drawRegion(GameBase.screen, digitImage, 90, 143, 7, 7, 70, 0);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.getExpToNext(), 97, 143, 7, 7, 0);
					Draw.drawRegion(GameBase.screen, attrImage, 5, 15, 25, 13, 0, 26);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.level, 68, 18, 7, 7, 0);
					Draw.drawRegion(GameBase.screen, attrImage, 5, 74, 25, 13, 0, 52);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.getAttack(), 75, 77, 7, 7, 2);
					Draw.drawRegion(GameBase.screen, attrImage, 5, 96, 25, 13, 0, 65);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.getDefense(), 75, 100, 7, 7, 2);
					Draw.drawRegion(GameBase.screen, attrImage, 5, 118, 25, 13, 0, 78);
					Draw.drawNumber(GameBase.screen, digitImage, Stats.getAgility(), 75, 122, 7, 7, 2);
					Dialog.drawSoftKeys(GameBase.screen, null, "\u8fd4\u56de");
					if (cooldowns[0] > 0 || cooldowns[1] > 0 || cooldowns[2] > 0 || cooldowns[3] > 0) {
						Dialog.drawSoftKeys(GameBase.screen, "\u786e\u5b9a", null);
					}
					// The cursor moves and keys act only while there is something to add or
					// remove.
					if (Stats.freePoints > 0 || cooldowns[0] > 0 || cooldowns[1] > 0 || cooldowns[2] > 0
							|| cooldowns[3] > 0) {
						// blinking cursor over the +/- buttons: even positions add, odd positions remove
						Draw.drawRegion(GameBase.screen, pointButtonImage, 140 + (cursorPos % 2 << 4),
								35 + cursorPos / 2 * 20, 15, 15, 22 + blinkFrame * 15, 13);
						// blinkFrame cycles 0..2, which picks source x 22, 37 or 52.
						if (Input.everyFrames(3)) {
							blinkFrame++;
							blinkFrame %= 3;
						}
						if (isKeyPressed(1028)) {
							if (cursorPos >= 2) {
								cursorPos -= 2;
							}
						} else if (isKeyPressed(2304)) {
							if (cursorPos < 6) {
								cursorPos += 2;
							}
						} else if (isKeyPressed(4112)) {
							if (cursorPos % 2 == 1) {
								cursorPos--;
							}
						} else if (isKeyPressed(8256)) {
							if (cursorPos % 2 == 0) {
								cursorPos++;
							}
						} else if (isKeyPressed(16416)) {
							if (cursorPos % 2 == 0) {
								if (Stats.freePoints > 0) {
									// Points move between freePoints and the pending row at once,
									// so freePoints plus all pending points stays constant until
									// back or confirm.
									cooldowns[cursorPos / 2]++;
									Stats.freePoints--;
								}
							} else if (cooldowns[cursorPos / 2] > 0) {
								cooldowns[cursorPos / 2]--;
								Stats.freePoints++;
							}
						}
					}
					if (isKeyPressed(65536)) {
						// leaving gives back the unconfirmed points
						state = 0;
						for (int index = 0; index < cooldowns.length; index++) {
							Stats.freePoints += cooldowns[index];
							cooldowns[index] = 0;
						}
						break;
					}
					if (isKeyPressed(32768)) {
						// Pending points are committed to Stats.attrPoints; with nothing pending
						// this adds zeros.
						for (int index = 0; index < cooldowns.length; index++) {
							Stats.attrPoints[index] += cooldowns[index];
							cooldowns[index] = 0;
						}
						return;
					}
					return;
				}
			case 2:
				{
					// skill information
					Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
					Draw.drawImage(GameBase.screen, splashImages[9], 0, 0);
					Dialog.drawOutlinedText(GameBase.screen, "\u6280\u80fd\u4fe1\u606f", -1,
							30 - unnamed.Drawable.fontHeight >> 1, 15597476, 6764371, 20);
					Dialog.drawList(GameBase.screen, Stats.listNames, null, Stats.listExtra, 6, 35, 164, 4);
					Draw.drawBox(GameBase.screen, 6, 141, 164, 48, 6907220, 14593146);
					Draw.drawBox(GameBase.screen, 7, 143, 162, 44, 9600109, 8020827);
					Dialog.drawSoftKeys(GameBase.screen, null, "\u8fd4\u56de");
					// A negative id marks an empty list, and only a real id is looked up in
					// Stats.skillNames.
					if (Stats.listIds[Dialog.getSelection()] < 0) {
						Dialog.drawWrappedText(GameBase.screen, "\u65e0\u53ef\u7528\u6280\u80fd\u3002 ", 15597476,
								8, 144, 160, 42);
					} else {
						Dialog.drawWrappedText(GameBase.screen,
								String.valueOf(Stats.skillNames[Stats.listIds[Dialog.getSelection()]])
										+ Stats.getSkillInfo(Stats.listIds[Dialog.getSelection()], false),
								15597476, 8, 144, 160, 42);
					}
					// Long descriptions scroll every 20 frames. Moving the selection stops
					// scrolling, so the next text starts from its beginning.
					if (Dialog.canScroll() && Input.onInterval(20)) {
						Dialog.scroll();
					}
					if (isKeyPressed(65536)) {
						Dialog.setScrolling(false);
						Dialog.resetSelection();
						state = 0;
						break;
					}
					if (isKeyPressed(1028)) {
						Dialog.setScrolling(false);
						Dialog.moveUp();
						break;
					}
					if (isKeyPressed(2304)) {
						Dialog.setScrolling(false);
						Dialog.moveDown();
					}
					return;
				}
			case 3:
				updateEquipSlots();
				return;
			case 4:
				{
					// item categories
					drawMenu(new String[]{"\u9053\u5177", "\u88c5\u5907", "\u8f85\u52a9", "\u6750\u6599"}, buyCount,
							true, true, -1);
					if (isKeyPressed(65536)) {
						state = 0;
						buyCount = 0;
					} else if (isKeyPressed(49184)) {
						state = 12;
						// Categories 0..2 are passed to the list builder as 9..11. buyCount keeps
						// the category, and state 11 reads buyCount as the equipment slot.
						Stats.buildItemList(buyCount + 9);
					}
					if (isKeyPressed(5140)) {
						buyCount--;
						// Wraps within 0..2.
						if (buyCount < 0) {
							buyCount = 2;
							break;
						}
					} else if (isKeyPressed(10560)) {
						buyCount++;
						if (buyCount > 2) {
							buyCount = 0;
						}
					}
					return;
				}
			case 5:
				{
					// accepted tasks
					Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
					Draw.drawImage(GameBase.screen, splashImages[9], 0, 0);
					Dialog.drawOutlinedText(GameBase.screen, "\u4efb\u52a1\u4fe1\u606f", -1,
							30 - unnamed.Drawable.fontHeight >> 1, 15597476, 6764371, 20);
					Draw.drawBox(GameBase.screen, 6, 46, 164, 24, 7299920, 14658680);
					GameBase.screen.setColor(16708041);
					GameBase.screen.fillRect(5, 48, 162, 20);
					Dialog.drawOutlinedText(GameBase.screen, "\u5df2\u63a5\u4efb\u52a1\u5217\u8868", -1,
							46 + (24 - unnamed.Drawable.fontHeight >> 1), 15597476, 7085131, 20);
					Dialog.drawList(GameBase.screen, Stats.listNames, null, null, 6, 71, 164, 7);
					Dialog.drawSoftKeys(GameBase.screen, "\u67e5\u770b", "\u8fd4\u56de");
					// While a tip is showing, only the popup is drawn and no menu keys are read.
					if (GameBase.bTipShowing) {
						drawPopup(164, 6);
						break;
					}
					if (isKeyPressed(65536)) {
						Dialog.setScrolling(false);
						Dialog.resetSelection();
						state = 0;
						break;
					}
					// Entries with a negative id cannot be opened.
					if (isKeyPressed(49184) && Stats.listIds[Dialog.getSelection()] >= 0) {
						lastSave = Stats.getTaskInfo(Stats.listIds[Dialog.getSelection()]);
						GameBase.bTipShowing = true;
						Dialog.setScrolling(false);
						break;
					}
					if (isKeyPressed(1028)) {
						Dialog.setScrolling(false);
						Dialog.moveUp();
						break;
					}
					if (isKeyPressed(2304)) {
						Dialog.setScrolling(false);
						Dialog.moveDown();
					}
					return;
				}
			case 6:
				updateLottery();
				return;
			case 11:
				{
					// choose the item for one equipment slot
					Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
					Draw.drawImage(GameBase.screen, splashImages[9], 0, 0);
					Dialog.drawSoftKeys(GameBase.screen, "\u786e\u5b9a", "\u8fd4\u56de");
					Dialog.drawOutlinedText(GameBase.screen, "\u88c5\u5907", -1,
							30 - unnamed.Drawable.fontHeight >> 1, 15597476, 6764371, 20);
					Draw.drawBox(GameBase.screen, 6, 35, 164, 24, 7299920, 14658680);
					GameBase.screen.setColor(16708041);
					GameBase.screen.fillRect(9, 37, 52, 20);
					GameBase.screen.fillRect(63, 37, 105, 20);
					Dialog.drawOutlinedText(GameBase.screen, equipSlotNames[buyCount], 37,
							35 + (24 - unnamed.Drawable.fontHeight >> 1), 15597476, 6764371, 17);
					// Stats.equipped is indexed by slot + 1, and a negative entry means the slot
					// is empty.
					Dialog.drawOutlinedText(GameBase.screen,
							Stats.equipped[buyCount + 1] < 0 ? "\u672a\u88c5\u5907"
									: Stats.weapons[Stats.equipped[buyCount + 1]], 125,
							35 + (24 - unnamed.Drawable.fontHeight >> 1), 15597476, 7085131, 17);
					Dialog.drawList(GameBase.screen, Stats.listNames, null, null, 6, 60, 164, 3);
					Draw.drawBox(GameBase.screen, 6, 141, 164, 48, 6907220, 14593146);
					Draw.drawBox(GameBase.screen, 7, 143, 162, 44, 9600109, 8020827);
					// The popup replaces the description while a tip is shown and blocks the other
					// keys.
					if (GameBase.bTipShowing) {
						drawPopup(164, 2);
						break;
					}
					Dialog.drawWrappedText(GameBase.screen, Stats.getEquipInfo(Stats.listIds[Dialog.getSelection()], false),
							15597476, 8, 144, 160, 42);
					if (Dialog.canScroll() && Input.onInterval(20)) {
						Dialog.scroll();
					}
					if (isKeyPressed(65536)) {
						Dialog.setScrolling(false);
						Dialog.resetSelection();
						// The slot summary is rebuilt before returning to the equipment page so
						// that it shows the new choice.
						Stats.refreshEquipSlots();
						state = 3;
						break;
					}
					// Ids of -2 or below cannot be chosen. An id of -1 unequips, which slot 0
					// refuses.
					if (isKeyPressed(49184) && Stats.listIds[Dialog.getSelection()] > -2) {
						if (Stats.listIds[Dialog.getSelection()] < 0 && buyCount == 0) {
							lastSave = "\u65e0\u6cd5\u5378\u4e0b\uff0c\u6b66\u5668\u53ea\u80fd\u66f4\u6362\u3002";
						} else if (GameBase.bot[0].activeIdx == 0 && GameBase.bot[0].hitTimer == 0
								|| GameBase.bot[0].activeIdx == 19 && GameBase.bot[0].hitTimer == 0
								|| GameBase.bot[0].activeIdx == 36 && GameBase.bot[0].hitTimer == 0) {
							// equipment can only be changed while the hero is in a normal state
							Stats.equipped[buyCount + 1] = Stats.listIds[Dialog.getSelection()];
							if (Stats.equipped[buyCount + 1] < 0) {
								lastSave = "\u88c5\u5907\u5df2\u5378\u4e0b\u3002";
							} else {
								lastSave = String.valueOf(Stats.weapons[Stats.equipped[buyCount + 1]])
										+ "\u5df2\u88c5\u5907\u3002";
							}
						} else {
							lastSave = "\u4eba\u7269\u5728\u7279\u6b8a\u72b6\u6001\uff0c\u6682\u65f6\u65e0\u6cd5\u5207\u6362\u6b66\u5668\u3002";
						}
						GameBase.bTipShowing = true;
						Dialog.setScrolling(false);
						break;
					}
					if (isKeyPressed(1028)) {
						Dialog.setScrolling(false);
						Dialog.moveUp();
						break;
					}
					if (isKeyPressed(2304)) {
						Dialog.setScrolling(false);
						Dialog.moveDown();
					}
					return;
				}
			case 12:
				updateItemList();
				break;
			default:
				break;
		}
	}

	private void updateLottery() {
		switch (level) {
			case 0:
				{
					String rules = "\u6e38\u620f\u8bf4\u660e\uff1a\u6309\u5f00\u5956\u952e\u542f\u52a8\u6447\u5956\u673a\u3002\u6447\u5956\u673a\u505c\u6b62\u540e\uff0c\u51fa\u73b0\u4e09\u4e2a\u4e3b\u89d2\u5934\u50cf\u4e3a\u7279\u7b49\u5956\uff0c50000\u91d1\u5e01\u3002\u51fa\u73b0\u5176\u5b83\u4e09\u4e2a\u76f8\u540c\u5934\u50cf\u4e3a\u7279\u522b\u5956\uff0c5000\u91d1\u5e01\u3002\u6bcf\u6b21\u542f\u52a8\u6447\u5956\u673a\u9700\u8981200\u91d1\u5e01\u3002";
					GameBase.bTipShowing = true;
					lastSave = rules;
					// Level 0 lasts one frame; level 1 keeps the rules popup up until it is
					// dismissed.
					level = 1;
					return;
				}
			case 1:
				drawPopup(160, 8);
				if (!GameBase.bTipShowing) {
					level = 2;
					Dialog.setScrolling(false);
					lastSave = "\u542f\u52a8\u673a\u5668\uff0c\u4e0b\u4e00\u4e2a\u5e78\u8fd0\u7684\u4eba\u53ef\u80fd\u5c31\u662f\u4f60\uff01";
					return;
				}
				break;
			case 2:
				drawLotteryMachine(-32, -50);
				Draw.drawRegion(GameBase.screen, lotterySprite, 154, 47, 16, 17, 0, 0);
				drawLotteryReels(-32, -50);
				if (GameBase.bTipShowing) {
					drawPopup(176, 2);
					// drawPopup can close the tip during this call; the idle message is then
					// restored for the next frame.
					if (!GameBase.bTipShowing) {
						Dialog.setScrolling(false);
						lastSave = "\u542f\u52a8\u673a\u5668\uff0c\u4e0b\u4e00\u4e2a\u5e78\u8fd0\u7684\u4eba\u53ef\u80fd\u5c31\u662f\u4f60\uff01";
					}
					return;
				}
				Draw.resetClip(GameBase.screen);
				Dialog.drawWrappedText(GameBase.screen, lastSave, 15597476, 4, 135, 168, 44);
				Dialog.drawSoftKeys(GameBase.screen, "\u5f00\u5956", "\u8fd4\u56de");
				if (isKeyPressed(49184)) {
					// each spin costs 200 gold
					if (Stats.hasGold(200)) {
						Stats.gold -= 200;
						GameScreen.startSpin();
						Dialog.setScrolling(false);
						level = 3;
						return;
					}
					break;
				}
				if (isKeyPressed(65536)) {
					Dialog.setScrolling(false);
					state = 0;
					// Going back to level 0 makes the rules popup show again on the next visit.
					level = 0;
					lastSave = null;
					return;
				}
				break;
			case 3:
				// lever pulled halfway
				drawLotteryMachine(-32, -50);
				Draw.drawRegion(GameBase.screen, lotterySprite, 154, 64, 21, 16, 0, 17);
				drawLotteryReels(-32, -50);
				// Each lever frame is held until everyFrames(2) fires.
				if (Input.everyFrames(2)) {
					level++;
					return;
				}
				break;
			case 4:
				// lever pulled down, reels start with different speeds
				drawLotteryMachine(-32, -50);
				Draw.drawRegion(GameBase.screen, lotterySprite, 154, 80, 21, 17, 0, 33);
				drawLotteryReels(-32, -50);
				if (Input.everyFrames(2)) {
					level++;
					// Only positive speeds move a reel, and level 5 raises every speed by one per
					// frame, so reel 1 starts two frames and reel 2 four frames after reel 0.
					reelOffsets[3] = 2;
					reelOffsets[4] = -2;
					reelOffsets[5] = -4;
					return;
				}
				break;
			case 5:
				// reels speed up until the result is picked
				drawLotteryMachine(-32, -50);
				Draw.drawRegion(GameBase.screen, lotterySprite, 154, 47, 16, 17, 0, 0);
				Dialog.drawWrappedText(GameBase.screen, "\u5f00\u5956\u4e2d\u2026\u2026", 15597476, 4, 135, 168, 44);
				drawLotteryReels(-32, -50);
				for (int reel = 0; reel < reelOffsets.length / 2; reel++) {
					if (reelOffsets[reel + 3] > 0) {
						reelOffsets[reel] += reelOffsets[reel + 3];
						if (reelOffsets[reel] >= 42) {
							// The cells of one reel sit three apart (reel, reel+3, reel+6,
							// reel+9). Every 42 pixels scrolled, the whole column steps down one
							// digit, with 0 wrapping to 9.
							for (int cell = reel; cell < craftSlots.length; cell += 3) {
								craftSlots[cell]--;
								if (craftSlots[cell] < 0) {
									craftSlots[cell] = 9;
								}
							}
							reelOffsets[reel] -= 42;
						}
					}
					// Speeds are capped at 10 pixels per frame.
					if (reelOffsets[reel + 3] < 10) {
						reelOffsets[reel + 3]++;
					}
				}
				if (Input.everyFrames(60)) {
					// pick the result row and fill the rows around it
					for (int reel = 0; reel < 3; reel++) {
						craftSlots[reel + 6] = Input.random(10);
						craftSlots[reel + 3] = craftSlots[reel + 6] - 1;
						if (craftSlots[reel + 3] < 0) {
							craftSlots[reel + 3] = 9;
						}
						craftSlots[reel] = craftSlots[reel + 3] - 1;
						if (craftSlots[reel] < 0) {
							craftSlots[reel] = 9;
						}
						craftSlots[reel + 9] = craftSlots[reel + 6] + 1;
						if (craftSlots[reel + 9] > 9) {
							craftSlots[reel + 9] = 0;
						}
					}
					level++;
					return;
				}
				break;
			case 6:
				{
					// reels slow down until all of them stand still
					drawLotteryMachine(-32, -50);
					Draw.drawRegion(GameBase.screen, lotterySprite, 154, 47, 16, 17, 0, 0);
					Dialog.drawWrappedText(GameBase.screen, "\u5f00\u5956\u4e2d\u2026\u2026", 15597476, 4, 135, 168, 44);
					drawLotteryReels(-32, -50);
					int motion = 0;
					for (int reel = 0; reel < reelOffsets.length / 2; reel++) {
						if (reelOffsets[reel + 3] > 0) {
							reelOffsets[reel] += reelOffsets[reel + 3];
							if (reelOffsets[reel] >= 42) {
								for (int cell = reel; cell < craftSlots.length; cell += 3) {
									craftSlots[cell]--;
									if (craftSlots[cell] < 0) {
										craftSlots[cell] = 9;
									}
								}
								reelOffsets[reel] -= 42;
							}
						}
						// Speed drops by one per frame down to 1. A reel then crawls at 1 pixel
						// until its offset wraps from 41 to exactly 0, and only then stops, so
						// every reel halts aligned to a 42-pixel cell.
						if (reelOffsets[reel + 3] > 1) {
							reelOffsets[reel + 3]--;
						} else if (reelOffsets[reel] == 0) {
							reelOffsets[reel + 3] = 0;
						}
						// This sum is zero once every reel has stopped aligned.
						motion += reelOffsets[reel] + reelOffsets[reel + 3];
					}
					if (motion == 0) {
						level = 7;
						return;
					}
					break;
				}
			case 7:
				// Result 1 adds 50000 gold and result 2 adds 5000 directly to Stats.gold; anything
				// else pays nothing.
				if (getMatchState() == 1) {
					Stats.gold += 50000;
					lastSave = "\u606d\u559c\u4e2d\u7279\u7b49\u5956\uff0150000\u91d1\u5e01\u3002";
				} else if (getMatchState() == 2) {
					Stats.gold += 5000;
					lastSave = "\u606d\u559c\u4e2d\u7279\u522b\u5956\uff015000\u91d1\u5e01\u3002";
				} else {
					lastSave = "\u5dee\u4e00\u70b9\u5c31\u4e2d\u4e86\uff0c\u518d\u63a5\u518d\u5389\u5427\u3002";
				}
				// Offsets and speeds are cleared but the digits are kept, so the next spin starts
				// from the shown result.
				for (int index = 0; index < reelOffsets.length; index++) {
					reelOffsets[index] = 0;
				}
				Dialog.setScrolling(false);
				level = 2;
				break;
			default:
				break;
		}
	}
}
