package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.GameState;
import unnamed.Input;
import unnamed.Menu;

public final class EquipMenu extends GameBase implements Drawable {
    private Menu audio = new Menu();
    private static Animator animator = new Animator();
    public static Image panelImage;
    public static Image frameImage;
    // 过场动画共用的分镜贴图
    private static Image storyImage;
    public static Image[] itemIcons = new Image[10];
    // splash 图,按下标缓存
    private static Image[] splashImages = new Image[10];

    // 启动画面用的贴图
    private static Image bboxImage;
    private static Image flashCheckImage;
    private static Image flashImageB;
    public static Image bannerImage3;
    public static Image highlightImage;
    public static Image attackImage;
    public static Image buttonImage2;
    public static Image arrowImage3;
    public static Image badgeImage;
    public static Image bossImage;
    public static Image lockImage;
    public static Image hitSheet;
    public static Image ballImage;
    public static byte difficulty = 0;
    public static boolean loaded = false;
    private static int archiveMode;
    static boolean busy = false;
    private static byte chapterIndex;
    private static boolean chapterUnlocked = false;

    // 开场动画的序列帧
    private Image[] animFrames;
    // 当前过场动画编号与其中的分镜步骤
    static int cursorX = 0;
    static int cursorY = 0;
    private int[] attributes;
    private int maxLevel;
    private int enemyCount;
    private int saveCount;
    private byte[] comboSteps;
    private int animFrame;
    static int selectedIndex;
    public static boolean[] flags = new boolean[5];
    static byte[] flagBits = new byte[0x1F];
    static boolean exitRequested = false;
    static int chosenMap = -1;
    private static int archiveCursor;
    private boolean[] archiveUsed;
    public static boolean debugMode;

    static int countdown;
    int fadeCount;
    private String[] mainMenuLabels;
    private int menuAnim;               // 主选单箭头动画

    // 主渲染分发: 按 screen 状态分派
    public final void render(Graphics g) {
        // Edge detection has to run before prevKeys is overwritten: newKeys keeps only the bits
        // that are set now but were clear last frame. For example, prevKeys 0b0101 and keys 0b0110
        // give newKeys 0b0010.
        GameBase.newKeys = ~GameBase.prevKeys & GameBase.keys;
        GameBase.prevKeys = GameBase.keys;
        GameBase.graphics = g;
        // Each frame starts with the clip set to the full 176x208 screen before any screen draws.
        Draw.setClip(g, 0, 0, 176, 208);

        try {
            // While an effect is active, the whole screen switch is skipped for this frame. A
            // pending key clear is still applied and graphics is still dropped, just as at the
            // normal end of the frame.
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
                    // screenTimer is pre-incremented. Counting from 0, frames 1 to 19 show the
                    // first splash, frames 20 to 39 show the second, and frame 40 switches to
                    // screen 8.
                    if (++GameBase.screenTimer < 20) {
                        GameBase.graphics.setColor(10079232);
                        GameBase.graphics.fillRect(0, 0, 176, 208);
                        if (bboxImage != null) {
                            GameBase.graphics.drawImage(bboxImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (GameBase.screenTimer < 20 + 20) {
                        GameBase.graphics.setColor(16777215);
                        GameBase.graphics.fillRect(0, 0, 176, 208);
                        if (flashCheckImage != null) {
                            GameBase.graphics.drawImage(flashImageB, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        GameBase.screen = 8;
                        // cursorX 5 with cursorY 0 is the first step of the sequence that screen 4
                        // plays for cursorX 5. It is set here together with the switch to screen
                        // 8.
                        cursorX = 5;
                        cursorY = 0;
                        GameBase.screenTimer = 0;
                        archiveMode = 0;
                    }
                    break;
                case 2:
                    updateState();
                    break;
                case 4:
                    EquipMenu self = this;
                    // cursorX = 过场动画编号, cursorY = 动画内的分镜步骤
                    switch (cursorX) {
                        case 1: {
                            EquipMenu sub = self;
                            Draw.clear(GameBase.graphics, 0);
                            switch (cursorY) {
                                case 0:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 16, 0);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cursorY++;
                                    }
                                    break;
                                case 1:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 16, 0);
                                    cursorY++;
                                    break;
                                default:
                                    // Confirming the dialog jumps cursorY straight to 151, which
                                    // the check after the switch treats as the end of the scene.
                                    if (cursorY <= 50) {
                                        Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 16, sub.animFrame);
                                        // animFrame is capped at 11 here and at 23 in the later
                                        // branch, so the panel stops moving at those offsets.
                                        if (Input.wasHeld(5) && sub.animFrame < 11) {
                                            sub.animFrame++;
                                        }
                                        Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u8fd9\u2026\u2026\u8fd9\u7a76\u7adf\u53d1\u751f\u4e86\u4ec0\u4e48\uff1f\u4e3a\u4f55\u5982\u6b64\u4e4b\u591a\u7684\u5c38\u4f53\uff1f\u5230\u5e95\u662f\u8c01\u6b8b\u5bb3\u6211\u6b66\u6797\u540c\u9053\uff1f", 16777215, 0, 128, 176, 80);
                                        if (isKeyPressed(49184) && Dialog.isDone()) {
                                            cursorY = 151;
                                        }
                                    } else {
                                        GameBase.graphics.setColor(4152);
                                        GameBase.graphics.fillRect(0, 44, 176, 73);
                                        Draw.drawRegion(GameBase.graphics, storyImage, 21 + sub.animFrame, 44, 154, 73, 176, 90);
                                        if (Input.wasHeld(5) && sub.animFrame < 23) {
                                            sub.animFrame++;
                                        }
                                        Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u76ee\u524d\u770b\u6765\uff0c\u8fd9\u6279\u8fdb\u5165\u6f5c\u9f99\u8c37\u7684\u4eba\uff0c\u5e78\u5b58\u4e0b\u6765\u7684\u4e0d\u591a\u4e86\uff0c\u8fd9\u6f5c\u9f99\u8c37\u4f20\u8bf4\u786e\u5b9e\u662f\u4e00\u4e2a\u9634\u8c0b\uff0c\u6211\u4e00\u5b9a\u8981\u627e\u5230\u771f\u51f6\uff0c\u8fd8\u6b66\u6797\u4e00\u4e2a\u6e05\u767d\uff01", 16777215, 0, 128, 176, 80);
                                        if (isKeyPressed(49184) && Dialog.isDone()) {
                                            cursorY = 151;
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
                            // The end of the scene has to be reset in this order. Scene state and
                            // dialog are cleared before SaveManager.advance, and old images are
                            // released before the stage images load. Entities are updated only
                            // after their images are loaded, and the map layout is rebuilt last.
                            if (cursorY > 150) {
                                sub.animFrame = 0;
                                Dialog.reset(false);
                                cursorY = 0;
                                SaveManager.advance();
                                sub.releaseImages(false);
                                sub.loadStageImages(GameBase.stage);
                                for (int i = 0; i < GameBase.entities.length; i++) {
                                    GameBase.entities[i].update();
                                }
                                updateMapLayout();
                            }
                            break;
                        }
                        case 2: {
                            EquipMenu sub = self;
                            Draw.clear(GameBase.graphics, 0);
                            if (cursorY == 0) {
                                Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 0, 157 + (cursorY % 4) * 74);
                                if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                    cursorY++;
                                }
                                Draw.drawOverlay(GameBase.graphics);
                                GameBase.graphics.setColor(0);
                                GameBase.graphics.fillRect(0, 0, 176, 0);
                                GameBase.graphics.fillRect(0, 208, 176, 0);
                                GameBase.graphics.fillRect(0, 0, 0, 208);
                                GameBase.graphics.fillRect(176, 0, 0, 208);
                                break;
                            }
                            Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 0, 157 + (cursorY % 4) * 74);
                            switch (cursorY) {
                                // Steps 6 to 9 each show one intermediate pose for a single
                                // wasHeld(3) tick, before the looping pose used from step 10.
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
                            // From step 10 on, cursorY keeps rising with every Input.wasHeld(3)
                            // tick while the dialog waits. The >= test keeps this branch active
                            // the whole time.
                            if (cursorY >= 10) {
                                // comboSteps is indexed by animFrame, which the wrap below keeps
                                // in 0..3, so comboSteps needs at least 4 entries.
                                Draw.drawRegion(GameBase.graphics, storyImage, 116, 44, 61, 73, 330, 90 + sub.comboSteps[sub.animFrame]);
                                Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u8fd9\u91cc\u5230\u5e95\u662f\u4ec0\u4e48\u9b3c\u5730\u65b9\uff01\u5feb\uff01\u6211\u8981\u5c3d\u5feb\u627e\u5230\u6b8b\u5bb3\u6211\u6b66\u6797\u540c\u9053\u7684\u771f\u51f6\uff01", 16777215, 0, 128, 176, 80);
                                if (isKeyPressed(49184) && Dialog.isDone()) {
                                    sub.animFrame = 0;
                                    Dialog.reset(false);
                                    cursorY = 0;
                                    // Unlike scenes 1 and 3, this scene ends with advanceTo(2) and
                                    // does not reload stage images or entities.
                                    SaveManager.advanceTo(2);
                                }
                            }
                            Draw.drawOverlay(GameBase.graphics);
                            GameBase.graphics.setColor(0);
                            GameBase.graphics.fillRect(0, 0, 176, 0);
                            GameBase.graphics.fillRect(0, 208, 176, 0);
                            GameBase.graphics.fillRect(0, 0, 0, 208);
                            GameBase.graphics.fillRect(176, 0, 0, 208);
                            if (Input.wasHeld(3)) {
                                if (cursorY >= 10) {
                                    sub.animFrame = (1 + sub.animFrame) % 4;
                                }
                                cursorY++;
                            }
                            break;
                        }
                        case 3: {
                            EquipMenu sub = self;
                            Draw.clear(GameBase.graphics, 0);
                            switch (cursorY) {
                                case 0:
                                    // animFrame runs 0..17 over 18 ticks, so the strip slides
                                    // until its y offset reaches 0. Step 1 redraws exactly this
                                    // end pose: 39+17=56 and 27+17=44.
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 17 - sub.animFrame);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 39 + sub.animFrame, 30, 23, 328, 442);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 66, 27 + sub.animFrame, 16, 19, 374, 362);
                                    GameBase.graphics.setColor(0);
                                    GameBase.graphics.fillRect(0, 27, 176, 17);
                                    if (Input.wasHeld(3)) {
                                        sub.animFrame++;
                                        if (sub.animFrame > 17) {
                                            cursorY = 1;
                                            sub.animFrame = 0;
                                        }
                                    }
                                    break;
                                case 1:
                                    // These offsets must stay equal to step 0's final frame, or
                                    // the picture jumps when the step changes.
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 0);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 56, 30, 23, 328, 442);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 66, 44, 16, 19, 374, 362);
                                    Dialog.showText(GameBase.graphics,
                                            "\u4f24\u8005\uff1a\u5927\u5e08\u2026\u2026\u5c0f\u5fc3\uff01\u8fd9\u91cc\u5f88\u5371\u9669\uff0c\u90a3\u4e2a\u4eba\u7684\u6b66\u529f\u5f88\u2026\u2026\u5f88\u90aa\u95e8\uff01\u5f88\u5389\u5bb3\uff01",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cursorY = 2;
                                    }
                                    break;
                                case 2:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 0);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 55, 32, 22, 358, 441);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 66, 44, 16, 19, 374, 362);
                                    if (Input.wasHeld(3)) {
                                        cursorY = 3;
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
                                        cursorY = 4;
                                    }
                                    break;
                                case 4:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 192, 0);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 32, 55, 32, 22, 358, 441);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 65, 44, 19, 22, 307, 441);
                                    if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                        cursorY++;
                                    }
                                    break;
                                case 5:
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 16, 44, 87, 73, 176, 236);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 44, 73, 53, 13, 0, 452);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cursorY++;
                                    }
                                    break;
                                case 6: {
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    // animFrame advances only in step 7. Here it is still the 0
                                    // left by step 5, so the picture starts unshifted.
                                    int srcX = 0 + sub.animFrame;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 16 + srcX, 44, 87, 73, 176, 236);
                                    int shift = 16 + srcX;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 28 + shift, 73, 53, 13, 0, 452);
                                    Dialog.showText(GameBase.graphics,
                                            "\u667a\u7a7a\uff1a\u963f\u5f25\u9640\u4f5b\uff01\u771f\u662f\u7f6a\u5b7d\uff01\u8fd9\u6570\u5341\u4eba\u5c31\u8fd9\u6837\u547d\u4e27\u6f5c\u9f99\u8c37\u4e86\uff01",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cursorY = 7;
                                    }
                                    break;
                                }
                                case 7: {
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    int srcX = 0 + sub.animFrame;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 16 + srcX, 44, 87, 73, 176, 236);
                                    int wSx = 16 + srcX;
                                    Draw.drawRegion(GameBase.graphics, storyImage, 28 + wSx, 73, 53, 13, 0, 452);
                                    if (Input.wasHeld(3)) {
                                        sub.animFrame++;
                                        // The pan runs animFrame 0..41. Its end offset 16+41=57 is
                                        // the x that steps 8 and 9 draw from, and 28+57=85 is the
                                        // base of step 10's moving layer.
                                        if (sub.animFrame > 41) {
                                            cursorY = 8;
                                            sub.animFrame = 0;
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
                                        cursorY = 9;
                                    }
                                    break;
                                case 9:
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 47, 58, 81, 59, 307, 382);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 57, 44, 87, 73, 176, 236);
                                    if (Input.wasHeld(3)) {
                                        cursorY = 10;
                                    }
                                    break;
                                case 10:
                                    GameBase.graphics.setColor(4152);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    // animFrame is 0 on entering this step and never changes here,
                                    // so the offsets match step 9's still frame.
                                    Draw.drawRegion(GameBase.graphics, storyImage, 47 - sub.animFrame, 58, 81, 59, 307, 382);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 57 + sub.animFrame, 44, 87, 73, 176, 236);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 85 + sub.animFrame, 73, 53, 13, 54, 452);
                                    Dialog.showText(GameBase.graphics,
                                            "\u4e03\u661f\u9053\u4eba\uff1a\u88ab\u4eba\u8fd9\u4e48\u8f7b\u6613\u7684\u7ad9\u5728\u80cc\u540e\uff0c\u5c11\u6797\u9ad8\u50e7\u4e5f\u4e0d\u8fc7\u5982\u6b64\u3002",
                                            16777215, 0, 128, 176, 80);
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        cursorY = 11;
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
                                    // The blinking sprite is drawn only on frames where the
                                    // confirm mask is not pressed. A press before the dialog
                                    // finishes hides it for that frame without moving on.
                                    if (isKeyPressed(49184)) {
                                        if (Dialog.isDone()) {
                                            cursorY = 12;
                                            sub.animFrame = 0;
                                        }
                                    } else {
                                        // Even animFrame values show the sprite and odd values
                                        // hide it, so it blinks once per two wasHeld(3) ticks.
                                        if (sub.animFrame % 2 == 0) {
                                            Draw.drawRegion(GameBase.graphics, storyImage, 95, 77, 21, 11, 108, 453);
                                        }
                                        if (Input.wasHeld(3)) {
                                            sub.animFrame++;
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
                                        cursorY = 13;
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
                                    // order as at the end of scene 1 is used, but cursorY is not
                                    // reset in this branch.
                                    if (isKeyPressed(49184)) {
                                        if (Dialog.isDone()) {
                                            SaveManager.advance();
                                            sub.animFrame = 0;
                                            sub.releaseImages(false);
                                            sub.loadStageImages(GameBase.stage);
                                            for (int i = 0; i < GameBase.entities.length; i++) {
                                                GameBase.entities[i].update();
                                            }
                                            updateMapLayout();
                                        }
                                    } else {
                                        if (sub.animFrame % 2 == 0) {
                                            Draw.drawRegion(GameBase.graphics, storyImage, 95, 77, 21, 11, 108, 453);
                                        }
                                        if (Input.wasHeld(3)) {
                                            sub.animFrame++;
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
                            EquipMenu sub = self;
                            Draw.clear(GameBase.graphics, 0);
                            // The steps in this scene do not run in numeric order: 0 fades in,
                            // then 9, 1, 2, 3, 4, 5, 6, 7, 8.
                            switch (cursorY) {
                                case 0:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 83 + sub.animFrame, 44, 118, 73, 263, 236);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        // After the fade-in, step 9 continues with the same panel
                                        // and offset, so the picture does not change.
                                        cursorY = 9;
                                    }
                                    break;
                                case 1:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegionFlipped(GameBase.graphics, storyImage, -97 + sub.animFrame, 44, 152, 73, 63, 163);
                                    Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u5e9f\u8bdd\u5c11\u8bf4\uff0c\u6709\u672c\u4e8b\u5c31\u4f7f\u51fa\u6765\uff01\u6211\u4eca\u5929\u8981\u5c06\u4f60\u8fd9\u5996\u4eba\u94f2\u9664\uff0c\u8fd8\u6b66\u6797\u4e00\u4e2a\u5b89\u5b81\uff01", 16777215, 0, 128, 176, 80);
                                    // The flipped panel scrolls from source x -97 to 0, one pixel
                                    // per frame, and then holds.
                                    if (sub.animFrame < 97) {
                                        sub.animFrame++;
                                    }
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        sub.animFrame = 0;
                                        cursorY = 2;
                                    }
                                    break;
                                case 2:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, -63 + sub.animFrame, 44, 100, 73, 176, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 142 - sub.animFrame, 44, 97, 73, 276, 309);
                                    // animFrame goes up by 2 per frame from 0. Values 0..28 show
                                    // the first line (15 frames). 30 resets the dialog for one
                                    // frame, 32..62 show the second line (16 frames), and 64 ends
                                    // the step. animFrame must start even, or the == 30 reset is
                                    // never reached.
                                    if (sub.animFrame < 30) {
                                        Dialog.showText(GameBase.graphics, "\u4e03\u661f\u9053\u4eba\uff1a\u79c3\u9a74\u63a5\u62db\uff01", 16777215, 0, 128, 176, 80);
                                        Dialog.showAll();
                                    } else if (sub.animFrame == 30) {
                                        Dialog.reset(false);
                                    } else {
                                        Dialog.showText(GameBase.graphics, "\u667a\u7a7a\uff1a\u5996\u4eba\uff01\u62ff\u547d\u6765\uff01", 16777215, 0, 128, 176, 80);
                                        Dialog.showAll();
                                    }

                                    sub.animFrame += 2;
                                    if (sub.animFrame > 63) {
                                        Dialog.reset(false);
                                        cursorY = 3;
                                        sub.animFrame = 0;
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
                                    if (Input.elapsed(3)) {
                                        cursorY = 4;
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
                                        cursorY = 5;
                                        Dialog.reset(false);
                                    }

                                    break;
                                case 5:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 100, 73, 176, 309);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 79, 44, 97, 73, 276, 309);
                                    if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                        cursorY = 6;
                                    }
                                    break;
                                case 6:
                                    Draw.drawRegion(GameBase.graphics, storyImage, 0, 44, 176, 73, 0, 84);
                                    if (Draw.fade(GameBase.graphics, true, 0, 1)) {
                                        cursorY = 7;
                                    }
                                    break;
                                case 7:
                                    // Step 7 lasts one frame. It starts the song, loads splash 2
                                    // only if it is missing, and sets returnScreen to 4, which
                                    // screen 16 reads when its scroll ends.
                                    SaveManager.playSong(Assets.songs[0]);
                                    if (splashImages[2] == null) {
                                        loadSplashImage(2, "/splash2.png");
                                    }
                                    GameBase.returnScreen = 4;
                                    cursorY = 8;
                                    break;
                                case 8:
                                    // The text is centred in the 73-pixel panel that starts at y
                                    // 44. Shift binds looser than minus, so x is (176 - width) >>
                                    // 1: a width of 60 gives x 58, and fontHeight 16 gives y 44 +
                                    // 28 = 72.
                                    Dialog.showText(GameBase.graphics, "\u5341\u65e5\u540e\u2026\u2026", 16777215, 0 + (176 - Drawable.font.stringWidth("\u5341\u65e5\u540e\u2026\u2026") >> 1), 44 + (73 - Drawable.fontHeight >> 1), 176, 80);
                                    if (Input.elapsed(20)) {
                                        cursorY = 0;

                                        Dialog.reset(false);
                                        SaveManager.advance();
                                        // The cache references are cleared before System.gc, so
                                        // their memory can be reclaimed before initGame and
                                        // loadGame load the saved slot.
                                        Assets.cacheA = null;
                                        Assets.cacheB = null;
                                        Assets.cacheC = null;
                                        Assets.cacheD = null;
                                        Assets.cacheE = null;
                                        Assets.cacheF = null;
                                        Assets.cacheG = null;
                                        System.gc();
                                        // initGame runs before loadGame, and archiveCursor picks
                                        // the save slot to load.
                                        sub.initGame(true);
                                        sub.loadGame(archiveCursor);
                                    }
                                    break;
                                case 9:
                                    GameBase.graphics.setColor(0x4F0000);
                                    GameBase.graphics.fillRect(0, 44, 176, 73);
                                    Draw.drawRegion(GameBase.graphics, storyImage, 83 + sub.animFrame, 44, 118, 73, 263, 236);
                                    Dialog.showText(GameBase.graphics, "\u4e03\u661f\u9053\u4eba\uff1a\u81ed\u79c3\u9a74\uff01\u7ed9\u4f60\u8138\u4e0d\u8981\uff0c\u90a3\u5c31\u8ba9\u4f60\u5c1d\u5c1d\u9053\u7237\u7684\u7edd\u6280\uff01", 16777215, 0, 128, 176, 80);
                                    // The cap of 93 stops the panel at source x 83+93 = 176.
                                    if (sub.animFrame < 93) {
                                        sub.animFrame++;
                                    }
                                    if (isKeyPressed(49184) && Dialog.isDone()) {
                                        sub.animFrame = 0;
                                        cursorY = 1;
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
                            EquipMenu sub = self;
                            switch (cursorY) {
                                case 0: {
                                    Draw.clear(GameBase.graphics, 0);
                                    // Six columns, 30 pixels apart, are drawn from animFrames[1]
                                    // with heights from attributes, so attributes needs at least 6
                                    // entries.
                                    for (int i = 0; i < 6; i++) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[1], 3 + i * 30, 34, 20, sub.attributes[i], i * 20, 0);
                                    }
                                    // The post-increment makes this fire on every 4th frame (the
                                    // old value 3 passes > 2). Each firing grows the current
                                    // column by 20. A column starting at 0 passes 140 after 8
                                    // steps, which is 32 frames, and then maxLevel moves down one
                                    // column.
                                    if (sub.enemyCount++ > 2) {
                                        sub.attributes[sub.maxLevel] += 20;
                                        sub.enemyCount = 0;
                                        if (sub.attributes[sub.maxLevel] > 140) {
                                            sub.maxLevel--;
                                            // The intro step ends once columns 5, 4 and 3 have
                                            // filled, that is, when maxLevel drops below 3.
                                            if (sub.maxLevel < 3) {
                                                cursorY = 1;
                                            }
                                        }
                                    }
                                    sub.updateEffects();
                                    break;
                                }
                                case 1: {
                                    Draw.clear(GameBase.graphics, 0);
                                    sub.drawAnimation();
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cursorY = 2;
                                    }

                                    for (int i = 0; i < 6; i++) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[1], 3 + i * 30, 34, 20, sub.attributes[i], i * 20, 0);
                                    }

                                    if (sub.enemyCount++ > 2) {
                                        sub.attributes[sub.maxLevel] += 20;
                                        sub.enemyCount = 0;
                                        if (sub.attributes[sub.maxLevel] > 140) {
                                            sub.maxLevel--;
                                            // When the leftmost column fills, all six heights are
                                            // cleared and filling restarts at column 5, so the
                                            // columns keep cycling during the fade.
                                            if (sub.maxLevel < 0) {
                                                sub.maxLevel = 5;
                                                sub.attributes[0] = 0;
                                                sub.attributes[1] = 0;
                                                sub.attributes[2] = 0;
                                                sub.attributes[3] = 0;
                                                sub.attributes[4] = 0;
                                                sub.attributes[5] = 0;
                                            }
                                        }
                                    }
                                    sub.updateEffects();

                                    break;
                                }
                                case 2: {
                                    Draw.clear(GameBase.graphics, 0);
                                    sub.drawAnimation();

                                    for (int i = 0; i < 6; i++) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[1], 3 + i * 30, 34, 20, sub.attributes[i], i * 20, 0);
                                    }

                                    if (sub.enemyCount++ > 2) {
                                        sub.attributes[sub.maxLevel] += 20;
                                        sub.enemyCount = 0;
                                        if (sub.attributes[sub.maxLevel] > 140) {
                                            sub.maxLevel--;
                                            if (sub.maxLevel < 0) {
                                                sub.maxLevel = 5;
                                                sub.attributes[0] = 0;
                                                sub.attributes[1] = 0;
                                                sub.attributes[2] = 0;
                                                sub.attributes[3] = 0;
                                                sub.attributes[4] = 0;
                                                sub.attributes[5] = 0;
                                                // This step ends only when a full cycle wraps, so
                                                // the columns are all empty at the moment step 3
                                                // begins.
                                                cursorY = 3;
                                            }
                                        }
                                    }
                                    sub.updateEffects();

                                    break;
                                }
                                case 3:
                                    Draw.clear(GameBase.graphics, 0);
                                    sub.drawAnimation();

                                    for (int i = 0; i < 6; i++) {
                                        // Every column is drawn at the fixed height 140 here,
                                        // independent of attributes.
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[1], 3 + i * 30, 34, 20, 140, i * 20, 0);
                                    }
                                    sub.updateEffects();
                                    // saveCount++ > 20 first passes on the step's 22nd frame. From
                                    // then on the fade runs every frame until it finishes, and the
                                    // sequence continues at step 7.
                                    if (sub.saveCount++ > 20) {
                                        if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                            cursorY = 7;
                                            sub.saveCount = 0;
                                            Input.wasHeld(0);
                                            Input.elapsed(0);
                                        }
                                    }

                                    break;
                                case 4:
                                    Draw.clear(GameBase.graphics, 0);
                                    GameBase.graphics.setColor(9926);
                                    GameBase.graphics.fillRect(0, 73, 176, 63);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[5], 153, 101, 70, 76, 0, 0);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[5], 152, 177, 93, 76, 142, 29);

                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cursorY = 5;
                                        sub.saveCount = 0;
                                        sub.animFrame = 0;
                                    }

                                    break;
                                case 5:
                                    Draw.clear(GameBase.graphics, 0);
                                    GameBase.graphics.setColor(9926);
                                    GameBase.graphics.fillRect(0, 73, 176, 63);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[5], 153 - sub.animFrame, 101, 70, 76, 0, 0);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[5], 152 - sub.animFrame, 177, 93, 76, 142, 29);

                                    sub.animFrame++;
                                    if (sub.animFrame > 99) {
                                        sub.animFrame = 0;
                                        cursorY = 6;
                                    }
                                    break;
                                case 6:
                                    Draw.clear(GameBase.graphics, 0);
                                    GameBase.graphics.setColor(9926);
                                    GameBase.graphics.fillRect(0, 73, 176, 63);
                                    // Step 6 starts at x 53 = 153 - 100, which is exactly where
                                    // step 5's pan would be after its 100 frames. animFrame is
                                    // reset at the switch so the pan continues without a jump.
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[5], 53 - sub.animFrame, 102, 70, 76, 71, 0);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[5], 53 - sub.animFrame, 177, 93, 76, 142, 29);
                                    sub.animFrame++;
                                    if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                                        sub.animFrame = 0;
                                        cursorY = 7;
                                    }
                                    break;
                                case 7:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, sub.animFrames[6], 89, 22, 89, 163, 0, 0);
                                    Draw.drawImage(GameBase.graphics, sub.animFrames[7], 35, 68);
                                    if (Draw.fade(GameBase.graphics, true, 2, 5)) {
                                        cursorY = 8;
                                    }

                                    break;
                                case 8:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, sub.animFrames[6], 89, 22, 89, 163, 0, 0);
                                    // Steps 8, 9 and 10 each draw animFrames[cursorY], so
                                    // renumbering these steps changes which frame image is shown.
                                    Draw.drawImage(GameBase.graphics, sub.animFrames[cursorY], 38, 29);
                                    if (Draw.fade(GameBase.graphics, true, 0, 5)) {
                                        cursorY++;
                                    }

                                    break;
                                case 9:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, sub.animFrames[6], 89, 22, 89, 163, 0, 0);
                                    Draw.drawImage(GameBase.graphics, sub.animFrames[cursorY], 0, 33);
                                    if (Draw.fade(GameBase.graphics, true, 0, 5)) {
                                        cursorY++;
                                    }

                                    break;
                                case 10:
                                    Draw.clear(GameBase.graphics, 0);
                                    Draw.drawRegion(GameBase.graphics, sub.animFrames[6], 0, 22, 89, 163, 0, 0);
                                    Draw.drawRegionFlipped(GameBase.graphics, sub.animFrames[6], 89, 22, 89, 163, 0, 0);
                                    Draw.drawImage(GameBase.graphics, sub.animFrames[cursorY], 0, 25);
                                    if (Draw.fade(GameBase.graphics, true, 0, 5)) {
                                        cursorY++;
                                        sub.animFrame = 0;
                                    }

                                    break;
                                case 11:
                                    Draw.clear(GameBase.graphics, 0);
                                    // animFrame picks one of 11 sprite layouts from
                                    // animFrames[11], so animFrames needs at least 12 entries. It
                                    // advances each time Input.elapsed(3) is true and moves on to
                                    // step 12 after layout 10.
                                    if (sub.animFrame == 0) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 100, 50, 13, 37, 0, 0);
                                    } else if (sub.animFrame == 1) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 92, 40, 22, 91, 0, 37);
                                    } else if (sub.animFrame == 2) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 87, 28, 35, 137, 22, 0);
                                    } else if (sub.animFrame == 3) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 92, 40, 22, 91, 0, 37);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 114, 50, 13, 37, 0, 0);
                                    } else if (sub.animFrame == 4) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 100, 50, 13, 37, 0, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 106, 40, 22, 91, 0, 37);
                                    } else if (sub.animFrame == 5) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 101, 28, 35, 137, 22, 0);
                                    } else if (sub.animFrame == 6) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 106, 40, 22, 91, 0, 37);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 128, 50, 13, 37, 0, 0);
                                    } else if (sub.animFrame == 7) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 114, 50, 13, 37, 0, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 120, 40, 22, 91, 0, 37);
                                    } else if (sub.animFrame == 8) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 115, 28, 35, 137, 22, 0);
                                    } else if (sub.animFrame == 9) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 120, 40, 22, 91, 0, 37);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 123, 39, 16, 95, 57, 0);
                                    } else if (sub.animFrame == 10) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 123, 39, 16, 95, 57, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 128, 50, 13, 37, 0, 0);
                                    }
                                    if (Input.elapsed(3)) {
                                        sub.animFrame++;
                                        if (sub.animFrame > 10) {
                                            sub.animFrame = 0;
                                            cursorY = 12;
                                        }
                                    }

                                    break;
                                case 12:
                                    Draw.clear(GameBase.graphics, 0);
                                    // animFrame 3 matches none of these branches, so one interval
                                    // is drawn as a plain cleared screen before step 13.
                                    if (sub.animFrame == 0) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 73, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 73, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 123, 39, 16, 95, 73, 0);
                                    } else if (sub.animFrame == 1) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 89, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 89, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 123, 39, 16, 95, 89, 0);
                                    } else if (sub.animFrame == 2) {
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 95, 39, 16, 95, 105, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 109, 39, 16, 95, 105, 0);
                                        Draw.drawRegion(GameBase.graphics, sub.animFrames[11], 123, 39, 16, 95, 105, 0);
                                    }
                                    if (Input.elapsed(3)) {
                                        sub.animFrame++;
                                        if (sub.animFrame > 3) {
                                            sub.animFrame = 0;
                                            cursorY = 13;
                                        }
                                    }
                                    break;
                                case 13: // 白屏一帧
                                    Draw.clear(GameBase.graphics, 0xFFFFFF);
                                    cursorY++;
                                    break;
                                case 14:
                                    Draw.drawImage(GameBase.graphics, splashImages[1], 0, 0);
                                    if (Draw.fade(GameBase.graphics, false, 0, 1)) {
                                        cursorY++;
                                    }
                                    break;
                                default: {
                                    // The default case runs after step 14 (cursorY 15) and also
                                    // after a skip (cursorY -1). It drops every frame image before
                                    // System.gc and then loads the next resources.
                                    for (int i = 0; i < sub.animFrames.length; i++) {
                                        sub.animFrames[i] = null;
                                    }
                                    System.gc();
                                    sub.loadResources2();
                                    break;
                                }
                            }
                            Dialog.drawSoftKeys(GameBase.graphics, null, "\u8df3\u8fc7");
                            // The skip key is checked after the step has drawn, so cursorY -1
                            // takes effect on the next frame, in the default case.
                            if (isKeyPressed(65536)) {
                                cursorY = -1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 5:
                    EquipMenu me = this;
                    // 主菜单
                    Draw.clear(GameBase.graphics, 16711680);
                    Draw.setClip(GameBase.graphics, 0, 0, 176, 208);
                    GameBase.graphics.drawImage(splashImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                    // (menuAnim / 3) % 3 with menuAnim in 0..11 gives 0,0,0,1,1,1,2,2,2,0,0,0. The
                    // two arrows shift 0 to 2 pixels in opposite directions every three frames.
                    Draw.drawImage(GameBase.graphics, splashImages[4], 138 - (menuAnim / 3) % 3, 174);
                    Draw.drawRegionFlipped(GameBase.graphics, splashImages[4], 26 + (menuAnim / 3) % 3, 174, 12, 17, 0, 0);
                    menuAnim++;
                    menuAnim %= 12;
                    {
                        // This centres the label in the 20-pixel strip at y 173: fontHeight 16
                        // gives 173 + 2 = 175.
                        int stripY = 173 + (20 - Drawable.fontHeight >> 1);
                        // menuIndex is 1-based, so the label array is read at menuIndex - 1.
                        Dialog.drawOutlined(GameBase.graphics,
                                mainMenuLabels[GameBase.menuIndex - 1],
                                -1,
                                stripY,
                                15597476,
                                6764371,
                                20);
                    }
                    if (isKeyPressed(49184)) {
                        switch (GameBase.menuIndex) {
                            case 1:
                                // 先记下各存档槽是否已被占用
                                for (int i = 0; i < me.archiveUsed.length; i++) me.archiveUsed[i] = me.hasSave(i);
                                GameBase.screen = 18;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                // chapterIndex ends up equal to menuIndex: menuIndex 3 gives
                                // _cursorX 4 and chapterIndex 3.
                                int _cursorX = 1 + GameBase.menuIndex;
                                GameBase.screenTimer = 0;
                                chapterIndex = (byte) (_cursorX - 1);
                                GameBase.screen = 11;
                                break;
                            case 5:
                                GameBase.screen = 0;
                                break;
                            default:
                                break;
                        }
                        // screenTimer and archiveMode are reset for every confirmed choice,
                        // including values that match no case.
                        GameBase.screenTimer = 0;
                        archiveMode = 0;
                    }

                    // Up and down are read after the confirm, so a confirm always acts on the
                    // entry shown this frame. The index wraps from 1 to the label count and back.
                    if (isKeyPressed(5140)) {
                        if (--GameBase.menuIndex < 1) {
                            GameBase.menuIndex = me.mainMenuLabels.length;
                        }
                    } else if (isKeyPressed(10560) && ++GameBase.menuIndex > me.mainMenuLabels.length) {
                        GameBase.menuIndex = 1;
                    }

                    break;
                case 6:
                    updateSettings();
                    break;
                case 7:
                    EquipMenu self2 = this;
                    // Only the first matching branch runs each frame, and the order sets priority:
                    // debug fade, start, save prompt, intro overlay, exit, back, normal play.
                    if (debugMode) {
                        if (Draw.fade(GameBase.graphics, true, 2, 1)) {
                            debugMode = false;
                            SaveManager.advance();
                        }
                    } else if (GameBase.startPressed) {
                        EquipMenu sub = self2;
                        // Images are released before the splashes load. Indexes 1 and 4 are read
                        // by the main menu (screen 5) and index 2 by screen 16.
                        self2.releaseImages(true);
                        loadSplashImage(1, "/splash1.png");
                        loadSplashImage(4, "/splash4.png");
                        loadSplashImage(2, "/splash2.png");
                        loadSplashImage(6, "/splash6.png");
                        loadSplashImage(9, "/splash9.png");
                        // The menu track plays only when music is on, but playSong and the return
                        // to screen 5 happen either way.
                        if (GameBase.musicOn) {
                            sub.audio.play("menu", true, 1);
                        }

                        SaveManager.playSong(Assets.songs[1]);
                        GameBase.returnScreen = 5;

                    } else if (chapterUnlocked) {
                        EquipMenu sub = self2;
                        GameState.drawMap(GameBase.viewX, GameBase.viewY, GameBase.graphics);
                        Animator.drawAll();
                        sub.drawHud();
                        int choice;
                        if (GameBase.stage == 101) {
                            choice = sub.showConfirmDialog("\u5b58\u50a8\u6e38\u620f\u8bb0\u5f55\uff1f", "\u662f", "\u5426");
                        } else {
                            choice = sub.showConfirmDialog("\u82b1\u8d39500\u91d1\u5e01\u5b58\u50a8\u6e38\u620f\u8bb0\u5f55\uff1f", "\u662f", "\u5426");
                        }

                        // Choice 1 saves and 2 declines. Any other value keeps chapterUnlocked
                        // set, so the prompt is drawn again next frame.
                        if (choice == 1) {
                            // Outside stage 101 a save costs 500 gold. With too little gold
                            // nothing is saved and nothing is deducted, but the prompt still
                            // closes.
                            if (GameBase.stage != 101) {
                                if (Assets.gold >= 500) {
                                    Assets.gold -= 500;
                                    sub.saveGame(archiveCursor);
                                    addMessage("\u6e38\u620f\u5b58\u50a8\u6210\u529f\u3002");
                                } else {
                                    addMessage("\u5b58\u50a8\u5931\u8d25\u91d1\u5e01\u4e0d\u8db3\u3002");
                                }
                            } else {
                                sub.saveGame(archiveCursor);
                                addMessage("\u6e38\u620f\u5b58\u50a8\u6210\u529f\u3002");
                                // At stage 101, saving moves flag 15 from 2 to 3. Resetting
                                // countdown to 0 brings the countdown < 30 branch back, unless an
                                // earlier branch in this chain takes over.
                                if (Assets.getFlag(15) == 2) {
                                    Assets.setFlag(15, 3);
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
                        animator.setActive(true);
                        GameState.drawMap(GameBase.viewX, GameBase.viewY, GameBase.graphics);
                        Animator.drawAll();
                        self2.drawHud();
                        self2.drawIntro();
                    } else if (exitRequested) {
                        GameState.drawMap(GameBase.viewX, GameBase.viewY, GameBase.graphics);
                        Animator.drawAll();
                        self2.drawHud();
                        updateMessages();
                    } else if (GameBase.backPressed) {
                        GameState.drawMap(GameBase.viewX, GameBase.viewY, GameBase.graphics);
                        Animator.drawAll();
                        self2.drawHud();
                        self2.drawDialog();
                    } else {
                        self2.updateGame();
                    }
                    break;
                case 8:
                    loadImages();
                    break;
                case 9:
                    updateMenu();
                    break;
                case 11:
                    updateAndDraw();
                    break;
                case 16:
                    Draw.drawImage(GameBase.graphics, splashImages[2], 0, 0);
                    // Screen 16 returns to whatever returnScreen was set to, so every path that
                    // enters it must set returnScreen first. Skip is offered only while the scroll
                    // is still running.
                    if (Dialog.drawScroll(GameBase.graphics)) {
                        GameBase.screen = GameBase.returnScreen;
                    } else if (isKeyPressed(65536)) {
                        Dialog.skip();
                    }
                    break;
                case 17:
                    updateState2();
                    break;
                case 18:
                    updateArchiveMenu();
                    break;
                case 19:
                    updateSoundMenu();
                    break;
                case 20:
                    updateMenu2();
                    break;
                case 22:
                    updateMap();
                    break;
                case 24:
                    updateMapSelect();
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

            // A requested clear wipes every held key once, at the end of the frame. The request
            // flag is then reset, whether or not a clear was requested.
            if (GameBase.pendingKeyClear != 0) {
                GameBase.keys = 0;
            }

            GameBase.pendingKeyClear = 0;
            GameBase.graphics = null;   // 帧结束,清空 Graphics 引用
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
