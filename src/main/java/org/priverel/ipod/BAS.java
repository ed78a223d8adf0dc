package org.priverel.ipod;

/**
 * In-memory byte reader over a whole (decompressed) database file. Unlike a
 * stream, its position is public and no method throws a checked exception.
 */
public class BAS {

	private final byte[] buf;
	public int pos;
	private int mark;

	public BAS(byte[] buf) {
		this.buf = buf;
	}

	/** Fills b from the current position; returns the count read, -1 at the end. */
	public int read(byte[] b) {
		int n = Math.min(b.length, available());
		if (n <= 0)
			return b.length == 0 ? 0 : -1;
		System.arraycopy(buf, pos, b, 0, n);
		pos += n;
		return n;
	}

	public long skip(long n) {
		long k = Math.max(0, Math.min(n, available()));
		pos += k;
		return k;
	}

	public int available() {
		return buf.length - pos;
	}

	public void mark(int readLimit) {
		mark = pos;
	}

	public void reset() {
		pos = mark;
	}

	public void close() {
	}
}
