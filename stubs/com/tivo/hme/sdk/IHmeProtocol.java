// Stand-in for the TV receiver SDK's IHmeProtocol: the key codes and the key-press action.
// The values are this stand-in's own; KEY_TIVO is 1, the code ScreenSaver gives its own events.
package com.tivo.hme.sdk;

public interface IHmeProtocol {
	int KEY_PRESS = 1;

	int KEY_TIVO = 1;
	int KEY_UP = 2;
	int KEY_DOWN = 3;
	int KEY_LEFT = 4;
	int KEY_RIGHT = 5;
	int KEY_SELECT = 6;
	int KEY_CLEAR = 7;
	/** A typed character; the rawcode is the character. */
	int KEY_CHAR = 8;
}
