/*
 * Runs the game's per-frame screen logic. render works out which keys were newly pressed, then
 * dispatches on GameBase.screen to a splash, cutscene, menu, shop, world-map, loading or gameplay
 * handler; each handler draws into GameBase.graphics and changes screen to move on. gameLoop
 * drives render by repainting about every 75 ms until screen becomes 0. Images are loaded lazily
 * into static and instance fields by loadStageImages and the loading screen, and releaseImages
 * drops them in bulk, so every return to gameplay reloads the stage images and resets the
 * animations first. Menu state lives in shared counters such as state, cursor, buyCount and
 * confirmStep, and saveGame and loadGame move progress to and from one RecordStore per slot in a
 * single fixed field order.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.GameState;
import unnamed.Input;
import unnamed.Menu;
import unnamed.StreamUtil;

/**
 * Holds every screen's state in one object. Instance fields carry menu cursors, steps and
 * per-screen images, while static fields carry what the static helpers read, such as drawHud,
 * drawMenu, addMessage and the input tests. Many handlers share the same counters (state, cursor,
 * buyCount, confirmStep), so the handlers reset them, usually to 0, before they change
 * GameBase.screen.
 */
public final class EquipMenu extends GameBase implements Drawable {
	private static Effects statsView = new Effects();




	/**
	 * Stays true from a combo hit until drawHud has counted comboTimer down to zero; at that point
	 * drawHud also clears comboCount.
	 */
	static boolean comboShowing = false;
	/**
	 * Frames left before the combo display ends. countComboHit sets it to 10, and drawHud
	 * decrements it once per drawn frame while comboCount is at least 1, so the count only moves
	 * on frames where the HUD is actually drawn.
	 */
	private static int comboTimer = 0;
	/**
	 * Codes of the pause-menu entries, which openPauseMenu points at mainMenuItems. Bit 0x20000
	 * marks an entry as disabled and the low 16 bits select the action in selectMenuItem. The
	 * cursor can reach only indices 1 to length - 3.
	 */
	private static int[] pauseItemCodes;
	/**
	 * Code of the entry chosen in the pause menu. openPauseMenu and returnToTitle set it to -1.
	 */
	private static int chosenPauseItem;
	/**
	 * The constructor fills both promotion strings from /yicha.txt. promoName gets the segment
	 * that ends at the last '|' and promoUrl gets everything after it.
	 */
	public static String promoUrl = null;
	public static String promoName = null;
	/**
	 * Loading tips. Only tipIndex is advanced against their count, once per finished stage load.
	 */
	private String[] tips;
	private static int frameCounter = 0;
	private static boolean loadedFlag = false;
	/**
	 * Index of the column growing in cutscene 5. It starts at 5 and moves toward 0, and steps 1
	 * and 2 reset it to 5 when it passes 0.
	 */
	private int fillingColumn;
	/**
	 * One name per world-map node. The index is shared with mapIds, with the coordinate pairs in
	 * mapPoints and with mapStates, so all four must keep 31 entries in the same order.
	 */
	private static String[] mapNames = {"少林", "清源野外1", "清源野外2",
			"清源镇3", "清源镇4", "清源镇5", "王府外",
			"王府内1", "王府内2", "王府密室", "潜龙谷1",
			"潜龙谷2", "内谷1", "内谷2", "魔教总坛外",
			"魔教总坛内", "魔教大殿", "八卦阵-乾",
			"八卦阵-兑", "八卦阵-离", "八卦阵-震",
			"八卦阵-巽", "八卦阵-坎", "八卦阵-艮",
			"八卦阵-坤", "乾坤", "五行阵-金", "五行阵-木",
			"五行阵-水", "五行阵-火", "五行阵-土"};
	/**
	 * Stage id for each world-map node. Choosing node i in updateMap sets GameBase.stageId to
	 * mapIds[i]; for example node 0 gives 101 and node 30 gives 3.
	 */
	int[] mapIds;
	/**
	 * Changed only by the upgrade screen's back key, which lowers it by 10 when GameBase.screen is
	 * not 20.
	 */
	private byte statusPage;
	/**
	 * Names of the four equipment slots, indexed by buyCount on status page 11. Slot n is stored
	 * in Assets.equipSlots[n + 1].
	 */
	private String[] equipSlotNames;

	/**
	 * Every call counts one more hit and restarts the combo's timer at 10 frames, even if a combo is
	 * already running, so comboCount keeps rising with each call.
	 */
	public static void countComboHit(int max) {
		comboShowing = true;
		comboCount++;
		// With comboPop at 0, drawHud draws the ones digit from the larger hitNumberImages[1]
		// sheet on this frame and the next. From the third frame on it uses the smaller sheet.
		comboPop = 0;
		comboTimer = 10;
	}

	/**
	 * Sets up per-instance menu state, the fixed map tables and the loading tips, then reads the
	 * about and help data and the promotion text. No images are created here; gameLoop,
	 * updateLoading and loadStageImages load them later.
	 */
	public EquipMenu() {
		String[] exitMenuLabels = {"退出游戏? ", "新的游戏", "继续游戏", "挑战模式", "游戏秘籍", "游戏设置", "游戏帮助", "游戏关于", "退出游戏",};
		this.tips = new String[]{"人物属性菜单中，按确定键可更改人物称号，不同称号可增加不同属性。",
				"跳起后，在空中按5键可空中攻击。",
				"NPC头上有惊叹号，代表有新的内容，千万别错过。",
				"任务中菜单，可查看已接任务信息及进度。",
				"刑天处提供装备的升级和买卖。",
				"天书菜单中，可合成高等物品。",
				"技能菜单中，可设置已学技能使用快捷键（7键或9键）。不设置则无法使用技能。",
				"按住5键或确定键不放，能连续攻击敌人。",
				"道具菜单中，可查看，使用和丢弃所有类型物品。其中辅助类道具，可设置快捷键（1键或3键）使用",
				"关闭声音游戏运行更加流畅。",
				"装备菜单中，可更换人物身上不同类型装备。",
				"神农处提供道具买卖。",
				"不要放过关卡中掉落的任何物品哦，在神农那里可以买个好价钱。",};
		this.tipIndex = 0;
		byte[] keyOrder = {1, 2, 3, 5, 5, 6, 7, 8,};
		// Twelve slots for the intro frames. updateLoading fills them from /cg/cg1.png to
		// /cg/cg12.png at loadStep 15, and cutscene 5 reads indices 0 to 11 and empties all of
		// them before it returns to the title.
		this.cgImages = new Image[12];
		// Record store names are this prefix plus the slot number, so slot 0 is "shaolin30" and
		// slot 2 is "shaolin32". saveGame, hasSave, loadGame and the archive delete all build the
		// name this way, so changing the prefix hides every existing save.
		this.archiveStorePrefix = "shaolin3";
		this.newsCursor = 0;
		this.newsTitles = new String[]{"精品游戏推荐", "《少林II》", "《情剑天涯》",};
		// Heights of the six columns drawn in cutscene 5. Each one grows 20 at a time and counts
		// as full once it is above 140.
		this.columnHeights = new int[6];
		this.fillingColumn = 5;
		this.columnTicks = 0;
		this.stepFrames = 0;
		this.bossIndex = 0;
		// Twenty falling-effect slots of seven ints each, laid out as described at spawnEffect.
		// Type 0 marks a free slot.
		this.effectSlots = new int[20][7];
		// Small vertical offsets added to one sprite in cutscene 2 from step 10 on. They are
		// picked by animFrame, which cycles 0 to 3 there.
		this.comboSteps = new byte[]{1, 2, 3, 2,};
		this.animFrame = 0;
		this.mapIds = new int[]{101, 301, 302, 201, 202, 203, 401, 501, 502, 601, 303, 304, 305, 306,
				1102, 1103, 1104, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1101, 801, 802, 901, 902, 3,};
		// Coordinates of the 31 map nodes, two ints each: node i sits at (mapPoints[2i],
		// mapPoints[2i + 1]), so node 0 is at (47, 112) and node 1 at (41, 67). updateMap draws
		// both the node marks and the cursor from these points, offset by a few pixels for the
		// larger sprites.
		this.mapPoints = new int[]{47, 112, 41, 67, 67, 65, 29, 48, 47, 36, 67, 42, 114,
				55, 141, 69, 130, 47, 130, 28, 106, 69, 106, 92, 100, 114, 122, 112, 63, 184,
				51, 172, 38, 160, 103, 138, 111, 144, 111, 159, 103, 168, 91, 169, 79, 160, 77,
				147, 91, 136, 91, 155, 121, 153, 120, 135, 137, 132, 147, 153, 131, 164};
		this.state = 0;
		this.cursor = 0;
		this.lotteryStep = 0;
		// Twelve reel cells, row-major with three reels per row. Each column starts as 8, 9, 0, 1
		// from top to bottom. This is the same one-apart pattern that lottery step 5 builds around
		// a picked result, and for result 0 it builds exactly these values.
		this.reelSymbols = new int[]{8, 8, 8, 9, 9, 9, 0, 0, 0, 1, 1, 1,};
		this.reelOffsets = new int[6];
		// Entry 0 is null, so drawMenu draws no heading bar and lists the seven remaining entries
		// as rows 0 to 6.
		this.statusMenuItems = new String[]{null, "人物信息", "特殊技能", "装备", "道具", "任务查询", "天降财神", "金币对换",};
		this.statusCursor = 0;
		this.statusPage = 0;
		this.buyCount = 0;
		this.confirmStep = 0;
		// Points added to the four attribute rows on the status page but not yet committed. The
		// back key returns them to Assets.freePoints, and the left soft key adds them to
		// Assets.attributes.
		this.pendingPoints = new int[4];
		this.cursorPos = 0;
		this.blinkFrame = 0;
		this.equipSlotNames = new String[]{"武器", "护腕", "衣服", "鞋",};
		this.equipPage = 0;
		this.learned = false;
		String[] bookNames = {"", "秘药录", "神兵录", "头盔录", "铠甲录", "法宝录",};
		// Whether each of the three save slots holds a record. It is refreshed with hasSave when
		// the main menu's first entry is confirmed, and cleared for a slot when that slot is
		// deleted.
		this.archiveUsed = new boolean[3];
		this.soundPromptStep = 0;
		this.messageTimer = 0;
		this.keyHintFrame = 0;
		// Main menu labels. GameBase.menuIndex runs 1 to 5 over them, so the label shown is
		// mainMenuLabels[menuIndex - 1].
		this.mainMenuLabels = new String[]{"开始游戏", "游戏设置", "游戏帮助", "游戏关于", "退出游戏",};
		this.menuAnim = 0;
		this.portraitLoaded = false;
		this.fullScreen = false;
		this.actionCursor = 0;

		Effects.init();
		audio.load("menu", true, 1);

		// updateOptionPage draws the about and help pages from these byte arrays, for subPage 4
		// and subPage 3.
		Assets.aboutData = StreamUtil.readResource("/about.bin");
		Assets.helpData = StreamUtil.readResource("/help.bin");

		// The promotion entry holds two parts split by '|'
		try {
			// The file is read one byte at a time and each byte becomes one char, so only
			// single-byte text comes through unchanged. If the resource is missing, the first read
			// fails inside the inner try, promoUrl becomes an empty string and promoName keeps its
			// value.
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/yicha.txt"));
			StringBuffer sb = new StringBuffer();
			try {
				int ch;
				// Each '|' moves the text collected so far into promoName and starts over. For
				// "name|address", promoName is "name" and promoUrl is "address". With several
				// separators, only the segment before the last one is kept as the name. With none,
				// everything goes to promoUrl.
				while ((ch = stream.read()) != -1) {
					if (ch != '|')
						sb.append((char) ch);
					else {
						promoName = sb.toString();
						sb.delete(0, sb.length());
					}
				}
				stream.close();
			} catch (Exception ex) {}
			promoUrl = sb.toString();
			stream.close();
		} catch (Exception ex) {}
	}

	static {
		String[] statNames = {"生命", "攻击", "防御", "暴击"};
		archiveCursor = 0;
		pauseItems = new String[]{"系统菜单", "返回游戏", "返回主菜单",
				"游戏声音", "游戏帮助", "退出游戏"};
		debugMode = false;
		// Screen 7 draws the notice while countdown is below 30, and drawNotice raises it by one
		// per frame, so 30 means no notice. Code that finishes a task sets it to 0, which shows
		// the notice for 30 frames.
		countdown = 30;
		keyHints = new int[4];
		keyHintActor = 0;
		// Ten floating-text slots. [0] is 1 while the text is shown and [1] is its y; the text
		// itself is in messageTexts at the same index.
		messageSlots = new int[10][2];
		messageTexts = new String[10];
		bossHp = 0;
		bossId = 0;
	}


    /**
     * Hero sheets. Slots 0 and 3 are fixed, while slots 1 and 4 depend on the weapon variant in
     * Assets.equipSlots[1]. updateGame draws from slots 3 and 4 directly for some single-frame
     * poses.
     */
    public static Image[] heroImages = new Image[5];
    private Image bgImage;
    private Image buttonImage;
    private Image iconImage;
    private Image glowImage;
    public static Image foodImage;
    public static Image attackProImage;
    public static Image bulletImage;
    public static Image[] numberImages = new Image[2];
    /**
     * Two combo digit sheets. drawHud uses [1] for the hit label and for the large ones digit
     * right after a hit, and [0] for the tens digit and the settled ones digit.
     */
    private static Image[] hitNumberImages = new Image[2];
    public static Image numFlashImage;
    public static Image arrowPadImage;
    private static Image bossBarImage;
    public static Image[] npcImages = new Image[7];
    public static Image doorImage;
    public static Image ceoImage;
    public static Image[] enemyImages = new Image[10];
    private static Image flashCheckImage;
    private static Image flashImageB;
    private static Image dialogBar;
    public static Image spikeImage;
    public static Image bridgeImage;
    public static Image dartImage;
    public static Image platformImage;
    public static Image gunImage;
    public static Image spearImage;
    public static Image bossImage;
    public static Image tabletImage;
    /**
     * Three wave layers, drawn only on stages 1 and 2 and moved up and down by waveOffset in
     * updateGame.
     */
    private static Image[] waveImages = new Image[3];
    public static Image ballImage;

    /**
     * Loads every image that the HUD, the hero and the given stage need, creating each one only
     * while its field is null. A later call for the same stage therefore creates nothing, and a
     * call after releaseImages reloads the whole set. Callers that bring play back to screen 7
     * call this before they reset the animations and call updateWeaponAnimations.
     */
    private void loadStageImages(int stage) {
        // A failed createImage anywhere outside the weapon block jumps to the outer catch. Every
        // image after it, including the stage-specific ones, then stays null until a later call
        // succeeds.
        try {
            if (dialogBar == null) {
                dialogBar = Image.createImage("/dalog.png");
            }
            if (ceoImage == null) {
                ceoImage = Image.createImage("/ceo.png");
            }
            if (iconImage == null) {
                iconImage = Image.createImage("/res.png");
            }
            if (foodImage == null) {
                foodImage = Image.createImage("/eat.png");
            }
            if (slotImage == null) {
                slotImage = Image.createImage("/key.png");
            }
            // The three flashImages are the overlays that updateGame plays while flashFrame is
            // nonzero.
            if (flashImages[0] == null) {
                flashImages[0] = Image.createImage("/line1.png");
            }
            if (flashImages[1] == null) {
                flashImages[1] = Image.createImage("/line2.png");
            }
            if (flashImages[2] == null) {
                flashImages[2] = Image.createImage("/line3.png");
            }
            // bgImage is filled only when null, so the choice between cool0 and cool sticks until
            // releaseImages clears it. Going from stageId 1 or 2 to another level without a
            // release keeps cool0.
            if (stageId == 1 || stageId == 2) {
                if (bgImage == null) {
                    bgImage = Image.createImage("/cool0.png");
                }
            } else if (bgImage == null) {
                bgImage = Image.createImage("/cool.png");
            }
            if (buttonImage == null) {
                buttonImage = Image.createImage("/cool3.png");
            }
            if (glowImage == null) {
                glowImage = Image.createImage("/win.png");
            }
            if (heroImages[0] == null) {
                heroImages[0] = Image.createImage("/zhujiao1.png");
            }
            // Slots 1 and 4 and bulletImage are cleared every call so the null checks below reload
            // them for the current Assets.equipSlots[1]. Without this, sheets from an earlier
            // variant would stay in place. bulletImage is reloaded only for variants 2, 5 and 8,
            // so any other variant leaves it null.
            heroImages[1] = null;
            heroImages[4] = null;
            bulletImage = null;
            // Running System.gc after the three references are dropped lets the old weapon sheets
            // be reclaimed before the next sheets are created.
            System.gc();
            // This block has its own try, so a failure while loading the variant sheets is
            // swallowed here. Loading then continues with heroImages[3] instead of ending the
            // whole method.
            try {
                // Variants fall into three groups by value mod 3. For example, variant 7 gives 7 %
                // 3 = 1 and loads zhujiao3 and zhujiao7. A value outside 0..8 matches no case and
                // leaves slots 1 and 4 null. Each group resets its own pair of animations after its
                // sheets are loaded.
                switch (Assets.equipSlots[1]) {
                    case 0:
                    case 3:
                    case 6:
                        if (heroImages[1] == null) {
                            heroImages[1] = Image.createImage("/zhujiao2.png");
                        }
                        if (heroImages[4] == null) {
                            heroImages[4] = Image.createImage("/zhujiao5.png");
                        }
                        animations[1].reset();
                        animations[4].reset();
                        break;

                    case 1:
                    case 4:
                    case 7:
                        if (heroImages[1] == null) {
                            heroImages[1] = Image.createImage("/zhujiao3.png");
                        }
                        if (heroImages[4] == null) {
                            heroImages[4] = Image.createImage("/zhujiao7.png");
                        }
                        animations[36].reset();
                        animations[38].reset();
                        break;

                    case 2:
                    case 5:
                    case 8:
                        if (heroImages[1] == null) {
                            heroImages[1] = Image.createImage("/zhujiao4.png");
                        }
                        if (heroImages[4] == null) {
                            heroImages[4] = Image.createImage("/zhujiao8.png");
                        }
                        if (bulletImage == null) {
                            bulletImage = Image.createImage("/Bullet.png");
                        }
                        animations[20].reset();
                        animations[39].reset();
                        break;
                }
            } catch (Exception e) {
            }
            if (heroImages[3] == null) {
                heroImages[3] = Image.createImage("/zhujiao6.png");
            }
            if (dialogBar == null) {
                dialogBar = Image.createImage("/dalog.png");
            }
            if (attackProImage == null) {
                attackProImage = Image.createImage("/attackpro.png");
            }
            if (numberImages[0] == null) {
                numberImages[0] = Image.createImage("/num2.png");
            }
            if (numberImages[1] == null) {
                numberImages[1] = Image.createImage("/num3.png");
            }
            if (hitNumberImages[0] == null) {
                hitNumberImages[0] = Image.createImage("/hitnum1.png");
            }
            if (hitNumberImages[1] == null) {
                hitNumberImages[1] = Image.createImage("/hitnum2.png");
            }
            if (numFlashImage == null) {
                numFlashImage = Image.createImage("/numflash.png");
            }
            if (keyHintImage == null) {
                keyHintImage = Image.createImage("/keyhelp.png");
            }
            // The tile files follow stageId, not the stage argument, as stageId / 100 + 1. For
            // example, stageId 302 gives /level4_tile.png and /level4_0_tile.png, and stageId
            // 1 or 2 gives the level1 files.
            GameState.loadTileImages("/level" + (stageId / 100 + 1) + "_tile.png",
                    "/level" + (stageId / 100 + 1) + "_0_tile.png", null);
            // Stage-specific images; stages that break out also load the shared set below the switch
            switch (stage) {
                // Every case except 1001 and 1004 returns, so only those two stages reach the
                // shared enemy and trap set after the switch. Any image another stage needs has to
                // be loaded in its own case.
                case 1: {
                    if (arrowPadImage == null) {
                        arrowPadImage = Image.createImage("/contrlLR.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (enemyImages[1] == null) {
                        enemyImages[1] = Image.createImage("/enemy2.png");
                    }
                    if (waveImages[0] == null) {
                        waveImages[0] = Image.createImage("/suny1.png");
                    }
                    if (waveImages[1] == null) {
                        waveImages[1] = Image.createImage("/suny2.png");
                    }
                    if (waveImages[2] == null) {
                        waveImages[2] = Image.createImage("/suny3.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }
                case 2: {
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss1.png");
                    }
                    if (bossBarImage == null) {
                        bossBarImage = Image.createImage("/bossBlood.png");
                    }
                    if (waveImages[0] == null) {
                        waveImages[0] = Image.createImage("/suny1.png");
                    }
                    if (waveImages[1] == null) {
                        waveImages[1] = Image.createImage("/suny2.png");
                    }
                    if (waveImages[2] == null) {
                        waveImages[2] = Image.createImage("/suny3.png");
                    }
                    return;
                }
                case 3: {
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (enemyImages[2] == null) {
                        enemyImages[2] = Image.createImage("/enemy3.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (arrowPadImage == null) {
                        arrowPadImage = Image.createImage("/contrlLR.png");
                    }
                    if (tabletImage == null) {
                        tabletImage = Image.createImage("/shibei.png");
                    }
                    return;
                }
                // The loop stops at npcImages.length - 1, so stage 101 loads npc1.png to npc6.png
                // into slots 0 to 5. Slot 6 holds npc7.png, which only stage 301 loads.
                case 101: {
                    for (int i = 0; i < npcImages.length - 1; i++) {
                        if (npcImages[i] == null) {
                            npcImages[i] = Image.createImage("/npc" + (i + 1) + ".png");
                        }
                    }
                    return;
                }
                case 201: {
                    if (enemyImages[0] == null) {
                        enemyImages[0] = Image.createImage("/enemy1.png");
                    }
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (platformImage == null) {
                        platformImage = Image.createImage("/futai.png");
                    }
                    return;
                }
                case 202: {
                    if (enemyImages[0] == null) {
                        enemyImages[0] = Image.createImage("/enemy1.png");
                    }
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spearImage == null) {
                        spearImage = Image.createImage("/qiangci.png");
                    }
                    return;
                }

                case 203: {
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spearImage == null) {
                        spearImage = Image.createImage("/qiangci.png");
                    }
                    if (platformImage == null) {
                        platformImage = Image.createImage("/futai.png");
                    }
                    return;
                }

                case 301: {
                    if (enemyImages[0] == null) {
                        enemyImages[0] = Image.createImage("/enemy1.png");
                    }
                    if (npcImages[6] == null) {
                        npcImages[6] = Image.createImage("/npc7.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (spearImage == null) {
                        spearImage = Image.createImage("/qiangci.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }

                case 302: {
                    if (enemyImages[0] == null) {
                        enemyImages[0] = Image.createImage("/enemy1.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 303:
                case 305: {
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    return;
                }
                case 304: {
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (arrowPadImage == null) {
                        arrowPadImage = Image.createImage("/contrlLR.png");
                    }
                    return;
                }
                case 306: {
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss2.png");
                    }
                    if (bossBarImage == null) {
                        bossBarImage = Image.createImage("/bossBlood.png");
                    }
                    return;
                }
                case 401: {
                    if (enemyImages[0] == null) {
                        enemyImages[0] = Image.createImage("/enemy1.png");
                    }
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }
                case 501:
                case 502: {
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    if (spearImage == null) {
                        spearImage = Image.createImage("/qiangci.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    return;
                }
                case 601: {
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (enemyImages[2] == null) {
                        enemyImages[2] = Image.createImage("/enemy3.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    if (spearImage == null) {
                        spearImage = Image.createImage("/qiangci.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    return;
                }
                case 701: {
                    if (enemyImages[2] == null) {
                        enemyImages[2] = Image.createImage("/enemy3.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (spearImage == null) {
                        spearImage = Image.createImage("/qiangci.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }
                case 801: {
                    if (enemyImages[2] == null) {
                        enemyImages[2] = Image.createImage("/enemy3.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    if (bridgeImage == null) {
                        bridgeImage = Image.createImage("/duanqiao.png");
                    }
                    if (tabletImage == null) {
                        tabletImage = Image.createImage("/shibei.png");
                    }
                    if (arrowPadImage == null) {
                        arrowPadImage = Image.createImage("/contrlLR.png");
                    }
                    return;
                }
                case 802: {
                    if (enemyImages[2] == null) {
                        enemyImages[2] = Image.createImage("/enemy3.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (arrowPadImage == null) {
                        arrowPadImage = Image.createImage("/contrlLR.png");
                    }
                    if (tabletImage == null) {
                        tabletImage = Image.createImage("/shibei.png");
                    }
                    return;
                }
                case 901: {
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (tabletImage == null) {
                        tabletImage = Image.createImage("/shibei.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    return;
                }
                case 902: {
                    if (ballImage == null) {
                        ballImage = Image.createImage("/ball.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (enemyImages[2] == null) {
                        enemyImages[2] = Image.createImage("/enemy3.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (enemyImages[4] == null) {
                        enemyImages[4] = Image.createImage("/enemy5.png");
                    }
                    if (arrowPadImage == null) {
                        arrowPadImage = Image.createImage("/contrlLR.png");
                    }
                    if (tabletImage == null) {
                        tabletImage = Image.createImage("/shibei.png");
                    }
                    return;
                }
                // Stage 1001 adds only the ball image and then breaks out to the shared set below
                // the switch. Stage 1004 loads nothing of its own and gets just that set.
                case 1001: {
                    if (ballImage == null) {
                        ballImage = Image.createImage("/ball.png");
                    }
                    break;
                }
                case 1002:
                case 1003: {
                    if (enemyImages[3] == null) {
                        enemyImages[3] = Image.createImage("/enemy4.png");
                    }
                    if (enemyImages[1] == null) {
                        enemyImages[1] = Image.createImage("/enemy2.png");
                    }
                    if (bridgeImage == null) {
                        bridgeImage = Image.createImage("/duanqiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1004: {
                    break;
                }
                case 1005:
                case 1006:
                case 1007: {
                    if (enemyImages[1] == null) {
                        enemyImages[1] = Image.createImage("/enemy2.png");
                    }
                    if (bridgeImage == null) {
                        bridgeImage = Image.createImage("/duanqiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1008: {
                    if (enemyImages[1] == null) {
                        enemyImages[1] = Image.createImage("/enemy2.png");
                    }
                    if (bridgeImage == null) {
                        bridgeImage = Image.createImage("/duanqiao.png");
                    }
                    if (bridgeImage == null) {
                        bridgeImage = Image.createImage("/duanqiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1101: {
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss1.png");
                    }
                    if (bossBarImage == null) {
                        bossBarImage = Image.createImage("/bossBlood.png");
                    }
                    return;
                }
                case 1102: {
                    if (enemyImages[1] == null) {
                        enemyImages[1] = Image.createImage("/enemy2.png");
                    }
                    if (bridgeImage == null) {
                        bridgeImage = Image.createImage("/duanqiao.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1103: {
                    if (enemyImages[1] == null) {
                        enemyImages[1] = Image.createImage("/enemy2.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/door.png");
                    }
                    if (spikeImage == null) {
                        spikeImage = Image.createImage("/dici.png");
                    }
                    if (dartImage == null) {
                        dartImage = Image.createImage("/feibiao.png");
                    }
                    if (gunImage == null) {
                        gunImage = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1104: {
                    if (enemyImages[1] == null) {
                        enemyImages[1] = Image.createImage("/enemy2.png");
                    }
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss3.png");
                    }
                    if (bossBarImage == null) {
                        bossBarImage = Image.createImage("/bossBlood.png");
                    }
                    return;
                }
                // Stage ids without a case load only the common HUD, hero and tile images above.
                default:
                    return;
            }
            // Reached only by the two cases that break instead of returning. Each image here is
            // still created only if its field is null.
            if (enemyImages[4] == null) {
                enemyImages[4] = Image.createImage("/enemy5.png");
            }
            if (enemyImages[1] == null) {
                enemyImages[1] = Image.createImage("/enemy2.png");
            }
            if (bridgeImage == null) {
                bridgeImage = Image.createImage("/duanqiao.png");
            }
            if (doorImage == null) {
                doorImage = Image.createImage("/door.png");
            }
            if (spikeImage == null) {
                spikeImage = Image.createImage("/dici.png");
            }
            if (dartImage == null) {
                dartImage = Image.createImage("/feibiao.png");
            }
            if (gunImage == null) {
                gunImage = Image.createImage("/jiguanqiang.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops references to most images so they can be collected before another stage loads.
     * foodImage, buttonImage, bulletImage, ballImage, tabletImage, bridgeImage and the splash
     * images are kept. loadStageImages will not reload them while they stay non-null.
     */
    private void releaseImages(boolean clearXor) {
        // Every hero slot is cleared, slots 0 and 3 included, so the next loadStageImages reloads
        // all the hero sheets.
        heroImages[0] = null;
        heroImages[1] = null;
        heroImages[2] = null;
        heroImages[3] = null;
        heroImages[4] = null;
        waveImages[0] = null;
        waveImages[1] = null;
        waveImages[2] = null;
        flashImages[0] = null;
        flashImages[1] = null;
        flashImages[2] = null;
        glowImage = null;
        doorImage = null;
        arrowPadImage = null;
        platformImage = null;
        spikeImage = null;
        spearImage = null;
        dartImage = null;
        gunImage = null;
        numberImages[0] = null;
        numberImages[1] = null;
        hitNumberImages[0] = null;
        hitNumberImages[1] = null;
        bgImage = null;
        bgImage = null;
        iconImage = null;
        ceoImage = null;
        bossBarImage = null;
        // All seven NPC slots and all ten enemy slots are cleared, whichever stage loaded them.
        for (int i = 0; i < npcImages.length; i++) {
            npcImages[i] = null;
        }
        for (int i = 0; i < enemyImages.length; i++) {
            enemyImages[i] = null;
        }
        bossImage = null;
        // The story and world-map images are dropped too. loadStoryImage and loadResources
        // therefore call this first and load their own image afterwards; calling it after them
        // would clear what they had just loaded.
        storyImage = null;
        mapWorldImage = null;
        selectMapImage = null;
        dialogBar = null;
        keyHintImage = null;
        iconImage = null;
        slotImage = null;
        attackProImage = null;
        numFlashImage = null;
        // With false, only each animator's image reference is dropped and the animations themselves
        // stay. With true, the release is handed to Animator.releaseAll instead.
        if (!clearXor) {
            for (int i = 0; i < animations.length; i++) {
                animations[i].image = null;
            }
        } else {
            Animator.releaseAll();
        }
        // Tiles are released last, and then System.gc runs once for everything dropped here.
        GameState.releaseTiles();
        System.gc();
    }

    /**
     * Loads one splash image into splashImages[index] and returns whether it worked. When
     * createImage throws, the assignment never happens, so the slot keeps the image it already
     * held. The callers shown here ignore the result.
     */
    private static boolean loadSplashImage(int index, String path) {
        try {
            splashImages[index] = Image.createImage(path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs frames until screen becomes 0. It then flushes saved data and calls destroyApp, so
     * leaving the loop always ends the application.
     */
    public final void gameLoop() {
        long frameEnd;
        Thread.yield();
        // These images are loaded once, before the loop, when screen is 1. The first image that
        // fails skips the rest of this group, and splash1 is loaded only if slot 1 is still empty.
        if (screen == 1) {
            try {
                bboxImage = Image.createImage("/bbox.png");
                flashCheckImage = Image.createImage("/red.png");
                flashImageB = Image.createImage("/king86.png");
                if (splashImages[1] == null) {
                    loadSplashImage(1, "/splash1.png");
                }
            } catch (Exception e) {
            }
        }
        while (screen != 0) {
            Thread.yield();
            // While paused, the loop only yields: it draws no frames and leaves frameDelay alone
            // until resume clears paused.
            if (paused) {
                continue;
            }
            // frameDelay counts down by one per unpaused frame and stops at 0.
            if (frameDelay > 0) {
                frameDelay--;
            }
            // The start time is taken before the repaint, so the 75 ms wait below includes the
            // time render itself took. A render of 50 ms leaves a wait of about 25 ms.
            lastFrameTime = System.currentTimeMillis();
            ((Canvas) cMIDlet.canvas).repaint();
            ((Canvas) cMIDlet.canvas).serviceRepaints();
            // With fastMode set, frames follow each other with only a yield between them.
            if (fastMode) {
                continue;
            }
            // Wait until about 75 ms have passed since the frame started
            do {
                // The wait also ends as soon as the elapsed time reads below 0, so a clock that
                // steps backwards cannot hold the loop. At 75 ms per frame the rate is capped near
                // 1000 / 75 = 13 frames per second.
                Thread.yield();
            } while ((frameEnd = System.currentTimeMillis() - lastFrameTime) < 75L && frameEnd >= 0L);
        }
        // SaveManager.flush runs before destroyApp on every exit path that sets screen to 0,
        // whether from the main menu, the pause menu or elsewhere.
        SaveManager.flush();
        cMIDlet.midlet.destroyApp(true);
    }


    // 过场动画共用的分镜贴图
    private static Image storyImage;
    // splash 图,按下标缓存

    // 启动画面用的贴图
    private static Image bboxImage;
    private static boolean chapterUnlocked = false;

    // 开场动画的序列帧
    private Image[] cgImages;
    // 当前过场动画编号与其中的分镜步骤
    static int cutsceneId = 0;
    static int cutsceneStep = 0;
    private int[] columnHeights;
    private int columnTicks;
    private int stepFrames;
    private byte[] comboSteps;
    private int animFrame;
    public static boolean debugMode;

    static int countdown;
    private String[] mainMenuLabels;
    private int menuAnim;               // 主选单箭头动画

    // 主渲染分发: 按 screen 状态分派
    public final void render(Graphics g) {
        // keysPressed holds only the bits that are down now but were up on the previous frame.
        // With key 5 held (32) and key 4 newly pressed, prevKeys 32 and keys 48 give keysPressed
        // 16. Every isKeyPressed test in this frame therefore sees a press on exactly one frame.
        GameBase.keysPressed = ~GameBase.prevKeys & GameBase.keys;
        GameBase.prevKeys = GameBase.keys;
        // Storing the Graphics in GameBase.graphics lets the static helpers draw without taking it
        // as a parameter. It is set back to null when the frame ends normally.
        GameBase.graphics = g;
        Draw.setClip(g, 0, 0, Draw.WIDTH, Draw.HEIGHT);

        try {
            // While Effects reports itself active, no screen handler runs this frame. A pending
            // key clear is still applied, so the held keys are zeroed just as on a normal frame.
            if (Effects.isActive()) {
                if (GameBase.pendingKeyClear != 0) {
                    GameBase.keys = 0;
                }
                GameBase.pendingKeyClear = 0;
                GameBase.graphics = null;
                return;
            }

            switch (GameBase.screen) {
                case 1:
                    // stateFrame is raised before the test. Frames 1 to 19 show the first splash,
                    // frames 20 to 39 the second, and frame 40 switches to the sound prompt on
                    // screen 8.
                    if (++GameBase.stateFrame < 20) {
                        GameBase.graphics.setColor(10079232);
                        GameBase.graphics.fillRect(0, 0, Draw.WIDTH, Draw.HEIGHT);
                        if (bboxImage != null) {
                            // (88, 104) with HCENTER | VCENTER centres the image on the 176 by 208
                            // screen.
                            GameBase.graphics.drawImage(bboxImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (GameBase.stateFrame < 20 + 20) {
                        GameBase.graphics.setColor(16777215);
                        GameBase.graphics.fillRect(0, 0, Draw.WIDTH, Draw.HEIGHT);
                        if (flashCheckImage != null) {
                            GameBase.graphics.drawImage(flashImageB, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        GameBase.screen = 8;
                        // cutsceneId 5 with cutsceneStep 0 is the first step of the sequence that screen 4
                        // plays for cutsceneId 5. It is set here together with the switch to screen
                        // 8.
                        cutsceneId = 5;
                        cutsceneStep = 0;
                        GameBase.stateFrame = 0;
                        archiveMode = 0;
                    }
                    break;
                case 2:
                    // Screen 2 is the stage loader, which ends by switching to screen 7.
                    updateStageLoad();
                    break;
                case 4:
                    // cutsceneId = 过场动画编号, cutsceneStep = 动画内的分镜步骤
                    switch (cutsceneId) {
                        case 1: {
                            Draw.clear(GameBase.graphics, 0);
                            // Scene 1 stays on step 0 until the fade reports done and runs step 1
                            // for a single frame. Steps 2 to 50 then show the first line and 51 to
                            // 150 the second.
                            switch (cutsceneStep) {
                                case 0:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 16, 0);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cutsceneStep++;
                                    }
                                    break;
                                case 1:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 16, 0);
                                    cutsceneStep++;
                                    break;
                                default:
                                    // Confirming the first line moves cutsceneStep to 51, the second
                                    // line; confirming that one jumps to 151, which the check
                                    // after the switch treats as the end of the scene.
                                    if (cutsceneStep <= 50) {
                                        Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 16, this.animFrame);
                                        // animFrame rises by one on each frame where
                                        // Input.wasHeld(5) is true, up to 11. It is passed as the
                                        // last drawRegion argument, so the picture moves for 11
                                        // ticks and then holds.
                                        if (Input.wasHeld(5) && this.animFrame < 11) {
                                            this.animFrame++;
                                        }
                                        Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u8fd9\u2026\u2026\u8fd9\u7a76\u7adf\u53d1\u751f\u4e86\u4ec0\u4e48\uff1f\u4e3a\u4f55\u5982\u6b64\u4e4b\u591a\u7684\u5c38\u4f53\uff1f\u5230\u5e95\u662f\u8c01\u6b8b\u5bb3\u6211\u6b66\u6797\u540c\u9053\uff1f", 16777215, 0, 128, 176, 80);
                                        if (isKeyPressed(49184) && Dialog.isDone()) {
                                            cutsceneStep = 51;
                                        }
                                    } else {
                                        GameBase.graphics.setColor(4152);
                                        GameBase.graphics.fillRect(0, 44, 176, 73);
                                        // Here animFrame goes up to 23 and is added to the
                                        // region's first coordinate, which shifts the 154-wide
                                        // region by at most 23 pixels.
                                        Draw.drawRegion(GameBase.graphics, storyImage, 21 + this.animFrame, 44, 154, 73, 176, 90);
                                        if (Input.wasHeld(5) && this.animFrame < 23) {
                                            this.animFrame++;
                                        }
                                        Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u76ee\u524d\u770b\u6765\uff0c\u8fd9\u6279\u8fdb\u5165\u6f5c\u9f99\u8c37\u7684\u4eba\uff0c\u5e78\u5b58\u4e0b\u6765\u7684\u4e0d\u591a\u4e86\uff0c\u8fd9\u6f5c\u9f99\u8c37\u4f20\u8bf4\u786e\u5b9e\u662f\u4e00\u4e2a\u9634\u8c0b\uff0c\u6211\u4e00\u5b9a\u8981\u627e\u5230\u771f\u51f6\uff0c\u8fd8\u6b66\u6797\u4e00\u4e2a\u6e05\u767d\uff01", 16777215, 0, 128, 176, 80);
                                        if (isKeyPressed(49184) && Dialog.isDone()) {
                                            cutsceneStep = 151;
                                        }
                                    }
                                    break;
                            }
                            Draw.drawOverlay(GameBase.graphics);
                            GameBase.graphics.setColor(0);
                            GameBase.graphics.fillRect(0, 0, 176, 0);
                            GameBase.graphics.fillRect(0, 208, 176, 0);
                            GameBase.graphics.fillRect(0, 0, 0, 208);
                            GameBase.graphics.fillRect(176, 0, 0, 208);
                            // The end of scene 1 restores play in a fixed order: release all
                            // images, reload the stage set, reset every animation, then pick the
                            // weapon animations. This order applies the weapon choice to
                            // animations that have just been reset.
                            if (cutsceneStep > 150) {
                                this.animFrame = 0;
                                Dialog.reset(false);
                                cutsceneStep = 0;
                                SaveManager.advance();
                                this.releaseImages(false);
                                this.loadStageImages(GameBase.stageId);
                                for (int i = 0; i < GameBase.animations.length; i++) {
                                    GameBase.animations[i].reset();
                                }
                                updateWeaponAnimations();
                            }
                            break;
                        }
                        case 2: {
                            Draw.clear(GameBase.graphics, 0);
                            if (cutsceneStep == 0) {
                                // The last argument selects one of four 74-pixel rows by
                                // cutsceneStep % 4. Step 0 gives 157, step 1 gives 231, and step 5
                                // gives 231 again.
                                Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 0, 157 + (cutsceneStep % 4) * 74);
                                if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                    cutsceneStep++;
                                }
                                Draw.drawOverlay(GameBase.graphics);
                                GameBase.graphics.setColor(0);
                                GameBase.graphics.fillRect(0, 0, 176, 0);
                                GameBase.graphics.fillRect(0, 208, 176, 0);
                                GameBase.graphics.fillRect(0, 0, 0, 208);
                                GameBase.graphics.fillRect(176, 0, 0, 208);
                                break;
                            }
                            Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 0, 157 + (cutsceneStep % 4) * 74);
                            // Steps 6 to 9 each add one extra region, whose first coordinate moves
                            // from 161 down to 123 as the step rises.
                            switch (cutsceneStep) {
                                case 6:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 161, 44, 61, 73, 330, 90);
                                    break;
                                case 7:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 144, 44, 61, 73, 330, 90);
                                    break;
                                case 8:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 131, 44, 61, 73, 330, 90);
                                    break;
                                case 9:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 123, 44, 61, 73, 330, 90);
                                    break;
                                default:
                                    break;
                            }
                            // From step 10 on, cutsceneStep keeps rising with every Input.wasHeld(3)
                            // tick while the dialog waits. The >= test keeps this branch active
                            // the whole time.
                            if (cutsceneStep >= 10) {
                                Draw.drawRegion(GameBase.graphics, storyImage, 116, 44, 61, 73, 330, 90 + this.comboSteps[this.animFrame]);
                                Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u8fd9\u91cc\u5230\u5e95\u662f\u4ec0\u4e48\u9b3c\u5730\u65b9\uff01\u5feb\uff01\u6211\u8981\u5c3d\u5feb\u627e\u5230\u6b8b\u5bb3\u6211\u6b66\u6797\u540c\u9053\u7684\u771f\u51f6\uff01", 16777215, 0, 128, 176, 80);
                                if (isKeyPressed(49184) && Dialog.isDone()) {
                                    this.animFrame = 0;
                                    Dialog.reset(false);
                                    cutsceneStep = 0;
                                    // Confirming after the text is complete ends scene 2: the step
                                    // is reset and SaveManager.advanceTo(2) is called.
                                    SaveManager.advanceTo(2);
                                }
                            }
                            Draw.drawOverlay(GameBase.graphics);
                            GameBase.graphics.setColor(0);
                            GameBase.graphics.fillRect(0, 0, 176, 0);
                            GameBase.graphics.fillRect(0, 208, 176, 0);
                            GameBase.graphics.fillRect(0, 0, 0, 208);
                            GameBase.graphics.fillRect(176, 0, 0, 208);
                            // cutsceneStep advances only on frames where Input.wasHeld(3) is true,
                            // and this paces steps 1 to 9. From step 10 on, the same tick also
                            // cycles animFrame through 0 to 3 to index comboSteps.
                            if (Input.wasHeld(3)) {
                                if (cutsceneStep >= 10) {
                                    this.animFrame = (1 + this.animFrame) % 4;
                                }
                                cutsceneStep++;
                            }
                            break;
                        }
                        case 3: {
                            Draw.clear(GameBase.graphics, 0);
                            // Scene 3 runs steps 0 to 13 in order. Steps 0, 2, 7, 8 and 9 wait on
                            // Input.wasHeld, steps 4 and 5 wait on a fade, and the dialog steps
                            // wait for a confirm press once Dialog.isDone is true.
                            switch (cutsceneStep) {
                                case 0:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 17 - this.animFrame);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 39 + this.animFrame, 30, 23, 328, 442);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 66, 27 + this.animFrame, 16, 19, 374, 362);
                                    GameBase.graphics.setColor(0);
                                    GameBase.graphics.fillRect(0, 27, 176, 17);
                                    // animFrame counts the wasHeld(3) ticks from 0, and three of
                                    // the regions move by one pixel per tick. The step ends when
                                    // it passes 17, which is on the 18th tick.
                                    if (Input.wasHeld(3)) {
                                        this.animFrame++;
                                        if (this.animFrame > 17) {
                                            cutsceneStep = 1;
                                            this.animFrame = 0;
                                        }
                                    }
                                    break;
                                case 1:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 0);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 56, 30, 23, 328, 442);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 66, 44, 16, 19, 374, 362);
                                    Dialog.showText(GameBase.graphics,
                                            "\u4f24\u8005\uff1a\u5927\u5e08\u2026\u2026\u5c0f\u5fc3\uff01\u8fd9\u91cc\u5f88\u5371\u9669\uff0c\u90a3\u4e2a\u4eba\u7684\u6b66\u529f\u5f88\u2026\u2026\u5f88\u90aa\u95e8\uff01\u5f88\u5389\u5bb3\uff01",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cutsceneStep = 2;
                                    }
                                    break;
                                case 2:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 0);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 55, 32, 22, 358, 441);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 66, 44, 16, 19, 374, 362);
                                    if (Input.wasHeld(3)) {
                                        cutsceneStep = 3;
                                    }
                                    break;
                                case 3:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 0);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 55, 32, 22, 358, 441);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 66, 44, 16, 19, 374, 362);
                                    Dialog.showText(GameBase.graphics,
                                            "\u667a\u7a7a\uff1a\u5c0f\u65bd\u4e3b\uff01\u5c0f\u65bd\u4e3b\uff01\u4f60\u632f\u4f5c\u4e00\u70b9\uff01\u5230\u5e95\u662f\u8c01\u5bf9\u4f60\u4e0b\u7684\u6bd2\u624b\uff1f",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cutsceneStep = 4;
                                    }
                                    break;
                                case 4:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 0);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 55, 32, 22, 358, 441);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 65, 44, 19, 22, 307, 441);
                                    if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                        cutsceneStep++;
                                    }
                                    break;
                                case 5:
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 16, 44, 87, 73, 176, 236);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 44, 73, 53, 13, 0, 452);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cutsceneStep++;
                                    }
                                    break;
                                case 6: {
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    // srcX follows animFrame, which step 7 raises to 41. Step 6
                                    // therefore draws the starting position, and step 7 draws the
                                    // sliding one.
                                    int srcX = 0 + this.animFrame;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 16 + srcX, 44, 87, 73, 176, 236);
                                    int shift = 16 + srcX;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 28 + shift, 73, 53, 13, 0, 452);
                                    Dialog.showText(GameBase.graphics,
                                            "\u667a\u7a7a\uff1a\u963f\u5f25\u9640\u4f5b\uff01\u771f\u662f\u7f6a\u5b7d\uff01\u8fd9\u6570\u5341\u4eba\u5c31\u8fd9\u6837\u547d\u4e27\u6f5c\u9f99\u8c37\u4e86\uff01",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cutsceneStep = 7;
                                    }
                                    break;
                                }
                                case 7: {
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    int srcX = 0 + this.animFrame;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 16 + srcX, 44, 87, 73, 176, 236);
                                    int wSx = 16 + srcX;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 28 + wSx, 73, 53, 13, 0, 452);
                                    if (Input.wasHeld(3)) {
                                        this.animFrame++;
                                        // animFrame > 41 ends the slide on its 42nd tick and
                                        // resets the counter for step 8.
                                        if (this.animFrame > 41) {
                                            cutsceneStep = 8;
                                            this.animFrame = 0;
                                        }
                                    }
                                    break;
                                }
                                case 8:
                                    GameBase.graphics.setColor(16777215);
                                    GameBase.graphics.drawLine(0, 80, 176, 80);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 133, 53, 23, 25, 368, 65);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 57, 44, 87, 73, 176, 236);
                                    if (Input.wasHeld(8)) {
                                        cutsceneStep = 9;
                                    }
                                    break;
                                case 9:
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 47, 58, 81, 59, 307, 382);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 57, 44, 87, 73, 176, 236);
                                    if (Input.wasHeld(3)) {
                                        cutsceneStep = 10;
                                    }
                                    break;
                                case 10:
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 47 - this.animFrame, 58, 81, 59, 307, 382);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 57 + this.animFrame, 44, 87, 73, 176, 236);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 85 + this.animFrame, 73, 53, 13, 54, 452);
                                    Dialog.showText(GameBase.graphics,
                                            "\u4e03\u661f\u9053\u4eba\uff1a\u88ab\u4eba\u8fd9\u4e48\u8f7b\u6613\u7684\u7ad9\u5728\u80cc\u540e\uff0c\u5c11\u6797\u9ad8\u50e7\u4e5f\u4e0d\u8fc7\u5982\u6b64\u3002",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cutsceneStep = 11;
                                        Dialog.reset(false);
                                        Input.elapsed(0);
                                    }
                                    break;
                                case 11:
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 34, 44, 118, 73, 263, 236);
                                    Dialog.showText(GameBase.graphics,
                                            "\u4e03\u661f\u9053\u4eba\uff1a\u54df\uff01\u770b\u6765\u548c\u5c1a\u4f60\u52a8\u4e86\u607b\u9690\u4e4b\u5fc3\u4e86\uff1f\u4e0d\u8fc7\u6211\u529d\u4f60\u8fd8\u662f\u60f3\u60f3\u4f60\u81ea\u5df1\u5427\uff01\u4eca\u5929\u6ca1\u6709\u4e00\u4e2a\u4eba\u80fd\u6d3b\u7740\u79bb\u5f00\u8fd9\u4e94\u884c\u9635\u3002",
                                            16777215, 0, 128, 176, 80);
                                    // On frames without a confirm press, a small region blinks on
                                    // even animFrame values and animFrame advances with
                                    // Input.wasHeld(3).
                                    if (isKeyPressed(49184)) {
                                        if (Dialog.isDone()) {
                                            cutsceneStep = 12;
                                            this.animFrame = 0;
                                        }
                                    } else {
                                        if (this.animFrame % 2 == 0) {
                                            Draw.drawRegion(GameBase.graphics, storyImage, 95, 77, 21, 11, 108, 453);
                                        }
                                        if (Input.wasHeld(3)) {
                                            this.animFrame++;
                                        }
                                    }
                                    break;
                                case 12:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 26, 44, 153, 73, 176, 163);
                                    Dialog.showText(GameBase.graphics,
                                            "\u667a\u7a7a\uff1a\u662f\u4f60\u6740\u4e86\u4ed6\uff1f\uff01\u4f60\u5230\u5e95\u662f\u4f55\u4eba\uff1f\u4e3a\u4f55\u8981\u6b8b\u5bb3\u8fd9\u8bb8\u591a\u4eba\u547d\uff1f\u96be\u9053\u4f60\u4e0d\u6015\u56e0\u679c\u62a5\u5e94\u4e48\uff1f",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cutsceneStep = 13;
                                    }
                                    break;
                                case 13:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 34, 44, 118, 73, 263, 236);
                                    Dialog.showText(GameBase.graphics,
                                            "\u4e03\u661f\u9053\u4eba\uff1a\u4f60\u4e00\u4e2a\u5c31\u8981\u6b7b\u7684\u4eba\uff0c\u95ee\u90a3\u4e48\u591a\u5e72\u4ec0\u4e48\uff1f\u5c31\u8ba9\u9053\u7237\u628a\u4f60\u8fd9\u6700\u540e\u4e00\u6761\u6f0f\u7f51\u4e4b\u9c7c\u4e5f\u6536\u4e86\uff0c\u5230\u4e5f\u5e72\u8106\u7684\u5f88\u3002",
                                            16777215, 0, 128, 176, 80);
                                    // Confirming the last line here ends scene 3. The same reload
                                    // order as at the end of scene 1 is used, but cutsceneStep is not
                                    // reset in this branch.
                                    if (isKeyPressed(49184)) {
                                        if (Dialog.isDone()) {
                                            SaveManager.advance();
                                            this.animFrame = 0;
                                            this.releaseImages(false);
                                            this.loadStageImages(GameBase.stageId);
                                            for (int i = 0; i < GameBase.animations.length; i++) {
                                                GameBase.animations[i].reset();
                                            }
                                            updateWeaponAnimations();
                                        }
                                    } else {
                                        if (this.animFrame % 2 == 0) {
                                            Draw.drawRegion(GameBase.graphics, storyImage, 95, 77, 21, 11, 108, 453);
                                        }
                                        if (Input.wasHeld(3)) {
                                            this.animFrame++;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            Draw.drawOverlay(GameBase.graphics);
                            GameBase.graphics.setColor(0);
                            GameBase.graphics.fillRect(0, 0, 176, 0);
                            GameBase.graphics.fillRect(0, 208, 176, 0);
                            GameBase.graphics.fillRect(0, 0, 0, 208);
                            GameBase.graphics.fillRect(176, 0, 0, 208);
                            break;
                        }
                        case 4: {
                            Draw.clear(GameBase.graphics, 0);
                            // Scene 4 does not run its steps in number order. Step 0 goes to 9, 9
                            // goes to 1, then 1 to 8 follow in turn, and step 8 builds a fresh
                            // game state and loads the selected slot.
                            switch (cutsceneStep) {
                                case 0:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 83 + this.animFrame, 44, 118, 73, 263, 236);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cutsceneStep = 9;
                                    }
                                    break;
                                case 1:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegionFlipped(GameBase.graphics, storyImage, -97 + this.animFrame, 44, 152, 73, 63, 163);
                                    Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u5e9f\u8bdd\u5c11\u8bf4\uff0c\u6709\u672c\u4e8b\u5c31\u4f7f\u51fa\u6765\uff01\u6211\u4eca\u5929\u8981\u5c06\u4f60\u8fd9\u5996\u4eba\u94f2\u9664\uff0c\u8fd8\u6b66\u6797\u4e00\u4e2a\u5b89\u5b81\uff01", 16777215, 0, 128, 176, 80);
                                    // animFrame rises by one per frame up to 97 while the line is
                                    // shown, moving the flipped region. Confirming resets it for
                                    // step 2.
                                    if (this.animFrame < 97) {
                                        this.animFrame++;
                                    }
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        this.animFrame = 0;
                                        cutsceneStep = 2;
                                    }
                                    break;
                                case 2:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, -63 + this.animFrame, 44, 100, 73, 176, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 142 - this.animFrame, 44, 97, 73, 276, 309);
                                    // animFrame starts at 0 and rises by 2 per frame, so it takes
                                    // the exact value 30 on the 16th frame. Earlier frames show
                                    // the first line, that frame resets the dialog, and later
                                    // frames show the second line. The step ends at 64, after 32
                                    // frames.
                                    if (this.animFrame < 30) {
                                        Dialog.showText(GameBase.graphics, "\u4e03\u661f\u9053\u4eba\uff1a\u79c3\u9a74\u63a5\u62db\uff01", 16777215, 0, 128, 176, 80);
                                        Dialog.showAll();
                                    } else if (this.animFrame == 30) {
                                        Dialog.reset(false);
                                    } else {
                                        Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u5996\u4eba\uff01\u62ff\u547d\u6765\uff01", 16777215, 0, 128, 176, 80);
                                        Dialog.showAll();
                                    }

                                    this.animFrame += 2;
                                    if (this.animFrame > 63) {
                                        Dialog.reset(false);
                                        cutsceneStep = 3;
                                        this.animFrame = 0;
                                    }
                                    break;
                                case 3:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 100, 73, 176, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 79, 44, 97, 73, 276, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 54, 50, 55, 67, 328, 166);
                                    Dialog.showText(GameBase.graphics, "\u5494\u5494\u2026\u2026", 16777215, 0, 128, 176, 80);
                                    Dialog.showAll();
                                    // Steps 3 and 4 each last until Input.elapsed(3) returns true,
                                    // with the text forced fully visible in step 3.
                                    if (Input.elapsed(3)) {
                                        cutsceneStep = 4;
                                    }
                                    break;
                                case 4:
                                    GameBase.graphics.setColor(16777215);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 100, 73, 176, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 79, 44, 97, 73, 276, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 131, 73, 176, 382);
                                    Dialog.showText(GameBase.graphics, "\u5494\u5494\u2026\u2026", 16777215, 0, 128, 176, 80);
                                    if (Input.elapsed(3)) {
                                        cutsceneStep = 5;
                                        Dialog.reset(false);
                                    }

                                    break;
                                case 5:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 100, 73, 176, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 79, 44, 97, 73, 276, 309);
                                    if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                        cutsceneStep = 6;
                                    }
                                    break;
                                case 6:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 0, 84);
                                    if (Draw.fade(GameBase.graphics, true, 0, 1)) {
                                        cutsceneStep = 7;
                                    }
                                    break;
                                case 7:
                                    // Step 7 runs for one frame. It starts a song, makes sure
                                    // splash image 2 is loaded and sets returnScreen to 4 before
                                    // step 8 shows the closing caption.
                                    SaveManager.playSong(Assets.songs[0]);
                                    if (splashImages[2] == null) {
                                        loadSplashImage(2, "/splash2.png");
                                    }
                                    GameBase.returnScreen = 4;
                                    cutsceneStep = 8;
                                    break;
                                case 8:
                                    // The caption is centred. x is half of WIDTH minus the text
                                    // width, and y centres fontHeight in the 73-pixel band that
                                    // starts at 44, so fontHeight 12 gives y = 44 + 30 = 74.
                                    Dialog.showText(GameBase.graphics, "\u5341\u65e5\u540e\u2026\u2026", 16777215, 0 + (Draw.WIDTH - Drawable.font.stringWidth("\u5341\u65e5\u540e\u2026\u2026") >> 1), 44 + (73 - Drawable.fontHeight >> 1), 176, 80);
                                    if (Input.elapsed(20)) {
                                        cutsceneStep = 0;

                                        Dialog.reset(false);
                                        SaveManager.advance();
                                        // The seven Assets caches are dropped and collected before
                                        // initGame reads the task, item and dialog data files
                                        // again.
                                        Assets.cacheA = null;
                                        Assets.cacheB = null;
                                        Assets.cacheC = null;
                                        Assets.cacheD = null;
                                        Assets.cacheE = null;
                                        Assets.cacheF = null;
                                        Assets.cacheG = null;
                                        System.gc();
                                        // initGame(true) first sets the defaults of a new game,
                                        // stageId 101 among them, and loadGame then overwrites
                                        // them from the selected slot. An empty slot leaves the
                                        // defaults in place.
                                        this.initGame(true);
                                        this.loadGame(archiveCursor);
                                    }
                                    break;
                                case 9:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 83 + this.animFrame, 44, 118, 73, 263, 236);
                                    Dialog.showText(GameBase.graphics, "\u4e03\u661f\u9053\u4eba\uff1a\u81ed\u79c3\u9a74\uff01\u7ed9\u4f60\u8138\u4e0d\u8981\uff0c\u90a3\u5c31\u8ba9\u4f60\u5c1d\u5c1d\u9053\u7237\u7684\u7edd\u6280\uff01", 16777215, 0, 128, 176, 80);
                                    if (this.animFrame < 93) {
                                        this.animFrame++;
                                    }
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        this.animFrame = 0;
                                        cutsceneStep = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            Draw.drawOverlay(GameBase.graphics);
                            GameBase.graphics.setColor(0);
                            GameBase.graphics.fillRect(0, 0, 176, 0);
                            GameBase.graphics.fillRect(0, 208, 176, 0);
                            GameBase.graphics.fillRect(0, 0, 0, 208);
                            GameBase.graphics.fillRect(176, 0, 0, 208);
                            break;
                        }
                        case 5: {
                            switch (cutsceneStep) {
                                case 0: {
                                    Draw.clear(GameBase.graphics, 0);
                                    // Six columns, 30 pixels apart, are drawn from cgImages[1]
                                    // with heights from columnHeights, so columnHeights needs at least 6
                                    // entries.
                                    for (int i = 0; i < 6; i++) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[1], 3 + i * 30, 34, 20, this.columnHeights[i], i * 20, 0);
                                    }
                                    // The post-increment makes this fire on every 4th frame (the
                                    // old value 3 passes > 2). Each firing grows the current
                                    // column by 20. A column starting at 0 passes 140 after 8
                                    // steps, which is 32 frames, and then fillingColumn moves down one
                                    // column.
                                    if (this.columnTicks++ > 2) {
                                        this.columnHeights[this.fillingColumn] += 20;
                                        this.columnTicks = 0;
                                        if (this.columnHeights[this.fillingColumn] > 140) {
                                            this.fillingColumn--;
                                            // The intro step ends once columns 5, 4 and 3 have
                                            // filled, that is, when fillingColumn drops below 3.
                                            if (this.fillingColumn < 3) {
                                                cutsceneStep = 1;
                                            }
                                        }
                                    }
                                    this.updateEffects();
                                    break;
                                }
                                // Step 1 keeps the column loop running while the fade plays. When
                                // the column index passes 0 it restarts at 5 with every column
                                // emptied, so the columns refill from the right.
                                case 1: {
                                    Draw.clear(GameBase.graphics, 0);
                                    this.drawAnimation();
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cutsceneStep = 2;
                                    }

                                    for (int i = 0; i < 6; i++) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[1], 3 + i * 30, 34, 20, this.columnHeights[i], i * 20, 0);
                                    }

                                    if (this.columnTicks++ > 2) {
                                        this.columnHeights[this.fillingColumn] += 20;
                                        this.columnTicks = 0;
                                        if (this.columnHeights[this.fillingColumn] > 140) {
                                            this.fillingColumn--;
                                            if (this.fillingColumn < 0) {
                                                this.fillingColumn = 5;
                                                this.columnHeights[0] = 0;
                                                this.columnHeights[1] = 0;
                                                this.columnHeights[2] = 0;
                                                this.columnHeights[3] = 0;
                                                this.columnHeights[4] = 0;
                                                this.columnHeights[5] = 0;
                                            }
                                        }
                                    }
                                    this.updateEffects();

                                    break;
                                }
                                case 2: {
                                    Draw.clear(GameBase.graphics, 0);
                                    this.drawAnimation();

                                    for (int i = 0; i < 6; i++) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[1], 3 + i * 30, 34, 20, this.columnHeights[i], i * 20, 0);
                                    }

                                    if (this.columnTicks++ > 2) {
                                        this.columnHeights[this.fillingColumn] += 20;
                                        this.columnTicks = 0;
                                        if (this.columnHeights[this.fillingColumn] > 140) {
                                            this.fillingColumn--;
                                            if (this.fillingColumn < 0) {
                                                this.fillingColumn = 5;
                                                this.columnHeights[0] = 0;
                                                this.columnHeights[1] = 0;
                                                this.columnHeights[2] = 0;
                                                this.columnHeights[3] = 0;
                                                this.columnHeights[4] = 0;
                                                this.columnHeights[5] = 0;
                                                // Step 2 ends at the first wrap of the column index
                                                // after the fade, with all columns empty. Step 3
                                                // then draws every column at full height.
                                                cutsceneStep = 3;
                                            }
                                        }
                                    }
                                    this.updateEffects();

                                    break;
                                }
                                case 3:
                                    Draw.clear(GameBase.graphics, 0);
                                    this.drawAnimation();

                                    for (int i = 0; i < 6; i++) {
                                        // Every column is drawn at the fixed height 140 here,
                                        // independent of columnHeights.
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[1], 3 + i * 30, 34, 20, 140, i * 20, 0);
                                    }
                                    this.updateEffects();
                                    // stepFrames++ > 20 first passes on the step's 22nd frame. From
                                    // then on the fade runs every frame until it finishes, and the
                                    // sequence continues at step 7.
                                    if (this.stepFrames++ > 20) {
                                        if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                            cutsceneStep = 7;
                                            this.stepFrames = 0;
                                            Input.wasHeld(0);
                                            Input.elapsed(0);
                                        }
                                    }

                                    break;
                                case 4:
                                    Draw.clear(GameBase.graphics, 0);
                                    GameBase.graphics.setColor(9926);
                                    GameBase.graphics.fillRect(0, 73, 176, 63);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[5], 153, 101, 70, 76, 0, 0);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[5], 152, 177, 93, 76, 142, 29);

                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cutsceneStep = 5;
                                        this.stepFrames = 0;
                                        this.animFrame = 0;
                                    }

                                    break;
                                case 5:
                                    Draw.clear(GameBase.graphics, 0);
                                    GameBase.graphics.setColor(9926);
                                    GameBase.graphics.fillRect(0, 73, 176, 63);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[5], 153 - this.animFrame, 101, 70, 76, 0, 0);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[5], 152 - this.animFrame, 177, 93, 76, 142, 29);

                                    this.animFrame++;
                                    // animFrame counts 100 frames here, and both regions shift by
                                    // one pixel per frame.
                                    if (this.animFrame > 99) {
                                        this.animFrame = 0;
                                        cutsceneStep = 6;
                                    }
                                    break;
                                case 6:
                                    Draw.clear(GameBase.graphics, 0);
                                    GameBase.graphics.setColor(9926);
                                    GameBase.graphics.fillRect(0, 73, 176, 63);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[5], 53 - this.animFrame, 102, 70, 76, 71, 0);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[5], 53 - this.animFrame, 177, 93, 76, 142, 29);
                                    this.animFrame++;
                                    if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                        this.animFrame = 0;
                                        cutsceneStep = 7;
                                    }
                                    break;
                                case 7:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, this.cgImages[6], 89, 22, 89, 163, 0, 0);
                                    Draw.drawImage(GameBase.graphics, this.cgImages[7], 35, 68);
                                    if (Draw.fade(GameBase.graphics, true, 2, 5)) {
                                        cutsceneStep = 8;
                                    }

                                    break;
                                case 8:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, this.cgImages[6], 89, 22, 89, 163, 0, 0);
                                    // Steps 8, 9 and 10 each draw cgImages[cutsceneStep], so
                                    // renumbering these steps changes which frame image is shown.
                                    Draw.drawImage(GameBase.graphics, this.cgImages[cutsceneStep], 38, 29);
                                    if (Draw.fade(GameBase.graphics, true, 0, 5)) {
                                        cutsceneStep++;
                                    }

                                    break;
                                case 9:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, this.cgImages[6], 89, 22, 89, 163, 0, 0);
                                    Draw.drawImage(GameBase.graphics, this.cgImages[cutsceneStep], 0, 33);
                                    if (Draw.fade(GameBase.graphics, true, 0, 5)) {
                                        cutsceneStep++;
                                    }

                                    break;
                                case 10:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, this.cgImages[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, this.cgImages[6], 89, 22, 89, 163, 0, 0);
                                    Draw.drawImage(GameBase.graphics, this.cgImages[cutsceneStep], 0, 25);
                                    if (Draw.fade(GameBase.graphics, true, 0, 5)) {
                                        cutsceneStep++;
                                        this.animFrame = 0;
                                    }

                                    break;
                                case 11:
                                    Draw.clear(GameBase.graphics, 0);
                                    // animFrame picks one of 11 sprite layouts from
                                    // cgImages[11], so cgImages needs at least 12 entries. It
                                    // advances each time Input.elapsed(3) is true and moves on to
                                    // step 12 after layout 10.
                                    if (this.animFrame == 0) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 100, 50, 13, 37, 0, 0);
                                    } else if (this.animFrame == 1) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 92, 40, 22, 91, 0, 37);
                                    } else if (this.animFrame == 2) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 87, 28, 35, 137, 22, 0);
                                    } else if (this.animFrame == 3) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 92, 40, 22, 91, 0, 37);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 114, 50, 13, 37, 0, 0);
                                    } else if (this.animFrame == 4) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 100, 50, 13, 37, 0, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 106, 40, 22, 91, 0, 37);
                                    } else if (this.animFrame == 5) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 101, 28, 35, 137, 22, 0);
                                    } else if (this.animFrame == 6) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 106, 40, 22, 91, 0, 37);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 128, 50, 13, 37, 0, 0);
                                    } else if (this.animFrame == 7) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 114, 50, 13, 37, 0, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 120, 40, 22, 91, 0, 37);
                                    } else if (this.animFrame == 8) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 115, 28, 35, 137, 22, 0);
                                    } else if (this.animFrame == 9) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 120, 40, 22, 91, 0, 37);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 123, 39, 16, 95, 57, 0);
                                    } else if (this.animFrame == 10) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 123, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 128, 50, 13, 37, 0, 0);
                                    }
                                    if (Input.elapsed(3)) {
                                        this.animFrame++;
                                        if (this.animFrame > 10) {
                                            this.animFrame = 0;
                                            cutsceneStep = 12;
                                        }
                                    }

                                    break;
                                case 12:
                                    Draw.clear(GameBase.graphics, 0);
                                    if (this.animFrame == 0) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 73, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 73, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 123, 39, 16, 95, 73, 0);
                                    } else if (this.animFrame == 1) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 89, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 89, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 123, 39, 16, 95, 89, 0);
                                    } else if (this.animFrame == 2) {
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 95, 39, 16, 95, 105, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 109, 39, 16, 95, 105, 0);
                                        Draw.drawRegion(GameBase.graphics, this.cgImages[11], 123, 39, 16, 95, 105, 0);
                                    }
                                    if (Input.elapsed(3)) {
                                        this.animFrame++;
                                        if (this.animFrame > 3) {
                                            this.animFrame = 0;
                                            cutsceneStep = 13;
                                        }
                                    }
                                    break;
                                case 13: // 白屏一帧
                                    Draw.clear(GameBase.graphics, 0xFFFFFF);
                                    cutsceneStep++;
                                    break;
                                case 14:
                                    Draw.drawImage(GameBase.graphics, splashImages[1], 0, 0);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cutsceneStep++;
                                    }
                                    break;
                                default: {
                                    // The default case runs after step 14 (cutsceneStep 15) and also
                                    // after a skip (cutsceneStep -1). It drops every frame image before
                                    // System.gc and then loads the next resources.
                                    for (int i = 0; i < this.cgImages.length; i++) {
                                        this.cgImages[i] = null;
                                    }
                                    System.gc();
                                    this.returnToTitle();
                                    break;
                                }
                            }
                            // The skip soft key is drawn on every step of scene 5, including the
                            // last one.
                            Dialog.drawSoftKeys(GameBase.graphics, null, "\u8df3\u8fc7");
                            // The skip key is checked after the step has drawn, so cutsceneStep -1
                            // takes effect on the next frame, in the default case.
                            if (isKeyPressed(65536)) {
                                cutsceneStep = -1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 5:
                    // 主菜单
                    Draw.clear(GameBase.graphics, 16711680);
                    Draw.setClip(GameBase.graphics, 0, 0, Draw.WIDTH, Draw.HEIGHT);
                    GameBase.graphics.drawImage(splashImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                    // menuAnim runs 0 to 11, so (menuAnim / 3) % 3 gives 0, 1, 2, 0 for three
                    // frames each. The two arrows move inward by up to 2 pixels and back over a
                    // 12-frame cycle.
                    Draw.drawImage(GameBase.graphics, splashImages[4], 138 - (menuAnim / 3) % 3, 174);
                    Draw.drawRegionFlipped(GameBase.graphics, splashImages[4], 26 + (menuAnim / 3) % 3, 174, 12, 17, 0, 0);
                    menuAnim++;
                    menuAnim %= 12;
                    {
                        // stripY centres the label in a 20-pixel strip that starts at y 173, so
                        // fontHeight 12 gives 177.
                        int stripY = 173 + (20 - Drawable.fontHeight >> 1);
                        Dialog.drawOutlinedText(GameBase.graphics,
                                mainMenuLabels[GameBase.menuIndex - 1],
                                -1,
                                stripY,
                                15597476,
                                6764371,
                                20);
                    }
                    // 49184 is 32768 (left soft key) plus 16416 (fire or key 5), so either one
                    // confirms.
                    if (isKeyPressed(49184)) {
                        switch (GameBase.menuIndex) {
                            case 1:
                                // 先记下各存档槽是否已被占用
                                for (int i = 0; i < this.archiveUsed.length; i++) this.archiveUsed[i] = this.hasSave(i);
                                GameBase.screen = 18;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                // The page shown is the menu index: index 3 shows page 3.
                                GameBase.stateFrame = 0;
                                subPage = (byte) GameBase.menuIndex;
                                GameBase.screen = 11;
                                break;
                            case 5:
                                // Screen 0 ends gameLoop, which then flushes and destroys the
                                // application.
                                GameBase.screen = 0;
                                break;
                            default:
                                break;
                        }
                        // archiveMode is reset on every confirm, so the save-slot screen always
                        // opens in its selection mode.
                        GameBase.stateFrame = 0;
                        archiveMode = 0;
                    }

                    // 5140 is the up mask 1028 plus the left mask 4112, and 10560 is the down mask
                    // 2304 plus the right mask 8256. The index wraps within 1 to 5, so up from 1
                    // goes to 5.
                    if (isKeyPressed(5140)) {
                        if (--GameBase.menuIndex < 1) {
                            GameBase.menuIndex = this.mainMenuLabels.length;
                        }
                    } else if (isKeyPressed(10560) && ++GameBase.menuIndex > this.mainMenuLabels.length) {
                        GameBase.menuIndex = 1;
                    }

                    break;
                case 6:
                    updateLoading();
                    break;
                case 7:
                    // Screen 7 handles exactly one mode per frame, in this priority: the debug
                    // fade, the return to the menu after start was pressed, the save prompt, the
                    // notice, queued messages, an open dialog, and only then normal play through
                    // updateGame.
                    if (debugMode) {
                        if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                            debugMode = false;
                            SaveManager.advance();
                        }
                    } else if (GameBase.startPressed) {
                        this.releaseImages(true);
                        loadSplashImage(1, "/splash1.png");
                        loadSplashImage(4, "/splash4.png");
                        loadSplashImage(2, "/splash2.png");
                        loadSplashImage(6, "/splash6.png");
                        loadSplashImage(9, "/splash9.png");
                        if (GameBase.soundOn) {
                            this.audio.play("menu", true, 1);
                        }

                        SaveManager.playSong(Assets.songs[1]);
                        GameBase.returnScreen = 5;

                    } else if (chapterUnlocked) {
                        GameState.drawMap(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
                        Animator.drawAll();
                        this.drawHud();
                        int choice;
                        if (GameBase.stageId == 101) {
                            choice = this.showConfirmDialog("\u5b58\u50a8\u6e38\u620f\u8bb0\u5f55\uff1f", "\u662f", "\u5426");
                        } else {
                            choice = this.showConfirmDialog("\u82b1\u8d39500\u91d1\u5e01\u5b58\u50a8\u6e38\u620f\u8bb0\u5f55\uff1f", "\u662f", "\u5426");
                        }

                        // Either answer clears chapterUnlocked. showConfirmDialog returns 0 while
                        // it waits, so the prompt stays up until yes or no is chosen.
                        if (choice == 1) {
                            if (GameBase.stageId != 101) {
                                if (Assets.gold >= 500) {
                                    Assets.gold -= 500;
                                    this.saveGame(archiveCursor);
                                    addMessage("\u6e38\u620f\u5b58\u50a8\u6210\u529f\u3002");
                                } else {
                                    addMessage("\u5b58\u50a8\u5931\u8d25\u91d1\u5e01\u4e0d\u8db3\u3002");
                                }
                            } else {
                                this.saveGame(archiveCursor);
                                addMessage("\u6e38\u620f\u5b58\u50a8\u6210\u529f\u3002");
                                // Saving on stage 101 completes task 15 if it is in state 2.
                                // countdown 0 then shows the notice for 30 frames.
                                if (Assets.getTaskState(15) == 2) {
                                    Assets.setTaskState(15, 3);
                                    countdown = 0;
                                }
                            }

                            chapterUnlocked = false;
                        } else if (choice == 2) {
                            chapterUnlocked = false;
                        }
                    } else if (countdown < 30) {
                        resetSelection(3);
                        GameBase.menuOpen = false;
                        animator.update(true);
                        GameState.drawMap(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
                        Animator.drawAll();
                        this.drawHud();
                        this.drawNotice();
                    } else if (hasMessages) {
                        GameState.drawMap(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
                        Animator.drawAll();
                        this.drawHud();
                        updateMessages();
                    } else if (GameBase.popupOpen) {
                        GameState.drawMap(GameBase.cameraX, GameBase.cameraY, GameBase.graphics);
                        Animator.drawAll();
                        this.drawHud();
                        this.drawDialog();
                    } else {
                        this.updateGame();
                    }
                    break;
                case 8:
                    updateSoundMenu();
                    break;
                case 9:
                    updatePauseMenu();
                    break;
                case 11:
                    updateOptionPage();
                    break;
                case 16:
                    Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
                    // When Dialog.drawScroll returns true, the scrolling text is finished and the
                    // screen returns to returnScreen. The right soft key calls Dialog.skip.
                    if (Dialog.drawScroll(GameBase.graphics)) {
                        GameBase.screen = GameBase.returnScreen;
                    } else if (isKeyPressed(65536)) {
                        Dialog.skip();
                    }
                    break;
                case 17:
                    updateStatusMenu();
                    break;
                case 18:
                    updateArchiveMenu();
                    break;
                case 19:
                    updateNpcMenu();
                    break;
                case 20:
                    updateSmithMenu();
                    break;
                case 22:
                    updateMap();
                    break;
                case 24:
                    updateTaskList();
                    break;
                case 25:
                    updateSkillScreen();
                    break;
                case 26:
                    updateStorageMenu();
                    break;
                case 27:
                    updateManagerMenu();
                    break;
                case 86:
                    drawNoticeScreen();
                    break;
                default:
                    break;
            }

            // pendingKeyClear is consumed after the screen has run, so the handlers still see this
            // frame's keys.
            if (GameBase.pendingKeyClear != 0) {
                GameBase.keys = 0;
            }

            GameBase.pendingKeyClear = 0;
            GameBase.graphics = null;   // 帧结束,清空 Graphics 引用
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Plays the "menu", "gate" and "cg" tracks by name.
     */
    private Menu audio = new Menu();
    private static Animator animator = new Animator();
    /**
     * While loaded is true, isFire, isUp and the other gameplay key tests all return false.
     * updateStageLoad sets it back to false at the start of every load.
     */
    public static boolean loaded = false;
    /**
     * State of updateStageLoad. 0 also means no load is running; initGame, returnToTitle and the
     * failure menu set it to 0.
     */
    private int stageLoadStep;
    /**
     * Width in pixels of each transition bar, changed by one per frame in drawTransition.
     */
    private int transitionWidth;
    private int tipIndex;
    private String archiveStorePrefix;
    private int newsCursor;
    private String[] newsTitles;
    private String[] managerMenuItems;
    private String[] storageMenuItems;
    private String[] skillMenuItems;
    /**
     * Five story flags stored in the save. The story scenes 13 to 17 complete the current task
     * only once all five are true.
     */
    public static boolean[] flags = new boolean[5];

    // Grows or shrinks the vertical bars of the stage transition.
    private void drawTransition(int columns, int direction) {
        graphics.setColor(0);
        Draw.setClip(graphics, 0, 0, Draw.WIDTH, Draw.HEIGHT);

        // Direction 1 widens the bars by one pixel per frame; on the frame the width reaches 17,
        // nothing is drawn and the load moves to step 7. Any other direction narrows them, and
        // when the width reaches -1 the load moves to step 8.
        if (direction == 1) {
            transitionWidth++;
            if (transitionWidth > 16) {
                stageLoadStep = 7;
                return;
            }
        } else {
            transitionWidth--;
            if (transitionWidth < 0) {
                stageLoadStep = 8;
                return;
            }
        }

        // Eleven bars start 16 pixels apart at x 0, 16, ..., 160. At width 16 they cover the whole
        // 176-pixel screen, and at width 0 nothing shows.
        for (int column = 0; column < 11; column++) {
            graphics.fillRect(column << 4, 0, transitionWidth, 208);
        }

    }

    /**
     * The stage load runs as a state machine in stageLoadStep. State 0 resets, 1 shows the loading
     * text, 2 loads, 6 closes the bars, 7 draws the stage while the bars open, and 8 starts music
     * and story. Values 3 to 5 are never set here.
     */
    private void updateStageLoad() {
        // Step 0 runs for one frame. It stops the audio and clears the per-stage values, the key
        // hint, the boss bar, the dialog and the animator, so none of them carry over from the
        // previous stage.
        if (stageLoadStep == 0) {
            this.audio.stop();
            stageTick = 0;
            loaded = false;
            stageTarget = null;
            stageTargetId = 0;
            stageLocked = false;
            stageCounter = 0;
            dialogIndex = -1;
            openedInGame = true;
            failed = false;
            GameState.menuOpen = false;
            stageFirstFrame = true;
            Assets.inBattle = false;
            countdown = 30;
            flashFrame = 0;
            showKeyHint(-1, -1);
            setBossBar(0, 0);
            Dialog.reset(false);
            Animator.clear(0);
            // loadMode 0 is raised to 1 here and set back to 0 when the load finishes. Any other
            // value set before the load is kept until then.
            if (loadMode == 0) {
                loadMode = 1;
            }
            stageLoadStep = 1;
        } else if (stageLoadStep == 1) {
            Draw.clear(graphics, 0);
            Dialog.drawOutlinedText(graphics, "\u88c5\u8f7d\u4e2d......", -1, 163, 16777215, 0, 20);
            // The loading text stays up until Input.elapsed(20) returns true.
            if (Input.elapsed(20)) {
                stageLoadStep = 2;
            }

        } else {
            if (stageLoadStep == 2) {
                // Step 2 does all the loading in one frame: images, stage scripts and events, the
                // animator and the weapon animations. It then jumps straight to the closing bars.
                releaseImages(true);
                loadStageImages(stageId);
                SaveManager.loadStageScripts(stageId);
                SaveManager.loadStageEvents(stageId);
                animator.load();
                updateWeaponAnimations();
                // From here drawTransition runs each frame, first closing the bars in step 6 and
                // then opening them over the drawn stage in step 7.
                stageLoadStep = 6;
            } else if (stageLoadStep == 6) {
                drawTransition(11, 1);
            } else if (stageLoadStep == 7) {
                animator.update(false);
                GameState.drawMap(cameraX, cameraY, graphics);
                Animator.drawAll();
                drawHud();
                drawTransition(11, 2);
            } else if (stageLoadStep == 8) {
                stageLoadStep = 0;
                loadMode = 0;
                // The first stage of a new game begins with full hp and mp.
                if (freshStart) {
                    freshStart = false;
                    Assets.hp = Assets.maxHp;
                    Assets.mp = Assets.maxMp;
                }
                // A map chosen on the world map shows its name on arrival.
                if (loadPending) {
                    loadPending = false;
                    messageTimer = 30;
                }
                if (soundOn) {
                    if (stageId == 101) {
                        this.audio.play("menu", true, 1);
                    } else {
                        this.audio.play("gate", true, 1);
                    }
                }

                // tipIndex wraps at the tip count, so with 13 tips it goes from 12 back to 0.
                tipIndex++;
                tipIndex %= tips.length;
                // screen is set to 7 before any story starts, so the story begins on the gameplay
                // screen. Stages 306 and 1101 skip their story once task 22 or task 25 has reached
                // state 3.
                screen = 7;
                if (stageId == 1) {
                    SaveManager.startStory(1);
                } else if (stageId == 306) {
                    if (Assets.getTaskState(22) < 3) {
                        SaveManager.startStory(5);
                    }

                } else if (stageId == 101 && Assets.getTaskState(0) == 0) {
                    openScene(11, 0);

                } else if (stageId == 1101) {
                    if (Assets.getTaskState(25) < 3) {
                        SaveManager.startStory(6);
                    }

                } else if (stageId == 1104) {
                    SaveManager.startStory(7);
                }
            }

        }
    }

    public static void pause() {
        // paused makes gameLoop stop drawing. resume clears both paused and interrupted.
        SaveManager.pauseAll();
        interrupted = true;
        paused = true;
    }

    public final void resume() {
        paused = false;
        interrupted = false;
        // Resuming on screen 7 opens the pause menu unless Effects is showing. Screen 17 only
        // restarts the music, chosen by stage as in updateStageLoad.
        if (screen == 7 && !Effects.showing) {
            openPauseMenu();
            resetSelection(2);
        } else if (screen == 17 && soundOn) {
            if (stageId == 101) {
                SaveManager.playMusic("menu", true, 1);
            } else {
                SaveManager.playMusic("gate", true, 1);
            }
        }

    }

    // Maps a key code to the game's key bit mask.
    public static int keyToMask(int keyCode) {
        // Codes -1 to -5 give masks that also include a keypad bit, so the arrows and fire share
        // tests with keys 2, 8, 4, 6 and 5. For example, -1 gives 1028 = 1024 + 4 (key 2) and -5
        // gives 16416 = 16384 + 32 (key 5). -6 and -7 give single bits, 32768 and 65536.
        switch (keyCode) {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case -5:
                return 16416;
            case -4:
                return 8256;
            case -3:
                return 4112;
            case -2:
                return 2304;
            case -1:
                return 1028;
            default:
                // The digit keys '0' to '9' (codes 48 to 57) map to bits 1 to 512, one bit each,
                // so '5' gives 32. '*' and '#' give 262144 and 524288, which drawHud uses for the
                // two quick slots. Any other code gives 0.
                switch (keyCode) {
                    case 35:
                        return 524288;
                    case 42:
                        return 262144;
                    case 48:
                        return 1;
                    case 49:
                        return 2;
                    case 50:
                        return 4;
                    case 51:
                        return 8;
                    case 52:
                        return 16;
                    case 53:
                        return 32;
                    case 54:
                        return 64;
                    case 55:
                        return 128;
                    case 56:
                        return 256;
                    case 57:
                        return 512;
                    default:
                        return 0;
                }
        }
    }

    /**
     * True when any bit of mask was newly pressed this frame, so a combined mask such as 49184
     * accepts either of its keys.
     */
    public static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /**
     * The gameplay input tests return false while hp is below 0, input is locked or a stage is
     * loading. The argument picks newly pressed keys (true) or held keys (false).
     */
    static boolean isFire(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keys) & 16416) != 0;
    }

    static boolean isDown(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keys) & 2304) != 0;
    }

    static boolean isUp(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keys) & 1028) != 0;
    }

    static boolean isLeft(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keys) & 4112) != 0;
    }

    static boolean isRight(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keys) & 8256) != 0;
    }

    static boolean isHorizontal(boolean held) {
        // Unlike the others, true here reads keys. 12368 is the left mask 4112 plus the right
        // mask 8256.
        return Assets.hp < 0 || inputLocked || loaded ? false : ((held ? keys : keysPressed) & 12368) != 0;
    }

    static boolean isKey1Held(boolean pressed) {
        // These four read keys whatever the argument is.
        return Assets.hp < 0 || inputLocked || loaded ? false : (keys & 2) != 0;
    }

    static boolean isKey3Held(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : (keys & 8) != 0;
    }

    static boolean isKey7Held(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : (keys & 128) != 0;
    }

    static boolean isKey9Held(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : (keys & 512) != 0;
    }

    /**
     * Key 0 is read only as a new press.
     */
    static boolean isKey0Pressed(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : (keysPressed & 1) != 0;
    }

    private void saveGame(int slot) {
        byte[] data = null;
        ByteArrayOutputStream buffer = null;
        DataOutputStream out = null;

        try {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            // Record layout, in order: stageId, level, hp, maxHp and exp; the attributes;
            // mapStates as bytes; item counts as shorts; the first four ints of each eight-value
            // equipment entry; gold; skill levels; weaponType as a byte; equipSlots from index 1;
            // player x and y; mp, maxMp and selectedIndex; the quest flags; the five flags as
            // booleans; attack bonus, defense bonus, play time and current task. loadGame reads
            // the same order, so both must change together.
            out.writeInt(stageId);
            out.writeInt(Assets.level);
            out.writeInt(Assets.hp);
            out.writeInt(Assets.maxHp);
            out.writeInt(Assets.exp);

            int index;
            for (index = 0; index < Assets.attributes.length; index++) {
                out.writeInt(Assets.attributes[index]);
            }

            for (index = 0; index < mapStates.length; index++) {
                out.writeByte(mapStates[index]);
            }

            for (index = 0; index < Assets.itemCounts.length; index++) {
                // Each count is written in 16 bits, so only counts from -32768 to 32767 come back
                // unchanged.
                out.writeShort(Assets.itemCounts[index]);
            }

            // Only the first four values of each eight-value entry are stored.
            for (index = 0; index < Assets.equipment.length; index += 8) {
                out.writeInt(Assets.equipment[index]);
                out.writeInt(Assets.equipment[index + 1]);
                out.writeInt(Assets.equipment[index + 2]);
                out.writeInt(Assets.equipment[index + 3]);
            }

            out.writeInt(Assets.gold);

            for (index = 0; index < Assets.skillLevels.length; index++) {
                out.writeInt(Assets.skillLevels[index]);
            }

            out.writeByte(Assets.weaponType);
            // equipSlots[0] is not stored. initGame sets it to -1 in both of its variants.
            for (index = 1; index < Assets.equipSlots.length; index++) {
                out.writeInt(Assets.equipSlots[index]);
            }
            // The player position is written here, but loadGame reads past it and does not use it.
            out.writeInt(actors[0].x);
            out.writeInt(actors[0].y);
            out.writeInt(Assets.mp);
            out.writeInt(Assets.maxMp);
            out.writeInt(selectedIndex);

            for (index = 0; index < Assets.questFlags.length; index++) {
                out.writeInt(Assets.questFlags[index]);
            }

            for (index = 0; index < flags.length; index++) {
                out.writeBoolean(flags[index]);
            }

            out.writeInt(Assets.attackBonus);
            out.writeInt(Assets.defenseBonus);
            out.writeInt(Assets.playTime);
            out.writeInt(Assets.currentTask);
            data = buffer.toByteArray();
            buffer.close();
            out.close();
        } catch (Exception e) {
        }

        // If building the record threw, data is still null and data.length throws inside this try,
        // so nothing is written, and the store is closed again. afterSave still runs.
        RecordStore store = null;
        try {
            // With createIfNecessary true, the store is created on the first save. An existing
            // record 1 is overwritten; a new store gets its first record added, which receives id
            // 1.
            if ((store = RecordStore.openRecordStore(archiveStorePrefix + slot, true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            // A store that the error left open is closed; a store already closed throws here.
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        // Effects.afterSave runs whether or not the write succeeded.
        Effects.afterSave();
    }

    /**
     * Opening with createIfNecessary true creates an empty store for a slot that had none. That
     * still counts as no save, because the store holds no record, and any error also reads as no
     * save.
     */
    private boolean hasSave(int slot) {
        Object data = null;

        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(archiveStorePrefix + slot, true)).getNumRecords() > 0) {
                store.closeRecordStore();
                return true;
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

        return false;
    }

    private boolean loadGame(int slot) {
        // Effects.beforeLoad runs before the store is opened, even when the slot turns out to be
        // empty.
        Effects.beforeLoad();
        Object data = null;
        RecordStore store = null;

        try {
            // If the record is shorter than expected, a read throws partway. Fields read before
            // that keep their new values, the store is closed, and the method returns false.
            if ((store = RecordStore.openRecordStore(archiveStorePrefix + slot, true)).getNumRecords() > 0) {
                // Only record 1 is read, which is the record saveGame adds or overwrites.
                byte[] record = store.getRecord(1);
                ByteArrayInputStream buffer = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(buffer);
                stageId = in.readInt();
                Assets.level = in.readInt();
                Assets.hp = in.readInt();
                Assets.maxHp = in.readInt();
                Assets.exp = in.readInt();

                int index;
                for (index = 0; index < Assets.attributes.length; index++) {
                    Assets.attributes[index] = in.readInt();
                }

                for (index = 0; index < mapStates.length; index++) {
                    mapStates[index] = in.readByte();
                }

                for (index = 0; index < Assets.itemCounts.length; index++) {
                    Assets.itemCounts[index] = in.readShort();
                }

                for (index = 0; index < Assets.equipment.length; index += 8) {
                    Assets.equipment[index] = in.readInt();
                    Assets.equipment[index + 1] = in.readInt();
                    Assets.equipment[index + 2] = in.readInt();
                    Assets.equipment[index + 3] = in.readInt();
                }

                Assets.gold = in.readInt();

                for (index = 0; index < Assets.skillLevels.length; index++) {
                    Assets.skillLevels[index] = in.readInt();
                }

                Assets.weaponType = in.readByte();
                for (index = 1; index < Assets.equipSlots.length; index++) {
                    Assets.equipSlots[index] = in.readInt();
                }
                // The saved player position is skipped.
                in.readInt();
                in.readInt();
                Assets.mp = in.readInt();
                Assets.maxMp = in.readInt();
                selectedIndex = in.readInt();

                for (index = 0; index < Assets.questFlags.length; index++) {
                    Assets.questFlags[index] = in.readInt();
                }

                for (index = 0; index < flags.length; index++) {
                    flags[index] = in.readBoolean();
                }

                Assets.attackBonus = in.readInt();
                Assets.defenseBonus = in.readInt();
                Assets.playTime = in.readInt();
                Assets.currentTask = in.readInt();
                // A continue keeps the saved hp and mp.
                freshStart = false;
                buffer.close();
                in.close();
                store.closeRecordStore();
                return true;
            }

            store.closeRecordStore();
        } catch (Exception e) {
            // A store that the error left open is closed; a store already closed throws here.
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        return false;
    }

    /**
     * Returns -1 both at end of stream and on an IOException, so callers cannot tell the two
     * apart.
     */
    static int readStreamByte(InputStream stream) {
        try {
            return stream.read();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads a big-endian 16-bit value at offset, adding 256 for each byte that Java reads as
     * negative. Bytes 0x01 and 0xF0 give high 1 and low -16: 256 - 16 = 240, plus 256 gives 496,
     * which is 0x01F0.
     */
    static final int readUnsignedShort(byte[] data, int offset) {
        int high = data[offset++];
        if (high < 0) {
            high += 256;
        }

        int value = (high << 8) + data[offset];
        if (data[offset] < 0) {
            value += 256;
        }

        return value;
    }

    // Reads all animations from /a.bin and returns the number of bytes consumed.
    private int loadAnimations() {
        // File layout: a short animation count, then per animation an image id and a module count
        // as shorts, four bytes per module, and a short frame count. Each frame has one skipped
        // byte, a part-count byte, four bytes per part and eight bound bytes. Then comes a short
        // action count, and each action has a size byte, a step-count byte, two bytes per step, a
        // flag byte and its remaining parameters as shorts.
        try {
            InputStream in;
            int count = StreamUtil.readShort(in = this.getClass().getResourceAsStream("/a.bin"));
            int total = 2;
            animations = new AnimFrame[count];

            for (int animIndex = 0; animIndex < count; animIndex++) {
                AnimFrame frame = new AnimFrame();
                animations[animIndex] = frame;
                int start = total;
                frame.imageId = StreamUtil.readShort(in);
                int moduleCount = StreamUtil.readShort(in);
                frame.modules = new byte[moduleCount << 2];
                // The 4 counts the two shorts just read. size then adds each block, so start +
                // size is the animation's length in bytes.
                int size = 4 + StreamUtil.readBytes(in, frame.modules, 0, moduleCount << 2);
                int frameCount = StreamUtil.readShort(in);
                size += 2;
                frame.frameBounds = new byte[frameCount << 3];
                frame.frames = new byte[frameCount][];

                for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                    readStreamByte(in);
                    int partSize = 0;
                    int partCount = readStreamByte(in);
                    size += 2;
                    frame.frames[frameIndex] = new byte[partCount << 2];
                    partSize = size + StreamUtil.readBytes(in, frame.frames[frameIndex], 0, partCount << 2);
                    size = partSize + StreamUtil.readBytes(in, frame.frameBounds, frameIndex << 3, 8);
                }

                int actionCount = StreamUtil.readShort(in);
                size += 2;
                frame.actionLengths = new byte[actionCount];
                frame.actions = new byte[actionCount][];
                frame.actionFlags = new byte[actionCount];
                frame.actionParams = new short[actionCount << 2];

                for (int actionIndex = 0; actionIndex < actionCount; actionIndex++) {
                    // A -1 from readStreamByte used as a count makes an array size negative. The
                    // allocation then throws, and the catch returns 0.
                    int blockSize = readStreamByte(in);
                    int stepCount = readStreamByte(in);
                    size += 2;
                    frame.actionLengths[actionIndex] = (byte) stepCount;
                    frame.actions[actionIndex] = new byte[stepCount << 1];
                    size += StreamUtil.readBytes(in, frame.actions[actionIndex], 0, stepCount << 1);
                    frame.actionFlags[actionIndex] = (byte) readStreamByte(in);
                    ++size;
                    // The size byte covers the step count, the steps, the flag and the parameters,
                    // so the parameter count is (blockSize - 1 - 2 * steps - 1) / 2. A size of 10
                    // with 2 steps gives 2 parameters.
                    int paramCount = (blockSize - 1 - (stepCount << 1) - 1) / 2;

                    for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
                        // Parameters go into four fixed slots per action, starting at actionIndex
                        // * 4, so each action holds at most four.
                        frame.actionParams[(actionIndex << 2) + paramIndex] = (short) StreamUtil.readShort(in);
                        size += 2;
                    }
                }

                total = start + size;
            }

            in.close();
            return total;
        } catch (Exception e) {
            System.out.println("Anim_err");
            return 0;
        }
    }

    public static void setAnimStep(int step) {
        // Only the first request since animStep was last 0 is kept. Later calls are ignored until
        // updateStageLoad clears it.
        if (flashFrame == 0) {
            flashFrame = step;
        }

    }

    /**
     * Draws the two-entry promotion list with a notice text box below it. The right soft key
     * returns to the main menu, and up or down switch entries.
     */
    private void drawNoticeScreen() {
        Draw.clear(graphics, 0);
        Draw.setClip(graphics, 0, 0, Draw.WIDTH, Draw.HEIGHT);
        Draw.clear(graphics, 138803);
        // newsTitles has a heading and two rows, so newsCursor wraps over 0 and 1, and each move
        // restarts the notice text. The rows start at y 40.
        drawMenu(newsTitles, newsCursor, false, false, 40);
        int panelY = 118;
        int panelHeight = 70;
        int panelWidth = 176;
        String notice = "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01";
        Draw.drawBox(graphics, 0, 118, 176, 70, 16756737, 16354824);
        Draw.drawBox(graphics, 1, 119, panelWidth - 2, panelHeight - 2, 16354824, 9324073);
        // Because + binds before >>, x works out to (w + 6) >> 1 for a glyph width w; for example,
        // w 12 gives 9. The height is the whole lines that fit in 64 px: fontHeight 12 gives 5
        // lines, 60 px, and y = 118 + (70 - 60) / 2 = 123.
        Dialog.showText(graphics, notice, 15597476, 176 - (174 - font.stringWidth("\u8fdb")) + 4 >> 1, 118 + (70 - fontHeight * (64 / fontHeight) >> 1), 176 - font.stringWidth("\u8fdb"), fontHeight * (64 / fontHeight));
        if (Dialog.isDone() && Input.elapsed(16)) {
            Dialog.nextPage();
        }

        Dialog.drawSoftKeys(graphics, "\u7acb\u5373\u4e0b\u8f7d", "\u8fd4\u56de\u83dc\u5355");
        if (isKeyPressed(49184)) {
            try {
                // Confirm passes a fixed download address for the selected row to
                // MIDlet.platformRequest. Any exception from the request is ignored and the screen
                // stays as it is.
                switch (newsCursor) {
                    case 0:
                        ((MIDlet) cMIDlet.instance).platformRequest("http://games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=APP_ID_1&chargeMethod=S&feeType=F&brand=Nokia&series=N7610");
                        break;
                    case 1:
                        ((MIDlet) cMIDlet.instance).platformRequest("http://games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=APP_ID_2&chargeMethod=S&feeType=F&brand=Nokia&series=N7610");
                }
            } catch (Exception e) {
            }
        }

        if (isKeyPressed(65536)) {
            Dialog.reset(false);
            screen = 5;
        } else if (isKeyPressed(5140)) {
            newsCursor--;
            if (newsCursor < 0) {
                newsCursor = newsTitles.length - 2;
            }

            Dialog.reset(false);
        } else if (isKeyPressed(10560)) {
            newsCursor++;
            if (newsCursor > newsTitles.length - 2) {
                newsCursor = 0;
            }

            Dialog.reset(false);
        }

    }

    /**
     * Builds this NPC's menu. Entry 0 is the heading, and withTask inserts a task row at index 1
     * before the action row. It then resets the dialog and state, marks the menu open and switches
     * to screen 27.
     */
    public final void buildManagerMenu(boolean withTask) {
        if (withTask) {
            managerMenuItems = new String[3];
            managerMenuItems[0] = "\u6728\u4eba\u5df7\u7ba1\u4e8b";
            managerMenuItems[1] = "   \u4efb\u52a1   ";
            managerMenuItems[2] = "\u8fdb\u5165\u6728\u4eba\u5df7";
        } else {
            managerMenuItems = new String[2];
            managerMenuItems[0] = "\u6728\u4eba\u5df7\u7ba1\u4e8b";
            managerMenuItems[1] = "\u8fdb\u5165\u6728\u4eba\u5df7";
        }

        Dialog.reset(false);
        this.state = 0;
        GameState.menuOpen = true;
        screen = 27;
    }

    /**
     * Confirm on the task row opens task list 14, and any other row runs script 701. The back key
     * reloads the stage images and resets the animations before it returns to screen 7.
     */
    private void updateManagerMenu() {
        drawMenu(managerMenuItems, cursor, true, true, -1);
        if (isKeyPressed(49184)) {
            if (managerMenuItems.length == 3 && cursor == 0) {
                Dialog.reset(false);
                openTaskList(14);
            } else {
                SaveManager.runScript(701);
            }
        } else if (isKeyPressed(65536)) {
            // Leaving reloads the stage images without releasing them first, so only images that
            // are null get created again before play resumes.
            managerMenuItems = null;
            cursor = 0;
            Dialog.reset(false);
            loadStageImages(stageId);

            for (int index = 0; index < animations.length; index++) {
                animations[index].reset();
            }

            updateWeaponAnimations();
            GameState.menuOpen = false;
            screen = 7;
        } else if (isKeyPressed(5140)) {
            cursor--;
            if (cursor < 0) {
                cursor = managerMenuItems.length - 2;
            }
        } else if (isKeyPressed(10560)) {
            cursor++;
            if (cursor > managerMenuItems.length - 2) {
                cursor = 0;
            }
        }

    }

    /**
     * Same layout as the other NPC menus: a heading, an optional task row and the save row. It
     * opens screen 26.
     */
    public final void buildStorageMenu(boolean withTask) {
        if (withTask) {
            storageMenuItems = new String[3];
            storageMenuItems[0] = "\u6e38\u620f\u5b58\u50a8NPC";
            storageMenuItems[1] = "   \u4efb\u52a1   ";
            storageMenuItems[2] = "\u5b58\u50a8\u6e38\u620f";
        } else {
            storageMenuItems = new String[2];
            storageMenuItems[0] = "\u6e38\u620f\u5b58\u50a8NPC";
            storageMenuItems[1] = "\u5b58\u50a8\u6e38\u620f";
        }

        Dialog.reset(false);
        this.state = 0;
        GameState.menuOpen = true;
        screen = 26;
    }

    private void updateStorageMenu() {
        drawMenu(storageMenuItems, cursor, true, true, -1);
        if (isKeyPressed(49184)) {
            if (storageMenuItems.length == 3 && cursor == 0) {
                Dialog.reset(false);
                openTaskList(16);
            } else {

                // Choosing to save closes the menu and sets chapterUnlocked, so on the next frame
                // screen 7 shows the save prompt instead of normal play.
                chapterUnlocked = true;
                storageMenuItems = null;
                cursor = 0;
                Dialog.reset(false);
                loadStageImages(stageId);

                for (int index = 0; index < animations.length; index++) {
                    animations[index].reset();
                }

                updateWeaponAnimations();
                GameState.menuOpen = false;
                screen = 7;
            }
        } else if (isKeyPressed(65536)) {
            storageMenuItems = null;
            cursor = 0;
            Dialog.reset(false);
            loadStageImages(stageId);

            for (int index = 0; index < animations.length; index++) {
                animations[index].reset();
            }

            updateWeaponAnimations();
            GameState.menuOpen = false;
            screen = 7;
        } else if (isKeyPressed(5140)) {
            cursor--;
            if (cursor < 0) {
                cursor = storageMenuItems.length - 2;
            }
        } else if (isKeyPressed(10560)) {
            cursor++;
            if (cursor > storageMenuItems.length - 2) {
                cursor = 0;
            }
        }

    }

    /**
     * Same layout as the other NPC menus: a heading, an optional task row and the learning row. It
     * opens screen 25.
     */
    public final void buildSkillMenu(boolean withTask) {
        if (withTask) {
            skillMenuItems = new String[3];
            skillMenuItems[0] = "\u6280\u80fdNPC";
            skillMenuItems[1] = "   \u4efb\u52a1   ";
            skillMenuItems[2] = "\u5b66\u4e60\u6280\u80fd";
        } else {
            skillMenuItems = new String[2];
            skillMenuItems[0] = "\u6280\u80fdNPC";
            skillMenuItems[1] = "\u5b66\u4e60\u6280\u80fd";
        }

        Dialog.reset(false);
        this.state = 0;
        GameState.menuOpen = true;
        screen = 25;
    }

/**
 * Menu screens drawn onto GameBase.graphics: skill learning, skill choice, world map node selection,
 * queued messages and the item NPC menu. Each update method draws and reads input once per call.
 * Leaving a screen works by setting GameState.menuOpen and GameBase.screen.
 */


    private Image mapWorldImage;
    private Image selectMapImage;

    /**
     * Counts calls of drawAnimation, which advances animFrame on every fourth call.
     */
    private int bossIndex;
    private int[][] effectSlots;
    /**
     * Selected world-map node. It is saved with the game, picks the name shown on arrival at a
     * stage, and is reset to 0 by initGame and when the story scenes 13 to 17 complete a task.
     */
    static int selectedIndex;
    private int[] mapPoints;
    /**
     * Toggles between 0 and 1 to switch the map cursor image.
     */
    private int blinkTimer;
    static boolean hasMessages = false;
    /**
     * Up to ten queued messages. addMessage fills the first empty slot and updateMessages shows
     * the first filled one.
     */
    private static String[] messageQueue = new String[10];
    private String[] npcOptions;
    /**
     * Set when a task is picked from the task list, with its id in chosenTask. initGame resets
     * chosenTask to -1.
     */
    static boolean taskChosen = false;
    static int chosenTask = -1;
    private int cursor;
    /**
     * While true, the item and skill screens show popupText in a popup. drawPopup clears it when
     * the popup closes.
     */
    private boolean learned;

    /**
     * State 0 shows the NPC menu, 1 the learnable skill list with the selected skill's text, and 2
     * the learn confirmation, which shows the cost popup first and then asks yes or no.
     */
    private void updateSkillScreen() {
        Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
        switch (this.state) {
            case 0:
                drawMenu(this.skillMenuItems, this.cursor, true, true, -1);
                if (isKeyPressed(49184)) {
                    // The task row, when present, goes straight to the task list with state back
                    // at 0. Otherwise the skill list is refreshed for state 1.
                    this.state = 1;
                    if (this.skillMenuItems.length == 3 && this.cursor == 0) {
                        this.equipMenuItems = null;
                        this.cursor = 0;
                        this.state = 0;
                        Dialog.reset(false);
                        openTaskList(13);
                        return;
                    }
                    this.state = 1;
                    Assets.refreshList();
                } else if (isKeyPressed(65536)) {
                    this.skillMenuItems = null;
                    this.cursor = 0;
                    Dialog.reset(false);
                    loadStageImages(GameBase.stageId);
                    for (int i = 0; i < GameBase.animations.length; i++) {
                        GameBase.animations[i].reset();
                    }
                    updateWeaponAnimations();
                    GameState.menuOpen = false;
                    GameBase.screen = 7;
                } else if (isKeyPressed(5140)) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = this.skillMenuItems.length - 2;
                    }
                } else if (isKeyPressed(10560)) {
                    this.cursor++;
                    if (this.cursor > this.skillMenuItems.length - 2) {
                        this.cursor = 0;
                    }
                }
                break;
            case 1:
                Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
                Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
                Draw.drawBox(GameBase.graphics, 80, 290, 78, 21, 7299920, 14658680);
                Draw.drawBox(GameBase.graphics, 82, 291, 74, 19, 14658680, 16708041);
                Draw.drawImage(GameBase.graphics, this.moneyImage, 82, 292);
                Draw.drawNumber(GameBase.graphics, digitImage, Assets.gold, 102, 297, 7, 7, 0);
                Dialog.drawOutlinedText(GameBase.graphics, "技能信息", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
                Dialog.drawList(GameBase.graphics, Assets.listNames, null, Assets.skillDescs, 6, 35, 164, 4);
                Draw.drawBox(GameBase.graphics, 6, 141, 164, 48, 6907220, 14593146);
                Draw.drawBox(GameBase.graphics, 7, 143, 162, 44, 9600109, 8020827);
                Dialog.drawSoftKeys(GameBase.graphics, "学习", "返回");
                if (this.learned) {
                    drawPopup(164, 2);
                } else {
                    // A negative id marks an empty list, so the text box stays blank.
                    if (Assets.listItems[Dialog.selectedIndex()] >= 0) {
                        Dialog.showText(GameBase.graphics, Assets.skillNames[Assets.listItems[Dialog.selectedIndex()]] + Assets.skillInfo(Assets.listItems[Dialog.selectedIndex()], true), 15597476, 8, 144, 160, 42);
                        // Once the current page is complete, the next page turns when
                        // Input.elapsed(40) returns true.
                        if (Dialog.isDone() && Input.elapsed(40)) {
                            Dialog.nextPage();
                        }
                    }
                    if (isKeyPressed(65536)) {
                        Dialog.reset(false);
                        Dialog.resetSelection();
                        Assets.clearList();
                        this.state = 0;
                        return;
                    }
                    if (isKeyPressed(49184)) {
                        // Below max level, the cost and level requirement go into popupText and the
                        // state moves to confirmation. At max level, only the popup message is
                        // shown.
                        if (Assets.skillLevels[Assets.listItems[Dialog.selectedIndex()]] < Assets.skillMaxLevels[Assets.listItems[Dialog.selectedIndex()]]) {
                            popupText = "学习此技能需:" + Assets.skillCost(Assets.listItems[Dialog.selectedIndex()]) + "金币，并需人物等级达到" + Assets.skillReqLevel(Assets.listItems[Dialog.selectedIndex()]) + "级。";
                            this.state = 2;
                            GameBase.popupOpen = true;
                        } else {
                            popupText = "此技能已升至满级。";
                            this.learned = true;
                        }
                        Dialog.reset(false);
                    } else {
                        if (isKeyPressed(1028)) {
                            Dialog.reset(false);
                            Dialog.selectPrevious();
                            return;
                        } else {
                            if (isKeyPressed(2304)) {
                                Dialog.reset(false);
                                Dialog.selectNext();
                                return;
                            }
                            return;
                        }
                    }
                }
                break;
            case 2:
                Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
                Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
                Draw.drawBox(GameBase.graphics, 80, 290, 78, 21, 7299920, 14658680);
                Draw.drawBox(GameBase.graphics, 82, 291, 74, 19, 14658680, 16708041);
                Draw.drawImage(GameBase.graphics, this.moneyImage, 82, 292);
                Draw.drawNumber(GameBase.graphics, digitImage, Assets.gold, 102, 297, 7, 7, 0);
                Dialog.drawOutlinedText(GameBase.graphics, "技能信息", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
                Dialog.drawList(GameBase.graphics, Assets.listNames, null, Assets.skillDescs, 6, 35, 164, 4);
                Draw.drawBox(GameBase.graphics, 6, 141, 164, 48, 6907220, 14593146);
                Draw.drawBox(GameBase.graphics, 7, 143, 162, 44, 9600109, 8020827);
                // Entering state 2 also sets popupOpen, so the cost text from state 1 is shown
                // first. The yes/no question appears only after that popup closes.
                if (GameBase.popupOpen) {
                    drawPopup(164, 6);
                    return;
                }
                int answer = this.showConfirmDialog("学习此技能？", "是", "否");
                if (answer == 1) {
                    // Learning needs both enough gold and a character level of at least
                    // skillReqLevel. Gold is taken only when both hold.
                    if (Assets.canAfford(Assets.skillCost(Assets.listItems[Dialog.selectedIndex()])) && Assets.level >= Assets.skillReqLevel(Assets.listItems[Dialog.selectedIndex()])) {
                        this.learned = true;
                        popupText = "学习成功";
                        Assets.gold -= Assets.skillCost(Assets.listItems[Dialog.selectedIndex()]);
                        Assets.learnSkill(Assets.listItems[Dialog.selectedIndex()]);
                        // Learning while task 14 is in state 2 completes that task and shows the
                        // notice.
                        if (Assets.getTaskState(14) == 2) {
                            Assets.setTaskState(14, 3);
                            countdown = 0;
                        }
                        Assets.refreshList();
                    } else {
                        this.learned = true;
                        popupText = "学习失败，不符合技能学习条件。";
                    }
                    // Both outcomes return to the list with learned set, so the result text shows
                    // there as a popup.
                    this.state = 1;
                    Dialog.reset(false);
                    return;
                }
                if (answer == 2) {
                    Dialog.reset(false);
                    this.state = 1;
                    return;
                }
                break;
        }
    }

    /**
     * Releases all images and then loads the shared story image for scenes 1 to 4. Any other id
     * leaves storyImage null. A failed load is ignored.
     */
    public final void loadStoryImage(int i) {
        releaseImages(false);
        try {
            switch (i) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (storyImage == null) {
                        storyImage = Image.createImage("/story1.png");
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Even animFrame values draw cgImages[2] and the first half of a region pair; odd values draw
     * cgImages[3] and the second half. animFrame % 4 then picks one of four lower regions.
     */
    private void drawAnimation() {
        if (this.animFrame % 2 == 0) {
            Draw.drawImage(GameBase.graphics, this.cgImages[2], 0, 22);
            Draw.drawRegion(GameBase.graphics, this.cgImages[4], 65, 81, 118, 69, 0, 0);
        } else {
            Draw.drawImage(GameBase.graphics, this.cgImages[3], 0, 22);
            Draw.drawRegion(GameBase.graphics, this.cgImages[4], 65, 81, 120, 69, 118, 0);
        }
        switch (this.animFrame % 4) {
            case 0:
                Draw.drawRegion(GameBase.graphics, this.cgImages[4], 65, 147, 118, 95, 0, 69);
                break;
            case 1:
                Draw.drawRegion(GameBase.graphics, this.cgImages[4], 65, 147, 120, 95, 0, 69);
                break;
            case 2:
                Draw.drawRegion(GameBase.graphics, this.cgImages[4], 65, 147, 118, 95, 0, 164);
                break;
            case 3:
                Draw.drawRegion(GameBase.graphics, this.cgImages[4], 65, 147, 120, 95, 0, 164);
                break;
        }
        // bossIndex++ >= 3 holds when the old value is 3, so animFrame advances on every fourth
        // call.
        if (this.bossIndex++ >= 3) {
            this.animFrame++;
            this.bossIndex = 0;
        }
    }

    // Slot layout: [0] type (0 = free), [1] x, [2] frame, [3] frame tick, [4] x step, [5] y step, [6] y
    private void spawnEffect(int type, int x) {
        // Uses the first free slot. When all twenty slots are busy, the effect is dropped.
        for (int i = 0; i < this.effectSlots.length; i++) {
            if (this.effectSlots[i][0] == 0) {
                this.effectSlots[i][0] = type;
                this.effectSlots[i][1] = x;
                this.effectSlots[i][2] = 0;
                this.effectSlots[i][3] = 0;
                // Type 1 starts 88 pixels further left and then moves 3 right and 4 down per
                // frame, so an x of 70 starts at -18. Other types move 2 right and 8 down.
                if (type == 1) {
                    this.effectSlots[i][1] -= 88;
                    this.effectSlots[i][4] = 3;
                    this.effectSlots[i][5] = 4;
                } else {
                    this.effectSlots[i][4] = 2;
                    this.effectSlots[i][5] = 8;
                }
                this.effectSlots[i][6] = 0;
                return;
            }
        }
    }

    private void updateEffects() {
        // Two effects, one of each type, spawn whenever Input.elapsed(30) is true and again
        // whenever Input.randomChance(40) is true. Each one starts at an x that is a multiple of
        // 35.
        if (Input.elapsed(30)) {
            spawnEffect(1, Input.randomInt(5) * 35);
            spawnEffect(2, Input.randomInt(5) * 35);
        }
        if (Input.randomChance(40)) {
            spawnEffect(1, Input.randomInt(5) * 35);
            spawnEffect(2, Input.randomInt(5) * 35);
        }
        for (int i = 0; i < this.effectSlots.length; i++) {
            if (this.effectSlots[i][0] > 0) {
                // A slot keeps moving while its x is at most 176 and its y at most 208. The first
                // update past either edge frees the slot instead of moving it.
                if (this.effectSlots[i][1] <= 176 && this.effectSlots[i][6] <= 208) {
                    this.effectSlots[i][1] += this.effectSlots[i][4];
                    this.effectSlots[i][6] += this.effectSlots[i][5];
                } else {
                    this.effectSlots[i][0] = 0;
                }
            }
        }
        for (int i = 0; i < this.effectSlots.length; i++) {
            if (this.effectSlots[i][0] != 0) {
                if (this.effectSlots[i][0] == 2) {
                    switch (this.effectSlots[i][2]) {
                        case 0:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 10, 6, 0, 22);
                            break;
                        case 1:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 14, 6, 10, 22);
                            break;
                        case 2:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 10, 5, 24, 22);
                            break;
                        case 3:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 5, 2, 36, 22);
                            break;
                    }
                    // The frame counter passes 5 on every seventh call, so each image frame shows
                    // for seven updates. Type 2 loops over four frames and type 1 over six.
                    if (this.effectSlots[i][3]++ > 5) {
                        this.effectSlots[i][2]++;
                        this.effectSlots[i][3] = 0;
                        if (this.effectSlots[i][2] > 3) {
                            this.effectSlots[i][2] = 0;
                        }
                    }
                } else {
                    switch (this.effectSlots[i][2]) {
                        case 0:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 30, 9, 0, 0);
                            break;
                        case 1:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 26, 19, 30, 0);
                            break;
                        case 2:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1] + 10, this.effectSlots[i][6] - 10, 12, 28, 56, 0);
                            break;
                        case 3:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 31, 15, 68, 0);
                            break;
                        case 4:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 29, 7, 99, 0);
                            break;
                        case 5:
                            Draw.drawRegion(GameBase.graphics, this.cgImages[0], this.effectSlots[i][1], this.effectSlots[i][6], 24, 23, 128, 0);
                            break;
                    }
                    if (this.effectSlots[i][3]++ > 5) {
                        this.effectSlots[i][2]++;
                        this.effectSlots[i][3] = 0;
                        if (this.effectSlots[i][2] > 5) {
                            this.effectSlots[i][2] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the tasks of NPC npc and shows them as screen 24.
     */
    public static void openTaskList(int npc) {
        Assets.loadTaskList(npc);
        GameState.menuOpen = true;
        GameBase.screen = 24;
    }

    private void updateTaskList() {
        Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
        // Entry 0 of listNames is the heading, so cursor n refers to entry n + 1. The cursor
        // wraps over 0..length-2.
        drawMenu(Assets.listNames, cursor, true, true, -1);
        for (int i = 1; i < Assets.listNames.length; i++) {
            // Rows are 26 pixels apart and centred vertically in 208 pixels. With 5 entries, (208
            // - 4*26) >> 1 = 52, so row 1 is at y = 56. The icon column is 12 * (state - 1): state
            // 1 gives 0, state 3 gives 24.
            Draw.drawRegion(GameBase.graphics, taskIconImage, (Draw.WIDTH - Drawable.font.stringWidth(Assets.listNames[i]) >> 1) - 28, (i - 1) * 26 + 4 + (Draw.HEIGHT - (Assets.listNames.length - 1) * 26 >> 1), 12, 17, 12 * (Assets.getTaskState(Assets.listItems[i]) - 1), 0);
        }
        if (isKeyPressed(49184)) {
            // Only tasks in state 1 or 3 can be chosen. Any other state ignores the key and stays on this
            // screen.
            if (Assets.getTaskState(Assets.listItems[cursor + 1]) == 1) {
                chosenTask = Assets.listItems[cursor + 1];
            } else if (Assets.getTaskState(Assets.listItems[cursor + 1]) == 3) {
                chosenTask = Assets.listItems[cursor + 1];
            } else {
                return;
            }
            taskChosen = true;
            cursor = 0;
            Dialog.reset(false);
            Assets.clearList();
            // Leaving by either key reloads only the stage images that are null and resets every
            // animation before play resumes.
            loadStageImages(GameBase.stageId);
            for (int i = 0; i < GameBase.animations.length; i++) {
                GameBase.animations[i].reset();
            }
            updateWeaponAnimations();
            GameState.menuOpen = false;
            GameBase.screen = 7;
            return;
        }
        if (isKeyPressed(65536)) {
            cursor = 0;
            Dialog.reset(false);
            Assets.clearList();
            loadStageImages(GameBase.stageId);
            for (int i = 0; i < GameBase.animations.length; i++) {
                GameBase.animations[i].reset();
            }
            updateWeaponAnimations();
            GameState.menuOpen = false;
            GameBase.screen = 7;
            return;
        }
        if (isKeyPressed(5140)) {
            cursor--;
            if (cursor < 0) {
                cursor = Assets.listNames.length - 2;
                return;
            }
            return;
        }
        if (isKeyPressed(10560)) {
            cursor++;
            if (cursor > Assets.listNames.length - 2) {
                cursor = 0;
            }
        }
    }

    /**
     * Releases all images, resets the audio and loads the world map and selection images, then
     * opens the map as screen 22. If either image fails to load, it stays null.
     */
    public final void loadResources() {
        releaseImages(true);
        this.audio.reset();
        try {
            this.mapWorldImage = Image.createImage("/mapworld.png");
            this.selectMapImage = Image.createImage("/selectmap.png");
        } catch (IOException e) {
        }
        GameState.menuOpen = true;
        GameBase.screen = 22;
    }

    private void updateMap() {
        Draw.drawImage(GameBase.graphics, this.mapWorldImage, 0, 0);
        Dialog.drawOutlinedText(GameBase.graphics, mapNames[selectedIndex], -1, 20 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
        // mapStates 0 is open and drawn as a dot, and 10 is locked and not drawn. 9 marks a newly
        // opened node that plays an 8-frame mark: each frame the value drops by one, column 0 is
        // drawn at 8 and 3, column 21 at 7 and 4, column 42 at 6 and 5, and after 2 the value
        // becomes 0.
        for (int i = 0; i < mapStates.length; i++) {
            if (mapStates[i] == 0) {
                Draw.drawRegion(GameBase.graphics, this.selectMapImage, this.mapPoints[i << 1], this.mapPoints[(i << 1) + 1], 10, 11, 64, 22);
            }
            if (mapStates[i] > 0) {
                switch (mapStates[i]) {
                    case 3:
                    case 8:
                        Draw.drawRegion(GameBase.graphics, this.selectMapImage, this.mapPoints[i << 1] - 6, this.mapPoints[(i << 1) + 1] - 6, 21, 21, 0, 22);
                        break;
                    case 4:
                    case 7:
                        Draw.drawRegion(GameBase.graphics, this.selectMapImage, this.mapPoints[i << 1] - 6, this.mapPoints[(i << 1) + 1] - 6, 21, 21, 21, 22);
                        break;
                    case 5:
                    case 6:
                        Draw.drawRegion(GameBase.graphics, this.selectMapImage, this.mapPoints[i << 1] - 6, this.mapPoints[(i << 1) + 1] - 6, 21, 21, 42, 22);
                        break;
                }
                if (mapStates[i] > 1 && mapStates[i] <= 9) {
                    mapStates[i]--;
                    if (mapStates[i] == 1) {
                        mapStates[i] = 0;
                    }
                }
            }
        }
        // blinkTimer advances when Input.elapsed(5) is true and is kept at 0 or 1, switching
        // between the small and the large cursor.
        if (Input.elapsed(5)) {
            this.blinkTimer++;
        }
        if (this.blinkTimer == 0) {
            Draw.drawRegion(GameBase.graphics, this.selectMapImage, this.mapPoints[selectedIndex << 1] - 12, this.mapPoints[(selectedIndex << 1) + 1] - 12, 34, 35, 103, 3);
        } else {
            Draw.drawRegion(GameBase.graphics, this.selectMapImage, this.mapPoints[selectedIndex << 1] - 16, this.mapPoints[(selectedIndex << 1) + 1] - 15, 40, 41, 140, 0);
        }
        this.blinkTimer %= 2;
        Dialog.drawSoftKeys(GameBase.graphics, "确定", null);
        if (isKeyPressed(49184)) {
            // Only an open node can be entered. It becomes the stage, and loadPending makes its
            // name show on arrival.
            if (mapStates[selectedIndex] == 0) {
                GameBase.stageId = this.mapIds[selectedIndex];
                mapStates[selectedIndex] = 0;
                GameBase.loadPending = true;
                GameBase.screen = 2;
                return;
            }
            return;
        }
        // Nodes form the rows 0, 1-5, 6-9, 10-13, 14-16, 17-25 and 26-30. Left stops at the first
        // node of a row and right stops at the last one; node 0 forms a row by itself, so neither
        // key moves it.
        if (isKeyPressed(4112)) {
            if (selectedIndex != 0 && selectedIndex != 1 && selectedIndex != 6 && selectedIndex != 10 && selectedIndex != 14 && selectedIndex != 17 && selectedIndex != 26) {
                selectedIndex--;
                return;
            }
            return;
        }
        if (isKeyPressed(8256)) {
            if (selectedIndex != 0 && selectedIndex != 5 && selectedIndex != 9 && selectedIndex != 13 && selectedIndex != 16 && selectedIndex != 25 && selectedIndex != 30) {
                selectedIndex++;
                return;
            }
            return;
        }
        // Up jumps to the first node of the next row and wraps from the last row to node 0. Down
        // jumps to the first node of the previous row, so node 0 goes to 26 and node 8 goes to 1.
        if (isKeyPressed(1028)) {
            if (selectedIndex == 0) {
                selectedIndex = 1;
                return;
            }
            if (selectedIndex >= 1 && selectedIndex <= 5) {
                selectedIndex = 6;
                return;
            }
            if (selectedIndex >= 6 && selectedIndex <= 9) {
                selectedIndex = 10;
                return;
            }
            if (selectedIndex >= 10 && selectedIndex <= 13) {
                selectedIndex = 14;
                return;
            }
            if (selectedIndex >= 14 && selectedIndex <= 16) {
                selectedIndex = 17;
                return;
            }
            if (selectedIndex >= 17 && selectedIndex <= 25) {
                selectedIndex = 26;
                return;
            }
            if (selectedIndex >= 26 && selectedIndex <= 30) {
                selectedIndex = 0;
                return;
            }
            return;
        }
        if (isKeyPressed(2304)) {
            if (selectedIndex == 0) {
                selectedIndex = 26;
                return;
            }
            if (selectedIndex >= 1 && selectedIndex <= 5) {
                selectedIndex = 0;
                return;
            }
            if (selectedIndex >= 6 && selectedIndex <= 9) {
                selectedIndex = 1;
                return;
            }
            if (selectedIndex >= 10 && selectedIndex <= 13) {
                selectedIndex = 6;
                return;
            }
            if (selectedIndex >= 14 && selectedIndex <= 16) {
                selectedIndex = 10;
                return;
            }
            if (selectedIndex >= 17 && selectedIndex <= 25) {
                selectedIndex = 14;
                return;
            }
            if (selectedIndex >= 26 && selectedIndex <= 30) {
                selectedIndex = 17;
            }
        }
    }

    /**
     * Shows only the first queued message. A confirm press completes the text, then turns pages,
     * and after the last page frees the slot. A message added later into a freed earlier slot is
     * shown before the older ones further on.
     */
    private static void updateMessages() {
        for (int i = 0; i < messageQueue.length; i++) {
            if (messageQueue[i] != null) {
                Draw.drawBox(GameBase.graphics, 0, 89, 176, 30, 16756737, 16354824);
                Draw.drawBox(GameBase.graphics, 3, 92, 170, 24, 16354824, 9324073);
                // x centres a box 174 - charWidth wide: charWidth 12 gives (176 - 162) / 2 + 2 =
                // 9. The height is the whole lines that fit in 24 pixels, so fontHeight 12 gives
                // two lines.
                Dialog.showText(GameBase.graphics, messageQueue[i], 16777215, (176 - (174 - Drawable.charWidth) >> 1) + 2, 94 + (20 - Drawable.fontHeight >> 1), 176 - Drawable.charWidth, Drawable.fontHeight * (24 / Drawable.fontHeight));
                if (isKeyPressed(49184)) {
                    if (Dialog.isDone()) {
                        if (!Dialog.nextPage()) {
                            Dialog.reset(false);
                            messageQueue[i] = null;
                            return;
                        }
                        return;
                    }
                    Dialog.showAll();
                    return;
                }
                return;
            }
        }
        hasMessages = false;
    }

    /**
     * When all ten slots are full, the message is dropped.
     */
    public static void addMessage(String message) {
        for (int i = 0; i < messageQueue.length; i++) {
            if (messageQueue[i] == null) {
                messageQueue[i] = message;
                hasMessages = true;
                return;
            }
        }
    }

    /**
     * With withTask, the task row sits at index 1 and the buy and sell rows move to 2 and 3. The
     * menu opens as screen 19.
     */
    public final void initNpcMenu(boolean withTask) {
        if (withTask) {
            this.npcOptions = new String[4];
            this.npcOptions[0] = "道具NPC";
            this.npcOptions[2] = "道具购买";
            this.npcOptions[3] = "道具卖出";
            this.npcOptions[1] = "   任务   ";
        } else {
            this.npcOptions = new String[3];
            this.npcOptions[0] = "道具NPC";
            this.npcOptions[1] = "道具购买";
            this.npcOptions[2] = "道具卖出";
        }
        Dialog.reset(false);
        GameState.menuOpen = true;
        GameBase.screen = 19;
    }

    private String[] equipMenuItems;

    private void updateNpcMenu()
    {
        Draw.drawImage(graphics, splashImages[2], 0, 0);
        switch(state)
        {
        default:
            break;

        case 0:
            drawMenu(npcOptions, cursor, true, true, -1);
            if(isKeyPressed(49184))
            {
                // Without a task row, cursor 0 buys from list 13 and cursor 1 sells from list 14.
                // With one, cursor 0 opens the task list (15 on stage 101, otherwise 17), 1 buys
                // and 2 sells.
                if(npcOptions.length == 3)
                {
                    if(cursor == 0)
                    {
                        state = 1;
                        Assets.loadList(13);
                    } else
                    if(cursor == 2)
                    {
                        cursor = 0;
                        npcOptions = null;
                        state = 0;
                        Dialog.reset(false);
                        if(stageId == 101)
                            openTaskList(15);
                        else
                            openTaskList(17);
                    } else
                    {
                        state = 2;
                        Assets.loadList(14);
                    }
                } else
                if(cursor == 1)
                {
                    state = 1;
                    Assets.loadList(13);
                } else
                if(cursor == 0)
                {
                    cursor = 0;
                    npcOptions = null;
                    state = 0;
                    Dialog.reset(false);
                    if(stageId == 101)
                        openTaskList(15);
                    else
                        openTaskList(17);
                } else
                {
                    state = 2;
                    Assets.loadList(14);
                }
                Dialog.reset(false);
            } else
            if(isKeyPressed(65536))
            {
                cursor = 0;
                npcOptions = null;
                Dialog.reset(false);
                // Stage images are reloaded before the animations are reset and the scene restored, so
                // the stage can be redrawn when play resumes on screen 7.
                loadStageImages(stageId);
                for(int i = 0; i < animations.length; i++)
                    animations[i].reset();

                updateWeaponAnimations();
                GameState.menuOpen = false;
                screen = 7;
            } else
            if(isKeyPressed(5140))
            {
                cursor--;
                if(cursor < 0)
                    cursor = npcOptions.length - 2;
            } else
            if(isKeyPressed(10560))
            {
                cursor++;
                if(cursor > npcOptions.length - 2)
                    cursor = 0;
            }
            return;

        // States 1 (buy) and 2 (sell) share one screen. confirmStep 0 browses the list, 1 picks a
        // quantity and 2 asks for confirmation.
        case 1:
        case 2:
            Dialog.drawSoftKeys(graphics, "\u786E\u5B9A", "\u8FD4\u56DE");
            // Shift binds looser than minus, so this is (30 - fontHeight) >> 1, centring the
            // heading in a 30 px band; with fontHeight 14 it gives y = 8.
            Dialog.drawOutlinedText(graphics, npcOptions[cursor + 1], -1, 30 - fontHeight >> 1, 15597476, 6764371, 20);
            Draw.drawBox(graphics, 48, 186, 78, 21, 7299920, 14658680);
            Draw.drawBox(graphics, 50, 187, 74, 19, 14658680, 16708041);
            Draw.drawImage(graphics, moneyImage, 50, 188);
            Draw.drawNumber(graphics, digitImage, Assets.gold, 70, 193, 7, 7, 0);
            Dialog.drawList(graphics, Assets.listNames, null, Assets.skillDescs, 6, 25, 164, 4);
            if(popupOpen)
            {
                drawPopup(164, 3);
                return;
            }
            if(confirmStep == 1)
            {
                Draw.drawBox(graphics, 0, 74, 176, 60, 6907220, 15580812);
                Draw.drawBox(graphics, 2, 76, 172, 56, 15580812, 16707534);
                graphics.setColor(13549230);
                graphics.fillRect(4, 82, 64, 20);
                graphics.fillRect(69, 82, 101, 20);
                Draw.drawRegion(graphics, pointImage, 114, 73, 11, 11, 22, 0);
                Draw.drawRegion(graphics, pointImage, 114, 99, 11, 11, 33, 0);
                Dialog.drawOutlinedText(graphics, "\u6570\u91CF", 4 + (64 - font.stringWidth("\u6570\u91CF") >> 1), 82 + (20 - fontHeight >> 1), 15597476, 7366729, 20);
                Dialog.drawOutlinedText(graphics, String.valueOf(buyCount), 69 + (101 - font.stringWidth(String.valueOf(buyCount)) >> 1), 82 + (20 - fontHeight >> 1), 15597476, 6895186, 20);
                // The total is the item's attribute 8 times the quantity when buying. When selling
                // it is a quarter of that value, rounded down before multiplying: price 30 and
                // quantity 3 give 90 to buy and 7 * 3 = 21 to sell.
                if(state == 1)
                    Dialog.drawOutlinedText(graphics, "\u603B\u8BA1" + Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) * buyCount + "\u91D1\u5E01", -1, 112, 15597476, 6895186, 20);
                else
                    // selling pays a quarter of the listed value
                    Dialog.drawOutlinedText(graphics, "\u603B\u8BA1" + Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) / 4 * buyCount + "\u91D1\u5E01", -1, 112, 15597476, 6895186, 20);
                if(isKeyPressed(65536))
                {
                    Dialog.reset(false);
                    confirmStep = 0;
                } else
                if(isKeyPressed(49184))
                {
                    Dialog.reset(false);
                    confirmStep = 2;
                } else
                if(isKeyPressed(6416))
                {
                    // 6416 is left or down and lowers the quantity, but not below 1. 9284 is right
                    // or up and raises it, without limit when buying and only up to the item's
                    // attribute 6 when selling.
                    if(buyCount > 1)
                        buyCount--;
                } else
                if(isKeyPressed(9284))
                    if(state == 1)
                        buyCount++;
                    else
                    if(buyCount < Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 6, false))
                        buyCount++;
            } else
            if(confirmStep == 2)
            {
                int j = 0;
                if(state == 1)
                    j = showConfirmDialog("\u786E\u5B9A\u8D2D\u4E70" + Assets.listNames[Dialog.selectedIndex()] + "\u5417\uFF1F", "\u786E\u5B9A", "\u53D6\u6D88");
                else
                    j = showConfirmDialog("\u786E\u5B9A\u51FA\u552E" + Assets.listNames[Dialog.selectedIndex()] + "\u5417\uFF1F", "\u786E\u5B9A", "\u53D6\u6D88");
                if(j == 1)
                {
                    if(state == 1)
                    {
                        // Buying adds the items and subtracts gold only when canAfford accepts the
                        // full total. Otherwise only the failure text is set.
                        if(Assets.canAfford(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) * buyCount))
                        {
                            popupText = Assets.listNames[Dialog.selectedIndex()] + "\u8D2D\u4E70\u6210\u529F\u3002";
                            Assets.addItem(Assets.listItems[Dialog.selectedIndex()], buyCount);
                            Assets.gold -= Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) * buyCount;
                        } else
                        {
                            popupText = "\u8D2D\u4E70\u5931\u8D25\uFF0C\u91D1\u94B1\u4E0D\u8DB3\u3002";
                        }
                    } else
                    {
                        popupText = Assets.listNames[Dialog.selectedIndex()] + "\u51FA\u552E\u6210\u529F\u3002";
                        Assets.addItem(Assets.listItems[Dialog.selectedIndex()], -buyCount);
                        // A quick slot that holds the sold item is cleared once attribute 6 of
                        // that item has reached 0 after the sale.
                        if(Assets.listItems[Dialog.selectedIndex()] == Assets.leftSlot && Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 6, false) == 0)
                            Assets.leftSlot = -1;
                        if(Assets.listItems[Dialog.selectedIndex()] == Assets.rightSlot && Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 6, false) == 0)
                            Assets.rightSlot = -1;
                        Assets.addGold(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) / 4 * buyCount);
                        Assets.refreshInventory();
                        // The sell list is rebuilt after every sale, so sold-out items drop out of
                        // it.
                        Assets.loadList(14);
                    }
                    Dialog.reset(false);
                    popupOpen = true;
                    confirmStep = 0;
                } else
                if(j == 2)
                    confirmStep = 0;
            } else
            {
                Draw.drawBox(graphics, 6, 131, 164, 48, 6907220, 14593146);
                Draw.drawBox(graphics, 7, 133, 162, 44, 9600109, 8020827);
                Dialog.showText(graphics, Assets.describe(Assets.listItems[Dialog.selectedIndex()], false), 15597476, 8, 134, 160, 42);
                if(Dialog.isDone() && Input.elapsed(20))
                    Dialog.nextPage();
                if(isKeyPressed(65536))
                {
                    buyCount = 0;
                    state = 0;
                    Dialog.resetSelection();
                    Assets.refreshInventory();
                    return;
                }
                if(isKeyPressed(49184))
                {
                    // The quantity always starts at 1. In the sell list, an item id of 0 or less
                    // is refused.
                    buyCount = 1;
                    if(state == 2 && Assets.listItems[Dialog.selectedIndex()] <= 0)
                        return;
                    confirmStep = 1;
                    return;
                }
                if(isKeyPressed(1028))
                {
                    Dialog.reset(false);
                    Dialog.selectPrevious();
                    return;
                }
                if(isKeyPressed(2304))
                {
                    Dialog.reset(false);
                    Dialog.selectNext();
                }
                break;
            }
            return;
        }
    }

    public final void buildSmithMenu(boolean withTask)
    {
        // With a task, an extra entry is inserted at index 1, so every later entry moves down by
        // one. Code that reads a choice from this array must allow for both layouts.
        if(withTask)
        {
            equipMenuItems = new String[6];
            equipMenuItems[0] = "\u88C5\u5907NPC";
            equipMenuItems[1] = "   \u4EFB\u52A1   ";
            equipMenuItems[2] = "\u88C5\u5907\u5347\u7EA7";
            equipMenuItems[3] = "\u88C5\u5907\u8D2D\u4E70";
            equipMenuItems[4] = "\u88C5\u5907\u5356\u51FA";
            equipMenuItems[5] = "\u88C5\u5907\u5408\u6210";
        } else
        {
            equipMenuItems = new String[5];
            equipMenuItems[0] = "\u88C5\u5907NPC";
            equipMenuItems[1] = "\u88C5\u5907\u5347\u7EA7";
            equipMenuItems[2] = "\u88C5\u5907\u8D2D\u4E70";
            equipMenuItems[3] = "\u88C5\u5907\u5356\u51FA";
            equipMenuItems[4] = "\u88C5\u5907\u5408\u6210";
        }
        Dialog.reset(false);
        GameState.menuOpen = true;
        screen = 20;
    }


	private Image moneyImage;
	private int state;

	/**
	 * State 0 is the NPC menu. States 101 to 103 load the matching list for one frame and drop to
	 * 1 to 3, where the upgrade, buy or sell list is browsed. Adding 10 opens 11, 12 or 13 for the
	 * chosen item. State 4 is the craft list and 14 the craft dialog.
	 */
	private void updateSmithMenu()
	{
		int i;

		Draw.drawImage(graphics, splashImages[2], 0, 0);
		switch (this.state) {
		case 0:
			drawMenu(this.equipMenuItems, this.cursor,
					true, true, -1);
			if (isKeyPressed(49184)) { // 确定
				if (this.equipMenuItems.length == 5) {
					// Without a task row, cursor n gives state n + 101: 0 upgrades, 1 buys and 2
					// sells. Cursor 3 gives 104, which switches straight to the craft list.
					this.state = this.cursor + 1 + 100;
					if (this.state == 104) {
						Assets.loadList(15); 
						this.state=4;
					}
				} else if (this.cursor == 0) {
					this.equipMenuItems = null;
					this.cursor = 0;
					this.state = 0;
					Dialog.reset(false);
					openTaskList(12);
				} else if (this.cursor == 1) {
					this.state = 101;
				} else if (this.cursor == 2) {
					this.state = 102;
				} else if (this.cursor == 3) {
					this.state = 103;
				} else if (this.cursor == 4) { // 合成							
					Assets.loadList(15); 
					this.state=4;
				}
			} else if (isKeyPressed(65536)) { // 返回
				this.equipMenuItems = null;
				this.cursor = 0;
				Dialog.reset(false);
				this.loadStageImages(stageId);
				for (i = 0; i < animations.length; i++) {
					animations[i].reset(); 
				}
				updateWeaponAnimations();
				GameState.menuOpen = false;
				GameBase.screen = 7;
			} else if (isKeyPressed(5140)) { // 上
				this.cursor--;
				if (this.cursor < 0) {
					this.cursor = this.equipMenuItems.length - 2;
				}
			} else if (isKeyPressed(10560)) { // 下
				this.cursor++;				
				if (this.cursor > this.equipMenuItems.length - 2) {
					this.cursor = 0;
				}
			}			
			
			break;
		case 1:
		case 2:
		case 3:
			Dialog.drawSoftKeys(graphics, "确定", "返回");
			Dialog.drawOutlinedText(
					graphics,
					this.equipMenuItems[this.cursor + 1],
					-1,
					(30 - Drawable.fontHeight) >> 1, 15597476,
					6764371, 20);
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, this.moneyImage, 50, 188);
			Draw.drawNumber(graphics, digitImage, Assets.gold, 70, 193, 7,
					7, 0);			
		
			Dialog.drawList(graphics, Assets.listNames, null,
					Assets.skillDescs, 6, 25, 164, 4);
			Draw.drawBox(graphics, 6, 131, 164, 48, 6907220,
					14593146);
			Draw.drawBox(graphics, 7, 133, 162, 44, 9600109,
					8020827);
			Dialog.showText(graphics, Assets.describe(Assets.listItems[Dialog.selectedIndex()], false),
					15597476, 8, 134, 160, 42);
			
			if (Dialog.isDone() && Input.elapsed(20)) {
				Dialog.nextPage();
			}
			if (isKeyPressed(65536)) { // 返回
				this.state = 0;
				this.buyCount = 0;				
				Dialog.resetSelection();
				Assets.clearList();
				Dialog.reset(false);
			} else if (isKeyPressed(49184)) { // 确定
				// Only a real item id, 0 or more, opens the detail state 11, 12 or 13.
				if (Assets.listItems[Dialog.selectedIndex()] >= 0) {
					this.state = this.state + 10;
					Dialog.reset(false);
				}
			} else if (isKeyPressed(1028)) { // 上
				Dialog.reset(false);
				Dialog.selectPrevious();
			} else if (isKeyPressed(2304)) { // 下
				Dialog.reset(false);
					Dialog.selectNext();
			}
			break;
		case 4: // 合成
			Dialog.drawSoftKeys(graphics, "确定", "返回");				
			Dialog.drawOutlinedText(graphics, "合成", -1, 5 + ((20 - Drawable.fontHeight) >> 1), 15597476, 6362880, 20);		
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, this.moneyImage, 50, 188);
			Draw.drawNumber(graphics, digitImage, Assets.gold, 70, 193, 7,
					7, 0); //货币
			Dialog.drawList(graphics, Assets.listNames, null,
					null, 6, 25, 164, 4);
				Draw.drawBox(graphics, 6, 131, 164, 48, 6907220,
						14593146);
				Draw.drawBox(graphics, 7, 133, 162, 44, 9600109,
						8020827);
				if (GameBase.popupOpen) {
					drawPopup(164, 2);
				} else {
					Dialog.showText(graphics, Assets.describe(Assets.listItems[Dialog.selectedIndex()], false),
							15597476, 8, 134, 160, 42); //描述
					
					if (Dialog.isDone() && Input.elapsed(20)) {
						Dialog.nextPage();
					}
					if (isKeyPressed(65536)) { // 返回
						Assets.clearList();
						Dialog.reset(false);
						Dialog.resetSelection();		
						this.state = 0;
					} else if (isKeyPressed(49184)) { // 确定
						// The craft dialog starts at confirmStep 1, which shows the material text
						// before the yes/no step.
						this.state = 14;
						this.confirmStep = 1;
						Dialog.reset(false);
					} else if (isKeyPressed(1028)) { // 上
						Dialog.reset(false);
						Dialog.selectPrevious();
					} else if (isKeyPressed(2304)) { // 下
						Dialog.reset(false);
						Dialog.selectNext();
					}
				}
			break;
		case 11: // 装备升级
		Dialog.drawSoftKeys(graphics, "确定", "返回");				
		Dialog.drawOutlinedText(graphics, Assets.listNames[Dialog.selectedIndex()], -1, 5 + ((20 - Drawable.fontHeight) >> 1), 15597476, 6362880, 20);		
		Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
				14658680);
		Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
				16708041);
		Draw.drawImage(graphics, this.moneyImage, 50, 188);
		Draw.drawNumber(graphics, digitImage, Assets.gold, 70, 193, 7,
				7, 0); //货币
		if (GameBase.popupOpen) {
			drawPopup(164, 2);
		}else{
			if (this.confirmStep == 1) {
				int answer = this.showConfirmDialog(
						"确定升级"
								+ Assets.listNames[Dialog.selectedIndex()]
								+ "吗？",
						"确定", "取消");
				if (answer == 1) {
					
					// Attribute 6 read with true is 10 or more at the maximum level, which ends
					// the upgrade with a message and costs nothing.
					if (Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 6,
							true) >= 10) {
						popupText = "此物品已是满级无法提升。";
						this.confirmStep = 0;
					} else {
						// An upgrade needs the gold from upgradeCost plus one each of items 33 and
						// 34. All three are spent before rollUpgrade decides whether upgradeItem
						// or downgradeItem runs.
						if (!Assets.canAfford(Assets.upgradeCost(Assets.listItems[Dialog.selectedIndex()])) || !Assets.hasItem(33) || !Assets.hasItem(34)) {
							popupText = "升级失败，金钱或材料不足。";
							this.confirmStep = 2;
						}else{
							Assets.gold -= Assets.upgradeCost(Assets.listItems[Dialog.selectedIndex()]);
							Assets.consumeItem(33, 1);
							Assets.consumeItem(34, 1);
							if (Assets.rollUpgrade(Assets.listItems[Dialog.selectedIndex()])) {
								popupText = Assets.listNames[Dialog.selectedIndex()]
										+ "升级成功。";
								Assets
										.upgradeItem(Assets.listItems[Dialog.selectedIndex()]);
								if (Assets.getTaskState(9) == 2) {
									Assets.setTaskState(9, 3);
									countdown = 0;
								}
							} else {
								popupText = "升级失败,运气不佳，物品品质下降1级。";
								Assets
										.downgradeItem(Assets.listItems[Dialog.selectedIndex()]);
							}
							this.confirmStep = 0;
						}
					}
					Dialog.reset(false);
					// The outcome stored in popupText is shown through the popup on the following
					// frames.
					GameBase.popupOpen = true;
				} else if (answer == 2) {
					this.confirmStep = 0;
				}

			}
			else if (this.confirmStep == 2) {
				// confirmStep 2 is set by a failed upgrade. It is handled only after the result
				// popup has closed, and then calls Effects.show(0) once.
				Effects.show(0);
				this.confirmStep = 0;
			}
			else {
				if (Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 6, true) >= 10) {
					Draw.drawBox(graphics, 6, 35, 164, 144,
							6907220, 14593146);
					Draw.drawBox(graphics, 8, 37, 160, 140,
							9600109, 8020827);
					Dialog.showText(graphics, Assets.describe(Assets.listItems[Dialog.selectedIndex()], false),
							15597476, 9, 38, 158, 138);
				}else{
					Draw.drawBox(graphics, 6, 35, 164, 144,
							6907220, 14593146);
					Draw.drawBox(graphics, 8, 37, 160, 140,
							9600109, 8020827);
					Dialog.showText(graphics, Assets
							.describe(Assets.listItems[Dialog.selectedIndex()], true)
							+ "\n"
							+ "装备升级条件"
							+ "\n"
							+ Assets.itemNames[33]
							+ "："
							+ Assets.getAttribute(33, 6, false)
							+ "/"
							+ 1
							+ "\n"
							+ Assets.itemNames[34]
							+ "："
							+ Assets.getAttribute(34, 6, false)
							+ "/"
							+ 1
							+ "\n"
							+ "金币："
							+ Assets
									.upgradeCost(Assets.listItems[Dialog.selectedIndex()])
							+ "\n" + "注意：装备升级非百分之百成功，如果升级失败，装备等级会下降一级。",
							15597476, 9, 38, 158, 138);
				}
				if (isKeyPressed(65536)) { // 返回
					Dialog.reset(false);
					// The same code serves the status menu, so the back key lowers statusPage
					// there and state here.
					if (GameBase.screen == 20) {
						this.state -= 10;
					} else {
						this.statusPage -= 10;
					}					
				} else if (isKeyPressed(49184)) { // 确定
					// Confirm first completes the text and then turns pages. On the last page it
					// asks for the upgrade, unless the item is already at the maximum level.
					if (Dialog.isDone()) {
						if (!Dialog.nextPage()&& Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 6, true)< 10) {
							Dialog.reset(false);
							this.confirmStep = 1;
						}
					} else {
						Dialog.showAll();
					}
				}
			}
			
		}
			break;
		case 12: // 购买装备
			Dialog.drawSoftKeys(graphics, "确定", "返回");
			Dialog.drawOutlinedText(
					graphics,
					this.equipMenuItems[this.cursor + 1],
					-1,
					(30 - Drawable.fontHeight) >> 1, 15597476,
					6764371, 20);
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, this.moneyImage, 50, 188);
			Draw.drawNumber(graphics, digitImage, Assets.gold, 70, 193, 7,
					7, 0);

			// Each purchase buys one item. Once the result popup is dismissed, the screen goes
			// back to the buy list in state 2.
			if (GameBase.popupOpen) {
				drawPopup(164, 2);
				if (!GameBase.popupOpen) {
					Dialog.reset(false);
					this.state -= 10;
				}
			} else {
				int answer = this.showConfirmDialog(
						Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) + "金币购买" + Assets.itemNames[Assets.listItems[Dialog.selectedIndex()]] + "?", "确定", "取消");
				if (answer == 1) {
					if (Assets
							.canAfford(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()],
									8, false))) {
						Assets.gold -= Assets
								.getAttribute(Assets.listItems[Dialog.selectedIndex()],
										8, false);
						Assets.addItem(Assets.listItems[Dialog
								.selectedIndex()], 1);
						popupText = "购买成功。";
						GameBase.popupOpen = true;
					} else {
						popupText = "购买失败，金钱不足。";
						GameBase.popupOpen = true;
					}
					Dialog.reset(false);
				} else if (answer == 2) {
					Dialog.reset(false);
					this.state -= 10;
				}

			}
			break;
		case 13: // 出售装备
			Dialog.drawSoftKeys(graphics, "确定", "返回");
			Dialog.drawOutlinedText(
					graphics,
					this.equipMenuItems[this.cursor + 1],
					-1,
					(30 - Drawable.fontHeight) >> 1, 15597476,
					6764371, 20);
			Draw.drawBox(graphics, 48, 186, 78, 21, 7299920,
					14658680);
			Draw.drawBox(graphics, 50, 187, 74, 19, 14658680,
					16708041);
			Draw.drawImage(graphics, this.moneyImage, 50, 188);
			Draw.drawNumber(graphics, digitImage, Assets.gold, 70, 193, 7,
					7, 0);

			if (GameBase.popupOpen) {
				drawPopup(164, 2);
				if (!GameBase.popupOpen) {
					Dialog.reset(false);
					this.state -= 10;
				}
			} else {
				int answer = this.showConfirmDialog(
						Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) / 2 + "金币卖掉" + Assets.itemNames[Assets.listItems[Dialog.selectedIndex()]] + "?", "确定", "取消");
				if (answer == 1) {					
					// The item in equipSlots[1] cannot be sold, and neither can an item priced at
					// 0. Otherwise half the price is added (300 gives 150) and list 9 is reloaded.
					if (Assets.listItems[Dialog.selectedIndex()] == Assets.equipSlots[1]) {
						popupText = "正在使用物品不可出售。";
						Dialog.reset(false);
						GameBase.popupOpen = true;
						return;
					}
					if (Assets
							.getAttribute(Assets.listItems[Dialog.selectedIndex()],
									8, false) == 0) {
						popupText = "此物品不可出售。";
						Dialog.reset(false);
						GameBase.popupOpen = true;
						return;
					}					
					Assets.addGold(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()],8, false) / 2);
					Assets.removeItem(Assets.listItems[Dialog.selectedIndex()]); 
					Dialog.reset(false);
					this.state -= 10;
					Assets.clearList();
					Assets.loadList(9);
				
				} else if (answer == 2) {
					Dialog.reset(false);
					this.state -= 10;
				}

			}
			break;
		case 14: // 合成	
			this.updateCraftMenu();
			break;
		case 101:
		case 102:
		case 103:
			// Buying uses list 12, while upgrading and selling use list 9. The cursor values
			// differ by one between the two menu layouts because of the task row.
			if (this.equipMenuItems.length == 5) {
				if (this.cursor == 1) {
					Assets.loadList(12);
					this.state -= 100;
					Dialog.reset(false);
				} else if (this.cursor == 0 || this.cursor == 2) {
					Assets.loadList(9); 
						this.state -= 100;
						Dialog.reset(false);
						return;
					}
			} else {
				if (this.cursor == 2) {
					Assets.loadList(12);
					this.state -= 100;
					Dialog.reset(false);
				}
				else if (this.cursor == 1 || this.cursor == 3) {
					Assets.loadList(9); 
					this.state -= 100;
					Dialog.reset(false);
					return;
			}
		}
			break;
		}
	}


// Main game canvas: in-game menus (attributes, skills, equipment, items, tasks) and the lottery machine.
	private Image attrImage;
	private Image pointButtonImage;
	private Image lotterySprite;
	/**
	 * Number sheet shared by the gold displays and the status page.
	 */
	private static Image digitImage;
	// current in-game menu page
	// lottery step
	private int lotteryStep;
	// digits shown on the lottery reels, three columns per row
	private int[] reelSymbols;
	// reel scroll offsets (first half) and speeds (second half)
	private int[] reelOffsets;
	private String[] statusMenuItems;
	// selected entry of the main menu
	private int statusCursor;
	// selected entry of a sub menu
	private int buyCount;
	// attribute points assigned but not yet confirmed
	private int[] pendingPoints;
	/**
	 * Cursor over the +/- buttons, 0 to 7. The row is cursorPos / 2 and the column cursorPos % 2,
	 * so 5 is the minus button of row 2.
	 */
	private int cursorPos;
	/**
	 * Blink frame 0 to 2 of the button cursor, advanced on Input.wasHeld(3).
	 */
	private int blinkFrame;
	// message shown in the popup
	private static String popupText;

	/**
	 * Page 0 is the status menu. Pages 1 to 6 are attributes, skills, equipment, items, tasks and
	 * the lottery, and pages 11 and 12 are the equipment-slot and item pages reached from 3 and 4.
	 */
	private void updateStatusMenu() {
		switch (state) {
			case 0:
				{
					drawMenu(statusMenuItems, statusCursor, true, true, -1);
					if (isKeyPressed(65536)) {
						// Leaving the status menu reloads the stage images and resets the
						// animations before returning to play, the same way the NPC menus do.
						cursor = 0;
						buyCount = 0;
						Dialog.resetSelection();
						Dialog.reset(false);
						loadStageImages(GameBase.stageId);
						for (int index = 0; index < GameBase.animations.length; index++) {
							GameBase.animations[index].reset();
						}
						updateWeaponAnimations();
						GameBase.screen = 7;
						break;
					}
					if (isKeyPressed(49184)) {
						// Rows 0 to 5 open page row + 1. Row 6 calls Effects.switchTo(1) and stays
						// on page 0.
						if (statusCursor < 6) {
							state = statusCursor + 1;
						}
						switch (statusCursor) {
							case 1:
								// The skill and task pages read Assets.listNames and listIds, so
								// these lists must be built before the page is first drawn.
								Assets.prepareSkillList();
								return;
							case 4:
								Assets.prepareTaskList();
								return;
							case 6:
								Effects.switchTo(1);
								return;
							default:
								return;
						}
					}
					if (isKeyPressed(1028)) {
						statusCursor--;
						// Selection wraps within 0..length-2, so the last entry of statusMenuItems is
						// never reached with the cursor keys.
						if (statusCursor < 0) {
							statusCursor = statusMenuItems.length - 2;
							break;
						}
					} else if (isKeyPressed(2304)) {
						statusCursor++;
						if (statusCursor > statusMenuItems.length - 2) {
							statusCursor = 0;
						}
					}
					return;
				}
			case 1:
				{
					// attribute page
					Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
					for (int row = 0; row < 2; row++) {
						Draw.drawBox(GameBase.graphics, 47, 33 + row * 20, 92, 18, 0, 1595488);
						Draw.drawBox(GameBase.graphics, 49, 35 + row * 20, 88, 14, 16777215, 1595488);
					}
					Draw.drawBox(GameBase.graphics, 47, 137, 92, 18, 0, 1595488);
					Draw.drawBox(GameBase.graphics, 49, 139, 88, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.graphics, 47, 13, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.graphics, 49, 15, 51, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.graphics, 47, 73, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.graphics, 49, 75, 51, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.graphics, 47, 95, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.graphics, 49, 97, 51, 14, 16777215, 1595488);
					Draw.drawBox(GameBase.graphics, 47, 117, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.graphics, 49, 119, 51, 14, 16777215, 1595488);
					Draw.drawRegion(GameBase.graphics, pointButtonImage, 5, 160, 37, 13, 0, 0);
					Draw.drawBox(GameBase.graphics, 47, 157, 55, 18, 0, 1595488);
					Draw.drawBox(GameBase.graphics, 49, 159, 51, 14, 16777215, 1595488);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.freePoints, 75, 163, 7, 7, 2);
					for (int row = 0; row < 4; row++) {
						Draw.drawRegion(GameBase.graphics, pointButtonImage, 142, 37 + row * 20, 11, 11, 0, 13);
						Draw.drawRegion(GameBase.graphics, pointButtonImage, 158, 37 + row * 20, 11, 11, 11, 13);
					}
					// The plus buttons light up while free points remain, and each minus button
					// lights up while its row has pending points.
					for (int row = 0; row < 4; row++) {
						if (Assets.freePoints > 0) {
							Draw.drawRegion(GameBase.graphics, pointButtonImage, 142, 37 + row * 20, 11, 11, 0, 24);
						}
						if (pendingPoints[row] > 0) {
							Draw.drawRegion(GameBase.graphics, pointButtonImage, 158, 37 + row * 20, 11, 11, 11, 24);
						}
					}
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 180, 25, 13, 0, 117);
					Draw.drawBox(GameBase.graphics, 47, 177, 92, 18, 0, 1595488);
					Draw.drawBox(GameBase.graphics, 49, 179, 88, 14, 16777215, 1595488);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.gold, 92, 182, 7, 7, 2);
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 36, 25, 13, 0, 0);
					// Current and maximum values are printed on either side of a slash glyph taken
					// from the digit sheet at x 90.
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.hp, 90, 39, 7, 7, 1);
					Draw.drawRegion(GameBase.graphics, digitImage, 90, 39, 7, 7, 70, 0);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.maxHp(), 97, 39, 7, 7, 0);
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 56, 25, 13, 0, 13);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.mp, 90, 59, 7, 7, 1);
					Draw.drawRegion(GameBase.graphics, digitImage, 90, 59, 7, 7, 70, 0);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.maxMp(), 97, 59, 7, 7, 0);
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 140, 25, 13, 0, 104);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.exp, 90, 143, 7, 7, 1);
					Draw.drawRegion(GameBase.graphics, digitImage, 90, 143, 7, 7, 70, 0);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.expToLevel(), 97, 143, 7, 7, 0);
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 15, 25, 13, 0, 26);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.level, 68, 18, 7, 7, 0);
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 74, 25, 13, 0, 52);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.getAttack(), 75, 77, 7, 7, 2);
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 96, 25, 13, 0, 65);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.getDefense(), 75, 100, 7, 7, 2);
					Draw.drawRegion(GameBase.graphics, attrImage, 5, 118, 25, 13, 0, 78);
					Draw.drawNumber(GameBase.graphics, digitImage, Assets.getAgility(), 75, 122, 7, 7, 2);
					Dialog.drawSoftKeys(GameBase.graphics, null, "\u8fd4\u56de");
					// The confirm soft key appears only while some points are pending.
					if (pendingPoints[0] > 0 || pendingPoints[1] > 0 || pendingPoints[2] > 0 || pendingPoints[3] > 0) {
						Dialog.drawSoftKeys(GameBase.graphics, "\u786e\u5b9a", null);
					}
					if (Assets.freePoints > 0 || pendingPoints[0] > 0 || pendingPoints[1] > 0 || pendingPoints[2] > 0
							|| pendingPoints[3] > 0) {
						// blinking cursor over the +/- buttons: even positions add, odd positions remove
						Draw.drawRegion(GameBase.graphics, pointButtonImage, 140 + (cursorPos % 2 << 4),
								35 + cursorPos / 2 * 20, 15, 15, 22 + blinkFrame * 15, 13);
						if (Input.wasHeld(3)) {
							blinkFrame++;
							blinkFrame %= 3;
						}
						// Up and down move a whole row within 0 to 7, while left and right switch
						// between plus and minus in the same row.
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
								if (Assets.freePoints > 0) {
									pendingPoints[cursorPos / 2]++;
									Assets.freePoints--;
								}
							} else if (pendingPoints[cursorPos / 2] > 0) {
								pendingPoints[cursorPos / 2]--;
								Assets.freePoints++;
							}
						}
					}
					if (isKeyPressed(65536)) {
						// leaving gives back the unconfirmed points
						state = 0;
						for (int index = 0; index < pendingPoints.length; index++) {
							Assets.freePoints += pendingPoints[index];
							pendingPoints[index] = 0;
						}
						break;
					}
					if (isKeyPressed(32768)) {
						// Pending points are committed to Assets.attributes; with nothing pending
						// this adds zeros.
						for (int index = 0; index < pendingPoints.length; index++) {
							Assets.attributes[index] += pendingPoints[index];
							pendingPoints[index] = 0;
						}
						return;
					}
					return;
				}
			case 2:
				{
					// skill information
					Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
					Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
					Dialog.drawOutlinedText(GameBase.graphics, "\u6280\u80fd\u4fe1\u606f", -1,
							30 - unnamed.Drawable.fontHeight >> 1, 15597476, 6764371, 20);
					Dialog.drawList(GameBase.graphics, Assets.listNames, null, Assets.skillDescs, 6, 35, 164, 4);
					Draw.drawBox(GameBase.graphics, 6, 141, 164, 48, 6907220, 14593146);
					Draw.drawBox(GameBase.graphics, 7, 143, 162, 44, 9600109, 8020827);
					Dialog.drawSoftKeys(GameBase.graphics, null, "\u8fd4\u56de");
					// A negative id marks an empty list, and only a real id is looked up in
					// Assets.skillNames.
					if (Assets.listItems[Dialog.selectedIndex()] < 0) {
						Dialog.showText(GameBase.graphics, "\u65e0\u53ef\u7528\u6280\u80fd\u3002 ", 15597476,
								8, 144, 160, 42);
					} else {
						Dialog.showText(GameBase.graphics,
								String.valueOf(Assets.skillNames[Assets.listItems[Dialog.selectedIndex()]])
										+ Assets.skillInfo(Assets.listItems[Dialog.selectedIndex()], false),
								15597476, 8, 144, 160, 42);
					}
					if (Dialog.isDone() && Input.elapsed(20)) {
						Dialog.nextPage();
					}
					if (isKeyPressed(65536)) {
						Dialog.reset(false);
						Dialog.resetSelection();
						state = 0;
						break;
					}
					if (isKeyPressed(1028)) {
						Dialog.reset(false);
						Dialog.selectPrevious();
						break;
					}
					if (isKeyPressed(2304)) {
						Dialog.reset(false);
						Dialog.selectNext();
					}
					return;
				}
			case 3:
				updateEquipMenu();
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
						// The item category picks list 9, 10 or 11 for item page 12.
						state = 12;
						Assets.loadList(buyCount + 9);
					}
					if (isKeyPressed(5140)) {
						buyCount--;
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
					Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
					Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
					Dialog.drawOutlinedText(GameBase.graphics, "\u4efb\u52a1\u4fe1\u606f", -1,
							30 - unnamed.Drawable.fontHeight >> 1, 15597476, 6764371, 20);
					Draw.drawBox(GameBase.graphics, 6, 46, 164, 24, 7299920, 14658680);
					GameBase.graphics.setColor(16708041);
					GameBase.graphics.fillRect(5, 48, 162, 20);
					Dialog.drawOutlinedText(GameBase.graphics, "\u5df2\u63a5\u4efb\u52a1\u5217\u8868", -1,
							46 + (24 - unnamed.Drawable.fontHeight >> 1), 15597476, 7085131, 20);
					Dialog.drawList(GameBase.graphics, Assets.listNames, null, null, 6, 71, 164, 7);
					Dialog.drawSoftKeys(GameBase.graphics, "\u67e5\u770b", "\u8fd4\u56de");
					if (GameBase.popupOpen) {
						drawPopup(164, 6);
						break;
					}
					if (isKeyPressed(65536)) {
						Dialog.reset(false);
						Dialog.resetSelection();
						state = 0;
						break;
					}
					// Confirm shows the selected task's info text in a popup, unless the list is
					// empty.
					if (isKeyPressed(49184) && Assets.listItems[Dialog.selectedIndex()] >= 0) {
						popupText = Assets.getTaskInfo(Assets.listItems[Dialog.selectedIndex()]);
						GameBase.popupOpen = true;
						Dialog.reset(false);
						break;
					}
					if (isKeyPressed(1028)) {
						Dialog.reset(false);
						Dialog.selectPrevious();
						break;
					}
					if (isKeyPressed(2304)) {
						Dialog.reset(false);
						Dialog.selectNext();
					}
					return;
				}
			case 6:
				updateLottery();
				return;
			case 11:
				{
					// choose the item for one equipment slot
					Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
					Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
					Dialog.drawSoftKeys(GameBase.graphics, "\u786e\u5b9a", "\u8fd4\u56de");
					Dialog.drawOutlinedText(GameBase.graphics, "\u88c5\u5907", -1,
							30 - unnamed.Drawable.fontHeight >> 1, 15597476, 6764371, 20);
					Draw.drawBox(GameBase.graphics, 6, 35, 164, 24, 7299920, 14658680);
					GameBase.graphics.setColor(16708041);
					GameBase.graphics.fillRect(9, 37, 52, 20);
					GameBase.graphics.fillRect(63, 37, 105, 20);
					Dialog.drawOutlinedText(GameBase.graphics, equipSlotNames[buyCount], 37,
							35 + (24 - unnamed.Drawable.fontHeight >> 1), 15597476, 6764371, 17);
					// Assets.equipSlots is indexed by slot + 1, and a negative entry means the slot
					// is empty.
					Dialog.drawOutlinedText(GameBase.graphics,
							Assets.equipSlots[buyCount + 1] < 0 ? "\u672a\u88c5\u5907"
									: Assets.itemNames[Assets.equipSlots[buyCount + 1]], 125,
							35 + (24 - unnamed.Drawable.fontHeight >> 1), 15597476, 7085131, 17);
					Dialog.drawList(GameBase.graphics, Assets.listNames, null, null, 6, 60, 164, 3);
					Draw.drawBox(GameBase.graphics, 6, 141, 164, 48, 6907220, 14593146);
					Draw.drawBox(GameBase.graphics, 7, 143, 162, 44, 9600109, 8020827);
					if (GameBase.popupOpen) {
						drawPopup(164, 2);
						break;
					}
					Dialog.showText(GameBase.graphics, Assets.describe(Assets.listItems[Dialog.selectedIndex()], false),
							15597476, 8, 144, 160, 42);
					if (Dialog.isDone() && Input.elapsed(20)) {
						Dialog.nextPage();
					}
					if (isKeyPressed(65536)) {
						Dialog.reset(false);
						Dialog.resetSelection();
						Assets.refreshEquipSlots();
						state = 3;
						break;
					}
					// A list value of -1 means remove the equipment, and -2 or less is refused.
					// Slot 0, the weapon, cannot be removed.
					if (isKeyPressed(49184) && Assets.listItems[Dialog.selectedIndex()] > -2) {
						if (Assets.listItems[Dialog.selectedIndex()] < 0 && buyCount == 0) {
							popupText = "\u65e0\u6cd5\u5378\u4e0b\uff0c\u6b66\u5668\u53ea\u80fd\u66f4\u6362\u3002";
						} else if (GameBase.actors[0].animation == 0 && GameBase.actors[0].frame == 0
								|| GameBase.actors[0].animation == 19 && GameBase.actors[0].frame == 0
								|| GameBase.actors[0].animation == 36 && GameBase.actors[0].frame == 0) {
							// equipment can only be changed while the hero is in a normal state
							Assets.equipSlots[buyCount + 1] = Assets.listItems[Dialog.selectedIndex()];
							if (Assets.equipSlots[buyCount + 1] < 0) {
								popupText = "\u88c5\u5907\u5df2\u5378\u4e0b\u3002";
							} else {
								popupText = String.valueOf(Assets.itemNames[Assets.equipSlots[buyCount + 1]])
										+ "\u5df2\u88c5\u5907\u3002";
							}
						} else {
							popupText = "\u4eba\u7269\u5728\u7279\u6b8a\u72b6\u6001\uff0c\u6682\u65f6\u65e0\u6cd5\u5207\u6362\u6b66\u5668\u3002";
						}
						GameBase.popupOpen = true;
						Dialog.reset(false);
						break;
					}
					if (isKeyPressed(1028)) {
						Dialog.reset(false);
						Dialog.selectPrevious();
						break;
					}
					if (isKeyPressed(2304)) {
						Dialog.reset(false);
						Dialog.selectNext();
					}
					return;
				}
			case 12:
				updateItemMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Step 0 sets the rules popup and 1 shows it. Step 2 waits for a spin, 3 and 4 animate the
	 * lever, 5 spins the reels up and 6 slows them down. Step 7 pays out and returns to 2.
	 */
	private void updateLottery() {
		switch (lotteryStep) {
			case 0:
				{
					String rules = "\u6e38\u620f\u8bf4\u660e\uff1a\u6309\u5f00\u5956\u952e\u542f\u52a8\u6447\u5956\u673a\u3002\u6447\u5956\u673a\u505c\u6b62\u540e\uff0c\u51fa\u73b0\u4e09\u4e2a\u4e3b\u89d2\u5934\u50cf\u4e3a\u7279\u7b49\u5956\uff0c50000\u91d1\u5e01\u3002\u51fa\u73b0\u5176\u5b83\u4e09\u4e2a\u76f8\u540c\u5934\u50cf\u4e3a\u7279\u522b\u5956\uff0c5000\u91d1\u5e01\u3002\u6bcf\u6b21\u542f\u52a8\u6447\u5956\u673a\u9700\u8981200\u91d1\u5e01\u3002";
					GameBase.popupOpen = true;
					popupText = rules;
					// Step 0 lasts one frame; step 1 keeps the rules popup up until it is
					// dismissed.
					lotteryStep = 1;
					return;
				}
			// drawPopup clears popupOpen when the rules are dismissed, and the next step then
			// shows the invitation text.
			case 1:
				drawPopup(160, 8);
				if (!GameBase.popupOpen) {
					lotteryStep = 2;
					Dialog.reset(false);
					popupText = "\u542f\u52a8\u673a\u5668\uff0c\u4e0b\u4e00\u4e2a\u5e78\u8fd0\u7684\u4eba\u53ef\u80fd\u5c31\u662f\u4f60\uff01";
					return;
				}
				break;
			case 2:
				drawLotteryMachine(-32, -50);
				Draw.drawRegion(GameBase.graphics, lotterySprite, 154, 47, 16, 17, 0, 0);
				drawLotteryReels(-32, -50);
				if (GameBase.popupOpen) {
					drawPopup(176, 2);
					if (!GameBase.popupOpen) {
						Dialog.reset(false);
						popupText = "\u542f\u52a8\u673a\u5668\uff0c\u4e0b\u4e00\u4e2a\u5e78\u8fd0\u7684\u4eba\u53ef\u80fd\u5c31\u662f\u4f60\uff01";
					}
					return;
				}
				Draw.resetClip(GameBase.graphics);
				Dialog.showText(GameBase.graphics, popupText, 15597476, 4, 135, 168, 44);
				Dialog.drawSoftKeys(GameBase.graphics, "\u5f00\u5956", "\u8fd4\u56de");
				// A spin costs 200 gold. With less than that, confirm does nothing and no message
				// appears.
				if (isKeyPressed(49184)) {
					// each spin costs 200 gold
					if (Assets.canAfford(200)) {
						Assets.gold -= 200;
						Effects.startSpin();
						Dialog.reset(false);
						lotteryStep = 3;
						return;
					}
					break;
				}
				if (isKeyPressed(65536)) {
					Dialog.reset(false);
					state = 0;
					// Going back to step 0 makes the rules popup show again on the next visit.
					lotteryStep = 0;
					popupText = null;
					return;
				}
				break;
			case 3:
				// lever pulled halfway
				drawLotteryMachine(-32, -50);
				Draw.drawRegion(GameBase.graphics, lotterySprite, 154, 64, 21, 16, 0, 17);
				drawLotteryReels(-32, -50);
				// Steps 3 and 4 each last until Input.wasHeld(2) is true, showing the lever in two
				// positions.
				if (Input.wasHeld(2)) {
					lotteryStep++;
					return;
				}
				break;
			case 4:
				// lever pulled down, reels start with different speeds
				drawLotteryMachine(-32, -50);
				Draw.drawRegion(GameBase.graphics, lotterySprite, 154, 80, 21, 17, 0, 33);
				drawLotteryReels(-32, -50);
				if (Input.wasHeld(2)) {
					lotteryStep++;
					// Only positive speeds move a reel, and step 5 raises every speed by one per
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
				Draw.drawRegion(GameBase.graphics, lotterySprite, 154, 47, 16, 17, 0, 0);
				Dialog.showText(GameBase.graphics, "\u5f00\u5956\u4e2d\u2026\u2026", 15597476, 4, 135, 168, 44);
				drawLotteryReels(-32, -50);
				// A moving reel adds its speed to its offset. Every 42 pixels it shifts its column
				// by one symbol, each cell going down by one and 0 wrapping to 9. Speed 10 with
				// offset 38 gives 48, which is one shift and a new offset of 6.
				for (int reel = 0; reel < reelOffsets.length / 2; reel++) {
					if (reelOffsets[reel + 3] > 0) {
						reelOffsets[reel] += reelOffsets[reel + 3];
						if (reelOffsets[reel] >= 42) {
							for (int cell = reel; cell < reelSymbols.length; cell += 3) {
								reelSymbols[cell]--;
								if (reelSymbols[cell] < 0) {
									reelSymbols[cell] = 9;
								}
							}
							reelOffsets[reel] -= 42;
						}
					}
					if (reelOffsets[reel + 3] < 10) {
						reelOffsets[reel + 3]++;
					}
				}
				if (Input.wasHeld(60)) {
					// pick the result row and fill the rows around it
					for (int reel = 0; reel < 3; reel++) {
						reelSymbols[reel + 6] = Input.randomInt(10);
						reelSymbols[reel + 3] = reelSymbols[reel + 6] - 1;
						if (reelSymbols[reel + 3] < 0) {
							reelSymbols[reel + 3] = 9;
						}
						reelSymbols[reel] = reelSymbols[reel + 3] - 1;
						if (reelSymbols[reel] < 0) {
							reelSymbols[reel] = 9;
						}
						reelSymbols[reel + 9] = reelSymbols[reel + 6] + 1;
						if (reelSymbols[reel + 9] > 9) {
							reelSymbols[reel + 9] = 0;
						}
					}
					lotteryStep++;
					return;
				}
				break;
			case 6:
				{
					// reels slow down until all of them stand still
					drawLotteryMachine(-32, -50);
					Draw.drawRegion(GameBase.graphics, lotterySprite, 154, 47, 16, 17, 0, 0);
					Dialog.showText(GameBase.graphics, "\u5f00\u5956\u4e2d\u2026\u2026", 15597476, 4, 135, 168, 44);
					drawLotteryReels(-32, -50);
					// Speeds fall by one per frame down to 1, and a reel at speed 1 creeps on
					// until its offset wraps to 0, where it stops. Every wrap here still shifts
					// the column, so the final row is the picked one moved by the number of wraps
					// that column makes while slowing.
					int motion = 0;
					for (int reel = 0; reel < reelOffsets.length / 2; reel++) {
						if (reelOffsets[reel + 3] > 0) {
							reelOffsets[reel] += reelOffsets[reel + 3];
							if (reelOffsets[reel] >= 42) {
								for (int cell = reel; cell < reelSymbols.length; cell += 3) {
									reelSymbols[cell]--;
									if (reelSymbols[cell] < 0) {
										reelSymbols[cell] = 9;
									}
								}
								reelOffsets[reel] -= 42;
							}
						}
						if (reelOffsets[reel + 3] > 1) {
							reelOffsets[reel + 3]--;
						} else if (reelOffsets[reel] == 0) {
							reelOffsets[reel + 3] = 0;
						}
						motion += reelOffsets[reel] + reelOffsets[reel + 3];
					}
					// motion is the sum of all offsets and speeds, so it is 0 only when every reel
					// has stopped at offset 0.
					if (motion == 0) {
						lotteryStep = 7;
						return;
					}
					break;
				}
			case 7:
				// Result 1 adds 50000 gold and result 2 adds 5000 directly to Assets.gold; anything
				// else pays nothing.
				if (getMatchState() == 1) {
					Assets.gold += 50000;
					popupText = "\u606d\u559c\u4e2d\u7279\u7b49\u5956\uff0150000\u91d1\u5e01\u3002";
				} else if (getMatchState() == 2) {
					Assets.gold += 5000;
					popupText = "\u606d\u559c\u4e2d\u7279\u522b\u5956\uff015000\u91d1\u5e01\u3002";
				} else {
					popupText = "\u5dee\u4e00\u70b9\u5c31\u4e2d\u4e86\uff0c\u518d\u63a5\u518d\u5389\u5427\u3002";
				}
				// All offsets and speeds are cleared, so the next spin starts from rest.
				for (int index = 0; index < reelOffsets.length; index++) {
					reelOffsets[index] = 0;
				}
				Dialog.reset(false);
				lotteryStep = 2;
				break;
			default:
				break;
		}
	}


	private Image lotteryIconImage;
	private static int archiveMode;
	private int confirmStep;
	private int equipPage;
	private static int archiveCursor;
	private int soundPromptStep;
	private int actionCursor;

	// 中间一行三个图案相同时：都为0返回1，否则返回2；不相同返回0
	private int getMatchState() {
		// reelSymbols is row-major, three per row and four rows, so 6..8 is the third row, the one
		// drawn at reelOffsets + 46 inside the window.
		if (reelSymbols[6] == reelSymbols[7] && reelSymbols[7] == reelSymbols[8]) {
			if (reelSymbols[6] == 0) {
				return 1;
			} else {
				return 2;
			}
		}

		return 0;
	}

	// 绘制三列转轮，每列四格
	private void drawLotteryReels(int x, int y) {
		for (int i = 0; i < 3; ++i) {
			Draw.setClip(GameBase.graphics, 23 + i * 41, 38, 30, 58);
			// Rows sit 42 px apart and each symbol is a 30 px cell of lotteryIconImage, so x shifts
			// left by symbol * 30. For example, symbol 2 in column 1 draws at 64 - 60 = 4, which
			// puts its third cell in the 64..94 clip. With reelOffsets 0 the four rows land at y
			// -38, 4, 46 and 88, and only what overlaps the 38..96 clip shows.
			GameBase.graphics.drawImage(lotteryIconImage, 23 + i * 41 - reelSymbols[i] * 30, -50 + reelOffsets[i] - 84 + 88 + 8, 20);
			GameBase.graphics.drawImage(lotteryIconImage, 23 + i * 41 - reelSymbols[i + 3] * 30, -50 + reelOffsets[i] - 42 + 88 + 8, 20);
			GameBase.graphics.drawImage(lotteryIconImage, 23 + i * 41 - reelSymbols[i + 6] * 30, -50 + reelOffsets[i] + 88 + 8, 20);
			GameBase.graphics.drawImage(lotteryIconImage, 23 + i * 41 - reelSymbols[i + 9] * 30, -50 + reelOffsets[i] + 42 + 88 + 8, 20);
		}

	}

	/**
	 * Draws the shared lottery background, the gold display and the text panel. The callers draw
	 * the lever and the reels on top.
	 */
	private void drawLotteryMachine(int x, int y) {
		Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
		Draw.drawImage(GameBase.graphics, luckBackground, 7, 18);
		Draw.drawBox(GameBase.graphics, 48, 186, 78, 21, 7299920, 14658680);
		Draw.drawBox(GameBase.graphics, 50, 187, 74, 19, 14658680, 16708041);
		Draw.drawImage(GameBase.graphics, moneyImage, 50, 188);
		Draw.drawNumber(GameBase.graphics, digitImage, Assets.gold, 70, 193, 7, 7, 0);
		Draw.drawBox(GameBase.graphics, 0, 132, 176, 48, 6907220, 14593146);
		Draw.drawBox(GameBase.graphics, 2, 134, 172, 44, 9600109, 8020827);
	}

	// 合成界面：选择材料或金币合成，确认后结算
	private void updateCraftMenu() {
		// confirmStep 0 asks whether to craft with materials or gold. 1 shows the materials and
		// price, 2 shows the gold price, and 3 and 4 confirm and craft. 5 calls Effects.show(0)
		// after a failed gold craft, and 6 returns to the craft list.
		Dialog.drawSoftKeys(GameBase.graphics, "确定", "返回");
		Dialog.drawOutlinedText(GameBase.graphics, Assets.listNames[Dialog.selectedIndex()], -1, 5 + (20 - Drawable.fontHeight >> 1), 15597476, 6362880, 20);
		Draw.drawBox(GameBase.graphics, 6, 35, 164, 144, 6907220, 14593146);
		Draw.drawBox(GameBase.graphics, 8, 37, 160, 140, 9600109, 8020827);
		Draw.drawBox(GameBase.graphics, 48, 186, 78, 21, 7299920, 14658680);
		Draw.drawBox(GameBase.graphics, 50, 187, 74, 19, 14658680, 16708041);
		Draw.drawImage(GameBase.graphics, moneyImage, 50, 188);
		Draw.drawNumber(GameBase.graphics, digitImage, Assets.gold, 70, 193, 7, 7, 0);
		if (GameBase.popupOpen) {
			drawPopup(164, 2);
		} else {
			int pick = 0;
			// Confirm first completes the text and then turns pages. Only after the last page does
			// the step move on, to 3 for materials or 4 for gold.
			if (confirmStep == 1) {
				Dialog.showText(GameBase.graphics, Assets.materialText(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 7, false))+ "金币：" + Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) , 15597476, 9,
						38, 158, 138);
				if (isKeyPressed( 65536)) {
					Dialog.reset(false);
					state = 4;
					confirmStep = 0;
				} else if (isKeyPressed(49184)) {
					if (!Dialog.isDone()) {
						Dialog.showAll();
					} else {
						if (Dialog.nextPage()) {
							return;
						}

						Dialog.reset(false);
						confirmStep = 3;
					}
				}
			} else if (confirmStep == 2) {
				Dialog.showText(GameBase.graphics, "合成需要" + Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) + "金币。", 15597476, 9, 38, 158, 138);
				if (isKeyPressed( 65536)) {
					Dialog.reset(false);
					state = 4;
					confirmStep = 0;
				} else if (isKeyPressed(49184)) {
					if (!Dialog.isDone()) {
						Dialog.showAll();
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
					if ((result = showConfirmDialog("合成" + Assets.listNames[Dialog.selectedIndex()] + "？", "确定", "取消")) == 1) {
						// Crafting with materials needs both the materials named by attribute 7
						// and the gold in attribute 8, and it spends both.
						if (Assets.hasMaterials(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 7, false)) && Assets.canAfford(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false))) {
							popupText = Assets.listNames[Dialog.selectedIndex()] + "合成成功。";
							Assets.addItem(Assets.listItems[Dialog.selectedIndex()], 1);
							Assets.consumeMaterials(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 7, false));
							Assets.gold -= Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false);
							// After a material craft, every equipSlots entry from index 1 for
							// which Assets.isFinished is false is lowered by 3. After a gold
							// craft, such entries become -1.
							for (int j = 1; j < Assets.equipSlots.length; j++) {
								if (!Assets.isFinished(Assets.equipSlots[j])) {
									Assets.equipSlots[j] -= 3;
								}
							}
						} else {
							popupText = "合成失败，材料不足。";
						}

						Dialog.reset(false);
						GameBase.popupOpen = true;
						confirmStep = 6;
					} else if (result == 2) {
						confirmStep = 0;
						Dialog.reset(false);
						state = 4;
					}
				} else if (confirmStep == 4) {
					if ((result = showConfirmDialog("合成" + Assets.listNames[Dialog.selectedIndex()] + "？", "确定", "取消")) == 1) {
						if (Assets.canAfford(Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false))) {
							Assets.gold -= Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false);
							popupText = Assets.listNames[Dialog.selectedIndex()] + "合成成功。";
							Assets.addItem(Assets.listItems[Dialog.selectedIndex()], 1);
							for (int j = 1; j < Assets.equipSlots.length; j++) {
								if (!Assets.isFinished(Assets.equipSlots[j])) {
									Assets.equipSlots[j] = -1;
								}
							}
							confirmStep = 6;
						} else {
							popupText = "合成失败，金币不足。";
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
					// Reached only after the failure popup has closed, because while it is open
					// the popup is drawn instead.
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

	// 角色处于初始动作时，按 equipSlots[1] 切换到对应的动作组
	private static void updateWeaponAnimations() {
		switch (Assets.equipSlots[1]) {
		case 0:
		case 3:
		case 6:
			// Switches only when actor 0 sits on frame 0 of animation 0, 19 or 36, so a running
			// animation is not cut. equipSlots[1] mod 3 picks 0/1, 36/37 or 19/20, and values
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
	 * The slot keeps its own animation number for group 0 and moves up by 36 for group 1 and by 19
	 * for group 2, the sets that updateWeaponAnimations picks; equipSlots[1] outside 0..8 leaves it as is.
	 */
	public static void setWeaponAnimation(int slot) {
		switch (Assets.equipSlots[1]) {
		case 0:
		case 3:
		case 6:
			GameBase.actors[slot].setAnimation(slot, 0);
			break;
		case 1:
		case 4:
		case 7:
			GameBase.actors[slot].setAnimation(slot + 36, 0);
			break;
		case 2:
		case 5:
		case 8:
			GameBase.actors[slot].setAnimation(slot + 19, 0);
		}

	}

	// 道具界面：使用、设置快捷键、丢弃
	private void updateItemMenu() {
		// Browsing shows the item text, and confirm opens a popup. For category 1 the popup offers
		// use, quick key and discard; for the other categories it asks directly whether to
		// discard.
		int result;
		int pick;
		Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
		Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
		Dialog.drawSoftKeys(GameBase.graphics, "确定", "返回");
		Dialog.drawOutlinedText(GameBase.graphics, "道具", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
		Dialog.drawList(GameBase.graphics, Assets.listNames, (String[]) null, Assets.skillDescs, 6, 35, 164, 4);
		Draw.drawBox(GameBase.graphics, 6, 141, 164, 48, 6907220, 14593146);
		Draw.drawBox(GameBase.graphics, 7, 143, 162, 44, 9600109, 8020827);
		if (learned) {
			drawPopup(164, 4);
		} else if (GameBase.popupOpen) {
			if (buyCount != 1) {
				// Only items priced above 0 can be discarded. For the others, the question becomes
				// a notice with a back option.
				if (Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) > 0) {
					result = showConfirmDialog("是否丢弃此物品？", "确定", "取消");
				} else {
					result = showConfirmDialog("此物品不能丢弃。", "确定", "返回");
				}

				if (result == 1) {
					if (Assets.getAttribute(Assets.listItems[Dialog.selectedIndex()], 8, false) > 0) {
						Assets.dropItem(Assets.listItems[Dialog.selectedIndex()]);
						Assets.refreshInventory();
						Assets.loadList(buyCount + 9);
					}

					Dialog.reset(false);
					GameBase.popupOpen = false;
				} else if (result == 2) {
					Dialog.reset(false);
					GameBase.popupOpen = false;
				}
			} else {
				// equipPage 0 picks an action with left and right, 1 assigns a quick key, and 2
				// confirms a discard.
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
						if (isKeyPressed(4112)) {
							if (actionCursor > 0) {
								--actionCursor;
							}
						} else if (isKeyPressed(8256) && actionCursor < 2) {
							++actionCursor;
						}

						choice = 0;
					}

					// Using item 53 closes all menus and returns to play. Any other item refreshes
					// the inventory and reloads the category list.
					if ((action = choice) == 1) {
						Assets.prompt(Assets.listItems[Dialog.selectedIndex()]);
						GameBase.popupOpen = false;
						if (Assets.listItems[Dialog.selectedIndex()] == 53) {
							Dialog.reset(false);
							Assets.refreshInventory();
							state = 0;
							cursor = 0;
							buyCount = 0;
							Dialog.resetSelection();
							loadStageImages(GameBase.stageId);

							for (pick = 0; pick < GameBase.animations.length; ++pick) {
								GameBase.animations[pick].reset();
							}

							updateWeaponAnimations();
							GameBase.screen = 7;
						} else {
							Assets.refreshInventory();
							Assets.loadList(buyCount + 9);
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
						// The '*' slot is leftSlot and the '#' slot is rightSlot. Assigning an
						// item to one slot clears the other if it held the same item.
						if ((Assets.leftSlot = Assets.listItems[Dialog.selectedIndex()]) == Assets.rightSlot) {
							Assets.rightSlot = -1;
						}

						Dialog.reset(false);
						GameBase.popupOpen = false;
						learned = true;
						popupText = "快捷键设置成功";
						equipPage = 0;
						// Setting a quick key while task 4 is in state 2 completes that task and
						// shows the notice.
						if (Assets.getTaskState(4) == 2) {
							Assets.setTaskState(4, 3);
							countdown = 0;
						}
					} else if (result == 2) {
						Assets.rightSlot = Assets.listItems[Dialog.selectedIndex()];
						if (Assets.leftSlot == Assets.rightSlot) {
							Assets.leftSlot = -1;
						}

						Dialog.reset(false);
						GameBase.popupOpen = false;
						learned = true;
						popupText = "快捷键设置成功";
						equipPage = 0;
						if (Assets.getTaskState(4) == 2) {
							Assets.setTaskState(4, 3);
							countdown = 0;
						}
					}
					break;
				case 2:
					if ((result = showConfirmDialog("是否丢弃此物品？", "确定", "取消")) == 1) {
						Assets.dropItem(Assets.listItems[Dialog.selectedIndex()]);
						Assets.refreshInventory();
						Assets.loadList(buyCount + 9);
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

			// The right soft key closes the popup and returns to the action row from any sub page.
			if (isKeyPressed( 65536)) {
				GameBase.popupOpen = false;
				Dialog.reset(false);
				equipPage = 0;
			}
		} else {
			Dialog.showText(GameBase.graphics, Assets.describe(Assets.listItems[Dialog.selectedIndex()], false), 15597476, 8, 144, 160, 42);
			if (Dialog.isDone() && Input.elapsed( 20)) {
				Dialog.nextPage();
			}

			if (isKeyPressed( 65536)) {
				Dialog.reset(false);
				Dialog.resetSelection();
				Assets.refreshInventory();
				state = 4;
			} else if (isKeyPressed(49184)) {
				// Item 42 and an empty category never open the popup.
				if (Assets.listItems[Dialog.selectedIndex()] == 42 || Assets.listItems[0] < 0) {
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
		// A heading plus four slot rows. buyCount picks the slot, 0 to 3, and confirm loads list
		// buyCount + 5 for page 11.
		drawMenu(new String[] { "装备", "武器", "护腕", "衣服", "鞋" }, buyCount, true, true, -1);

		// The icons come from weaponIcons in 16-pixel steps, i + 1 << 4, so the first one is at x
		// 16.
		for (int i = 0; i < 5; ++i) {
			Draw.drawRegion(GameBase.graphics, weaponIcons, 32, 56 + i * 26, 16, 15, i + 1 << 4, 0);
		}

		if (isKeyPressed( 65536)) {
			state = 0;
			buyCount = 0;
		} else if (isKeyPressed(49184)) {
			Assets.loadList(buyCount + 5);
			state = 11;
		}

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

	private boolean[] archiveUsed;

	static {
		// These run when the class is initialised. The constructor sets both strings later from
		// /yicha.txt.
		promoUrl = null;
		promoName = null;
	}

	// 存档界面：读取或删除三个存档位
	private void updateArchiveMenu() {
		// Mode 0 chooses a slot, 1 loads or deletes a used slot, and 2 confirms the delete. Used
		// slots are marked in archiveUsed, which the main menu fills before opening this screen.
		int slot = 0;
		Draw.clear(GameBase.graphics, 0);
		GameBase.graphics.drawImage(splashImages[2], 0, 0, 20);
		Draw.drawImage(GameBase.graphics, splashImages[9], 0, 0);
		Dialog.drawOutlinedText(GameBase.graphics, "存档记录", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);

		for (slot = 0; slot < 3; ++slot) {
			Draw.drawBox(GameBase.graphics, -1, 41 + slot * 50, 162, 48, 16777215, 6505252);
			if (archiveCursor == slot) {
				Draw.drawBox(GameBase.graphics, -1, 44 + slot * 50, 156, 42, 3217276, 9207808);
				if (archiveUsed[slot]) {
					Dialog.drawOutlinedText(GameBase.graphics, "存档记录" + (slot + 1), -1, 41 + (48 - Drawable.fontHeight >> 1) + slot * 50, 15597476, 7553536, 20);
				} else {
					Dialog.drawOutlinedText(GameBase.graphics, "无存档记录", -1, 41 + (48 - Drawable.fontHeight >> 1) + slot * 50, 15597476, 7553536, 20);
				}
			} else if (archiveUsed[slot]) {
				Dialog.drawOutlinedText(GameBase.graphics, "存档记录" + (slot + 1), -1, 41 + (48 - Drawable.fontHeight >> 1) + slot * 50, 16776960, 6362880, 20);
			} else {
				Dialog.drawOutlinedText(GameBase.graphics, "无存档记录", -1, 41 + (48 - Drawable.fontHeight >> 1) + slot * 50, 16776960, 6362880, 20);
			}
		}

		Dialog.drawSoftKeys(GameBase.graphics, "确定", "返回");
		int result;
		switch (archiveMode) {
		case 0:
			// An empty slot starts a new game with initGame(false), which sets stageId 1 and the
			// second data set, and goes straight to the stage loader.
			if (isKeyPressed(49184)) {
				if (archiveUsed[archiveCursor]) {
					Dialog.reset(false);
					archiveMode = 1;
				} else {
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
			// Loading runs initGame(true) for the defaults and then loadGame. It always continues
			// to the stage loader, even if the record could not be read.
			if ((result = showConfirmDialog("存档" + (archiveCursor + 1), "读取", "删除")) == 1) {
				initGame(true);
				loadGame(archiveCursor);
				Dialog.reset(false);
				GameBase.screen = 2;
			} else if (result == 2) {
				Dialog.reset(false);
				archiveMode = 2;
			}

			// showConfirmDialog never answers the right soft key, so each mode checks that key
			// separately to go back.
			if (isKeyPressed( 65536)) {
				archiveMode = 0;
			}
			break;
		case 2:
			result = showConfirmDialog("是否删除存档" + (archiveCursor + 1) + "数据？", "确定", "返回");
			if (result == 1) {
				try {
					// A failed delete is ignored, and the slot is marked empty either way.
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
		switch (soundPromptStep) {
		case 0:
			// The prompt appears one frame after entry. soundPromptStep is reset on either answer, so
			// the next visit starts over.
			soundPromptStep = 1;
			break;
		case 1:
			Draw.clear(GameBase.graphics, 0);
			GameBase.graphics.drawImage(splashImages[1], 0, 0, 20);
			Dialog.drawOutlinedText(GameBase.graphics, "关闭音乐游戏更加流畅", -1, Draw.HEIGHT - Drawable.fontHeight - 40, 16770143, 0, 20);
			Dialog.drawOutlinedText(GameBase.graphics, "是否开启音乐？", -1, 170 + (26 - Drawable.fontHeight >> 1), 16770143, 0, 20);
			Dialog.drawSoftKeys(GameBase.graphics, "是", "否");
			// Reads raw key bits, 32768 for yes and 65536 for no; both answers go to screen
			// 6.
			if ((GameBase.keys & 32768) != 0) {
				GameBase.screen = 6;
				audio.play("cg", false, 1);
				GameBase.soundOn = true;
				soundPromptStep = 0;
			} else if ((GameBase.keys & 65536) != 0) {
				GameBase.screen = 6;
				GameBase.soundOn = false;
				soundPromptStep = 0;
			}
		}

	}

	private Image coolImage;
	private Image slotImage;
	/**
	 * Three overlay images for the flash sequence in updateGame, loaded by loadStageImages.
	 */
	private Image[] flashImages=new Image[3];
	private Image luckBackground;
	private static Image taskIconImage;
	private static Image pointImage;
	private static Image weaponIcons;
	/**
	 * Splash and menu backgrounds. Slots 1, 2, 4, 6 and 9 are used, and releaseImages does not
	 * clear them.
	 */
	private static Image[] splashImages=new Image[10];
	public static Image keyHintImage;
	public static byte noticeState=0;
	/**
	 * Pause-menu codes. Index 0 cannot be selected, indices 1 to 5 hold actions 1 to 5 for
	 * selectMenuItem, and the last entry, 36, is the action used when fewer than two entries are
	 * enabled. No entry has the disabled bit 0x20000 set.
	 */
	private static int[] mainMenuItems={39,1,2,3,4,5,35,36};
	/**
	 * Current combo count, raised by countComboHit and cleared when comboTimer runs out.
	 */
	private static int comboCount;
	private static int comboPop=0;
	/**
	 * Number of pause entries in 1 to length - 3 without the disabled bit, counted by
	 * openPauseMenu.
	 */
	private static int enabledItemCount;
	/**
	 * Option page shown on screen 11: 2 is settings, 3 is help and 4 is about.
	 */
	private static byte subPage;
	/**
	 * Progress of updateLoading, 0 to 16. The bar shows loadStep / 16 of the screen width.
	 */
	private static int loadStep;
	private static boolean keyHintVisible=false;
	/**
	 * Step of the flash sequence in updateGame. 0 means no flash, and setAnimStep only starts a
	 * new one from 0.
	 */
	private static int flashFrame=0;
	/**
	 * waveOffset bounces between 0 and 20; direction 0 counts up and direction 1 counts down.
	 */
	private int waveDirection;
	private int waveOffset;
	private static String[] pauseItems;
	/**
	 * Set by showFailure. The pause screen then shows the failure view instead of the menu.
	 */
	private static boolean failed;
	/**
	 * Decides where the option page's back key goes: true returns to the pause menu and false to
	 * the main menu.
	 */
	private boolean openedInGame;
	/**
	 * Frames left to show the map name after arriving from the world map. Set to 30 when the load
	 * ends.
	 */
	int messageTimer;
	private int keyHintFrame;
	private static int[] keyHints;
	private static int keyHintActor;
	private static int[][] messageSlots;
	private static String[] messageTexts;
	private static int lastMessage;
	private static int bossHp;
	private static int bossId;
	/**
	 * Set to 3 when a pause entry is chosen. The entry's action runs in the same frame, and the
	 * value is reset to 0.
	 */
	private static int pendingAction;

	/**
	 * Runs the pause menu on screen 9, or in failure mode the choice between exiting and
	 * continuing.
	 */
	private void updatePauseMenu(){
		// The sound entry's label is rebuilt every frame, so it always follows soundOn.
		pauseItems[3]=GameBase.soundOn?"\u6e38\u620f\u58f0\u97f3\uff1a\u5f00\u542f":"\u6e38\u620f\u58f0\u97f3\uff1a\u5173\u95ed";
		// stateFrame 0 marks the first frame after opening the menu or moving in it; the soft
		// keys, or the failure scene, are drawn only on that frame.
		if (GameBase.stateFrame==0){
			if (!failed){
				Dialog.drawSoftKeys(GameBase.graphics,"\u786e\u8ba4",null);
			}else{
				GameState.drawMap(GameBase.cameraX,GameBase.cameraY,GameBase.graphics);
				Animator.drawAll();
				Dialog.drawOutlinedText(GameBase.graphics,"\u6e38\u620f\u5931\u8d25",-1,104,0,16777215,20);
				drawHud();
				Dialog.drawSoftKeys(GameBase.graphics,"\u9000\u51fa","\u7ee7\u7eed\u6e38\u620f");
			}
			GameBase.stateFrame++;
		}
		if (!failed){
			drawMenu(pauseItems,GameBase.menuIndex-1,true,false,-1);
			// The cursor reads held keys rather than new presses, so holding up or down moves one
			// entry per frame. It wraps within 1 to length - 3 and skips disabled codes.
			if (enabledItemCount>1){
				// items flagged with 0x20000 are disabled and skipped
				if ((GameBase.keys&0x1414)!=0){
					do{
						if (--GameBase.menuIndex<=0)
							GameBase.menuIndex=pauseItemCodes.length-3;
					}while ((pauseItemCodes[GameBase.menuIndex]&0x20000)!=0);
					GameBase.stateFrame=0;
				}else if ((GameBase.keys&0x2940)!=0){
					do{
						if (++GameBase.menuIndex>pauseItemCodes.length-3)
							GameBase.menuIndex=1;
					}while ((pauseItemCodes[GameBase.menuIndex]&0x20000)!=0);
					GameBase.stateFrame=0;
				}
				if (((GameBase.keys&0x4020)!=0||(GameBase.keys&0x8000)!=0)&&enabledItemCount>1){
					chosenPauseItem=pauseItemCodes[GameBase.menuIndex];
					pendingAction=3;
				}
			}else{
				// With at most one enabled entry, the last code, 36, is chosen at once, and its
				// action, resuming play, runs this frame.
				chosenPauseItem=pauseItemCodes[pauseItemCodes.length-1];
				pendingAction=3;
				if (enabledItemCount==0)
					selectMenuItem(chosenPauseItem);
			}
			if (pendingAction>0){
				selectMenuItem(chosenPauseItem);
				GameBase.stateFrame=0;
				pendingAction=0;
				return;
			}
		}else{
			// In failure mode the right soft key reloads the current slot if it has a save and
			// otherwise returns to the title. The left soft key always returns to the title.
			if (isKeyPressed(65536)){
				stageLoadStep=0;
				if (hasSave(archiveCursor)){
					initGame(true);
					loadGame(archiveCursor);
					GameBase.screen=2;
					return;
				}
				returnToTitle();
				return;
			}
			if (isKeyPressed(32768))
				returnToTitle();
		}
	}

	/**
	 * Switches to the pause screen in failure mode, starting from its first frame.
	 */
	public static void showFailure(){
		GameBase.stateFrame=0;
		failed=true;
		GameBase.screen=9;
	}

	/**
	 * Loading runs one step per frame. Step 1 drops the splash-screen images, 2 loads the menu
	 * images and 3 the animation data. Steps 4 to 14 only advance the bar, 15 loads the intro
	 * frames, and 16 starts the intro cutscene on screen 4.
	 */
	private void updateLoading(){
		Draw.clear(GameBase.graphics,0);
		GameBase.graphics.drawImage(splashImages[1],0,0,20);
		Dialog.drawOutlinedText(GameBase.graphics,"\u88c5\u8f7d\u4e2d....",-1,173+(20-Drawable.fontHeight>>1),15597476,6362880,20);
		// progress bar over 16 loading steps
		int barWidth=176*loadStep/16;
		// The bar is 176 * loadStep / 16 pixels wide, so it is 88 at step 8.
		GameBase.graphics.setColor(16711680);
		GameBase.graphics.drawLine(0,207,176,207);
		GameBase.graphics.setColor(16777215);
		GameBase.graphics.drawLine(0,207,barWidth,207);
		if (loadStep!=0){
			if (loadStep==1){
				// Step 1 drops the three splash-screen images that gameLoop loaded and collects
				// them before step 2 loads the menu images.
				flashCheckImage=null;
				bboxImage=null;
				flashImageB=null;
				System.gc();
			}else if (loadStep==2){
				// Each menu image is created only if its field is still null, and the first
				// failure skips the rest of this group.
				try{
					if (splashImages[2]==null)
						splashImages[2]=Image.createImage("/splash2.png");
					if (splashImages[6]==null)
						splashImages[6]=Image.createImage("/splash6.png");
					if (splashImages[9]==null)
						splashImages[9]=Image.createImage("/splash9.png");
					if (weaponIcons==null)
						weaponIcons=Image.createImage("/weapsmllicon.png");
					if (pointImage==null)
						pointImage=Image.createImage("/point.png");
					if (digitImage==null)
						digitImage=Image.createImage("/num.png");
					if (moneyImage==null)
						moneyImage=Image.createImage("/money.png");
					if (attrImage==null)
						attrImage=Image.createImage("/shuxing.png");
					if (taskIconImage==null)
						taskIconImage=Image.createImage("/tash.png");
					if (coolImage==null)
						coolImage=Image.createImage("/cool2.png");
					if (portraitImage==null)
						portraitImage=Image.createImage("/head1.png");
					if (luckBackground==null)
						luckBackground=Image.createImage("/goodluckBK.png");
					if (lotterySprite==null)
						lotterySprite=Image.createImage("/goddluckkey.png");
					if (lotteryIconImage==null)
						lotteryIconImage=Image.createImage("/goodluckico.png");
				}catch (Exception e){}
			}else if (loadStep==3){
				loadAnimations();
			}else if (loadStep<=3||loadStep>14){
				if (loadStep!=15){
					GameBase.stateFrame=1;
					GameBase.screen=4;
					return;
				}
				// Each intro frame is loaded separately, so one missing file leaves only that slot
				// null.
				for (int i=0;i<cgImages.length;i++){
					try{
						cgImages[i]=Image.createImage("/cg/cg"+(i+1)+".png");
					}catch (Exception e){}
				}
			}
		}
		loadStep++;
	}

	/**
	 * Shows settings, help or about, depending on subPage. The right soft key, read as a held key,
	 * leaves the page and resets the scroll.
	 */
	private void updateOptionPage(){
		if ((GameBase.keys&0x10000)!=0){
			if (!openedInGame){
				GameBase.screen=5;
			}else{
				GameBase.stateFrame=0;
				GameBase.screen=9;
			}
			Dialog.resetScroll();
			return;
		}
		// Confirm on the settings page toggles soundOn and starts or stops the menu music to
		// match.
		if (subPage==2){
			Draw.drawImage(GameBase.graphics,splashImages[2],0,0);
			Draw.drawImage(GameBase.graphics,splashImages[9],0,0);
			Dialog.drawOutlinedText(GameBase.graphics,"\u6e38\u620f\u8bbe\u7f6e",-1,30-Drawable.fontHeight>>1,15597476,6895442,20);
			String s=GameBase.soundOn?"\u6e38\u620f\u58f0\u97f3\uff1a\u5f00\u542f"
					:"\u6e38\u620f\u58f0\u97f3\uff1a\u5173\u95ed";
			Dialog.drawOutlinedText(GameBase.graphics,s,176-Drawable.font.stringWidth(s)>>1,104,0,16777215,20);
			Dialog.drawSoftKeys(GameBase.graphics,"\u66f4\u6539","\u8fd4\u56de");
			if (isKeyPressed(49184)){
				GameBase.soundOn=!GameBase.soundOn;
				if (GameBase.soundOn){
					audio.play("menu",true,1);
					return;
				}
				audio.stop();
				return;
			}
		}else if (subPage==4){
			Dialog.drawTextPage(GameBase.graphics,Assets.aboutData,88,35,splashImages[2],splashImages[9]);
			Dialog.drawOutlinedText(GameBase.graphics,"\u6e38\u620f\u5173\u4e8e",-1,30-Drawable.fontHeight>>1,15597476,6895442,20);
			if (isKeyPressed(5140))
				Dialog.scrollUp();
			if (isKeyPressed(10560)){
				Dialog.scrollDown();
				return;
			}
		}else if (subPage==3){
			Dialog.drawTextPage(GameBase.graphics,Assets.helpData,88,35,splashImages[2],splashImages[9]);
			Dialog.drawOutlinedText(GameBase.graphics,"\u6e38\u620f\u5e2e\u52a9",-1,30-Drawable.fontHeight>>1,15597476,6895442,20);
			if (isKeyPressed(5140))
				Dialog.scrollUp();
			if (isKeyPressed(10560))
				Dialog.scrollDown();
		}
	}

	private void updateGame(){
		// The game logic runs through Scene.prepare, animator.update(true) and Scene.finish before
		// anything is drawn this frame.
		Scene.prepare();
		animator.update(true);
		Scene.finish();
		// some poses of the hero are drawn full screen instead of the map
		if (GameBase.actors[0].animation==4&&GameBase.actors[0].frame==0){
			// On frame 0 of hero animations 3, 4, 38 and 39, the map is replaced by a black screen
			// showing one region of hero sheet 3 or 4.
			Draw.clear(GameBase.graphics,0);
			Draw.drawRegion(GameBase.graphics,heroImages[4],0,80,127,26,0,198);
		}else if (GameBase.actors[0].animation==3&&GameBase.actors[0].frame==0){
			Draw.clear(GameBase.graphics,0);
			Draw.drawRegion(GameBase.graphics,heroImages[3],0,80,100,25,0,84);
		}else if (GameBase.actors[0].animation==38&&GameBase.actors[0].frame==0){
			Draw.clear(GameBase.graphics,0);
			Draw.drawRegion(GameBase.graphics,heroImages[4],0,80,107,26,0,145);
		}else if (GameBase.actors[0].animation==39&&GameBase.actors[0].frame==0){
			Draw.clear(GameBase.graphics,0);
			Draw.drawRegion(GameBase.graphics,heroImages[4],0,80,109,29,0,190);
		}else
			GameState.drawMap(GameBase.cameraX,GameBase.cameraY,GameBase.graphics);
		// The actors, HUD and effects are drawn only while GameBase.screen is still 7 after the
		// update.
		if (GameBase.screen==7){
			Animator.drawAll();
			if (bossHp>0){
				Draw.drawImage(GameBase.graphics,bossBarImage,27,177);
				GameBase.graphics.setColor(16711680);
				// The boss bar is 100 pixels at full hp, so 30 of 120 hp gives 25.
				GameBase.graphics.fillRect(38,181,100*bossHp/Assets.bossMaxHp(bossId),3);
			}
			// The map name is shown while messageTimer is running, except on stages 1 and 2.
			if (messageTimer>0){
				messageTimer--;
				if (GameBase.stageId!=1&&GameBase.stageId!=2){
					String s=String.valueOf(mapNames[selectedIndex]);
					Dialog.drawOutlinedText(GameBase.graphics,s,-1,208-Drawable.fontHeight>>1,0,16777215,20);
				}
			}
			drawKeyHint();
			if (GameBase.stageId==1||GameBase.stageId==2){
				Draw.drawImage(GameBase.graphics,waveImages[0],0,130+waveOffset);
				Draw.drawImage(GameBase.graphics,waveImages[1],0,90+waveOffset/2);
				Draw.drawImage(GameBase.graphics,waveImages[1],0,120-waveOffset/2);
				Draw.drawImage(GameBase.graphics,waveImages[2],0,110-waveOffset);
				switch (waveDirection){
					case 0:
						waveOffset++;
						if (waveOffset>=20)
							waveDirection=1;
						break;
					case 1:
						waveOffset--;
						if (waveOffset==0)
							waveDirection=0;
						break;
					default:
						break;
				}
			}
			drawHud();
			// setAnimStep(1) plays flashImages[0] for frames 1 to 3 and [1] for frames 4 to 6,
			// then stops at 7. setAnimStep(10) plays four 3-frame line patterns from 10 to 21 and
			// then stops. A value of 7 to 9 stops at once.
			if (flashFrame!=0){
				if (flashFrame<=3){
					Draw.drawImage(GameBase.graphics,flashImages[0],0,0);
					flashFrame++;
					return;
				}
				if (flashFrame<=6){
					Draw.drawImage(GameBase.graphics,flashImages[1],0,0);
					flashFrame++;
					return;
				}
				if (flashFrame>=10&&flashFrame<=12){
					Draw.drawImage(GameBase.graphics,flashImages[2],0,68);
					Draw.drawImage(GameBase.graphics,flashImages[2],57,158);
					flashFrame++;
					return;
				}
				if (flashFrame>=13&&flashFrame<=15){
					Draw.drawImage(GameBase.graphics,flashImages[2],90,68);
					Draw.drawImage(GameBase.graphics,flashImages[2],157,158);
					Draw.drawImage(GameBase.graphics,flashImages[2],-100,158);
					flashFrame++;
					return;
				}
				if (flashFrame>=16&&flashFrame<=18){
					Draw.drawImage(GameBase.graphics,flashImages[2],57,68);
					Draw.drawImage(GameBase.graphics,flashImages[2],0,158);
					flashFrame++;
					return;
				}
				if (flashFrame>=19&&flashFrame<=21){
					Draw.drawImage(GameBase.graphics,flashImages[2],-100,68);
					Draw.drawImage(GameBase.graphics,flashImages[2],157,68);
					Draw.drawImage(GameBase.graphics,flashImages[2],30,158);
					flashFrame++;
					return;
				}
				flashFrame=0;
			}
		}
	}

	private void openPauseMenu(){
		GameBase.screen=9;
		GameBase.menuIndex=1;
		pauseItemCodes=mainMenuItems;
		enabledItemCount=0;
		// Only entries 1 to length - 3 are counted, the ones the cursor can reach.
		for (int i=1;i<=pauseItemCodes.length-3;i++){
			if ((pauseItemCodes[i]&0x20000)==0)
				enabledItemCount++;
		}
		// The cursor starts at the first enabled entry from 1.
		if (enabledItemCount>0){
			while ((pauseItemCodes[GameBase.menuIndex]&0x20000)!=0){
				if (++GameBase.menuIndex>pauseItemCodes.length-3)
					GameBase.menuIndex=1;
			}
		}
		pendingAction=0;
		chosenPauseItem=-1;
		GameBase.stateFrame=0;
		audio.stop();
	}

	/**
	 * Draws the notice image while countdown runs up to 30. When it reaches 30, a noticeState of 1
	 * becomes 2.
	 */
	private void drawNotice(){
		Draw.drawImage(GameBase.graphics,glowImage,19,66);
		if (++countdown==30&&noticeState==1)
			noticeState=2;
	}

	/**
	 * A negative value hides the hint and stores that value in all four slots. Any other value is
	 * split into decimal digits, lowest first: 421 gives 1, 2, 4, 0, and a 0 digit is not drawn.
	 */
	public static void showKeyHint(int keys,int actor){
		if (keys<0){
			keyHints[0]=keys;
			keyHints[1]=keys;
			keyHints[2]=keys;
			keyHints[3]=keys;
			keyHintVisible=false;
			return;
		}
		keyHintActor=0;
		// one decimal digit per key to show
		keyHints[0]=keys%10;
		keyHints[1]=keys/10%10;
		keyHints[2]=keys/100%10;
		keyHints[3]=keys/1000;
		keyHintVisible=true;
	}

	private void drawKeyHint(){
		if (keyHintVisible&&GameBase.screen==7&&GameBase.stageId!=610){
			// Actor positions carry 8 fractional bits, so x 25600 is pixel 100. The hint is placed
			// 9 pixels left and 18 pixels up from that point in screen space.
			int baseX=(GameBase.actors[keyHintActor].x>>8)-GameBase.cameraX-9;
			int baseY=(GameBase.actors[keyHintActor].y>>8)-GameBase.cameraY-18;
			for (int i=0;i<keyHints.length;i++){
				if (keyHints[i]>0){
					int x;
					int y;
					// For the player, digit 1 is drawn above, 2 to the left, 4 to the right, and
					// any other digit at the player's position.
					if (keyHintActor==0){
						switch (keyHints[i]){
							case 1:
								x=baseX;
								y=baseY-18+GameBase.actors[0].offset[1];
								break;
							case 2:
								x=baseX-18;
								y=baseY-14;
								break;
							case 4:
								x=baseX+18;
								y=baseY-14;
								break;
							default:
								x=baseX;
								y=baseY+GameBase.actors[0].offset[1];
								break;
						}
					}else{
						x=baseX;
						y=baseY+GameBase.actors[keyHintActor].offset[1];
					}
					GameBase.graphics.setClip(x,y,18,18);
					// the bubble blinks between two frames
					if (keyHintFrame%6<3){
						// keyHintFrame % 6 < 3 switches between the two bubble frames every three
						// frames. The icon for digit d is the 12-pixel cell d - 1.
						GameBase.graphics.drawImage(keyHintImage,x,y-24,20);
						int icon=keyHints[i]-1;
						int iconY=y+3;
						int iconX=x+3;
						GameBase.graphics.setClip(iconX,iconY,12,12);
						GameBase.graphics.drawImage(keyHintImage,iconX-icon*12,iconY,20);
					}else{
						GameBase.graphics.drawImage(keyHintImage,x-18,y-24,20);
						int icon=keyHints[i]-1;
						int iconY=y+3;
						int iconX=x+3;
						GameBase.graphics.setClip(iconX,iconY,12,12);
						GameBase.graphics.drawImage(keyHintImage,iconX-icon*12,iconY-12,20);
					}
				}
			}
			keyHintFrame++;
		}
	}

	/**
	 * Returns at once while a menu is open. Otherwise it draws the floating texts, the combo
	 * counter, the status bars and the quick slots, and opens the status or pause menu from the
	 * soft keys.
	 */
	private void drawHud(){
		if (GameState.menuOpen)
			return;
		for (int i=0;i<messageSlots.length;i++){
			if (messageSlots[i][0]==1){
				GameBase.graphics.setClip(0,0,176,60);
				GameBase.graphics.setColor(16777215);
				GameBase.graphics.setFont(Drawable.font);
				GameBase.graphics.drawString(messageTexts[i],176-Drawable.font.stringWidth(messageTexts[i]),messageSlots[i][1],20);
				// Floating texts rise 2 pixels per frame from y 60 and end once they are below
				// -20, which takes 41 frames.
				messageSlots[i][1]-=2;
				if (messageSlots[i][1]<-20)
					messageSlots[i][0]=0;
			}
		}
		if (comboCount>=1){
			Draw.drawRegion(GameBase.graphics,hitNumberImages[1],140,33,26,29,200,0);
			if (comboCount/10>0)
				Draw.drawNumber(GameBase.graphics,hitNumberImages[0],comboCount/10,120,40,15,14,1);
			switch (comboPop){
				case 0:
				case 1:
					Draw.drawNumber(GameBase.graphics,hitNumberImages[1],comboCount%10,120,36,20,19,0);
					comboPop++;
					break;
				default:
					Draw.drawNumber(GameBase.graphics,hitNumberImages[0],comboCount%10,120,40,15,14,0);
					break;
			}
			if (--comboTimer==0){
				comboCount=0;
				comboShowing=false;
			}
		}
		Draw.drawImage(GameBase.graphics,bgImage,0,0);
		Draw.drawRegion(GameBase.graphics,buttonImage,29,32,18,16,Assets.equipSlots[1]%3*18,0);
		// Each bar scales to its full width: 67 pixels for hp, 61 for mp and 47 for exp. 50 of 200
		// hp gives 16 pixels.
		Draw.drawBar(GameBase.graphics,43,13,67*Assets.hp/Assets.maxHp(),6,16375322,16364836);
		Draw.drawBar(GameBase.graphics,46,23,61*Assets.mp/Assets.maxMp(),6,33254,5022438);
		Draw.drawBar(GameBase.graphics,54,33,47*Assets.exp/Assets.expToLevel(),6,11927296,11927296);
		if (!GameBase.cutscene&&!hasMessages&&!chapterUnlocked){
			// Quick-slot icons come from one sheet in 12-pixel cells. Ids 37 and above count from
			// id 37 and lower ids count from id 18, so id 40 uses x 36 and id 20 uses x 24.
			Draw.drawRegion(GameBase.graphics,slotImage,88,187,20,20,0,11);
			Draw.drawRegion(GameBase.graphics,slotImage,68,187,20,20,0,11);
			if (Assets.leftSlot>=0)
				Draw.drawRegion(GameBase.graphics,iconImage,72,190,12,12,(Assets.leftSlot-(Assets.leftSlot>=37?37:18))*12,0);
			if (Assets.rightSlot>=0)
				Draw.drawRegion(GameBase.graphics,iconImage,92,190,12,12,(Assets.rightSlot-(Assets.rightSlot>=37?37:18))*12,0);
			Draw.drawRegion(GameBase.graphics,slotImage,76,197,11,11,0,0);
			Draw.drawRegion(GameBase.graphics,slotImage,96,197,11,11,11,0);
			// '*' uses the left quick slot and '#' the right one, and only while hp is above 0.
			if (isKeyPressed(262144)&&Assets.hp>0)
				Assets.prompt(Assets.leftSlot);
			else if (isKeyPressed(524288)&&Assets.hp>0)
				Assets.prompt(Assets.rightSlot);
			if (!failed)
				Dialog.drawSoftKeys(GameBase.graphics,"\u83dc\u5355","\u79d8\u7c4d");
			// The soft keys act only on the gameplay screen while no talk is running: right opens
			// the status menu and left the pause menu.
			if (!GameBase.talking&&GameBase.screen==7){
				if (isKeyPressed(65536)&&Assets.hp>0){
					Dialog.reset(false);
					GameBase.screen=17;
					return;
				}
				if (isKeyPressed(32768))
					openPauseMenu();
			}
		}
	}

	public static void addFloatingText(String s){
		// A new text takes the first free slot at y 60. If the previous text has risen less than
		// 20 pixels, the new one starts 20 pixels below it instead: a previous text at 52 gives 80
		// - 8 = 72.
		for (int i=0;i<messageSlots.length;i++){
			if (messageSlots[i][0]==0){
				messageTexts[i]=s;
				messageSlots[i][0]=1;
				messageSlots[i][1]=60;
				// keep distance to the previous message
				if (60-messageSlots[lastMessage][1]<=20)
					messageSlots[i][1]=80-(60-messageSlots[lastMessage][1]);
				lastMessage=i;
				return;
			}
		}
	}

	static void setBossBar(int bossHp,int bossId){
		EquipMenu.bossHp=bossHp;
		EquipMenu.bossId=bossId;
	}

	/**
	 * Draws a full-screen menu. items[0] is the heading, drawn only when it is not null, and
	 * items[1..] are rows 26 pixels apart. selected is a row index counted from 0.
	 */
	private static void drawMenu(String[] items,int selected,boolean confirmKey,boolean backKey,int top){
		Draw.drawImage(GameBase.graphics,splashImages[2],0,0);
		if (items[0]!=null){
			Draw.drawImage(GameBase.graphics,splashImages[9],0,0);
			Dialog.drawOutlinedText(GameBase.graphics,items[0],-1,30-Drawable.fontHeight>>1,15597476,6764371,20);
		}
		// A negative top centres the rows vertically, so three rows start at (208 - 78) / 2 = 65.
		int y=top<0?208-(items.length-1)*26>>1:top;
		int i=0;
		while (true){
			if (i>=items.length-1){
				if (confirmKey)
					Dialog.drawSoftKeys(GameBase.graphics,"\u786e\u5b9a",null);
				if (backKey)
					Dialog.drawSoftKeys(GameBase.graphics,null,"\u8fd4\u56de");
				return;
			}
			// The selected row uses the upper half of splashImages[6] and a bright text colour;
			// the other rows use the lower half.
			if (selected==i){
				Draw.drawRegion(GameBase.graphics,splashImages[6],176-splashImages[6].getWidth()>>1,y+i*26,141,24,0,0);
				Dialog.drawOutlinedText(GameBase.graphics,items[i+1],-1,y+i*26+(24-Drawable.fontHeight>>1),15597476,4259840,20);
			}else{
				Draw.drawRegion(GameBase.graphics,splashImages[6],176-splashImages[6].getWidth()>>1,y+i*26,141,24,0,24);
				Dialog.drawOutlinedText(GameBase.graphics,items[i+1],-1,y+i*26+(24-Drawable.fontHeight>>1),12305244,4259840,20);
			}
			i++;
		}
	}

	/**
	 * Drops the data caches and every stage image, reloads the title images and resets the menu
	 * state, then switches to the main menu on screen 5.
	 */
	public final void returnToTitle(){
		Assets.cacheA=null;
		Assets.cacheB=null;
		Assets.cacheC=null;
		Assets.cacheD=null;
		Assets.cacheE=null;
		Assets.cacheF=null;
		Assets.cacheG=null;
		releaseImages(true);
		loadSplashImage(1,"/splash1.png");
		loadSplashImage(4,"/splash4.png");
		loadSplashImage(2,"/splash2.png");
		loadSplashImage(6,"/splash6.png");
		loadSplashImage(9,"/splash9.png");
		GameBase.stateFrame=0;
		GameBase.menuIndex=1;
		openedInGame=false;
		chosenPauseItem=-1;
		stageLoadStep=0;
		GameBase.screen=5;
	}

	private Image portraitImage;
	/**
	 * 31 node states, saved with the game; updateMap reads 0 as open, 9 as newly opened and 10 as
	 * locked.
	 */
	static byte[] mapStates = new byte[31];
	/**
	 * Scene currently shown by openScene. Each stage load sets it to -1, so the same scene can
	 * open again.
	 */
	private static int dialogIndex;
	static String[] dialogLines;
	static int dialogLine;
	/**
	 * 0 means story lines, 1 task accept lines and 2 task finish lines.
	 */
	private static int dialogType;
	private boolean portraitLoaded;
	private boolean fullScreen;

	/**
	 * Resets all game data for a new run. true is the normal start, on stage 101 at level 1; false
	 * uses the second data set with stage 1, level 30, high gold and raised skills. Both variants
	 * reload the data files and clear items, attributes and story state.
	 */
	private void initGame(boolean fullInit) {
		Assets.taskData = StreamUtil.loadInts("/TaskDate.bin");
		Assets.itemNames = StreamUtil.loadStrings("/resName.bin");
		Assets.resourceDescriptions = StreamUtil.loadStrings("/resabout.bin");
		Assets.dialogData = StreamUtil.loadDialog("/dalog.bin");
		Assets.taskTexts = StreamUtil.loadTexts("/TaskText.bin");
		// questFlags starts as a copy of the task data read from the file.
		Assets.questFlags = new int[Assets.taskData.length];
		System.arraycopy(Assets.taskData, 0, Assets.questFlags, 0, Assets.questFlags.length);
		Assets.taskCursor = 0;
		Assets.taskScroll = 0;
		Assets.taskTimer = 0;
		// Only node 0 starts open; every other node starts locked at 10.
		mapStates[0] = 0;
		for(int i = 1; i < mapStates.length; i++) {
			mapStates[i] = 10;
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

			Assets.level = 1;
			Assets.gold = 0;
			Assets.exp = 0;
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
			Assets.level = 30;
			Assets.gold = 1000000;
			Assets.exp = 1000000;
			GameBase.stageId = 1;
		}

		// A new game has no points of the last one and no story under way.
		Assets.freePoints = 0;
		for(int i = 0; i < Assets.attributes.length; i++) {
			Assets.attributes[i] = 0;
		}

		// maxHp and maxMp are computed only after the level, equipment and attributes above have
		// been reset.
		SaveManager.chapter = 0;
		Assets.maxHp = Assets.computeMaxHealth();
		Assets.maxMp = Assets.computeMaxMana();
		Assets.currentTask = 0;
		Assets.taskPage = 0;
		Assets.selectedItem = -1;
		Assets.selectedSkill = -1;

		for(int i = 0; i < Assets.itemCounts.length; i++) {
			Assets.itemCounts[i] = 0;
		}

		// freshStart makes the next stage load fill hp and mp. loadGame clears it for a loaded
		// save.
		GameBase.freshStart = true;
		GameBase.firstFrame = true;
		Assets.eventFlag = false;
		chosenTask = -1;
		failed = false;
		GameBase.paused = false;
		selectedIndex = 0;
		GameBase.popupOpen = false;
		GameBase.talking = false;
		noticeState = 0;
		stageLoadStep = 0;
		hasMessages = false;
		keyHintVisible = false;
		keyHintFrame = 0;
		tipIndex = 0;
	}

	/**
	 * Only the pause screen uses this. The low 16 bits of the code pick the action, so 36 and 1
	 * both resume play.
	 */
	private void selectMenuItem(int key) {
		switch(GameBase.screen) {
		case 9:
			switch(key & 0xFFFF) {
			case 1:
			case 36:
				GameBase.screen = 7;
				GameBase.stateFrame = 0;
				loadStageImages(GameBase.stageId);

				for(int i = 0; i < GameBase.animations.length; i++) {
					GameBase.animations[i].reset();
				}

				updateWeaponAnimations();
				if(GameBase.soundOn) {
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
				returnToTitle();
				break;
			case 3:
				// Toggling sound here does not start or stop the music; the resume entry does
				// that.
				GameBase.soundOn = !GameBase.soundOn;
				break;
			case 4:
				GameBase.screen = 11;
				subPage = 3;
				break;
			case 5:
				GameBase.screen = 0;
			}
		}

	}

	public static void resetSelection(int index) {
		GameBase.selection = index;
		GameBase.selectionOffset = 0;
		GameBase.scrollOffset = 0;
		GameBase.selectionTimer = 0;
	}

	/**
	 * Opens a dialog of sceneType for sceneIndex, unless the same one is already current or
	 * another popup is open. A request made while a popup is open is dropped, not queued.
	 */
	public static void openScene(int sceneIndex, int sceneType) {
		if(sceneIndex == dialogIndex && dialogType == sceneType) {
			return;
		}

		if(!GameBase.popupOpen) {
			dialogType = sceneType;
			dialogLine = 0;
			dialogIndex = sceneIndex;
			GameBase.popupOpen = true;
			GameBase.talking = true;
			Dialog.reset(false);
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

	private void drawDialog() {
		if(!GameBase.popupOpen) {
			return;
		}

		int colorBright = 16777215;
		if(!portraitLoaded) {
			String speaker = "";

			// the speaker's name is the text up to and including the full-width colon
			int charIndex = 0;
			do {
				speaker = speaker + dialogLines[dialogLine].charAt(charIndex);
			} while(dialogLines[dialogLine].charAt(charIndex++) != '\uFF1A' && charIndex < dialogLines[dialogLine].length());

			String portraitFile = "";
			this.portraitLoaded = true;
			this.fullScreen = false;
			// Only the first speaker's portrait is drawn at the left edge. The others are drawn at
			// the right edge, and unknown speakers get no portrait.
			if(speaker.equals("\u609F\u7F18\uFF1A")) {
				portraitFile = "head1.png";
				this.fullScreen = true;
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
				this.portraitLoaded = false;
			}

			try {
				if(this.portraitLoaded) {
					this.portraitImage = Image.createImage("/" + portraitFile);
				}
			} catch(Exception ignored) {
			}
		}

		if(portraitLoaded) {
			if(fullScreen) {
				Draw.drawImage(GameBase.graphics, portraitImage, 0, 160 - portraitImage.getHeight());
			} else {
				Draw.drawImage(GameBase.graphics, portraitImage, Draw.WIDTH - portraitImage.getWidth(), 160 - portraitImage.getHeight());
			}
		}

		Draw.drawImage(GameBase.graphics, dialogBar, 0, 158);
		byte boxWidth = 50;
		// The text box is two lines high, centred in a 50-pixel band that starts at y 158, so
		// fontHeight 12 gives y 171.
		Dialog.showText(GameBase.graphics, dialogLines[dialogLine], colorBright, 8, 158 + (boxWidth - (Drawable.fontHeight << 1) >> 1), 160, (Drawable.fontHeight << 1));
		// Confirm first completes the line and then turns pages. After the last page it moves to
		// the next line and drops the portrait.
		if(isKeyPressed(49184)) {
			if(!Dialog.isDone()) {
				Dialog.showAll();
			} else if(!Dialog.nextPage()) {
				Dialog.reset(false);
				++dialogLine;
				portraitImage = null;
				portraitLoaded = false;
				System.gc();
				// After the last line the dialog closes, and its type decides what follows.
				if(dialogLine >= dialogLines.length) {
					dialogLine = 0;
					GameBase.popupOpen = false;
					GameBase.talking = false;
					dialogLines = null;
					switch(dialogType) {
					case 0:
						// Story scene 11 starts task 0. Scenes 13 to 17 finish the current task,
						// show the notice and reset the map cursor, but only when all five flags
						// are set.
						switch(dialogIndex) {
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
								for(int i = 0; i < 5; ++i) {
									if(!flags[i]) {
										return;
									}
								}

								Assets.setTaskState(Assets.currentTask, 3);
								countdown = 0;
								noticeState = 1;
								selectedIndex = 0;
								return;
						}
					case 1:
						// Accepting moves a task in state 2 to state 3 and any other task to state
						// 2, refreshing the task data first when it was in state 1.
						if(Assets.getTaskState(dialogIndex) == 2) {
							Assets.setTaskState(dialogIndex, 3);
						} else {
							if(Assets.getTaskState(dialogIndex) == 1) {
								Assets.refreshTasks();
							}
							Assets.setTaskState(dialogIndex, 2);
						}

						// Some accept dialogs open a world-map node by setting its state to 9,
						// which plays the unlock mark on the map, and queue a message with the
						// node's name.
						if(dialogIndex == 1) {
							mapStates[1] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[1]);
						} else if(dialogIndex == 13) {
							mapStates[6] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[6]);
						} else if(dialogIndex == 20) {
							mapStates[10] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[10]);
						} else if(dialogIndex == 23) {
							mapStates[26] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[26]);
						} else if(dialogIndex == 24) {
							mapStates[17] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[17]);
						} else if(dialogIndex == 25) {
							mapStates[25] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[25]);
						} else if(dialogIndex == 26) {
							mapStates[14] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[14]);
						} else if(dialogIndex == 27) {
							mapStates[15] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[15]);
						} else if(dialogIndex == 28) {
							mapStates[16] = 9;
							addMessage("\u5F00\u542F\u65B0\u573A\u666F " + mapNames[16]);
						}

						return;
					case 2:
						Assets.setTaskState(dialogIndex, 4);
						Assets.completeTask(dialogIndex);
						// Finishing sets the task to state 4 and pays its item, gold and
						// experience, with a message for gold and for experience when they are
						// above 0.
						Assets.addItem(Assets.getRewardItem(dialogIndex), Assets.getRewardItemCount(dialogIndex));
						if(Assets.getRewardGold(dialogIndex) > 0) {
							Assets.addGold(Assets.getRewardGold(dialogIndex));
							addMessage("\u83B7\u5F97" + Assets.getRewardGold(dialogIndex) + "\u91D1\u5E01");
						}

						if(Assets.getRewardExp(dialogIndex) > 0) {
							Assets.addExp(Assets.getRewardExp(dialogIndex));
							addMessage("\u83B7\u5F97" + Assets.getRewardExp(dialogIndex) + "\u7ECF\u9A8C");
						}

						// dialogActive was cleared above, so this openScene call opens the next
						// task's accept dialog right away. It makes that task dialogIndex, so the
						// finished task's extra task is opened before it.
						if(Assets.isChained(dialogIndex)) {
							if(Assets.getExtraTask(dialogIndex) > 0) {
								Assets.setTaskState(Assets.getExtraTask(dialogIndex), 1);
							}
							Assets.setTaskState(Assets.currentTask = Assets.getNextTask(dialogIndex), 1);
							Assets.startTask(Assets.currentTask);
							openScene(Assets.currentTask, 1);
						} else if(Assets.getNextTask(dialogIndex) > 0) {
							Assets.setTaskState(Assets.getNextTask(dialogIndex), 1);
						}
					}
				}
			}
		}

	}

	/**
	 * Draws popupText in a centred box lineCount lines high; a width of -1 means the full 176.
	 * Either soft key or fire turns the pages and finally closes the popup, clearing learned and
	 * the selection.
	 */
	private void drawPopup(int width, int lineCount) {
		if(width == -1) {
			width = 176;
		}

		// The height is lineCount * fontHeight plus 12. Two lines at fontHeight 12 give 36, placed
		// at y (208 - 36) / 2 = 86.
		int boxHeight = lineCount * Drawable.fontHeight;
		byte borderSize = 6;
		boxHeight += (borderSize << 1);
		Draw.drawBox(GameBase.graphics, Draw.WIDTH - width >> 1, Draw.HEIGHT - boxHeight >> 1, width, boxHeight, 16756737, 16354824);
		Draw.drawBox(GameBase.graphics, 176 - (width - 2) >> 1, 208 - (boxHeight - 2) >> 1, width - 2, boxHeight - 2, 16354824, 9324073);
		int textBoxWidth = width - Drawable.charWidth;
		int textBoxHeight = boxHeight - 8;
		int textX = 176 - (width - 2 - Drawable.charWidth) + 4 >> 1;
		int textY = Draw.HEIGHT - textBoxHeight + 4 >> 1;
		Dialog.showText(GameBase.graphics, popupText, 16777215, textX, textY, textBoxWidth, textBoxHeight);
		// 114720 is 65536 + 32768 + 16416: the right soft key, the left soft key and fire.
		if(isKeyPressed(114720)) {
			if(!Dialog.isDone()) {
				Dialog.showAll();
			} else if(!Dialog.nextPage()) {
				Dialog.reset(false);
				GameBase.popupOpen = false;
				learned = false;
				resetSelection(0);
			}
		}

	}

	/**
	 * Draws a yes/no box and returns 0 until confirm is pressed, then 1 for the left button or 2
	 * for the right. Left and right move actionCursor, which the item action row also uses, and it
	 * is set back to 0 after every answer.
	 */
	private int showConfirmDialog(String message, String okText, String cancelText) {
		Draw.drawBox(GameBase.graphics, 0, 73, 176, 62, 16756737, 16354824);
		Draw.drawBox(GameBase.graphics, 3, 76, 170, 56, 16354824, 9324073);
		Draw.drawBox(GameBase.graphics, -1, 78, 166, 24, 16354824, 9710356);
		// The message box is 174 - charWidth wide and one line high, centred in the 24-pixel band
		// that starts at y 78.
		int msgTextX = 176 - (174 - Drawable.charWidth) + 4 >> 1;
		int msgTextY = 78 + (24 - Drawable.fontHeight >> 1);
		Dialog.showText(GameBase.graphics, message, 16777215, msgTextX, msgTextY, 176 - Drawable.charWidth, Drawable.fontHeight);
		if(actionCursor == 0) {
			Draw.drawBox(GameBase.graphics, 8, 103, 54, 25, 16354824, 9710356);
		} else if(actionCursor == 1) {
			Draw.drawBox(GameBase.graphics, 115, 103, 54, 25, 16354824, 9710356);
		}

		int okX = 8 + (54 - Drawable.font.stringWidth("\u786E\u5B9A") >> 1);
		int okY = 103 + (25 - Drawable.fontHeight >> 1);
		Dialog.drawOutlinedText(GameBase.graphics, okText, okX, okY, 16777215, 0, 20);
		okX = 115 + (54 - Drawable.font.stringWidth("\u786E\u5B9A") >> 1);
		okY = 103 + (25 - Drawable.fontHeight >> 1);
		Dialog.drawOutlinedText(GameBase.graphics, cancelText, okX, okY, 16777215, 0, 20);
		if(Dialog.isDone() && Input.elapsed(10)) {
			Dialog.nextPage();
		}

		if(isKeyPressed(49184)) {
			Dialog.reset(false);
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
