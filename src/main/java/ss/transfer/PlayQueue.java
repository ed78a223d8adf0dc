package ss.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.parser.Config;
import app.ui.MainWindow;
import ss.model.Channel;

/** The play queue: plays its tracks one after another through Config.current. Trial mode plays one track. */
public class PlayQueue
{
	public static PlayQueue instance = new PlayQueue();

	private final List<Channel> tracks = new ArrayList<Channel>();
	private int index = -1;

	PlayQueue()
	{
		Timer clock = new Timer("play queue", true);
		clock.schedule(new TimerTask() {
			@Override
			public void run()
			{
				Config c = Config.current;
				try {
					if (isActive() && c.isPlaying() && c.getPosition() >= c.getDuration())
						next(false);
				} catch (InterruptedException e) {
					cancel();
				}
			}
		}, 500, 500);
	}

	/** True while a track is open. */
	public synchronized boolean isActive()
	{
		return index >= 0;
	}

	/** Stops playback; with clear the queue is emptied too. */
	public synchronized void stop(boolean clear)
	{
		index = -1;
		if (clear)
			tracks.clear();
		Config.current.open(null);
	}

	/** Replaces the queue with at most max of the tracks and plays it. */
	public synchronized void play(Channel[] list, int max)
	{
		tracks.clear();
		Collections.addAll(tracks, list);
		int limit = Math.min(max, limit());
		if (tracks.size() > limit)
			tracks.subList(limit, tracks.size()).clear();
		start();
	}

	public synchronized void add(Channel track)
	{
		if (tracks.size() < limit())
			tracks.add(track);
	}

	/** Plays the queue from its first track. */
	public synchronized void start()
	{
		index = tracks.isEmpty() ? -1 : 0;
		Config.current.open(current());
	}

	public synchronized Channel current()
	{
		return index >= 0 ? tracks.get(index) : null;
	}

	/** Moves to the next track; after the last one playback stops, or with loop starts over. */
	public synchronized void next(boolean loop) throws InterruptedException
	{
		if (index < 0)
			return;
		index++;
		if (index >= tracks.size())
			index = loop ? 0 : -1;
		Config.current.open(current());
	}

	private static int limit()
	{
		return MainWindow.trialMode ? 1 : Integer.MAX_VALUE;
	}
}
