// Stand-in for the TV receiver SDK's BKeyboard: an on-screen keyboard with a text field. Typed
// characters (KEY_CHAR) add to its text and KEY_CLEAR empties it; after each change it sends a
// KeyboardEvent with the text to itself and on up its parents. The keys are not shown.
package com.tivo.hme.bananas;

import java.awt.Point;

import com.tivo.hme.sdk.HmeEvent;
import com.tivo.hme.sdk.View;

public class BKeyboard extends BView {

	/** A keyboard layout (there is one here). */
	public static class Keyboard {
	}

	public static class KeyboardEvent extends HmeEvent {
		private final String value;

		KeyboardEvent(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final BText field;
	private String typed = "";

	public static Keyboard getStandardKeyboard(int type) {
		return new Keyboard();
	}

	public static Point getKeyboardSize(Keyboard keyboard, boolean tips, int fieldWidth) {
		return new Point(280, 200);
	}

	public BKeyboard(BView parent, int x, int y, int w, int h, Keyboard keyboard, boolean tips, int fieldWidth, boolean visible) {
		super(parent, x, y, w, h);
		setVisible(visible);
		setFocusable(true);
		field = new BText(this, 0, 0, w, 30);
	}

	@Override
	public boolean handleKeyPress(int code, long rawcode) {
		if (code == KEY_CHAR) {
			typed += (char) rawcode;
		} else if (code == KEY_CLEAR) {
			typed = "";
		} else {
			return super.handleKeyPress(code, rawcode);
		}
		field.setValue(typed);
		KeyboardEvent event = new KeyboardEvent(typed);
		for (View v = this; v != null && !v.handleEvent(event); v = v.getParent()) {
		}
		return true;
	}
}
