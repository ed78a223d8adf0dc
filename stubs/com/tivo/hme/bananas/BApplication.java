// Stand-in for the TV receiver SDK's BApplication: the app's screen stack, key presses passed to
// the focused view of the top screen and then up its parents, and events that go to the
// receiver and come back to the app after an animation (com.tivo.hme.sdk.Receiver).
package com.tivo.hme.bananas;

import java.util.ArrayList;

import com.tivo.hme.sdk.HmeEvent;
import com.tivo.hme.sdk.IHmeProtocol;
import com.tivo.hme.sdk.Receiver;
import com.tivo.hme.sdk.Resource;
import com.tivo.hme.sdk.View;

public class BApplication implements IHmeProtocol {
	private final ArrayList<BScreen> stack = new ArrayList<BScreen>();

	/** The app's id on the receiver (one app here). */
	public int getID() {
		return 1;
	}

	public BScreen getCurrentScreen() {
		return stack.get(stack.size() - 1);
	}

	/** Shows the screen over the current one. */
	public void push(BScreen screen) {
		stack.add(screen);
		screen.handleEnter(null, false);
	}

	/** Leaves the top screen for the one below; the bottom screen stays. */
	public void pop() {
		if (stack.size() > 1) {
			stack.remove(stack.size() - 1).handleExit();
			getCurrentScreen().handleEnter(null, true);
		}
	}

	/** The receiver sends the event back when the animation has run. */
	public void sendEvent(HmeEvent event, Resource animation) {
		Receiver.send(event, animation);
	}

	/** The receiver tells that the user is idle (or no longer); true: the app handles it. */
	public boolean handleIdle(boolean idle) {
		return false;
	}

	public boolean handleEvent(HmeEvent event) {
		if (event instanceof HmeEvent.Key && ((HmeEvent.Key) event).getAction() == KEY_PRESS) {
			HmeEvent.Key key = (HmeEvent.Key) event;
			BScreen screen = getCurrentScreen();
			for (View v = screen.focused != null ? screen.focused : screen; v != null; v = v.getParent()) {
				if (v.handleKeyPress(key.getCode(), key.getRawCode())) {
					return true;
				}
			}
		}
		return false;
	}
}
