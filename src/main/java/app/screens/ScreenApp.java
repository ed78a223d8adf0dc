package app.screens;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BScreen;
import com.tivo.hme.sdk.HmeEvent;

import ss.model.Channel;
import ss.transfer.PlayQueue;

/**
 * The TV app that the receiver runs: the search screen at the bottom of the screen stack, the
 * screen saver over the screens while the user is idle, and the chosen channel played.
 */
public class ScreenApp extends BApplication {

	/** The screen in front; the one under the screen saver while that runs. */
	public BScreen current;
	ScreenSaver saver;
	/** While paused the screen saver's bubble events are dropped. */
	boolean paused = true;
	/** Idle notices since the screen saver last closed; the first one opens it. */
	int saverIndex;

	public ScreenApp() {
		saver = new ScreenSaver(this);
		push(new SearchScreen(this));
	}

	@Override
	public void push(BScreen screen) {
		super.push(screen);
		if (screen != saver) {
			current = screen;
		}
	}

	@Override
	public void pop() {
		super.pop();
		current = getCurrentScreen();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setSaverIndex(int index) {
		saverIndex = index;
	}

	@Override
	public boolean handleIdle(boolean idle) {
		if (idle && saverIndex++ == 0) {
			push(saver);
		}
		return true;
	}

	@Override
	public boolean handleEvent(HmeEvent event) {
		if (event instanceof HmeEvent.Key && ((HmeEvent.Key) event).getAction() != KEY_PRESS) {
			// a bubble's animation has ended: ScreenSaver moves it on
			if (!paused) {
				saver.refreshBubble((int) ((HmeEvent.Key) event).getRawCode());
			}
			return true;
		}
		return super.handleEvent(event);
	}

	public void selectChannel(Channel channel) {
		PlayQueue.instance.play(new Channel[] { channel }, 1);
		((AppScreen) current).showMessage("Playing " + channel);
	}
}
