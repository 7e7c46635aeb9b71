package main;

/**
 * Runs the actors of the stage: builds them when a stage loads, moves them each frame and draws
 * them after the map.
 */
public final class Animator {
	public void load() {
		GameBase.actors = new Actor[] {new Actor()};
	}

	public void update(boolean active) {
	}

	public static void drawAll() {
	}

	public static void clear(int from) {
		if (GameBase.actors.length > from) {
			Actor[] kept = new Actor[from];
			System.arraycopy(GameBase.actors, 0, kept, 0, from);
			GameBase.actors = kept;
		}
	}

	public static void releaseAll() {
		for (int i = 0; i < GameBase.animations.length; i++) {
			if (GameBase.animations[i] != null) {
				GameBase.animations[i].image = null;
			}
		}
	}
}
