package ss.transfer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

import app.ui.MainWindow;
import ss.model.Channel;
import ss.sync.Entry;

/**
 * A transfer queue: a worker thread copies the submitted tracks into the target folder one by one
 * and tells the CopyListeners on the UI thread; keeps the statistics the statistics window shows.
 * The primary queue takes new copies (mode 0), the secondary one replacements (mode 1).
 */
public class CacheStats {
    public static CacheStats primary = new CacheStats(0);
    public static CacheStats secondary = new CacheStats(1);

    /** What the queue does, and the track being copied or the last error. */
    public String state = "Idle";
    public String detail = "";

    private final int mode;
    private final LinkedHashMap<Channel, String> queue = new LinkedHashMap<Channel, String>();
    private final List<CopyListener> listeners = new CopyOnWriteArrayList<CopyListener>();
    private Channel active;
    private Thread worker;
    private Display display;
    private int done, files, errors;
    private long queuedBytes, copiedBytes, busyMillis;

    private CacheStats(int mode) {
        this.mode = mode;
    }

    /** Queues the track; false when it is queued already or the queue is paused. */
    public synchronized boolean submit(Channel track, String destination) {
        if (isPaused() || queue.containsKey(track)) {
            return false;
        }
        queue.put(track, destination);
        queuedBytes += track.getSize();
        if (worker == null) {
            worker = new Thread(this::work, "transfers " + mode);
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
        return true;
    }

    /** Paused while the target folder cannot be written. */
    public boolean isPaused() {
        return !Entry.getTarget().isAuthorized();
    }

    /** Drops the track unless its copy has begun. */
    public void cancel(Channel track) {
        String destination;
        synchronized (this) {
            if (track == active || !queue.containsKey(track)) {
                return;
            }
            destination = remove(track);
        }
        CopyEvent event = new CopyEvent(track, 1, destination, "Cancelled");
        fire(l -> l.onCopyCancelled(event));
    }

    /** Drops every track whose copy has not begun. */
    public void clear(String reason) {
        Channel[] tracks;
        synchronized (this) {
            tracks = queue.keySet().toArray(new Channel[0]);
            detail = reason;
        }
        for (Channel track : tracks) {
            cancel(track);
        }
    }

    public synchronized int getPendingCount() {
        return queue.size() - (active != null ? 1 : 0);
    }

    public void addListener(CopyListener listener) {
        if (Display.getCurrent() != null) {
            display = Display.getCurrent();
        }
        listeners.add(listener);
    }

    public void removeListener(CopyListener listener) {
        listeners.remove(listener);
    }

    /** Tracks queued, the one being copied included. */
    public synchronized int getCount() {
        return queue.size();
    }

    /** Bytes queued. */
    public synchronized long getSpan() {
        return queuedBytes;
    }

    /** Estimated seconds until the queue is done. */
    public synchronized long getSeconds() {
        double speed = getSpeed();
        return speed > 0 ? (long) (queuedBytes / speed) : 0L;
    }

    /** Bytes per second while copying. */
    public synchronized double getSpeed() {
        return busyMillis > 0 ? copiedBytes * 1000.0 / busyMillis : 0.0;
    }

    /** Files copied. */
    public synchronized int getFileCount() {
        return files;
    }

    /** Bytes copied. */
    public synchronized long getFileSize() {
        return copiedBytes;
    }

    /** Copies finished, failed ones included. */
    public synchronized int getDoneCount() {
        return done;
    }

    public synchronized boolean hasLimit() {
        return !queue.isEmpty();
    }

    /** Copies finished plus queued. */
    public synchronized int getLimit() {
        return done + queue.size();
    }

    public synchronized int getErrorCount() {
        return errors;
    }

    private String remove(Channel track) {
        queuedBytes -= track.getSize();
        return queue.remove(track);
    }

    private void work() {
        for (;;) {
            Channel track;
            String destination;
            synchronized (this) {
                try {
                    while (queue.isEmpty() || isPaused()) {
                        state = queue.isEmpty() ? "Idle" : "Paused";
                        wait(1000);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                track = queue.keySet().iterator().next();
                destination = queue.get(track);
                active = track;
                state = "Copying";
                detail = track.toString();
            }
            long start = System.currentTimeMillis();
            String result;
            try {
                result = MainWindow.instance.copyTrack(track, null, mode, track.getSize());
            } catch (RuntimeException e) {
                result = String.valueOf(e);
            }
            boolean ok = result.length() == 0, last;
            synchronized (this) {
                busyMillis += System.currentTimeMillis() - start;
                remove(track);
                active = null;
                done++;
                if (ok) {
                    files++;
                    copiedBytes += track.getSize();
                } else {
                    errors++;
                    detail = result;
                }
                last = queue.isEmpty();
            }
            CopyEvent event = new CopyEvent(track, ok ? 2 : 0, destination, result);
            fire(l -> {
                if (ok) {
                    l.onCopySucceeded(event);
                } else {
                    l.onCopyFailed(event);
                }
                l.onCopyReport(event);
                if (last) {
                    l.onCopyComplete(event);
                }
            });
        }
    }

    /** Runs the event for each listener on the UI thread, or directly when there is no display. */
    private void fire(Consumer<CopyListener> event) {
        Runnable run = () -> {
            for (CopyListener l : listeners) {
                event.accept(l);
            }
        };
        Display d = display;
        try {
            if (d != null && !d.isDisposed()) {
                d.asyncExec(run);
            } else {
                run.run();
            }
        } catch (SWTException e) {
            // the display went away meanwhile
        }
    }
}
