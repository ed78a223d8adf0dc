// Stand-in for the TV receiver SDK's BView: a view on a screen of an app; it may take the
// focus, and the actions it does not handle go on to its parent.
package com.tivo.hme.bananas;

import com.tivo.hme.sdk.View;

public class BView extends View {
	final BApplication bapp;
	boolean focusable;

	public BView(BView parent, int x, int y, int w, int h) {
		this(parent.getBApp(), parent, x, y, w, h);
		BView screen = parent;
		while (!(screen instanceof BScreen)) {
			screen = (BView) screen.getParent();
		}
		((BScreen) screen).order.add(this);
	}

	BView(BApplication app, BView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);
		bapp = app;
	}

	public BApplication getBApp() {
		return bapp;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean handleAction(BView view, Object action) {
		return getParent() instanceof BView && ((BView) getParent()).handleAction(view, action);
	}
}
