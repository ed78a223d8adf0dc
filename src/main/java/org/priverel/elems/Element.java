package org.priverel.elems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.priverel.ipod.BAS;

/**
 * A chunk of the player database: a 4-byte tag, the header length and the
 * total length (little-endian ints, both counted from the tag), the rest of
 * the header, then the body: child chunks for containers, raw data for
 * leaves. Unknown tags are kept as raw leaves, so encoding writes back what
 * was read.
 */
public class Element {

	String tag = "";
	/** Header bytes after the tag and the two lengths. */
	byte[] header = new byte[0];
	/** Body of a leaf. */
	byte[] data = new byte[0];
	final List<Element> children = new ArrayList<Element>();

	boolean isContainer() {
		return false;
	}

	public void decodeRecursively(BAS in) throws IOException {
		int start = in.pos;
		tag = new String(read(in, 4), StandardCharsets.ISO_8859_1);
		int hlen = toInt(read(in, 4)), tlen = toInt(read(in, 4));
		if (hlen < 12 || tlen < hlen || tlen - 12 > in.available())
			throw new IOException("Bad element '" + tag + "' at " + start);
		header = read(in, hlen - 12);
		int end = start + tlen;
		if (!isContainer()) {
			data = read(in, end - in.pos);
			return;
		}
		while (in.pos < end) {
			Element e = create(peekTag(in));
			e.decodeRecursively(in);
			children.add(e);
		}
		if (in.pos != end)
			throw new IOException("Element '" + tag + "' at " + start + " overruns its length");
	}

	public void encodeRecursively(OutputStream out) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (isContainer()) {
			for (Element e : children)
				e.encodeRecursively(body);
		} else
			body.write(data);
		int hlen = 12 + header.length;
		out.write(tag.getBytes(StandardCharsets.ISO_8859_1));
		out.write(toBytes(hlen));
		out.write(toBytes(hlen + body.size()));
		out.write(header);
		body.writeTo(out);
	}

	/** Adds the descendants of the given class (all of them for null) depth first. */
	void collect(List<Element> list, Class c) {
		for (Element e : children) {
			if (c == null || e.getClass() == c)
				list.add(e);
			e.collect(list, c);
		}
	}

	String describe() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" '").append(tag).append('\'');
		if (!isContainer())
			return sb.append(", ").append(data.length).append(" bytes").toString();
		for (Element e : children)
			if (e instanceof DataItem)
				sb.append(", ").append(((DataItem) e).getType()).append('=').append(((DataItem) e).getText());
		return sb.toString();
	}

	@Override
	public String toString() {
		return describe();
	}

	static Element create(String tag) {
		switch (tag) {
		case "tlst":
		case "alst":
		case "plst":
			return new ListHeader();
		case "trak":
			return new TrackItem();
		case "albm":
			return new AlbumItem();
		case "plyl":
			return new PlaylistItem();
		case "data":
			return new DataItem();
		default:
			return new Element();
		}
	}

	static String peekTag(BAS in) throws IOException {
		in.mark(4);
		byte[] b = read(in, 4);
		in.reset();
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	static byte[] read(BAS in, int n) throws IOException {
		byte[] b = new byte[n];
		if (in.read(b) != n)
			throw new IOException("Database ends early at " + in.pos);
		return b;
	}

	static int toInt(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	static byte[] toBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}
}
