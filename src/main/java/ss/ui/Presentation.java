package ss.ui;

/**
 * Presentation constants of the settings: the element names of the plugins
 * (by plugin id; 4 is the visual effects, 8 the global shortcuts) and the presentation modes.
 */
public interface Presentation {
	String[] pluginTags = { "plugin0", "plugin1", "plugin2", "plugin3", "effects",
			"plugin5", "plugin6", "plugin7", "shortcuts" };

	/** Presentation modes; Normal is the default */
	enum Mode {
		Normal
	}
}
