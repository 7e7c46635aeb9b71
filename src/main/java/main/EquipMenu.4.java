package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.GameState;
import unnamed.Input;
import unnamed.Menu;
import unnamed.StreamUtil;

public final class EquipMenu extends BaseCanvas implements Drawable {
    private Menu audio = new Menu();
    private static Animator animator = new Animator();
    public static Image panelImage;
    public static Image[] arrowImage = new Image[2];
    public static Image arrowImage2;
    public static Image armorImage;
    public static Image[] itemIcons = new Image[10];
    public static Image bannerImage3;
    public static Image highlightImage;
    public static Image attackImage;
    public static Image badgeImage;
    public static boolean loaded = false;
    static boolean busy = false;
    private static byte chapterIndex;
    private static boolean chapterUnlocked = false;
    private int idleCount;
    private int tipY;
    private String[] frameNames;
    private int cursorIndex;
    private String archiveStorePrefix;
    private static int animStep = 0;
    private int selectedItem;
    private String[] newsTitles;
    private String[] helpTexts;
    private String[] menuItems;
    private String[] menuItems2;
    static int savedCounter;
    public static boolean[] flags = new boolean[5];
    static byte[] flagBits = new byte[31];
    static boolean exitFlag = false;
    private int state;
    private int cursor;
    private static boolean confirmPending;
    private boolean cursorMoved;
    static int countdown;
    private static int dialogIndex;

    // Grows or shrinks the vertical bars of the stage transition.
    private void drawTransition(int columns, int direction) {
        graphics.setColor(0);
        Draw.setClip(graphics, 0, 0, 176, 208);

        // The 11 bars sit 16 px apart, so bars wider than 16 cover the full 176-px width. Growing
        // ends in state 7, and shrinking below 0 ends in state 8.
        if (direction == 1) {
            tipY++;
            if (tipY > '\u0010') {
                idleCount = 7;
                return;
            }
        } else {
            tipY--;
            if (tipY < 0) {
                idleCount = 8;
                return;
            }
        }

        for (int column = 0; column < 11; column++) {
            graphics.fillRect(column << 4, 0, tipY, 208);
        }

    }

    /**
     * The stage load runs as a state machine in idleCount. State 0 resets, 1 shows the loading
     * text, 2 loads, 6 closes the bars, 7 draws the stage while the bars open, and 8 starts music
     * and story. Values 3 to 5 are never set here.
     */
    private void updateState() {
        if (idleCount == 0) {
            this.audio.stop();
            stageTick = 0;
            loaded = false;
            stageTarget = null;
            stageTargetId = 0;
            stageLocked = false;
            stageCounter = 0;
            dialogIndex = -1;
            cursorMoved = true;
            confirmPending = false;
            GameState.menuOpen = false;
            stageFirstFrame = true;
            Assets.inBattle = false;
            countdown = 30;
            animStep = 0;
            setDigits(-1, -1);
            setProgress(0, 0);
            Dialog.reset(false);
            Animator.clear(0);
            // loadMode 0 is raised to 1 for the load and set back to 0 when state 8 finishes.
            if (loadMode == 0) {
                loadMode = 1;
            }
            idleCount = 1;
        } else if (idleCount == 1) {
            Draw.fillScreen(graphics, 0);
            Dialog.drawText(graphics, "\u88c5\u8f7d\u4e2d......", -1, 163, 16777215, 0, 20);
            // The loading text is drawn on at least one frame before state 2 runs the loads.
            if (Input.everyFrames(20)) {
                idleCount = 2;
            }

        } else {
            if (idleCount == 2) {
                // Old images are released before the new stage's images are loaded.
                releaseImages(true);
                loadStageImages(stageId);
                SaveManager.loadStageScripts(stageId);
                SaveManager.loadStageEvents(stageId);
                animator.load();
                initStage();
                idleCount = 6;
            } else if (idleCount == 6) {
                drawTransition(11, 1);
            } else if (idleCount == 7) {
                animator.draw(false);
                GameState.drawMap(cameraX, cameraY, graphics);
                Animator.drawEffects();
                drawHud();
                drawTransition(11, 2);
            } else if (idleCount == 8) {
                idleCount = 0;
                loadMode = 0;
                if (soundOn) {
                    if (stageId == 101) {
                        this.audio.play("menu", true, 1);
                    } else {
                        this.audio.play("gate", true, 1);
                    }
                }

                cursorIndex++;
                // frameNames must be non-empty, because a zero length makes the modulo throw.
                cursorIndex %= frameNames.length;
                screen = 7;
                // Story scenes start on arrival. Quest checks stop them once progress reaches 3,
                // or for stage 101 once quest 0 is past 0.
                if (stageId == 1) {
                    SaveManager.startStory(1);
                } else if (stageId == 306) {
                    if (Assets.questProgress(22) < 3) {
                        SaveManager.startStory(5);
                    }

                } else if (stageId == 101 && Assets.questProgress(0) == 0) {
                    openScene(11, 0);

                } else if (stageId == 1101) {
                    if (Assets.questProgress(25) < 3) {
                        SaveManager.startStory(6);
                    }

                } else if (stageId == 1104) {
                    SaveManager.startStory(7);
                }
            }

        }
    }

    public static void pause() {
        // Sets both flags, which resume clears.
        SaveManager.pauseAll();
        interrupted = true;
        paused = true;
    }

    public final void resume() {
        paused = false;
        interrupted = false;
        // Resuming on screen 7 opens the pause menu unless Effects is showing. Screen 17 only
        // restarts the music, chosen by stage as in updateState.
        if (screen == 7 && !Effects.showing) {
            enterPause();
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
        // Each arrow and fire code sets two bits, its own and the bit of a digit key: -1 gives
        // 1024 | 4 (key '2'), -2 gives 2048 | 256 ('8'), -3 gives 4096 | 16 ('4'), -4 gives 8192 |
        // 64 ('6') and -5 gives 16384 | 32 ('5'). This lets one mask test match either key.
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

    public static boolean isPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    static boolean isFire(boolean pressed) {
        // Every input query returns false while hp is negative, input is locked or loaded is set.
        // 0x4020 = 16416 is the fire key or '5'.
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keysHeld) & '\u4020') != 0;
    }

    static boolean isDown(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keysHeld) & 2304) != 0;
    }

    static boolean isUp(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keysHeld) & 1028) != 0;
    }

    static boolean isLeft(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keysHeld) & 4112) != 0;
    }

    static boolean isRight(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : ((pressed ? keysPressed : keysHeld) & 8256) != 0;
    }

    static boolean isHorizontal(boolean held) {
        // Unlike the others, true here reads keysHeld. 12368 is the left mask 4112 plus the right
        // mask 8256.
        return Assets.hp < 0 || inputLocked || loaded ? false : ((held ? keysHeld : keysPressed) & 12368) != 0;
    }

    static boolean isKey1Held(boolean pressed) {
        // These four read keysHeld whatever the argument is.
        return Assets.hp < 0 || inputLocked || loaded ? false : (keysHeld & 2) != 0;
    }

    static boolean isKey3Held(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : (keysHeld & 8) != 0;
    }

    static boolean isKey7Held(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : (keysHeld & '\u0080') != 0;
    }

    static boolean isKey9Held(boolean pressed) {
        return Assets.hp < 0 || inputLocked || loaded ? false : (keysHeld & 512) != 0;
    }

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
            // The order and widths written here must match loadGame field for field, so a change
            // to one method needs the same change in the other.
            out.writeInt(stageId);
            out.writeInt(Assets.level);
            out.writeInt(Assets.hp);
            out.writeInt(Assets.maxHp);
            out.writeInt(Assets.exp);

            int index;
            for (index = 0; index < Assets.attributes.length; index++) {
                out.writeInt(Assets.attributes[index]);
            }

            for (index = 0; index < flagBits.length; index++) {
                out.writeByte(flagBits[index]);
            }

            for (index = 0; index < Assets.itemCounts.length; index++) {
                out.writeByte(Assets.itemCounts[index]);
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
            out.writeInt(actors[0].posX);
            out.writeInt(actors[0].posY);
            out.writeInt(Assets.mp);
            out.writeInt(Assets.maxMp);
            out.writeInt(savedCounter);

            for (index = 0; index < Assets.questFlags.length; index++) {
                out.writeInt(Assets.questFlags[index]);
            }

            for (index = 0; index < flags.length; index++) {
                out.writeBoolean(flags[index]);
            }

            out.writeInt(Assets.attackBonus);
            out.writeInt(Assets.defenseBonus);
            out.writeInt(Assets.playTime);
            data = buffer.toByteArray();
            buffer.close();
            out.close();
        } catch (Exception e) {
        }

        // If building the record threw, data is still null and data.length throws inside this try,
        // so nothing is written. afterSave still runs.
        try {
            RecordStore store;
            // Each slot store holds one record. The first addRecord in a fresh store gets ID 1,
            // which setRecord(1) here and getRecord(1) in loadGame rely on.
            if ((store = RecordStore.openRecordStore(archiveStorePrefix + slot, true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

        Effects.afterSave();
    }

    private boolean hasSave(int slot) {
        Object data = null;

        try {
            RecordStore store;
            // Opening with create set to true makes an empty store for the slot even when only
            // checking for a save.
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
        Effects.beforeLoad();
        Object data = null;

        try {
            RecordStore store;
            // If the record is shorter than expected, a read throws partway. Fields read before
            // that keep their new values, and the method returns false.
            if ((store = RecordStore.openRecordStore(archiveStorePrefix + slot, true)).getNumRecords() > 0) {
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

                for (index = 0; index < flagBits.length; index++) {
                    flagBits[index] = in.readByte();
                }

                for (index = 0; index < Assets.itemCounts.length; index++) {
                    Assets.itemCounts[index] = in.readByte();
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
                // The saved player position is skipped.
                in.readInt();
                in.readInt();
                Assets.mp = in.readInt();
                Assets.maxMp = in.readInt();
                savedCounter = in.readInt();

                for (index = 0; index < Assets.questFlags.length; index++) {
                    Assets.questFlags[index] = in.readInt();
                }

                for (index = 0; index < flags.length; index++) {
                    flags[index] = in.readBoolean();
                }

                Assets.attackBonus = in.readInt();
                Assets.defenseBonus = in.readInt();
                Assets.playTime = in.readInt();
                buffer.close();
                in.close();
                store.closeRecordStore();
                return true;
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

        return false;
    }

    static int readStreamByte(InputStream stream) {
        try {
            return stream.read();
        } catch (Exception e) {
            return -1;
        }
    }

    static final int readUnsignedShort(byte[] data, int offset) {
        int high = data[offset++];
        if (high < 0) {
            high += 256;
        }

        // The value is big-endian. Java bytes are signed, so a negative byte is lifted by 256. For
        // example, 0x01, 0xFF gives (1 << 8) + (-1) + 256 = 511.
        int value = (high << 8) + data[offset];
        if (data[offset] < 0) {
            value += 256;
        }

        return value;
    }

    // Reads all animations from /a.bin and returns the number of bytes consumed.
    private int loadAnimations() {
        try {
            InputStream in;
            // File layout: a count, then for each animation an imageId, a moduleCount, 4 bytes per
            // module and a frameCount. Each frame has a discarded byte, a part count, 4 bytes per
            // part and 8 bound bytes. Then come an actionCount and the action blocks. Counts of
            // parts and steps, and block sizes, are single bytes.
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
                // size starts at 4 for the imageId and moduleCount shorts. readBytes' return value
                // is counted as the bytes read.
                int size = 4 + StreamUtil.readBytes(in, frame.modules, 0, moduleCount << 2);
                int frameCount = StreamUtil.readShort(in);
                size += 2;
                frame.frameBounds = new byte[frameCount << 3];
                frame.frames = new byte[frameCount][];

                for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                    // The first byte of each frame is read and discarded but still counted in
                    // size.
                    readStreamByte(in);
                    int partSize = 0;
                    // A -1 at end of stream makes the array size negative, which ends the whole
                    // load through the catch.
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
                    int blockSize = readStreamByte(in);
                    int stepCount = readStreamByte(in);
                    size += 2;
                    frame.actionLengths[actionIndex] = (byte) stepCount;
                    frame.actions[actionIndex] = new byte[stepCount << 1];
                    size += StreamUtil.readBytes(in, frame.actions[actionIndex], 0, stepCount << 1);
                    frame.actionFlags[actionIndex] = (byte) readStreamByte(in);
                    ++size;
                    // Params fill what is left of the block after the step-count byte, the steps
                    // and the flag byte. For example, blockSize 10 with stepCount 2 gives (10 - 1
                    // - 4 - 1) / 2 = 2 shorts. actionParams holds four per action, so more than
                    // four would spill into the next action's slots, or past the array for the
                    // last action.
                    int paramCount = (blockSize - 1 - (stepCount << 1) - 1) / 2;

                    for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
                        frame.actionParams[(actionIndex << 2) + paramIndex] = (short) StreamUtil.readShort(in);
                        size += 2;
                    }
                }

                // total starts at 2 for the count short. Each animation adds its own byte size.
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
        // updateState clears it.
        if (animStep == 0) {
            animStep = step;
        }

    }

    private void drawNoticeScreen() {
        Draw.fillScreen(graphics, 0);
        Draw.setClip(graphics, 0, 0, 176, 208);
        Draw.fillScreen(graphics, 138803);
        this.drawMenu(newsTitles, selectedItem, false, false, 40);
        int panelY = 118;
        int panelHeight = 70;
        int panelWidth = 176;
        String notice = "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01";
        Draw.drawPanel(graphics, 0, 118, 176, 70, 16756737, 16354824);
        Draw.drawPanel(graphics, 1, 119, panelWidth - 2, panelHeight - 2, 16354824, 9324073);
        // Because + binds before >>, x works out to (w + 6) >> 1 for a glyph width w; for example,
        // w 12 gives 9. The height is the whole lines that fit in 64 px: FONT_HEIGHT 12 gives 5
        // lines, 60 px, and y = 118 + (70 - 60) / 2 = 123.
        Dialog.drawScrollText(graphics, notice, 15597476, 176 - (174 - FONT.stringWidth("\u8fdb")) + 4 >> 1, 118 + (70 - FONT_HEIGHT * (64 / FONT_HEIGHT) >> 1), 176 - FONT.stringWidth("\u8fdb"), FONT_HEIGHT * (64 / FONT_HEIGHT));
        // The text scrolls one step every 16 frames while more remains.
        if (Dialog.canScroll() && Input.everyFrames(16)) {
            Dialog.scroll();
        }

        Dialog.drawSoftKeys(graphics, "\u7acb\u5373\u4e0b\u8f7d", "\u8fd4\u56de\u83dc\u5355");
        // 49184 is key -6's bit 32768 plus the fire mask 16416. 5140 is up or left, and 10560 is
        // down or right.
        if (isPressed(49184)) {
            try {
                switch (selectedItem) {
                    case 0:
                        ((MIDlet) cMIDlet.instance).platformRequest("http://games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=APP_ID_1&chargeMethod=S&feeType=F&brand=Nokia&series=N7610");
                        break;
                    case 1:
                        ((MIDlet) cMIDlet.instance).platformRequest("http://games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=APP_ID_2&chargeMethod=S&feeType=F&brand=Nokia&series=N7610");
                }
            } catch (Exception e) {
            }
        }

        if (isPressed(65536)) {
            Dialog.reset(false);
            screen = 5;
        } else if (isPressed(5140)) {
            selectedItem--;
            if (selectedItem < 0) {
                // The cursor runs from 0 to length - 2, so index length - 1 is never selected.
                selectedItem = newsTitles.length - 2;
            }

            Dialog.reset(false);
        } else if (isPressed(10560)) {
            selectedItem++;
            if (selectedItem > newsTitles.length - 2) {
                selectedItem = 0;
            }

            Dialog.reset(false);
        }

    }

    public final void buildManagerMenu(boolean withTask) {
        if (withTask) {
            helpTexts = new String[3];
            helpTexts[0] = "\u6728\u4eba\u5df7\u7ba1\u4e8b";
            helpTexts[1] = "   \u4efb\u52a1   ";
            helpTexts[2] = "\u8fdb\u5165\u6728\u4eba\u5df7";
        } else {
            helpTexts = new String[2];
            helpTexts[0] = "\u6728\u4eba\u5df7\u7ba1\u4e8b";
            helpTexts[1] = "\u8fdb\u5165\u6728\u4eba\u5df7";
        }

        Dialog.reset(false);
        this.state = 0;
        GameState.menuOpen = true;
        screen = 27;
    }

    private void updateManagerMenu() {
        this.drawMenu(helpTexts, cursor, true, true, -1);
        if (isPressed(49184)) {
            // Entry 0 is not selectable, and cursor k stands for entry k + 1. With three entries,
            // cursor 0 opens screen 14, and every other choice runs script 701.
            if (helpTexts.length == 3 && cursor == 0) {
                Dialog.reset(false);
                openScreen(14);
            } else {
                SaveManager.runScript(701);
            }
        } else if (isPressed(65536)) {
            helpTexts = null;
            cursor = 0;
            Dialog.reset(false);
            loadStageImages(stageId);

            for (int index = 0; index < animations.length; index++) {
                animations[index].reset();
            }

            initStage();
            GameState.menuOpen = false;
            screen = 7;
        } else if (isPressed(5140)) {
            cursor--;
            if (cursor < 0) {
                cursor = helpTexts.length - 2;
            }
        } else if (isPressed(10560)) {
            cursor++;
            if (cursor > helpTexts.length - 2) {
                cursor = 0;
            }
        }

    }

    public final void buildStorageMenu(boolean withTask) {
        if (withTask) {
            menuItems = new String[3];
            menuItems[0] = "\u6e38\u620f\u5b58\u50a8NPC";
            menuItems[1] = "   \u4efb\u52a1   ";
            menuItems[2] = "\u5b58\u50a8\u6e38\u620f";
        } else {
            menuItems = new String[2];
            menuItems[0] = "\u6e38\u620f\u5b58\u50a8NPC";
            menuItems[1] = "\u5b58\u50a8\u6e38\u620f";
        }

        Dialog.reset(false);
        this.state = 0;
        GameState.menuOpen = true;
        screen = 26;
    }

    private void updateStorageMenu() {
        this.drawMenu(menuItems, cursor, true, true, -1);
        if (isPressed(49184)) {
            if (menuItems.length == 3 && cursor == 0) {
                Dialog.reset(false);
                openScreen(16);
            } else {

                // Confirming the storage entry sets chapterUnlocked and then returns to the stage
                // the same way Back does.
                chapterUnlocked = true;
                menuItems = null;
                cursor = 0;
                Dialog.reset(false);
                loadStageImages(stageId);

                for (int index = 0; index < animations.length; index++) {
                    animations[index].reset();
                }

                initStage();
                GameState.menuOpen = false;
                screen = 7;
            }
        } else if (isPressed(65536)) {
            menuItems = null;
            cursor = 0;
            Dialog.reset(false);
            loadStageImages(stageId);

            for (int index = 0; index < animations.length; index++) {
                animations[index].reset();
            }

            initStage();
            GameState.menuOpen = false;
            screen = 7;
        } else if (isPressed(5140)) {
            cursor--;
            if (cursor < 0) {
                cursor = menuItems.length - 2;
            }
        } else if (isPressed(10560)) {
            cursor++;
            if (cursor > menuItems.length - 2) {
                cursor = 0;
            }
        }

    }

    public final void buildSkillMenu(boolean withTask) {
        if (withTask) {
            menuItems2 = new String[3];
            menuItems2[0] = "\u6280\u80fdNPC";
            menuItems2[1] = "   \u4efb\u52a1   ";
            menuItems2[2] = "\u5b66\u4e60\u6280\u80fd";
        } else {
            menuItems2 = new String[2];
            menuItems2[0] = "\u6280\u80fdNPC";
            menuItems2[1] = "\u5b66\u4e60\u6280\u80fd";
        }

        Dialog.reset(false);
        this.state = 0;
        GameState.menuOpen = true;
        screen = 25;
    }
}
