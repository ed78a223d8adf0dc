/*
 * Defines the fixed key presets as shared constants; since Key's constructor is package-private,
 * new presets can only be made inside ss.model, and each preset's toString is the name stored in
 * the settings.
 */
package ss.model;

/** The key presets. */
public class Keys {
	public static final Key PRESET_1 = new Key("preset1");
	public static final Key PRESET_2 = new Key("preset2");
	public static final Key PRESET_3 = new Key("preset3");
	public static final Key PRESET_4 = new Key("preset4");
	public static final Key PRESET_5 = new Key("preset5");
	public static final Key PRESET_6 = new Key("preset6");
	public static final Key PRESET_7 = new Key("preset7");
	public static final Key PRESET_8 = new Key("preset8");
	public static final Key PRESET_9 = new Key("preset9");
	public static final Key PRESET_10 = new Key("preset10");
	public static final Key PRESET_11 = new Key("preset11");
	/**
	 * Index i holds PRESET_(i+1), so ALL[0] is preset1 and ALL[10] is preset11.
	 */
	public static final Key[] ALL = { PRESET_1, PRESET_2, PRESET_3, PRESET_4, PRESET_5, PRESET_6,
			PRESET_7, PRESET_8, PRESET_9, PRESET_10, PRESET_11 };
}
