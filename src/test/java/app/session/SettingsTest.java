/*
 * Checks Settings against a settings file kept in a temporary folder. Values written at save are
 * read back through XmlNode, and malformed or unreadable entries give defaults. Setters are
 * checked to clamp, keep or reject values outside their ranges. Most tests build a fresh Settings,
 * and those that change the loaded instance restore it. Window state is tried with real shells on
 * the default display, and the private encode and decode methods are reached by reflection.
 */
package app.session;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.jdom.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import ss.ui.layout.LayoutState;
import ss.util.config.ConfigFiles;
import ss.xml.*;

/** The settings file, Settings' own rules and its encrypted fields. */
public class SettingsTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		Settings.baseDir = tmp.getRoot().getPath() + "/";
		Settings.pendingRoot = Controller.getName();
		try { Settings.loadInstance(); } catch (RuntimeException e) {}
	}

	/** Stored at quit (Settings.save) into the group's file; read back at start (XmlNode). */
	@Test
	public void savedAtQuitAndReadAtStart() throws Exception {
		LayoutState layout = Settings.getInstance().layoutState;
		// The old widths go back in finally so later tests see the loaded layout.
		int[] old = layout.widths;
		try {
			layout.widths = new int[] { 11, 22, 33, 44 };
			Settings.save();
		} finally {
			layout.widths = old;
		}
		// The file is named after Controller's group name, with .xml, inside the data directory.
		File file = new File(Settings.getDataDirectory(), Controller.getName() + ".xml");
		assertTrue(file.isFile());
		LayoutState read = new LayoutState();
		// A new XmlNode reads the saved file, so a fresh LayoutState loaded from it shows what was
		// written.
		read.load(new XmlNode());
		assertArrayEquals(new int[] { 11, 22, 33, 44 }, read.widths);

		// an unreadable file gives the defaults
		Files.writeString(file.toPath(), "<broken");
		// Once the file is broken, the reader is expected to find no element and to return the
		// given default.
		XmlNode broken = new XmlNode();
		assertNull(broken.getElement("layout"));
		assertTrue(broken.getBoolean("x", true));
	}

	/** Typed values of the settings file; malformed ones give the default */
	@Test
	public void settingsFileValues() throws Exception {
		String group = Controller.getName();
		Document doc = XmlParser.createDocument(group, group, "g");
		Element root = doc.getRootElement();
		XmlNode.putBoolean("b", true, root);
		XmlNode.putInt("i", 42, root);
		XmlNode.putInt("bad", 0, root);
		// The value attribute is overwritten with x1, which is no integer, so getInt must fall
		// back to its default of 7.
		root.getChild("bad").setAttribute("value", "x1");
		// 1 << 40 lies beyond int range, so the long must come back whole.
		XmlNode.putLong("l", 1L << 40, root);
		XmlNode.putColor(root, "c", new RGB(1, 2, 3));
		XmlNode.putAttribute("a", "k", "v", root);
		// Writes the document as the group's file, which the new XmlNode then reads.
		ConfigFiles.save(doc, group);

		XmlNode n = new XmlNode();
		assertTrue(n.getBoolean("b", false));
		assertEquals(42, n.getInt("i", 0));
		assertEquals(7, n.getInt("bad", 7));
		assertEquals(1L << 40, n.getLong("l", 0));
		assertEquals(new RGB(1, 2, 3), n.getColor("c", null));
		assertEquals("v", n.getAttribute("a", "k", "d"));
	}

	@Test
	public void schedule() {
		Settings s = new Settings();
		// setSchedule takes a unit, then a count. Scheduling starts disabled, so the interval is 0
		// and isDue stays true even right after the job's time is set.
		s.setSchedule(0, 5);
		assertEquals(0, s.getScheduleInterval()); // off
		assertTrue(s.isDue("job"));
		s.setValue("job", System.currentTimeMillis());
		assertTrue(s.isDue("job")); // every start while off
		s.setScheduleEnabled(true);
		// Unit 0 counts minutes: 5 × 60000 ms.
		assertEquals(5 * 60000L, s.getScheduleInterval());
		s.setSchedule(2, 0); // count out of range: kept
		// Unit 2 counts days, so the kept count 5 gives 5 × 86400000 ms.
		assertEquals(5 * 86400000L, s.getScheduleInterval());
		// 0 and 100 are refused while 99 is taken, so counts run from 1 to 99; unit 1 counts
		// hours.
		s.setSchedule(1, 100);
		assertEquals(5 * 3600000L, s.getScheduleInterval());
		s.setSchedule(1, 99);
		assertEquals(99 * 3600000L, s.getScheduleInterval());
		assertFalse(s.isDue("job"));
		// A job last run 100 hours ago is past the 99-hour interval.
		s.setValue("job", System.currentTimeMillis() - 100 * 3600000L);
		assertTrue(s.isDue("job"));
		s.setSchedule(1, 1);
		assertEquals(3600000L, s.getScheduleInterval());
		s.scheduleUnit = 9; // unknown unit in the file
		assertEquals(0, s.getScheduleInterval());
		s.setSchedule(7, 3); // unknown unit: count taken, scheduling off
		// Scheduling was on before, so the unknown unit turns it off; the earlier unit 9 stays in
		// place of 7.
		assertFalse(s.isScheduleEnabled());
		assertEquals(3, s.getScheduleCount());
		assertEquals(9, s.getScheduleUnit());
	}

	@Test
	public void widthAndViewModes() {
		Settings s = new Settings();
		// A new Settings starts in the combined width mode.
		assertTrue(s.isCombinedWidthMode());
		s.setWidthMode(1);
		assertTrue(s.isDefaultWidthMode());
		s.setWidthMode(2);
		assertTrue(s.isCustomWidthMode());
		// 0 and 4 lie outside the modes and throw NumberFormatException, leaving mode 2 set.
		for (int bad : new int[] { 0, 4 }) {
			try {
				s.setWidthMode(bad);
				fail();
			} catch (NumberFormatException e) {
				assertEquals(2, s.getWidthMode());
			}
		}
		// The table reads as bit flags, 1 for default widths and 2 for custom: mode 3 uses both
		// and mode 0 neither.
		boolean[] def = { false, true, false, true }, custom = { false, false, true, true };
		for (int m = 0; m < 4; m++) {
			assertEquals(def[m], Settings.usesDefaultWidths(m));
			assertEquals(custom[m], Settings.usesCustomWidths(m));
		}
		// setDefaultMode(0) is expected to throw AssertionError and to leave defaultMode at 2.
		try {
			s.setDefaultMode(0);
			fail();
		} catch (AssertionError e) {
			assertEquals(2, s.defaultMode);
		}

		// Each view mode has its own color; 2 is out of range and leaves the standard view.
		s.setViewMode(0);
		assertTrue(s.isStandardView());
		assertEquals(new RGB(207, 234, 254), s.getViewColor());
		s.setViewMode(2); // out of range: kept
		assertTrue(s.isStandardView());
		s.setViewMode(1);
		assertTrue(s.isAlternateView());
		assertEquals(new RGB(220, 220, 221), s.getViewColor());
	}

	@Test
	public void highlightsAndScale() {
		Settings s = new Settings();
		RGB white = new RGB(255, 255, 255);
		// setHighlights returns whether anything changed, and a new Settings has both highlights
		// on, so the first call gives false. A highlight turned off reads as white.
		assertFalse(s.setHighlights(true, true));
		assertTrue(s.setHighlights(false, true));
		assertEquals(white, s.getPrimaryHighlightColor());
		assertEquals(new RGB(204, 204, 255), s.getSecondaryHighlightColor());
		assertFalse(s.setHighlights(false, true));
		assertTrue(s.setHighlights(true, false));
		assertEquals(new RGB(204, 255, 204), s.getPrimaryHighlightColor());
		assertEquals(white, s.getSecondaryHighlightColor());

		// The scale percent is clamped to 0..100.
		s.setScalePercent(-5);
		assertEquals(0, s.getScalePercent());
		s.setScalePercent(150);
		assertEquals(100, s.getScalePercent());
		s.setScalePercent(40);
		assertEquals(40, s.getScalePercent());
	}

	static WindowState state(int x, int y, int w, int h) {
		return new WindowState(new Rectangle(x, y, w, h), false);
	}

	@Test
	public void windowState() {
		Display display = Display.getDefault();
		Settings s = new Settings();
		// The tests below set windowStates[0] directly and expect this key to read it.
		String key = Settings.WINDOW_KEY_0;
		Shell a = new Shell(display), b = new Shell(display);
		try {
			a.setBounds(30, 40, 300, 200);
			// With nothing saved under the key, restoring fails and the window counts as not
			// shown; a null shell also fails.
			assertFalse(s.restoreBounds(b, key)); // nothing saved
			assertFalse(s.restoreWindow(null, key));
			assertFalse(s.isWindowShown(key));
			// Marking a as shown stores its bounds, which restoreBounds copies onto b. An unknown
			// key restores nothing, and a null shell clears the shown flag.
			assertTrue(s.setWindowShown(key, a));
			assertTrue(s.isWindowShown(key));
			assertTrue(s.restoreBounds(b, key));
			assertEquals(a.getBounds(), b.getBounds());
			assertFalse(s.restoreWindow(b, "unknown"));
			s.setWindowShown(key, null);
			assertFalse(s.isWindowShown(key));

			Rectangle screen = display.getMonitors()[0].getBounds();
			// Bounds larger than the first monitor are restored but shrunk to fit it.
			s.windowStates[0] = state(5, 6, screen.width + 500, screen.height + 500);
			assertTrue(s.restoreWindow(b, key));
			assertTrue(b.getSize().x <= screen.width && b.getSize().y <= screen.height);

			b.setBounds(50, 60, 120, 90);
			Point size = b.getSize();
			s.windowStates[0] = state(7, 8, 500, 500);
			// The shell moves to the stored x and y and keeps its size. A stored location of 0, 0
			// is refused, and so is a full restore with a zero width.
			assertTrue(s.restoreWindowLocation(b, key));
			assertEquals(new Point(7, 8), b.getLocation());
			assertEquals(size, b.getSize());
			s.windowStates[0] = state(0, 0, 500, 500);
			assertFalse(s.restoreWindowLocation(b, key));
			s.windowStates[0] = state(7, 8, 0, 500);
			assertFalse(s.restoreWindow(b, key));
		} finally {
			a.dispose();
			b.dispose();
		}
	}

	/** encode: (blank) prefix + cipher text; decode cuts a 4-char prefix and decrypts */
	@Test
	public void encryptedFields() throws Exception {
		// encode and decode are private and static, so they are called by reflection with a null
		// target.
		Method encode = Settings.class.getDeclaredMethod("encode", String.class);
		Method decode = Settings.class.getDeclaredMethod("decode", String.class);
		encode.setAccessible(true);
		decode.setAccessible(true);
		String enc = (String) encode.invoke(null, "secret code");
		assertFalse(enc.contains("secret"));
		// The encoded text must not contain the plain words, and decoding it behind a
		// four-character prefix gives them back.
		assertEquals("secret code", decode.invoke(null, "PFX:" + enc));
		// Empty input stays empty, and null stays null in both directions.
		assertEquals("", encode.invoke(null, ""));
		assertNull(encode.invoke(null, (String) null));
		assertNull(decode.invoke(null, (String) null));
	}
}
