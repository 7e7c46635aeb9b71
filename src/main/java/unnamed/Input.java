package unnamed;

import java.util.Random;

/**
 * Frame pacing and random numbers. The two timers count calls on their own; each returns true on
 * the call that reaches n and starts again, and a call with 0 restarts it.
 */
public final class Input {
	private static int heldCounter;
	private static int elapsedCounter;
	private static final Random random = new Random();

	public static boolean wasHeld(int n) {
		if (heldCounter++ >= n) {
			heldCounter = 0;
			return true;
		}
		return false;
	}

	public static boolean elapsed(int n) {
		if (elapsedCounter++ >= n) {
			elapsedCounter = 0;
			return true;
		}
		return false;
	}

	/** A number from 0 to n-1. */
	public static int randomInt(int n) {
		return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
	}

	/** True once in n calls on average. */
	public static boolean randomChance(int n) {
		return randomInt(n) == 0;
	}
}
