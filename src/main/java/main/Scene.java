package main;

import unnamed.Draw;
import unnamed.GameState;

/**
 * Brackets one frame of stage play: prepare counts the play time and runs the story before the
 * actors move, finish brings the camera after the hero.
 */
public final class Scene {
	public static void prepare() {
		Assets.playTime++;
		SaveManager.update();
	}

	public static void finish() {
		if (GameBase.actors.length == 0) {
			return;
		}
		Actor hero = GameBase.actors[0];
		GameBase.cameraX = Math.max(0, Math.min((hero.x >> 8) - 88, Animator.mapWidth() - Draw.WIDTH));
		GameBase.cameraY = Math.max(0, Math.min((hero.y >> 8) - 140, Animator.mapHeight() - Draw.HEIGHT));
	}
}
