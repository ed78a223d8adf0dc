/*
 * Checks ImageHelper's image operations (combining, resizing, padding, centring, tiling, pie and
 * chart drawing, filled images, the colour cache and formatted text) by the bounds, identity and
 * sampled pixels of the results. put draws vertical colour bands and caches the image under a
 * "t4:" name, so the name-based methods find it. Several checks rely on repeated requests
 * returning the same cached instance, or on a request for the original size returning the original
 * image.
 */
package ui.images;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** ImageHelper's image operations, checked by the sizes and pixels of the results. */
public class ImageHelperTest {
	static final Display display = Display.getDefault();
	static final RGB RED = new RGB(255, 0, 0), BLUE = new RGB(0, 0, 255);

	/** An image of the colours side by side, cached under the name for getImage */
	static Image put(String name, int w, int h, RGB... fill) {
		Image img = new Image(display, w, h);
		GC gc = new GC(img);
		for (int i = 0; i < fill.length; i++) {
			gc.setBackground(new Color(display, fill[i]));
			// Each colour gets a band w / fill.length wide: a 2x1 image with RED, BLUE is red at x
			// 0 and blue at x 1.
			gc.fillRectangle(i * w / fill.length, 0, w / fill.length, h);
		}
		gc.dispose();
		ImageHelper.cacheResource(name, img);
		return img;
	}

	static RGB px(Image img, int x, int y) {
		ImageData d = img.getImageData();
		return d.palette.getRGB(d.getPixel(x, y));
	}

	static Rectangle size(int w, int h) {
		return new Rectangle(0, 0, w, h);
	}

	@Test
	public void combineResizePad() {
		Image a = put("t4:a", 10, 5, RED), b = put("t4:b", 20, 8, BLUE);
		// Null entries are skipped: widths 10 + 3 + 20 give 33, and the height is the taller 8.
		assertEquals(size(33, 8), ImageHelper.combineImages(new Image[] { a, null, b }, 3).getBounds());
		assertSame(a, ImageHelper.combineImages(new Image[] { a }, 3));
		assertNull(ImageHelper.combineImages(new Image[0], 3));
		assertNull(ImageHelper.combineImages(new Image[] { null, null }, 3));

		Image r = ImageHelper.getResizedImage("t4:a", 20, 10);
		assertEquals(size(20, 10), r.getBounds());
		assertEquals(RED, px(r, 19, 9));
		// A repeated request returns the cached instance; the original size returns the original
		// image.
		assertSame(r, ImageHelper.getResizedImage("t4:a", 20, 10));
		assertSame(a, ImageHelper.getResizedImage("t4:a", 10, 5));

		Image p = ImageHelper.getPaddedImage("t4:a", 4, 6);
		// Padding 4 and 6 grows 10x5 to 14x11, with transparent padding around an intact image.
		assertEquals(size(14, 11), p.getBounds());
		assertEquals(0, p.getImageData().getAlpha(0, 0)); // the padding is transparent
		assertEquals(RED, px(p, 5, 4)); // nothing drawn across the image
		assertNull(ImageHelper.getPaddedImage("t4:a", -10, 0));
		assertEquals(size(12, 9), ImageHelper.getImageToSize("t4:a", 12, 9).getBounds());
		assertSame(a, ImageHelper.getImageToSize("t4:a", 10, 5));
		// missing art is a blank placeholder
		assertEquals(size(16, 16), ImageHelper.getImage("t4-missing.png").getBounds());
	}

	@Test
	public void centerAndTile() {
		Image a = put("t4:c", 4, 2, RED);
		// A 4x2 image centred in 8x6 starts at (2, 2), so (3, 2) is opaque red and the corner
		// transparent.
		Image c = ImageHelper.getCenteredImage("t4:c", 8, 6);
		assertEquals(size(8, 6), c.getBounds());
		assertEquals(0, c.getImageData().getAlpha(0, 0));
		assertEquals(255, c.getImageData().getAlpha(3, 2));
		assertEquals(RED, px(c, 3, 2));
		assertNull(ImageHelper.getCenteredImage("t4:c", 0, 6));
		assertSame(a, ImageHelper.getCenteredImage("t4:c", 4, 2));

		put("t4:t", 2, 1, RED, BLUE);
		// Tiling from source column 1 of a red-blue strip gives blue, red, blue across, repeated
		// on both rows.
		Image t = ImageHelper.getTiledImage("t4:t", 1, 0, 3, 2);
		assertEquals(size(3, 2), t.getBounds());
		assertEquals(BLUE, px(t, 0, 1));
		assertEquals(RED, px(t, 1, 1));
		assertEquals(BLUE, px(t, 2, 0));
		// The same rectangle through getImageInRect returns the cached tile.
		assertSame(t, ImageHelper.getImageInRect("t4:t", new Rectangle(1, 0, 3, 2)));
		assertNull(ImageHelper.getTiledImage("t4:t", 0, 0, 0, 2));
		assertEquals(RED, px(ImageHelper.getSizedImage("t4:t", 3, 2), 2, 1));
	}

	@Test
	public void pieFilledAndColours() {
		Image pie = ImageHelper.createPieImage(display, RED, BLUE, new RGB(255, 255, 255), 40, 0.25);
		assertEquals(size(40, 40), pie.getBounds());
		assertEquals(RED, px(pie, 30, 10)); // first quarter: 12 to 3 o'clock
		assertEquals(BLUE, px(pie, 10, 30));
		// A fraction above 1 gives no image.
		assertNull(ImageHelper.createPieImage(display, RED, BLUE, RED, 40, 1.5));
		RGB green = new RGB(0, 255, 0);
		// The third colour fills outside the pie, so the corner shows it.
		assertEquals(green, px(ImageHelper.createPieImage(display, RED, BLUE, green, 40, 0.25), 0, 0));
		Color[] two = { ImageHelper.toColor(RED), ImageHelper.toColor(BLUE) };
		Image chart = ImageHelper.createChartImage(display, new double[] { 1, 3 }, two, null, ImageHelper.toColor(green), 40);
		assertEquals(green, px(chart, 0, 0));

		Image f = ImageHelper.createFilledImage(display, new RGB(10, 200, 30), 12, 8);
		assertEquals(size(12, 8), f.getBounds());
		assertEquals(new RGB(10, 200, 30), px(f, 6, 4));
		// The corner is black while the centre has the fill colour.
		assertEquals(new RGB(0, 0, 0), px(f, 0, 0));
		// A null colour falls back to RGB 0, 0, 150.
		assertEquals(new RGB(0, 0, 150), px(ImageHelper.createFilledImage(display, null, 4, 4), 2, 2));

		Color c = ImageHelper.getColor(1, 2, 3);
		// getColor and toColor share one cache keyed by RGB; after disposal a fresh colour
		// replaces the disposed one.
		assertSame(c, ImageHelper.toColor(new RGB(1, 2, 3)));
		c.dispose();
		Color again = ImageHelper.getColor(1, 2, 3);
		assertFalse(again.isDisposed());
		assertEquals(new RGB(1, 2, 3), again.getRGB());
	}

	/** Formatted text: the first character of each line is its style key and is dropped */
	@Test
	public void formattedText() throws Exception {
		Shell shell = new Shell(display);
		try {
			String text = ImageHelper.createFormattedText(shell,
					new ByteArrayInputStream("xab\nyc\nz\n".getBytes())).getText();
			// Dropping the key character from "xab", "yc" and "z" leaves "ab", "c" and nothing;
			// the expected text ends with a space.
			assertEquals("abc ", text.replaceAll("[\r\n]", ""));
		} finally {
			shell.dispose();
		}
	}
}
