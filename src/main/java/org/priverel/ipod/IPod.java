/*
 * Models a mounted iPod rooted at iPodPath. init resolves the control, database and device-info
 * locations under that root, and the track database is loaded lazily, preferring the compressed
 * copy when it exists and is non-empty. Loading runs dbToBAS, which rebuilds an uncompressed byte
 * image by copying the header and inflating the rest, then hands it to Database.decodeRecursively.
 * The result is cached in the database field that getDatabase, printDatabase and saveDatabase
 * share, while device and system information come from two helper file objects that sync writes
 * back.
 */
package org.priverel.ipod;

import com.jcraft.jzlib.ZInputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.priverel.elems.AlbumItem;
import org.priverel.elems.Database;
import org.priverel.elems.TrackItem;

import app.session.Settings;
import app.ui.images.StreamUtils;
import ss.ui.dnd.DragData;

public class IPod implements IIPod {

	private Logger logger = Logger.getLogger(this.getClass().getPackage()
			.getName());

	protected String iPodPath; // Mount point for the root of the filesystem of
								// the iPod

    /** Control directory, relative to the iPod root
     *  */
    String controlDir = strings[0];

	/**
	 * A joining string read from a system property once, at class load, with a fallback in the
	 * lookup for when the property is unset; the path getters below place it between path
	 * segments.
	 */
	private static final String FS = System.getProperties().getProperty(decodeString(xorChars("")), "");

	/**
	 * Each path getter returns a path relative to the iPod root, built from controlDir and the
	 * static name table and nested as control directory, then device or iTunes directory, then
	 * file name; init adds iPodPath in front.
	 */
	public String getDeviceDirectory() {
		return controlDir + FS + strings[8];
	}

	public String getControlDirectory() {
		return controlDir;
	}

	public String getITunesDirectory() {
		return controlDir + FS + strings[13];
	}

	public String getDATABASE_PATH() {
		return getITunesDirectory() + FS + strings[14];
	}

	public String getCOMPRESSEDDATABASE_PATH() {
		return getITunesDirectory() + FS + strings[11];
	}

	public String getSYSINFO_PATH() {
		return getDeviceDirectory() + FS + strings[4];
	}

	public String getDEVICEINFO_PATH() {
		return getITunesDirectory() + FS + strings[17];
	}

	public File toFile(String path) {
		return new File(path);
	}

	/**
	 * Turns the track's type-2 data, a colon-separated location, into a File. Without a mount path
	 * the location is used as is, relative to the working directory; for example ":a:b" becomes
	 * "/a/b", then root + FS + "/a/b".
	 */
	public File getTrackFile(TrackItem track) throws IOException {

		String tl = track.getDataByType(2);
		if (tl == null)
			return null;
		tl = tl.replace(':', '/');
		if (iPodPath == null)
			return toFile(tl);
		return toFile(iPodPath + FS + tl);
	}

	/**
	 * Returns the track's file path with ':' replaced by '/'
	 * 
	 * @param track
	 * @return the path, or null if the track has none
	 * @throws IOException
	 */
	public String getTrackPath(TrackItem track) throws IOException {
		String tl = track.getDataByType(2);
		if (tl == null)
			return null;
		return tl.replace(':', '/');
	}

	/**
	 * Set by init; isAvailable checks that it can be read.
	 */
	protected File controlDirectory;

	protected File itunesdbFile;
	protected File itunescdbFile;// When this file exists the data contents is
									// compressed

	/** Our remembered version of the iTunesDB */
	protected Database database;
	/**
	 * Both are created by init and written back by sync; the name and system getters return
	 * defaults while they are null.
	 */
	protected IDeviceInfoFile deviceInfoFile;
	protected ISysInfoFile sysInfoFile;

	public IPod() {
	}

	/**
	 * Runs init at once, so the helper files are read from the given path during construction.
	 */
	public IPod(String path) throws Exception {
		this();
		this.iPodPath = path;
		init(null);
	}

	/**
	 * Initialize the iPod Object files
	 */
	public void init(DragData selectionData) throws Exception {

		// These Files resolve their relative paths against iPodPath; with a null root,
		// File(String, String) uses the child path alone.
		controlDirectory = new File(iPodPath, getControlDirectory());
		itunesdbFile = new File(iPodPath, getDATABASE_PATH());
		itunescdbFile = new File(iPodPath, getCOMPRESSEDDATABASE_PATH());

		deviceInfoFile = new DeviceInfoFile(iPodPath + FS + getDeviceDirectory());

		String path = iPodPath + FS + getSYSINFO_PATH();
		File file = new File(path);
		// When the device has no system info file, an empty SysInfoFile is used and its getters
		// find no keys.
		if (file.exists()) {
			sysInfoFile = new SysInfoFile(path);

		} else {
			sysInfoFile = new SysInfoFile();
		}
	}

	public final File getITunesDBFile() {
		return itunesdbFile;
	}

	private final Database loadDatabase() throws IOException {
		// The compressed file is used only if it exists and is non-empty; otherwise the plain
		// database path is read.
		if (itunescdbFile != null && itunescdbFile.exists() && itunescdbFile.length() > 0)
			return loadDatabase(itunescdbFile, true);
		else
			return loadDatabase(getITunesDBFile(), false);
	}

	/**
	 * Convert the contents of a file to a BAS
	 * 
	 * @param file
	 * @param compressed
	 * @return the BAS
	 * @throws IOException
	 */
	public final BAS dbToBAS(File file, boolean compressed) throws IOException {
		FileInputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			in = new FileInputStream(file);
			bout = new ByteArrayOutputStream();

			// The first 12 header bytes are three little-endian ints: tag, total header length,
			// and a field that is skipped. All three are copied so that the output starts with the
			// same header.
			if (compressed) {
				byte[] tmp = new byte[4];
				in.read(tmp); // header tag
				bout.write(tmp);
				new String(tmp);
				in.read(tmp); // header length
				bout.write(tmp);
				int length = toIntLE(tmp);
				in.read(tmp); // read and ignored
				bout.write(tmp);
				toIntLE(tmp);

				// rest of the uncompressed header
				byte[] header = new byte[length - 12];
				int n = in.read(header);
				// A short read of the rest of the header aborts with an IOException that gives the
				// count read.
				if (n != header.length)
					throw new IOException(strings[9] + n + strings[10]);
				bout.write(header);

				// Everything after the header is zlib data, inflated into the same buffer so the
				// result has the layout of an uncompressed database.
				StreamUtils.copy(new ZInputStream(in), bout);
				in = null;
			} else {
				// Uncompressed files are copied whole.
				StreamUtils.copy(in, bout);
				in = null;
			}

			return new BAS(bout.toByteArray());
		} finally {
			if (in != null)
				in.close();
			if (bout != null)
				bout.close();
		}
	}

	/**
	 * Load a database from a file
	 * 
	 * @param file
	 * @param compressed
	 * @return the Database
	 * @throws IOException
	 */
	public final Database loadDatabase(File file, boolean compressed) throws IOException {
		if (!file.exists())
			throw new IOException(strings[12] + file.getAbsolutePath());

		// Decoding consumes the BAS; any trailing bytes, up to 256 of them, are read before it is
		// closed.
		Database database = new Database();
		BAS in = dbToBAS(file, compressed);
		database.decodeRecursively(in);

		int avail = in.available();
		if (avail != 0) {
			// No more than 256 bytes
			int l = avail > 256 ? 256 : avail;
			in.read(new byte[l]);
		}

		// Replaces the cached database, so later getDatabase and saveDatabase calls use this one.
		this.database = database;
		in.close();

		return database;
	}

	/**
	 * Reads the first four bytes as a little-endian int; {0x68,0,0,0} gives 104.
	 */
	public static final int toIntLE(byte[] b) {
		return (ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt());
	}

	private void debug(BAS in) {
		byte[] buf = new byte[512];
		byte[] tmp = new byte[4];
		int index = 0;
		while (true) {
			in.read(tmp);
			String name = new String(tmp);
			in.read(tmp);
			int l = toIntLE(tmp) - 8;
			System.err.println(name + strings[5] + l + strings[7] + in.pos);
			if (l < 0)
				return;

			if (strings[6].equals(name)) {
				in.mark(0);
				in.read(buf);
				in.reset();
			}
			in.skip(l);
			if (in.available() <= 0) {
				break;
			}
			index++;
		}
	}

	private final static int TRACKDIR_COUNT = 50;

	private final static int BUFFER_SIZE = 65535;

	public static boolean guardFlag;

	/**
	 * Encodes the cached database through a 65535-byte buffer. With no database nothing is
	 * written, but the stream, already opened by the caller so that the file is created or
	 * truncated, is still closed.
	 */
	private final void saveDatabase(java.io.FileOutputStream fos) throws IOException {
		try {
			if (database != null) {
				BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
				database.encodeRecursively(bos);
				bos.close();
			}
		} finally {
			fos.close();
		}
	}

	/**
	 * Save the database to the specified file
	 * 
	 * @param file
	 * @throws IOException
	 */
	public final void saveDatabase(String file) throws IOException {
		saveDatabase(new FileOutputStream(file));
	}

	/**
	 * @param file
	 * @throws IOException
	 */
	public final void saveDatabase(File file) throws IOException {
		saveDatabase(new FileOutputStream(file));
	}

	@Override
	public final void sync() throws IOException {
		deviceInfoFile.sync();
		sysInfoFile.sync();
	}

	@Override
	public boolean isAvailable() {
		// True only when a root was given and init has set a readable control directory.
		if (iPodPath != null && controlDirectory.canRead())
			return true;
		return false;
	}

	@Override
	public String getName() throws IOException {
		if (deviceInfoFile != null)
			return deviceInfoFile.getName();
		else
			return "";
	}

	@Override
	public void setName(String name) {
		if (deviceInfoFile != null)
			deviceInfoFile.setName(name);
	}

	@Override
	public Database getDatabase() throws IOException {
		if (database == null) {
			database = loadDatabase();
		}
		return database;
	}

	public void setDatabase(Database newDatabase) {
		database = newDatabase;
	}

	@Override
	public String getBoardHardwareName() {
		if (sysInfoFile != null)
			return sysInfoFile.getBoardHardwareName();
		else
			return "";
	}

	@Override
	public int getGeneration() {
		if (sysInfoFile != null)
			return sysInfoFile.getGeneration();
		else
			return 0;
	}

	@Override
	public String getBuildID() {
		if (sysInfoFile != null)
			return sysInfoFile.getBuildID();
		else
			return "";
	}

	@Override
	public String getRegionCode() {
		if (sysInfoFile != null)
			return sysInfoFile.getRegionCode();
		else
			return "";
	}

	@Override
	public String getSerialNumber() {
		if (sysInfoFile != null)
			return sysInfoFile.getSerialNumber();
		else
			return "";
	}

	/**
	 * Print the content of the iPod iTunesDatabase
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void printDatabase(PrintStream out) throws IOException {
		// Reads the cached database directly, so getDatabase or loadDatabase must run first. Each
		// track with a location prints its text form, its canonical file path and whether that
		// file exists.
		List playItems = database.findElementsByClass(TrackItem.class);
		for (Iterator iter = playItems.iterator(); iter.hasNext();) {
			TrackItem item = (TrackItem) iter.next();
			String tl = item.getDataByType(2);
			if (tl == null)
				continue;
			tl = tl.replace(':', '/');
			File f = new File(iPodPath + FS + tl);
			f = f.getCanonicalFile();
			out.println(item.toString());
			out.println(f.getAbsolutePath() + " " + f.exists());
		}
	}

	public File getDatabaseFile() {
		return itunesdbFile;
	}

	public void quit() {

	}

	/**
	 * Loads through a bare IPod with no root, so only the given file is read. It prints each
	 * album, the playlist header if there is one and the whole database, then a count per distinct
	 * element class; any error, a missing file included, is printed as a stack trace instead of
	 * being thrown.
	 */
	public static void readLastDB(String file, boolean compressed) {
		try {
			File dbFile = new File(file);
			if (!dbFile.exists())
				throw new Exception(strings[15] + dbFile);

			IPod ipod = new IPod();
			Database db = ipod.loadDatabase(dbFile, compressed);
			List albums = db.findElementsByClass(AlbumItem.class);

			for (int i = 0; i < albums.size(); i++) {
				System.out.println(albums.get(i));
			}

			Object header = db.getPlaylistHeader();
			if (header != null)
				System.out.println(header);

			System.out.println(db);

			ArrayList classes = new ArrayList();
			List read = db.findAllElements();
			for (int i = 0; i < read.size(); i++) {
				Object element = read.get(i);
				// Keeps each class once, in the order first seen, so each count prints once.
				if (!classes.contains(element.getClass()))
					classes.add(element.getClass());
			}

			for (int i = 0; i < classes.size(); i++) {
				Class clazz = (Class) classes.get(i);
				System.err.println(clazz + strings[16] + db.findElementsByClass(clazz).size());
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private final static String[] strings;

	/**
	 * Both locations are in the application data directory, apart from any iPod.
	 */
	public static File getLastiTunesDB() {
		return new File(Settings.getDataDirectory(), strings[1]);
	}

	public static File getLastiTunesCDB() {
		return new File(Settings.getDataDirectory(), strings[2]);
	}

	/**
	 * Reads and prints the database at a fixed path
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		readLastDB(strings[3], false);
	}

	/**
	 * Only a one-character string has its character XORed with 0x64; strings of other lengths pass
	 * through unchanged to decodeString.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x64;
		}

		return chars;
	}

	private static String decodeString(char[] str) {

		// Each character is XORed with a mask chosen by its index modulo 5, so the masks repeat
		// every five characters, and the result is interned.
		for (int i = 0, l = str.length; i < l; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 0x73;
				break;
			case 1:
				mask = 0x28;
				break;
			case 2:
				mask = 0x7d;
				break;
			case 3:
				mask = 0x39;
				break;
			default:
				mask = 0x64;
				break;
			}
			str[i] ^= mask;
		}

		return new String(str).intern();
	}

	static {

		// Filled at class load, before any instance exists, so the instance field controlDir and
		// every path getter can index it.
		strings = new String[] {
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars("")),
				decodeString(xorChars("")), decodeString(xorChars(""))
		};
	}

}
