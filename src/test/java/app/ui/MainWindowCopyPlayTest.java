/*
 * Drives copying and playback through the main window's hotkey commands, on one window opened for
 * the whole class. start() points Settings at a temporary folder and arms a timer that closes
 * child shells while open() runs, then opens the window. stop() detaches the window from the
 * cache, transfer and registry listeners, halts its workers and disposes the shell with
 * shuttingDown set. Each test adds files by a simulated drop, selects rows, runs a command, and
 * pumps the display until the copy flags settle. removeTracks() then removes that test's tracks
 * from the library and clears the selection.
 */
package app.ui;

import static org.junit.Assert.*;
import static ss.model.CacheFlags.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.parser.Config;
import app.session.Controller;
import app.session.Hotkeys;
import app.session.Settings;
import app.ui.table.TrackRow;
import ss.library.Library;
import ss.model.CacheManager;
import ss.model.Channel;
import ss.model.Playlist;
import ss.sync.Entry;
import ss.transfer.CacheStats;
import ss.ui.dnd.DragData;
import ui.images.ImageHelper;

/** Copy and play through MainWindow's commands (Hotkeys.handleCommand), with a window started as Controller.main does. */
public class MainWindowCopyPlayTest
{
	/**
	 * Not a rule, so start() creates it and stop() deletes it by hand.
	 */
	static TemporaryFolder tmp = new TemporaryFolder();
	static Display display;
	static MainWindow w;
	/**
	 * An instance field, so JUnit gives each test a fresh list for removeTracks().
	 */
	final List<Channel> added = new ArrayList<Channel>();

	@BeforeClass
	public static void start() throws Exception
	{
		tmp.create();
		Settings.baseDir = tmp.getRoot() + "/";
		Settings.pendingRoot = Controller.getName();
		try {
			Settings.loadInstance();
		} catch (RuntimeException e) {
		}
		display = Display.getDefault();
		ImageHelper.init(display);
		final boolean[] opened = { false };
		// Each run closes the child shell seen on the previous run and remembers the current one,
		// so a dialog is closed one tick after it appears. The timer re-arms every 200 ms until
		// opened[0] is set.
		display.timerExec(100, new Runnable() { // answers the trial question, once its loop runs
			Shell seen;
			public void run()
			{
				if (seen != null)
					seen.close();
				seen = null;
				for (Shell s : display.getShells())
					if (s.getParent() != null && !s.isDisposed())
						seen = s;
				if (!opened[0])
					display.timerExec(200, this);
			}
		});
		w = new MainWindow(display);
		w.open();
		opened[0] = true;
	}

	@AfterClass
	public static void stop() throws Exception
	{
		w.stopPlayer();
		Settings.shuttingDown = true; // else the shell's Dispose listener runs shutdown(), which exits the JVM
		// The worker thread is private, so it is read by reflection and interrupted if it exists.
		Thread worker = (Thread) field(MainWindow.class, w, "workerThread");
		if (worker != null)
			worker.interrupt();
		((List<?>) field(CacheManager.class, CacheManager.instance, "listeners")).remove(w);
		w.primaryTransfers.removeListener(w);
		w.secondaryTransfers.removeListener(w);
		ss.sync.Registry.instance.removeListener(w);
		w.taskRunner.halt();
		w.shell.dispose();
		MainWindow.instance = null;
		Settings.shuttingDown = false;
		tmp.delete();
	}

	@After
	public void removeTracks()
	{
		for (Channel t : added)
			Library.getInstance().remove(t);
		w.clearSelection();
	}

	static Object field(Class<?> c, Object o, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Drops new files of 1600 bytes (and one more per index) on the track table; returns their tracks. */
	Channel[] add(String... names) throws Exception
	{
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++)
			files[i] = Files.write(tmp.newFile(names[i]).toPath(), new byte[1600 + i]).toFile();
		w.addDragged(new DragData(files));
		Channel[] tracks = new Channel[names.length];
		// Tracks are matched to the dropped files by path; a file the library did not take leaves
		// null in its slot.
		for (Channel t : Library.getInstance().getTracks())
			for (int i = 0; i < names.length; i++)
				if (t.getPath().equals(files[i].getPath()))
					added.add(tracks[i] = t);
		return tracks;
	}

	void select(Channel... tracks)
	{
		TrackRow[] rows = new TrackRow[tracks.length];
		for (int i = 0; i < tracks.length; i++)
			rows[i] = w.trackTable.findRow(tracks[i]);
		w.selectRows(rows);
		w.refreshSelection(false);
	}

	static void cmd(int id)
	{
		w.hotkeys.handleCommand(id, null);
	}

	static File target(String name)
	{
		return new File(Entry.getTarget().getPath(), name);
	}

	/** Pumps the display until the condition holds (at most 10 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// The final assert makes a timeout fail the test with "timed out" instead of returning
		// silently.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.sleep(10);
		assertTrue("timed out", done.getAsBoolean());
	}

	static void waitIdle(Channel... tracks) throws InterruptedException
	{
		// A track that was never queued has no kCopyInProgress flag and so counts as idle at once.
		waitFor(() -> {
			for (Channel t : tracks)
				if (t.hasFlag(kCopyInProgress))
					return false;
			return true;
		});
	}

	@Test
	public void copyCheckedPutsTheFileInTheTarget() throws Exception
	{
		Channel[] t = add("c1.mp3", "c2.mp3");
		List<String> log = new ArrayList<String>();
		Handler h = new Handler() {
			public void publish(LogRecord r)
			{
				log.add(r.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		// Captures the messages of the "activity" logger until the finally block removes the
		// handler.
		Logger.getLogger("activity").addHandler(h);
		select(t[0]);
		try {
			cmd(Hotkeys.COPY_CHECKED);
			// The flag is already set when the command returns, before any event pumping.
			assertTrue(t[0].hasFlag(kCopyInProgress));
			waitIdle(t);
		} finally {
			Logger.getLogger("activity").removeHandler(h);
		}
		// the copy line (track, path, size; the labels are blank) in the activity log
		assertTrue(log.toString(), log.contains(t[0] + ": " + t[0] + t[0].getPath() + t[0].getSize()));
		assertTrue(t[0].hasFlag(kCopySuccess));
		assertFalse(t[0].hasFlag(kCopyError));
		assertArrayEquals(Files.readAllBytes(t[0].getLocalFile().toPath()), Files.readAllBytes(target("c1.mp3").toPath()));
		assertFalse(target("c2.mp3").exists());
	}

	@Test
	public void copyUncheckedThenUnqueuedChecked() throws Exception
	{
		Channel[] t = add("u1.mp3", "u2.mp3");
		select(t[0]);
		// Copies the unselected track, u2; the selected u1 must stay out of the target.
		cmd(Hotkeys.COPY_UNCHECKED);
		waitIdle(t);
		assertTrue(t[1].hasFlag(kCopySuccess));
		assertFalse(target("u1.mp3").exists());
		// u2 changes after its copy; as a copied track it is not queued again
		Files.write(t[1].getLocalFile().toPath(), new byte[99], StandardOpenOption.APPEND);
		select(t);
		cmd(Hotkeys.COPY_UNQUEUED);
		waitIdle(t);
		assertTrue(t[0].hasFlag(kCopySuccess));
		assertEquals(1601, target("u2.mp3").length());
	}

	@Test
	public void failedCopiesSetTheErrorFlag() throws Exception
	{
		Channel[] t = add("f1.mp3", "f2.mp3");
		// A folder with a child in it occupies f2's target name, so the copy cannot replace it.
		assertTrue(new File(target("f2.mp3"), "x").mkdirs()); // f2's name is taken by a folder: replacing it fails
		select(t);
		// While this monitor is held the worker cannot start, so f1's source is deleted before the
		// worker reads it.
		synchronized (CacheStats.primary) { // the primary worker waits while f1's source goes away
			cmd(Hotkeys.COPY_CHECKED);
			Files.delete(t[0].getLocalFile().toPath());
		}
		waitIdle(t);
		for (Channel c : t) {
			assertTrue(c.hasFlag(kCopyError));
			assertFalse(c.hasFlag(kCopySuccess));
		}
		assertFalse(target("f1.mp3").exists());
		assertTrue(target("f2.mp3").isDirectory());
	}

	@Test
	public void cancelDropsQueuedTracks() throws Exception
	{
		Channel[] t = add("x1.mp3", "x2.mp3");
		select(t);
		synchronized (CacheStats.primary) { // the worker takes no track meanwhile
			cmd(Hotkeys.COPY_CHECKED);
			// Both tracks are still pending under the lock, and the cancel empties the queue
			// before the worker takes either one.
			assertEquals(2, CacheStats.primary.getPendingCount());
			cmd(Hotkeys.CANCEL_COPY);
		}
		assertEquals(0, CacheStats.primary.getCount());
		// Drains all pending events so the cancel notifications reach the window before the flags
		// are checked.
		while (display.readAndDispatch()) // the cancel events reach the window: no longer copying, and no error
			;
		for (Channel c : t)
			assertFalse(c.hasFlag(kCopySuccess) || c.hasFlag(kCopyInProgress) || c.hasFlag(kCopyError));
		assertFalse(target("x1.mp3").exists() || target("x2.mp3").exists());
	}

	@Test
	public void trialModePlaysOneTrack() throws Exception
	{
		assertTrue(MainWindow.trialMode);
		Channel[] t = add("p1.mp3", "p2.mp3");
		select(t);
		// Duration is size / 16, so 1600 bytes give 100 ms; the other track grows by 1600000 bytes
		// to about 100 s.
		Channel first = Playlist.getInstance().selection[0]; // 1600 bytes: 100 ms; the other one plays 100 s
		// If the queue went on to the long track, it would stay active for about 100 s and the 10
		// s waitFor would fail.
		Files.write((first == t[0] ? t[1] : t[0]).getLocalFile().toPath(), new byte[1600000], StandardOpenOption.APPEND);
		cmd(Hotkeys.QUEUE);
		assertSame(first, w.playQueue.current());
		assertTrue(Config.current.isPlaying());
		assertEquals(first.getSize() / 16, Config.current.getDuration());
		assertTrue(playerText(), playerText().startsWith("Playing: " + first));
		waitFor(() -> !w.playQueue.isActive()); // the queue held one track: no next one
		assertFalse(Config.current.isPlaying());

		cmd(Hotkeys.PLAY);
		assertSame(first, w.playQueue.current());
		assertTrue(Config.current.isPlaying());
		waitFor(() -> !w.playQueue.isActive());
	}

	/** The text of the player control's shown view. */
	static String playerText()
	{
		// Takes the first TabFolder child, then the first Label of its selected tab's control;
		// returns "" when the shell has no TabFolder.
		for (Control c : w.shell.getChildren())
			if (c instanceof TabFolder) {
				TabFolder f = (TabFolder) c;
				return ((Label) ((org.eclipse.swt.widgets.Composite) f.getItem(f.getSelectionIndex()).getControl()).getChildren()[0]).getText();
			}
		return "";
	}
}
