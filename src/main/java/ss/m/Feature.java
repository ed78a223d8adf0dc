package ss.m;

/** A feature item of the TV search screen, listed by its name. */
public class Feature {
	private final String name;

	public Feature(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
