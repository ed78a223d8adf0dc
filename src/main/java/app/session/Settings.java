/*
 * Holds the program's settings in one shared Settings object, which is created on the last line of
 * the static initializer, and moves them to and from XML. load reads the main values from an
 * XmlNode. When a main window exists outside headless mode, load then calls loadAppearance for
 * colours, window geometry and library flags. save writes the same keys into a new JDOM Document,
 * adds the appearance and other sections, and passes the document to ConfigFiles.save. Some text
 * values pass through encode and decode, which wrap one shared Blowfish cipher behind a prefix,
 * and window geometry is kept in windowStates at the slot of its key in WINDOW_KEYS.
 */
package app.session;

import BlowfishJ.BlowfishEasy;

import com.tivo.hme.bananas.BList;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Document;
import org.jdom.Element;

import ss.graphics.Effects;
import ss.library.Library;
import ss.library.LibraryEntry;
import ss.library.Source;
import ss.model.Key;
import ss.model.Keys;
import ss.options.Options;
import app.ui.MainWindow;
import app.ui.Platform;
import ss.ui.Presentation;
import ss.ui.layout.LayoutState;
import ss.util.Dialogs;
import ss.util.FileUtils;
import ss.util.Logger2;
import ss.util.Shortcuts;
import ss.util.Strings;
import ss.util.build.BuildInfo;
import ss.util.config.ConfigFiles;
import ui.images.FontFactory;
import ui.images.Layouts;
import ss.xml.WindowState;
import ss.xml.XmlNode;
import ss.xml.XmlParser;

/**
 * Application settings, read from and written to XML documents.
 */
@SuppressWarnings("unused")
public class Settings implements Cloneable, Closeable, MenuFactory, Presentation {
	/**
	 * Kept within 0..100 by setScalePercent. loadAppearance sends the stored value through that
	 * setter, so an out-of-range value in the file is clamped on load.
	 */
	int scalePercent = 75;
	boolean showHints = true;
	boolean hideTitles = false;
	boolean compactView = false;
	String logDirPath = null;
	boolean showNotifications = true;
	private String cacheDirPath = null;
	private String extraPath = null;
	private String extraName = null;
	static char[] cipherKey;
	/**
	 * Shared by all instances and built once in the static initializer from cipherKey. encode and
	 * decode both use this one object, so anything that changes the key also changes how already
	 * saved values decode.
	 */
	static BlowfishEasy cipher;
	static final int CODE_204 = 204;
	/**
	 * Maps a name to an int list. setFileList and setWeights both store here. saveAppearance
	 * writes the table with XmlNode.putTable, and loadAppearance replaces the whole table with
	 * props.getTable().
	 */
	Hashtable<String, int[]> fileLists = new Hashtable<String, int[]>();
	public String titleText = "";
	public static boolean defaultEnabled;
	/**
	 * setHighlights resets these three colours together: the base colour to white, and each
	 * highlight colour to its tint when that highlight is on or to white when it is off.
	 */
	RGB baseColor = new RGB(255, 255, 255);
	RGB secondaryHighlightColor = new RGB(204, 204, 255);
	RGB primaryHighlightColor = new RGB(204, 255, 204);
	public Options options = new Options();
	/**
	 * setViewMode replaces both view colours for mode 0 and mode 1. Since viewMode can only hold 0
	 * or 1, any colour read in loadAppearance before its setViewMode call is overwritten.
	 */
	private RGB viewColor = new RGB(224, 238, 238);
	private RGB viewAccentColor = new RGB(236, 250, 250);
	public boolean useFallback = false;
	/**
	 * One flag per Source, indexed in Source.values() order. loadAppearance and saveAppearance
	 * both walk that order with a running index, so a flag keeps its slot only while the two loops
	 * stay in step.
	 */
	boolean[] libFlags = new boolean[Source.size()];
	public boolean featureEnabled = false;
	public boolean pendingLoad = true;
	public boolean cacheEnabled = true;
	public boolean logEnabled = true;
	private String customLabel = "";
	String lastFile;
	public int pageLimit = 300;
	private String nameValue = "";
	private String primarySecret = "";
	private String secondarySecret = "";
	/**
	 * The default comes from the labels table, so this initializer needs labels to be filled
	 * before any instance exists; the static block creates the shared instance only on its last
	 * line.
	 */
	private String preferredValue = labels[164];
	public int windowMargin = 45;
	public RGB shadowColor = new RGB(0, 0, 0);
	public int shadowSize = 0;
	public boolean gridLines = false;
	public String themeName = labels[133];
	public int fontSize = 12;
	/**
	 * Parallel to WINDOW_KEYS: slot i holds the saved geometry of the window whose key is
	 * WINDOW_KEYS[i], or null when nothing is recorded for it. The array length is read from
	 * WINDOW_KEYS during construction.
	 */
	WindowState[] windowStates = new WindowState[WINDOW_KEYS.length];
	public static final boolean FEATURE_A = true;
	public boolean autoStart = true;
	public static final boolean FEATURE_B = true;
	public static final boolean FEATURE_C = true;
	public static final boolean FEATURE_D = true;
	public static final boolean FEATURE_E = true;
	private boolean showTooltips = true;
	boolean showStatus = true;
	public boolean showToolbar = true;
	boolean showLogs = true;
	private boolean showHidden = false;
	public boolean autoRefresh = true;
	public boolean compactLayout = false;
	
	public boolean lockLayout = false;
	
	public boolean lockSizes = false;
	
	public boolean extendedView = false;
	
	public boolean syncEnabled = true;
	boolean resetPending = false;
	public String sessionId = "";
	boolean autoSave = false;

	/** IDs of the primary group */
	String primaryIds = "";
	
	/** IDs of the search group */
	String searchIds = "";

	/**
	 * Created by the constructor only outside headless mode, so it is null in headless mode. clone
	 * checks Platform.isHeadless before copying it.
	 */
	public LayoutState layoutState;

	String storedLocation = "";

	String storedName = "";

	private int remotePort = 1500;

	public boolean trialFlag = false;

	private boolean advancedMode = false;

	private int visibleCount = 6;

	public String accessCode = "";

	public String extraText = "";
	int timeoutSeconds = 50;
	/**
	 * load accepts a stored value only when it is exactly 10 characters long. save writes it only
	 * when it is non-null.
	 */
	public String cachedHash = null;

	boolean diagnosticMode = false;

	public boolean debugOutput = false;

	public static String clientId;

	String cacheFolderName = labels[140];

	private int selectedIndex = -1;

	public boolean versionChanged = false;

	boolean groupingEnabled = true;

	/**
	 * Built from a system property, with an empty fallback, plus a suffix from the labels table.
	 * load replaces it with the stored value when one is present.
	 */
	public String workPath = System.getProperties().getProperty(labels[163], "")+labels[165];

	public int listenPort = 5360;

	public boolean offlineMode = false;

	public boolean promptOnExit = true;

	public boolean confirmActions = true;

	public boolean primaryHighlight = true;

	public boolean secondaryHighlight = true;

	private boolean keepHistory = false;

	public static final String WINDOW_KEY_0;
	public static final String WINDOW_KEY_1;
	public static final String WINDOW_KEY_2;
	public static final String WINDOW_KEY_3;
	public static final String WINDOW_KEY_4;
	public static final String WINDOW_KEY_5;
	public static final String WINDOW_KEY_6;
	public static final String WINDOW_KEY_7;
	public static final String WINDOW_KEY_8;

	public static final String[] WINDOW_KEYS;

	public int defaultMode = 2;
	String versionTag = "";

	static final int WIDTH_NONE = 0;
	static final int WIDTH_DEFAULT = 1;
	static final int WIDTH_CUSTOM = 2;
	static final int WIDTH_BOTH = 3;

	public boolean managed = true;

	/**
	 * load resets both counters to the stored value or to 0. It does not fall back to the current
	 * field value, unlike most of the keys next to them.
	 */
	public int startCount = 0;
	public int runCount = 0;
	public static String appVersionLabel;
	private boolean saveEnabled = true;
	public Hashtable<?, ?> extraProps = new Hashtable();
	public static String reportTitle;
	public boolean reportAlert = true;
	
	public boolean secondaryAlert = false;
	
	public String protectedTitle = "";

	public String protectedId = "";

	private static Logger2 logger;
	
	private Exception creationTrace = new Exception();
	
	/**
	 * Holds WIDTH_DEFAULT, WIDTH_CUSTOM or WIDTH_BOTH. setWidthMode rejects every other value,
	 * WIDTH_NONE included, so 0 never reaches this field through the setter.
	 */
	private int widthMode = WIDTH_BOTH;
	
	/**
	 * Only 0 or 1. setViewMode ignores other values but still resets the view colours for the
	 * current mode.
	 */
	private int viewMode = 1;
	
	
	/**
	 * Indexed by plugin id and parallel to pluginTags. savePlugins and loadPlugins walk both
	 * arrays with the same index, so the tag at position i names the state at position i.
	 */
	public boolean[] pluginStates = new boolean[pluginTags.length];
	
	public static String userHome;
	
	public Layouts layouts = new Layouts();
	
	public Vector<Object> items = new Vector<Object>();
	
	final int baseIndex = 0;
	
	private boolean scheduleEnabled = false;
	
	private boolean runOnStart = false;

	private boolean extraEnabled = false;
	
	public int scheduleUnit = 1;
	
	public int scheduleCount = 12;
	
	public long lastRun = 0;
	
	public int retryCount = 0;
	
	String versionLabel = labels[90];
	
	String imageName = labels[166];
	
	public boolean startupPrompt = true;
	
	public boolean showDetails = false;
	
	/** Set once settings have been loaded */
	static boolean configLoaded;
	
	/**
	 * Group name that saveInstance passes to save. saveInstance and loadInstance both assert that
	 * it is non-empty.
	 */
	public static String pendingRoot;
	
	public static String rootPath;
	
	public static String baseDir;
	
	boolean firstRunDone = false;
	
	public boolean keyCheckEnabled = true;
	public boolean showKeyDetails = true;
	public boolean showKeyHistory = true;
	/**
	 * Keys whose check flag is on. load rebuilds this set from the stored flags, and isKeyChecked
	 * consults it only while keyCheckEnabled is true.
	 */
	public HashSet<Key> checkedKeys = new HashSet<Key>();
	
	public boolean showSummary = true;
	public boolean showTotals = true;
	
	public String configPath = "";
	
	private boolean alternateLayout = false;
	
	private boolean nativeLook = Platform.isNativeLook();
	
	public Mode presentationMode = Mode.Normal;
	
	public boolean primaryVisible = true;
	
	public boolean secondaryVisible = false;
	
	public String listLabel = "";
	
	public String detailLabel = "";
	
	public boolean listLabelsVisible = true;
	 
	/**
	 * Cached result of getCacheFolder. While it is null, the next call to getCacheFolder builds
	 * the folder path and deletes the files listed in that folder.
	 */
	public static File cacheFile;
	
	public static boolean cacheCleared;

	/**
	 * Holds the instance reference
	 */
	static Settings instance;
	
	private String dataPath = "";
	
	private String extraDataPath = "";

	private static File resourceFileOne;

	private static File resourceFileThree;
	
	private static File browserFile;

	public static boolean traceFlag;

	/**
	 * Table of strings filled by index in the static block. XML keys, default values and messages
	 * throughout the class are read from it by position, so an entry must keep its index for saved
	 * files to load again.
	 */
	private static String[] labels;
	static {
		labels = new String[167];
		// Each window key constant is a blank final and is assigned exactly once here. The
		// constants are gathered into WINDOW_KEYS below in order 0 to 8, whatever order they are
		// set in.
		WINDOW_KEY_8 = decryptString(decodeChars(""));
		WINDOW_KEY_2 = decryptString(decodeChars(""));
		WINDOW_KEY_1 = decryptString(decodeChars(""));
		WINDOW_KEY_3 = decryptString(decodeChars(""));
		WINDOW_KEY_4 = decryptString(decodeChars(""));
		WINDOW_KEY_7 = decryptString(decodeChars(""));
		WINDOW_KEY_0 = decryptString(decodeChars(""));
		WINDOW_KEY_6 = decryptString(decodeChars(""));
		WINDOW_KEY_5 = decryptString(decodeChars(""));
		labels[0] = decryptString(decodeChars(""));
		labels[1] = decryptString(decodeChars(""));
		labels[2] = decryptString(decodeChars(""));
		labels[3] = decryptString(decodeChars(""));
		labels[4] = decryptString(decodeChars(""));
		labels[5] = decryptString(decodeChars(""));
		labels[6] = decryptString(decodeChars(""));
		labels[7] = decryptString(decodeChars(""));
		labels[8] = decryptString(decodeChars(""));
		labels[9] = decryptString(decodeChars(""));
		labels[10] = decryptString(decodeChars(""));
		labels[11] = decryptString(decodeChars(""));
		labels[12] = decryptString(decodeChars(""));
		labels[13] = decryptString(decodeChars(""));
		labels[14] = decryptString(decodeChars(""));
		labels[15] = decryptString(decodeChars(""));
		labels[16] = decryptString(decodeChars(""));
		labels[17] = decryptString(decodeChars(""));
		labels[18] = decryptString(decodeChars(""));
		labels[19] = decryptString(decodeChars(""));
		labels[20] = decryptString(decodeChars(""));
		labels[21] = decryptString(decodeChars(""));
		labels[22] = decryptString(decodeChars(""));
		labels[23] = decryptString(decodeChars(""));
		labels[24] = decryptString(decodeChars(""));
		labels[25] = decryptString(decodeChars(""));
		labels[26] = decryptString(decodeChars(""));
		labels[27] = decryptString(decodeChars(""));
		labels[28] = decryptString(decodeChars(""));
		labels[29] = decryptString(decodeChars(""));
		labels[30] = decryptString(decodeChars(""));
		labels[31] = decryptString(decodeChars(""));
		labels[32] = decryptString(decodeChars(""));
		labels[33] = decryptString(decodeChars(""));
		labels[34] = decryptString(decodeChars(""));
		labels[35] = decryptString(decodeChars(""));
		labels[36] = decryptString(decodeChars(""));
		labels[37] = decryptString(decodeChars(""));
		labels[38] = decryptString(decodeChars(""));
		labels[39] = decryptString(decodeChars(""));
		labels[40] = decryptString(decodeChars(""));
		labels[41] = decryptString(decodeChars(""));
		labels[42] = decryptString(decodeChars(""));
		labels[43] = decryptString(decodeChars(""));
		labels[44] = decryptString(decodeChars(""));
		labels[45] = decryptString(decodeChars(""));
		labels[46] = decryptString(decodeChars(""));
		labels[47] = decryptString(decodeChars(""));
		labels[48] = decryptString(decodeChars(""));
		labels[49] = decryptString(decodeChars(""));
		labels[50] = decryptString(decodeChars(""));
		labels[51] = decryptString(decodeChars(""));
		labels[52] = decryptString(decodeChars(""));
		labels[53] = decryptString(decodeChars(""));
		labels[54] = decryptString(decodeChars(""));
		labels[55] = decryptString(decodeChars(""));
		labels[56] = decryptString(decodeChars(""));
		labels[57] = decryptString(decodeChars(""));
		labels[58] = decryptString(decodeChars(""));
		labels[59] = decryptString(decodeChars(""));
		labels[60] = decryptString(decodeChars(""));
		labels[61] = decryptString(decodeChars(""));
		labels[62] = decryptString(decodeChars(""));
		labels[63] = decryptString(decodeChars(""));
		labels[64] = decryptString(decodeChars(""));
		labels[65] = decryptString(decodeChars(""));
		labels[66] = decryptString(decodeChars(""));
		labels[67] = decryptString(decodeChars(""));
		labels[68] = decryptString(decodeChars(""));
		labels[69] = decryptString(decodeChars(""));
		labels[70] = decryptString(decodeChars(""));
		labels[71] = decryptString(decodeChars(""));
		labels[72] = decryptString(decodeChars(""));
		labels[73] = decryptString(decodeChars(""));
		labels[74] = decryptString(decodeChars(""));
		labels[75] = decryptString(decodeChars(""));
		labels[76] = decryptString(decodeChars(""));
		labels[77] = decryptString(decodeChars(""));
		labels[78] = decryptString(decodeChars(""));
		labels[79] = decryptString(decodeChars(""));
		labels[80] = decryptString(decodeChars(""));
		labels[81] = decryptString(decodeChars(""));
		labels[82] = decryptString(decodeChars(""));
		labels[83] = decryptString(decodeChars(""));
		labels[84] = decryptString(decodeChars(""));
		labels[85] = decryptString(decodeChars(""));
		labels[86] = decryptString(decodeChars(""));
		labels[87] = decryptString(decodeChars(""));
		labels[88] = decryptString(decodeChars(""));
		labels[89] = decryptString(decodeChars(""));
		labels[90] = decryptString(decodeChars(""));
		labels[91] = decryptString(decodeChars(""));
		labels[92] = decryptString(decodeChars(""));
		labels[93] = decryptString(decodeChars(""));
		labels[94] = decryptString(decodeChars(""));
		labels[95] = decryptString(decodeChars(""));
		labels[96] = decryptString(decodeChars(""));
		labels[97] = decryptString(decodeChars(""));
		labels[98] = decryptString(decodeChars(""));
		labels[99] = decryptString(decodeChars(""));
		labels[100] = decryptString(decodeChars(""));
		labels[101] = decryptString(decodeChars(""));
		labels[102] = decryptString(decodeChars(""));
		labels[103] = decryptString(decodeChars(""));
		labels[104] = decryptString(decodeChars(""));
		labels[105] = decryptString(decodeChars(""));
		labels[106] = decryptString(decodeChars(""));
		labels[107] = decryptString(decodeChars(""));
		labels[108] = decryptString(decodeChars(""));
		labels[109] = decryptString(decodeChars(""));
		labels[110] = decryptString(decodeChars(""));
		labels[111] = decryptString(decodeChars(""));
		labels[112] = decryptString(decodeChars(""));
		labels[113] = decryptString(decodeChars(""));
		labels[114] = decryptString(decodeChars(""));
		labels[115] = decryptString(decodeChars(""));
		labels[116] = decryptString(decodeChars(""));
		labels[117] = decryptString(decodeChars(""));
		labels[118] = decryptString(decodeChars(""));
		labels[119] = decryptString(decodeChars(""));
		labels[120] = decryptString(decodeChars(""));
		labels[121] = decryptString(decodeChars(""));
		labels[122] = decryptString(decodeChars(""));
		labels[123] = decryptString(decodeChars(""));
		labels[124] = decryptString(decodeChars(""));
		labels[125] = decryptString(decodeChars(""));
		labels[126] = decryptString(decodeChars(""));
		labels[127] = decryptString(decodeChars(""));
		labels[128] = decryptString(decodeChars(""));
		labels[129] = decryptString(decodeChars(""));
		labels[130] = decryptString(decodeChars(""));
		labels[131] = decryptString(decodeChars(""));
		labels[132] = decryptString(decodeChars(""));
		labels[133] = decryptString(decodeChars(""));
		labels[134] = decryptString(decodeChars(""));
		labels[135] = decryptString(decodeChars(""));
		labels[136] = decryptString(decodeChars(""));
		labels[137] = decryptString(decodeChars(""));
		labels[138] = decryptString(decodeChars(""));
		labels[139] = decryptString(decodeChars(""));
		labels[140] = decryptString(decodeChars(""));
		labels[141] = decryptString(decodeChars(""));
		labels[142] = decryptString(decodeChars(""));
		labels[143] = decryptString(decodeChars(""));
		labels[144] = decryptString(decodeChars(""));
		labels[145] = decryptString(decodeChars(""));
		labels[146] = decryptString(decodeChars(""));
		labels[147] = decryptString(decodeChars(""));
		labels[148] = decryptString(decodeChars(""));
		labels[149] = decryptString(decodeChars(""));
		labels[150] = decryptString(decodeChars(""));
		labels[151] = decryptString(decodeChars(""));
		labels[152] = decryptString(decodeChars(""));
		labels[153] = decryptString(decodeChars(""));
		labels[154] = decryptString(decodeChars(""));
		labels[155] = decryptString(decodeChars(""));
		labels[156] = decryptString(decodeChars(""));
		labels[157] = decryptString(decodeChars(""));
		labels[158] = decryptString(decodeChars(""));
		labels[159] = decryptString(decodeChars(""));
		labels[160] = decryptString(decodeChars(""));
		labels[161] = decryptString(decodeChars(""));
		labels[162] = decryptString(decodeChars(""));
		labels[163] = decryptString(decodeChars(""));
		labels[164] = decryptString(decodeChars(""));
		labels[165] = decryptString(decodeChars(""));
		labels[166] = decryptString(decodeChars(""));
		cipherKey = new char[] { };
		// The cipher is built after the labels are set, so encode and decode are usable by any
		// code that runs once class initialization has finished.
		cipher = new BlowfishEasy(cipherKey);
		defaultEnabled = true;
		clientId = decryptString(decodeChars(""));
		// The order of this array fixes each window's slot in windowStates and the order in which
		// saveAppearance writes the window entries.
		WINDOW_KEYS = new String[] { WINDOW_KEY_0,
				WINDOW_KEY_1, WINDOW_KEY_2, WINDOW_KEY_3, WINDOW_KEY_4,
				WINDOW_KEY_5, WINDOW_KEY_6, WINDOW_KEY_7, WINDOW_KEY_8, };
		// Starts at the same label that setAppVersion falls back to for a null or rejected
		// version.
		appVersionLabel = labels[90];
		reportTitle = decryptString(decodeChars(""));
		logger = Logger2.getLogger(decryptString(decodeChars("")));
		// Read from a system property, or empty when it is absent. getCacheDir, getLogDir,
		// getDataFile, getCacheFolder and getDataDirectory all build their paths as
		// baseDir+userHome+suffix.
		userHome = System.getProperties().getProperty(decryptString(decodeChars("")), "");
		// With assertions enabled, getInstance fails until load or loadInstance sets this flag;
		// peekInstance skips that check.
		configLoaded = false;
		rootPath = labels[140];
		baseDir = "";
		cacheFile = null;
		cacheCleared = false;
		// Created last, so its field initializers see the labels, WINDOW_KEYS and the other
		// statics already set.
		instance = new Settings();
	}
	
	/**
	 * Returns the current instance without checking that settings were loaded
	 */
	public static Settings peekInstance() {
		// Usable during start-up before any load has run, where getInstance's assertion would fail
		// when assertions are enabled.
		return instance;
	}
	
	
	/**
	 * Returns the primary group IDs
	 */
	public int[] getPrimaryIds() {
		// The IDs are kept as the string made by XmlNode.formatIds, which is also the text
		// saveAppearance writes. This converts that string back on each call.
		return XmlNode.parseIds( primaryIds );
	}
	
	public boolean isAutoRefresh() {
		return autoRefresh;
	}
	
	public void setAutoRefresh( boolean onOff ) {
		autoRefresh = onOff;
	}
	
	
	/**
	 * Sets the primary group IDs
	 */
	public void setPrimaryIds( int groupIds[] ) {
		primaryIds = XmlNode.formatIds( groupIds );
	}
	
	
	/**
	 * Returns the search group IDs
	 */
	public int[] getSearchIds() {
		return XmlNode.parseIds( searchIds );
	}
	
	/**
	 * Sets the search group IDs
	 */
	public void setSearchIds( int groupIds[] ) {
		searchIds = XmlNode.formatIds( groupIds );
	}
	
	
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}
	
	public void setTimeoutSeconds( int seconds ) {
		timeoutSeconds = seconds;
	}


	/**
	 * Computes the index for the specified window key
	 */
	static int windowIndex( String key ) {
		// Linear search by string equality. Unknown keys give -1, which callers treat as "no saved
		// window" or report as an error. A null key throws NullPointerException at key.equals.
		for ( int index = 0 ; ( index < WINDOW_KEYS.length ) ; ++index ) {
			if ( key.equals( WINDOW_KEYS[ index ] ) ) {
				return index;
			}
		}
		return - 1;
	}
	
	/**
	 * Determines if a mode uses default widths
	 * 
	 * @param mode  The selected Mode value
	 */
	public static boolean usesDefaultWidths( int mode ) {
		// WIDTH_BOTH counts as both default and custom. A mode of 3 therefore makes this method
		// and usesCustomWidths both return true, while WIDTH_NONE (0) makes both return false.
		switch ( mode ) {
		case WIDTH_DEFAULT:
		case WIDTH_BOTH:
			return true;
		}
		return false;
	}

	/**
	 * Determines if a mode uses custom widths
	 * 
	 * @param mode  The selected Mode value
	 */
	public static boolean usesCustomWidths( int mode ) {
		return ( mode == WIDTH_CUSTOM || mode == WIDTH_BOTH );
	}
	
	public boolean isPluginEnabled( int id ) {
		// An id outside the bounds of pluginStates throws ArrayIndexOutOfBoundsException. No range
		// check is done here or in setPluginEnabled.
		return pluginStates[ id ];
	}
	
	public boolean isSixthPluginEnabled() {
		return isPluginEnabled( 6 );
	}

	public boolean isEffectsPluginEnabled() {
		return isPluginEnabled( 4 );
	}
	
	public boolean isSecondPluginEnabled() {
		return isPluginEnabled( 2 );
	}
	
	public boolean isShortcutsPluginEnabled() {
		return isPluginEnabled( 8 );
	}
	
	public boolean isFirstPluginEnabled() {
		return isPluginEnabled( 1 );
	}
	
	public boolean isFifthPluginEnabled() {
		return isPluginEnabled( 5 );
	}
	
	public boolean isThirdPluginEnabled() {
		return isPluginEnabled( 3 );
	}
	
	public boolean isSeventhPluginEnabled() {
		return isPluginEnabled( 7 );
	}
	
	public void setPluginEnabled( int id, boolean onOff ) {
		pluginStates[ id ] = onOff;
		// Besides recording the state, ids 4 and 8 also set global switches in Effects and
		// Shortcuts.enabled. Other ids, 2 included, only change the array. loadPlugins goes
		// through this method, so loading settings also updates those global switches.
		switch ( id ) {
		case 4:
			Effects.setEnabled( onOff );
			break;
		case 2:
			break;
		case 8:
			Shortcuts.enabled = onOff;
			break;
		}
	}
	
	public void setShortcutsEnabled( boolean onOff ) {
		setPluginEnabled( 8, onOff );
	}
	
	public boolean getPluginState( int id ) {
		return pluginStates[ id ];
	}
	
	public void setViewMode( int mode ) {
		// An out-of-range mode is ignored, but the switch below still runs for the current mode.
		// Any call therefore resets viewColor and viewAccentColor to the fixed pair for that mode.
		if ( mode >= 0 && mode <= 1 ) {
			viewMode = mode;
		}
		switch ( getViewMode() ) {
		case 0:
			viewColor = new RGB(207, 234, 254);
			viewAccentColor = new RGB(236, 250, 250);
			break;
		case 1:
			viewColor = new RGB(220, 220, 221);
			viewAccentColor = new RGB( 236, 250, 250 );
			break;
		}
	}
	
	public int getViewMode() {
		return viewMode;
	}
	
	public boolean isStandardView() {
		if ( getViewMode() == 0 ) {
			return true; 
		}
		return false;
	}
	
	public boolean isAlternateView() {
		if ( getViewMode() == 1 ) {
			return true; 
		}
		return false;
	}
	
	/**
	 * The null return is reached only if viewMode held a value other than 0 or 1, which neither
	 * the initializer nor setViewMode allows.
	 */
	public String getViewLabel() {
		switch ( getViewMode() ) {
		case 0:
			return labels[116];
		case 1:
			return labels[115];
		}
		return null;
	}
	
	public String getViewTitle() {
		switch ( getViewMode() ) {
		case 0:
			return labels[116];
		case 1:
			return labels[148];
		}
		return null;
	}

	
	public String getViewStyle() {
		switch ( getViewMode() ) {
		case 0:
			return labels[147];
		case 1:
			return labels[146];
		}
		return null;
	}


	public File getCacheDir() {
		// The path is built once from baseDir, userHome and a label suffix and then reused. Later
		// changes to baseDir or userHome do not affect a path already built.
		if ( cacheDirPath == null ) {
			cacheDirPath = baseDir+userHome+labels[150];
		}
		return new File( cacheDirPath );
	}

	public File getLogDir() {
		// Built on first use like the cache folder. setLogDirPath(null) makes the next call
		// rebuild it from the current baseDir and userHome.
		if ( logDirPath == null ) {
			logDirPath = baseDir+userHome+labels[136];
		}
		return new File( logDirPath );
	}

	public String getCacheKey() {
		return "";
	}

	public void setCacheKey( String key ) {
	}

	public void clearCache() {
	}
	
	
	public boolean setHighlights( boolean low, boolean high ) {
		// Computed before the assignments, so the result reports whether either flag changed.
		// Example: with both highlights on, setHighlights(true, false) returns true and sets the
		// secondary colour to white (255, 255, 255).
		boolean result = low != primaryHighlight || high != secondaryHighlight; 
		primaryHighlight = low;
		secondaryHighlight = high;
		baseColor = new RGB(255, 255, 255);
		if ( primaryHighlight ) {
			primaryHighlightColor = new RGB(204, 255, 204);
		} else {
			primaryHighlightColor = new RGB(255, 255, 255);
		}
		if ( secondaryHighlight ) {
			secondaryHighlightColor = new RGB(204, 204, 255);
		} else {
			secondaryHighlightColor = new RGB(255, 255, 255);
		}
		return result;
	}
	
	
	public Settings() {
		super();
		// In headless mode layoutState stays null, so any code that uses it has to check
		// Platform.isHeadless first, as clone does.
		if ( ! Platform.isHeadless() ) {
			layoutState = new LayoutState();
		}
	}
	
	RGB copyColor( RGB color ) {
		// Returns a separate RGB object, so a clone does not share colour objects with the
		// original.
		return new RGB( color.red, color.green, color.blue );
	}
	
	/**
	 * Walks each field declared by left's class through reflection and logs those whose values
	 * differ between left and right. Values that are not Comparable are compared by their toString
	 * text, and Hashtable fields are skipped. An exception while reading a field is logged with
	 * the field's name, and the loop moves on to the next field.
	 */
	private void compareFields( Settings left, Settings right ) {
		Field fields[] = left.getClass().getDeclaredFields();
		for ( int i = 0 ; i < fields.length ; ++i ) {
			String name = fields[ i ].getName();
			Class <?> clazz = fields[ i ].getClass();
			try {
				Object lhs = fields[ i ].get( left );
				Object rhs = fields[ i ].get( right );
				if ( lhs instanceof Hashtable ) {
					lhs = describeTable( ((Hashtable<?,?>)lhs ) );
					continue;
				}
				if ( ! ( lhs instanceof Comparable ) ) {
					lhs = lhs.toString();
					rhs = rhs.toString();
				}
				Comparable<Object> lhc = (Comparable<Object>)lhs;
				Comparable<Object> rhc = (Comparable<Object>)rhs;
				if ( lhc == null || rhc == null ) {
					if ( lhc == rhc ) {
						continue;
					}
					logger.log( name+labels[160]+lhs+labels[161]+rhs );
					continue;
				}
				if ( ! lhc.equals( rhc ) ) {
					logger.log( name+labels[159]+lhs+labels[161]+rhs );
				}
			} catch ( Exception e ) {
				logger.logError( e , labels[162]+e.toString()+labels[121]+name );
			}
		}
	}
	
	/**
	 * Builds one string from a leading label followed by each key and its value, in the iteration
	 * order of the Hashtable, which is unspecified. Keys are cast to String, so a table with other
	 * key types throws ClassCastException. A null table gives labels[119].
	 */
	public static String describeTable( Hashtable<?,?> table ) {
		if ( table == null ) {
			return labels[119];
		}
		String result = labels[142];
		Iterator<?> it = table.keySet().iterator();
		while ( it.hasNext() ) {
			String key = (String)it.next();
			Object val = table.get( key );
			result += " "+key+""+val+"";
		}
		return result;
	}
	
	/**
	 * Lists each declared field as its name followed by its value. Fields whose lower-cased name
	 * contains labels[120] are skipped, Hashtable fields are left out, and a null value shows as
	 * labels[119]. Each entry is followed by indent, so indent works as the separator between
	 * entries.
	 */
	public String describeFields( String indent ) {
		ArrayList <String> strings = new ArrayList<String>();
		Field[] fields = this.getClass().getDeclaredFields();
		for ( int i = 0 ; i < fields.length ; ++i ) {
			String name = fields[ i ].getName();
			if ( name.toLowerCase().contains( labels[120] ) ) {
				continue;
			}
			Class <?> clazz = fields[ i ].getClass();
			try {
				Object field = fields[ i ].get( this );
				name.equals( labels[118] );
				// Tables are described but not listed
				if ( field instanceof Hashtable ) {
					field = describeTable( ((Hashtable<?,?>)field ) );
					continue;
				}
				if ( field == null ) {
					field = labels[119];
				}
				if ( ! ( field instanceof Comparable ) ) {
					field = field.toString();
				}
				String entry = name+""+field;
				strings.add( new String( entry ) );
			} catch ( Exception e ) {
				logger.logError( e , name+labels[122]+e.toString()+labels[121]+clazz );
			}
		}
		// Sorting makes the output independent of the order in which getDeclaredFields returns
		// fields, which is unspecified.
		Collections.sort( strings );
		String result = "";
		for ( int i = 0 ; i < strings.size() ; ++i ) {
			result += strings.get( i );
			result += indent;
		}
		return result;
	}
	
	@Override
	public Object clone() {
		Settings clone;
		try {
			clone = (Settings)super.clone();
		} catch ( CloneNotSupportedException e ) {
			// The class implements Cloneable, so super.clone does not throw here. If it did, this
			// fallback would give a Settings holding only default values.
			clone = new Settings();
		}
		if ( Platform.isGui() ) {
			clone.viewColor = copyColor( viewColor );
			clone.baseColor = copyColor( baseColor );
			clone.primaryHighlightColor = copyColor( primaryHighlightColor );
			clone.secondaryHighlightColor = copyColor( secondaryHighlightColor );
			clone.viewAccentColor = copyColor( viewAccentColor );
		}
		clone.layouts = (Layouts)layouts.clone();
		clone.options = (Options)options.clone();
		if ( ! Platform.isHeadless() ) {
			// Each non-null WindowState is cloned, and null slots stay null in the new array.
			clone.windowStates = new WindowState[ WINDOW_KEYS.length ];
			for ( int j = 0 ; j < WINDOW_KEYS.length ; ++j ) {
				if ( windowStates[ j ] != null ) {
					clone.windowStates[ j ] = (WindowState) windowStates[ j ].clone();
				}
			}
		}
		if ( ! Platform.isHeadless() ) {
			clone.layoutState = (LayoutState)layoutState.clone();
		}
		clone.checkedKeys = (HashSet<Key>) checkedKeys.clone();
		return clone;
	}
	
	@Override
	public void finalize() {
		
	}

	public void release() {
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersionLabel;
	}
	
	/** 
	 * Sets the application version
	 * @param version
	 */
	public void setAppVersion( String version ) {
		// A null version, or one that ConfigFiles rejects, resets the label to labels[90] rather
		// than keeping the previous value.
		if ( version == null || ! ConfigFiles.isValidVersion( version ) ) {
			appVersionLabel = labels[90];
		} else {
			appVersionLabel = version;
		}
	}
	/**
	 * @return the saveEnabled
	 */
	public boolean isSaveEnabled() {
		return saveEnabled;
	}

	public int getScheduleUnit() {
		return scheduleUnit;
	}
	
	public int getScheduleCount() {
		return scheduleCount;
	}
	
	/**
	 * Returns the schedule interval in milliseconds, or 0 when scheduling is off
	 */
	public long getScheduleInterval() {
		// Converts scheduleCount, in the unit given by scheduleUnit (0 minutes, 1 hours, 2 days),
		// to milliseconds. The long multipliers keep the product from overflowing an int. Example:
		// unit 1 and count 12 give 12 × 3,600,000 = 43,200,000 ms, and the largest count, 99 days,
		// gives 8,553,600,000 ms.
		if ( ! isScheduleEnabled() ) {
			return 0;
		}
		switch ( scheduleUnit ) {
		case 0:
			return scheduleCount * 60000L;
		case 1:
			return scheduleCount * 3600000L;
		case 2:
			return scheduleCount * 86400000L;
		}
		// An unknown unit shows an error and then returns 0, the same result as when scheduling is
		// off.
		Dialogs.showError( labels[137] + scheduleUnit );
		return 0;
	}
	
	public boolean isRunOnStart() {
		return runOnStart;
	}
	
	public void setRunOnStart( boolean onOff ) {
		runOnStart = onOff;
	}
	
	public void setSchedule( int unit, int count ) {
		// The count is checked first and kept only within 1..99, so a valid count is stored even
		// when the unit below is rejected. An invalid unit shows an error and turns scheduling
		// off.
		if ( count >= 1 && count <= 99 ) {
			scheduleCount = count;
		}
		switch ( unit ) {
		case 0:
		case 1:
		case 2:
			scheduleUnit = unit;
			return;
		}
		Dialogs.showError( labels[139] + unit );
		this.setScheduleEnabled( false );
	}

	
	
	/**
	 * @param saveEnabled the saveEnabled to set
	 */
	public void setSaveEnabled( boolean saveEnabled ) {
		this.saveEnabled = saveEnabled;
	}


	public boolean isLocked() {
		return false;
	}

	public void setDiagnosticMode( boolean onOff ) {
		diagnosticMode = onOff;
	}


	public Hashtable<?,?> getExtraProps() {
		return extraProps;
	}

	public void setExtraProps( Hashtable<?, ?> props ) {
		extraProps = props;
	}

	public boolean isShowHints() {
		return showHints;
	}

	public void setShowHints( boolean showHints ) {
		this.showHints = showHints;
	}


	public RGB getBaseColor() {
		return baseColor;
	}

	public void setBaseColor( RGB color ) {
		baseColor = color;
	}


	public String getClientId() {
		return clientId;
	}
	
	
	public void setClientId( String id ) {
		clientId = id;
	}
	
	public void setSelectedIndex( int index ) {
		selectedIndex = index;
	}
	
	public int getBaseIndex() {
		return baseIndex;
	}
	
	public String getUserHome() {
		return userHome;
	}
	
	
	public void setUserHome( String homePath ) {
		userHome = homePath;
	}
	
	
	public Layouts getLayouts() {
		return layouts;
	}
	
	public RGB getSecondaryHighlightColor() {
		return secondaryHighlightColor;
	}

	public void setSecondaryHighlightColor( RGB color ) {
		secondaryHighlightColor = color;
	}
	public String getLogDirPath() {
		return logDirPath ;
	}


	public void setLogDirPath( String logFolder ) {
		logDirPath = logFolder;
	}

	public boolean isHideTitles() {
		return hideTitles;
	}


	public void setHideTitles( boolean hideTitles ) {
		this.hideTitles = hideTitles;
	}


	public int[] getFileList( String dataFile ) {
		// Returns null for a name that has no stored list.
		return fileLists.get( dataFile );
	}
	
	public void setFileList( String dataFile, int values[] ) {
		fileLists.put( dataFile, values );
	}




	public boolean isDebugOutput() {
		return debugOutput;
	}


	public void setDebugOutput( boolean onOff) {
		debugOutput = onOff; 
	}


	public boolean isSyncEnabled() {
		return syncEnabled;
	}


	private void setSyncEnabled( boolean syncEnabled ) {
		this.syncEnabled = syncEnabled;
	}
	
	public RGB getPrimaryHighlightColor() {
		return primaryHighlightColor;
	}


	public void setPrimaryHighlightColor( RGB color ) {
		primaryHighlightColor = color;
	}


	public int getScalePercent() {
		return scalePercent;
	}


	public void setScalePercent( int scalePercent ) {
		// Clamps to the range 0..100. Example: 150 becomes 100 and -5 becomes 0.
		if ( scalePercent < 0 ) {
			scalePercent = 0;
		}
		if ( scalePercent > 100 ) {
			scalePercent = 100;
		}
		this.scalePercent = scalePercent;
	}


	public RGB getViewColor() {
		return viewColor;
	}
	@SuppressWarnings("unused")
	private RGB getViewAccentColor() {
		return viewAccentColor;
	}


	public String getVersionLabel() {
		return versionLabel;
	}
	
	public String getImageName() {
		return imageName;
	}


	public Vector<Object> getItems() {
		return items;
	}


	public boolean isShowDetails() {
		return showDetails;
	}


	public boolean isAutoSave() {
		return autoSave;
	}


	public void setAutoSave( boolean autoSave ) {
		this.autoSave = autoSave;
	}


	/**
	 * Returns the session ID, creating a random one when none is set
	 */
	public synchronized String getSessionId() {
		// Any stored ID whose length is not 10 is replaced: 10 bytes from SecureRandom are turned
		// into hex text, and the first 10 characters of that text are kept. The method is
		// synchronized so two threads cannot create different IDs at the same time, and save calls
		// it so the saved document carries the current ID.
		if ( sessionId.length() != 10 ) {
			Random r = new SecureRandom();
			byte bytes[] = new byte[ 10 ];
			r.nextBytes(bytes);
			String s = "";
			for ( int i = 0 ; i < bytes.length ; ++i ) {
				String b = Integer.toHexString( bytes[ i ] & 0xFF );
				if ( b.length() == 1 ) {
					s += "";
				}
				if ( b.length() > 2 ) {
					b = labels[153];
				}
				s += b;
			}
			sessionId = s.substring( 0, 10 );
		}
		return sessionId;
	}


	public boolean isStartupPrompt() {
		return startupPrompt;
	}


	public int getSelectedIndex() {
		return selectedIndex;
	}


	public void setViewColor( RGB color ) {
		viewColor = color;
	}


	private void setViewAccentColor( RGB color ) {
		viewAccentColor = color;
	}


	public void setShowDetails( boolean onOff ) {
		showDetails  = onOff;
	}


	public void setVersionLabel( String label ) {
		versionLabel = label;
	}

	
	public void setImageName( String label ) {
		imageName = label;
	}

	
	public void setStartupPrompt( boolean onOff ) {
		startupPrompt = onOff;
	}


	public void setItems( Vector<Object> items ) {
		this.items = items;
	}


	public boolean isGroupingEnabled() {
		return groupingEnabled ;
	}


	public void setGroupingEnabled( boolean onOff ) {
		groupingEnabled = onOff;
	}


	public boolean isCompactView() {
		return compactView;
	}


	public void setCompactView( boolean onOff ) {
		compactView = onOff;
	}


	/**
	 * Decrypts text that carries the cipher prefix
	 */
	private static String decode( String text ) {
		// Only text that starts with the prefix labels[149] is decrypted, after its first four
		// characters are cut off. Other text, null included, is returned unchanged, so values
		// stored without encoding still load.
		if ( text != null ) {
			if ( text.startsWith( labels[149] ) ) {
				text = text.substring( 4, text.length() );
				text = cipher.decryptString( text );
			}
		}
		return text;
	}
	

	/**
	 * Encrypts non-empty text and adds the cipher prefix
	 */
	private static String encode( String text ) {
		// Null and empty text are returned as they are, so an empty setting is stored empty rather
		// than as cipher text. All other text gets the prefix that decode looks for.
		if ( text != null && ! text.equals( "" ) ) {
			String encoded = cipher.encryptString( text );
			return labels[149]+encoded;
		}
		return text;
	}
	

	/**
	 * Reads the appearance and window settings.
	 */
	public void loadAppearance( XmlNode props ) {
		// Called from load only outside headless mode and only when a main window exists. Order
		// matters in this method: setHighlights runs after both highlight flags are read so that
		// the colours match them, and setViewMode replaces the view colours read at the start.
		loadLibraries( props );

		viewColor = props.getColor( labels[100], viewColor );
		viewAccentColor = props.getColor( labels[103], viewAccentColor );
		groupingEnabled = props.getBoolean( labels[101], groupingEnabled );
		debugOutput = props.getBoolean( labels[114], debugOutput );
		primaryHighlight = props.getBoolean( labels[106], primaryHighlight );
		secondaryHighlight = props.getBoolean( labels[102], secondaryHighlight );
		// Unlike the keys next to it, a missing key here falls back to false rather than to the
		// current value.
		useFallback = props.getBoolean( labels[107], false );
		setHighlights( primaryHighlight, secondaryHighlight );
		setScalePercent( props.getInt( labels[99], scalePercent ) );
		// A stored width mode outside 1..3 makes setWidthMode throw NumberFormatException, which
		// ends loadAppearance, and the load that called it, before any later value is read.
		setWidthMode( props.getInt( labels[84], widthMode ) );
		setViewMode( props.getInt( labels[109], viewMode ) );
		// Each window key holds its geometry as text. An empty value clears the slot, so a window
		// missing from the file loses any state held in memory.
		for (int i = 0; i < WINDOW_KEYS.length; ++i) {
			String r = props.getAttribute( WINDOW_KEYS[ i ], labels[31], "" );
			if (r.length() > 0) {
				windowStates[i] = XmlNode.parseWindowState( r );
			} else {
				windowStates[i] = null;
			}
		}
		syncEnabled = props.getBoolean( labels[111], syncEnabled );
		Platform.isGui();
		nativeLook = props.getBoolean( labels[113], nativeLook );
		alternateLayout = props.getBoolean( labels[79], alternateLayout );
		int index = 0;
		// Reads one flag per Source, under a prefix plus the source's normalized name, with true
		// as the default. The running index follows Source.values() order, the same order
		// saveAppearance writes.
		for ( Source source : Source.values() ) {
			libFlags[ index ] = props.getBoolean(
					labels[108]+normalizeKey( source.name ), true );
			index++;
		}
		reportAlert = props.getBoolean( labels[65], reportAlert );
		secondaryAlert = props.getBoolean( labels[10], secondaryAlert );
		layoutState.load( props );

		primaryIds = props.getAttribute( labels[98], labels[31], "" );
		searchIds = props.getAttribute( labels[104], labels[31], "" );

		// Replaces the whole table, so entries set in memory that the file does not contain are
		// dropped.
		fileLists = props.getTable();
		
		cacheEnabled = props.getBoolean( labels[112], cacheEnabled );
		featureEnabled = props.getBoolean( labels[105], featureEnabled );
		pendingLoad = props.getBoolean( labels[110], pendingLoad );
		
		nameValue = props.getAttribute( labels[11], labels[31], nameValue );
		// Both secrets go through decode, so stored text is accepted whether or not it was
		// encoded.
		primarySecret = decode( props.getAttribute( labels[61],
				labels[31], primarySecret ) );
		secondarySecret = decode( props.getAttribute( labels[19], labels[31], secondarySecret ) );
		preferredValue = props.getAttribute( labels[1],
				labels[31], preferredValue );
		
		FontFactory.load( props );
	}
	
	
	public void load( XmlNode props ) {
		// Set first, so any code this load triggers can call getInstance without tripping its
		// assertion.
		configLoaded = true;

		diagnosticMode = props.getBoolean( labels[78], diagnosticMode );
		saveEnabled = props.getBoolean( labels[70], saveEnabled );
		startupPrompt = props.getBoolean( labels[69], startupPrompt );
		autoRefresh = props.getBoolean( labels[17], true );
		setDefaultMode( props.getInt( labels[62], 2 ) );
		
		setTimeoutSeconds( props.getInt( labels[52], timeoutSeconds ) );
		visibleCount = props.getInt( labels[75], visibleCount );
		showHints = props.getBoolean( labels[16], showHints );
		// The stored value is overwritten on the next line, so firstRunDone is true after every
		// load and save then writes true.
		firstRunDone = props.getBoolean( labels[30], firstRunDone );
		
		firstRunDone = true;
		keyCheckEnabled = props.getBoolean( labels[43], keyCheckEnabled );
		showKeyDetails = props.getBoolean( labels[2], showKeyDetails );
		showKeyHistory = props.getBoolean( labels[63], showKeyHistory );
		// Rebuilt from scratch. A key is checked when its stored flag is true or, when the flag is
		// missing, when it is one of the listed presets.
		checkedKeys.clear();
		for ( int i = 0 ; ( i < Keys.ALL.length ) ; ++i ) {
			
			Key key = Keys.ALL[ i ];
			
			
			boolean defValue = 
				Keys.PRESET_8.equals( key ) ||
				Keys.PRESET_9.equals( key ) ||
				Keys.PRESET_10.equals( key ) ||
				Keys.PRESET_11.equals( key ) ||
				Keys.PRESET_4.equals( key ) ||
				Keys.PRESET_5.equals( key ) ||
				Keys.PRESET_6.equals( key ) ||
				Keys.PRESET_7.equals( key ) ||
				Keys.PRESET_2.equals( key ) ||
				Keys.PRESET_1.equals( key ) ||
				Keys.PRESET_3.equals( key );
			// The flag name is built from a prefix, the key's text and a suffix, then normalized.
			// save builds the name the same way, so the two must change together for saved flags
			// to be found.
			if ( props.getBoolean( normalizeKey( labels[50]+key+labels[37] ), defValue ) ) {
				checkedKeys.add( key );
			}
		}
		showTotals = props.getBoolean( labels[34], showTotals );
		showSummary = props.getBoolean( labels[12], showSummary );
		configPath = props.getAttribute( labels[23], labels[31], configPath );

		autoStart = props.getBoolean( labels[35], autoStart );
		showTooltips = props.getBoolean( labels[26],
				showTooltips );
		showStatus = props.getBoolean( labels[6],
				showStatus );
		showToolbar = props.getBoolean( labels[67],
				showToolbar );
		showLogs = props.getBoolean( labels[54],
				showLogs );
		showHidden = props.getBoolean( labels[47],
				showHidden );
		compactLayout = props.getBoolean( labels[73],
				compactLayout );
		extendedView = props.getBoolean( labels[36], extendedView );
		lockLayout = props.getBoolean( labels[20],
				lockLayout );
		lockSizes = props.getBoolean( labels[24], lockSizes );
		workPath = props.getAttribute( labels[29],
				labels[31], workPath );
		setCustomLabel( props.getAttribute( labels[28],
				labels[31], getCustomLabel() ) );
		String hash = props.getAttribute( labels[85],
				labels[31], "" );
		// Only a 10-character hash is taken. Anything else keeps the current cachedHash, null
		// included.
		if ( hash != null && hash.length() == 10 ) {
			cachedHash = hash;
		}
		storedLocation = decode( props.getAttribute( labels[56],
				labels[31], storedLocation));
		storedName = decode( props.getAttribute( labels[81],
				labels[31], storedName ) );
		accessCode = decode( props.getAttribute( labels[46],
				labels[31], accessCode ) );
		remotePort = props.getInt( labels[77], remotePort );
		titleText = props.getAttribute( labels[64],
				labels[31], titleText );
		listLabel = props.getAttribute( labels[83],
				labels[31], listLabel );
		detailLabel = props.getAttribute( labels[68],
				labels[31], detailLabel );
		listLabelsVisible = props.getBoolean( labels[57], listLabelsVisible );
		protectedTitle = decode( props.getAttribute( labels[60],
				labels[31], protectedTitle ) );
		protectedId = decode( props.getAttribute( labels[18],
				labels[31], protectedId) );
		listenPort = props.getInt( labels[51], listenPort );
		pageLimit = props.getInt( labels[41], pageLimit );
		promptOnExit = props.getBoolean( labels[32], promptOnExit );
		offlineMode = props.getBoolean( labels[53], offlineMode );
		confirmActions = props.getBoolean( labels[38], confirmActions );
		gridLines = props.getBoolean( labels[39], gridLines );
		themeName = props.getAttribute( labels[14],
				labels[31], themeName );
		windowMargin = props.getInt( labels[74],
				windowMargin );
		shadowSize = props.getInt( labels[15],
				shadowSize );
		shadowColor = props.getColor( labels[33],
				shadowColor );
		fontSize = props.getInt( labels[49], fontSize );
		// MAX_ROWS is a static field of BList, so this setting affects every BList in the program,
		// not only this Settings object.
		BList.MAX_ROWS = props.getInt( labels[48], BList.MAX_ROWS );
		visibleCount = props.getInt( labels[75], visibleCount );
		runOnStart = props.getBoolean( labels[58], runOnStart );
		// Both values go through setSchedule, so an out-of-range count is ignored and a bad unit
		// turns scheduling off, as described there.
		setSchedule( props.getInt( labels[55], scheduleUnit ),
				props.getInt( labels[45], scheduleCount ) );

		lastRun = props.getLong( labels[27], lastRun );
		// This runs after setSchedule, so the stored flag decides the final scheduling state even
		// when setSchedule turned scheduling off just before.
		setScheduleEnabled( props.getBoolean( labels[40], isScheduleEnabled() ) );
		// The default is isExtraEnabled(), which is false while managed is true, so a missing key
		// in that state stores false.
		setExtraEnabled( props.getBoolean( labels[13], isExtraEnabled() ) );

		keepHistory = props.getBoolean( labels[22], keepHistory );
		advancedMode = props.getBoolean( labels[7], advancedMode );
		// A missing key resets both counters to 0 rather than keeping the current values.
		startCount = props.getInt( labels[44], 0 );
		runCount = props.getInt( labels[3], 0 );
		loadExtras( props );
		try {
			// An unknown name makes valueOf throw. The catch falls back to Mode.Normal and prints
			// the stack trace, so a bad value in the file does not stop the load.
			String mode = props.getAttribute( labels[132],
					labels[31], Mode.Normal.name() );
			Dialogs.trace( labels[131] + mode );
			presentationMode = Mode.valueOf( Mode.class, mode );
		} catch ( Throwable t ) {
			presentationMode = Mode.Normal;
			t.printStackTrace();
		}
		// An empty stored theme name falls back to the same default label the field starts with.
		if ( themeName.length() == 0 ) {
			themeName = labels[133];
		}
		loadLayouts( layouts, props );
		loadPlugins( props );
		loadOptions( options, props );
		versionTag = props.getAttribute( labels[66], labels[31], "" );
		// Set when the stored tag differs from labels[80], the tag that save writes. load only
		// ever sets this flag to true and never clears it.
		if ( ! versionTag.equals( labels[80] ) ) {
			versionChanged = true;
		}
		// The default is null, and save writes this key only when lastFile is non-null, so "no
		// last file" survives a round trip.
		lastFile = props.getAttribute( labels[25], labels[31], (String)null );
		// A missing key gives "", which getSessionId then replaces with a new random ID.
		sessionId = props.getAttribute( labels[5], labels[31], "" );
		autoSave = props.getBoolean( labels[0], autoSave );
		trialFlag = props.getBoolean( labels[71], trialFlag );
		// Appearance is read only with a main window present; otherwise the colours, window states
		// and library flags keep their current values.
		if ( ! Platform.isHeadless() ) {
			if ( MainWindow.instance != null ) {
				loadAppearance( props );
			}
		}
	}
	/**
	 * Writes a child element holding the layout's active flag, name, index, key and secret. The
	 * key and secret go through encode. loadLayouts reads the same children back.
	 */
	public static void saveLayouts( Layouts layouts, Element element ) {
		Element node = new Element( labels[126] );
		element.addContent( node );
		XmlNode.putBoolean( labels[125], layouts.isActive(), node );
		XmlNode.putText( labels[128], layouts.getName(), node );
		XmlNode.putInt( labels[127], layouts.getIndex(), node );
		XmlNode.putText( labels[123], encode( layouts.getKey() ), node );
		XmlNode.putText( labels[124], encode( layouts.getSecret() ), node );
	}
	/**
	 * If a child is missing, JDOM's getChild returns null and the next call throws. The catch
	 * prints the error, so fields set before the failure keep their new values and the rest stay
	 * unchanged. The active flag is true only when the stored text equals labels[152].
	 */
	public void loadLayouts(Layouts layouts, XmlNode properties) {
		Element node = properties.getElement( labels[126] );
		if ( node != null ) {
			try {
				String current = node.getChild( labels[125] ).getAttributeValue( labels[31] );
				layouts.setActive( labels[152].equals( current ) );
				layouts.setName( node.getChild( labels[128]).getText() );
				layouts.setIndex( XmlNode.readInt( labels[127], layouts.getIndex(), node ) );
				layouts.setKey( decode( node.getChild( labels[123]).getText() ) );
				layouts.setSecret( decode( node.getChild( labels[124]).getText() ) );
			} catch ( Throwable t ) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes one boolean per entry of pluginTags under a single section, with each tag paired with
	 * the state at the same index.
	 */
	public void savePlugins( Element settings ) {
		Element pnod = new Element( labels[130] );
		settings.addContent( pnod );
		for (int i = 0; i < pluginTags.length; ++i) {
			XmlNode.putBoolean( pluginTags[ i ], pluginStates[ i ], pnod );
		}
	}
	
	/**
	 * When the section exists, a missing tag turns that plugin off. When the whole section is
	 * missing, each plugin keeps its current state. Each change goes through setPluginEnabled,
	 * which also updates the global switches.
	 */
	public void loadPlugins(XmlNode properties) {
		Element pnod = properties.getElement( labels[130] );
		if ( pnod != null ) {
			for (int i = 0; i < pluginTags.length; ++i) {
				Element node = pnod.getChild( pluginTags[ i ] );
				if ( node != null ) {
					String current = node.getAttributeValue( labels[31] );
					setPluginEnabled( i, labels[152].equals( current ) );
				} else {
					setPluginEnabled( i, false );
				}
			}
		}
	}

	public void saveExtras( Element root ) {
	}
	
	public void loadExtras( XmlNode properties ) {
	}
	
	public void saveOptions( Options options, Element root ) {
		// A null options object writes no section, and loadOptions then leaves the options it is
		// given unchanged.
		if ( options == null ) {
			return;
		}
		Element onod = new Element( labels[138] );
		root.addContent( onod );
		for ( int i = 0 ; i < Options.count() ; ++i ) {
			XmlNode.putBoolean( Options.nameOf( i ), options.isSet( i ), onod );
		}
	}
	
	
	public void loadLibraries( XmlNode properties ) {
		// Each library's flag comes from a child named after that library. readBoolean falls back
		// to false, so libraries missing from the section are disabled, while a missing section
		// leaves every library as it is.
		Element onode = properties.getElement( labels[141] );
		LibraryEntry[] libraries = Library.getInstance().getEntries();
		if ( onode != null ) {
			for ( int i = 0 ; i < libraries.length ; ++i ) {
				libraries[ i ].setEnabled( readBoolean( onode, libraries[ i ].getName(), false ) );
			}
		}
	}
	
	public void saveLibraries( Element root ) {
		Element onod = new Element( labels[141] );
		root.addContent( onod );
		LibraryEntry[] libraries = Library.getInstance().getEntries();
		for ( int i = 0 ; i < libraries.length ; ++i ) {
			XmlNode.putBoolean( libraries[ i ].getName(), libraries[ i ].isEnabled(), onod );
		}
	}
	
	
	boolean readBoolean( Element root, String name, boolean def ) {
		// A missing child makes the getAttributeValue call throw NullPointerException, which the
		// catch turns into def. new Boolean(text) is true only for "true" in any case, so an
		// existing child with other text, or with no attribute, reads as false rather than def.
		try {
			Element node = root.getChild( name );
			String current = node.getAttributeValue( labels[31] );
			return new Boolean( current );
		} catch ( Throwable t ) {
			return def;
		}
	}
	
	
	public void loadOptions( Options options, XmlNode props ) {
		// Missing children fall back to Options.defaultOf for that index, not to the current
		// value. A missing section leaves every option unchanged.
		Element onode = props.getElement( labels[138] );
		if ( onode != null ) {
			for ( int i = 0 ; i < Options.count() ; ++i ) {
				options.set( i, this.readBoolean( onode, Options.nameOf( i ), Options.defaultOf( i ) ) );
			}
		}
	}
	
	
	public boolean isWindowShown( String key ) {
		// Returns false in headless mode, for an unknown key, and for a window with no saved
		// state.
		if ( Platform.isHeadless() ) {
			return false;
		}
		int id = windowIndex( key );
		if ( id >= 0 && windowStates[ id ] != null ) {
			return windowStates[ id ].shown;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Records window state information. Performs no action on Display
	 * 
	 * @param key
	 * @param window
	 */
	public boolean setWindowShown( String key, Shell window ) {
		// When a window is given, its current geometry is saved first, which creates the slot if
		// needed, and the window is then marked shown. A null window marks an existing slot hidden
		// without touching its geometry. Returns false in headless mode, for an unknown key, or
		// when no slot exists.
		if ( Platform.isHeadless() ) {
			return false;
		}
		int id = windowIndex( key );
		if ( id < 0 ) {
			return false;
		}
		if ( window != null ) {
			saveWindowState( window, key );
		}
		if ( windowStates[ id ] != null ) {
			windowStates[ id ].shown = ( window == null ? false : true );
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Records window state information. Performs no action on Display
	 * 
	 * @param window
	 * @param key
	 */
	public void saveWindowState( Shell window, String key ) {
		if ( window == null || Platform.isHeadless() ) {
			return;
		}
		// A disposed Shell is skipped because reading its bounds would throw an SWT exception.
		if ( window.isDisposed() ) {
			return;
		}
		int id = windowIndex( key );
		if ( id == -1 ) {
			Dialogs.showError( labels[154]+key );
			return;
		}
		Rectangle bounds = window.getBounds();
		boolean maximized = window.getMaximized();
		// The first save for a key creates the WindowState. Later saves update bounds and
		// maximized in place, so the shown flag set by setWindowShown is kept.
		if ( windowStates[ id ] == null ) {
			windowStates[ id ] = new WindowState( bounds , maximized );
			return;
		}
		windowStates[ id ].maximized = maximized;
		windowStates[ id ].bounds = bounds;
	}
	
	
	
	/**
	 * Restores saved window position if available
	 * 
	 * @param window  The window to restore
	 * @param key  The windows key
	 */
	public boolean restoreWindow( Shell window, String key ) {
		return applyWindowState( window, key, false );
	}
	
	
	/**
	 * Restores the location but not the size of a saved window position 
	 * if available
	 * 
	 * @param window  The window to restore
	 * @param key  The windows key
	 */
	public boolean restoreWindowLocation( Shell window, String key ) {
		return applyWindowState( window, key, true );
	}
	
	
	/**
	 * With locationOnly, only x and y are copied into the window's current bounds, and a saved
	 * position of (0,0) is treated as unset. Otherwise the saved size must be positive. On several
	 * monitors the stored bounds are used as they are, while on a single monitor a window that is
	 * not maximized is shrunk to fit the first monitor.
	 */
	public boolean applyWindowState( Shell window, String key, boolean locationOnly ) {
		if ( window == null ) {
			return false;
		}
		int id = windowIndex( key );
		if ( id == -1 ) {
			Dialogs.showError( labels[143]+key );
			return false;
		}
		if ( windowStates[ id ] == null ) {
			return false;
		}
		Rectangle bounds = windowStates[ id ].bounds;
		boolean maximized = windowStates[ id ].maximized;
		if ( bounds == null ) {
			return false;
		}
		if ( locationOnly ) {
			if ( bounds.x == 0 && bounds.y == 0 ) {
				return false;
			}
			Rectangle wb = window.getBounds();
			wb.x = bounds.x;
			wb.y = bounds.y;
			window.setBounds( wb );
			return true;
		}
		if ( bounds.width > 0 && bounds.height > 0 ) {
			if ( window.getDisplay().getMonitors().length > 1 ) {
				window.setBounds( bounds ); 
			} else {
				// On a single monitor a maximized window gets no setBounds call at all; only
				// setMaximized below applies to it.
				if ( bounds != null && ! maximized  ) {
					//Check monitor sizes
					Rectangle sz = window.getDisplay().getMonitors()[ 0 ].getBounds();
					// bounds is the stored Rectangle itself, so the clamped size also changes
					// windowStates and is what a later save writes. Example: a saved 1920×1200 on
					// a 1600×900 monitor becomes 1600×900, and x and y are left unchanged.
					if ( bounds.width > sz.width ) {
						bounds.width = sz.width;
					}
					if ( bounds.height > sz.height ) {
						bounds.height = sz.height;
					}
					window.setBounds( bounds );
					if ( Settings.traceFlag ) {
						window.setBounds( bounds ); 
					}
				}
			}
			window.setMaximized( maximized ); //Must be last
			return true;
		}
		return false;
	}


	/**
	 * Writes the values that loadAppearance reads, plus the library section, font settings (GUI
	 * only) and the presentation mode. The debug flag is written only when it is true, so a later
	 * load keeps the current debugOutput whenever the saved value was off.
	 */
	public void saveAppearance( Element root ) {
		saveLibraries( root );
		XmlNode.putTable( fileLists, root );
		for (int i = 0; i < WINDOW_KEYS.length; ++i) {
			String s = XmlNode.formatWindowState( windowStates[ i ] );
			XmlNode.putAttribute( WINDOW_KEYS[ i ], labels[31], s, root );

		}
		XmlNode.putBoolean( labels[106], primaryHighlight, root );
		XmlNode.putBoolean( labels[102], secondaryHighlight, root );
		XmlNode.putBoolean( labels[101], groupingEnabled, root );
		XmlNode.putBoolean( labels[135], showDetails, root );
		XmlNode.putBoolean( labels[107], useFallback, root );
		assert presentationMode != null;
		XmlNode.putAttribute( labels[132], labels[31],
				presentationMode.name(), root );
		int index = 0;
		// Must walk Source.values() in the same order as the loop in loadAppearance, because both
		// loops pair sources with libFlags through a running index.
		for ( Source source : Source.values() ) {
			XmlNode.putBoolean( labels[108]+normalizeKey( source.name ),
					libFlags[ index ], root );
			index++;
		}
		XmlNode.putBoolean( labels[110], pendingLoad, root );
		XmlNode.putBoolean( labels[112], cacheEnabled, root );
		XmlNode.putBoolean( labels[105], featureEnabled, root );
		
		if ( Platform.isGui() ) {
			FontFactory fonts = FontFactory.getInstance();
			if ( fonts != null ) {
				fonts.save( root );
			}
		}

		XmlNode.putAttribute( labels[98], labels[31], primaryIds, root );
		XmlNode.putAttribute( labels[104], labels[31], searchIds, root );
		XmlNode.putTable( fileLists, root );
		if ( debugOutput ) {
			XmlNode.putBoolean( labels[114], debugOutput, root );
		}
		XmlNode.putBoolean( labels[135], showDetails, root );
		XmlNode.putInt( labels[99], scalePercent, root );
		XmlNode.putInt( labels[109], viewMode, root );
		XmlNode.putBoolean( labels[113], nativeLook, root );
		XmlNode.putBoolean( labels[111], syncEnabled, root );
	}


	/**
	 * Builds a new document for group and fills it in separate try blocks. A failure in one block
	 * shows an error while the later blocks and the final ConfigFiles.save still run. The document
	 * is returned even when errors occurred.
	 */
	public Document save( String group ) {
		Document nd = XmlParser.createDocument( Controller.getName(), Controller.getName(), group );
		Element node = nd.getRootElement();
		try {
			
			saveLayouts( layouts, node );
			saveOptions( options, node );
			savePlugins( node );
			
			XmlNode.putBoolean( labels[69], startupPrompt, node );
			XmlNode.putBoolean( labels[17], autoRefresh, node );
			
			XmlNode.putBoolean( labels[16], showHints, node );
			XmlNode.putBoolean( labels[30], firstRunDone, node );
			XmlNode.putBoolean( labels[43], keyCheckEnabled, node );
			XmlNode.putBoolean( labels[2], showKeyDetails, node );
			XmlNode.putBoolean( labels[63], showKeyHistory, node );
		} catch (Throwable t) {
			Dialogs.showException( labels[9], t );
		}
		try {
			for ( int i = 0 ; ( i < Keys.ALL.length ) ; ++i ) {
				boolean flg = checkedKeys.contains( Keys.ALL[ i ] );
				XmlNode.putBoolean( normalizeKey( labels[50]+Keys.ALL[ i ]+labels[37] ), flg, node );
			}
		} catch (Throwable t) {
			Dialogs.showException( labels[21], t );
		}
		try {
			XmlNode.putBoolean( labels[12], showSummary, node );
			XmlNode.putBoolean( labels[34], showTotals, node );
			XmlNode.putAttribute( labels[23], labels[31], configPath, node );
			XmlNode.putBoolean( labels[35], autoStart, node );
			
			XmlNode.putBoolean( labels[26], showTooltips, node );
			XmlNode.putBoolean( labels[6], showStatus, node );
			XmlNode.putBoolean( labels[67], showToolbar, node );
			XmlNode.putBoolean( labels[54], showLogs, node );
			XmlNode.putBoolean( labels[73], compactLayout, node );
			XmlNode.putBoolean( labels[36], extendedView, node );
			XmlNode.putBoolean( labels[20], lockLayout, node );
			XmlNode.putBoolean( labels[24], lockSizes, node );
			XmlNode.putBoolean( labels[47], showHidden, node );
			// Written only when true, so a later load keeps the current diagnosticMode when the
			// saved value was off.
			if ( diagnosticMode ) {
				XmlNode.putBoolean( labels[78], diagnosticMode, node );
			}
			XmlNode.putInt( labels[84], widthMode, node );
			XmlNode.putInt( labels[62], defaultMode, node );
			XmlNode.putInt( labels[52], timeoutSeconds, node );
			XmlNode.putBoolean( labels[58], runOnStart, node );
			XmlNode.putBoolean( labels[40], isScheduleEnabled(), node );
			XmlNode.putBoolean( labels[79], alternateLayout, node );
			XmlNode.putBoolean( labels[13], isExtraEnabled(), node );
			
			XmlNode.putBoolean( labels[22], keepHistory, node );
			XmlNode.putBoolean( labels[7], advancedMode, node );
			XmlNode.putInt( labels[44], startCount, node );
			XmlNode.putInt( labels[3], runCount, node );
			XmlNode.putInt( labels[55], scheduleUnit, node );
			XmlNode.putInt( labels[45], scheduleCount, node );
			XmlNode.putInt( labels[48], BList.MAX_ROWS, node );
			XmlNode.putInt( labels[49], fontSize, node );
			XmlNode.putInt( labels[74], windowMargin, node );
			
			XmlNode.putInt( labels[15], shadowSize, node );
			XmlNode.putInt( labels[77], remotePort, node );
			XmlNode.putInt( labels[75], visibleCount, node );
		} catch (Throwable t) {
			t.printStackTrace();
			Dialogs.showException( labels[4], t );
		}
		try {
			XmlNode.putColor( node, labels[33], shadowColor );
			XmlNode.putLong( labels[27], lastRun, node );
			XmlNode.putBoolean( labels[70], saveEnabled, node );
			
			XmlNode.putAttribute( labels[76], labels[31], BuildInfo.edition, node );
			XmlNode.putAttribute( labels[29], labels[31], workPath, node );
			XmlNode.putAttribute( labels[28], labels[31], getCustomLabel(), node );
			XmlNode.putAttribute( labels[60], labels[31],
					encode( protectedTitle ), node );
			XmlNode.putAttribute( labels[56], labels[31], encode( storedLocation ), node );
			XmlNode.putAttribute( labels[81], labels[31], encode( storedName ), node );
			XmlNode.putAttribute( labels[46], labels[31], encode( accessCode ), node );
			XmlNode.putAttribute( labels[18], labels[31], encode( protectedId ), node );
			XmlNode.putInt( labels[51], listenPort, node );
			XmlNode.putBoolean( labels[32], promptOnExit, node );
			XmlNode.putBoolean( labels[53], offlineMode, node );
			XmlNode.putBoolean( labels[38], confirmActions, node );
			XmlNode.putBoolean( labels[39], gridLines, node );
			XmlNode.putAttribute( labels[14], labels[31],
					themeName, node );
			XmlNode.putAttribute( labels[11], labels[31],
					nameValue, node );
			XmlNode.putAttribute( labels[61],
					labels[31], encode( primarySecret ), node );
			XmlNode.putAttribute( labels[19], labels[31], encode( secondarySecret ),
					node );
			XmlNode.putAttribute( labels[1], labels[31],
					preferredValue, node );
			// Writes the current version tag, so the next load of this file leaves versionChanged
			// unchanged.
			XmlNode.putAttribute( labels[66],
					labels[31], labels[80], node );
			if ( lastFile != null ) {
				XmlNode.putAttribute( labels[25], labels[31],
						lastFile, node );
			}
			XmlNode.putAttribute( labels[64], labels[31],
					titleText, node );
			XmlNode.putAttribute( labels[83], labels[31],
					listLabel, node );
			XmlNode.putAttribute( labels[68], labels[31],
					detailLabel, node );
			XmlNode.putBoolean( labels[57], listLabelsVisible, node );
			// Goes through getSessionId rather than the field, so an ID that is missing or has the
			// wrong length is replaced by a new 10-character one before it is written.
			XmlNode.putAttribute( labels[5], labels[31], getSessionId(),
					node );
			XmlNode.putBoolean( labels[0],
					autoSave, node );
			
			XmlNode.putBoolean( labels[71], trialFlag, node );
			XmlNode.putInt( labels[41], pageLimit, node );
			XmlNode.putBoolean( labels[65], reportAlert, node );
			XmlNode.putBoolean( labels[10], secondaryAlert, node );
			XmlNode.putAttribute( labels[8], labels[31], labels[72], node );
			saveAppearance( node );
		} catch (Throwable t) {
			Dialogs.showException( labels[82], t );
		}
		try {
			saveExtras( node );
			if ( cachedHash != null ) { 
				XmlNode.putAttribute( labels[85], labels[31],
						cachedHash, node );
			}
			// Called without a headless check, unlike clone. In headless mode layoutState is null
			// and the resulting exception is caught below and shown as an error.
			layoutState.save( node );
			
		} catch (Throwable t) {
			Dialogs.showException( labels[42], t );
		}
		try {
			// Writing to storage is the last step, so everything collected above, including any
			// partly filled sections, is saved under group.
			ConfigFiles.save( nd, group );
		} catch (Throwable t) {
			Dialogs.showException( labels[59], t );
		}
		return nd;
	}
	
	public static File getDataFile() {
		return new File( baseDir+userHome+labels[86] ); 
	}
	/**
	 * @return the lastFile
	 */
	public String getLastFile() {
		return lastFile;
	}
	/**
	 * @param lastFile the lastFile to set
	 */
	public void setLastFile( String lastFile ) {
		this.lastFile = lastFile;
	}
	
	/**
	 * Returns false in development builds and for four listed edition names, compared exactly with
	 * BuildInfo.edition. Every other edition gives true.
	 */
	public static boolean isUnrestricted() {
		String c = BuildInfo.edition;
		if ( Platform.isDevelopment() ) {
			return false;
		}
		if ( c.equals( labels[156] ) ){
			return false;
		}
		if ( c.equals( labels[155] ) ){
			return false;
		}
		if ( c.equals( labels[158] ) ){
			return false;
		}
		if ( c.equals( labels[157] ) ){
			return false;
		}
		return true;
	}
	
	public int getWidthMode() {
		return widthMode;
	}
	public boolean isDefaultWidthMode() {
		if ( widthMode == WIDTH_DEFAULT ) {
			return true;
		}
		return false;
	}
	public boolean isCustomWidthMode() {
		if ( widthMode == WIDTH_CUSTOM ) {
			return true;
		}
		return false;
	}

	public boolean isCombinedWidthMode() {
		if ( widthMode == WIDTH_BOTH ) {
			return true;
		}
		return false;
	}

	public void setWidthMode( int value ) throws NumberFormatException {
		// Accepts only 1, 2 or 3. Any other value throws NumberFormatException with the value
		// appended to the message, which loadAppearance does not catch.
		switch ( value ) {
		case WIDTH_DEFAULT:
		case WIDTH_CUSTOM:
		case WIDTH_BOTH:
			widthMode = value;
			return;
		}
		throw new NumberFormatException( labels[134]+value );
	}
	
	public void setAutoStart( boolean onOff ) {
		autoStart = onOff;
	}

	public boolean isAutoStart() {
		return autoStart;
	}
	
	
	public void setDefaultMode( int value ) throws NumberFormatException {
		// Invalid values leave defaultMode as it is. With assertions enabled they raise an
		// AssertionError instead.
		switch ( value ) {
		case WIDTH_DEFAULT:
		case WIDTH_CUSTOM:
		case WIDTH_BOTH:
			defaultMode = value;
			return;
		}
		assert ( false );
	}
	
	public String getWidthModeName() {
		return widthModeName( widthMode );
	}

	/**
	 * Returns the display name of a width mode
	 */
	public static String widthModeName( int mode ) {
		return labels[129];
	}


	public boolean isReportAlert() {
		return reportAlert;
	}


	public boolean isFirstRunDone() {
		return firstRunDone;
	}


	public void setFirstRunDone( boolean onOff ) {
		firstRunDone = onOff;
	}


	public void setReportAlert( boolean onOff ) {
		reportAlert = onOff;
	}


	public boolean isShowTooltips() {
		return showTooltips;
	}


	public void setShowTooltips( boolean onOff ) {
		showTooltips = onOff;
	}


	public boolean isShowStatus() {
		return showStatus;
	}


	public void setShowStatus( boolean onOff ) {
		showStatus = onOff;
	}


	public boolean isShowToolbar() {
		return showToolbar;
	}


	public void setShowToolbar( boolean onOff ) {
		showToolbar = onOff;
	}


	public boolean isShowLogs() {
		return showLogs;
	}


	public void setShowLogs( boolean onOff ) {
		showLogs = onOff;
	}


	public String getNameValue() {
		// A null field is replaced by "" and the replacement is stored, so callers never receive
		// null.
		if ( nameValue == null ) {
			nameValue = "";
		}
		return nameValue;
	}


	public void setNameValue( String nameValue ) {
		this.nameValue = nameValue;
		if ( this.nameValue == null ) {
			this.nameValue = "";
		}
	}

	public String getPrimarySecret() {
		// A null or empty secret is replaced by labels[145], and the replacement is kept in the
		// field, so a later save writes it encoded.
		if ( primarySecret == null || primarySecret.length() == 0 ) {
			primarySecret = labels[145];
		}
		return primarySecret;
	}


	public void setPrimarySecret( String primarySecret ) {
		// null becomes "", which getPrimarySecret then turns into its default on the next read.
		this.primarySecret = primarySecret;
		if ( this.primarySecret == null ) {
			this.primarySecret = "";
		}
	}


	public String getSecondarySecret() {
		return secondarySecret;
	}


	public void setSecondarySecret( String secondarySecret ) {
		this.secondarySecret = secondarySecret;
	}


	public boolean isSourceEnabled( int source ) {
		// The index is a position in Source order, as filled by loadAppearance. An out-of-range
		// value throws ArrayIndexOutOfBoundsException.
		return libFlags[ source ];
	}


	public void setSourceEnabled( int source, boolean flag ) {
		if ( libFlags[ source ] != flag ) {
			libFlags[ source ] = flag;
		}
	}
	
	
	public void setShowHidden( boolean showHidden ) {
		this.showHidden = showHidden;
	}


	public boolean isShowHidden() {
		return showHidden;
	}


	public void setPreferredValue( String preferredValue ) {
		this.preferredValue = preferredValue;
	}
	
	public String getPreferredValue() {
		return preferredValue;
	}


	public boolean isShowNotifications() {
		return showNotifications;
	}


	public void setShowNotifications( boolean onOff ) {
		showNotifications = onOff;
	}


	public void setExtraEnabled( boolean onOff ) {
		extraEnabled = onOff;
	}


	public boolean isExtraEnabled() {
		// True only when the flag is on and managed is false. With managed true, its initial
		// value, this returns false whatever setExtraEnabled stored, and save writes that result
		// rather than the stored flag.
		if ( extraEnabled && ! managed ) {
			return true;
		}
		return false;
	}


	public void setScheduleEnabled( boolean onOff ) {
		scheduleEnabled = onOff;
	}


	public boolean isScheduleEnabled() {
		return scheduleEnabled;
	}


	public void setAlternateLayout( boolean onOff ) {
		alternateLayout = onOff;
	}


	public boolean isAlternateLayout() {
		return alternateLayout;
	}


	public String getStoredName() {
		// Never returns null, even when decode or setStoredName left the field null.
		return storedName != null ? storedName : "";
	}


	public String getStoredLocation() {
		return storedLocation != null ? storedLocation : "";
	}


	public void setStoredName( String name ) {
		storedName = name;
	}


	public void setStoredLocation( String location ) {
		storedLocation  = location;
	}


	public void setRemotePort( int port ) {
		remotePort = port;
	}


	/**
	 * @return the remotePort
	 */
	public int getRemotePort() {
		return remotePort;
	}


	public void setNativeLook( boolean onOff ) {
		nativeLook = onOff;
	}


	public boolean isNativeLook() {
		return nativeLook;
	}


	public boolean isKeepHistory() {
		return keepHistory;
	}


	public void setKeepHistory( boolean onOff ) {
		keepHistory = onOff;
	}


	public boolean isAdvancedMode() {
		return advancedMode;
	}


	public void setAdvancedMode( boolean onOff ) {
		advancedMode = onOff;
		
	}


	public void setVisibleCount( int value ) {
		visibleCount = value;
	}
	
	public int getVisibleCount() {
		return visibleCount;
	}
	
	public boolean isKeyChecked( Key which ) {
		// While key checking is off every key reads as unchecked, whatever checkedKeys holds.
		if ( ! keyCheckEnabled ) {
			return false;
		}
		return this.checkedKeys.contains( which );
	}


	/**
	 * Strips spaces from a key and converts it to lowercase.
	 * 
	 * @param value  The string to convert
	 */
	public static final String normalizeKey( String value ) {
		// replaceAll removes every space in a single pass, so this loop ends after its first
		// round.
		while ( value.indexOf(' ' ) != -1 ) {
			value = value.replaceAll( " ", "" );
		}
		int length = value.indexOf( "" );
		if ( length != -1 ) {
			value = value.substring( 0, length );
		}
		value = Strings.replace( value, "", "" );
		return value.toLowerCase();
	}
	public boolean isExtendedView() {
		return extendedView;
	}
	public boolean isConfirmActions() {
		return confirmActions;
	}
	public String getCustomLabel() {
		return customLabel;
	}
	public void setCustomLabel( String value ) {
		customLabel = value;
	}
	public boolean isSupported() {
		return true;
	}
	
	public static File getBaseDir() {
		return new File( baseDir );
	}
	
	/**
	 * Returns the cache folder, emptying it on first access
	 */
	public static File getCacheFolder() {
		// Built once per run from baseDir+userHome and a label. On that first call, each file
		// listed in an existing folder is deleted. setCacheFolder sets cacheFile directly, which
		// skips this emptying.
		if ( cacheFile == null ) {
			cacheFile = new File( baseDir+userHome+labels[140] );
			if ( cacheFile.exists() ) {
				for ( File file : FileUtils.listFiles( cacheFile ) ) {
					file.delete();
				}
			}
		}
		return cacheFile;
	}
	
	/**
	 * Returns the settings instance. Throws an assertion error if configLoaded
	 * is false
	 */
	public static Settings getInstance() {
		// Only an assertion guards this, so with assertions disabled the instance is returned even
		// before any load.
		assert ( configLoaded  );
		return instance;
	}
	
	
	/**
	 * Replaces the settings instance
	 */
	public static void setInstance( Settings settings ) {
		assert ( settings != null );
		instance = settings;
	}
	
	/**
	 * Returns the configured path if it exists, otherwise null.
	 */
	public File getConfigPathFile() {
		// An empty path and a path that does not exist both give null, so callers cannot tell the
		// two cases apart.
		if ( this.configPath.length() > 0 ) {
			File file = new File( this.configPath );
			if ( file.exists() ) {
				return file;
			}
		}
		return null;
	}
	
	public static void saveInstance() {
		// getInstance asserts configLoaded, so this also needs a prior load or loadInstance when
		// assertions are enabled.
		assert ( pendingRoot != null && pendingRoot.length() > 0 );
		getInstance().save( pendingRoot );
	}
	
	public static Settings loadInstance() {
		assert ( pendingRoot != null && pendingRoot.length() > 0 );
		// Set before getInstance so that its assertion passes. The shared instance is then loaded
		// from a freshly constructed XmlNode.
		configLoaded = true;
		XmlNode xmlNode = new XmlNode();
		Settings s = getInstance();
		s.load( xmlNode );
		return s;
	}
	
	public static void setCacheFolder( File file )  	{
		// rootPath follows the folder's absolute path. A null file throws NullPointerException
		// here, after cacheFile has already been set to null.
		cacheFile = file;
		rootPath = cacheFile.getAbsolutePath();
	}
	
	public void setPresentationMode( Mode mode ) {
		presentationMode = mode;
	}
	public boolean isAvailable() {
		return true;
	}
	
	
	public long getExpiry() {
		return 0;
	}
	
	public String getDataPath() {
		return dataPath;
	}
	
	public void setDataPath( String path ) {
		dataPath = path;
	}
	
	
	public String getExtraDataPath() {
		return extraDataPath;
	}
	
	public void setExtraDataPath( String path ) {
		extraDataPath = path;
	}
	
	
	/**
	 * Locates a resource file, searching the parent folders of the code
	 * location in development mode.
	 */
	public File findResource( String fileName ) throws IOException {
		// First tries fileName against the working directory. In development mode, the search then
		// starts from a folder taken from a system property when its path contains labels[92], and
		// otherwise from the folder of the code source location. It climbs up to 20 parent levels
		// looking for a folder named labels[92] that holds the file, then tries the start folder
		// itself. If nothing is found it throws IOException naming the file and the last path
		// tried.
		File result = new File( fileName );
		if ( result.exists() ) {
			return result;
		}
		if ( Platform.isDevelopment() ) {
			String cwdPath = System.getProperties().getProperty( labels[88], "" );
			File cwdFile = null;
			if ( cwdPath != null && cwdPath.contains( labels[92] ) ) {
				cwdFile = new File( cwdPath );
			}   
			if ( cwdFile == null || ! cwdFile.exists() ) {
				// The code source location is a URL path, so characters such as spaces arrive
				// percent-encoded and are decoded before a File is built from them.
				String path = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
				String decodedPath = URLDecoder.decode( path, labels[90] );
				Dialogs.trace( labels[91]+path+labels[87]+(decodedPath.equals( path ) ) );
				File codeFile = new File( decodedPath );
				Dialogs.trace( labels[89]+codeFile.getParentFile().getAbsolutePath()+labels[95]+codeFile.exists() );
				// If the decoded path does not exist, its canonical form is used before taking the
				// parent folder.
				if ( ! codeFile.exists() ) {
					codeFile = codeFile.getCanonicalFile();
				}
				cwdFile = codeFile.getParentFile();
			}
			File parent = cwdFile;
			// The loop is capped at 20 levels and ends early at the file-system root, where
			// getParentFile returns null.
			for (int i = 0; i < 20; ++i) {
				Dialogs.trace( labels[97]+i+" "+cwdFile.getAbsolutePath() );
				parent = parent.getParentFile();
				if ( parent == null ) {
					break;
				}
				if ( parent.getName().equals( labels[92] ) ) {
					File candidate = new File( parent, fileName );
					if ( candidate.exists() ) {
						return candidate;
					}
				}
			}
			Dialogs.trace( labels[93]+cwdFile.getAbsolutePath() );
			result = new File( cwdFile, fileName );
			
			if ( result.exists() ) {
				return result;
			}
		}
		throw new IOException( labels[94]+fileName+labels[96]+result.getAbsolutePath() );
	}
	public File getResourceFileOne() throws IOException {
		// Cached in a static field shared by all instances. If the search fails the field stays
		// null, so the next call searches again.
		if ( resourceFileOne == null ) {
			resourceFileOne = findResource( labels[151] );
		}
		return resourceFileOne;
	}
	public File getBrowserFile() throws IOException {		
		if(browserFile == null) {				
			browserFile = findResource(labels[117]);		
		}		
		return browserFile;
	}
	public File getResourceFileThree() throws IOException {
		if ( resourceFileThree == null ) {
			resourceFileThree = findResource( labels[144] );
		}
		return resourceFileThree;
	}
	
	private static char[] decodeChars(String c) {
		// Turns the text into a char array for decryptString. A single-character text is first
		// XORed with a fixed value, and longer text passes through unchanged.
		char[] buffer = c.toCharArray();
		if ( buffer.length == 1 ) {
			buffer[0] ^= 0x34;
		}
		return buffer;
	}

	private static String decryptString(char[] buffer) {
		// XORs each char in place with a key that repeats every five positions, with positions 2
		// and 3 sharing one key. The result is interned, so equal labels share one String object.
		for(int i = 0, length = 5; i < buffer.length; i++) {
			int key = 0;
			switch(i % length) {
			case 0: {
				key = 67;
				break;
			}
			case 1: {
				key = 79;
				break;
			}
			case 2:
			case 3: {
				key = 89;
				break;
			}
			default: {
				key = 52;
			}
			}
			buffer[i] = (char) (buffer[i] ^ key);
		}
		return new String(buffer).intern();
	}

	/** Set once the program begins to shut down; worker threads read it */
	public static volatile boolean shuttingDown;
	/** Whether the tables hide hidden tracks */
	public boolean hidden = false;
	public boolean showMissing = true;
	/** Face of the table font; null keeps the font loaded with the settings */
	public String fontName;
	public String libraryPath = "";
	public int viewStyle;
	public int viewFlags;
	public String networkConfig = "";
	public boolean trialPrompted = false;
	public boolean uploadEnabled = true;
	public boolean downloadEnabled = true;
	public int bubbleCount = 8;
	/** Folders of the two endpoints; blank means the default folder in the data directory */
	public String[] entryPaths = { "", "" };
	/** Last run times of the jobs, by key */
	private Hashtable<String, Long> runTimes = new Hashtable<String, Long>();

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * These three read the fixed option indexes 0, 1 and 2 of options, which loadOptions fills
	 * from the options section.
	 */
	public boolean isPlayOnDoubleClick() {
		return options.isSet( 0 );
	}

	public boolean isSilent() {
		return options.isSet( 1 );
	}

	public boolean isAutoUpdate() {
		return options.isSet( 2 );
	}

	public boolean isNotifyEnabled() {
		return isShowNotifications();
	}

	/**
	 * A job is due when it has not run yet or ran a schedule interval ago
	 * (at every start while scheduling is off)
	 */
	public boolean isDue( String key ) {
		// With scheduling off, getScheduleInterval returns 0, so any job that has run before is
		// due again. Example: with an interval of 3,600,000 ms and a last run 1,000,000 ms ago,
		// the job is not due. save does not write runTimes, so a new instance starts with every
		// job due.
		Long last = runTimes.get( key );
		return last == null || System.currentTimeMillis() - last >= getScheduleInterval();
	}

	/** Records the last run time of a job */
	public void setValue( String key, long value ) {
		// Stored in memory only and read back by isDue.
		runTimes.put( key, value );
	}

	/** Keeps sash weights in the table of int lists that is saved with the appearance */
	public void setWeights( String key, int[] weights ) {
		// Goes through fileLists, so the weights are written by saveAppearance and come back with
		// props.getTable() on the next loadAppearance.
		setFileList( key, weights );
	}

	public String[] getColumns() {
		// Reads layoutState directly, so in headless mode, where layoutState is null, this throws
		// NullPointerException; the same holds for the two methods below.
		return layoutState.columns;
	}

	public int[] getColumnWidths() {
		return layoutState.widths;
	}

	public int[] getColumnOrder() {
		return layoutState.order;
	}

	public void saveBounds( Shell shell, String key ) {
		saveWindowState( shell, key );
	}

	public boolean restoreBounds( Shell shell, String key ) {
		return restoreWindow( shell, key );
	}

	public String getStoredPath() {
		return getStoredLocation();
	}

	public void setStoredPath( String path ) {
		setStoredLocation( path );
	}

	/** Writes the live settings to the settings file of their group */
	public static void save() {
		// Goes through saveInstance, so the assertions there on pendingRoot and configLoaded apply
		// to this call as well.
		saveInstance();
	}

	public static File getKeyFile() {
		// getDataDirectory creates the folder first, so the returned file's parent exists unless
		// mkdirs failed.
		return new File( getDataDirectory(), "license.key" );
	}

	public static File getShortcutsFile() {
		return new File( getDataDirectory(), "shortcuts.properties" );
	}

	/** The folder of the data files (baseDir+userHome), created on demand */
	public static File getDataDirectory() {
		// mkdirs does nothing when the folder already exists. Its result is not checked, so the
		// absolute path is returned whether or not the folder could be created.
		File dir = new File( baseDir+userHome ).getAbsoluteFile();
		dir.mkdirs();
		return dir;
	}
}
