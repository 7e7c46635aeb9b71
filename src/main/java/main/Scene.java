package main;

/**
 * Brackets one frame of stage play: prepare before the actors move, finish after.
 */
public final class Scene {
	public static void prepare() {
	}

	public static void finish() {
	}
}
