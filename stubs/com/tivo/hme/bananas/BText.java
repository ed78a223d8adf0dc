// Stand-in for the TV receiver SDK's BText: a view that shows a text value (empty at first).
package com.tivo.hme.bananas;

public class BText extends BView {

	public BText(BView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);
		setValue("");
	}

	/** Alignment flags: nothing is drawn here. */
	public void setFlags(int flags) {
	}

	/** Drop shadow: nothing is drawn here. */
	public void setShadow(boolean shadow) {
	}

	public void setValue(Object value) {
		setResource(createText(null, null, String.valueOf(value)));
	}
}
