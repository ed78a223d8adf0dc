// Stand-in for the TV receiver SDK's BList: a list of values with a focused row; it shows the
// rows around the focus (at most MAX_ROWS), each made by createRow, the focused one on a
// highlight bar. KEY_UP/KEY_DOWN move the focus; KEY_LEFT/KEY_RIGHT send the arrow actions
// given to setBarAndArrows, from the focused row.
package com.tivo.hme.bananas;

import java.awt.Color;
import java.util.ArrayList;

public abstract class BList extends BView {
	public static int MAX_ROWS = 10;

	private final ArrayList<Object> elements = new ArrayList<Object>();
	private final ArrayList<BView> rows = new ArrayList<BView>();
	private final int rowHeight;
	private int focus = -1;
	private int top;
	private Object left;
	private Object right;

	public BList(BView parent, int x, int y, int w, int h, int rowHeight) {
		super(parent, x, y, w, h);
		this.rowHeight = rowHeight;
		setFocusable(true);
	}

	public void setBarAndArrows(int barLeft, int barRight, Object left, Object right) {
		this.left = left;
		this.right = right;
	}

	protected abstract void createRow(BView parent, int index);

	public void add(Object value) {
		elements.add(value);
		if (focus < 0) {
			focus = 0;
		}
		refresh();
	}

	public void clear() {
		elements.clear();
		focus = -1;
		refresh();
	}

	public Object get(int index) {
		return elements.get(index);
	}

	public int size() {
		return elements.size();
	}

	public int getFocus() {
		return focus;
	}

	/** Makes the shown rows again. */
	public void refresh() {
		for (BView row : rows) {
			row.remove();
		}
		rows.clear();
		int count = Math.max(1, Math.min(getHeight() / rowHeight, MAX_ROWS));
		top = Math.max(0, Math.min(top, focus));
		if (focus >= top + count) {
			top = focus - count + 1;
		}
		for (int i = top; i < top + count && i < elements.size(); i++) {
			BView row = new BView(this, 0, (i - top) * rowHeight, getWidth(), rowHeight);
			if (i == focus) {
				row.setResource(createColor(Color.blue));
			}
			rows.add(row);
			createRow(row, i);
		}
	}

	@Override
	public boolean handleKeyPress(int code, long rawcode) {
		if ((code == KEY_UP || code == KEY_DOWN) && focus >= 0) {
			focus = Math.max(0, Math.min(size() - 1, code == KEY_UP ? focus - 1 : focus + 1));
			refresh();
			return true;
		}
		Object action = code == KEY_LEFT ? left : code == KEY_RIGHT ? right : null;
		if (action != null) {
			return handleAction(focus >= 0 ? rows.get(focus - top) : this, action);
		}
		return super.handleKeyPress(code, rawcode);
	}
}
