package org.priverel.elems;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.priverel.ipod.BAS;

/**
 * The player database: the root chunk 'pldb', holding the list chunks
 * 'tlst' (tracks), 'alst' (albums) and 'plst' (playlists).
 */
public class Database extends Element {

	public Database() {
		tag = "pldb";
	}

	@Override
	boolean isContainer() {
		return true;
	}

	@Override
	public void decodeRecursively(BAS in) throws IOException {
		String t = peekTag(in);
		if (!"pldb".equals(t))
			throw new IOException("Not a player database: '" + t + "'");
		children.clear();
		super.decodeRecursively(in);
	}

	public List findElementsByClass(Class c) {
		List<Element> list = new ArrayList<Element>();
		collect(list, c);
		return list;
	}

	public List findAllElements() {
		return findElementsByClass(null);
	}

	/** The playlist list, or null if the database has none. */
	public ListHeader getPlaylistHeader() {
		for (Element e : children)
			if ("plst".equals(e.tag))
				return (ListHeader) e;
		return null;
	}

	/** The whole tree, one element a line. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		dump(this, sb, "");
		return sb.toString();
	}

	private static void dump(Element e, StringBuilder sb, String indent) {
		sb.append(indent).append(e.describe()).append('\n');
		for (Element c : e.children)
			if (!(c instanceof DataItem))
				dump(c, sb, indent + "  ");
	}
}
