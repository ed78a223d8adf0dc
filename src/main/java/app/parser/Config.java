package app.parser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ss.connection.ChangeListener;
import ss.model.Channel;

/**
 * The parsers' decoding flag, and the playback state of the track the play queue has opened:
 * position, duration and playing kept with a clock (no sound is made).
 */
public class Config {
	/** Keeps characters above 255 when decoding library files. */
	public static boolean useUnicode = false;
	/** The playback, driven by the play queue. */
	public static Config current = new Config();

	/** Assumed bit rate: 128 kbit/s is 16 bytes per millisecond. */
	static final long BYTES_PER_MS = 16;

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	private Channel track;
	private long duration, position, startedAt;
	private boolean playing;

	public void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/** Milliseconds played. */
	public synchronized long getPosition() {
		return playing ? Math.min(duration, position + System.currentTimeMillis() - startedAt) : position;
	}

	/** Milliseconds, estimated from the file size. */
	public synchronized long getDuration() {
		return duration;
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public void play() {
		synchronized (this) {
			if (track == null || playing)
				return;
			startedAt = System.currentTimeMillis();
			playing = true;
		}
		changed();
	}

	public void pause() {
		synchronized (this) {
			if (!playing)
				return;
			position = getPosition();
			playing = false;
		}
		changed();
	}

	/** Opens a track from its start and plays it; null stops playback. */
	public void open(Channel track) {
		synchronized (this) {
			this.track = track;
			duration = track != null ? track.getSize() / BYTES_PER_MS : 0;
			position = 0;
			startedAt = System.currentTimeMillis();
			playing = track != null;
		}
		changed();
	}

	private void changed() {
		Channel t;
		int code, pos;
		synchronized (this) {
			t = track;
			code = playing ? 1 : 0;
			pos = (int) getPosition();
		}
		for (ChangeListener l : listeners)
			l.dataReceived(null, t, code, pos, "");
	}
}
