package main;

import java.io.IOException;
import javax.microedition.lcdui.Image;
import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.GameState;
import unnamed.Input;
import unnamed.Menu;

/**
 * Menu screens drawn onto GameBase.screen: skill learning, skill choice, world map node selection,
 * queued messages and the item NPC menu. Each update method draws and reads input once per call.
 * Leaving a screen works by setting GameState.inMenu and GameBase.nextScene.
 */
public final class EquipMenu extends GameBase implements Drawable {

    private Menu audio = new Menu();

    private Image mapWorldImage;
    private Image selectMapImage;
    private Image bannerImage;
    public static Image panelImage;
    private static Image coinIcon;
    public static Image[] arrowImages2 = new Image[2];
    public static Image numFlashImage;
    private static Image arrowImage2;
    public static Image[] skillIcons = new Image[7];
    private static Image storyImage;
    public static Image[] itemIcons = new Image[10];
    private static Image[] splashImages = new Image[10];
    public static Image bannerImage3;
    public static Image highlightImage;
    public static Image attackImage;
    public static Image buttonImage2;
    public static Image arrowImage3;
    public static Image badgeImage;
    public static boolean loaded = false;
    static boolean busy = false;
    public static String aboutTitle = null;

    private Image[] animFrames;
    private String[] menuItems2;
    private int bossIndex;
    private int[][] effectSlots;
    private int animFrame;
    static int selectedIndex;
    private int[] itemIds;
    /**
     * One state byte per world map node (31 nodes). 0 draws the plain marker and is the only value
     * that can be entered. Values 2 to 9 count down by one per frame, and on reaching 1 are set to
     * 0.
     */
    static byte[] flagBits = new byte[31];
    /**
     * Node positions as x,y pairs: node i uses entries 2i and 2i+1, so 62 values match the 31
     * nodes.
     */
    private int[] hitBoxes;
    private int blinkTimer;
    static boolean hasMessages = false;
    /**
     * Fixed queue of 10 messages. Null marks a free slot, and the lowest non-null slot is the one
     * shown.
     */
    private static String[] messageQueue = new String[10];
    private String[] npcOptions;
    private String[] equipMenuItems;
    static boolean exitFlag = false;
    static int chosenMap = -1;
    private int state;
    private int cursor;
    private boolean learned;
    private static String lastSave;
    static int countdown;

    /**
     * State 0 is the option list, 1 is the skill list with description, 2 asks for confirmation.
     * Input is read only for the current state, so a state change takes effect on the next call.
     */
    private void updateSkillScreen() {
        Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
        switch (this.state) {
            case 0:
                // The cursor covers entries 0 to length-2 and wraps at both ends. With 4 entries
                // it runs 0..2.
                drawList(this.menuItems2, this.cursor, true, true, -1);
                if (isKeyPressed(49184)) {
                    this.state = 1;
                    // With a three-entry list, the first entry leaves for screen 13 instead of the
                    // skill list. The state is set back to 0 so the list shows again on return.
                    if (this.menuItems2.length == 3 && this.cursor == 0) {
                        this.equipMenuItems = null;
                        this.cursor = 0;
                        this.state = 0;
                        Dialog.resetText(false);
                        openScreen(13);
                        return;
                    }
                    this.state = 1;
                    Assets.refreshList();
                } else if (isKeyPressed(65536)) {
                    this.menuItems2 = null;
                    this.cursor = 0;
                    Dialog.resetText(false);
                    loadStageImages(GameBase.stage);
                    for (int i = 0; i < GameBase.systems.length; i++) {
                        GameBase.systems[i].reset();
                    }
                    updateMapLayout();
                    GameState.inMenu = false;
                    GameBase.nextScene = 7;
                } else if (isKeyPressed(5140)) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = this.menuItems2.length - 2;
                    }
                } else if (isKeyPressed(10560)) {
                    this.cursor++;
                    if (this.cursor > this.menuItems2.length - 2) {
                        this.cursor = 0;
                    }
                }
                break;
            case 1:
                Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
                Draw.drawImage(GameBase.screen, splashImages[9], 0, 0);
                Draw.drawBox(GameBase.screen, 80, 290, 78, 21, 7299920, 14658680);
                Draw.drawBox(GameBase.screen, 82, 291, 74, 19, 14658680, 16708041);
                Draw.drawImage(GameBase.screen, this.bannerImage, 82, 292);
                Draw.drawNumber(GameBase.screen, coinIcon, Assets.gold, 102, 297, 7, 7, 0);
                // Subtraction binds tighter than the shift, so y is (30 - fontHeight) / 2. A
                // 12-pixel font gives 9, centring the title in a 30-pixel band.
                Dialog.drawTitle(GameBase.screen, "技能信息", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
                Dialog.drawMenu(GameBase.screen, Assets.skillNames, null, Assets.skillDescs, 6, 35, 164, 4);
                Draw.drawBox(GameBase.screen, 6, 141, 164, 48, 6907220, 14593146);
                Draw.drawBox(GameBase.screen, 7, 143, 162, 44, 9600109, 8020827);
                Dialog.drawSoftKeys(GameBase.screen, "学习", "返回");
                // While learned is set, only the popup is drawn and no input is read in this
                // state. This method only ever sets it to true.
                if (this.learned) {
                    drawPopup(164, 2);
                } else {
                    // Entries whose id is negative get no description text.
                    if (Assets.skillIds[Dialog.getSelection()] >= 0) {
                        Dialog.drawText(GameBase.screen, new StringBuffer(String.valueOf(Assets.skillTitles[Assets.skillIds[Dialog.getSelection()]]))
                                .append(Assets.skillInfo(Assets.skillIds[Dialog.getSelection()], true)).toString(), 15597476, 8, 144, 160, 42);
                        // Long descriptions turn their own page every 40 frames.
                        if (Dialog.hasMorePages() && Input.everyFrames(40)) {
                            Dialog.nextPage();
                        }
                    }
                    if (isKeyPressed(65536)) {
                        Dialog.resetText(false);
                        Dialog.resetSelection();
                        Assets.clearList();
                        this.state = 0;
                        return;
                    }
                    if (isKeyPressed(49184)) {
                        // Below max level, the cost and level requirement go into lastSave and the
                        // state moves to confirmation. At max level, only the popup message is
                        // shown.
                        if (Assets.skillLevels[Assets.skillIds[Dialog.getSelection()]] < Assets.skillMaxLevels[Assets.skillIds[Dialog.getSelection()]]) {
                            lastSave = new StringBuffer("学习此技能需:").append(Assets.skillCost(Assets.skillIds[Dialog.getSelection()])).append("金币，并需人物等级达到").append(Assets.skillReqLevel(Assets.skillIds[Dialog.getSelection()])).append("级。").toString();
                            this.state = 2;
                            // State 2 keeps drawing the popup and skips the confirm dialog for as
                            // long as learnPending stays true. This method never clears it.
                            GameBase.learnPending = true;
                        } else {
                            lastSave = "此技能已升至满级。";
                            this.learned = true;
                        }
                        Dialog.resetText(false);
                    } else {
                        if (isKeyPressed(1028)) {
                            Dialog.resetText(false);
                            Dialog.selectPrevious();
                            return;
                        } else {
                            if (isKeyPressed(2304)) {
                                Dialog.resetText(false);
                                Dialog.selectNext();
                                return;
                            }
                            return;
                        }
                    }
                }
                break;
            case 2:
                Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
                Draw.drawImage(GameBase.screen, splashImages[9], 0, 0);
                Draw.drawBox(GameBase.screen, 80, 290, 78, 21, 7299920, 14658680);
                Draw.drawBox(GameBase.screen, 82, 291, 74, 19, 14658680, 16708041);
                Draw.drawImage(GameBase.screen, this.bannerImage, 82, 292);
                Draw.drawNumber(GameBase.screen, coinIcon, Assets.gold, 102, 297, 7, 7, 0);
                Dialog.drawTitle(GameBase.screen, "技能信息", -1, 30 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
                Dialog.drawMenu(GameBase.screen, Assets.skillNames, null, Assets.skillDescs, 6, 35, 164, 4);
                Draw.drawBox(GameBase.screen, 6, 141, 164, 48, 6907220, 14593146);
                Draw.drawBox(GameBase.screen, 7, 143, 162, 44, 9600109, 8020827);
                if (GameBase.learnPending) {
                    drawPopup(164, 6);
                    return;
                }
                int i2 = this.showConfirmDialog("学习此技能？", "是", "否");
                if (i2 == 1) {
                    // Both gold and player level are checked. A failure still shows a popup and
                    // returns to the list, and no gold is taken.
                    if (Assets.canAfford(Assets.skillCost(Assets.skillIds[Dialog.getSelection()])) && Assets.playerLevel >= Assets.skillReqLevel(Assets.skillIds[Dialog.getSelection()])) {
                        this.learned = true;
                        lastSave = "学习成功";
                        // Gold is taken before learnSkill runs, using the cost for the same
                        // selected id.
                        Assets.gold -= Assets.skillCost(Assets.skillIds[Dialog.getSelection()]);
                        Assets.learnSkill(Assets.skillIds[Dialog.getSelection()]);
                        // Skill 14 reaching level 2 sets its flag to 3 and restarts countdown at
                        // 0.
                        if (Assets.getSkillLevel(14) == 2) {
                            Assets.setFlag(14, 3);
                            countdown = 0;
                        }
                        // The list is rebuilt so the new level shows at once.
                        Assets.refreshList();
                    } else {
                        this.learned = true;
                        lastSave = "学习失败，不符合技能学习条件。";
                    }
                    this.state = 1;
                    Dialog.resetText(false);
                    return;
                }
                if (i2 == 2) {
                    Dialog.resetText(false);
                    this.state = 1;
                    return;
                }
                break;
        }
    }

    /**
     * Images are released before anything else, even for ids that load nothing. Ids 1 to 4 share
     * one image that loads only once. A load failure is swallowed and storyImage stays null.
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

    private void drawAnimation() {
        // Even and odd frames swap the background and the upper sprite strip. The lower strip
        // cycles through four regions using frame % 4.
        if (this.animFrame % 2 == 0) {
            Draw.drawImage(GameBase.screen, this.animFrames[2], 0, 22);
            Draw.drawRegion(GameBase.screen, this.animFrames[4], 65, 81, 118, 69, 0, 0);
        } else {
            Draw.drawImage(GameBase.screen, this.animFrames[3], 0, 22);
            Draw.drawRegion(GameBase.screen, this.animFrames[4], 65, 81, 120, 69, 118, 0);
        }
        switch (this.animFrame % 4) {
            case 0:
                Draw.drawRegion(GameBase.screen, this.animFrames[4], 65, 147, 118, 95, 0, 69);
                break;
            case 1:
                Draw.drawRegion(GameBase.screen, this.animFrames[4], 65, 147, 120, 95, 0, 69);
                break;
            case 2:
                Draw.drawRegion(GameBase.screen, this.animFrames[4], 65, 147, 118, 95, 0, 164);
                break;
            case 3:
                Draw.drawRegion(GameBase.screen, this.animFrames[4], 65, 147, 120, 95, 0, 164);
                break;
        }
        // bossIndex serves as the tick counter here. The post-increment test fires on the fourth
        // call, so animFrame advances once every 4 calls.
        if (this.bossIndex++ >= 3) {
            this.animFrame++;
            this.bossIndex = 0;
        }
    }

    // Slot layout: [0] type (0 = free), [1] x, [2] frame, [3] frame tick, [4] x step, [5] y step, [6] y
    private void spawnEffect(int type, int x) {
        // Takes the first free slot. When all slots are busy the effect is dropped silently.
        for (int i = 0; i < this.effectSlots.length; i++) {
            if (this.effectSlots[i][0] == 0) {
                this.effectSlots[i][0] = type;
                this.effectSlots[i][1] = x;
                this.effectSlots[i][2] = 0;
                this.effectSlots[i][3] = 0;
                if (type == 1) {
                    // Type 1 starts 88 pixels further left and moves 3 right, 4 down per frame.
                    // Other types move 2 right, 8 down.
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
        if (Input.everyFrames(30)) {
            // Spawn x values are multiples of 35. Each spawn tries to fill one slot per type.
            spawnEffect(1, Input.randomInt(5) * 35);
            spawnEffect(2, Input.randomInt(5) * 35);
        }
        if (Input.randomChance(40)) {
            spawnEffect(1, Input.randomInt(5) * 35);
            spawnEffect(2, Input.randomInt(5) * 35);
        }
        for (int i = 0; i < this.effectSlots.length; i++) {
            if (this.effectSlots[i][0] > 0) {
                // Bounds are checked before moving. A slot can step once past 176 by 208, be drawn
                // off-screen for one frame, and is freed on the next call.
                if (this.effectSlots[i][1] <= 176 && this.effectSlots[i][6] <= 208) {
                    this.effectSlots[i][1] += this.effectSlots[i][4];
                    this.effectSlots[i][6] += this.effectSlots[i][5];
                } else {
                    this.effectSlots[i][0] = 0;
                }
            }
        }
        for (int i2 = 0; i2 < this.effectSlots.length; i2++) {
            if (this.effectSlots[i2][0] != 0) {
                if (this.effectSlots[i2][0] == 2) {
                    switch (this.effectSlots[i2][2]) {
                        case 0:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 10, 6, 0, 22);
                            break;
                        case 1:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 14, 6, 10, 22);
                            break;
                        case 2:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 10, 5, 24, 22);
                            break;
                        case 3:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 5, 2, 36, 22);
                            break;
                    }
                    // The post-increment makes the frame advance on every 7th call. Type 2 cycles
                    // 4 frames, other types cycle 6.
                    if (this.effectSlots[i2][3]++ > 5) {
                        this.effectSlots[i2][2]++;
                        this.effectSlots[i2][3] = 0;
                        if (this.effectSlots[i2][2] > 3) {
                            this.effectSlots[i2][2] = 0;
                        }
                    }
                } else {
                    switch (this.effectSlots[i2][2]) {
                        case 0:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 30, 9, 0, 0);
                            break;
                        case 1:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 26, 19, 30, 0);
                            break;
                        case 2:
                            // This frame is taller than the others, so it is shifted 10 right and
                            // 10 up.
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1] + 10, this.effectSlots[i2][6] - 10, 12, 28, 56, 0);
                            break;
                        case 3:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 31, 15, 68, 0);
                            break;
                        case 4:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 29, 7, 99, 0);
                            break;
                        case 5:
                            Draw.drawRegion(GameBase.screen, this.animFrames[0], this.effectSlots[i2][1], this.effectSlots[i2][6], 24, 23, 128, 0);
                            break;
                    }
                    if (this.effectSlots[i2][3]++ > 5) {
                        this.effectSlots[i2][2]++;
                        this.effectSlots[i2][3] = 0;
                        if (this.effectSlots[i2][2] > 5) {
                            this.effectSlots[i2][2] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only schedules the change. The scene switches when GameBase processes nextScene 24.
     */
    public static void openScreen(int screenId) {
        Assets.setScene(screenId);
        GameState.inMenu = true;
        GameBase.nextScene = 24;
    }

    private void updateMapSelect() {
        Draw.drawImage(GameBase.screen, splashImages[2], 0, 0);
        // Entry 0 of skillNames is the heading, so cursor n refers to entry n + 1. The cursor
        // wraps over 0..length-2.
        drawList(Assets.skillNames, cursor, true, true, -1);
        for (int i = 1; i < Assets.skillNames.length; i++) {
            // Rows are 26 pixels apart and centred vertically in 208 pixels. With 5 entries, (208
            // - 4*26) >> 1 = 52, so row 1 is at y = 56. The icon column is 12 * (level - 1): level
            // 1 gives 0, level 3 gives 24.
            Draw.drawRegion(GameBase.screen, arrowImage2, (176 - Drawable.font.stringWidth(Assets.skillNames[i]) >> 1) - 28, (i - 1) * 26 + 4 + (208 - (Assets.skillNames.length - 1) * 26 >> 1), 12, 17, 12 * (Assets.getSkillLevel(Assets.skillIds[i]) - 1), 0);
        }
        if (isKeyPressed(49184)) {
            // Only levels 1 and 3 can be chosen. Any other level ignores the key and stays on this
            // screen.
            if (Assets.getSkillLevel(Assets.skillIds[cursor + 1]) == 1) {
                chosenMap = Assets.skillIds[cursor + 1];
            } else if (Assets.getSkillLevel(Assets.skillIds[cursor + 1]) == 3) {
                chosenMap = Assets.skillIds[cursor + 1];
            } else {
                return;
            }
            exitFlag = true;
            cursor = 0;
            Dialog.resetText(false);
            Assets.clearList();
            loadStageImages(GameBase.stage);
            for (int i2 = 0; i2 < GameBase.systems.length; i2++) {
                GameBase.systems[i2].reset();
            }
            updateMapLayout();
            GameState.inMenu = false;
            GameBase.nextScene = 7;
            return;
        }
        if (isKeyPressed(65536)) {
            cursor = 0;
            Dialog.resetText(false);
            Assets.clearList();
            loadStageImages(GameBase.stage);
            for (int i3 = 0; i3 < GameBase.systems.length; i3++) {
                GameBase.systems[i3].reset();
            }
            updateMapLayout();
            GameState.inMenu = false;
            GameBase.nextScene = 7;
            return;
        }
        if (isKeyPressed(5140)) {
            cursor--;
            if (cursor < 0) {
                cursor = Assets.skillNames.length - 2;
                return;
            }
            return;
        }
        if (isKeyPressed(10560)) {
            cursor++;
            if (cursor > Assets.skillNames.length - 2) {
                cursor = 0;
            }
        }
    }

    public final void loadResources() {
        // A failed image load is swallowed and leaves the field null. The scene still moves on to
        // 22.
        releaseImages(true);
        this.audio.reset();
        try {
            this.mapWorldImage = Image.createImage("/mapworld.png");
            this.selectMapImage = Image.createImage("/selectmap.png");
        } catch (IOException e) {
        }
        GameState.inMenu = true;
        GameBase.nextScene = 22;
    }

    private void updateMap() {
        Draw.drawImage(GameBase.screen, this.mapWorldImage, 0, 0);
        Dialog.drawTitle(GameBase.screen, mapNames[selectedIndex], -1, 20 - Drawable.fontHeight >> 1, 15597476, 6764371, 20);
        for (int i = 0; i < flagBits.length; i++) {
            if (flagBits[i] == 0) {
                Draw.drawRegion(GameBase.screen, this.selectMapImage, this.hitBoxes[i << 1], this.hitBoxes[(i << 1) + 1], 10, 11, 64, 22);
            }
            if (flagBits[i] > 0) {
                switch (flagBits[i]) {
                    case 3:
                    case 8:
                        // The 21x21 pulse frames are drawn 6 pixels up and left to centre on the
                        // 10x11 marker. Values 2 and 9 draw nothing but still count down.
                        Draw.drawRegion(GameBase.screen, this.selectMapImage, this.hitBoxes[i << 1] - 6, this.hitBoxes[(i << 1) + 1] - 6, 21, 21, 0, 22);
                        break;
                    case 4:
                    case 7:
                        Draw.drawRegion(GameBase.screen, this.selectMapImage, this.hitBoxes[i << 1] - 6, this.hitBoxes[(i << 1) + 1] - 6, 21, 21, 21, 22);
                        break;
                    case 5:
                    case 6:
                        Draw.drawRegion(GameBase.screen, this.selectMapImage, this.hitBoxes[i << 1] - 6, this.hitBoxes[(i << 1) + 1] - 6, 21, 21, 42, 22);
                        break;
                }
                if (flagBits[i] > 1 && flagBits[i] <= 9) {
                    flagBits[i]--;
                    if (flagBits[i] == 1) {
                        flagBits[i] = 0;
                    }
                }
            }
        }
        if (Input.everyFrames(5)) {
            this.blinkTimer++;
        }
        // The cursor is drawn before the modulo, so after an increment the value 2 still draws the
        // larger frame. Between frames the value stays 0 or 1.
        if (this.blinkTimer == 0) {
            Draw.drawRegion(GameBase.screen, this.selectMapImage, this.hitBoxes[selectedIndex << 1] - 12, this.hitBoxes[(selectedIndex << 1) + 1] - 12, 34, 35, 103, 3);
        } else {
            Draw.drawRegion(GameBase.screen, this.selectMapImage, this.hitBoxes[selectedIndex << 1] - 16, this.hitBoxes[(selectedIndex << 1) + 1] - 15, 40, 41, 140, 0);
        }
        this.blinkTimer %= 2;
        Dialog.drawSoftKeys(GameBase.screen, "确定", null);
        if (isKeyPressed(49184)) {
            // Only nodes in state 0 can be entered. The node's item id becomes the stage to load
            // in scene 2.
            if (flagBits[selectedIndex] == 0) {
                GameBase.stage = this.itemIds[selectedIndex];
                flagBits[selectedIndex] = 0;
                GameBase.loadPending = true;
                GameBase.nextScene = 2;
                return;
            }
            return;
        }
        if (isKeyPressed(4112)) {
            // Nodes are grouped 0, 1-5, 6-9, 10-13, 14-16, 17-25, 26-30. This key stops at the
            // first node of a group, the other stops at the last.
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
        // 1028 jumps to the first node of the next group, and 26-30 wraps to 0. 2304 goes the
        // opposite way, and 0 wraps to 26.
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
     * Only the first queued message is shown, and the method returns after drawing it. hasMessages
     * is cleared only when every slot is null.
     */
    private static void updateMessages() {
        for (int i = 0; i < messageQueue.length; i++) {
            if (messageQueue[i] != null) {
                Draw.drawBox(GameBase.screen, 0, 89, 176, 30, 16756737, 16354824);
                Draw.drawBox(GameBase.screen, 3, 92, 170, 24, 16354824, 9324073);
                // Text width is 176 - fontWidth. Height is rounded down to whole lines: a 12-pixel
                // font gives 24, a 16-pixel font gives 16. x is ((2 + fontWidth) >> 1) + 2, which
                // is 9 for a 12-pixel font.
                Dialog.drawText(GameBase.screen, messageQueue[i], 16777215, (176 - (174 - Drawable.fontWidth) >> 1) + 2, 94 + (20 - Drawable.fontHeight >> 1), 176 - Drawable.fontWidth, Drawable.fontHeight * (24 / Drawable.fontHeight));
                if (isKeyPressed(49184)) {
                    if (Dialog.hasMorePages()) {
                        // The message slot is freed only when a further page was reported but
                        // nextPage returns false. Otherwise the key only advances or finishes the
                        // text.
                        if (!Dialog.nextPage()) {
                            Dialog.resetText(false);
                            messageQueue[i] = null;
                            return;
                        }
                        return;
                    }
                    Dialog.finishText();
                    return;
                }
                return;
            }
        }
        hasMessages = false;
    }

    /**
     * When all 10 slots are taken the message is dropped, and hasMessages is left as it was.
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
     * Index 0 is the heading. With a task, the task entry goes in at index 1 and pushes buy and
     * sell down one place.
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
        Dialog.resetText(false);
        GameState.inMenu = true;
        GameBase.nextScene = 19;
    }
}
