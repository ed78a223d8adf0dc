package app.ui.images;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/** Copies all bytes of in to out and closes in (out stays open). */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
	}
}
