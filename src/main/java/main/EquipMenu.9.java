package main;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.Input;
import unnamed.Sound;

public final class EquipMenu extends GameBase implements Drawable {

	private Sound audio = new Sound();
	private Image bannerImage;
	private Image luckBgImage;
	private Image dialogImage;
	public static Image panelImage;
	private static Image coinIcon;
	private static Image equipTabImage;
	public static Image frameImage;
	public static Image[] itemIcons = new Image[10];
	private static Image[] splashImages = new Image[10];
	public static Image bannerImage3;
	public static Image highlightImage;
	public static Image attackImage;
	public static Image buttonImage2;
	public static Image arrowImage3;
	public static Image badgeImage;
	public static Image bossImage;
	public static Image lockImage;
	public static byte difficulty = 0;
	public static boolean enabled = false;
	private static int archiveMode;
	static int offsetX = 0;
	static int offsetY = 0;
	private int state;
	private int cursor;
	private int[] craftSlots;
	private int[] reelOffsets;
	private int buyCount;
	private int confirmStep;
	private int equipPage;
	private boolean learned;
	private static String lastSave;
	private static int archiveCursor;
	private int questIndex;
	static int countdown;
	private int actionCursor;

	// 中间一行三个图案相同时：都为0返回1，否则返回2；不相同返回0
	private int getMatchState() {
		// craftSlots is row-major, three per row and four rows, so 6..8 is the third row, the one
		// drawn at reelOffsets + 46 inside the window.
		if (craftSlots[6] == craftSlots[7] && craftSlots[7] == craftSlots[8]) {
			if (craftSlots[6] == 0) {
				return 1;
			} else {
				return 2;
			}
		}

		return 0;
	}

	// 绘制三列转轮，每列四格
	private void drawReels(int x, int y) {
		for (int i = 0; i < 3; ++i) {
			Draw.setClip(GameBase.graphics, 23 + i * 41, 38, 30, 58);
			// Rows sit 42 px apart and each symbol is a 30 px cell of dialogImage, so x shifts
			// left by symbol * 30. For example, symbol 2 in column 1 draws at 64 - 60 = 4, which
			// puts its third cell in the 64..94 clip. With reelOffsets 0 the four rows land at y
			// -38, 4, 46 and 88, and only what overlaps the 38..96 clip shows.
			GameBase.graphics.drawImage(dialogImage, 23 + i * 41 - craftSlots[i] * 30, -50 + reelOffsets[i] - 84 + 88 + 8, 20);
			GameBase.graphics.drawImage(dialogImage, 23 + i * 41 - craftSlots[i + 3] * 30, -50 + reelOffsets[i] - 42 + 88 + 8, 20);
			GameBase.graphics.drawImage(dialogImage, 23 + i * 41 - craftSlots[i + 6] * 30, -50 + reelOffsets[i] + 88 + 8, 20);
			GameBase.graphics.drawImage(dialogImage, 23 + i * 41 - craftSlots[i + 9] * 30, -50 + reelOffsets[i] + 42 + 88 + 8, 20);
		}

	}

	private void drawCraftMenu(int x, int y) {
		Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
		Draw.drawImage(GameBase.graphics, luckBgImage, 7, 18);
		Draw.drawBox(GameBase.graphics, 48, 186, 78, 21, 7299920, 14658680);
		Draw.drawBox(GameBase.graphics, 50, 187, 74, 19, 14658680, 16708041);
		Draw.drawImage(GameBase.graphics, bannerImage, 50, 188);
		Draw.drawNumber(GameBase.graphics, coinIcon, Stats.gold, 70, 193, 7, 7, 0);
		Draw.drawBox(GameBase.graphics, 0, 132, 176, 48, 6907220, 14593146);
		Draw.drawBox(GameBase.graphics, 2, 134, 172, 44, 9600109, 8020827);
	}

	// 合成界面：选择材料或金币合成，确认后结算
	private void updateCraftMenu() {
		Dialog.drawSoftKeys(GameBase.graphics, "确定", "返回");
		// Shift binds looser than minus, so this is 5 + (20 - fontHeight) / 2; a 12 px font lands
		// at y 9, centred in the 20 px title band.
		Dialog.drawCenteredText(GameBase.graphics, Stats.itemNames[Dialog.selectedIndex()], -1, 5 + (20 - Drawable.fontHeight >> 1), 15597476, 6362880, 20);
		Draw.drawBox(GameBase.graphics, 6, 35, 164, 144, 6907220, 14593146);
		Draw.drawBox(GameBase.graphics, 8, 37, 160, 140, 9600109, 8020827);
		Draw.drawBox(GameBase.graphics, 48, 186, 78, 21, 7299920, 14658680);
		Draw.drawBox(GameBase.graphics, 50, 187, 74, 19, 14658680, 16708041);
		Draw.drawImage(GameBase.graphics, bannerImage, 50, 188);
		Draw.drawNumber(GameBase.graphics, coinIcon, Stats.gold, 70, 193, 7, 7, 0);
		// While popupOpen is set only the popup is drawn and no step runs, so the result message
		// from step 3 or 4 shows before step 5 or 6 acts.
		if (GameBase.popupOpen) {
			drawPopup(164, 2);
		} else {
			int pick = 0;
			// confirmStep: 0 picks 材料 or 金币, 1 and 2 show the cost, 3 and 4 confirm, 5 plays the
			// failure effect, 6 returns to state 4.
			if (confirmStep == 1) {
				Dialog.drawWrappedText(GameBase.graphics, Stats.materialText(Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 7, false))+ "金币：" + Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false) , 15597476, 9,
						38, 158, 138);
				// 65536 backs out to state 4 at once. 49184 first reveals the whole text, then
				// turns pages, and only on the last page moves on.
				if (isKeyPressed( 65536)) {
					Dialog.reset(false);
					state = 4;
					confirmStep = 0;
				} else if (isKeyPressed(49184)) {
					if (!Dialog.isTextShown()) {
						Dialog.showAllText();
					} else {
						if (Dialog.nextPage()) {
							return;
						}

						Dialog.reset(false);
						confirmStep = 3;
					}
				}
			} else if (confirmStep == 2) {
				Dialog.drawWrappedText(GameBase.graphics, "合成需要" + Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false) + "金币。", 15597476, 9, 38, 158, 138);
				if (isKeyPressed( 65536)) {
					Dialog.reset(false);
					state = 4;
					confirmStep = 0;
				} else if (isKeyPressed(49184)) {
					if (!Dialog.isTextShown()) {
						Dialog.showAllText();
					} else {
						if (Dialog.nextPage()) {
							return;
						}

						Dialog.reset(false);
						confirmStep = 4;
					}
				}
			} else {
				int result;
				if (confirmStep == 3) {
					if ((result = showConfirmDialog("合成" + Stats.itemNames[Dialog.selectedIndex()] + "？", "确定", "取消")) == 1) {
						// Attribute 7 of the item feeds the material text, check and consumption;
						// attribute 8 is the gold cost that is checked and subtracted.
						if (Stats.hasMaterials(Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 7, false)) && Stats.hasGold(Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false))) {
							lastSave = Stats.itemNames[Dialog.selectedIndex()] + "合成成功。";
							Stats.addItem(Stats.inventory[Dialog.selectedIndex()], 1);
							Stats.consumeMaterials(Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 7, false));
							Stats.gold -= Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false);
							// The material route lowers every unfinished counter from index 1 by
							// 3; index 0 is never touched.
							for (int j = 1; j < Stats.counters.length; j++) {
								if (!Stats.isFinished(Stats.counters[j])) {
									Stats.counters[j] -= 3;
								}
							}
						} else {
							lastSave = "合成失败，材料不足。";
						}

						Dialog.reset(false);
						GameBase.popupOpen = true;
						// Step 3 goes to step 6 whether or not the craft worked; only a failed
						// gold craft passes through step 5 and its effect.
						confirmStep = 6;
					} else if (result == 2) {
						confirmStep = 0;
						Dialog.reset(false);
						state = 4;
					}
				} else if (confirmStep == 4) {
					if ((result = showConfirmDialog("合成" + Stats.itemNames[Dialog.selectedIndex()] + "？", "确定", "取消")) == 1) {
						if (Stats.hasGold(Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false))) {
							Stats.gold -= Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false);
							lastSave = Stats.itemNames[Dialog.selectedIndex()] + "合成成功。";
							Stats.addItem(Stats.inventory[Dialog.selectedIndex()], 1);
							for (int j = 1; j < Stats.counters.length; j++) {
								if (!Stats.isFinished(Stats.counters[j])) {
									// The gold route sets every unfinished counter from index 1 to
									// -1 instead.
									Stats.counters[j] = -1;
								}
							}
							confirmStep = 6;
						} else {
							lastSave = "合成失败，金币不足。";
							confirmStep = 5;
						}

						Dialog.reset(false);
						GameBase.popupOpen = true;
					} else if (result == 2) {
						confirmStep = 0;
						Dialog.reset(false);
						state = 4;
					}
				} else if (confirmStep == 5) {
					Effects.show(0);
					confirmStep = 6;
					Dialog.reset(false);
				} else if (confirmStep == 6) {
					confirmStep = 0;
					Dialog.reset(false);
					state = 4;
				} else if ((result = showConfirmDialog("请选择合成方式", "材料", "金币")) == 1) {
					confirmStep = 1;
					Dialog.reset(false);
				} else if (result == 2) {
					confirmStep = 2;
					Dialog.reset(false);
				}
			}
		}
	}

	// 角色处于初始动作时，按 counters[1] 切换到对应的动作组
	private static void updateMapLayout() {
		switch (Stats.counters[1]) {
		case 0:
		case 3:
		case 6:
			// Switches only when actor 0 sits on frame 0 of animation 0, 19 or 36, so a running
			// animation is not cut. counters[1] mod 3 picks 0/1, 36/37 or 19/20, and values
			// outside 0..8 change nothing.
			if (GameBase.actors[0].animation == 0 && GameBase.actors[0].frame == 0 || GameBase.actors[0].animation == 19 && GameBase.actors[0].frame == 0
					|| GameBase.actors[0].animation == 36 && GameBase.actors[0].frame == 0) {
				GameBase.actors[0].setAnimation(0, 0);
				GameBase.actors[1].setAnimation(1, 0);
			}
			break;
		case 1:
		case 4:
		case 7:
			if (GameBase.actors[0].animation == 0 && GameBase.actors[0].frame == 0 || GameBase.actors[0].animation == 19 && GameBase.actors[0].frame == 0
					|| GameBase.actors[0].animation == 36 && GameBase.actors[0].frame == 0) {
				GameBase.actors[0].setAnimation(36, 0);
				GameBase.actors[1].setAnimation(37, 0);
			}
			break;
		case 2:
		case 5:
		case 8:
			if (GameBase.actors[0].animation == 0 && GameBase.actors[0].frame == 0 || GameBase.actors[0].animation == 19 && GameBase.actors[0].frame == 0
					|| GameBase.actors[0].animation == 36 && GameBase.actors[0].frame == 0) {
				GameBase.actors[0].setAnimation(19, 0);
				GameBase.actors[1].setAnimation(20, 0);
			}
		}

	}

	/**
	 * The slot keeps its own animation number for groups 0 and 1 and moves up by 19 for group 2;
	 * counters[1] outside 0..8 leaves it as is.
	 */
	public static void applyLayoutSlot(int slot) {
		switch (Stats.counters[1]) {
		case 0:
		case 3:
		case 6:
			GameBase.actors[slot].setAnimation(slot, 0);
			break;
		case 1:
		case 4:
		case 7:
			GameBase.actors[slot].setAnimation(slot + 0, 0);
			break;
		case 2:
		case 5:
		case 8:
			GameBase.actors[slot].setAnimation(slot + 19, 0);
		}

	}

	// 道具界面：使用、设置快捷键、丢弃
	private void updateItemMenu() {
		int result;
		int pick;
		Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
		Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
		Dialog.drawSoftKeys(GameBase.graphics, "确定", "返回");
		Dialog.drawCenteredText(GameBase.graphics, "道具", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
		Dialog.drawList(GameBase.graphics, Stats.itemNames, (String[]) null, Stats.itemCounts, 6, 35, 164, 4);
		Draw.drawBox(GameBase.graphics, 6, 141, 164, 48, 6907220, 14593146);
		Draw.drawBox(GameBase.graphics, 7, 143, 162, 44, 9600109, 8020827);
		if (learned) {
			drawPopup(164, 4);
		} else if (GameBase.popupOpen) {
			// Only tab 1 gets the use/shortcut/drop menu. Every other tab offers just dropping,
			// which is refused when attribute 8 is 0 or less.
			if (buyCount != 1) {
				if (Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false) > 0) {
					result = showConfirmDialog("是否丢弃此物品？", "确定", "取消");
				} else {
					result = showConfirmDialog("此物品不能丢弃。", "确定", "返回");
				}

				if (result == 1) {
					if (Stats.getAttribute(Stats.inventory[Dialog.selectedIndex()], 8, false) > 0) {
						Stats.dropItem(Stats.inventory[Dialog.selectedIndex()]);
						Stats.refreshInventory();
						// Reloads the current tab's list so the dropped item disappears.
						Stats.loadCategory(buyCount + 9);
					}

					Dialog.reset(false);
					GameBase.popupOpen = false;
				} else if (result == 2) {
					Dialog.reset(false);
					GameBase.popupOpen = false;
				}
			} else {
				switch (equipPage) {
				case 0:
					String discardLabel = "丢弃";
					String quickLabel = "快捷";
					String useLabel = "使用";
					Draw.drawBox(GameBase.graphics, 6, 83, 164, 42, 6907220, 16635556);
					Draw.drawBox(GameBase.graphics, 9, 86, 158, 36, 16568212, 16707534);
					if (actionCursor == 0) {
						Draw.drawBox(GameBase.graphics, 14, 93, 46, 25, 16707534, 13549230);
					} else if (actionCursor == 1) {
						Draw.drawBox(GameBase.graphics, 60, 93, 46, 25, 16707534, 13549230);
					} else if (actionCursor == 2) {
						Draw.drawBox(GameBase.graphics, 106, 93, 46, 25, 16707534, 13549230);
					}

					Dialog.drawOutlinedText(GameBase.graphics, useLabel, 14 + (46 - Drawable.font.stringWidth(useLabel) >> 1), 93 + (25 - Drawable.fontHeight >> 1), 15597476, 6764371, 20);
					Dialog.drawOutlinedText(GameBase.graphics, quickLabel, 60 + (46 - Drawable.font.stringWidth(quickLabel) >> 1), 93 + (25 - Drawable.fontHeight >> 1), 15597476, 6764371, 20);
					Dialog.drawOutlinedText(GameBase.graphics, discardLabel, 106 + (46 - Drawable.font.stringWidth(discardLabel) >> 1), 93 + (25 - Drawable.fontHeight >> 1), 15597476, 6764371, 20);
					// 1 使用，2 快捷，3 丢弃，0 未选择
					int choice;
					int action;
					if (isKeyPressed(49184)) {
						Dialog.reset(false);
						// The cursor is reset to 0 on every confirm, so the menu reopens on 使用.
						if (actionCursor == 0) {
							actionCursor = 0;
							choice = 1;
						} else if (actionCursor == 1) {
							actionCursor = 0;
							choice = 2;
						} else {
							actionCursor = 0;
							choice = 3;
						}
					} else {
						// 4112 moves left and 8256 moves right, clamped to 0..2 without wrapping.
						if (isKeyPressed(4112)) {
							if (actionCursor > 0) {
								--actionCursor;
							}
						} else if (isKeyPressed(8256) && actionCursor < 2) {
							++actionCursor;
						}

						choice = 0;
					}

					if ((action = choice) == 1) {
						Stats.useItem(Stats.inventory[Dialog.selectedIndex()]);
						GameBase.popupOpen = false;
						// Read after useItem: item 53 leaves the menu, reloads stage images,
						// resets every entity and returns to screen 7.
						if (Stats.inventory[Dialog.selectedIndex()] == 53) {
							Dialog.reset(false);
							Stats.refreshInventory();
							state = 0;
							cursor = 0;
							buyCount = 0;
							Dialog.resetSelection();
							loadStageImages(GameBase.stage);

							for (pick = 0; pick < GameBase.entities.length; ++pick) {
								GameBase.entities[pick].reset();
							}

							updateMapLayout();
							GameBase.screen = 7;
						} else {
							Stats.refreshInventory();
							Stats.loadCategory(buyCount + 9);
						}
					} else if (action == 2) {
						Dialog.reset(false);
						equipPage = 1;
					} else if (action == 3) {
						Dialog.reset(false);
						equipPage = 2;
					}
					break;
				case 1:
					if ((result = showConfirmDialog("设置使用快捷键", "*键", "#键")) == 1) {
						// An item can sit on only one shortcut key; setting one key clears the
						// other to -1 when they match.
						if ((Stats.starShortcut = Stats.inventory[Dialog.selectedIndex()]) == Stats.poundShortcut) {
							Stats.poundShortcut = -1;
						}

						Dialog.reset(false);
						GameBase.popupOpen = false;
						learned = true;
						lastSave = "快捷键设置成功";
						equipPage = 0;
						// Flag 4 at 2 advances to 3 and countdown restarts at 0.
						if (Stats.getFlag(4) == 2) {
							Stats.setFlag(4, 3);
							countdown = 0;
						}
					} else if (result == 2) {
						Stats.poundShortcut = Stats.inventory[Dialog.selectedIndex()];
						if (Stats.starShortcut == Stats.poundShortcut) {
							Stats.starShortcut = -1;
						}

						Dialog.reset(false);
						GameBase.popupOpen = false;
						learned = true;
						lastSave = "快捷键设置成功";
						equipPage = 0;
						if (Stats.getFlag(4) == 2) {
							Stats.setFlag(4, 3);
							countdown = 0;
						}
					}
					break;
				case 2:
					if ((result = showConfirmDialog("是否丢弃此物品？", "确定", "取消")) == 1) {
						Stats.dropItem(Stats.inventory[Dialog.selectedIndex()]);
						Stats.refreshInventory();
						Stats.loadCategory(buyCount + 9);
						Dialog.reset(false);
						GameBase.popupOpen = false;
						equipPage = 0;
					} else if (result == 2) {
						Dialog.reset(false);
						GameBase.popupOpen = false;
						equipPage = 0;
					}
				}
			}

			// Checked after the page logic, so the back key closes the popup from any page and
			// resets it to page 0.
			if (isKeyPressed( 65536)) {
				GameBase.popupOpen = false;
				Dialog.reset(false);
				equipPage = 0;
			}
		} else {
			Dialog.drawWrappedText(GameBase.graphics, Stats.getDescription(Stats.inventory[Dialog.selectedIndex()], false), 15597476, 8, 144, 160, 42);
			// Once the page is fully shown, it turns by itself whenever Input.elapsed(20) reports
			// true.
			if (Dialog.isTextShown() && Input.elapsed( 20)) {
				Dialog.nextPage();
			}

			if (isKeyPressed( 65536)) {
				Dialog.reset(false);
				Dialog.resetSelection();
				Stats.refreshInventory();
				state = 4;
			} else if (isKeyPressed(49184)) {
				// Item 42 and an empty list (inventory[0] below 0) never open the action popup.
				if (Stats.inventory[Dialog.selectedIndex()] == 42 || Stats.inventory[0] < 0) {
					return;
				}

				GameBase.popupOpen = true;
				Dialog.reset(false);
			} else if (isKeyPressed(1028)) {
				Dialog.reset(false);
				Dialog.selectPrevious();
			} else if (isKeyPressed(2304)) {
				Dialog.reset(false);
				Dialog.selectNext();
			}
		}
	}

	private void updateEquipMenu() {
		drawMenu(new String[] { "装备", "武器", "护腕", "衣服", "鞋" }, buyCount, true, true, -1);

		for (int i = 0; i < 5; ++i) {
			// i + 1 << 4 is (i + 1) * 16, giving 16, 32, ... 80 for the five rows.
			Draw.drawRegion(GameBase.graphics, equipTabImage, 32, 56 + i * 26, 16, 15, i + 1 << 4, 0);
		}

		if (isKeyPressed( 65536)) {
			state = 0;
			buyCount = 0;
		} else if (isKeyPressed(49184)) {
			// Tabs 0..3 map to categories 5..8 before entering state 11.
			Stats.loadCategory(buyCount + 5);
			state = 11;
		}

		// 5140 and 10560 wrap the tab through 0..3.
		if (isKeyPressed( 5140)) {
			--buyCount;
			if (buyCount < 0) {
				buyCount = 3;
			}
		} else if (isKeyPressed( 10560)) {
			++buyCount;
			if (buyCount > 3) {
				buyCount = 0;
			}
		}

	}

	static boolean archiveBusy = false;
	private String archiveStorePrefix;
	public static String aboutText;
	public static String aboutTitle;
	private boolean[] archiveUsed;

	static {
		aboutText = null;
		aboutTitle = null;
	}

	// 存档界面：读取或删除三个存档位
	private void updateArchiveMenu() {
		int i1 = 0;
		Draw.fillScreen(GameBase.graphics, 0);
		GameBase.graphics.drawImage(splashImages[2], 0, 0, 20);
		Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
		Dialog.drawCenteredText(GameBase.graphics, "存档记录", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);

		for (i1 = 0; i1 < 3; ++i1) {
			Draw.drawBox(GameBase.graphics, -1, 41 + i1 * 50, 162, 48, 16777215, 6505252);
			if (archiveCursor == i1) {
				Draw.drawBox(GameBase.graphics, -1, 44 + i1 * 50, 156, 42, 3217276, 9207808);
				if (archiveUsed[i1]) {
					Dialog.drawCenteredText(GameBase.graphics, "存档记录" + (i1 + 1), -1, 41 + (48 - Drawable.fontHeight >> 1) + i1 * 50, 15597476, 7553536, 20);
				} else {
					Dialog.drawCenteredText(GameBase.graphics, "无存档记录", -1, 41 + (48 - Drawable.fontHeight >> 1) + i1 * 50, 15597476, 7553536, 20);
				}
			} else if (archiveUsed[i1]) {
				Dialog.drawCenteredText(GameBase.graphics, "存档记录" + (i1 + 1), -1, 41 + (48 - Drawable.fontHeight >> 1) + i1 * 50, 16776960, 6362880, 20);
			} else {
				Dialog.drawCenteredText(GameBase.graphics, "无存档记录", -1, 41 + (48 - Drawable.fontHeight >> 1) + i1 * 50, 16776960, 6362880, 20);
			}
		}

		Dialog.drawSoftKeys(GameBase.graphics, "确定", "返回");
		int result;
		// archiveMode 0 moves through the slots, 1 asks read or delete, 2 confirms deletion. It is
		// static, so the mode and cursor outlive one EquipMenu.
		switch (archiveMode) {
		case 0:
			if (isKeyPressed(49184)) {
				if (archiveUsed[archiveCursor]) {
					Dialog.reset(false);
					archiveMode = 1;
				} else {
					// An empty slot starts a new game directly instead of opening the read/delete
					// dialog.
					initGame(false);
					Dialog.reset(false);
					GameBase.screen = 2;
				}
			} else if (isKeyPressed( 65536)) {
				GameBase.screen = 5;
			}

			if (isKeyPressed( 5140)) {
				--archiveCursor;
				if (archiveCursor < 0) {
					archiveCursor = 2;
				}
			} else if (isKeyPressed( 10560)) {
				++archiveCursor;
				if (archiveCursor > 2) {
					archiveCursor = 0;
				}
			}
			break;
		case 1:
			if ((result = showConfirmDialog("存档" + (archiveCursor + 1), "读取", "删除")) == 1) {
				initGame(true);
				loadGame(archiveCursor);
				Dialog.reset(false);
				GameBase.screen = 2;
			} else if (result == 2) {
				Dialog.reset(false);
				archiveMode = 2;
			}

			// Back returns to the slot list from either dialog, even in a frame where the dialog
			// also answered.
			if (isKeyPressed( 65536)) {
				archiveMode = 0;
			}
			break;
		case 2:
			result = showConfirmDialog("是否删除存档" + (archiveCursor + 1) + "数据？", "确定", "返回");
			if (result == 1) {
				try {
					// Store names use the 0-based slot while the screen shows slot + 1. A failed
					// delete is ignored and the slot is still marked empty.
					RecordStore.deleteRecordStore(archiveStorePrefix + archiveCursor);
				} catch (RecordStoreException e) {
				}

				archiveUsed[archiveCursor] = false;
				Dialog.reset(false);
				archiveMode = 0;
			} else if (result == 2) {
				archiveMode = 0;
				Dialog.reset(false);
			}

			if (isKeyPressed( 65536)) {
				archiveMode = 0;
			}
		}

	}

	// 开启音乐询问界面
	private void updateSoundMenu() {
		switch (questIndex) {
		case 0:
			// The prompt appears one frame after entry. questIndex is reset on either answer, so
			// the next visit starts over.
			questIndex = 1;
			break;
		case 1:
			Draw.fillScreen(GameBase.graphics, 0);
			GameBase.graphics.drawImage(splashImages[1], 0, 0, 20);
			Dialog.drawCenteredText(GameBase.graphics, "关闭音乐游戏更加流畅", -1, 208 - Drawable.fontHeight - 40, 16770143, 0, 20);
			Dialog.drawCenteredText(GameBase.graphics, "是否开启音乐？", -1, 170 + (26 - Drawable.fontHeight >> 1), 16770143, 0, 20);
			Dialog.drawSoftKeys(GameBase.graphics, "是", "否");
			// Reads raw keyState bits, 32768 for yes and 65536 for no; both answers go to screen
			// 6.
			if ((GameBase.keyState & 32768) != 0) {
				GameBase.screen = 6;
				audio.play("cg", false, 1);
				GameBase.musicOn = true;
				questIndex = 0;
			} else if ((GameBase.keyState & 65536) != 0) {
				GameBase.screen = 6;
				GameBase.musicOn = false;
				questIndex = 0;
			}
		}

	}
}
