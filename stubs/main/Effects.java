package main;

/**
 * STAND-IN for the phone's paid gold purchase (billing is not rebuilt). It answers unpaid: the
 * purchase screen never opens and never grants gold.
 */
public final class Effects {
	/** True while the purchase screen would hide the game; it never opens. */
	public static boolean showing;

	public static void init() {
		showing = false;
	}

	public static boolean isActive() {
		return showing;
	}

	/** Asked for when gold runs short for an upgrade or a craft; the purchase is refused. */
	public static void show(int offer) {
	}

	/** The gold exchange of the status menu; the purchase is refused. */
	public static void switchTo(int offer) {
	}

	/** The lottery's spin is the game's own (EquipMenu.updateLottery) and needs nothing from the store. */
	public static void startSpin() {
	}

	/** Nothing of a purchase is kept beside the save record. */
	public static void afterSave() {
	}

	public static void beforeLoad() {
	}
}
