// Stand-in for the TV receiver SDK's View: a rectangle in its parent with children, visibility
// and a resource to show. Nothing is drawn; Receiver prints what the views show. Key presses
// and events that a view does not handle go on to its parent (see BApplication, BKeyboard).
package com.tivo.hme.sdk;

import java.awt.Color;
import java.util.ArrayList;

public class View implements IHmeProtocol {
	View up;
	final ArrayList<View> kids = new ArrayList<View>();
	int x, y, w, h;
	boolean shown = true;
	Resource res;

	public View(View parent, int x, int y, int w, int h) {
		up = parent;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		if (parent != null) {
			parent.kids.add(this);
		}
	}

	public View getParent() {
		return up;
	}

	/** Takes the view out of its parent. */
	public void remove() {
		up.kids.remove(this);
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	/** The receiver moves the view there over the animation's time. */
	public void setLocation(int x, int y, Resource animation) {
		this.x = x;
		this.y = y;
	}

	public void setVisible(boolean visible) {
		shown = visible;
	}

	public void setResource(Resource resource) {
		res = resource;
	}

	public Resource getResource(Object name) {
		return new Resource(name, false);
	}

	public Resource createColor(Color color) {
		return new Resource(color, false);
	}

	public Resource createText(Object font, Object color, String text) {
		return new Resource(text, true);
	}

	public boolean handleKeyPress(int code, long rawcode) {
		return false;
	}

	public boolean handleEvent(HmeEvent event) {
		return false;
	}
}
