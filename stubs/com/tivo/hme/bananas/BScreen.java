// Stand-in for the TV receiver SDK's BScreen: a full-screen view with a below and a normal
// layer, the focused view (KEY_RIGHT moves the focus to the next focusable view) and the
// enter/exit hooks that the screen stack calls.
package com.tivo.hme.bananas;

import java.util.ArrayList;

public class BScreen extends BView {
	/** The screen's views in the order they were made. */
	final ArrayList<BView> order = new ArrayList<BView>();
	BView focused;
	private final BView below;
	private final BView normal;

	public BScreen(BApplication app) {
		super(app, null, 0, 0, 640, 480);
		below = new BView(this, 0, 0, getWidth(), getHeight());
		normal = new BView(this, 0, 0, getWidth(), getHeight());
	}

	public BView getBelow() {
		return below;
	}

	public BView getNormal() {
		return normal;
	}

	public void setFocus(BView view) {
		focused = view;
	}

	public boolean handleEnter(Object arg, boolean isReturn) {
		return true;
	}

	public boolean handleExit() {
		return true;
	}

	@Override
	public boolean handleKeyPress(int code, long rawcode) {
		if (code == KEY_RIGHT) {
			int at = order.indexOf(focused);
			for (int i = 1; i <= order.size(); i++) {
				BView next = order.get((at + i) % order.size());
				if (next.focusable) {
					focused = next;
					return true;
				}
			}
		}
		return super.handleKeyPress(code, rawcode);
	}
}
