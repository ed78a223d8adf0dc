// Stand-in for the TV receiver SDK's BButton: a focusable view whose arrow keys send the
// actions given to setBarAndArrows (the bar itself is not drawn).
package com.tivo.hme.bananas;

public class BButton extends BView {
	/** The actions of KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT. */
	private Object[] arrows = new Object[4];

	public BButton(BView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);
	}

	public void setBarAndArrows(int barLeft, int barRight, Object left, Object right, Object up, Object down, boolean top) {
		arrows = new Object[] { up, down, left, right };
	}

	@Override
	public boolean handleKeyPress(int code, long rawcode) {
		int i = code - KEY_UP;
		if (i >= 0 && i < 4 && arrows[i] != null) {
			return handleAction(this, arrows[i]);
		}
		return super.handleKeyPress(code, rawcode);
	}
}
