package ss.model;

/** A key preset; its name goes into the settings. */
public class Key {
	private final String name;

	Key(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
