/*
 * Drives the TV app's screens by handing ScreenApp the same key and idle events the receiver
 * sends. It then checks which screen is current, what the search list holds and what plays. Three
 * files are added to the shared Library once, named so that zqx starts two names and sits inside
 * the third. After the class, the play queue is stopped and the files are removed. Implementing
 * IHmeProtocol brings the KEY_ constants into scope, and the last test runs the SDK Receiver in a
 * separate JVM and reads its transcript.
 */
package app.screens;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tivo.hme.sdk.HmeEvent;
import com.tivo.hme.sdk.IHmeProtocol;
import com.tivo.hme.sdk.View;

import app.session.Controller;
import app.session.Settings;
import ss.library.Library;
import ss.model.Channel;
import ss.model.Group2;
import ss.transfer.PlayQueue;

/** The TV app's search screen and screen saver, driven as the receiver drives them. */
public class ScreenAppTest implements IHmeProtocol {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so tearDown can remove exactly the tracks setUp added.
	 */
	static final Channel[] tracks = new Channel[3];

	@BeforeClass
	public static void setUp() throws Exception {
		Settings.baseDir = tmp.getRoot() + "/";
		Settings.pendingRoot = Controller.getName();
		try { Settings.loadInstance(); } catch (RuntimeException e) {}
		String[] names = { "alphazqx", "zqxalpha", "zqxbeta" };
		for (int i = 0; i < 3; i++) {
			File f = tmp.newFile(names[i] + ".mp3");
			Files.write(f.toPath(), new byte[160000]); // ten seconds of play
			Library.getInstance().add(tracks[i] = new Channel(f));
		}
	}

	@AfterClass
	public static void tearDown() {
		PlayQueue.instance.stop(true);
		for (Channel t : tracks)
			Library.getInstance().remove(t);
	}

	/** A key press, delivered as the receiver delivers it. */
	static void key(ScreenApp app, int code, long raw) {
		// Wraps the code in a KEY_PRESS event addressed to the app's own id; for KEY_CHAR the raw
		// value carries the character.
		app.handleEvent(new HmeEvent.Key(app.getID(), KEY_PRESS, code, raw));
	}

	/**
	 * Sends one KEY_CHAR press per character, the char itself as the raw value.
	 */
	static void type(ScreenApp app, String text) {
		for (char c : text.toCharArray())
			key(app, KEY_CHAR, c);
	}

	/**
	 * Integer entries of resultList are indexes into values and are replaced by that value; other
	 * entries, such as the hint's texts, are kept as they are.
	 */
	static List<Object> results(SearchScreen s) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < s.resultList.size(); i++) {
			Object v = s.resultList.get(i);
			list.add(v instanceof Integer ? s.values[(Integer) v] : v);
		}
		return list;
	}

	@Test
	public void searchFiltersAndSelects() {
		ScreenApp app = new ScreenApp();
		SearchScreen s = (SearchScreen) app.current;
		type(app, "ZQX");
		// Matching ignores case; the two names starting with zqx come before alphazqx, which only
		// contains it.
		assertEquals(Arrays.asList(tracks[1], tracks[2], tracks[0]), results(s)); // prefix matches first
		key(app, KEY_CLEAR, 0);
		assertEquals(Arrays.asList("", ""), results(s)); // the hint (its texts are blank)
		type(app, "zqx");
		// After RIGHT, two DOWNs move from the first result to the third, tracks[0], which SELECT
		// then puts into play.
		key(app, KEY_RIGHT, 0); // focus to the list
		key(app, KEY_DOWN, 0);
		key(app, KEY_DOWN, 0);
		key(app, KEY_SELECT, 0);
		assertSame(tracks[0], PlayQueue.instance.current());

		key(app, KEY_LEFT, 0); // from the list back to the keyboard
		key(app, KEY_CLEAR, 0);
		// Groups match on text inside their name too: group finds zqxgroup, and selecting it opens
		// a detail screen that LEFT leaves.
		s.setGroups(new Group2[] { new Group2("zqxgroup") });
		type(app, "group");
		key(app, KEY_SELECT, 0);
		assertTrue(app.current instanceof DetailScreen);
		key(app, KEY_LEFT, 0);
		assertSame(s, app.getCurrentScreen());
	}

	static int[] bubbles(ScreenSaver saver) throws Exception {
		// x and y are private fields of View, so they are read by reflection; the array holds each
		// bubble's x followed by its y.
		Field x = View.class.getDeclaredField("x"), y = View.class.getDeclaredField("y");
		x.setAccessible(true);
		y.setAccessible(true);
		int[] at = new int[saver.bubbles.length * 2];
		for (int i = 0; i < saver.bubbles.length; i++) {
			at[2 * i] = x.getInt(saver.bubbles[i]);
			at[2 * i + 1] = y.getInt(saver.bubbles[i]);
		}
		return at;
	}

	/** The bubbles' events, as the receiver returns them once their animations have run. */
	static void animationsEnd(ScreenApp app, ScreenSaver saver) {
		// One event per bubble, with action 0, code KEY_TIVO and the bubble's index as the raw
		// value.
		for (int i = 0; i < saver.bubbles.length; i++)
			app.handleEvent(new HmeEvent.Key(app.getID(), 0, KEY_TIVO, i));
	}

	@Test
	public void screenSaverBubblesUntilKey() throws Exception {
		Settings settings = Settings.getInstance();
		int count = settings.bubbleCount;
		// Three bubbles are used, and the old count goes back in finally because Settings is one
		// shared instance.
		settings.bubbleCount = 3;
		try {
			ScreenApp app = new ScreenApp();
			ScreenSaver saver = app.saver;
			app.handleIdle(true);
			app.handleIdle(true); // still idle: one saver
			assertSame(saver, app.getCurrentScreen());
			assertTrue(saver.running);
			int[] at = bubbles(saver);
			animationsEnd(app, saver);
			// Each bubble is expected to have moved once its animation ends.
			assertFalse(Arrays.equals(at, bubbles(saver)));
			key(app, KEY_UP, 0); // a key the screen below does not take
			assertSame(app.current, app.getCurrentScreen());
			// Leaving the saver must not show the hint twice: it takes two list entries.
			assertEquals(2, ((SearchScreen) app.current).resultList.size()); // the hint, once
			assertFalse(saver.running);
			at = bubbles(saver);
			animationsEnd(app, saver); // late events are dropped
			assertArrayEquals(at, bubbles(saver));
			// Idling again brings back the same saver object.
			app.handleIdle(true);
			assertSame(saver, app.getCurrentScreen());
		} finally {
			settings.bubbleCount = count;
		}
	}

	/** The receiver runner: the bubbles' events come back once their animations have run. */
	@Test
	public void receiverRunsTheScreenSaver() throws Exception {
		File out = tmp.newFile("receiver.txt");
		// A separate JVM with this test's class path runs the Receiver, with idle and up as
		// arguments; its output and errors go to one file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.tivo.hme.sdk.Receiver", "idle", "up")
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		try {
			// Waits at most 30 seconds; destroyForcibly in finally stops a hung process so it
			// cannot outlive the test.
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		} finally {
			p.destroyForcibly();
		}
		String text = new String(Files.readAllBytes(out.toPath()));
		// The transcript must show the saver after idle, with an image line below it, and the
		// search screen after up; the whole text is the failure message.
		assertTrue(text, text.contains("> idle: ScreenSaver\n  image") && text.contains("> up: SearchScreen"));
	}
}
