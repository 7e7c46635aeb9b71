package main;
import javax.microedition.lcdui.Image;

import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.Input;
import unnamed.Menu;
import unnamed.StreamUtil;

public final class EquipMenu extends GameBase implements Drawable {
	public static Image bossImage;
	public static Image ballImage;
	private Image arrowImage;
	public static Image buttonImage2;
	public static Image panelImage;
	private static Image dialogBar;
	public static Image highlightImage;
	public static Image arrowImage3;
	public static Image lockImage;
	private Menu audio = new Menu();
	public static boolean loaded = false;
	static boolean busy = false;
	private static byte pendingState;
	private static boolean cursorVisible = false;
	public static String aboutText = null;
	public static String aboutTitle = null;
	public static byte difficulty = 0;
	private int idleCount;
	private int cursorIndex;
	static int cursorX = 0;
	public static boolean[] flags = new boolean[5];
	static byte[] flagBits = new byte[31];
	static boolean exitRequested = false;
	static boolean exitFlag = false;
	static int selectedIndex;
	static int chosenMap = -1;
	private boolean learned;
	private static String lastSave;
	private static boolean confirmPending;
	public static boolean debugMode;
	int fadeCount;
	private int dialogTimer;
	private static int dialogIndex;
	static String[] dialogLines;
	static int keyState;
	private static int dialogType;
	private boolean portraitLoaded;
	private boolean fullScreen;
	private int actionCursor;
	static int countdown;

	/**
	 * Loads the task, resource and dialog tables, then resets all progress to a new-game state;
	 * fullInit picks the level-1 start, otherwise a level-30 profile with full gold and
	 * experience.
	 */
	private void initGame(boolean fullInit) {
		Assets.taskData = StreamUtil.loadInts("/TaskDate.bin");
		Assets.resourceNames = StreamUtil.loadStrings("/resName.bin");
		Assets.resourceDescriptions = StreamUtil.loadStrings("/resabout.bin");
		Assets.dialogData = StreamUtil.loadDialog("/dalog.bin");
		Assets.taskTexts = StreamUtil.loadTexts("/TaskText.bin");
		// Progress goes into a separate copy so the loaded taskData table stays unchanged.
		Assets.taskStates = new int[Assets.taskData.length];
		System.arraycopy(Assets.taskData, 0, Assets.taskStates, 0, Assets.taskStates.length);
		Assets.taskCursor = 0;
		Assets.taskScroll = 0;
		Assets.taskTimer = 0;
		// Entry 0 starts at 0 and every other entry at 10; finishing some accept dialogs later
		// sets an entry to 9 to open that map.
		flagBits[0] = 0;
		for(int i = 1; i < flagBits.length; i++) {
			flagBits[i] = 10;
		}

		if(fullInit) {
			Assets.resourceData = StreamUtil.loadInts("/res1.bin");
			Assets.equipSlots[0] = -1;
			Assets.equipSlots[1] = 0;
			Assets.equipSlots[2] = 11;
			Assets.equipSlots[3] = 9;
			Assets.equipSlots[4] = 10;
			for(int i = 0; i < Assets.skillLevels.length; i++) {
				Assets.skillLevels[i] = 1;
			}

			Assets.playerLevel = 1;
			Assets.gold = 0;
			Assets.experience = 0;
			GameBase.stageId = 101;
		} else {
			Assets.resourceData = StreamUtil.loadInts("/res2.bin");
			Assets.equipSlots[0] = -1;
			Assets.equipSlots[1] = 6;
			Assets.equipSlots[2] = 17;
			Assets.equipSlots[3] = 15;
			Assets.equipSlots[4] = 16;
			Assets.skillLevels[0] = 10;
			Assets.skillLevels[1] = 10;
			Assets.skillLevels[2] = 10;
			Assets.skillLevels[3] = 3;
			Assets.playerLevel = 30;
			Assets.gold = 1000000;
			Assets.experience = 1000000;
			GameBase.stageId = 1;
		}

		// Placed after both branches so one computation covers either starting profile.
		Assets.maxHealth = Assets.computeMaxHealth();
		Assets.maxMana = Assets.computeMaxMana();
		Assets.currentTask = 0;
		Assets.taskPage = 0;
		Assets.selectedItem = -1;
		Assets.selectedSkill = -1;

		for(int i = 0; i < Assets.inventory.length; i++) {
			Assets.inventory[i] = 0;
		}

		GameBase.freshStart = true;
		GameBase.firstFrame = true;
		Assets.eventFlag = false;
		chosenMap = -1;
		confirmPending = false;
		GameBase.paused = false;
		selectedIndex = 0;
		GameBase.dialogActive = false;
		difficulty = 0;
		idleCount = 0;
		exitRequested = false;
		cursorVisible = false;
		dialogTimer = 0;
		cursorIndex = 0;
	}

	/**
	 * Only state 9 reacts; the low 16 bits of the key select the menu entry.
	 */
	private void handleKeys(int key) {
		switch(GameBase.gameState) {
		case 9:
			switch(key & 0xFFFF) {
			case 1:
			case 36:
				GameBase.gameState = 7;
				GameBase.stateTimer = 0;
				loadStageImages(GameBase.stageId);

				for(int i = 0; i < GameBase.actors.length; i++) {
					GameBase.actors[i].reset();
				}

				updateMapLayout();
				if(GameBase.soundEnabled) {
					if(GameBase.stageId == 101) {
						audio.play("menu", true, 1);
					} else {
						audio.play("gate", true, 1);
					}
				} else {
					audio.stop();
				}
				break;
			case 2:
				loadResources2();
				break;
			case 3:
				GameBase.soundEnabled = !GameBase.soundEnabled;
				break;
			case 4:
				GameBase.gameState = 11;
				pendingState = 3;
				break;
			case 5:
				GameBase.gameState = 0;
			}
		}

	}

	/**
	 * Moves the selection to index and clears its offset, scroll and timer so the list redraws
	 * from the top.
	 */
	public static void resetSelection(int index) {
		GameBase.selection = index;
		GameBase.selectionOffset = 0;
		GameBase.scrollOffset = 0;
		GameBase.selectionTimer = 0;
	}

	/**
	 * A new scene is ignored while another dialog is open. dialogIndex and dialogType are kept
	 * after a dialog closes, so asking for the same scene and type again returns at once.
	 */
	public static void openScene(int sceneIndex, int sceneType) {
		if(sceneIndex == dialogIndex && dialogType == sceneType) {
			return;
		}

		if(!GameBase.dialogActive) {
			dialogType = sceneType;
			keyState = 0;
			dialogIndex = sceneIndex;
			GameBase.dialogActive = true;
			Dialog.resetText(false);
			switch(dialogType) {
			case 0:
				dialogLines = Assets.getStoryLines(dialogIndex);
				return;
			case 1:
				dialogLines = Assets.getAcceptLines(dialogIndex);
				return;
			case 2:
				dialogLines = Assets.getFinishLines(dialogIndex);
			default:
				return;
			}
		}
	}

	/**
	 * Shows the current dialog line with its speaker's portrait and applies the dialog's effects
	 * once its last line is dismissed.
	 */
	private void drawDialog() {
		if(!GameBase.dialogActive) {
			return;
		}

		int colorBright = 16777215;
		// The speaker is looked up once per line; portraitLoaded is cleared when the line advances
		// so the next line looks again.
		if(!portraitLoaded) {
			EquipMenu menu = this;
			String speaker = "";

			// the speaker's name is the text up to and including the full-width colon
			int charIndex = 0;
			// If there is no colon, the whole line becomes the speaker and matches no portrait.
			do {
				speaker = (new StringBuffer(String.valueOf(speaker))).append(dialogLines[keyState].charAt(charIndex)).toString();
			} while(dialogLines[keyState].charAt(charIndex++) != '\uFF1A' && charIndex < dialogLines[keyState].length());

			String portraitFile = "";
			menu.portraitLoaded = true;
			menu.fullScreen = false;
			if(speaker.equals("\u609F\u7F18\uFF1A")) {
				portraitFile = "head1.png";
				menu.fullScreen = true;
			} else if(speaker.equals("\u65B9\u4E08\uFF1A")) {
				portraitFile = "head2.png";
			} else if(speaker.equals("\u8FBE\u6469\u9662\u9996\u5EA7\uFF1A")) {
				portraitFile = "head3.png";
			} else if(speaker.equals("\u85CF\u7ECF\u9601\u7BA1\u4E8B\uFF1A")) {
				portraitFile = "head4.png";
			} else if(speaker.equals("\u6728\u4EBA\u5DF7\u7BA1\u4E8B\uFF1A")) {
				portraitFile = "head5.png";
			} else if(speaker.equals("\u4E91\u6E38\u50E7\u4EBA\uFF1A")) {
				portraitFile = "head6.png";
			} else if(speaker.equals("\u82E6\u884C\u50E7\uFF1A")) {
				portraitFile = "head7.png";
			} else if(speaker.equals("\u884C\u8D70\u5546\u4EBA\uFF1A")) {
				portraitFile = "head8.png";
			} else if(speaker.equals("\u4E03\u661F\u9053\u4EBA\uFF1A")) {
				portraitFile = "head9.png";
			} else if(speaker.equals("\u77F3\u517D\u5929\uFF1A")) {
				portraitFile = "head10.png";
			} else if(speaker.equals("\u6155\u5BB9\u901A\u5929\uFF1A")) {
				portraitFile = "head11.png";
			} else {
				menu.portraitLoaded = false;
			}

			try {
				if(menu.portraitLoaded) {
					menu.arrowImage = Image.createImage((new StringBuffer("/")).append(portraitFile).toString());
				}
			} catch(Exception ignored) {
			}
		}

		if(portraitLoaded) {
			// The first speaker's portrait sits at the left edge, all others at the right edge;
			// each one's bottom is at y = 160.
			if(fullScreen) {
				Draw.drawImage(GameBase.graphics, arrowImage, 0, 160 - arrowImage.getHeight());
			} else {
				Draw.drawImage(GameBase.graphics, arrowImage, 176 - arrowImage.getWidth(), 160 - arrowImage.getHeight());
			}
		}

		Draw.drawImage(GameBase.graphics, dialogBar, 0, 158);
		byte boxWidth = 50;
		// Centers two text lines in the 50-pixel bar, e.g. a line height of 12 puts the text at
		// 158 + (50 - 24) / 2 = 171.
		Dialog.drawText(GameBase.graphics, dialogLines[keyState], colorBright, 8, 158 + (boxWidth - (Drawable.lineHeight << 1) >> 1), 160, (Drawable.lineHeight << 1));
		if(isKeyPressed(49184)) {
			// One press finishes the typing, the next turns the page, and only after the last page
			// does it go to the next line.
			if(!Dialog.isTextComplete()) {
				Dialog.completeText();
			} else if(!Dialog.nextPage()) {
				Dialog.resetText(false);
				++keyState;
				// Drops the portrait before collecting so only one portrait image is held at a
				// time.
				arrowImage = null;
				portraitLoaded = false;
				System.gc();
				// Past the last line the dialog closes and its effects run once.
				if(keyState >= dialogLines.length) {
					keyState = 0;
					GameBase.dialogActive = false;
					dialogLines = null;
					switch(dialogType) {
					case 0:
						switch(dialogIndex) {
							// Falls through to the return, so 11 only sets task 0 to state 1.
							case 11:
								Assets.setTaskState(0, 1);
							case 12:
							default:
								return;
							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
								// Scenes 13 to 17 finish the current task only when all five flags
								// are set.
								for(int i = 0; i < 5; ++i) {
									if(!flags[i]) {
										return;
									}
								}

								Assets.setTaskState(Assets.currentTask, 3);
								countdown = 0;
								difficulty = 1;
								selectedIndex = 0;
								return;
						}
					case 1:
						if(Assets.getTaskState(dialogIndex) == 2) {
							Assets.setTaskState(dialogIndex, 3);
						} else {
							Assets.setTaskState(dialogIndex, 2);
							if(Assets.getTaskState(dialogIndex) == 1) {
								Assets.refreshTasks();
							}
						}

						// These accept dialogs open a map by setting its entry to 9 and announce
						// it with that map's name.
						if(dialogIndex == 1) {
							flagBits[1] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[1]).toString());
						} else if(dialogIndex == 13) {
							flagBits[6] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[6]).toString());
						} else if(dialogIndex == 20) {
							flagBits[10] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[10]).toString());
						} else if(dialogIndex == 23) {
							flagBits[26] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[26]).toString());
						} else if(dialogIndex == 24) {
							flagBits[17] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[17]).toString());
						} else if(dialogIndex == 25) {
							flagBits[25] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[25]).toString());
						} else if(dialogIndex == 26) {
							flagBits[14] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[14]).toString());
						} else if(dialogIndex == 27) {
							flagBits[15] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[15]).toString());
						} else if(dialogIndex == 28) {
							flagBits[16] = 9;
							addMessage((new StringBuffer("\u5F00\u542F\u65B0\u573A\u666F ")).append(mapNames[16]).toString());
						}

						return;
					case 2:
						Assets.setTaskState(dialogIndex, 4);
						Assets.completeTask(dialogIndex);
						Assets.addItem(Assets.getRewardItem(dialogIndex), Assets.getRewardItemCount(dialogIndex));
						if(Assets.getRewardGold(dialogIndex) > 0) {
							Assets.addGold(Assets.getRewardGold(dialogIndex));
							addMessage((new StringBuffer("\u83B7\u5F97")).append(Assets.getRewardGold(dialogIndex)).append("\u91D1\u5E01").toString());
						}

						if(Assets.getRewardExp(dialogIndex) > 0) {
							Assets.addExp(Assets.getRewardExp(dialogIndex));
							addMessage((new StringBuffer("\u83B7\u5F97")).append(Assets.getRewardExp(dialogIndex)).append("\u7ECF\u9A8C").toString());
						}

						// dialogActive was cleared above, so this openScene call opens the next
						// task's accept dialog right away.
						if(Assets.isChained(dialogIndex)) {
							Assets.setTaskState(Assets.currentTask = Assets.getNextTask(dialogIndex), 1);
							Assets.startTask(Assets.currentTask);
							openScene(Assets.currentTask, 1);
							if(Assets.getExtraTask(dialogIndex) > 0) {
								Assets.setTaskState(Assets.getExtraTask(dialogIndex), 1);
							}
						} else if(Assets.getNextTask(dialogIndex) > 0) {
							Assets.setTaskState(Assets.getNextTask(dialogIndex), 1);
						}
					}
				}
			}
		}

	}

	private void drawPopup(int width, int lineCount) {
		// -1 means full screen width.
		if(width == -1) {
			width = 176;
		}

		// Height is the lines plus a 6-pixel border on each side, e.g. 3 lines of 12 give 48.
		// Panels are centered on the 176 x 208 screen: a full-width box of 48 is drawn at (0, 80).
		int boxHeight = lineCount * Drawable.lineHeight;
		byte borderSize = 6;
		boxHeight += (borderSize << 1);
		Draw.drawPanel(GameBase.graphics, 176 - width >> 1, 208 - boxHeight >> 1, width, boxHeight, 16756737, 16354824);
		Draw.drawPanel(GameBase.graphics, 176 - (width - 2) >> 1, 208 - (boxHeight - 2) >> 1, width - 2, boxHeight - 2, 16354824, 9324073);
		int textBoxWidth = width - Drawable.charWidth;
		int textBoxHeight = boxHeight - 8;
		int textX = 176 - (width - 2 - Drawable.charWidth) + 4 >> 1;
		int textY = 208 - textBoxHeight + 4 >> 1;
		Dialog.drawText(GameBase.graphics, lastSave, 16777215, textX, textY, textBoxWidth, textBoxHeight);
		if(isKeyPressed(114720)) {
			if(!Dialog.isTextComplete()) {
				Dialog.completeText();
			} else if(!Dialog.nextPage()) {
				// Closing the popup also clears learned and returns the selection to the first
				// entry.
				Dialog.resetText(false);
				GameBase.dialogActive = false;
				learned = false;
				resetSelection(0);
			}
		}

	}

	/**
	 * Returns 0 while waiting, 1 when confirmed on the left button and 2 on the right button.
	 */
	private int showConfirmDialog(String message, String okText, String cancelText) {
		Draw.drawPanel(GameBase.graphics, 0, 73, 176, 62, 16756737, 16354824);
		Draw.drawPanel(GameBase.graphics, 3, 76, 170, 56, 16354824, 9324073);
		Draw.drawPanel(GameBase.graphics, -1, 78, 166, 24, 16354824, 9710356);
		int msgTextX = 176 - (174 - Drawable.charWidth) + 4 >> 1;
		int msgTextY = 78 + (24 - Drawable.lineHeight >> 1);
		Dialog.drawText(GameBase.graphics, message, 16777215, msgTextX, msgTextY, 176 - Drawable.charWidth, Drawable.lineHeight);
		if(actionCursor == 0) {
			Draw.drawPanel(GameBase.graphics, 8, 103, 54, 25, 16354824, 9710356);
		} else if(actionCursor == 1) {
			Draw.drawPanel(GameBase.graphics, 115, 103, 54, 25, 16354824, 9710356);
		}

		int okX = 8 + (54 - Drawable.font.stringWidth("\u786E\u5B9A") >> 1);
		int okY = 103 + (25 - Drawable.lineHeight >> 1);
		Dialog.drawLabel(GameBase.graphics, okText, okX, okY, 16777215, 0, 20);
		okX = 115 + (54 - Drawable.font.stringWidth("\u786E\u5B9A") >> 1);
		okY = 103 + (25 - Drawable.lineHeight >> 1);
		Dialog.drawLabel(GameBase.graphics, cancelText, okX, okY, 16777215, 0, 20);
		if(Dialog.isTextComplete() && Input.elapsed(10)) {
			Dialog.nextPage();
		}

		if(isKeyPressed(49184)) {
			Dialog.resetText(false);
			// The cursor goes back to the left button on either choice, so the next dialog opens
			// on it.
			if(actionCursor == 0) {
				actionCursor = 0;
				return 1;
			} else {
				actionCursor = 0;
				return 2;
			}
		} else {
			if(isKeyPressed(4112)) {
				actionCursor = 0;
			} else if(isKeyPressed(8256)) {
				actionCursor = 1;
			}

			return 0;
		}
	}
}
