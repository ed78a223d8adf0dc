/*
 * Tests the statistics and viewer windows on a real SWT display. Class setup points Settings at a
 * temporary folder and loads it, loads icons when needed, and creates the idle pump and the main
 * window only when none exists yet. Each test opens its window through a static accessor, checks
 * that a second call returns the same instance, and reads label texts by child index. Each test
 * closes its window in a finally block. Teardown clears only the Events instance and main window
 * that setup created itself.
 */
package app.stats;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import app.parser.Config;
import app.session.Controller;
import app.session.Settings;
import app.ui.MainWindow;
import ss.model.Channel;
import ss.sync.Entry;
import ss.transfer.PlayQueue;
import ss.x.ui.Events;
import ui.images.ImageHelper;

public class WindowsTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static MainWindow main;
	static boolean events;

	@BeforeClass
	public static void init() {
		// Settings are read from and written under the per-class temporary folder, so the tests do
		// not use the user's real settings.
		Settings.baseDir = tmp.getRoot().getPath() + "/";
		Settings.pendingRoot = Controller.getName();
		// A RuntimeException from loading is ignored, and the tests go on with whatever instance
		// the call left.
		try {
			Settings.loadInstance();
		} catch (RuntimeException e) {
		}
		// Icons are loaded only when absent or disposed, because another test class in the same
		// JVM may have loaded them already.
		if (ImageHelper.icons == null || ImageHelper.icons[0].isDisposed())
			ImageHelper.init(Display.getDefault());
		// the windows register with the idle pump, and their actions with the main window, which the program makes first
		events = Events.instance == null;
		// Remembers whether this class created Events, so that done() clears only an instance it
		// made.
		if (events)
			new Events(Controller.instance);
		// main stays null when a MainWindow already exists, and done() then leaves that window
		// alone.
		if (MainWindow.instance == null)
			main = new MainWindow(Display.getDefault());
	}

	@AfterClass
	public static void done() {
		if (events)
			Events.instance = null;
		if (main != null) {
			// Dispose listeners are removed first, because the other tests note that the main
			// shell's Dispose listener runs shutdown, which exits the JVM.
			for (Listener l : main.shell.getListeners(SWT.Dispose))
				main.shell.removeListener(SWT.Dispose, l);
			main.shell.dispose();
			MainWindow.instance = null;
		}
	}

	/**
	 * Sets the length of a new file without writing any content, so sizes such as 1 << 20 (1 MB)
	 * cost nothing to create.
	 */
	static File put(File dir, String name, long size) throws Exception {
		File f = new File(dir, name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(size);
		}
		return f;
	}

	/**
	 * Child i must be a Label, otherwise the cast throws ClassCastException.
	 */
	static String text(Composite c, int i) {
		return ((Label) c.getChildren()[i]).getText();
	}

	// Statistics window: rows per kind for both endpoints, their values follow the target folder's files on refresh; close
	@Test
	public void statsWindow() throws Exception {
		File target = tmp.newFolder("target");
		Settings.getInstance().entryPaths[1] = target.getPath();
		put(target, "a.mp3", 1 << 20);
		put(target, "b.mp3", 1 << 20);
		StatsWindow w = StatsWindow.show(true);
		Shell s = w.getShell2();
		try {
			assertSame(w, StatsWindow.show(false));
			// three header cells, then per kind: caption, endpoint 0, endpoint 1
			assertEquals("2 tracks, 2 MB", text(s, 3 + 3 * 5 + 2));
			// The seventh kind row (cells 22 and 23) holds the two endpoint paths.
			assertEquals(Entry.get(0).getPath(), text(s, 3 + 3 * 6 + 1));
			assertEquals(target.getPath(), text(s, 3 + 3 * 6 + 2));
			// Adding 2 << 20 bytes gives 1 + 1 + 2 = 4 MB over 3 tracks, which shows only after
			// refresh().
			put(target, "c.mp3", 2 << 20);
			w.refresh();
			assertEquals("3 tracks, 4 MB", text(s, 3 + 3 * 5 + 2));
		} finally {
			StatsWindow.close();
			// The endpoint path is reset, so later tests do not see this temporary target.
			Settings.getInstance().entryPaths[1] = "";
		}
		assertFalse(StatsWindow.isOpen());
		assertTrue(s.isDisposed());
	}

	/** Clicks the middle of the item with the mouse, as a user does. */
	static void click(ToolItem item) throws InterruptedException {
		Display d = item.getDisplay();
		Rectangle b = item.getBounds();
		// Display.post takes display coordinates, so the centre of the item's bounds is mapped
		// from its toolbar to the display.
		Point p = d.map(item.getParent(), null, b.x + b.width / 2, b.y + b.height / 2);
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event e = new Event();
			e.type = type;
			e.x = p.x;
			e.y = p.y;
			e.button = 1;
			d.post(e);
		}
		// Pumps for 500 ms so that the posted mouse events are dispatched and their handlers run,
		// sleeping 10 ms whenever the queue is empty.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
			if (!d.readAndDispatch())
				Thread.sleep(10);
	}

	// Viewer window: rows of the current playback, play and pause through the tool items, text panel and its menu, close
	@Test
	public void viewWindow() throws Exception {
		// At 16 bytes per millisecond (as the duration check in MainWindowCopyPlayTest shows),
		// 160000 bytes play 10000 ms, the value expected in row cell 9.
		Channel track = new Channel(put(tmp.getRoot(), "song.mp3", 160000));
		PlayQueue.instance.play(new Channel[] { track }, 1);
		ViewWindow w = ViewWindow.getOrCreate(1, true);
		Shell s = w.getShell();
		try {
			assertSame(w, ViewWindow.getOrCreate(1, false));
			Composite rows = (Composite) s.getChildren()[0];
			assertEquals("0", text(rows, 3));
			assertEquals("10000", text(rows, 9));
			// Play (item 0) is disabled while the track plays; pausing through item 1 enables it
			// and shows the current position in cell 7.
			assertFalse(w.toolItems[0].getEnabled());
			click(w.toolItems[1]);
			assertFalse(Config.current.isPlaying());
			assertTrue(w.toolItems[0].getEnabled());
			assertEquals("" + Config.current.getPosition(), text(rows, 7));
			click(w.toolItems[0]);
			assertTrue(Config.current.isPlaying());

			StyledText t = w.textPanel.getControl();
			w.textPanel.appendLine("hello");
			t.setSelection(0, 5);
			// Cut removes "hello", paste at 0 puts it back, copy takes it again, and the second
			// paste doubles it, leaving "hellohello" plus the delimiter from appendLine.
			w.cutItem.notifyListeners(SWT.Selection, new Event());
			assertFalse(t.getText().contains("hello"));
			t.setSelection(0);
			w.pasteItem.notifyListeners(SWT.Selection, new Event());
			t.setSelection(0, 5);
			w.copyItem.notifyListeners(SWT.Selection, new Event());
			t.setSelection(0);
			w.pasteItem.notifyListeners(SWT.Selection, new Event());
			assertEquals("hellohello" + t.getLineDelimiter(), t.getText()); // and no line of the item's id
		} finally {
			PlayQueue.instance.stop(true);
			ViewWindow.closeAll();
		}
		assertTrue(s.isDisposed());
		// with nothing playing, neither play nor pause is offered
		w = ViewWindow.getOrCreate(1, false);
		// Read before closeAll, because the tool items are disposed with the window.
		boolean offered = w.toolItems[0].getEnabled() || w.toolItems[1].getEnabled();
		ViewWindow.closeAll();
		assertNotSame(s, w.getShell());
		assertFalse(offered);
	}
}
