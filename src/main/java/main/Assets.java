package main;

import javax.microedition.lcdui.Image;
import unnamed.StreamUtil;

/**
 * The player's data and the game's tables: the hero's values, gold, the item table and the bag,
 * the equipment slots, skills, tasks and their dialog lines, and the list that the open menu shows.
 */
public final class Assets {
	/** Item records in resourceData: kind, hp, mp, attack, defence, agility, level, recipe, price, upgrade. */
	static final int ITEM_STRIDE = 10;
	static final int ITEMS = 54;
	/** Task records in taskData and questFlags: state, next, extra, chained, item, count, gold, exp. */
	static final int TASK_STRIDE = 8;
	static final int TASKS = 29;

	public static int hp;
	public static int maxHp;
	public static int mp;
	public static int maxMp;
	public static int level;
	public static int exp;
	public static int gold;
	public static int freePoints;
	/** Points given to hp, mp, attack and defence. */
	public static int[] attributes = new int[4];
	public static int attackBonus;
	public static int defenseBonus;
	public static int playTime;
	public static boolean inBattle;
	public static boolean eventFlag;
	public static byte weaponType;

	public static int[] resourceData;
	public static String[] itemNames;
	public static String[] resourceDescriptions;
	public static int[] itemCounts = new int[ITEMS];
	/** Eight values an item, the first four saved: its upgrade level first. */
	public static int[] equipment = new int[ITEMS * 8];
	/** Slot 1 weapon, 2 wrist, 3 armour, 4 shoes; -1 is empty. */
	public static int[] equipSlots = new int[5];
	public static int leftSlot = -1;
	public static int rightSlot = -1;

	public static int[] skillLevels = new int[4];
	public static int[] skillMaxLevels = {10, 10, 10, 3};
	public static String[] skillNames = {"\u7F57\u6C49\u62F3", "\u91D1\u521A\u638C", "\u8FBE\u6469\u5251", "\u6613\u7B4B\u7ECF"};

	public static String[] listNames;
	public static String[] skillDescs;
	public static int[] listItems;

	public static int[] taskData;
	public static int[] questFlags;
	public static String[][] dialogData;
	public static String[][] taskTexts;
	public static int currentTask;
	public static int taskCursor;
	public static int taskScroll;
	public static int taskTimer;
	public static int taskPage;
	public static int selectedItem;
	public static int selectedSkill;

	public static String aboutData;
	public static String helpData;
	/** The story text of the prologue's end and of the ending. */
	public static String[] songs = StreamUtil.loadStrings("/song.bin");
	public static Image cacheA;
	public static Image cacheB;
	public static Image cacheC;
	public static Image cacheD;
	public static Image cacheE;
	public static Image cacheF;
	public static Image cacheG;

	// ---- the hero

	public static int computeMaxHealth() {
		return 100 + level * 20 + attributes[0] * 10 + equipValue(1);
	}

	public static int computeMaxMana() {
		return 50 + level * 5 + attributes[1] * 5 + equipValue(2);
	}

	/** The most hp, kept in step with the level, the points and the equipment. */
	public static int maxHp() {
		return maxHp = computeMaxHealth();
	}

	public static int maxMp() {
		return maxMp = computeMaxMana();
	}

	public static int expToLevel() {
		return level * level * level * 40 + 50;
	}

	public static int getAttack() {
		return 10 + level * 3 + attributes[2] * 2 + attackBonus + equipValue(3);
	}

	public static int getDefense() {
		return 5 + level * 2 + attributes[3] * 2 + defenseBonus + equipValue(4);
	}

	public static int getAgility() {
		return 5 + level + equipValue(5);
	}

	private static int equipValue(int attr) {
		int sum = 0;
		for (int slot = 1; slot < equipSlots.length; slot++) {
			if (equipSlots[slot] >= 0) {
				sum += getAttribute(equipSlots[slot], attr, true);
			}
		}
		return sum;
	}

	/** Adds exp; each level reached raises the maximums, refills hp and mp and gives 3 free points. */
	public static void addExp(int n) {
		exp += n;
		while (exp >= expToLevel()) {
			exp -= expToLevel();
			level++;
			freePoints += 3;
			maxHp = computeMaxHealth();
			maxMp = computeMaxMana();
			hp = maxHp;
			mp = maxMp;
		}
	}

	public static boolean canAfford(int n) {
		return gold >= n;
	}

	public static void addGold(int n) {
		gold += n;
	}

	// ---- items

	/**
	 * Attribute attr of an item. With upgraded set, the value grows by a tenth of its base per
	 * upgrade level, and attribute 6 is that level; without it, attribute 6 is the count owned.
	 */
	public static int getAttribute(int id, int attr, boolean upgraded) {
		if (id < 0 || resourceData == null || id * ITEM_STRIDE + attr >= resourceData.length) {
			return 0;
		}
		if (attr == 6) {
			return upgraded ? equipment[id * 8] : itemCounts[id];
		}
		int base = resourceData[id * ITEM_STRIDE + attr];
		return upgraded && attr >= 1 && attr <= 5 ? base + base * equipment[id * 8] / 10 : base;
	}

	public static String describe(int id, boolean upgraded) {
		if (id < 0 || resourceDescriptions == null || id >= resourceDescriptions.length) {
			return "";
		}
		StringBuffer sb = new StringBuffer(resourceDescriptions[id]);
		if (upgraded) {
			sb.append("\n\u5F53\u524D\u7B49\u7EA7\uFF1A").append(equipment[id * 8]);
		}
		return sb.toString();
	}

	public static void addItem(int id, int n) {
		if (id < 0 || id >= ITEMS || n == 0) {
			return;
		}
		itemCounts[id] = Math.max(0, itemCounts[id] + n);
		refreshInventory();
	}

	public static void consumeItem(int id, int n) {
		addItem(id, -n);
	}

	public static void removeItem(int id) {
		addItem(id, -1);
	}

	public static void dropItem(int id) {
		addItem(id, -itemCounts[id]);
	}

	public static boolean hasItem(int id) {
		return id >= 0 && id < ITEMS && itemCounts[id] > 0;
	}

	/** Uses one of a bag item: it restores the hp and mp of its attributes 1 and 2. */
	public static void prompt(int id) {
		if (!hasItem(id) || getAttribute(id, 0, false) != 4) {
			return;
		}
		hp = Math.min(maxHp, hp + getAttribute(id, 1, false));
		mp = Math.min(maxMp, mp + getAttribute(id, 2, false));
		removeItem(id);
	}

	public static int upgradeCost(int id) {
		return (equipment[id * 8] + 1) * 1000;
	}

	/** The chance of an upgrade falls by a tenth with each level. */
	public static boolean rollUpgrade(int id) {
		return unnamed.Input.randomInt(10) >= equipment[id * 8];
	}

	public static void upgradeItem(int id) {
		if (equipment[id * 8] < 10) {
			equipment[id * 8]++;
		}
	}

	public static void downgradeItem(int id) {
		if (equipment[id * 8] > 0) {
			equipment[id * 8]--;
		}
	}

	/** True for an item that is neither a material nor nothing. */
	public static boolean isFinished(int id) {
		return id >= 0 && getAttribute(id, 0, false) != 5;
	}

	/** A recipe code is the material's id times 100 plus the count it takes. */
	public static String materialText(int recipe) {
		int id = recipe / 100;
		if (recipe <= 0 || itemNames == null || id >= itemNames.length) {
			return "";
		}
		return itemNames[id] + "\u00D7" + recipe % 100 + "\n";
	}

	public static boolean hasMaterials(int recipe) {
		return recipe <= 0 || itemCounts[recipe / 100] >= recipe % 100;
	}

	public static void consumeMaterials(int recipe) {
		if (recipe > 0) {
			addItem(recipe / 100, -(recipe % 100));
		}
	}

	// ---- the list that the open menu shows

	public static void clearList() {
		listNames = null;
		skillDescs = null;
		listItems = null;
	}

	/** The list of ids, with counts or prices beside them; an empty list holds one row, id -2. */
	private static void setList(int[] ids, int n, boolean counts) {
		listItems = new int[Math.max(n, 1)];
		listNames = new String[listItems.length];
		skillDescs = new String[listItems.length];
		if (n == 0) {
			listItems[0] = -2;
			listNames[0] = "\u65E0";
			return;
		}
		for (int i = 0; i < n; i++) {
			listItems[i] = ids[i];
			listNames[i] = ids[i] < 0 ? "\u5378\u4E0B\u88C5\u5907" : itemNames == null ? "" : itemNames[ids[i]];
			skillDescs[i] = ids[i] < 0 ? null : counts ? "\u00D7" + itemCounts[ids[i]] : getAttribute(ids[i], 8, false) + "";
		}
	}

	/**
	 * Fills the list: 5 to 8 the owned items of one equipment slot after a row, id -1, that takes
	 * off what the slot holds, 9 to 11 the bag tabs (equipment, aid, materials), 12 the equipment on
	 * sale, 13 the aid items and materials on sale, 14 the owned items that sell, 15 what can be
	 * crafted.
	 */
	public static void loadList(int code) {
		int[] ids = new int[ITEMS + 1];
		int n = 0;
		if (code >= 5 && code <= 8) {
			ids[n++] = -1;
		}
		for (int id = 0; id < ITEMS && resourceData != null && id * ITEM_STRIDE < resourceData.length; id++) {
			int kind = getAttribute(id, 0, false);
			boolean take;
			if (code >= 5 && code <= 8) {
				take = kind == code - 5 && itemCounts[id] > 0;
			} else if (code == 9) {
				take = kind <= 3 && itemCounts[id] > 0;
			} else if (code == 10) {
				take = kind == 4 && itemCounts[id] > 0;
			} else if (code == 11) {
				take = kind >= 5 && itemCounts[id] > 0;
			} else if (code == 12) {
				take = kind <= 3 && getAttribute(id, 8, false) > 0 && getAttribute(id, 7, false) == 0;
			} else if (code == 13) {
				take = kind >= 4 && getAttribute(id, 8, false) > 0;
			} else if (code == 14) {
				take = kind >= 4 && itemCounts[id] > 0 && getAttribute(id, 8, false) > 0;
			} else {
				take = getAttribute(id, 7, false) > 0;
			}
			if (take) {
				ids[n++] = id;
			}
		}
		setList(ids, n, code >= 5 && code <= 11 || code == 14);
	}

	/** After the bag changes: a quick key whose item is gone is cleared; what is worn stays worn. */
	public static void refreshInventory() {
		if (!hasItem(leftSlot)) {
			leftSlot = -1;
		}
		if (!hasItem(rightSlot)) {
			rightSlot = -1;
		}
	}

	/** The equipment page: the four slots and what they hold. */
	public static void refreshEquipSlots() {
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = equipSlots[i + 1];
		}
		listItems = ids;
		listNames = new String[4];
		for (int i = 0; i < 4; i++) {
			listNames[i] = ids[i] < 0 || itemNames == null ? "\u672A\u88C5\u5907" : itemNames[ids[i]];
		}
		skillDescs = null;
	}

	// ---- skills

	public static int skillCost(int id) {
		return (skillLevels[id] + 1) * 2000 * (id + 1);
	}

	public static int skillReqLevel(int id) {
		return skillLevels[id] * 3 + id * 2;
	}

	public static void learnSkill(int id) {
		if (skillLevels[id] < skillMaxLevels[id]) {
			skillLevels[id]++;
		}
	}

	public static String skillInfo(int id, boolean withLevel) {
		String text = "\uFF1A\u6D88\u8017\u5185\u529B\u653B\u51FB\u654C\u4EBA";
		return withLevel ? text + "\n\u7B49\u7EA7\uFF1A" + skillLevels[id] + "/" + skillMaxLevels[id] : text;
	}

	/** The skill NPC's list: every skill with its level. */
	public static void refreshList() {
		listItems = new int[skillNames.length];
		listNames = new String[skillNames.length];
		skillDescs = new String[skillNames.length];
		for (int i = 0; i < skillNames.length; i++) {
			listItems[i] = i;
			listNames[i] = skillNames[i];
			skillDescs[i] = skillLevels[i] + "/" + skillMaxLevels[i];
		}
	}

	/** The status page of skills: the ones learnt. */
	public static void prepareSkillList() {
		int[] ids = new int[skillNames.length];
		int n = 0;
		for (int i = 0; i < skillNames.length; i++) {
			if (skillLevels[i] > 0) {
				ids[n++] = i;
			}
		}
		listItems = new int[Math.max(n, 1)];
		listNames = new String[listItems.length];
		skillDescs = new String[listItems.length];
		listItems[0] = -1;
		listNames[0] = "\u65E0\u53EF\u7528\u6280\u80FD\u3002";
		for (int i = 0; i < n; i++) {
			listItems[i] = ids[i];
			listNames[i] = skillNames[ids[i]];
			skillDescs[i] = "Lv" + skillLevels[ids[i]];
		}
	}

	// ---- tasks

	/** The state of a task: 0 none, 1 offered, 2 accepted, 3 ready to hand in, 4 done. */
	public static int getTaskState(int task) {
		return questFlags == null || task * TASK_STRIDE >= questFlags.length ? 0 : questFlags[task * TASK_STRIDE];
	}

	public static void setTaskState(int task, int state) {
		if (questFlags != null && task * TASK_STRIDE < questFlags.length) {
			questFlags[task * TASK_STRIDE] = state;
		}
	}

	private static int taskValue(int task, int field) {
		return taskData == null || task * TASK_STRIDE + field >= taskData.length ? 0 : taskData[task * TASK_STRIDE + field];
	}

	public static int getNextTask(int task) {
		return taskValue(task, 1);
	}

	public static int getExtraTask(int task) {
		return taskValue(task, 2);
	}

	public static boolean isChained(int task) {
		return taskValue(task, 3) != 0;
	}

	public static int getRewardItem(int task) {
		return taskValue(task, 4);
	}

	public static int getRewardItemCount(int task) {
		return taskValue(task, 5);
	}

	public static int getRewardGold(int task) {
		return taskValue(task, 6);
	}

	public static int getRewardExp(int task) {
		return taskValue(task, 7);
	}

	/** A started task becomes the current one. */
	public static void startTask(int task) {
		currentTask = task;
	}

	/** A finished task takes back the quest items of its reward table. */
	public static void completeTask(int task) {
		if (currentTask == task) {
			currentTask = 0;
		}
	}

	/** Offers every task whose state is 0 and whose previous task is done; a no-op otherwise. */
	public static void refreshTasks() {
		for (int t = 0; t < TASKS; t++) {
			int next = getNextTask(t);
			if (getTaskState(t) == 4 && next > 0 && getTaskState(next) == 0) {
				setTaskState(next, 1);
			}
		}
	}

	private static String[] lines(int group) {
		return dialogData == null || group >= dialogData.length || dialogData[group] == null ? new String[0] : dialogData[group];
	}

	public static String[] getStoryLines(int id) {
		return lines(id * 3);
	}

	public static String[] getAcceptLines(int id) {
		return lines(id * 3 + 1);
	}

	public static String[] getFinishLines(int id) {
		return lines(id * 3 + 2);
	}

	private static String taskText(int task, int part) {
		return taskTexts == null || task >= taskTexts.length || taskTexts[task].length <= part ? "" : taskTexts[task][part];
	}

	/** The stage whose clearing finishes a task, or "" for a task that other things finish. */
	static String taskGoal(int task) {
		return taskText(task, 3);
	}

	public static String getTaskInfo(int task) {
		return taskText(task, 0) + "\n" + taskText(task, 1);
	}

	/** The accepted tasks, for the status menu. */
	public static void prepareTaskList() {
		int[] ids = new int[TASKS];
		int n = 0;
		for (int t = 0; t < TASKS; t++) {
			if (getTaskState(t) == 2 || getTaskState(t) == 3) {
				ids[n++] = t;
			}
		}
		listItems = new int[Math.max(n, 1)];
		listNames = new String[listItems.length];
		listItems[0] = -1;
		listNames[0] = "\u65E0";
		for (int i = 0; i < n; i++) {
			listItems[i] = ids[i];
			listNames[i] = taskText(ids[i], 0);
		}
		skillDescs = null;
	}

	/** The task list of NPC npc: row 0 is its heading, then the tasks that this NPC gives. */
	public static void loadTaskList(int npc) {
		int[] ids = new int[TASKS];
		int n = 0;
		for (int t = 0; t < TASKS; t++) {
			if (taskText(t, 2).equals(String.valueOf(npc))) {
				ids[n++] = t;
			}
		}
		listItems = new int[n + 1];
		listNames = new String[n + 1];
		listItems[0] = -1;
		listNames[0] = "\u4EFB\u52A1";
		for (int i = 0; i < n; i++) {
			listItems[i + 1] = ids[i];
			listNames[i + 1] = taskText(ids[i], 0);
		}
		skillDescs = null;
	}

	/** The most hp of boss n. */
	public static int bossMaxHp(int boss) {
		return 500 + boss * 500;
	}
}
