/*
 * Drives one running game through GameDriver key presses and screen waits, then checks the static
 * state that GameBase and cMIDlet share. The tests run in name order because each one picks up the
 * game where the last one left it. Only a starts the game, and g ends the MIDlet, so g has to stay
 * last in the sort.
 */
package main;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start of the game as a player meets it, in one JVM: splash, music prompt, loading, title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void a_splashThenMusicPromptWhoseLeftKeyTurnsMusicOn() throws Exception {
		// The later tests reuse the game started here and never call start again.
		GameDriver.start();
		GameDriver.expectScreen(8, 10000);
		assertTrue(GameDriver.shows("\u662F\u5426\u5F00\u542F\u97F3\u4E50\uFF1F"));
		GameDriver.press(GameDriver.LSK);
		assertTrue(GameBase.soundOn);
	}

	@Test
	public void b_loadingPlaysTheIntroThatSkipReachesTheTitle() throws Exception {
		GameDriver.expectScreen(4, 10000);
		assertTrue(GameDriver.shows("\u8DF3\u8FC7"));
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(5, 5000);
	}

	@Test
	public void c_titleMenuCyclesItsFiveEntries() throws Exception {
		GameDriver.toTitle();
		// Setting the index directly gives a known starting entry, whatever the previous test
		// left.
		GameBase.menuIndex = 1;
		assertTrue(GameDriver.shows("\u5F00\u59CB\u6E38\u620F"));
		GameDriver.press(GameDriver.DOWN);
		assertEquals(2, GameBase.menuIndex);
		assertTrue(GameDriver.shows("\u6E38\u620F\u8BBE\u7F6E"));
		// Two UP presses from 2 pass through 1 and then wrap to 5, which proves the menu cycles
		// over five entries.
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		assertEquals(5, GameBase.menuIndex);
		assertTrue(GameDriver.shows("\u9000\u51FA\u6E38\u620F"));
	}

	@Test
	public void d_settingsToggleTheSoundAndBackReturns() throws Exception {
		GameDriver.toTitle();
		GameBase.menuIndex = 2;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(11, 2000);
		// Recording the value first lets the check hold whether a left the sound on or off.
		boolean before = GameBase.soundOn;
		GameDriver.press(GameDriver.FIRE);
		assertEquals(!before, GameBase.soundOn);
		// The label the test expects follows the state the toggle produced.
		assertTrue(GameDriver.shows(GameBase.soundOn ? "\u5F00\u542F" : "\u5173\u95ED"));
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(5, 2000);
	}

	@Test
	public void e_helpAndAboutShowTheirTextAndScroll() throws Exception {
		GameDriver.toTitle();
		GameBase.menuIndex = 3;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(11, 2000);
		assertTrue(GameDriver.shows("5\u952E\u6216\u786E\u5B9A\u952E"));
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(5, 2000);
		GameBase.menuIndex = 4;
		GameDriver.press(GameDriver.FIRE);
		assertTrue(GameDriver.shows("\u6E38\u620F\u7C7B\u578B"));
		// An indexOf result below zero means the text is absent from what was drawn.
		assertTrue(GameDriver.drawn().indexOf("\u6E38\u620F\u540D\u79F0") < 0);
		GameDriver.press(GameDriver.RSK);
		GameDriver.expectScreen(5, 2000);
	}

	@Test
	public void f_anInterruptionPausesTheLoopAndResumes() throws Exception {
		GameDriver.toTitle();
		// Calling the canvas's notify methods directly stands in for the system hiding and showing
		// it.
		cMIDlet.canvas.hideNotify();
		assertTrue(GameBase.paused);
		cMIDlet.canvas.showNotify();
		assertFalse(GameBase.paused);
	}

	@Test
	public void g_exitEndsTheLoopAndTheMidlet() throws Exception {
		GameDriver.toTitle();
		GameBase.menuIndex = 5;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.expectScreen(0, 2000);
		// This pause gives the MIDlet time to end after screen 0 before its context is looked up.
		Thread.sleep(300);
		assertNull(org.microemu.MIDletBridge.getMIDletContext(cMIDlet.midlet));
	}
}
