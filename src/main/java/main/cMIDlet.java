package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it makes the game canvas, shows it and runs its loop on a
 * thread of its own.
 */
public class cMIDlet extends MIDlet {
	public static EquipMenu canvas;
	public static cMIDlet midlet;
	public static MIDlet instance;

	protected void startApp() {
		if (canvas == null) {
			midlet = this;
			instance = this;
			canvas = new EquipMenu();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
		EquipMenu.pause();
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
