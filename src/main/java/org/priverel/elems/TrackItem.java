package org.priverel.elems;

/** A track ('trak'): its data items (type 2 is the ':'-separated file path). */
public class TrackItem extends Element {

	@Override
	boolean isContainer() {
		return true;
	}

	/** The text of the first data item of this type, or null. */
	public String getDataByType(int type) {
		for (Element e : children)
			if (e instanceof DataItem && ((DataItem) e).getType() == type)
				return ((DataItem) e).getText();
		return null;
	}
}
