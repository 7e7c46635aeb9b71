package main;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

import unnamed.Drawable;
import unnamed.EquipItem;
import unnamed.StreamUtil;

/**
 * Most state here is static, so it is shared by every instance and outlives any one of them. Each
 * construction re-reads the promotion file into the static promoName and promoUrl.
 */
public final class EquipMenu extends GameBase implements Drawable {
	private static GameStatsView statsView = new GameStatsView();
	private EquipItem equipItem = new EquipItem();
	private static Menu menu = new Menu();

	public static Image[] titleImages = new Image[5];

	private Image backgroundImage;
	private Image logoImage;
	private Image titleImage;
	private Image cursorImage;
	private Image frameImage;
	private Image arrowLeftImage;
	private Image arrowRightImage;
	private Image panelImage;
	private Image iconImage;
	private Image barImage;
	private Image boxImage;
	private Image selectImage;
	private Image[] buttonImages = new Image[3];
	private Image headImage;
	private Image bodyImage;
	private Image footImage;

	public static Image hpBarImage;
	public static Image mpBarImage;
	public static Image expBarImage;
	private static Image numberImage;
	public static Image[] faceImages = new Image[2];
	private static Image[] shadowImages = new Image[2];
	public static Image dialogImage;
	private static Image popupImage;
	private static Image tipImage;
	public static Image itemIconImage;
	private static Image skillIconImage;
	private static Image equipIconImage;
	public static Image[] effectImages = new Image[7];
	public static Image goldImage;
	public static Image keyImage;
	private static Image questImage;
	public static Image[] digitImages = new Image[10];
	private static Image[] smallDigitImages = new Image[10];
	private static Image menuTopImage;
	private static Image menuBottomImage;
	private static Image menuLeftImage;
	private static Image menuRightImage;
	public static Image loadingImage;
	public static Image pauseImage;
	public static Image softKeyImage;
	public static Image okImage;
	public static Image backImage;
	public static Image yesImage;
	public static Image noImage;
	public static Image soundOnImage;
	public static Image soundOffImage;
	private static Image[] starImages = new Image[3];
	public static Image mapImage;
	public static byte gameState = 0;
	public static boolean paused = false;
	private static int lastKey;
	private static int[] cheatKeys = {39, 1, 2, 3, 4, 5, 35, 36};

	static boolean fading = false;
	private static int fadeCount;
	private static int fadeStep = 0;
	private static int fadeLength = 0;
	private static int[] fadeColors;
	private static int fadeX;
	private static int fadeY;
	private static byte fadeType;
	private static int fadeTimer;
	private static boolean soundOn = false;
	private static boolean vibrateOn = false;
	public static String promoUrl = null;
	public static String promoName = null;
	private int helpPage;
	private int helpLine;
	private String[] tips;
	private int tipIndex;
	private static int frameCounter = 0;
	private Image[] menuImages;
	private String recordStoreName;
	private static boolean loaded = false;
	private static int loadProgress = 0;
	private int menuIndex;
	private int menuScroll;
	private int recommendIndex;
	private String[] recommendItems;
	private String[] aboutLines;
	private String[] helpLines;
	private String[] textLines;
	static int screenOffsetX = 0;
	static int screenOffsetY = 0;
	private int[] selections;
	private int maxLevel;
	private int cursorX;
	private int cursorY;
	private int cursorIndex;
	private int[][] slotData;
	private byte[] animFrames;
	private int animIndex;
	static int currentLevel;
	public static boolean[] unlocked = new boolean[5];
	/**
	 * Index-aligned with mapIds and mapStates; all three hold 31 entries. Adding or reordering a
	 * map means changing all three together.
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
	private int[] mapIds;
	static byte[] mapStates = new byte[31];
	private int[] mapPoints;
	private int mapIndex;
	static boolean mapOpen = false;
	private static String[] messages = new String[10];
	private String[] dialogLines;
	private String[] optionLines;
	static boolean challengeMode = false;
	static int selectedId = -1;
	private int pageIndex;
	private int itemIndex;
	private int itemOffset;
	private int[] slotTypes;
	private int[] slotItems;
	private String[] statusMenuItems;
	private int statusIndex;
	private byte statusPage;
	private int listIndex;
	private int listOffset;
	private int[] equipSlots;
	private int equipIndex;
	private int equipOffset;
	private String[] equipSlotNames;
	private int bookIndex;
	private boolean confirming;
	private static String message;
	private static int messageTimer;
	private boolean[] options;
	private int optionIndex;
	private static String[] systemMenuItems;
	private static boolean systemMenuOpen;
	private boolean exitConfirm;
	public static boolean gameOver;
	static int frameDelay;
	int tick;
	private int tickCount;
	private static int[] quickSlots;
	private static int quickIndex;
	private static int[][] dropPositions;
	private static String[] dropNames;
	private static int dropCount;
	private static int dropIndex;
	private static int dropTimer;
	private static int dropOffset;
	private String[] mainMenuItems;
	private int mainMenuIndex;
	private static int shakeX;
	static int shakeTime;
	private static int shakeY;
	static String[] noticeLines;
	private boolean showRecommend;
	private boolean showExit;
	private int recommendTimer;

	/**
	 * Every call restarts the fade from step 0 with a length of 10, even if a fade is already
	 * running. fadeCount keeps rising with each call.
	 */
	public static void startFade(int max) {
		fading = true;
		fadeCount++;
		fadeStep = 0;
		fadeLength = 10;
	}

	/**
	 * Builds the menu text and tables, initialises the stats view, loads the "menu" data, and
	 * reads the about, help and promotion resources.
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
		this.menuImages = new Image[12];
		this.recordStoreName = "shaolin3";
		this.recommendIndex = 0;
		this.recommendItems = new String[]{"精品游戏推荐", "《少林II》", "《情剑天涯》",};
		this.selections = new int[6];
		this.maxLevel = 5;
		this.cursorX = 0;
		this.cursorY = 0;
		this.cursorIndex = 0;
		this.slotData = new int[20][7];
		this.animFrames = new byte[]{1, 2, 3, 2,};
		this.animIndex = 0;
		// Entry i identifies the map named mapNames[i]; keep the order in step with that array.
		this.mapIds = new int[]{101, 301, 302, 201, 202, 203, 401, 501, 502, 601, 303, 304, 305, 306,
				1102, 1103, 1104, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1101, 801, 802, 901, 902, 3,};
		// 62 values, two for each of the 31 maps, listed in the same map order.
		this.mapPoints = new int[]{47, 112, 41, 67, 67, 65, 29, 48, 47, 36, 67, 42, 114,
				55, 141, 69, 130, 47, 130, 28, 106, 69, 106, 92, 100, 114, 122, 112, 63, 184,
				51, 172, 38, 160, 103, 138, 111, 144, 111, 159, 103, 168, 91, 169, 79, 160, 77,
				147, 91, 136, 91, 155, 121, 153, 120, 135, 137, 132, 147, 153, 131, 164};
		this.pageIndex = 0;
		this.itemIndex = 0;
		this.itemOffset = 0;
		this.slotTypes = new int[]{8, 8, 8, 9, 9, 9, 0, 0, 0, 1, 1, 1,};
		this.slotItems = new int[6];
		// Index 0 is null, so the menu labels start at index 1.
		this.statusMenuItems = new String[]{null, "人物信息", "特殊技能", "装备", "道具", "任务查询", "天降财神", "金币对换",};
		this.statusIndex = 0;
		this.statusPage = 0;
		this.listIndex = 0;
		this.listOffset = 0;
		this.equipSlots = new int[4];
		this.equipIndex = 0;
		this.equipOffset = 0;
		this.equipSlotNames = new String[]{"武器", "护腕", "衣服", "鞋",};
		this.bookIndex = 0;
		this.confirming = false;
		String[] bookNames = {"", "秘药录", "神兵录", "头盔录", "铠甲录", "法宝录",};
		this.options = new boolean[3];
		this.optionIndex = 0;
		this.tick = 0;
		this.tickCount = 0;
		this.mainMenuItems = new String[]{"开始游戏", "游戏设置", "游戏帮助", "游戏关于", "退出游戏",};
		this.mainMenuIndex = 0;
		this.showRecommend = false;
		this.showExit = false;
		this.recommendTimer = 0;

		GameStatsView.init();
		equipItem.load("menu", true, 1);

		Assets.aboutData = StreamUtil.readResource("/about.bin");
		Assets.helpData = StreamUtil.readResource("/help.bin");

		// The promotion entry holds two parts split by '|'
		try {
			// If the resource is absent, the read fails inside the inner try and the following
			// close fails in the outer try. Both failures are swallowed, so the constructor still
			// completes.
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/yicha.txt"));
			StringBuffer sb = new StringBuffer();
			try {
				int ch;
				// Each '|' replaces promoName with the text read since the previous '|' and
				// empties the buffer, so only the last segment before the final '|' is kept as the
				// name.
				while ((ch = stream.read()) != -1) {
					if ((char) ch != 124)
						sb.append((char) ch);
					else {
						promoName = sb.toString();
						sb.delete(0, sb.length());
					}
				}
				stream.close();
			} catch (Exception ex) {}
			// Whatever follows the last '|' becomes the URL. Without any '|', promoName is left as
			// it was and the whole text is taken as the URL. After a read error, the partial text
			// is still stored here.
			promoUrl = sb.toString();
			stream.close();
		} catch (Exception ex) {}
	}

	static {
		String[] statNames = {"生命", "攻击", "防御", "暴击"};
		messageTimer = 0;
		systemMenuItems = new String[]{"系统菜单", "返回游戏", "返回主菜单",
				"游戏声音", "游戏帮助", "退出游戏"};
		gameOver = false;
		frameDelay = 30;
		quickSlots = new int[4];
		quickIndex = 0;
		dropPositions = new int[10][2];
		dropNames = new String[10];
		dropIndex = 0;
		dropTimer = 0;
	}
}
