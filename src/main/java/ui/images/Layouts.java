package ui.images;

/**
 * A layout profile kept with the settings: whether it is active, its name and index,
 * and a key and secret (Settings stores those two encrypted). capture() marks a profile
 * as stored; serialize() gives it as text, without key and secret.
 */
public class Layouts implements Cloneable {
	private boolean active;
	private boolean saved;
	private String name = "";
	private int index;
	private String key = "";
	private String secret = "";

	public boolean isActive() {
		return active;
	}

	public void setActive( boolean onOff ) {
		active = onOff;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex( int index ) {
		this.index = index;
	}

	public String getKey() {
		return key;
	}

	public void setKey( String key ) {
		this.key = key;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret( String secret ) {
		this.secret = secret;
	}

	public boolean isSaved() {
		return saved;
	}

	public String serialize() {
		return ( active ? "+" : "-" ) + name + ":" + index;
	}

	public static void capture( Layouts layouts ) {
		layouts.saved = true;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch ( CloneNotSupportedException e ) {
			throw new AssertionError( e );
		}
	}
}
