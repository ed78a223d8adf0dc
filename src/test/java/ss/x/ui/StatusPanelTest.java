/*
 * Paints a StatusPanel into an offscreen image and checks its trim, sizes, border shades and where
 * the text ink lands. paint fills white before calling paintFrame so that inkRow can count every
 * non-white pixel inside the border as ink. The test caches an 8x8 image under a key so
 * loadBackground can find it, and in finally disposes the shell and evicts that key.
 */
package ss.x.ui;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ui.images.ImageHelper;

/** StatusPanel's two lines and its border, as the info panel uses it. */
public class StatusPanelTest {
	final Display display = Display.getDefault();

	/** Paints the panel onto white; returns the image */
	Image paint(StatusPanel p) {
		Point s = p.getSize();
		Image img = new Image(display, s.x, s.y);
		GC gc = new GC(img);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, s.x, s.y);
		p.paintFrame(gc);
		gc.dispose();
		return img;
	}

	/**
	 * Maps the raw pixel value through the palette to a colour.
	 */
	static RGB px(ImageData d, int x, int y) {
		return d.palette.getRGB(d.getPixel(x, y));
	}

	/** Mean row of the inked pixels inside the border, or -1 when none */
	static int inkRow(Image img) {
		ImageData d = img.getImageData();
		long sum = 0, n = 0;
		// Skips one pixel at top and left and three at bottom and right, the band the border and
		// shading occupy.
		for (int y = 1; y < d.height - 3; y++)
			for (int x = 1; x < d.width - 3; x++)
				if (!px(d, x, y).equals(new RGB(255, 255, 255))) {
					sum += y;
					n++;
				}
		// Integer mean of the inked rows: ink on rows 10 and 12 gives 11.
		return n == 0 ? -1 : (int) (sum / n);
	}

	@Test
	public void linesAndBorder() {
		Shell shell = new Shell(display);
		ImageHelper.cacheResource("t4:status", new Image(display, 8, 8));
		try {
			StatusPanel p = new StatusPanel(shell, SWT.BORDER);
			p.loadBackground("t4:status");
			// The highlighted border adds one pixel left and top and three right and bottom: 100 +
			// 1 + 3 = 104.
			assertEquals(new Rectangle(-1, -1, 104, 24), p.computeTrim(0, 0, 100, 20));
			assertEquals(new Point(1404, 36), p.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			// A width hint of 296 plus the 4 pixels of trim gives 300.
			assertEquals(new Point(300, 36), p.computeSize(296, SWT.DEFAULT));
			p.setSize(200, 40);
			// 200 - 4 = 196 wide and 40 - 4 = 36 high, offset by the one-pixel top-left border.
			assertEquals(new Rectangle(1, 1, 196, 36), p.getClientArea());
			// The background image is expected at the panel's full size.
			assertEquals(new Rectangle(0, 0, 200, 40), p.getBackgroundImage().getBounds());

			assertTrue(p.setLine(0, ""));
			assertTrue(p.setLine(1, ""));
			ImageData d = paint(p).getImageData();
			// Top-left is the shadow colour; the last two rows carry the mid and light shades.
			assertEquals(StatusPanel.shadowColor, px(d, 0, 0));
			assertEquals(StatusPanel.midShade, px(d, 100, 38));
			assertEquals(StatusPanel.lightShade, px(d, 100, 39));
			assertEquals(-1, inkRow(paint(p)));
			assertTrue(p.setLine(0, "WWWWWW"));
			// Setting the same text again reports no change.
			assertFalse(p.setLine(0, "WWWWWW"));
			int first = inkRow(paint(p));
			p.setLine(0, "");
			p.setLine(1, "WWWWWW");
			int second = inkRow(paint(p));
			// Ink from the second line must sit lower than ink from the first.
			assertTrue(first > 0 && second > first);

			p.setHighlighted(false);
			// Without highlight the trim adds nothing and the corner stays white.
			assertEquals(new Rectangle(0, 0, 100, 20), p.computeTrim(0, 0, 100, 20));
			assertEquals(new RGB(255, 255, 255), px(paint(p).getImageData(), 0, 0));

			StatusPanel flat = new StatusPanel(shell, SWT.BORDER | SWT.FLAT);
			flat.setSize(100, 30); // no background loaded yet
			// The flat border adds one pixel on each side: 100 + 2 = 102.
			assertEquals(new Rectangle(-1, -1, 102, 22), flat.computeTrim(0, 0, 100, 20));
			flat.setTextAlignment(SWT.CENTER);
			flat.setTextAlignment(SWT.RIGHT);
			assertEquals(SWT.RIGHT, flat.textAlignment);
		} finally {
			shell.dispose();
			ImageHelper.evict("t4:status");
		}
	}
}
