/*
 * Plays stages in the running game. The hero is placed by writing actor coordinates, then keys are
 * held or pressed until a check holds. The tests share one game in name order: a_ expects the
 * prologue's stage 1, f_ leaves by its door to stage 2, and later tests go to stages directly with
 * enterStage. Positions carry 8 fraction bits, so pixel x is x << 8, and actors[0] is the hero.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import unnamed.GameState;

/** Stage play: the map and its actors, the hero under the keys, enemies, traps, bosses, the HUD. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	@Before
	public void heroInPlay() throws Exception {
		if (GameBase.screen != 7) {
			GameDriver.newGameInPlay();
			// The prologue's later steps would move the hero on; these tests play the stages alone.
			SaveManager.chapter = 0;
		}
		// hp and mp are refilled so the damage of one test cannot end the next one's play.
		Assets.hp = Assets.maxHp;
		Assets.mp = Assets.maxMp;
	}

	@Test
	public void a_aStageLoadsItsMapHeroAndActors() throws Exception {
		assertEquals(1, GameBase.stageId);
		assertTrue(GameState.cells.length > 0);
		// More than two actors means at least one beyond slots 0 and 1, the slots find skips.
		assertTrue(GameBase.actors.length > 2);
		assertNotNull(GameBase.actors[0].anim().image);
		assertTrue(GameBase.actors[0].onGround);
		String hud = GameDriver.drawn();
		assertTrue(hud.indexOf("\u83DC\u5355") >= 0 && hud.indexOf("\u79D8\u7C4D") >= 0);
	}

	@Test
	public void b_theHeroWalksJumpsAndTheCameraFollows() throws Exception {
		final Actor hero = GameBase.actors[0];
		hero.x = 200 << 8;
		final int x = hero.x;
		// From pixel 200, the hero must pass 216 within 3 seconds. The camera settles 88 pixels
		// left of him: a hero at pixel 230 gives cameraX 142. One UP press lifts him at once, and
		// he must land at the same y.
		assertTrue(GameDriver.holdUntil(GameDriver.RIGHT, () -> hero.x > x + (16 << 8), 3000));
		assertFalse(hero.left);
		assertTrue(GameDriver.holdUntil(0, () -> GameBase.cameraX == (hero.x >> 8) - 88, 1000));
		final int ground = hero.y;
		GameDriver.press(GameDriver.UP);
		assertTrue(hero.y < ground);
		assertTrue(GameDriver.holdUntil(0, () -> hero.y == ground, 3000));
	}

	@Test
	public void ba_aLongStageIsCrossedOnFoot() throws Exception {
		final Actor hero = GameBase.actors[0];
		hero.x = 280 << 8;
		// Walking from pixel 280 must pass 400 within 8 seconds.
		assertTrue(GameDriver.holdUntil(GameDriver.RIGHT, () -> hero.x > 400 << 8, 8000));
	}

	/** Puts the hero just before the first enemy, facing it, and gives the enemy hp. */
	private static Actor faceAnEnemy(int hp) {
		Actor hero = GameBase.actors[0];
		Actor enemy = GameDriver.find(Actor.ENEMY);
		enemy.hp = hp;
		// Twenty pixels left of the enemy and facing right, so held FIRE blows land.
		hero.x = enemy.x - (20 << 8);
		hero.left = false;
		return enemy;
	}

	@Test
	public void c_blowsKillAnEnemyForExpGoldAndACombo() throws Exception {
		final Actor enemy = faceAnEnemy(1);
		int gold = Assets.gold;
		// Adding level * 100000 counts a level-up, which resets exp, as a gain: level 30 with 500
		// exp counts as 3000500.
		int exp = Assets.exp + Assets.level * 100000;
		assertTrue(GameDriver.holdUntil(GameDriver.FIRE, () -> enemy.hp <= 0, 3000));
		assertTrue(Assets.gold > gold);
		assertTrue(Assets.exp + Assets.level * 100000 > exp);
		assertTrue(GameDriver.shows("\u91D1\u5E01+"));
		// The prologue's profile stays at its level, with its exp bar inside the HUD.
		assertEquals(30, Assets.level);
		assertTrue(Assets.exp < Assets.expToLevel());
	}

	@Test
	public void ca_aStruckEnemyFightsOn() throws Exception {
		final Actor enemy = faceAnEnemy(100000);
		// With huge hp the enemy survives the blows, must show its hurt action, and then attack
		// within 6 seconds.
		assertTrue(GameDriver.holdUntil(GameDriver.FIRE, () -> enemy.action == Animator.E_HURT, 3000));
		assertTrue(GameDriver.holdUntil(0, () -> enemy.action == Animator.E_ATTACK, 6000));
		enemy.hp = 1;
	}

	@Test
	public void d_enemiesAndTrapsHurtTheHero() throws Exception {
		Actor hero = GameBase.actors[0];
		final int full = Assets.hp;
		// Standing on spikes must cost hp within 2 seconds. Sixteen pixels before an enemy, its
		// attack must cost hp within 6.
		hero.x = GameDriver.find(Actor.SPIKES).x;
		assertTrue(GameDriver.holdUntil(0, () -> Assets.hp < full, 2000));
		Assets.hp = full;
		hero.x = GameDriver.find(Actor.ENEMY).x - (16 << 8);
		assertTrue(GameDriver.holdUntil(0, () -> Assets.hp < full, 6000));
	}

	@Test
	public void e_starAndPoundUseTheQuickItems() throws Exception {
		Assets.itemCounts[20] = 1;
		Assets.leftSlot = 20;
		Assets.hp = 1;
		// Key code 42 is the MIDP star key. It uses the left quick item, and the last one leaves
		// the slot at -1.
		GameDriver.press(42);
		assertTrue(Assets.hp > 1);
		assertEquals(0, Assets.itemCounts[20]);
		assertEquals(-1, Assets.leftSlot);
	}

	@Test
	public void f_aDoorLeadsToTheNextStageWhereABossShowsItsBar() throws Exception {
		// The door leads to stage 2. drawn() records a 3-pixel-high fillRect at y 181 as the boss
		// bar, and a boss at 10 hp must fall to held blows.
		GameDriver.standAt(Actor.DOOR);
		GameDriver.expectScreen(7, 10000);
		assertEquals(2, GameBase.stageId);
		final Actor boss = GameDriver.find(Actor.BOSS);
		Actor hero = GameBase.actors[0];
		hero.x = boss.x - (40 << 8);
		hero.left = false;
		Thread.sleep(300);
		assertTrue(GameDriver.shows("boss bar"));
		boss.hp = 10;
		assertTrue(GameDriver.holdUntil(GameDriver.FIRE, () -> boss.hp <= 0, 5000));
	}

	@Test
	public void g_skillsCostMpAndStrikeTheScreen() throws Exception {
		GameDriver.enterStage(3);
		Actor enemy = GameDriver.find(Actor.ENEMY);
		GameBase.actors[0].x = enemy.x - (60 << 8);
		Thread.sleep(200);
		int mp = Assets.mp;
		int hp = enemy.hp;
		// Key code 55 is the MIDP 7 key. From 60 pixels away, its skill must cost mp and hurt the
		// enemy.
		GameDriver.press(55);
		assertTrue(Assets.mp < mp);
		assertTrue(enemy.hp < hp);
	}

	@Test
	public void ga_theBodyOfTheWornWeaponComesBackAfterASkill() throws Exception {
		final Actor hero = GameBase.actors[0];
		// Waits out any pose first. Item 7 worn in slot 1 gives animation 36 on leaving the status
		// menu. The skill's pose must give way back to 36, with actors[1] on 37.
		assertTrue(GameDriver.holdUntil(0, () -> !Animator.isPose(hero.animation), 5000));
		// A sword is worn; leaving the status menu dresses the hero in its set.
		Assets.itemCounts[7] = 1;
		Assets.equipSlots[1] = 7;
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(17, 2000);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(7, 2000);
		assertEquals(36, hero.animation);
		GameDriver.press(55);
		assertTrue(Animator.isPose(hero.animation));
		assertTrue(GameDriver.holdUntil(0, () -> !Animator.isPose(hero.animation), 5000));
		assertEquals(36, hero.animation);
		assertEquals(37, GameBase.actors[1].animation);
	}

	@Test
	public void h_aGunShootsDartsAndABridgeGivesWay() throws Exception {
		// On stage 302 a gun must add a dart actor within 6 seconds. On stage 801 the hero is set
		// 20 pixels above a bridge, which must die within 5.
		GameDriver.enterStage(302);
		Actor gun = GameDriver.find(Actor.GUN);
		GameBase.actors[0].x = gun.x - (60 << 8);
		assertTrue(GameDriver.holdUntil(0, () -> {
			for (Actor a : GameBase.actors) {
				if (a.kind == Actor.DART) {
					return true;
				}
			}
			return false;
		}, 6000));
		GameDriver.enterStage(801);
		final Actor bridge = GameDriver.find(Actor.BRIDGE);
		GameBase.actors[0].x = bridge.x;
		GameBase.actors[0].y = bridge.y - (20 << 8);
		assertTrue(GameDriver.holdUntil(0, () -> bridge.dead, 5000));
	}

	@Test
	public void i_aStageWithoutADoorPictureLeadsOnAtItsRightEnd() throws Exception {
		// On each stage, any door actor must have an image, and a door or an exit must exist.
		// Afterwards, on 401, the last one entered, walking right from 40 pixels before the map's
		// end must lead to stage 501.
		int[] stages = {301, 302, 306, 801, 1101, 1104, 401};
		for (int stage : stages) {
			GameDriver.enterStage(stage);
			GameDriver.talkThrough();
			boolean wayOn = false;
			for (int a = 2; a < GameBase.actors.length; a++) {
				Actor thing = GameBase.actors[a];
				assertTrue(stage + " draws its door", thing.kind != Actor.DOOR || thing.anim().image != null);
				wayOn |= thing.kind == Actor.DOOR || thing.kind == Actor.EXIT;
			}
			assertTrue(stage + " leads on", wayOn);
		}
		GameBase.actors[0].x = (Animator.mapWidth() - 40) << 8;
		GameDriver.holdUntil(GameDriver.RIGHT, () -> GameBase.screen != 7, 5000);
		GameDriver.expectStage(501, 10000);
	}
}
