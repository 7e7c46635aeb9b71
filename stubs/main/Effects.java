package main;

/**
 * STAND-IN for the phone's paid gold purchase (billing is not rebuilt). It answers unpaid: the
 * purchase screen never opens and never grants gold. Only a test's own call to setPaid may change
 * what it answers.
 */
public final class Effects {
	public static boolean showing;
	private static boolean paid;

	public static void init() {
		showing = false;
	}

	public static boolean isActive() {
		return showing;
	}

	/** Asked for when gold runs short; the purchase is refused. */
	public static void show(int offer) {
		if (paid) {
			Assets.addGold(10000);
		}
	}

	/** The gold exchange of the status menu; the purchase is refused. */
	public static void switchTo(int offer) {
		show(offer);
	}

	/** The lottery's spin is the game's own and needs nothing from the store. */
	public static void startSpin() {
	}

	public static void afterSave() {
	}

	public static void beforeLoad() {
	}

	/** For tests only. */
	static void setPaid(boolean value) {
		paid = value;
	}
}
