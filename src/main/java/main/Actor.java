package main;

/**
 * A thing on the stage: the hero (actors 0 and 1, his body and his weapon), an enemy, a boss, a
 * trap, an NPC, a door or an exit. x and y are the middle of its feet in 1/256 pixel; animation is
 * the entry of GameBase.animations that draws it, action one of that entry's actions and frame the
 * step of that action.
 */
public class Actor {
	public static final int HERO = 0, ENEMY = 1, BOSS = 2, SPIKES = 3, DARTS = 4, GUN = 5, SPEARS = 6, BRIDGE = 7,
			DOOR = 8, NPC = 9, TABLET = 10, PLATFORM = 11, BALL = 12, EXIT = 13, DART = 14;

	public int x;
	public int y;
	public int animation;
	public int frame;
	public int[] offset = new int[2];
	int kind;
	int param;
	int action;
	/** Frames on the current step of the action. */
	int timer;
	/** Frames that a trap or a mover has counted for its own behaviour. */
	int count;
	int vx;
	int vy;
	int hp;
	int maxHp;
	int cooldown;
	boolean left;
	boolean onGround;
	boolean dead;

	Actor(int kind, int param, int x, int y, int animation) {
		this.kind = kind;
		this.param = param;
		this.x = x;
		this.y = y;
		this.animation = animation;
	}

	public void setAnimation(int animation, int frame) {
		this.animation = animation;
		this.frame = frame;
		timer = 0;
	}

	/** Plays action from its first step, unless it is already playing. */
	void play(int action) {
		if (this.action != action) {
			this.action = action;
			frame = 0;
			timer = 0;
		}
	}

	/** Moves on one game frame; true when the action has just played its last step. */
	boolean step() {
		AnimFrame anim = anim();
		if (anim == null || anim.actions.length == 0) {
			return true;
		}
		int a = Math.min(action, anim.actions.length - 1);
		int steps = anim.actionLengths[a];
		if (steps <= 0) {
			return true;
		}
		if (++timer >= Math.max(1, anim.actions[a][(frame % steps << 1) + 1])) {
			timer = 0;
			if (++frame >= steps) {
				frame = 0;
				return true;
			}
		}
		return false;
	}

	/** True on the last step of the action that plays. */
	boolean onLastStep() {
		AnimFrame anim = anim();
		return anim != null && frame == anim.actionLengths[action] - 1;
	}

	AnimFrame anim() {
		return animation >= 0 && animation < GameBase.animations.length ? GameBase.animations[animation] : null;
	}

	/** The pixel box of the current frame: left, top, right, bottom. */
	int[] box() {
		AnimFrame anim = anim();
		int w = 16, h = 16;
		if (anim != null && anim.frameBounds.length >= 8) {
			w = anim.frameBounds[2] & 0xFF;
			h = anim.frameBounds[3] & 0xFF;
		}
		int px = x >> 8, py = y >> 8;
		return new int[] {px - w / 2, py - h, px + w / 2, py};
	}

	/** True when the two stand at heights that overlap. */
	boolean touchesRow(Actor other) {
		int[] a = box(), b = other.box();
		return a[1] < b[3] && b[1] < a[3];
	}

	boolean touches(Actor other) {
		int[] a = box(), b = other.box();
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}
}
