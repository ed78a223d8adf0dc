package ss.model;

import ss.sync.Entry;

/** An entry that is a group of channels, listed by its title. */
public class Group2 extends Entry {
	private final String title;

	public Group2(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** A group is no endpoint: it has no folder slot of its own. */
	@Override
	public String getPath() {
		return "";
	}

	@Override
	public String toString() {
		return title;
	}
}
