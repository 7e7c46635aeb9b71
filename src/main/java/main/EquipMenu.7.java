package main;
import javax.microedition.lcdui.Image;

import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.GameState;
import unnamed.Input;

/**
 * Equipment shop screen covering upgrade, buy, sell and crafting.
 */
public final class EquipMenu extends GameBase implements Drawable
{
	public static Image[] arrowImages2 = new Image[2];
	public static Image frameImage;
	public static Image bannerImage3;
	public static Image[]itemIcons = new Image[10];
	public static Image highlightImage;
	private Image bannerImage;
	private static Image[] splashImages=new Image[10];
	private static Image coinIcon;			  // 钱币图标 
	private String[] equipMenuItems;
	private int state;
	private int cursor;
	private byte equipSlot; 
	private int buyCount;
	private int confirmStep;
	public static Image attackImage;
	public static Image buttonImage2;
	public static Image arrowImage3;
	public static Image badgeImage;
	public static Image lockImage;
	public static Image markerImage;
	public static boolean loaded=false;
	static boolean busy=false;
	static int countdown;
	static boolean exitFlag = false;
	static int chosenMap=-1;
	private static String lastSave;

	/**
	 * Runs one frame of the equipment menu, drawing it and handling a single key press. State 0 is
	 * the top menu, 1..4 are lists, 11..14 are per-item actions, and 101..103 are list-loading
	 * steps.
	 */
	private void updateMenu2()
	{
		final EquipMenu menu = this; 
		int i;

		Draw.drawImage(graphics, splashImages[2], 0, 0);
		switch (menu.state) {
		case 0:
			menu.drawMenu(menu.equipMenuItems, menu.cursor,
					true, true, -1);
			if (isKeyPressed(49184)) { // 确定
				if (menu.equipMenuItems.length == 5) {
					// In the five-entry layout, cursor 0..3 maps straight to states 101..104.
					// State 104 is crafting, so it skips the list-loading step and goes directly
					// to state 4.
					menu.state = menu.cursor + 1 + 100;
					if (menu.state == 104) {
						Stats.loadList(15); 
						menu.state=4;
					}
				} else if (menu.cursor == 0) {
					// The entries are dropped and state and cursor reset before screen 12 opens,
					// so this menu restarts from the top.
					menu.equipMenuItems = null;
					menu.cursor = 0;
					menu.state = 0;
					Dialog.setScrolling(false);
					openScreen(12);
				} else if (menu.cursor == 1) {
					menu.state = 101;
				} else if (menu.cursor == 2) {
					menu.state = 102;
				} else if (menu.cursor == 3) {
					menu.state = 103;
				} else if (menu.cursor == 4) { // 合成							
					Stats.loadList(15); 
					menu.state=4;
				}
			} else if (isKeyPressed(65536)) { // 返回
				menu.equipMenuItems = null;
				menu.cursor = 0;
				Dialog.setScrolling(false);
				menu.loadStageImages(stageIndex);
				for (i = 0; i < actors.length; i++) {
					actors[i].reset(); 
				}
				updateMapLayout();
				GameState.active = false;
				GameBase.screenState = 7;
			} else if (isKeyPressed(5140)) { // 上
				// The cursor wraps within 0..length-2, so the last entry is never selectable.
				// Titles elsewhere read entry cursor+1.
				menu.cursor--;
				if (menu.cursor < 0) {
					menu.cursor = menu.equipMenuItems.length - 2;
				}
			} else if (isKeyPressed(10560)) { // 下
				menu.cursor++;				
				if (menu.cursor > menu.equipMenuItems.length - 2) {
					menu.cursor = 0;
				}
			}			
			
			break;
		case 1:
		case 2:
		case 3:
			Dialog.drawSoftKeys(graphics, "确定", "返回");
			Dialog.drawTitle(
					graphics,
					menu.equipMenuItems[menu.cursor + 1],
					-1,
					(30 - Drawable.FONT_HEIGHT) >> 1, 15597476,
					6764371, 20);
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, menu.bannerImage, 50, 188);
			Draw.drawNumber(graphics, coinIcon, Stats.money, 70, 193, 7,
					7, 0);			
		
			Dialog.drawList(graphics, Stats.listNames, null,
					Stats.listLabels, 6, 25, 164, 4);
			Draw.drawBox(graphics, 6, 131, 164, 48, 6907220,
					14593146);
			Draw.drawBox(graphics, 7, 133, 162, 44, 9600109,
					8020827);
			Dialog.drawText(graphics, Stats.describe(Stats.listItems[Dialog.getSelected()], false),
					15597476, 8, 134, 160, 42);
			
			// The description auto-scrolls only when Input.elapsed(20) allows it, not on every
			// frame.
			if (Dialog.canScroll() && Input.elapsed(20)) {
				Dialog.scroll();
			}
			if (isKeyPressed(65536)) { // 返回
				// Returning to the top menu clears the purchase count, the list selection and the
				// loaded list.
				menu.state = 0;
				menu.buyCount = 0;				
				Dialog.clearSelection();
				Stats.clearList();
				Dialog.setScrolling(false);
			} else if (isKeyPressed(49184)) { // 确定
				if (Stats.listItems[Dialog.getSelected()] >= 0) {
					// Negative list entries cannot be opened. Adding 10 turns list view 1, 2 or 3
					// into detail state 11 (upgrade), 12 (buy) or 13 (sell).
					menu.state = menu.state + 10;
					Dialog.setScrolling(false);
				}
			} else if (isKeyPressed(1028)) { // 上
				Dialog.setScrolling(false);
				Dialog.selectPrevious();
			} else if (isKeyPressed(2304)) { // 下
				Dialog.setScrolling(false);
					Dialog.selectNext();
			}
			break;
		case 4: // 合成
			Dialog.drawSoftKeys(graphics, "确定", "返回");				
			Dialog.drawTitle(graphics, "合成", -1, 5 + ((20 - Drawable.FONT_HEIGHT) >> 1), 15597476, 6362880, 20);		
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, menu.bannerImage, 50, 188);
			Draw.drawNumber(graphics, coinIcon, Stats.money, 70, 193, 7,
					7, 0); //货币
			Dialog.drawList(graphics, Stats.listNames, null,
					null, 6, 25, 164, 4);
				Draw.drawBox(graphics, 6, 131, 164, 48, 6907220,
						14593146);
				Draw.drawBox(graphics, 7, 133, 162, 44, 9600109,
						8020827);
				// While a popup is up, it takes all input and the description is not drawn.
				if (GameBase.messageShown) {
					drawPopup(164, 2);
				} else {
					Dialog.drawText(graphics, Stats.describe(Stats.listItems[Dialog.getSelected()], false),
							15597476, 8, 134, 160, 42); //描述
					
					if (Dialog.canScroll() && Input.elapsed(20)) {
						Dialog.scroll();
					}
					if (isKeyPressed(65536)) { // 返回
						Stats.clearList();
						Dialog.setScrolling(false);
						Dialog.clearSelection();		
						menu.state = 0;
					} else if (isKeyPressed(49184)) { // 确定
						// Confirming a recipe hands control to updateCraftMenu in state 14,
						// starting at confirmStep 1.
						menu.state = 14;
						menu.confirmStep = 1;
						Dialog.setScrolling(false);
					} else if (isKeyPressed(1028)) { // 上
						Dialog.setScrolling(false);
						Dialog.selectPrevious();
					} else if (isKeyPressed(2304)) { // 下
						Dialog.setScrolling(false);
						Dialog.selectNext();
					}
				}
			break;
		case 11: // 装备升级
		Dialog.drawSoftKeys(graphics, "确定", "返回");				
		Dialog.drawTitle(graphics, Stats.listNames[Dialog.getSelected()], -1, 5 + ((20 - Drawable.FONT_HEIGHT) >> 1), 15597476, 6362880, 20);		
		Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
				14658680);
		Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
				16708041);
		Draw.drawImage(graphics, menu.bannerImage, 50, 188);
		Draw.drawNumber(graphics, coinIcon, Stats.money, 70, 193, 7,
				7, 0); //货币
		if (GameBase.messageShown) {
			drawPopup(164, 2);
		}else{
			if (menu.confirmStep == 1) {
				int i_ = menu.showConfirmDialog(
						"确定升级"
								+ Stats.listNames[Dialog.getSelected()]
								+ "吗？",
						"确定", "取消");
				if (i_ == 1) {
					
					if (Stats.getAttribute(Stats.listItems[Dialog.getSelected()], 6,
							true) >= 10) {
						lastSave = "此物品已是满级无法提升。";
						menu.confirmStep = 0;
					} else {
						if (!Stats.canAfford(Stats.upgradeCost(Stats.listItems[Dialog.getSelected()])) || !Stats.hasItem(33) || !Stats.hasItem(34)) {
							lastSave = "升级失败，金钱或材料不足。";
							menu.confirmStep = 2;
						}else{
							// Money and one each of items 33 and 34 are spent before the roll. A
							// failed roll therefore still costs them, and the item also drops one
							// level.
							Stats.money -= Stats.upgradeCost(Stats.listItems[Dialog.getSelected()]);
							Stats.consumeItem(33, 1);
							Stats.consumeItem(34, 1);
							if (Stats.rollUpgrade(Stats.listItems[Dialog.getSelected()])) {
								lastSave = Stats.listNames[Dialog.getSelected()]
										+ "升级成功。";
								Stats
										.upgradeItem(Stats.listItems[Dialog.getSelected()]);
								// Task 9 moves from state 2 to 3 on a successful upgrade, and the
								// countdown restarts from 0.
								if (Stats.getTaskState(9) == 2) {
									Stats.setTaskState(9, 3);
									countdown = 0;
								}
							} else {
								lastSave = "升级失败,运气不佳，物品品质下降1级。";
								Stats
										.downgradeItem(Stats.listItems[Dialog.getSelected()]);
							}
							menu.confirmStep = 0;
						}
					}
					Dialog.setScrolling(false);
					// The outcome stored in lastSave is shown through the popup on the following
					// frames.
					GameBase.messageShown = true;
				} else if (i_ == 2) {
					menu.confirmStep = 0;
				}

			}
			else if (menu.confirmStep == 2) {
				Effects.show(0);
				menu.confirmStep = 0;
			}
			else {
				if (Stats.getAttribute(Stats.listItems[Dialog.getSelected()], 6, true) >= 10) {
					Draw.drawBox(graphics, 6, 35, 164, 144,
							6907220, 14593146);
					Draw.drawBox(graphics, 8, 37, 160, 140,
							9600109, 8020827);
					Dialog.drawText(graphics, Stats.describe(Stats.listItems[Dialog.getSelected()], false),
							15597476, 9, 38, 158, 138);
				}else{
					Draw.drawBox(graphics, 6, 35, 164, 144,
							6907220, 14593146);
					Draw.drawBox(graphics, 8, 37, 160, 140,
							9600109, 8020827);
					Dialog.drawText(graphics, Stats
							.describe(Stats.listItems[Dialog.getSelected()], true)
							+ "\n"
							+ "装备升级条件"
							+ "\n"
							+ Stats.itemNames[33]
							+ "："
							+ Stats.getAttribute(33, 6, false)
							+ "/"
							+ 1
							+ "\n"
							+ Stats.itemNames[34]
							+ "："
							+ Stats.getAttribute(34, 6, false)
							+ "/"
							+ 1
							+ "\n"
							+ "金币："
							+ Stats
									.upgradeCost(Stats.listItems[Dialog.getSelected()])
							+ "\n" + "注意：装备升级非百分之百成功，如果升级失败，装备等级会下降一级。",
							15597476, 9, 38, 158, 138);
				}
				if (isKeyPressed(65536)) { // 返回
					Dialog.setScrolling(false);
					if (GameBase.screenState == 20) {
						menu.state -= 10;
					} else {
						menu.equipSlot -= 10;
					}					
				} else if (isKeyPressed(49184)) { // 确定
					if (Dialog.canScroll()) {
						// The first confirm press only starts scrolling the text. The upgrade
						// dialog opens only once scroll reports no further movement and the item
						// is still below level 10.
						if (!Dialog.scroll()&& Stats.getAttribute(Stats.listItems[Dialog.getSelected()], 6, true)< 10) {
							Dialog.setScrolling(false);
							menu.confirmStep = 1;
						}
					} else {
						Dialog.startScroll();
					}
				}
			}
			
		}
			break;
		case 12: // 购买装备
			Dialog.drawSoftKeys(graphics, "确定", "返回");
			Dialog.drawTitle(
					graphics,
					menu.equipMenuItems[menu.cursor + 1],
					-1,
					(30 - Drawable.FONT_HEIGHT) >> 1, 15597476,
					6764371, 20);
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, menu.bannerImage, 50, 188);
			Draw.drawNumber(graphics, coinIcon, Stats.money, 70, 193, 7,
					7, 0);

			if (GameBase.messageShown) {
				drawPopup(164, 2);
				// drawPopup can clear messageShown when the popup is dismissed. Only then does the
				// screen return to its list view.
				if (!GameBase.messageShown) {
					Dialog.setScrolling(false);
					menu.state -= 10;
				}
			} else {
				int i_ = menu.showConfirmDialog(
						new StringBuffer()
								.append(
										Stats.getAttribute(Stats.listItems[Dialog
												.getSelected()], 8, false))
								.append("金币购买")
								.append(Stats.itemNames[Stats.listItems[Dialog.getSelected()]])
								.append("?")
								.toString(), "确定", "取消");
				if (i_ == 1) {
					if (Stats
							.canAfford(Stats.getAttribute(Stats.listItems[Dialog.getSelected()],
									8, false))) {
						Stats.money -= Stats
								.getAttribute(Stats.listItems[Dialog.getSelected()],
										8, false);
						Stats.addItem(Stats.listItems[Dialog
								.getSelected()], 1);
						lastSave = "购买成功。";
						GameBase.messageShown = true;
					}
					Dialog.setScrolling(false);
				} else if (i_ == 2) {
					Dialog.setScrolling(false);
					menu.state -= 10;
				}

			}
			break;
		case 13: // 出售装备
			Dialog.drawSoftKeys(graphics, "确定", "返回");
			Dialog.drawTitle(
					graphics,
					menu.equipMenuItems[menu.cursor + 1],
					-1,
					(30 - Drawable.FONT_HEIGHT) >> 1, 15597476,
					6764371, 20);
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, menu.bannerImage, 50, 188);
			Draw.drawNumber(graphics, coinIcon, Stats.money, 70, 193, 7,
					7, 0);

			if (GameBase.messageShown) {
				drawPopup(164, 2);
				if (!GameBase.messageShown) {
					Dialog.setScrolling(false);
					menu.state -= 10;
				}
			} else {
				int i_ = menu.showConfirmDialog(
						new StringBuffer()
								.append(
										Stats.getAttribute(Stats.listItems[Dialog
												.getSelected()], 8, false)
												/ 2)
								.append("金币卖掉")
								.append(Stats.itemNames[Stats.listItems[Dialog.getSelected()]])
								.append("?")
								.toString(), "确定", "取消");
				if (i_ == 1) {					
					// The item held in equipped[1] cannot be sold. The return ends this frame, and
					// the popup shows on the next one.
					if (Stats.listItems[Dialog.getSelected()] == Stats.equipped[1]) {
						lastSave = "正在使用物品不可出售。";
						Dialog.setScrolling(false);
						GameBase.messageShown = true;
						return;
					}
					// An attribute-8 price of 0 marks an item that cannot be sold.
					if (Stats
							.getAttribute(Stats.listItems[Dialog.getSelected()],
									8, false) == 0) {
						lastSave = "此物品不可出售。";
						Dialog.setScrolling(false);
						GameBase.messageShown = true;
						return;
					}					
					Stats.addMoney(Stats.getAttribute(Stats.listItems[Dialog.getSelected()],8, false) / 2);
					Stats.removeItem(Stats.listItems[Dialog.getSelected()]); 
					Dialog.setScrolling(false);
					menu.state -= 10;
					// The list is rebuilt from list 9 so the sold item no longer appears. The
					// state has already dropped back to list view 3.
					Stats.clearList();
					Stats.loadList(9);
				
				} else if (i_ == 2) {
					Dialog.setScrolling(false);
					menu.state -= 10;
				}

			}
			break;
		case 14: // 合成	
			menu.updateCraftMenu();
			break;
		// States 101..103 last one frame. They load the list and subtract 100 to reach list view
		// 1..3. The middle entry loads list 12 and its neighbours load list 9.
		case 101:
		case 102:
		case 103:
			if (menu.equipMenuItems.length == 5) {
				if (menu.cursor == 1) {
					Stats.loadList(12);
					menu.state -= 100;
					Dialog.setScrolling(false);
				} else if (menu.cursor == 0 || menu.cursor == 2) {
					Stats.loadList(9); 
						menu.state -= 100;
						Dialog.setScrolling(false);
						return;
					}
			} else {
				// Without five entries, cursor 0 opens screen 12, so the same lists sit one cursor
				// position later.
				if (menu.cursor == 2) {
					Stats.loadList(12);
					menu.state -= 100;
					Dialog.setScrolling(false);
				}
				else if (menu.cursor == 1 || menu.cursor == 3) {
					Stats.loadList(9); 
					menu.state -= 100;
					Dialog.setScrolling(false);
					return;
			}
		}
			break;
		}
	}

}
