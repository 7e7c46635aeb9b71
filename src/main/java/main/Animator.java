package main;

import unnamed.Draw;
import unnamed.GameState;

/**
 * Runs the actors of the stage: builds them when a stage loads, moves them each frame (the hero
 * under the keys, the enemies at him, the traps on their timers) and draws them after the map.
 */
public final class Animator {
	/** The hero's body and weapon entries by weapon type, and his skill poses on 7 and on 9. */
	static final int[] BODY = {0, 36, 19}, WEAPON = {1, 37, 20}, SKILL9 = {4, 38, 39};
	static final int SKILL7 = 3;
	/** Hero actions; the weapon layer plays the same ones. */
	static final int IDLE = 0, WALK = 1, ATTACK = 2, ATTACK2 = 3, AIR_ATTACK = 4, JUMP = 5, HURT = 6, DEAD = 7;
	/** Enemy actions. */
	static final int E_WALK = 0, E_ATTACK = 1, E_HURT = 2, E_DIE = 3;
	static final int GRAVITY = 192, JUMP_SPEED = -1792, WALK_SPEED = 512;
	/** The stages of the five-element maps, in the order of EquipMenu.flags. */
	static final int[] FIVE_ELEMENTS = {801, 802, 901, 902, 3};

	private boolean chain;

	/** Puts the hero at the stage's start and builds one actor for each thing that the stage holds. */
	public void load() {
		int[] events = SaveManager.stageEvents;
		int count = events == null ? 0 : events.length / 4;
		Actor[] actors = new Actor[2 + count];
		int type = Assets.equipSlots[1] % 3;
		int hx = (SaveManager.heroStart[0] * GameState.TILE + 8) << 8;
		int hy = (SaveManager.heroStart[1] * GameState.TILE) << 8;
		actors[0] = new Actor(Actor.HERO, 0, hx, hy, BODY[type]);
		actors[1] = new Actor(Actor.HERO, 1, hx, hy, WEAPON[type]);
		for (int i = 0; i < count; i++) {
			int kind = events[i * 4];
			int param = events[i * 4 + 3];
			Actor a = new Actor(kind, param, (events[i * 4 + 1] * GameState.TILE + 8) << 8,
					(events[i * 4 + 2] * GameState.TILE) << 8, animationOf(kind, param));
			if (kind == Actor.ENEMY || kind == Actor.BOSS) {
				a.hp = a.maxHp = kind == Actor.BOSS ? Assets.bossMaxHp(param) : 30 + 40 * param;
				a.left = true;
			}
			actors[2 + i] = a;
		}
		GameBase.actors = actors;
		for (int i = 0; i < GameBase.animations.length; i++) {
			GameBase.animations[i].reset();
		}
		Scene.finish();
	}

	/** The entry of GameBase.animations that draws a thing of this kind. */
	static int animationOf(int kind, int param) {
		switch (kind) {
		case Actor.ENEMY:
			return 39 + param;
		case Actor.BOSS:
			return 45;
		case Actor.NPC:
			return 59 + Math.max(1, Math.min(param - 11, 7));
		case Actor.EXIT:
			return -1;
		case Actor.DART:
			return animationOf(Actor.DARTS, 0);
		default:
			return 43 + kind;
		}
	}

	/** One frame of play; when active is false the actors only animate (the stage's opening). */
	public void update(boolean active) {
		Actor[] actors = GameBase.actors;
		if (actors.length < 2) {
			return;
		}
		Actor hero = actors[0];
		if (active) {
			moveHero(hero);
			for (int i = 2; i < actors.length; i++) {
				if (!actors[i].dead) {
					updateThing(actors[i], hero);
				}
			}
		}
		if (!isPose(hero.animation)) {
			hero.step();
		}
		Actor weapon = actors[1];
		weapon.x = hero.x;
		weapon.y = hero.y;
		weapon.left = hero.left;
		weapon.action = hero.action;
		weapon.frame = hero.frame;
		for (int i = 2; i < actors.length; i++) {
			if (!actors[i].dead && actors[i].step()) {
				if (actors[i].action == E_DIE) {
					actors[i].dead = true;
				} else if (actors[i].action == E_HURT) {
					// A struck thing fights on once its hurt step has played.
					actors[i].play(E_WALK);
				}
			}
		}
	}

	static boolean isPose(int animation) {
		return animation == SKILL7 || animation == SKILL9[0] || animation == SKILL9[1] || animation == SKILL9[2];
	}

	private void moveHero(Actor hero) {
		if (Assets.hp <= 0) {
			// The hero falls; after his last action the failure screen follows.
			if (hero.action != DEAD) {
				Assets.hp = -1;
				hero.play(DEAD);
				hero.cooldown = 25;
			} else if (--hero.cooldown == 0) {
				EquipMenu.showFailure();
			}
			fall(hero);
			return;
		}
		if (isPose(hero.animation)) {
			// A skill: its first step is the full-screen pose, then it plays out.
			if (hero.step()) {
				EquipMenu.setWeaponAnimation(0);
				EquipMenu.setWeaponAnimation(1);
			}
			return;
		}
		int type = Assets.equipSlots[1] % 3;
		if (EquipMenu.isKey7Held(false) && useSkill(0)) {
			hero.setAnimation(SKILL7, 0);
			EquipMenu.setAnimStep(1);
			return;
		}
		if (EquipMenu.isKey9Held(false) && useSkill(1 + type)) {
			hero.setAnimation(SKILL9[type], 0);
			EquipMenu.setAnimStep(10);
			return;
		}
		boolean attacking = hero.action == ATTACK || hero.action == ATTACK2 || hero.action == AIR_ATTACK;
		hero.vx = 0;
		if (!attacking || !hero.onGround) {
			if (EquipMenu.isLeft(false)) {
				hero.vx = -WALK_SPEED;
				hero.left = true;
			} else if (EquipMenu.isRight(false)) {
				hero.vx = WALK_SPEED;
				hero.left = false;
			}
		}
		if (EquipMenu.isUp(true) && hero.onGround && !attacking) {
			hero.vy = JUMP_SPEED;
			hero.onGround = false;
		}
		if (hero.cooldown > 0) {
			hero.cooldown--;
		}
		if (attacking) {
			if (hero.frame == 1 && hero.timer == 0) {
				strike(hero, Assets.getAttack(), 40);
			}
			if (hero.onLastStep() && hero.timer >= 1) {
				// Holding 5 chains the next blow; letting go ends the chain.
				if (EquipMenu.isFire(false) && hero.onGround) {
					chain = !chain;
					hero.play(chain ? ATTACK2 : ATTACK);
					hero.frame = 0;
					hero.timer = 0;
				} else {
					hero.play(IDLE);
				}
			}
		} else if (EquipMenu.isFire(false) && hero.cooldown == 0) {
			hero.play(hero.onGround ? ATTACK : AIR_ATTACK);
			hero.cooldown = 2;
		} else if (hero.action == HURT) {
			if (hero.onLastStep()) {
				hero.play(IDLE);
			}
		} else if (!hero.onGround) {
			hero.play(JUMP);
		} else {
			hero.play(hero.vx != 0 ? WALK : IDLE);
		}
		hero.x += hero.vx;
		int[] box = hero.box();
		int side = hero.vx < 0 ? box[0] : box[2];
		if (hero.vx != 0 && (solid(side, box[1] + 4) || solid(side, box[3] - 4) || side < 0
				|| side >= mapWidth())) {
			hero.x -= hero.vx;
		}
		fall(hero);
		for (int i = 2; i < GameBase.actors.length; i++) {
			Actor a = GameBase.actors[i];
			if (!a.dead && (a.kind == Actor.DOOR && EquipMenu.isUp(true) || a.kind == Actor.EXIT) && hero.touches(a)) {
				if (a.param < 0) {
					// The town's way out is the world map.
					cMIDlet.canvas.loadResources();
					return;
				}
				// Going through a door opens the world map's node of the stage beyond.
				int[] ids = cMIDlet.canvas.mapIds;
				for (int n = 0; n < ids.length; n++) {
					if (ids[n] == a.param && EquipMenu.mapStates[n] == 10) {
						EquipMenu.mapStates[n] = 9;
					}
				}
				GameBase.stageId = a.param;
				GameBase.screen = 2;
				return;
			}
		}
	}

	private static boolean useSkill(int skill) {
		int cost = 10 + 5 * Assets.skillLevels[skill];
		if (Assets.skillLevels[skill] <= 0 || Assets.mp < cost) {
			return false;
		}
		Assets.mp -= cost;
		// A skill strikes every enemy on the screen.
		for (int i = 2; i < GameBase.actors.length; i++) {
			Actor a = GameBase.actors[i];
			int sx = (a.x >> 8) - GameBase.cameraX;
			if (sx > -16 && sx < 192) {
				hurt(a, Assets.getAttack() * (2 + Assets.skillLevels[skill]) / 2);
			}
		}
		return true;
	}

	/** Hits the enemies within reach in front of the attacker. */
	private static void strike(Actor hero, int power, int reach) {
		int[] box = hero.box();
		int from = hero.left ? box[0] - reach : box[0];
		int to = hero.left ? box[2] : box[2] + reach;
		for (int i = 2; i < GameBase.actors.length; i++) {
			Actor a = GameBase.actors[i];
			int[] b = a.box();
			if (b[0] < to && from < b[2] && b[1] < box[3] && box[1] < b[3]) {
				hurt(a, power);
			}
		}
	}

	/** Damage to an enemy or a boss: a hit counts in the combo, and the last one pays exp and gold. */
	static void hurt(Actor a, int power) {
		if (a.dead || a.hp <= 0 || a.kind != Actor.ENEMY && a.kind != Actor.BOSS) {
			return;
		}
		a.hp -= Math.max(1, power - a.param * 3);
		EquipMenu.countComboHit(0);
		if (a.kind == Actor.BOSS) {
			EquipMenu.setBossBar(Math.max(a.hp, 0), a.param);
		}
		if (a.hp > 0) {
			a.play(E_HURT);
			return;
		}
		a.play(E_DIE);
		int exp = (a.kind == Actor.BOSS ? 200 : 10) * a.param + GameBase.stageId / 100 * 5;
		int gold = (a.kind == Actor.BOSS ? 500 : 5) * a.param;
		EquipMenu.addFloatingText("\u7ECF\u9A8C+" + exp);
		EquipMenu.addFloatingText("\u91D1\u5E01+" + gold);
		Assets.addExp(exp);
		Assets.addGold(gold);
	}

	/** Damage to the hero, less his defence. */
	static void hurtHero(Actor hero, int power) {
		if (Assets.hp <= 0 || isPose(hero.animation)) {
			return;
		}
		Assets.hp -= Math.max(1, power - Assets.getDefense() / 2);
		if (hero.action != ATTACK && hero.action != ATTACK2) {
			hero.play(HURT);
		}
	}

	private void updateThing(Actor a, Actor hero) {
		int dx = (hero.x - a.x) >> 8;
		if (a.cooldown > 0) {
			a.cooldown--;
		}
		switch (a.kind) {
		case Actor.ENEMY:
		case Actor.BOSS:
			if (a.hp <= 0 || a.action == E_HURT && a.frame < 1) {
				break;
			}
			if (a.action == E_ATTACK) {
				if (a.frame == 1 && a.timer == 0 && Math.abs(dx) < 36 && a.touchesRow(hero)) {
					hurtHero(hero, (a.kind == Actor.BOSS ? 20 : 8) + 6 * a.param);
				}
				if (a.onLastStep() && a.timer >= 1) {
					a.play(E_WALK);
					a.cooldown = 30;
				}
			} else if (Math.abs(dx) < 28 && a.cooldown == 0 && a.touchesRow(hero)) {
				a.left = dx < 0;
				a.play(E_ATTACK);
			} else if (Math.abs(dx) < 140) {
				a.left = dx < 0;
				a.play(E_WALK);
				int step = (a.left ? -1 : 1) << 8;
				int[] box = a.box();
				if (Math.abs(dx) > 20 && !solid((a.left ? box[0] : box[2]) + (step >> 8), box[3] - 4)
						&& solid((a.left ? box[0] : box[2]) + (step >> 8), box[3] + 2)) {
					a.x += step;
				}
			}
			if (a.kind == Actor.BOSS && Math.abs(dx) < Draw.WIDTH) {
				EquipMenu.setBossBar(Math.max(a.hp, 0), a.param);
			}
			fall(a);
			break;
		case Actor.SPIKES:
			if (a.touches(hero) && a.cooldown == 0) {
				hurtHero(hero, Assets.maxHp() / 10);
				a.cooldown = 20;
			}
			break;
		case Actor.SPEARS:
			// Up for a second, down for a second; only raised spears hurt.
			if (++a.count >= 13) {
				a.count = 0;
				a.play(1 - a.action);
			}
			if (a.action == 1 && a.touches(hero) && a.cooldown == 0) {
				hurtHero(hero, Assets.maxHp() / 8);
				a.cooldown = 13;
			}
			break;
		case Actor.DARTS:
		case Actor.BALL:
			// Flies to and fro over param tiles.
			a.x += a.left ? -(3 << 8) : 3 << 8;
			if (++a.count >= Math.max(1, a.param) * GameState.TILE / 3) {
				a.count = 0;
				a.left = !a.left;
			}
			if (a.touches(hero) && a.cooldown == 0) {
				hurtHero(hero, 15 + GameBase.stageId / 100);
				a.cooldown = 15;
			}
			break;
		case Actor.GUN:
			if (a.cooldown == 0 && Math.abs(dx) < Draw.WIDTH) {
				a.cooldown = 50;
				spawnDart(a, dx < 0);
			}
			break;
		case Actor.DART:
			a.x += a.left ? -(4 << 8) : 4 << 8;
			if (a.touches(hero)) {
				hurtHero(hero, 20 + GameBase.stageId / 100);
				a.dead = true;
			} else if (++a.count > 60) {
				a.dead = true;
			}
			break;
		case Actor.BRIDGE:
			// Gives way a second after the hero steps on it.
			if (a.count > 0 || standsOn(hero, a)) {
				if (++a.count > 13) {
					a.y += 4 << 8;
					if ((a.y >> 8) > mapHeight() + 32) {
						a.dead = true;
					}
				}
			}
			break;
		case Actor.PLATFORM:
			// Rises and sinks over param tiles, carrying the hero.
			int vy = a.left ? -(1 << 8) : 1 << 8;
			if (standsOn(hero, a)) {
				hero.y += vy;
			}
			a.y += vy;
			if (++a.count >= Math.max(1, a.param) * GameState.TILE) {
				a.count = 0;
				a.left = !a.left;
			}
			break;
		case Actor.NPC:
			if (EquipMenu.isUp(true) && a.touches(hero)) {
				talkTo(a.param);
			}
			break;
		case Actor.TABLET:
			// The tablets of the five-element maps each hold one of the five flags and its dialog.
			for (int i = 0; i < FIVE_ELEMENTS.length; i++) {
				if (GameBase.stageId == FIVE_ELEMENTS[i] && EquipMenu.isUp(true) && a.touches(hero)) {
					EquipMenu.flags[i] = true;
					EquipMenu.openScene(13 + i, 0);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An NPC opens its screen: 12 the equipment smith, 13 the skill master, 14 the keeper of the
	 * training alley, 15 and 17 the item sellers, 16 the save keeper in town and 18 the one away
	 * from it; any other tells its story.
	 */
	private static void talkTo(int npc) {
		EquipMenu game = cMIDlet.canvas;
		switch (npc) {
		case 12:
			game.buildSmithMenu(true);
			break;
		case 13:
			game.buildSkillMenu(true);
			break;
		case 14:
			game.buildManagerMenu(true);
			break;
		case 15:
		case 17:
			game.initNpcMenu(true);
			break;
		case 16:
			game.buildStorageMenu(true);
			break;
		case 18:
			game.buildStorageMenu(false);
			break;
		default:
			EquipMenu.openScene(npc, 0);
			break;
		}
	}

	private static void spawnDart(Actor gun, boolean left) {
		Actor[] actors = GameBase.actors;
		for (int i = 2; i < actors.length; i++) {
			if (actors[i].kind == Actor.DART && actors[i].dead) {
				actors[i] = newDart(gun, left);
				return;
			}
		}
		Actor[] more = new Actor[actors.length + 1];
		System.arraycopy(actors, 0, more, 0, actors.length);
		more[actors.length] = newDart(gun, left);
		GameBase.actors = more;
	}

	private static Actor newDart(Actor gun, boolean left) {
		Actor dart = new Actor(Actor.DART, 0, gun.x, gun.y - (8 << 8), animationOf(Actor.DART, 0));
		dart.left = left;
		return dart;
	}

	private static boolean standsOn(Actor hero, Actor a) {
		int[] h = hero.box(), b = a.box();
		return hero.vy >= 0 && h[0] < b[2] && b[0] < h[2] && Math.abs(h[3] - b[1]) <= 4;
	}

	/** Gravity, and ground under the feet: solid tiles, bridges and platforms. */
	private static void fall(Actor a) {
		a.vy = Math.min(a.vy + GRAVITY, 12 << 8);
		a.y += a.vy;
		int[] box = a.box();
		a.onGround = false;
		if (a.vy >= 0) {
			if (solid(box[0] + 2, box[3]) || solid(box[2] - 2, box[3])) {
				a.y = ((box[3] / GameState.TILE) * GameState.TILE) << 8;
				a.vy = 0;
				a.onGround = true;
			} else if (a.kind == Actor.HERO) {
				for (int i = 2; i < GameBase.actors.length; i++) {
					Actor p = GameBase.actors[i];
					if (!p.dead && (p.kind == Actor.BRIDGE || p.kind == Actor.PLATFORM) && standsOn(a, p)) {
						a.y = p.box()[1] << 8;
						a.vy = 0;
						a.onGround = true;
					}
				}
			}
		} else if (solid(box[0] + 2, box[1]) || solid(box[2] - 2, box[1])) {
			a.vy = 0;
		}
		if ((a.y >> 8) > mapHeight() + 64 && a.kind == Actor.HERO) {
			Assets.hp = 0;
		}
	}

	static boolean solid(int px, int py) {
		if (px < 0 || py < 0) {
			return false;
		}
		int row = py / GameState.TILE, col = px / GameState.TILE;
		return row < GameState.cells.length && col < GameState.cells[row].length && GameState.cells[row][col] != 0;
	}

	static int mapWidth() {
		return GameState.cells.length == 0 ? Draw.WIDTH : GameState.cells[0].length * GameState.TILE;
	}

	static int mapHeight() {
		return GameState.cells.length * GameState.TILE;
	}

	/** Draws every actor at its place on the screen, mirrored when it faces left. */
	public static void drawAll() {
		Actor[] actors = GameBase.actors;
		for (int i = actors.length - 1; i >= 0; i--) {
			if (i != 1) {
				draw(actors[i]);
			}
			if (i == 0 && actors.length > 1) {
				draw(actors[1]);
			}
		}
	}

	private static void draw(Actor a) {
		AnimFrame anim = a.anim();
		if (a.dead || anim == null || anim.image == null || anim.actions.length == 0) {
			return;
		}
		int action = Math.min(a.action, anim.actions.length - 1);
		int steps = anim.actionLengths[action];
		if (steps <= 0) {
			return;
		}
		int f = anim.actions[action][(a.frame % steps) << 1] & 0xFF;
		if (f >= anim.frames.length) {
			return;
		}
		byte[] parts = anim.frames[f];
		int sx = (a.x >> 8) - GameBase.cameraX + a.offset[0];
		int sy = (a.y >> 8) - GameBase.cameraY + a.offset[1];
		for (int p = 0; p + 3 < parts.length; p += 4) {
			int m = (parts[p] & 0xFF) << 2;
			int mx = anim.modules[m] & 0xFF, my = anim.modules[m + 1] & 0xFF;
			int mw = anim.modules[m + 2] & 0xFF, mh = anim.modules[m + 3] & 0xFF;
			int dx = parts[p + 1], dy = parts[p + 2];
			if (a.left) {
				Draw.drawRegionFlipped(GameBase.graphics, anim.image, sx - dx - mw, sy + dy, mw, mh, mx, my);
			} else {
				Draw.drawRegion(GameBase.graphics, anim.image, sx + dx, sy + dy, mw, mh, mx, my);
			}
		}
	}

	/** Empties the stage from actor from on. */
	public static void clear(int from) {
		if (GameBase.actors.length > from) {
			Actor[] kept = new Actor[from];
			System.arraycopy(GameBase.actors, 0, kept, 0, from);
			GameBase.actors = kept;
		}
	}

	/** Lets go of every animation's image. */
	public static void releaseAll() {
		for (int i = 0; i < GameBase.animations.length; i++) {
			if (GameBase.animations[i] != null) {
				GameBase.animations[i].image = null;
			}
		}
	}
}
