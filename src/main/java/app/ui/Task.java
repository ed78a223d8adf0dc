package app.ui;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Display;

import ss.x.ui.BaseWindow;

/**
 * A unit of UI work. run() executes it on the UI thread and returns when it is done;
 * queue() schedules it for later (a task that is already pending is not queued twice).
 * Without a Display the work runs on the calling thread.
 */
public class Task
{
	public static volatile boolean closing = false;

	private static final Set<Task> pending = new LinkedHashSet<Task>();
	private static Display prepared;
	private final String name;

	public Task(String name)
	{
		this.name = name;
	}

	public void execute()
	{
	}

	public static void run(final Task t)
	{
		if (closing)
			return;
		Display d = uiDisplay();
		if (d == null || d.getThread() == Thread.currentThread())
			t.execute();
		else
			d.syncExec(t::execute);
	}

	public static void queue(final Task t)
	{
		if (closing)
			return;
		Display d = uiDisplay();
		if (d == null) {
			t.execute();
			return;
		}
		synchronized (pending) {
			if (!pending.add(t))
				return;
		}
		d.asyncExec(() -> runPending(t));
	}

	/** Runs the pending queued tasks now, on the calling (UI) thread. */
	public static void drain()
	{
		Task[] tasks;
		synchronized (pending) {
			tasks = pending.toArray(new Task[0]);
			pending.clear();
		}
		for (Task t : tasks)
			t.execute();
	}

	/** Binds the tasks to the calling thread's Display, for work handed over from other threads. */
	public static void prepare()
	{
		Display d = Display.getCurrent();
		if (d != null)
			prepared = d;
	}

	/** Drops the pending queued tasks. */
	public static void cancel()
	{
		synchronized (pending) {
			pending.clear();
		}
	}

	/** Runs the pending queued tasks on the UI thread and waits for them. */
	public static void flush()
	{
		run(new Task("flush") {
			@Override
			public void execute()
			{
				drain();
			}
		});
	}

	private static void runPending(Task t)
	{
		synchronized (pending) {
			if (!pending.remove(t))
				return;
		}
		if (closing)
			return;
		try {
			t.execute();
		} catch (RuntimeException e) {
			BaseWindow.report(e, "task failed: " + t.name);
		}
	}

	private static Display uiDisplay()
	{
		Display d = BaseWindow.display;
		if (d == null || d.isDisposed())
			d = prepared;
		if (d == null || d.isDisposed())
			d = Display.getCurrent();
		return d;
	}
}
