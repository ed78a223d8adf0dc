package ss.x.ui;

import java.util.Hashtable;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import app.session.Hotkeys;
import app.session.Settings;
import app.ui.Task;
import ss.ui.menu.MenuBridge;
import ss.util.Dialogs;

/**
 * Base of the main window. The constructor makes the shell; open() runs onStart(), opens the
 * shell and runs onInit() (which runs startup()). Closing the shell goes through onClose(),
 * disposing it runs onDispose(). The Events pump calls onIdle() while the window is registered.
 */
public abstract class BaseWindow
{
	/** Turns a text key into the text shown in the UI. */
	public interface Messages
	{
		String translate(String key);
	}

	public static Display display;
	/** Without a translation table a key is its own text. */
	public static Messages messages = key -> key;
	protected static Logger logger = Logger.getLogger(BaseWindow.class.getName());
	protected static String buildVersion = Objects.toString(BaseWindow.class.getPackage().getImplementationVersion(), "");

	public Shell shell;
	public MenuBridge menu;
	public Hotkeys hotkeys;
	protected Hashtable<String, Object> sashes;
	protected boolean exiting = false;

	public BaseWindow(Display display)
	{
		BaseWindow.display = display;
		shell = new Shell(display);
		shell.addListener(SWT.Close, e -> onClose(e, false));
		shell.addListener(SWT.Dispose, e -> onDispose());
	}

	/** Builds and shows the window; the caller then runs the event loop until the shell is disposed. */
	public void open()
	{
		onStart();
		shell.open();
		onInit();
	}

	public Settings getSettings()
	{
		return Settings.getInstance();
	}

	public void onStart()
	{
	}

	public void onInit()
	{
		startup();
	}

	protected void startup()
	{
	}

	protected void onDispose()
	{
	}

	public void confirmExit()
	{
		shell.close();
	}

	public void onClose(Event event, boolean unresponsive)
	{
		exiting = true;
	}

	public boolean onIdle()
	{
		return false;
	}

	public void onSettingsChanged(Settings settings)
	{
		shell.layout(true, true);
	}

	public int[] registerSash(SashForm sash, String key)
	{
		if (sashes == null)
			sashes = new Hashtable<String, Object>();
		sashes.put(key, sash);
		return sash.getWeights();
	}

	public void unregisterSash(String key)
	{
		if (sashes != null)
			sashes.remove(key);
	}

	/** Logs the error and shows it in a message box on the UI thread. */
	public void showError(final String msg, final Throwable t)
	{
		report(t, msg);
		Task.run(new Task("showError") {
			@Override
			public void execute()
			{
				Dialogs.showError(shell, "Error", t == null ? msg : msg + "\n" + t);
			}
		});
	}

	public static void log(Object msg)
	{
		logger.info(String.valueOf(msg));
	}

	public static void report(Throwable t, String msg)
	{
		logger.log(Level.SEVERE, msg, t);
	}

	public static void warn(String msg)
	{
		logger.warning(msg);
	}
}
