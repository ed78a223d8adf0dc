package ss.library;

/** The kinds of library source. */
public enum Source {
	LIBRARY("library");

	public final String name;

	Source(String name) {
		this.name = name;
	}

	public static int size() {
		return values().length;
	}
}
