package ss.x.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;

import app.session.Controller;
import ss.sync.Refreshable;

/**
 * The idle pump: while started, calls onIdle() of each added window and refresh() of each added
 * Refreshable on the UI thread, every PERIOD milliseconds. The last one built is {@link #instance}.
 */
public class Events
{
	public static Events instance;

	private static final int PERIOD = 500;
	private final List<Object> targets = new CopyOnWriteArrayList<Object>();
	private final Runnable tick = this::tick;
	private volatile boolean running = false;
	private Display display;

	public Events(Controller controller)
	{
		instance = this;
	}

	public void add(Object target)
	{
		if (!targets.contains(target))
			targets.add(target);
	}

	public void remove(Object target)
	{
		targets.remove(target);
	}

	/** Starts pumping; call on the UI thread. */
	public void start()
	{
		display = BaseWindow.display != null ? BaseWindow.display : Display.getCurrent();
		running = true;
		display.timerExec(PERIOD, tick);
	}

	public void halt()
	{
		running = false;
	}

	private void tick()
	{
		if (!running || display.isDisposed())
			return;
		for (Object target : targets) {
			try {
				if (target instanceof BaseWindow)
					((BaseWindow) target).onIdle();
				if (target instanceof Refreshable)
					((Refreshable) target).refresh();
			} catch (Exception e) {
				BaseWindow.report(e, "idle call failed: " + target);
			}
		}
		display.timerExec(PERIOD, tick);
	}
}
