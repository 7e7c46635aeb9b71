package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's resources. Numbers are big-endian; a text is a UTF-8 string with a two-byte
 * length before it, as DataInputStream.readUTF reads it. The loaders catch their own errors and
 * give null when a resource is missing.
 */
public final class StreamUtil {
	public static int readShort(InputStream in) throws IOException {
		int hi = in.read();
		int lo = in.read();
		if ((hi | lo) < 0) {
			return -1;
		}
		return (hi << 8) | lo;
	}

	public static int readBytes(InputStream in, byte[] buf, int off, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int n = in.read(buf, off + done, len - done);
			if (n < 0) {
				break;
			}
			done += n;
		}
		return done;
	}

	private static DataInputStream open(String path) {
		InputStream in = StreamUtil.class.getResourceAsStream(path);
		return in == null ? null : new DataInputStream(in);
	}

	/** The whole resource as one text. */
	public static String readResource(String path) {
		String[] lines = loadStrings(path);
		if (lines == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]);
			if (i + 1 < lines.length) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/** A count, then that many four-byte ints. */
	public static int[] loadInts(String path) {
		DataInputStream in = open(path);
		if (in == null) {
			return null;
		}
		try {
			int[] values = new int[in.readUnsignedShort()];
			for (int i = 0; i < values.length; i++) {
				values[i] = in.readInt();
			}
			in.close();
			return values;
		} catch (IOException e) {
			return null;
		}
	}

	/** A count, then that many texts. */
	public static String[] loadStrings(String path) {
		DataInputStream in = open(path);
		if (in == null) {
			return null;
		}
		try {
			String[] texts = readStrings(in);
			in.close();
			return texts;
		} catch (IOException e) {
			return null;
		}
	}

	private static String[] readStrings(DataInputStream in) throws IOException {
		String[] texts = new String[in.readUnsignedShort()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = in.readUTF();
		}
		return texts;
	}

	/** A count of groups, then each group as loadStrings reads it: group i holds the lines of dialog i. */
	public static String[][] loadDialog(String path) {
		DataInputStream in = open(path);
		if (in == null) {
			return null;
		}
		try {
			String[][] groups = new String[in.readUnsignedShort()][];
			for (int i = 0; i < groups.length; i++) {
				groups[i] = readStrings(in);
			}
			in.close();
			return groups;
		} catch (IOException e) {
			return null;
		}
	}

	/** The same layout as loadDialog: group i holds the texts of task i. */
	public static String[][] loadTexts(String path) {
		return loadDialog(path);
	}
}
