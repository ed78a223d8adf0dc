/*
 * Exercises one main window, built as Controller.main builds it, across tests run in name order:
 * j1, j2, j5, then the j6 quit test before the j6 shutdown test. The window, the count of answered
 * dialogs and the library tracks carry over from test to test. Dialogs are answered by timers
 * armed before the action that opens them. main() is the entry point of a child JVM started by the
 * shutdown test. It sets the bounds, sash weights and a column width, drops a file, and prints the
 * stored window state from a shutdown hook. It then quits through the menu with Yes.
 */
package app.ui;

import static app.session.Hotkeys.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import app.session.Controller;
import app.session.Settings;
import app.ui.table.ItemTable;
import app.ui.table.TrackRow;
import app.ui.widgets.ToolBar2;
import ss.library.Library;
import ss.license.Checks;
import ss.model.CacheFlags;
import ss.model.CacheManager;
import ss.model.Channel;
import ss.model.Playlist;
import ss.sync.Registry;
import ss.ui.dnd.DragData;
import ss.xml.WindowState;
import ss.xml.XmlNode;
import ui.images.ImageHelper;

/** Start, browse, view and quit, on one main window built the way Controller.main builds it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowUiTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static Display display;
	static MainWindow window;
	/**
	 * Counts dialogs closed by answer(): one at start, and two more in the quit test, giving 3.
	 */
	static int answered;
	static File music;

	@BeforeClass
	public static void start() throws Exception
	{
		open(tmp.getRoot().getPath());
		music = tmp.newFolder("music"); // the data folder is also the cache folder, emptied at times
	}

	/** Controller.main's start; the trial question is answered with its default. */
	static void open(String dir) throws Exception
	{
		Settings.baseDir = dir + "/";
		Settings.pendingRoot = Controller.getName();
		try {
			Settings.loadInstance();
		} catch (RuntimeException e) {
		}
		display = Display.getDefault();
		ImageHelper.init(display);
		window = new MainWindow(display);
		// Armed before open(), so it closes the trial question that j1 counts.
		answer(SWT.NO);
		window.open();
		pump(0);
	}

	/** Quits with File > Quit, answered Yes, in this JVM (which exits), printing what it stored; a dropped file is listed. */
	public static void main(String[] args) throws Exception
	{
		open(args[0]);
		// These bounds appear in the child's output as "bounds 30,40,700,500,0,".
		window.shell.setBounds(30, 40, 700, 500);
		((SashForm) window.mainSash.getParent()).setWeights(new int[] { 40, 60 });
		// The column width 123 is checked in settings.xml as widths="123,.
		window.trackTable.getTable().getColumn(0).setWidth(123);
		File dropped = new File(args[0], "music/dropped.mp3");
		dropped.getParentFile().mkdir();
		dropped.createNewFile();
		window.addDragged(new DragData(new File[] { dropped }));
		// The hook reads the private windowStates array by reflection and prints entry 0 as the
		// JVM exits after Quit.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				Field f = Settings.class.getDeclaredField("windowStates");
				f.setAccessible(true);
				System.out.println("bounds " + XmlNode.formatWindowState(((WindowState[]) f.get(Settings.getInstance()))[0])
						+ " weights " + XmlNode.formatIds(Settings.getInstance().getFileList(""))); // blank keys: the last sash
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}));
		answer(SWT.YES);
		command(QUIT);
	}

	@AfterClass
	public static void close() throws Exception
	{
		// Removes only tracks under the temporary root, so library entries from other tests stay.
		for (Channel track : Library.getInstance().getTracks())
			if (track.getPath().startsWith(tmp.getRoot().getPath()))
				Library.getInstance().remove(track);
		Field f = CacheManager.class.getDeclaredField("listeners");
		f.setAccessible(true);
		((List<?>) f.get(CacheManager.instance)).remove(window);
		window.primaryTransfers.removeListener(window);
		window.secondaryTransfers.removeListener(window);
		Registry.instance.removeListener(window);
		window.taskRunner.halt();
		Settings.shuttingDown = true; // else disposing the shell shuts down (System.exit)
		window.shell.dispose();
		pump(1200); // the worker thread ends
		Settings.shuttingDown = false;
		MainWindow.instance = null;
	}

	/**
	 * The do-while drains the queue at least once even for 0 ms; sleep() always returns true, so
	 * only the deadline ends the loop.
	 */
	static void pump(int ms)
	{
		long end = System.currentTimeMillis() + ms;
		do {
			while (display.readAndDispatch()) {
			}
		} while (System.currentTimeMillis() < end && sleep());
	}

	/**
	 * Sleeps inside the loop condition of pump() and ignores interruption.
	 */
	static boolean sleep()
	{
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		return true;
	}

	/** Answers the next dialog: closes a modal shell, or presses the button of a (GTK) message box. */
	static void answer(final int button)
	{
		// First run after 200 ms, then at most 49 retries 100 ms apart, so the answer gives up
		// about 5.1 s after being armed.
		display.timerExec(200, new Runnable() {
			int tries;

			@Override
			public void run()
			{
				for (Shell s : display.getShells())
					if (s.getParent() != null && (s.getStyle() & SWT.APPLICATION_MODAL) != 0) {
						answered++;
						s.close();
						return;
					}
				try {
					Method m = Display.class.getDeclaredMethod("getModalDialog");
					m.setAccessible(true);
					Object box = m.invoke(display);
					if (box instanceof MessageBox) {
						Field h = MessageBox.class.getDeclaredField("handle");
						h.setAccessible(true);
						answered++;
						// Emits the GTK response signal with the button id on the box's native
						// handle; this works only on the GTK port.
						OS.g_signal_emit_by_name(h.getLong(box), OS.response, button);
						return;
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				if (++tries < 50)
					display.timerExec(100, this);
			}
		});
	}

	/** Chooses the menu bar item of a command, as the user does. */
	static void command(int id)
	{
		// Searches only the menu bar and its direct submenus for an item whose data equals the id;
		// the test fails if none matches.
		for (MenuItem top : window.shell.getMenuBar().getItems())
			for (MenuItem item : top.getMenu().getItems())
				if (Integer.valueOf(id).equals(item.getData())) {
					item.notifyListeners(SWT.Selection, new Event());
					pump(0);
					return;
				}
		fail("no menu item " + id);
	}

	static Channel track(String name, String artist, String album, String genre) throws Exception
	{
		File f = new File(music, name);
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		Channel c = new Channel(f);
		c.artist = artist;
		c.album = album;
		c.genre = genre;
		Library.getInstance().add(c);
		return c;
	}

	static List<Channel> rows()
	{
		List<Channel> list = new ArrayList<Channel>();
		for (TrackRow row : window.trackTable.getRows())
			list.add(row.track);
		return list;
	}

	static List<String> values(ItemTable panel)
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < panel.getTable().getItemCount(); i++)
			list.add(panel.getTable().getItem(i).getText());
		return list;
	}

	static void choose(ItemTable panel, String value)
	{
		Table t = panel.getTable();
		t.deselectAll();
		// A null value leaves every row deselected. The selection event is still sent, so the
		// panel's filter is cleared.
		if (value != null)
			t.select(values(panel).indexOf(value));
		t.notifyListeners(SWT.Selection, new Event());
		pump(0);
	}

	@Test
	public void j1StartOpensTheMainWindowInTrialMode()
	{
		assertSame(window, MainWindow.instance);
		assertTrue(window.shell.isVisible());
		assertEquals("trial question", 1, answered);
		assertTrue(MainWindow.trialMode && window.isTrialMode() && Checks.getInstance().isTrial());
		assertNotNull(window.shell.getMenuBar());
		assertFalse(window.treeView.getTree().isDisposed());
		assertTrue(window.mainSash.getChildren()[1] instanceof ToolBar2);
		assertEquals(Arrays.asList("Genre", "Artist", "Album"),
				Arrays.asList(window.panels[0].getName(), window.panels[1].getName(), window.panels[2].getName()));
		assertTrue(window.trackTable.getTable().getColumnCount() > 0);
		assertFalse(window.infoPanel.isDisposed());
		assertNotNull(window.playerControl);
	}

	@Test
	public void j2BrowseFillsTablesAndPanelsFiltersAndSelects() throws Exception
	{
		Channel a = track("a.mp3", "Ann", "Xa", "Rock"), b = track("b.mp3", "Bob", "Yb", "Pop");
		Channel c = track("c.mp3", "Ann", "Zc", "Pop");
		final File d = new File(music, "d.mp3");
		d.createNewFile();
		window.addDragged(new DragData(new File[] { d }));
		pump(0);
		List<Channel> all = rows();
		assertTrue(all.containsAll(Arrays.asList(a, b, c)));
		assertTrue(all.stream().anyMatch(t -> t.getPath().equals(d.getPath())));
		assertTrue(values(window.leftTable).containsAll(Arrays.asList("Ann", "Bob")));
		assertTrue(values(window.middleTable).containsAll(Arrays.asList("Xa", "Yb", "Zc")));
		assertTrue(values(window.rightTable).containsAll(Arrays.asList("Pop", "Rock")));

		choose(window.leftTable, "Ann");
		// With artist Ann chosen, only a and c remain; adding genre Pop narrows the rows to c.
		assertEquals(Arrays.asList(a, c), rows());
		choose(window.rightTable, "Pop");
		assertEquals(Arrays.asList(c), rows());
		// a new track refills the panels; the choice and the filter stay
		Channel e = track("e.mp3", "Cid", "Xa", "Pop");
		pump(0);
		assertTrue(values(window.leftTable).contains("Cid"));
		assertEquals("Ann", window.leftTable.getTable().getSelection()[0].getText());
		assertEquals(Arrays.asList(c), rows());
		choose(window.rightTable, null);
		choose(window.leftTable, null);
		// All earlier rows plus the new track e show once both filters are cleared.
		assertEquals(all.size() + 1, rows().size());
		assertTrue(rows().contains(e));

		command(SELECT_ALL);
		assertEquals(rows().size(), Playlist.getInstance().selectedCount);
		assertEquals(rows().size(), window.trackTable.getTable().getSelectionCount());
		command(CLEAR_SELECTION);
		assertEquals(0, Playlist.getInstance().selectedCount);
		assertEquals(0, window.trackTable.getTable().getSelectionCount());
	}

	@Test
	public void j5ViewTogglesToolbarAndHiddenTracksAndAppliesSettings() throws Exception
	{
		Settings s = Settings.getInstance();
		command(TOGGLE_TOOLBAR);
		assertFalse(s.showToolbar);
		// Hiding the toolbar maximizes the tree within the sash.
		assertSame(window.treeView.getTree(), window.mainSash.getMaximizedControl());
		command(TOGGLE_TOOLBAR);
		assertTrue(s.showToolbar);
		assertNull(window.mainSash.getMaximizedControl());

		Channel trash = track("trash.mp3", "Tess", "T", "Trash");
		track("gone.mp3", "Gil", "G", "Gone").setFlag(CacheFlags.kNotFound, true);
		pump(0);
		window.selectRows(new TrackRow[] { window.trackTable.findRow(trash) });
		window.refreshSelection(false);
		command(MOVE_TO_TRASH);
		assertTrue(trash.hasFlag(CacheFlags.kInTrash));
		int shown = window.trackTable.getVisibleCount();
		command(TOGGLE_HIDDEN);
		pump(700); // the idle pump re-applies the view flags
		assertTrue(s.hidden);
		// The trashed track drops out of the rows and its artist out of the left panel while
		// hidden tracks are off.
		assertEquals(shown - 1, window.trackTable.getVisibleCount());
		assertFalse(values(window.leftTable).contains("Tess"));
		command(TOGGLE_HIDDEN);
		pump(700);
		assertEquals(shown, window.trackTable.getVisibleCount());
		assertTrue(values(window.leftTable).contains("Tess"));
		command(RESTORE_FROM_TRASH);
		assertFalse(trash.hasFlag(CacheFlags.kInTrash));

		String[] columns = s.layoutState.columns;
		// "size" comes out as the "Size" column and the unknown "Bogus" is dropped, giving 2
		// columns.
		s.layoutState.columns = new String[] { "size", "Bogus", "Name" };
		s.showMissing = false;
		s.fontName = "Monospace";
		try {
			command(APPLY_SETTINGS);
			pump(700);
			Table t = window.trackTable.getTable();
			assertEquals(Arrays.asList("Size", "Name"), Arrays.asList(t.getColumn(0).getText(), t.getColumn(1).getText()));
			assertEquals(2, t.getColumnCount());
			// With trash restored, the not-found track is now the one hidden by showMissing =
			// false.
			assertEquals(shown - 1, window.trackTable.getVisibleCount());
			assertFalse(values(window.leftTable).contains("Gil"));
			assertEquals("Monospace", t.getFont().getFontData()[0].getName());
			s.layoutState.columns = new String[] { "Bogus" }; // no known column: all of them
			command(APPLY_SETTINGS);
			assertEquals(6, t.getColumnCount());
		} finally {
			s.layoutState.columns = columns;
			s.showMissing = true;
			command(APPLY_SETTINGS);
			pump(700);
		}
	}

	@Test
	public void j6QuitAnsweredNoKeepsTheProgramRunning()
	{
		// Two answers are armed, one for the Quit dialog and one for closing the shell; with the
		// start answer that makes 3.
		answer(SWT.NO);
		command(QUIT);
		answer(SWT.NO);
		window.shell.close();
		pump(0);
		assertEquals(3, answered);
		assertFalse(window.shell.isDisposed() || Settings.shuttingDown);
	}

	@Test
	public void j6ShutdownStoresTheSettingsAndExits() throws Exception
	{
		File dir = tmp.newFolder("quit"), out = tmp.newFile("quit.txt");
		// Runs this class's main() in a new JVM with the same class path and the folder as its
		// argument; output and errors go to quit.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-ea", "-cp",
				System.getProperty("java.class.path"), getClass().getName(), dir.getPath())
				.redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String text = new String(Files.readAllBytes(out.toPath()));
		// Sash weights 40,60 are stored as 400,600.
		assertTrue(text, text.contains("bounds 30,40,700,500,0,") && text.contains("weights 400,600"));
		assertTrue(text, text.contains("exit requested"));
		// the blank names keep bounds and weights out of the file; the column layout is there
		String xml = new String(Files.readAllBytes(new File(dir + Settings.userHome, "settings.xml").toPath()));
		assertTrue(xml, xml.contains("widths=\"123,"));
		// the dropped files are kept for the next start
		assertEquals(Arrays.asList(new File(dir, "music/dropped.mp3").getPath()),
				Files.readAllLines(new File(dir + Settings.userHome, "library.txt").toPath()));
	}
}
