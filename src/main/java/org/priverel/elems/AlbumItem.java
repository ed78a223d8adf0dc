package org.priverel.elems;

/** An album ('albm'): its data items. */
public class AlbumItem extends Element {

	@Override
	boolean isContainer() {
		return true;
	}
}
