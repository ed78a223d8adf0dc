package ss.library;

/** A library source: its name (an XML name in the settings) and whether it is enabled. */
public class LibraryEntry {
	private final String name;
	private boolean enabled = true;

	LibraryEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
