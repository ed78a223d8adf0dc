package ui.images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jdom.Element;

import ss.xml.XmlNode;

/**
 * The program's fonts, made from the display's system font on first use: the table
 * and tree font in the face set by name (blank: the system face); dialog fonts plain
 * (default, text), bold (captions, group titles, values) and monospace. The table face
 * is kept with the settings. dispose() frees every font made.
 */
public class FontFactory {
	private static final String NODE = "font";
	private static FontFactory instance;
	private static String tableFace = "";
	private final Display display = Display.getDefault();
	private final List<Font> made = new ArrayList<Font>();
	private Font table, bold, mono;

	/** Returns the fonts made so far, or null when none was asked for */
	public static FontFactory getInstance() {
		return instance;
	}

	private static FontFactory fonts() {
		if (instance == null) {
			instance = new FontFactory();
		}
		return instance;
	}

	private Font make(String face, int style) {
		FontData data = display.getSystemFont().getFontData()[0];
		Font font = new Font(display, face.length() == 0 ? data.getName() : face, data.getHeight(), style);
		made.add(font);
		return font;
	}

	/** Sets the face of the table font; true when it changed (null keeps it) */
	public static boolean setFont(String face) {
		if (face == null || face.equals(tableFace)) {
			return false;
		}
		tableFace = face;
		if (instance != null) {
			instance.table = null;
		}
		return true;
	}

	public static void load(XmlNode props) {
		setFont(props.getAttribute(NODE, "name", tableFace));
	}

	public void save(Element root) {
		XmlNode.putAttribute(NODE, "name", tableFace, root);
	}

	public static Font getFont() {
		FontFactory f = fonts();
		if (f.table == null) {
			f.table = f.make(tableFace, SWT.NORMAL);
		}
		return f.table;
	}

	public static Font getTreeFont() {
		return getFont();
	}

	public static Font getDefaultFont() {
		return fonts().display.getSystemFont();
	}

	public static Font getPlainFont() {
		return getDefaultFont();
	}

	public static Font text() {
		return getPlainFont();
	}

	public static Font label() {
		FontFactory f = fonts();
		if (f.bold == null) {
			f.bold = f.make("", SWT.BOLD);
		}
		return f.bold;
	}

	public static Font group() {
		return label();
	}

	public static Font getValueFont() {
		return label();
	}

	public static Font getMonoFont() {
		FontFactory f = fonts();
		if (f.mono == null) {
			f.mono = f.make("gtk".equals(SWT.getPlatform()) ? "Monospace" : "Courier New", SWT.NORMAL);
		}
		return f.mono;
	}

	public static void dispose() {
		if (instance != null) {
			for (Font font : instance.made) {
				font.dispose();
			}
			instance = null;
		}
	}
}
