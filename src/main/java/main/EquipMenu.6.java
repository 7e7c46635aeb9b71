package main;
import javax.microedition.lcdui.Image;
import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.GameState;
import unnamed.Input;

/**
 * Shop screen driven once per frame. state 0 is the NPC option menu, state 1 buys from item list
 * 13 and state 2 sells from item list 14. In states 1 and 2, confirmStep 0 browses, 1 picks a
 * quantity and 2 asks for confirmation.
 */
public final class EquipMenu extends GameBase implements Drawable
{
    private Image bannerImage;
    public static Image panelImage;
    private static Image coinIcon;
    public static Image[] buttonImages = new Image[2];
    private static Image arrowImage;
    public static Image frameImage;
    public static Image[] iconImages = new Image[10];
    private static Image[] splashImages = new Image[10];
    public static Image bossImage;
    public static Image titleImage;
    public static Image menuImage;
    public static Image dialogImage;
    public static Image cursorImage;
    public static Image hudImage;
    public static Image logoImage;
    public static boolean busy = false;
    static boolean exitFlag = false;
    private String[] npcOptions;
    private String[] equipMenuItems;
    static boolean pendingFlag = false;
    static int chosenMap = -1;
    private int state;
    private int cursor;
    private int buyCount;
    private int confirmStep;
    private static String lastSave;

    /**
     * Redraws the whole screen from splash image 2 every call, then handles at most one key for
     * the current state.
     */
    private void updateAndDraw()
    {
        Draw.drawImage(graphics, splashImages[2], 0, 0);
        switch(state)
        {
        default:
            break;

        case 0: // '\0'
            // Index 0 of npcOptions is never chosen: cursor runs 0..length-2 and the chosen label
            // is npcOptions[cursor + 1], which states 1 and 2 draw as their heading.
            drawMenu(npcOptions, cursor, true, true, -1);
            if(isKeyPressed(49184))
            {
                if(npcOptions.length == 3)
                {
                    if(cursor == 0)
                    {
                        state = 1;
                        Assets.loadItemList(13);
                    } else
                    if(cursor == 2)
                    {
                        cursor = 0;
                        npcOptions = null;
                        state = 0;
                        Dialog.setVisible(false);
                        if(stageId == 101)
                            openScreen(15);
                        else
                            openScreen(17);
                    } else
                    {
                        state = 2;
                        Assets.loadItemList(14);
                    }
                } else
                if(cursor == 1)
                {
                    state = 1;
                    Assets.loadItemList(13);
                } else
                if(cursor == 0)
                {
                    cursor = 0;
                    npcOptions = null;
                    state = 0;
                    Dialog.setVisible(false);
                    if(stageId == 101)
                        openScreen(15);
                    else
                        openScreen(17);
                } else
                {
                    state = 2;
                    Assets.loadItemList(14);
                }
                // Hides the dialog after every branch, so the next list or screen starts without
                // it.
                Dialog.setVisible(false);
            } else
            if(isKeyPressed(65536))
            {
                cursor = 0;
                npcOptions = null;
                Dialog.setVisible(false);
                // Stage images are reloaded before the actors are reset and the scene restored, so
                // the stage can be redrawn when play resumes on screen 7.
                loadStageImages(stageId);
                for(int i = 0; i < actors.length; i++)
                    actors[i].reset();

                restoreScene();
                GameState.menuActive = false;
                screenId = 7;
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

        case 1: // '\001'
        case 2: // '\002'
            Dialog.drawSoftKeys(graphics, "\u786E\u5B9A", "\u8FD4\u56DE");
            // Shift binds looser than minus, so this is (30 - FONT_HEIGHT) >> 1, centring the
            // heading in a 30 px band; with FONT_HEIGHT 14 it gives y = 8.
            Dialog.drawOutlinedText(graphics, npcOptions[cursor + 1], -1, 30 - FONT_HEIGHT >> 1, 15597476, 6764371, 20);
            Draw.drawFrame(graphics, 48, 186, 78, 21, 7299920, 14658680);
            Draw.drawFrame(graphics, 50, 187, 74, 19, 14658680, 16708041);
            Draw.drawImage(graphics, bannerImage, 50, 188);
            Draw.drawNumber(graphics, coinIcon, Assets.gold, 70, 193, 7, 7, 0);
            Dialog.drawList(graphics, Assets.itemNames, null, Assets.itemIcons, 6, 25, 164, 4);
            // While the result popup shows, nothing below runs, so no key reaches the list.
            if(popupVisible)
            {
                drawPopup(164, 3);
                return;
            }
            if(confirmStep == 1)
            {
                Draw.drawFrame(graphics, 0, 74, 176, 60, 6907220, 15580812);
                Draw.drawFrame(graphics, 2, 76, 172, 56, 15580812, 16707534);
                graphics.setColor(13549230);
                graphics.fillRect(4, 82, 64, 20);
                graphics.fillRect(69, 82, 101, 20);
                Draw.drawRegion(graphics, arrowImage, 114, 73, 11, 11, 22, 0);
                Draw.drawRegion(graphics, arrowImage, 114, 99, 11, 11, 33, 0);
                // Centres the text in the 64 x 20 box at (4, 82); width 24 gives x = 4 + 20 = 24.
                Dialog.drawOutlinedText(graphics, "\u6570\u91CF", 4 + (64 - FONT.stringWidth("\u6570\u91CF") >> 1), 82 + (20 - FONT_HEIGHT >> 1), 15597476, 7366729, 20);
                Dialog.drawOutlinedText(graphics, String.valueOf(buyCount), 69 + (101 - FONT.stringWidth(String.valueOf(buyCount)) >> 1), 82 + (20 - FONT_HEIGHT >> 1), 15597476, 6895186, 20);
                if(state == 1)
                    Dialog.drawOutlinedText(graphics, new StringBuffer("\u603B\u8BA1").append(Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 8, false) * buyCount).append("\u91D1\u5E01").toString(), -1, 112, 15597476, 6895186, 20);
                else
                    // selling pays a quarter of the listed value
                    Dialog.drawOutlinedText(graphics, new StringBuffer("\u603B\u8BA1").append(Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 8, false) / 4 * buyCount).append("\u91D1\u5E01").toString(), -1, 112, 15597476, 6895186, 20);
                if(isKeyPressed(65536))
                {
                    Dialog.setVisible(false);
                    confirmStep = 0;
                } else
                if(isKeyPressed(49184))
                {
                    Dialog.setVisible(false);
                    confirmStep = 2;
                } else
                if(isKeyPressed(6416))
                {
                    // The quantity never drops below 1.
                    if(buyCount > 1)
                        buyCount--;
                } else
                if(isKeyPressed(9284))
                    if(state == 1)
                        buyCount++;
                    else
                    if(buyCount < Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 6, false))
                        buyCount++;
            } else
            if(confirmStep == 2)
            {
                // showConfirmDialog returns 1 to confirm and 2 to cancel. Any other value keeps
                // the dialog open for the next frame.
                int j = 0;
                if(state == 1)
                    j = showConfirmDialog(new StringBuffer("\u786E\u5B9A\u8D2D\u4E70").append(Assets.itemNames[Dialog.getSelectedIndex()]).append("\u5417\uFF1F").toString(), "\u786E\u5B9A", "\u53D6\u6D88");
                else
                    j = showConfirmDialog(new StringBuffer("\u786E\u5B9A\u51FA\u552E").append(Assets.itemNames[Dialog.getSelectedIndex()]).append("\u5417\uFF1F").toString(), "\u786E\u5B9A", "\u53D6\u6D88");
                if(j == 1)
                {
                    if(state == 1)
                    {
                        // The item is added and the gold taken only after canAfford passes. A
                        // failed purchase only sets the message.
                        if(Assets.canAfford(Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 8, false) * buyCount))
                        {
                            lastSave = new StringBuffer(String.valueOf(Assets.itemNames[Dialog.getSelectedIndex()])).append("\u8D2D\u4E70\u6210\u529F\u3002").toString();
                            Assets.addItem(Assets.itemIds[Dialog.getSelectedIndex()], buyCount);
                            Assets.gold -= Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 8, false) * buyCount;
                        } else
                        {
                            lastSave = "\u8D2D\u4E70\u5931\u8D25\uFF0C\u91D1\u94B1\u4E0D\u8DB3\u3002";
                        }
                    } else
                    {
                        lastSave = new StringBuffer(String.valueOf(Assets.itemNames[Dialog.getSelectedIndex()])).append("\u51FA\u552E\u6210\u529F\u3002").toString();
                        // The item is removed before the zero checks below, so an equipped item is
                        // unequipped only when this sale leaves none.
                        Assets.addItem(Assets.itemIds[Dialog.getSelectedIndex()], -buyCount);
                        if(Assets.itemIds[Dialog.getSelectedIndex()] == Assets.equippedWeapon && Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 6, false) == 0)
                            Assets.equippedWeapon = -1;
                        if(Assets.itemIds[Dialog.getSelectedIndex()] == Assets.equippedArmor && Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 6, false) == 0)
                            Assets.equippedArmor = -1;
                        Assets.addGold(Assets.getItemAttribute(Assets.itemIds[Dialog.getSelectedIndex()], 8, false) / 4 * buyCount);
                        // Inventory and list 14 are rebuilt after the sale, so the list matches
                        // what remains.
                        Assets.refreshItems();
                        Assets.loadItemList(14);
                    }
                    Dialog.setVisible(false);
                    // Shows the outcome through the popup and returns to browsing.
                    popupVisible = true;
                    confirmStep = 0;
                } else
                if(j == 2)
                    confirmStep = 0;
            } else
            {
                Draw.drawFrame(graphics, 6, 131, 164, 48, 6907220, 14593146);
                Draw.drawFrame(graphics, 7, 133, 162, 44, 9600109, 8020827);
                Dialog.drawWrappedText(graphics, Assets.getItemDescription(Assets.itemIds[Dialog.getSelectedIndex()], false), 15597476, 8, 134, 160, 42);
                if(Dialog.canScroll() && Input.isKeyRepeat(20))
                    Dialog.scroll();
                if(isKeyPressed(65536))
                {
                    // Leaving the list clears the quantity and goes back to the option menu,
                    // keeping cursor where it was.
                    buyCount = 0;
                    state = 0;
                    Dialog.closeList();
                    Assets.refreshItems();
                    return;
                }
                if(isKeyPressed(49184))
                {
                    // Each purchase or sale starts at quantity 1.
                    buyCount = 1;
                    // In sell mode an entry whose id is 0 or less cannot start a sale.
                    if(state == 2 && Assets.itemIds[Dialog.getSelectedIndex()] <= 0)
                        return;
                    confirmStep = 1;
                    return;
                }
                if(isKeyPressed(1028))
                {
                    Dialog.setVisible(false);
                    Dialog.selectPrevious();
                    return;
                }
                if(isKeyPressed(2304))
                {
                    Dialog.setVisible(false);
                    Dialog.selectNext();
                }
                break;
            }
            return;
        }
    }

    public final void setEquipMenu(boolean flag1)
    {
        // With flag1 an extra entry is inserted at index 1, so every later entry moves down by
        // one. Code that reads a choice from this array must allow for both layouts.
        if(flag1)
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
        Dialog.setVisible(false);
        GameState.menuActive = true;
        // Opens the menu as screen 20 and marks a menu as active.
        screenId = 20;
    }

}
