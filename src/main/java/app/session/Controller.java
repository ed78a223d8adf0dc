package app.session;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.ui.MainWindow;
import ss.model.Channel;
import ss.util.Logger2;
import ss.x.ui.BaseWindow;
import ui.images.ImageHelper;

/**
 * The program's controller: holds the live settings, writes the activity log,
 * runs the scheduled sync passes and keeps window bounds. It also starts the
 * desktop program (main).
 */
public class Controller
{
	/** Background scheduler of the sync passes. */
	public interface Scheduler
	{
		/** Asks for a pass at the next tick (when scheduling is on). */
		void wake();
	}

	/** Maps a label to its display text. */
	public interface Handler
	{
		String checkLevel(String text);
	}

	/** Keeps the bounds of a window under a key. */
	public interface WindowStates
	{
		void save(Shell shell, String key);
	}

	public static Controller instance = new Controller();

	public static Handler defaultHandler = text -> BaseWindow.messages.translate(text);

	private volatile boolean wakeRequested;
	private volatile boolean stopped;
	/** The key filter Hotkeys installs while global shortcuts are on, else null. */
	volatile Object keyboardHook;

	public final Scheduler scheduler = () -> wakeRequested = true;

	private final WindowStates windowStates = (shell, key) -> getSettings().saveBounds(shell, key);

	private final Logger2 activity = Logger2.getLogger("activity");

	/** The application name, used for the settings document. */
	public static String getName()
	{
		return "settings";
	}

	public Settings getSettings()
	{
		return Settings.peekInstance();
	}

	public void applySettings(Settings settings)
	{
		Settings.setInstance(settings);
	}

	public WindowStates windowStates()
	{
		return windowStates;
	}

	public void logEntry(Object source, String text)
	{
		write(source + ": " + text);
	}

	public void logTrack(Channel track, String text)
	{
		write(track + ": " + text);
	}

	public void logObject(Object obj)
	{
		write(String.valueOf(obj));
	}

	private synchronized void write(String line)
	{
		activity.log(line);
	}

	public Object getKeyboardHook()
	{
		return keyboardHook;
	}

	/**
	 * Called every second from MainWindow's worker thread: starts a sync pass
	 * (copy the checked tracks) when the schedule says one is due or when a
	 * wake() asked for one.
	 */
	public synchronized void tick()
	{
		Settings settings = getSettings();
		if (stopped || Settings.shuttingDown || settings == null)
			return;
		long interval = settings.getScheduleInterval(), now = System.currentTimeMillis();
		boolean due = interval > 0 && (wakeRequested || now - settings.lastRun >= interval);
		wakeRequested = false;
		Display display = BaseWindow.display;
		if (!due || display == null || display.isDisposed() || MainWindow.instance == null)
			return;
		settings.lastRun = now;
		write("scheduled sync pass");
		display.asyncExec(() -> {
			if (!Settings.shuttingDown)
				MainWindow.instance.handleAction(Hotkeys.COPY_CHECKED);
		});
	}

	public void prepareExit()
	{
		wakeRequested = false;
		write("exit requested");
	}

	public void shutdown()
	{
		stopped = true;
		keyboardHook = null;
		write("shut down");
	}

	/** Starts the desktop program. */
	public static void main(String[] args)
	{
		Display display = new Display();
		ImageHelper.init(display);
		Settings.pendingRoot = getName();
		try {
			Settings.loadInstance();
		} catch (RuntimeException e) {
			instance.activity.error(e); // the blank string tables stop the load part way; the rest keeps its defaults
		}
		MainWindow window = new MainWindow(display);
		window.open();
		while (!window.shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		if (!display.isDisposed())
			display.dispose();
	}
}
