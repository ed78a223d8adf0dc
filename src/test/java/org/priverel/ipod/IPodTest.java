/*
 * Builds a small player database in memory from nested chunks, writes it to temporary files and
 * checks what IPod loads, prints, saves and rejects, then checks the SysInfo and device-info
 * readers. chunk and data produce the byte layout, file stores bytes in a fresh file of the
 * temporary-folder rule, and capture collects what a call prints to standard output and error. The
 * tests share only the DB constant; each gets its own files from the rule.
 */
package org.priverel.ipod;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.priverel.elems.Database;
import org.priverel.elems.TrackItem;

/** The player database, SysInfo and device-info files. */
public class IPodTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Expected printed text uses the platform separator so the comparisons hold on any system.
	 */
	static final String NL = System.lineSeparator();
	static final byte[] NONE = {};

	/**
	 * Four bytes, low byte first: 13 becomes 0D 00 00 00.
	 */
	static byte[] le(int v) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}

	/** A chunk: tag, header length, total length, the extra header, the body. */
	static byte[] chunk(String tag, byte[] extra, byte[]... body) {
		// The body is gathered first because its size is needed for the total length written
		// before it.
		ByteArrayOutputStream b = new ByteArrayOutputStream(), c = new ByteArrayOutputStream();
		for (byte[] k : body)
			b.writeBytes(k);
		c.writeBytes(tag.getBytes(ISO_8859_1));
		// Header length counts the 4-byte tag, the two 4-byte lengths and the extra header:
		// data(1, "Song") has 4 extra bytes, so header 16 and total 20.
		c.writeBytes(le(12 + extra.length));
		c.writeBytes(le(12 + extra.length + b.size()));
		c.writeBytes(extra);
		c.writeBytes(b.toByteArray());
		return c.toByteArray();
	}

	static byte[] data(int type, String text) {
		return chunk("data", le(type), text.getBytes(UTF_8));
	}

	/**
	 * The root carries a 4-byte extra header, so its header is 16 bytes, the size the compressed
	 * test leaves uncompressed.
	 */
	static final byte[] DB = chunk("pldb", le(1),
			chunk("tlst", NONE, chunk("trak", NONE, data(1, "Song"), data(2, ":Music:F0:a.mp3"))),
			chunk("alst", NONE, chunk("albm", NONE, data(3, "Album"))),
			chunk("plst", NONE, chunk("plyl", NONE, data(1, "List"))));

	File file(byte[] content) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), content);
		return f;
	}

	/**
	 * Streams are restored in finally so a throwing call cannot leave later output redirected;
	 * index 0 is standard output, 1 is error.
	 */
	static String[] capture(Runnable r) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	@Test
	public void loadTrackFilePrintAndSave() throws Exception {
		IPod ipod = new IPod();
		Database db = ipod.loadDatabase(file(DB), false);
		TrackItem t = (TrackItem) db.findElementsByClass(TrackItem.class).get(0);
		// With no device path set, the colon-separated path is expected as an absolute file.
		assertEquals(new File("/Music/F0/a.mp3"), ipod.getTrackFile(t));
		// A track built empty has no path item, and null is expected.
		assertNull(ipod.getTrackFile(new TrackItem()));
		File root = tmp.newFolder(), song = new File(root, "Music/F0/a.mp3");
		song.getParentFile().mkdirs();
		song.createNewFile();
		// Once the device path points at a folder holding the file, the same track resolves inside
		// it.
		ipod.iPodPath = root.getPath();
		assertEquals(song, ipod.getTrackFile(t));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ipod.printDatabase(new PrintStream(out, true));
		assertEquals("TrackItem 'trak', 1=Song, 2=:Music:F0:a.mp3" + NL + song.getCanonicalPath() + " true" + NL,
				out.toString());
		File saved = tmp.newFile();
		ipod.saveDatabase(saved);
		// Saving an unchanged database must reproduce the input byte for byte.
		assertArrayEquals(DB, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void compressedAndReadLastDB() throws Exception {
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		c.write(DB, 0, 16); // the root's header stays plain
		try (DeflaterOutputStream z = new DeflaterOutputStream(c)) {
			z.write(DB, 16, DB.length - 16);
		}
		File f = file(c.toByteArray());
		// The tree of a plain load is the reference the compressed load must match.
		String tree = new IPod().loadDatabase(file(DB), false).toString();
		assertEquals(tree, new IPod().loadDatabase(f, true).toString());
		String[] o = capture(() -> IPod.readLastDB(f.getPath(), true));
		assertEquals("AlbumItem 'albm', 3=Album" + NL + "ListHeader 'plst'" + NL + tree + NL, o[0]);
		assertTrue(o[1].contains("class org.priverel.elems.DataItem4"));
	}

	@Test
	public void badFilesFail() throws Exception {
		IPod ipod = new IPod();
		// 30 bytes stops inside the first track's header (root 16 plus list 12 is 28); a lone
		// "xxxx" chunk has the wrong tag.
		for (byte[] bad : new byte[][] { Arrays.copyOf(DB, 30), chunk("xxxx", NONE) }) {
			try {
				ipod.loadDatabase(file(bad), false); // cut short; not a database
				fail();
			} catch (IOException e) {
			}
		}
		try {
			// 14 bytes is shorter than the 16-byte plain header.
			ipod.loadDatabase(file(Arrays.copyOf(DB, 14)), true); // plain header cut short
			fail();
		} catch (IOException e) {
		}
		try {
			ipod.loadDatabase(new File(tmp.getRoot(), "none"), false);
			fail();
		} catch (IOException e) {
		}
		// main reads a blank path: reported, not thrown
		assertTrue(capture(() -> IPod.main(null))[1].contains("java.lang.Exception"));
	}

	@Test
	public void sysInfoAndDeviceInfo() throws Exception {
		// the blank file names put the SysInfo file at the device path itself
		IPod ipod = new IPod(file("=7\n".getBytes()).getPath());
		// The single line "=7" yields both generation 7 and serial "7".
		assertEquals(7, ipod.getGeneration());
		assertEquals("7", ipod.getSerialNumber());
		// A value that is not a number gives generation -1, as does no file at all.
		assertEquals(-1, new SysInfoFile(file("=x\n".getBytes()).getPath()).getGeneration());
		assertEquals(-1, new SysInfoFile().getGeneration());
		File dir = tmp.newFolder();
		DeviceInfoFile info = new DeviceInfoFile(dir.getPath());
		assertEquals("", info.getName());
		info.setName("Box");
		// sync writes the name out, so a new reader on the same folder sees it.
		info.sync();
		assertEquals("Box", new DeviceInfoFile(dir.getPath()).getName());
	}
}
