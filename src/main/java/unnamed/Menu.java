package unnamed;

import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: one named track at a time, read from /name.mid. A track that cannot be read
 * or played stays silent.
 */
public final class Menu {
	private Player player;
	private String loaded;

	/** Prepares the named track without starting it. */
	public void load(String name, boolean loop, int count) {
		if (name.equals(loaded) && player != null) {
			return;
		}
		reset();
		try {
			InputStream in = getClass().getResourceAsStream("/" + name + ".mid");
			if (in != null) {
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
				player.setLoopCount(loop ? -1 : count);
				loaded = name;
			}
		} catch (Throwable e) {
			player = null;
		}
	}

	public void play(String name, boolean loop, int count) {
		load(name, loop, count);
		try {
			if (player != null) {
				player.start();
			}
		} catch (Throwable e) {}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable e) {}
	}

	public void reset() {
		stop();
		try {
			if (player != null) {
				player.close();
			}
		} catch (Throwable e) {}
		player = null;
		loaded = null;
	}

}
