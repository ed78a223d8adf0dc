package org.priverel.elems;

/** A playlist ('plyl'): its data items (its name, and the paths of its tracks). */
public class PlaylistItem extends Element {

	@Override
	boolean isContainer() {
		return true;
	}
}
