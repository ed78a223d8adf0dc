package org.priverel.elems;

/** A list chunk: 'tlst' of tracks, 'alst' of albums or 'plst' of playlists. */
public class ListHeader extends Element {

	@Override
	boolean isContainer() {
		return true;
	}
}
