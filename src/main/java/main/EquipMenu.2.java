package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import unnamed.Drawable;
import unnamed.GameState;

/**
 * Handles per-stage image loading and release plus the main frame loop. The static image fields
 * are shared by every instance and outlive any one of them.
 */
public final class EquipMenu extends GameBase implements Drawable {

    /**
     * This class fills slots 0, 1, 3 and 4 in loadStageImages; slot 2 is only ever cleared here.
     */
    public static Image[] frameImages = new Image[5];
    private Image cachedImageH;
    private Image cachedImageI;
    private Image bgImage;
    private Image buttonImage;
    private Image iconImage;
    private Image buttonSheet;
    private Image glowImage;
    private Image[] effectImages = new Image[3];
    public static Image panelImage;
    public static Image attackProImage;
    public static Image bulletImage;
    public static Image[] arrowImages2 = new Image[2];
    private static Image[] enemyImages = new Image[2];
    public static Image numFlashImage;
    public static Image armorImage;
    private static Image barImage;
    public static Image[] skillIcons = new Image[7];
    public static Image bannerImage2;
    public static Image frameImage;
    private static Image cachedImageBd;
    public static Image[] itemIcons = new Image[10];
    /**
     * Of the ten slots, this class loads only index 1, from gameLoop.
     */
    private static Image[] splashImages = new Image[10];
    private static Image bboxImage;
    private static Image flashCheckImage;
    private static Image flashImageB;
    private static Image dialogBar;
    public static Image bannerImage3;
    public static Image highlightImage;
    public static Image attackImage;
    public static Image buttonImage2;
    public static Image arrowImage3;
    public static Image badgeImage;
    public static Image bossImage;
    public static Image lockImage;
    public static Image hitSheet;
    private static Image[] arrowImages = new Image[3];
    public static Image ballImage;

    /**
     * Loads the images for a stage on top of a common set. Every field is filled only when it is
     * null, so repeated calls reuse what is already loaded, and a different file for the same
     * field appears only after releaseImages. Any exception outside the variant block ends the
     * call without a signal to the caller and leaves the remaining fields as they were.
     */
    private void loadStageImages(int stage) {
        try {
            if (dialogBar == null) {
                dialogBar = Image.createImage("/dalog.png");
            }
            if (frameImage == null) {
                frameImage = Image.createImage("/ceo.png");
            }
            if (iconImage == null) {
                iconImage = Image.createImage("/res.png");
            }
            if (panelImage == null) {
                panelImage = Image.createImage("/eat.png");
            }
            if (buttonSheet == null) {
                buttonSheet = Image.createImage("/key.png");
            }
            if (effectImages[0] == null) {
                effectImages[0] = Image.createImage("/line1.png");
            }
            if (effectImages[1] == null) {
                effectImages[1] = Image.createImage("/line2.png");
            }
            if (effectImages[2] == null) {
                effectImages[2] = Image.createImage("/line3.png");
            }
            // bgImage is filled only when null, so the choice between cool0 and cool sticks until
            // releaseImages clears it. Going from levelCode 1 or 2 to another level without a
            // release keeps cool0.
            if (levelCode == 1 || levelCode == 2) {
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
            if (frameImages[0] == null) {
                frameImages[0] = Image.createImage("/zhujiao1.png");
            }
            // Slots 1 and 4 and bulletImage are cleared every call so the null checks below reload
            // them for the current Assets.variants[1]. Without this, sheets from an earlier
            // variant would stay in place. bulletImage is reloaded only for variants 2, 5 and 8,
            // so any other variant leaves it null.
            frameImages[1] = null;
            frameImages[4] = null;
            bulletImage = null;
            // Asks for a collection of the sheets just dropped before their replacements are
            // created, so old and new need not be held in memory at the same time.
            System.gc();
            // This block has its own try, so a failure while loading the variant sheets is
            // swallowed here. Loading then continues with frameImages[3] instead of ending the
            // whole method.
            try {
                // Variants fall into three groups by value mod 3. For example, variant 7 gives 7 %
                // 3 = 1 and loads zhujiao3 and zhujiao7. A value outside 0..8 matches no case and
                // leaves slots 1 and 4 null. Each group resets its own pair of animators after its
                // sheets are loaded.
                switch (Assets.variants[1]) {
                    case 0:
                    case 3:
                    case 6:
                        if (frameImages[1] == null) {
                            frameImages[1] = Image.createImage("/zhujiao2.png");
                        }
                        if (frameImages[4] == null) {
                            frameImages[4] = Image.createImage("/zhujiao5.png");
                        }
                        animators[1].reset();
                        animators[4].reset();
                        break;

                    case 1:
                    case 4:
                    case 7:
                        if (frameImages[1] == null) {
                            frameImages[1] = Image.createImage("/zhujiao3.png");
                        }
                        if (frameImages[4] == null) {
                            frameImages[4] = Image.createImage("/zhujiao7.png");
                        }
                        animators[36].reset();
                        animators[38].reset();
                        break;

                    case 2:
                    case 5:
                    case 8:
                        if (frameImages[1] == null) {
                            frameImages[1] = Image.createImage("/zhujiao4.png");
                        }
                        if (frameImages[4] == null) {
                            frameImages[4] = Image.createImage("/zhujiao8.png");
                        }
                        if (bulletImage == null) {
                            bulletImage = Image.createImage("/Bullet.png");
                        }
                        animators[20].reset();
                        animators[39].reset();
                        break;
                }
            } catch (Exception e) {
            }
            // Slot 3 is loaded whatever the variant block did and is not cleared at the top like
            // slots 1 and 4, so it persists until releaseImages.
            if (frameImages[3] == null) {
                frameImages[3] = Image.createImage("/zhujiao6.png");
            }
            if (dialogBar == null) {
                dialogBar = Image.createImage("/dalog.png");
            }
            if (attackProImage == null) {
                attackProImage = Image.createImage("/attackpro.png");
            }
            if (arrowImages2[0] == null) {
                arrowImages2[0] = Image.createImage("/num2.png");
            }
            if (arrowImages2[1] == null) {
                arrowImages2[1] = Image.createImage("/num3.png");
            }
            if (enemyImages[0] == null) {
                enemyImages[0] = Image.createImage("/hitnum1.png");
            }
            if (enemyImages[1] == null) {
                enemyImages[1] = Image.createImage("/hitnum2.png");
            }
            if (numFlashImage == null) {
                numFlashImage = Image.createImage("/numflash.png");
            }
            if (hitSheet == null) {
                hitSheet = Image.createImage("/keyhelp.png");
            }
            // The tile files follow levelCode, not the stage argument, as levelCode / 100 + 1. For
            // example, levelCode 302 gives /level4_tile.png and /level4_0_tile.png, and levelCode
            // 1 or 2 gives the level1 files.
            GameState.loadTileImages(new StringBuffer("/level").append((levelCode / 100) + 1).append("_tile.png").toString(),
                    new StringBuffer("/level").append((levelCode / 100) + 1).append("_0_tile.png").toString(), null);
            // Stage-specific images; stages that break out also load the shared set below the switch
            switch (stage) {
                case 1: {
                    if (armorImage == null) {
                        armorImage = Image.createImage("/contrlLR.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (itemIcons[1] == null) {
                        itemIcons[1] = Image.createImage("/enemy2.png");
                    }
                    if (arrowImages[0] == null) {
                        arrowImages[0] = Image.createImage("/suny1.png");
                    }
                    if (arrowImages[1] == null) {
                        arrowImages[1] = Image.createImage("/suny2.png");
                    }
                    if (arrowImages[2] == null) {
                        arrowImages[2] = Image.createImage("/suny3.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }
                case 2: {
                    // bossImage is shared by stages 2, 306, 1101 and 1104, which load different
                    // boss files into the same field. The null check keeps whichever file was
                    // loaded first, so releaseImages has to run between boss stages for the right
                    // one to appear.
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss1.png");
                    }
                    if (barImage == null) {
                        barImage = Image.createImage("/bossBlood.png");
                    }
                    if (arrowImages[0] == null) {
                        arrowImages[0] = Image.createImage("/suny1.png");
                    }
                    if (arrowImages[1] == null) {
                        arrowImages[1] = Image.createImage("/suny2.png");
                    }
                    if (arrowImages[2] == null) {
                        arrowImages[2] = Image.createImage("/suny3.png");
                    }
                    return;
                }
                case 3: {
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (itemIcons[2] == null) {
                        itemIcons[2] = Image.createImage("/enemy3.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/contrlLR.png");
                    }
                    if (lockImage == null) {
                        lockImage = Image.createImage("/shibei.png");
                    }
                    return;
                }
                case 101: {
                    // The loop stops one short of the array. With 7 slots it loads npc1 to npc6
                    // into indices 0 to 5; index 6 (npc7) is loaded only by stage 301.
                    for (int i = 0; i < skillIcons.length - 1; i++) {
                        if (skillIcons[i] == null) {
                            skillIcons[i] = Image.createImage(new StringBuffer("/npc").append(i + 1).append(".png").toString());
                        }
                    }
                    return;
                }
                case 201: {
                    if (itemIcons[0] == null) {
                        itemIcons[0] = Image.createImage("/enemy1.png");
                    }
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (buttonImage2 == null) {
                        buttonImage2 = Image.createImage("/futai.png");
                    }
                    return;
                }
                case 202: {
                    if (itemIcons[0] == null) {
                        itemIcons[0] = Image.createImage("/enemy1.png");
                    }
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (badgeImage == null) {
                        badgeImage = Image.createImage("/qiangci.png");
                    }
                    return;
                }

                case 203: {
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (badgeImage == null) {
                        badgeImage = Image.createImage("/qiangci.png");
                    }
                    if (buttonImage2 == null) {
                        buttonImage2 = Image.createImage("/futai.png");
                    }
                    return;
                }

                case 301: {
                    if (itemIcons[0] == null) {
                        itemIcons[0] = Image.createImage("/enemy1.png");
                    }
                    if (skillIcons[6] == null) {
                        skillIcons[6] = Image.createImage("/npc7.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (badgeImage == null) {
                        badgeImage = Image.createImage("/qiangci.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }

                case 302: {
                    if (itemIcons[0] == null) {
                        itemIcons[0] = Image.createImage("/enemy1.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 303:
                case 305: {
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    return;
                }
                case 304: {
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/contrlLR.png");
                    }
                    return;
                }
                case 306: {
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss2.png");
                    }
                    if (barImage == null) {
                        barImage = Image.createImage("/bossBlood.png");
                    }
                    return;
                }
                case 401: {
                    if (itemIcons[0] == null) {
                        itemIcons[0] = Image.createImage("/enemy1.png");
                    }
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }
                case 501:
                case 502: {
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    if (badgeImage == null) {
                        badgeImage = Image.createImage("/qiangci.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    return;
                }
                case 601: {
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (itemIcons[2] == null) {
                        itemIcons[2] = Image.createImage("/enemy3.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    if (badgeImage == null) {
                        badgeImage = Image.createImage("/qiangci.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    return;
                }
                case 701: {
                    if (itemIcons[2] == null) {
                        itemIcons[2] = Image.createImage("/enemy3.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (badgeImage == null) {
                        badgeImage = Image.createImage("/qiangci.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    return;
                }
                case 801: {
                    if (itemIcons[2] == null) {
                        itemIcons[2] = Image.createImage("/enemy3.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    if (highlightImage == null) {
                        highlightImage = Image.createImage("/duanqiao.png");
                    }
                    if (lockImage == null) {
                        lockImage = Image.createImage("/shibei.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/contrlLR.png");
                    }
                    return;
                }
                case 802: {
                    if (itemIcons[2] == null) {
                        itemIcons[2] = Image.createImage("/enemy3.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/contrlLR.png");
                    }
                    if (lockImage == null) {
                        lockImage = Image.createImage("/shibei.png");
                    }
                    return;
                }
                case 901: {
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (lockImage == null) {
                        lockImage = Image.createImage("/shibei.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    return;
                }
                case 902: {
                    if (ballImage == null) {
                        ballImage = Image.createImage("/ball.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (itemIcons[2] == null) {
                        itemIcons[2] = Image.createImage("/enemy3.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (itemIcons[4] == null) {
                        itemIcons[4] = Image.createImage("/enemy5.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/contrlLR.png");
                    }
                    if (lockImage == null) {
                        lockImage = Image.createImage("/shibei.png");
                    }
                    return;
                }
                // This is one of only two cases that break instead of returning, so it goes on
                // into the shared set after the switch.
                case 1001: {
                    if (ballImage == null) {
                        ballImage = Image.createImage("/ball.png");
                    }
                    break;
                }
                case 1002:
                case 1003: {
                    if (itemIcons[3] == null) {
                        itemIcons[3] = Image.createImage("/enemy4.png");
                    }
                    if (itemIcons[1] == null) {
                        itemIcons[1] = Image.createImage("/enemy2.png");
                    }
                    if (highlightImage == null) {
                        highlightImage = Image.createImage("/duanqiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                // This stage loads nothing of its own. Breaking out gives it only the shared set
                // after the switch.
                case 1004: {
                    break;
                }
                case 1005:
                case 1006:
                case 1007: {
                    if (itemIcons[1] == null) {
                        itemIcons[1] = Image.createImage("/enemy2.png");
                    }
                    if (highlightImage == null) {
                        highlightImage = Image.createImage("/duanqiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1008: {
                    if (itemIcons[1] == null) {
                        itemIcons[1] = Image.createImage("/enemy2.png");
                    }
                    if (highlightImage == null) {
                        highlightImage = Image.createImage("/duanqiao.png");
                    }
                    if (highlightImage == null) {
                        highlightImage = Image.createImage("/duanqiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1101: {
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss1.png");
                    }
                    if (barImage == null) {
                        barImage = Image.createImage("/bossBlood.png");
                    }
                    return;
                }
                case 1102: {
                    if (itemIcons[1] == null) {
                        itemIcons[1] = Image.createImage("/enemy2.png");
                    }
                    if (highlightImage == null) {
                        highlightImage = Image.createImage("/duanqiao.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1103: {
                    if (itemIcons[1] == null) {
                        itemIcons[1] = Image.createImage("/enemy2.png");
                    }
                    if (bannerImage2 == null) {
                        bannerImage2 = Image.createImage("/door.png");
                    }
                    if (bannerImage3 == null) {
                        bannerImage3 = Image.createImage("/dici.png");
                    }
                    if (attackImage == null) {
                        attackImage = Image.createImage("/feibiao.png");
                    }
                    if (arrowImage3 == null) {
                        arrowImage3 = Image.createImage("/jiguanqiang.png");
                    }
                    return;
                }
                case 1104: {
                    if (itemIcons[1] == null) {
                        itemIcons[1] = Image.createImage("/enemy2.png");
                    }
                    if (bossImage == null) {
                        bossImage = Image.createImage("/boss3.png");
                    }
                    if (barImage == null) {
                        barImage = Image.createImage("/bossBlood.png");
                    }
                    return;
                }
                // Stage codes not listed get only the images loaded before the switch, not the
                // shared set.
                default:
                    return;
            }
            // This point is reached only from stages 1001 and 1004; every other case returns
            // before it.
            if (itemIcons[4] == null) {
                itemIcons[4] = Image.createImage("/enemy5.png");
            }
            if (itemIcons[1] == null) {
                itemIcons[1] = Image.createImage("/enemy2.png");
            }
            if (highlightImage == null) {
                highlightImage = Image.createImage("/duanqiao.png");
            }
            if (bannerImage2 == null) {
                bannerImage2 = Image.createImage("/door.png");
            }
            if (bannerImage3 == null) {
                bannerImage3 = Image.createImage("/dici.png");
            }
            if (attackImage == null) {
                attackImage = Image.createImage("/feibiao.png");
            }
            if (arrowImage3 == null) {
                arrowImage3 = Image.createImage("/jiguanqiang.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops references to most images so they can be collected before another stage loads.
     * panelImage, buttonImage, bulletImage, ballImage, lockImage, highlightImage and the splash
     * images are kept. loadStageImages will not reload them while they stay non-null.
     */
    private void releaseImages(boolean clearXor) {
        frameImages[0] = null;
        frameImages[1] = null;
        frameImages[2] = null;
        frameImages[3] = null;
        frameImages[4] = null;
        arrowImages[0] = null;
        arrowImages[1] = null;
        arrowImages[2] = null;
        effectImages[0] = null;
        effectImages[1] = null;
        effectImages[2] = null;
        glowImage = null;
        bannerImage2 = null;
        armorImage = null;
        buttonImage2 = null;
        bannerImage3 = null;
        badgeImage = null;
        attackImage = null;
        arrowImage3 = null;
        arrowImages2[0] = null;
        arrowImages2[1] = null;
        enemyImages[0] = null;
        enemyImages[1] = null;
        bgImage = null;
        bgImage = null;
        iconImage = null;
        frameImage = null;
        barImage = null;
        for (int i = 0; i < skillIcons.length; i++) {
            skillIcons[i] = null;
        }
        for (int i = 0; i < itemIcons.length; i++) {
            itemIcons[i] = null;
        }
        // This must be cleared for the next boss stage to load its own file, since loadStageImages
        // only fills bossImage when it is null.
        bossImage = null;
        cachedImageBd = null;
        cachedImageH = null;
        cachedImageI = null;
        dialogBar = null;
        hitSheet = null;
        iconImage = null;
        buttonSheet = null;
        attackProImage = null;
        numFlashImage = null;
        // With false, only each animator's image reference is dropped and the animators themselves
        // stay. With true, the release is handed to Animator.releaseAll instead.
        if (!clearXor) {
            for (int i = 0; i < animators.length; i++) {
                animators[i].image = null;
            }
        } else {
            Animator.releaseAll();
        }
        // Tiles are released before the collection request so their memory can be reclaimed
        // together with the images.
        GameState.releaseTiles();
        System.gc();
    }

    /**
     * Returns false on any failure. The slot then keeps its previous value, because the assignment
     * never happens when createImage throws.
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
     * Runs frames until loadState becomes 0. It then flushes saved data and calls destroyApp, so
     * leaving the loop always ends the application.
     */
    public final void gameLoop() {
        long frameEnd;
        Thread.yield();
        // These images are loaded once, before the loop, when loadState is 1. The first image that
        // fails skips the rest of this group, and splash1 is loaded only if slot 1 is still empty.
        if (loadState == 1) {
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
        while (loadState != 0) {
            Thread.yield();
            // While paused, the loop only yields, with no repaint, no frameDelay countdown and no
            // frame timing.
            if (paused) {
                continue;
            }
            // frameDelay counts down once per unpaused frame and stops at 0.
            if (frameDelay > 0) {
                frameDelay--;
            }
            // The start time is taken before painting, so paint time counts toward the 75 ms
            // budget. serviceRepaints blocks until the pending paint has run, so the measured time
            // includes it.
            lastFrameTime = System.currentTimeMillis();
            ((Canvas) cMIDlet.canvas).repaint();
            ((Canvas) cMIDlet.canvas).serviceRepaints();
            // fastMode skips the wait, so frames run as fast as painting allows.
            if (fastMode) {
                continue;
            }
            // Wait until about 75 ms have passed since the frame started
            do {
                // The wait also ends as soon as the elapsed time reads 0 or less, so a clock that
                // steps backwards cannot hold the loop. At 75 ms per frame the rate is capped near
                // 1000 / 75 = 13 frames per second.
                Thread.yield();
            } while ((frameEnd = System.currentTimeMillis() - lastFrameTime) < 75L && frameEnd > 0L);
        }
        // Saved data is flushed before destroyApp so it is written while the application is still
        // running.
        SaveManager.flush();
        cMIDlet.midlet.destroyApp(true);
    }

}
