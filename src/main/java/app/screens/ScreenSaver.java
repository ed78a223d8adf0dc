/*
 * Draws bubbles that drift to random spots, hiding the screen below while it runs. Each bubble is
 * a child view that animates to a new spot. While running is set, each bubble also queues a
 * KEY_TIVO key event whose key code is its index in bubbles, the same index refreshBubble takes.
 * handleKeyPress passes that key to the base screen. handleEnter starts the loop and unpauses the
 * app, and handleExit stops it, pauses the app and resets the saver index to 0.
 */
package app.screens;

import com.tivo.hme.bananas.BScreen;
import com.tivo.hme.bananas.BView;
import com.tivo.hme.sdk.HmeEvent;
import com.tivo.hme.sdk.Resource;
import com.tivo.hme.sdk.View;

import java.awt.Color;
import java.util.Random;

import org.eclipse.swt.graphics.RGB;

import app.session.Controller;
import app.session.Settings;

public class ScreenSaver extends BScreen {
	
	class BouncingView extends View {
		int key;
		int slot;

		public BouncingView(View parent, int key, int x, int y, int w, int h, int slot) {
			super(parent, x, y, w, h);
			this.key = key;
			this.slot = slot;
			setResource(resources[slot]);
			move();
		}
		
		void move() {
			// Larger slots, which are the bigger images, take longer to arrive. Slot 2 gives 1000
			// plus 0 to 4999, so 1000 to 5999 ms, while slot 0 gives 0 to 4999 ms.
			int timeout = 250 * slot * 2 + random.nextInt(5000);
			Resource r = getResource("*" + timeout);
			// Subtracting the bubble's own size keeps the whole bubble inside area.
			int x = random.nextInt(area.getWidth() - getWidth());
			int y = random.nextInt(area.getHeight() - getHeight());
			setLocation(x, y, r);
			if (running) {
				// the key event fires again once the animation has finished
				app.sendEvent(new HmeEvent.Key(ScreenSaver.this.getBApp().getID(), 0, KEY_TIVO, key), r);
			}
		}
	}
	
	ScreenApp app;
	BouncingView bubbles[];
	boolean ready = false;
	static final Random random = new Random(System.currentTimeMillis());
	BView area;
	final int SLOT_COUNT = 3;
	public boolean running = false;
	static final int[] sizes = new int[] { 32, 48, 128 };
	static final String[] resourceNames = new String[] { 
			decodeString(xorChars("")), 
			decodeString(xorChars("")), 
			decodeString(xorChars("")) 
	};
	Resource[] resources = new Resource[SLOT_COUNT];
	private static String label = decodeString(xorChars(""));

	public ScreenSaver(final ScreenApp app) {
		super(app);
		this.app = app;
		// Clamped to 0..100, so a setting of 250 gives 100 bubbles and -3 gives none.
		int count = Controller.instance.getSettings().bubbleCount;
		if (count > 100) {
			count = 100;
		}
		if (count < 0) {
			count = 0;
		}
		bubbles = new BouncingView[count];
		area = this;

		for (int i = 0; i < SLOT_COUNT; i++) {
			resources[i] = getResource(resourceNames[i]);
		}
		
		for (int i = 0; i < bubbles.length; i++) {
			// The start point may leave part of a bubble past the edge, but the BouncingView
			// constructor calls move(), which starts it animating to an in-bounds spot.
			int x = random.nextInt(area.getWidth());
			int y = random.nextInt(area.getHeight());
			int slot = random.nextInt(SLOT_COUNT);
			bubbles[i] = new BouncingView(area, i, x, y, sizes[slot], sizes[slot], slot);
		}
		
		// Fills the saver's background with the shadow colour setting.
		RGB color = Settings.getInstance().shadowColor;
		area.setResource(area.createColor(new Color(color.red, color.green, color.blue)));
	}
	
	@Override
	public String toString() {
		return label;
	}

	@Override
	public boolean handleEnter(Object arg, boolean isReturn) {
		start();
		app.setPaused(false);

		return super.handleEnter(arg, isReturn);
	}
	
	@Override
	public boolean handleExit() {
		stop();
		app.setPaused(true);
		((ScreenApp) getBApp()).setSaverIndex(0);
		return super.handleExit();
	}

	public void refreshBubble(int index) {
		bubbles[index].move();
	}
	
	private void start() {
		if (!running) {
			setVisible(true);
			running = true;
			if (Settings.getInstance().bubbleCount > 0) {
				refreshAll();
			}
			// Hides the screen below so only the bubbles show; stop() makes it visible again.
			getBelow().setVisible(false);
		}
	}
	
	private void stop() {
		// With running false, move() no longer queues key events, so the bubble chains end.
		if (running) {
			running = false;
			setVisible(false);
			getBelow().setVisible(true);
		}
	}
	
	public void refreshAll() {
		if (!running) {
			return;
		}
		for (int i = 0; i < bubbles.length; i++) {
			bubbles[i].move();
		}
	}
	
	@Override
	public boolean handleKeyPress(int code, long rawcode) {
		// KEY_TIVO is the bubble timer key and goes straight to base handling. Any other key goes
		// first to app.current, and if that does not handle it, the saver is popped before base
		// handling.
		switch (code) {
			case KEY_TIVO: 
				return super.handleKeyPress(code, rawcode);
		}
		if (app.current.handleKeyPress(code, rawcode)) {
			return true; 
		}
		app.pop();
		return super.handleKeyPress(code, rawcode);
	}

    /**
     * For a one-character string, XORs that character with 0x7f, flipping its low seven bits.
     * Strings of any other length come back unchanged.
     */
    private static char[] xorChars(String s) {
		 char[] str = s.toCharArray();
		 char key = (char)0x7f;
		 // single-character strings get their first character masked
		 if (str.length == 1) {
		 str[0] ^= key;
		 }
		 return str;
	 }
	
	 /**
	  * XORs each character in place with a key that cycles every five positions (46, 120, 15, 21,
	  * 127), then returns the interned result.
	  */
	 private static String decodeString(char[] s) {
		 for (int ix = 0; ix < s.length; ++ix) {
		 char c = s[ix];
		 switch (ix % 5) {
		 case 0: c ^= 46; break;
		 case 1: c ^= 120; break;
		 case 2: c ^= 15; break;
		 case 3: c ^= 21; break;
		 default: c ^= 127; break;
		 }
		 s[ix] = c;
		 }
		 return new String(s).intern();
	 }
}
