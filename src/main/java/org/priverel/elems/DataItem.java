package org.priverel.elems;

import java.nio.charset.StandardCharsets;

/**
 * A data item ('data'): its header holds the type (little-endian int), its
 * body the UTF-8 text. Types: 1 title, 2 file path, 3 album, 4 artist, 5 genre.
 */
public class DataItem extends Element {

	int getType() {
		return header.length >= 4 ? toInt(header) : 0;
	}

	String getText() {
		return new String(data, StandardCharsets.UTF_8);
	}

	@Override
	String describe() {
		return "DataItem " + getType() + "=" + getText();
	}
}
