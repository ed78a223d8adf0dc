/*
 * Caches and builds SWT images and colors, holding every one in a single static Hashtable under a
 * string key. Images are loaded by name, from the classpath or from a file path, and derived
 * versions (resized, padded, centred, tiled or combined) are drawn from them and stored under keys
 * built from an entry of strings plus the call's parameters. Colors from getColor and
 * getDefaultColor live in the same table, so disposeAll releases every cached image and color
 * handed out. init must run on the UI thread before replaceColor or the icon getters are used,
 * since it records the display and loads the icon images. The class also draws pie charts and
 * fills a read-only StyledText from a text stream whose lines carry one-character style markers.
 */
package ui.images;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ss.util.Dialogs;
import ss.x.ui.BaseWindow;
import app.ui.Platform;
import app.ui.Task;

public class ImageHelper
{
	/**
	 * Shared theme colors owned by this class; each setter disposes the previous Color before
	 * storing its replacement, so callers must not keep or dispose these themselves.
	 */
	public static Color colorPrimary;
	public static Color colorSecondary;
	public static Color colorTertiary;

	/**
	 * Filled by init with four loaded images and handed as a set to Shell.setImages by applyIcons;
	 * it is null until init runs.
	 */
	public static Image[] icons;

	public static Image placeholderIcon;
	public static Image infoIcon, errorIcon, warningIcon;

	/**
	 * Holds both Images and Colors, keyed by name or by a prefix plus parameters; entries stay
	 * until evict or disposeAll, and everything returned from the cache is shared by all callers.
	 */
	private static Hashtable<String,Resource> cache = new Hashtable<String,Resource>();

	/**
	 * Set only by init, and used by the file-loading branch of loadImage and by replaceColor; the
	 * other factory methods use Display.getCurrent() instead and so must run on the UI thread.
	 */
	static Display display;
	/**
	 * Incremented for each combined image so that each one gets its own cache key and is released
	 * by disposeAll.
	 */
	static int imageCounter = 0;

	/**
	 * Hashtable.contains searches the values rather than the keys, so this reports whether the
	 * image object itself is held under any key.
	 */
	public static boolean isCached(Image image)
	{
		return cache.contains(image);
	}

    public static Image[] getIcons()
    {
        return icons;
    }

	/**
	 * Display.getCurrent() is null off the UI thread, so this only works there; system images
	 * belong to the display and are not put in the cache.
	 */
	public static Image getSystemImage2(int iconSysType)
	{
		return Display.getCurrent().getSystemImage(iconSysType);
	}

	// Loads the images and combines them horizontally
	public static Image loadImages(String[] filePaths, int columnSpacing)
	{
		// Each path goes through getImage, so a missing file becomes the placeholder image rather
		// than a null entry.
		Image[] imageArray = new Image[filePaths.length];

		for (int i = 0; i < imageArray.length; i++)
		{
			imageArray[i] = ImageHelper.getImage(filePaths[i]);
		}
		return combineImages(imageArray, columnSpacing);
	}

	/**
	 * An empty array gives null, and a single image is returned as it is, without a copy or a new
	 * cache entry.
	 */
	public static Image combineImages(Image[] images, int spacing)
	{	
		if (images.length == 0)
			return null;

		if (images.length == 1)
			return images[0];

		int availImages = 0;

		int maxDepth = 0;
		int alpha = 0;
		int totalWidth = 0;
		int maxHeight = 0;

		// Null entries are skipped and add no width or spacing, so spacing only falls between
		// drawn images; for example widths 16, null and 20 with spacing 4 give a total width of 16
		// + 4 + 20 = 40.
		for (int i = 0; i < images.length; i++)
		{
			if (images[i] == null)
				continue;
			Image image = images[i];
			availImages++;
			if (totalWidth > 0)
				totalWidth += spacing;
			Rectangle bounds = image.getBounds();
			totalWidth += bounds.width;
			if (bounds.height > maxHeight)
				maxHeight = bounds.height;
			ImageData imageData = image.getImageData();
			if (imageData.depth > maxDepth)
				maxDepth = imageData.depth;
			// The alpha used for the whole combined image is taken from the last non-null image.
			alpha = imageData.alpha;
		}

		// Every entry was null, or every image had zero width.
		if (totalWidth == 0)
			return null;

		int imagesDrawn = 0;

		{
			// The canvas is as tall as the tallest image; shorter images are drawn from the top.
			Image image = new Image(Display.getCurrent(), totalWidth, maxHeight);
			GC gc = new GC(image);
			gc.setAlpha(alpha);
			int x = 0;
			for (int i = 0; i < images.length; i++)
			{
				if (images[i] == null)
					continue;
				gc.drawImage(images[i], x, 0);
				// With widths 16 and 20 and spacing 4, the first image is drawn at x = 0 and the
				// second at x = 20, matching the total width computed above.
				x += images[i].getBounds().width + spacing;
				imagesDrawn++;
			}
			gc.dispose();

			imageCounter ++;
			// The key joins a fixed prefix with the running counter, so repeated calls never reuse
			// an entry, and each combined image stays cached until disposeAll.
			String key = strings[20] + imageCounter;

			cacheResource(key, image);
			return image;
		}

	}

	/**
	 * Disposes the cached resource if it is still live and then drops the key, so any caller still
	 * holding that object is left with a disposed resource.
	 */
	public static void evict(String key)
	{
		Image remove = (Image) cache.get(key);
		if (remove != null)
		{
			if (!remove.isDisposed())
				remove.dispose();
			cache.remove(key);
		}
	}

	// Rescale a cached image to the desired size
	// The image is automatically 'cached' for future use
	public static Image getResizedImage(String path, int newWidth, int newHeight)
	{
		// Each path and target size gets its own entry, so repeated requests return the same
		// scaled Image.
		String hashKey = strings[21] + newWidth + "" + newHeight + "" + path;
		Image image = (Image) cache.get(hashKey);
		if (image != null)
		{
			return image;
		}

		Image originalImage = ImageHelper.getImage(path);

		// Get the size
		Rectangle widthHeigts = originalImage.getBounds();

		// Only do it if necessary
		if (widthHeigts.width == newWidth && widthHeigts.height == newHeight)
			return originalImage;

		// Get the alpha and depth
		int maxDepth = 0;
		int alpha = 0;
		// Only the source alpha is carried over to the drawing context; depth is read but not used
		// in drawing.
		ImageData imageData = originalImage.getImageData();
		if (imageData.depth > maxDepth)
			maxDepth = imageData.depth;
		alpha = imageData.alpha;

		// Create a new, blank image
		Image newImage = new Image(Display.getCurrent(), newWidth, newHeight);
		// The drawing context writes into newImage and must be disposed before the image is cached
		// or returned.
		GC gc = new GC(newImage);
		gc.setAlpha(alpha);

		// Start at (0,0)
		int offsetX = 0;
		int offsetY = 0;

		Dialogs.show(strings[25]+widthHeigts.width+ strings[22]+widthHeigts.height+ strings[24] +newWidth+strings[23]+newHeight);

		// This drawImage form stretches the whole source rectangle into the new size, so the
		// result is scaled rather than cropped.
		gc.drawImage(originalImage, 0, 0, widthHeigts.width, widthHeigts.height, offsetX, offsetY, newWidth, newHeight);

		// Use the top-left pixel as the transparent colour
		int transparent = newImage.getImageData().getPixel(0, 0);
		newImage.getImageData().transparentPixel = transparent;

		gc.dispose();

		// Add to the cache
		cache.put(hashKey, newImage);

		// Return the image
		return newImage;

	}

	public static void cacheResource(String key, Resource resource)
	{
		cache.put(key, resource);
	}

	public static Resource getCachedResource(Object object)
	{
		return cache.get(object);
	}

	// Pads an image with a matching amount
	// of transparency
	public static Image getPaddedImage(String path, int hPadding, int vPadding)
	{
		// Padded images are cached per path and per pair of padding amounts.
		String hashKey = strings[2] + hPadding + "" + vPadding + "" + path;
		Image image = (Image) cache.get(hashKey);
		if (image != null)
		{
			return image;
		}

		Image originalImage = ImageHelper.getImage(path);
		// Get the size
		Rectangle oldDim = originalImage.getBounds();
		// Padding is total extra size, not per side; getImageToSize passes negative amounts, which
		// shrink the canvas and crop the source.
		int newWidth = oldDim.width + hPadding;
		int newHeight = oldDim.height + vPadding;

		// Get the alpha and depth
		int maxDepth = 0;
		int alpha = 0;
		ImageData imageData = originalImage.getImageData();
		if (imageData.depth > maxDepth)
			maxDepth = imageData.depth;
		alpha = imageData.alpha;

		// Don't let it make 0-sized images
		if (newWidth == 0)
			return null;

		Image newImage = new Image(Display.getCurrent(), newWidth, newHeight);
		GC gc = new GC(newImage);
		gc.setAlpha(alpha);

		// The source is offset by half the padding; for a 16x16 image with hPadding 4 and vPadding
		// 2 the canvas is 20x18 and the image lands at (2, 1), and an odd padding such as 5 leaves
		// the extra column on the right.
		gc.drawImage(originalImage, 0, 0, oldDim.width, oldDim.height, hPadding / 2, vPadding / 2, oldDim.width, oldDim.height);

		// Use the top-left pixel as the transparent colour
		ImageData newImageData = newImage.getImageData();
		int transparent = newImageData.getPixel(0, 0);
		newImageData.transparentPixel = transparent;

		gc.dispose();
		// getImageData returns a copy, so the transparent pixel only takes effect once the image
		// is rebuilt from the edited data; the drawn image is disposed to avoid leaking it.
		newImage.dispose();
		newImage = new Image(Display.getCurrent(), newImageData);

		// Add to the cache
		cache.put(hashKey, newImage);

		// Return the image
		return newImage;

	}

	// Pads an image with a matching amount
	// of transparency
	public static Image getCenteredImage(String path, int newWidth, int newHeight)
	{
		// Cached per path and target size, and a zero width returns null before anything is
		// loaded.
		String hashKey = strings[1] + newWidth + "" + newHeight + "" + path;
		Image image = (Image) cache.get(hashKey);
		if (image != null)
		{
			return image;
		}

		// Don't let it make 0-sized images
		if (newWidth == 0)
			return null;

		Image originalImage = ImageHelper.getImage(path);
		// Get the size
		Rectangle oldDim = originalImage.getBounds();

		// Only do it if necessary
		if (oldDim.width == newWidth && oldDim.height == newHeight)
			return originalImage;

		// The new pixels are copied directly through ImageData, not drawn through a GC, so
		// palette, transparent pixel and alpha survive; with assertions enabled, a source that
		// uses a transparency mask stops here.
		ImageData oldImageData = originalImage.getImageData();
		int trans = oldImageData.getTransparencyType();
		if (trans == SWT.TRANSPARENCY_MASK)
			assert false;

		int depth = oldImageData.depth;
		// The new data shares the source's depth and palette, so the source's pixel values can be
		// copied across unchanged.
		ImageData newImageData = new ImageData(newWidth, newHeight, depth, originalImage.getImageData().palette);
		newImageData.transparentPixel = oldImageData.transparentPixel;

		// Steal all the old stuff
		newImageData.type = oldImageData.type;
		newImageData.transparentPixel = oldImageData.transparentPixel;
		newImageData.maskPad = oldImageData.maskPad;

		// Per-pixel alpha is kept when the source has it; a source with no transparency also gets
		// an alpha channel so that the added margin can be fully transparent.
		int hasAlpha = (oldImageData.alphaData != null) ? 1 : 0;
		if (oldImageData.alphaData != null)
		{
			if (newImageData.alphaData == null)
			{
				newImageData.alphaData = new byte[newWidth * newHeight];
			}
		}
		if (trans == SWT.TRANSPARENCY_NONE)
		{
			newImageData.alphaData = new byte[newWidth * newHeight];
		}

		// Set all pixels to transparent
		for (int i = 0; i < newWidth; i++)
			for (int j = 0; j < newHeight; j++)
			{
				// Every pixel starts as the transparent pixel with zero alpha, so only the copied
				// area is visible.
				newImageData.setPixel(i, j, newImageData.transparentPixel);
				if (newImageData.alphaData != null)
					newImageData.setAlpha(i, j, 0);
			}

		// A negative offset means the target is smaller than the source; a 16x16 source in a 24x20
		// target starts at (4, 2), while a 10-pixel width gives startX = -3 and the loop skips the
		// first three source columns.
		int startX = (newWidth - oldDim.width) / 2;
		int startY = (newHeight - oldDim.height) / 2;
		// Both bounds keep reads inside the source and writes inside the target, so a smaller
		// target crops the source evenly from both sides.
		for (int x = Math.max(0, -startX); x < oldDim.width && startX + x < newWidth; x++)
		{
			for (int y = Math.max(0, -startY); y < oldDim.height && startY + y < newHeight; y++)
			{
				newImageData.setPixel(startX + x, startY + y, oldImageData.getPixel(x, y));
				if (hasAlpha == 1)
				{
					newImageData.setAlpha(startX + x, startY + y, oldImageData.getAlpha(x, y));
				}
				else if (trans == SWT.TRANSPARENCY_NONE)
				{
					newImageData.setAlpha(startX + x, startY + y, 0xff);
				}
			}
		}

		// The finished data becomes a new Image, which the cache owns from here on.
		Image newImage = new Image(Display.getCurrent(), newImageData);
		cache.put(hashKey, newImage);
		return newImage;

	}

	public static Image getSizedImage(String filePath, int newWidth, int newHeight)
	{
		// Tiling from the origin crops the source when the size is smaller and repeats it when the
		// size is larger; it never scales.
		return getTiledImage(filePath, 0, 0, newWidth, newHeight);
	}

	public static Image getImageInRect(String filePath, Rectangle r)
	{
		// The rectangle's x and y pick the offset into the source pattern, and its width and
		// height give the size of the result.
		return getTiledImage(filePath, r.x, r.y, r.width, r.height);
	}

	public static Image getTiledImage(String filePath, int startX, int startY, int width, int height)
	{
		// Handle invalid size parameters
		if (width == 0 || height == 0)
			return null;

		// Retrieve the source image
		Image image = ImageHelper.getImage(filePath);
		assert(image != null);

		// Return the image from the cache, or create it otherwise
		String hashKey = strings[18] + startX + "" + startY + "" + width + "" + height + "" + filePath;
		// The source is loaded before the cache is checked, so a missing path still goes through
		// getImage and its placeholder handling.
		image = (Image) cache.get(hashKey);
		if (image != null)
		{
			return image;
		}

		// Create a blank image at the desired size
		try
		{
			// Initially set the new image to have the same properties as the
			// source
			Image newImage = null;
			ImageData oldImageData = null;
			// Only the pixel values and palette of the source are used; its alpha and transparency
			// data are not copied.
			oldImageData = ImageHelper.getImage(filePath).getImageData();

			int depth = 0;
			if (oldImageData.depth > depth)
				depth = oldImageData.depth;
			int alpha = oldImageData.alpha;
			// Depth and palette come from the source, so copied pixel values keep their meaning.
			ImageData newImageData = new ImageData(width, height, depth, oldImageData.palette);

			// Tile the new image with the old image
			for (int x = 0; x < width; x++)
			{
				for (int y = 0; y < height; y++)
				{
					// Coordinates wrap with modulo; with a 10-pixel-wide source, startX 3 and
					// width 12, target column 0 reads source column 3, column 7 reads column 0 and
					// column 11 reads column 4.
					newImageData.setPixel(x, y, oldImageData.getPixel(((x + startX) % oldImageData.width), ((y + startY) % oldImageData.height)));
				}
			}

			// Create the new image
			newImage = new Image(Display.getCurrent(), newImageData);

			// Add to the cache
			cache.put(hashKey, newImage);

			// Return the image
			return newImage;
		}
		catch (Throwable ex)
		{
			// Any failure, including an SWT error, is printed and reported to the caller as null
			// rather than thrown.
			ex.printStackTrace();
			return null;
		}

	}

	public static Image getImage(String name)
	{
		// Always allows the placeholder, so a missing name yields the placeholder or a blank image
		// instead of null, except in headless mode.
		return loadImage(name, true);
	}

	/**
	 * Only read in loadImage; while false, images come from class resources rather than file
	 * paths.
	 */
	private static boolean loadFromFile = false;
	/**
	 * Line ending appended to each line in createFormattedText, read from a system property whose
	 * key is held encoded; the second argument is the default when the property is absent.
	 */
	private static final String lineSeparator = System.getProperties().getProperty(decode(toChars("")), ""); //$NON-NLS-1$

    public static Image loadImage(String name, boolean usePlaceholder)
	{
    	if(name.toLowerCase().contains(strings[16]))
    	{
    		long time = System.currentTimeMillis();
    	}
    	
    	// Don't load images in headless mode
		if(Platform.isHeadless())
			return null;
		
		Image returnVal = null;

		// The name itself is the cache key, so every image loaded by name is loaded once and
		// shared.
		returnVal = (Image) cache.get(name);
		if (returnVal != null)
		{
			if (returnVal.isDisposed())
			{
				cache.remove(returnVal);
				returnVal = null;
			}
		}
		if (returnVal == null)
		{
			try
			{
				// The file branch uses the display recorded by init, while the resource branch
				// uses BaseWindow.display.
				if (loadFromFile)
					returnVal = new Image(display, strings[14] + name);
				else
				{
					// Resources are looked up through the thread's class
					Thread currentThread = Thread.currentThread();
					// Which file should be opened
					String url = strings[13] + name;
					// Returns the file as a stream
					InputStream stream = currentThread.getClass().getResourceAsStream(url);
					// Try without the resource part
					if (stream == null)
					{
						// The name is tried first with the prefix and then as given; if both fail
						// and the placeholder is not allowed, the method returns null without
						// caching anything.
						stream = currentThread.getClass().getResourceAsStream(name);
						// Fall back to the placeholder image if allowed
						if (stream == null)
						{
							// Only this early return can yield null for a missing image outside
							// headless mode; with the placeholder allowed, the user is told which
							// name was missing.
							if (!usePlaceholder)
								return null;
							stream = currentThread.getClass().getResourceAsStream(strings[15]);
							// A placeholder has been used
							Dialogs.show(strings[17] + name);
						}
					}
					// The stream is closed only after the Image has read it in full.
					returnVal = new Image(BaseWindow.display, stream);
					stream.close();
				}
			}
			catch (Exception ex)
			{
				// A load failure is reported with the image name and not rethrown, leaving
				// returnVal null for the fallback below.
				BaseWindow.report(ex, name+strings[11]);
			}
			// Last attempt: the resource is looked up again, and imageOrBlank turns a missing
			// stream into a blank image, so this path still yields an image.
			if (returnVal == null)
			{
				BaseWindow.log(strings[12] + name);
				Thread thr = Thread.currentThread();
				if (name.startsWith(""))
					returnVal = imageOrBlank(thr.getClass().getResourceAsStream(name));
				else
					returnVal = imageOrBlank(thr.getClass().getResourceAsStream(strings[13] + name));
			}
			// Whatever was produced, including a placeholder or a blank image, is cached under the
			// requested name, so later calls do not retry the load.
			cache.put(name, returnVal);
		}
		return returnVal;
	}

	// missing art is a blank placeholder
	private static Image imageOrBlank(InputStream stream)
	{
		// A missing resource yields a 16x16 blank image instead of null.
		return stream == null ? new Image(BaseWindow.display, 16, 16) : new Image(BaseWindow.display, stream);
	}

	public static Image loadImageFile(File f)
	{
		// The file is loaded fresh on every call and is not cached, so the caller owns the
		// returned image and must dispose it.
		return new Image(Display.getCurrent(), f.getAbsolutePath());
	}

	/**
	 * A private constructor keeps the class to its static members.
	 */
	private ImageHelper()
	{
	}

	public static void disposeAll()
	{
		// Every cached Image and Color is disposed, including those already returned to callers,
		// so this belongs only at shutdown or a full reset.
		for (Iterator i = cache.values().iterator(); i.hasNext();)
		{
			Resource resource = (Resource) i.next();
			resource.dispose();
		}
		cache.clear();
	}

	/**
	 * The returned image is not cached and belongs to the caller; a null color falls back to a
	 * fixed blue after a warning.
	 */
	public static Image createFilledImage(Display theDisplay,
			RGB theColorRGB, int theWidth, int theHeight)
	{
		Image image = new Image(theDisplay, theWidth, theHeight);
		RGB colorRGB = theColorRGB;
		if (colorRGB == null)
		{
			BaseWindow.warn(strings[0]);
			colorRGB = new RGB(0, 0, 150);
		}
		Color color = new Color(theDisplay, colorRGB);

		GC gc = new GC(image);
		gc.setBackground(color);
		gc.fillRectangle(0, 0, theWidth, theHeight);

		// Edge.
		gc.setForeground(theDisplay.getSystemColor(SWT.COLOR_BLACK));
		// SWT's drawRectangle covers width + 1 by height + 1 pixels, so the minus one keeps the
		// one-pixel black border inside the image.
		gc.drawRectangle(0, 0, theWidth - 1, theHeight - 1);

		gc.dispose();
		color.dispose();

		return image;
	}

	public static boolean drawPieChart(GC gc, Rectangle bounds, double[] datas, Color[] colors, Color edgeColor)
	{
		// Slices are sized by each value's share of the sum of all values, so only the ratios
		// matter.
		double sum = 0;
		for (int i = 0; i < datas.length; i++)
		{
			sum += datas[i];
		}
		Task.prepare();
		double frequences = 0;
		for (int i = 0; i < datas.length; i++)
		{
			int startAngle = 0;
			if (i != 0)
				startAngle = (int) ((frequences * 360) / sum);
			// Start angles are measured clockwise from twelve o'clock: with values 90 and 270 the
			// first slice starts at 90 and sweeps -90, and the second starts at 0 and sweeps -270;
			// casting to int can leave a degree or two of the circle unfilled.
			int angle = (int) ((datas[i] * 360) / sum);
			gc.setForeground(colors[i]);
			gc.setBackground(colors[i]);
			gc.fillArc(bounds.x, bounds.y, bounds.width, bounds.height, 90 - startAngle, -angle);
			frequences += datas[i];
		}
		if (edgeColor != null)
		{
			gc.setForeground(edgeColor);
			gc.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
		return true;
	}

	/**
	 * The chart is square, width by width; each missing slice color falls back to a fixed color
	 * after a warning.
	 */
	public static Image createPieImage(Display display, RGB rgbA,
			RGB rgbB, RGB rgbC, int width, double hueRate)
	{

		Image image = new Image(display, width, width);

		RGB rgbFirst = rgbA;
		RGB rgbSecond = rgbB;

		if (rgbFirst == null)
		{
			BaseWindow.warn(strings[0]);
			rgbFirst = new RGB(0, 150, 0);
		}
		if (rgbSecond == null)
		{
			BaseWindow.warn(strings[0]);
			rgbSecond = new RGB(0, 0, 150);
		}
		// A rate outside 0 to 1 disposes the image already made and returns null.
		if (hueRate < 0 || hueRate > 1)
		{
			image.dispose();
			return null;
		}

		Color colorFirst = toColor(rgbFirst);
		Color colorSecond = toColor(rgbSecond);
		Color bgColor = toColor(rgbC);

		double[] datas = new double[2];
		Color[] colors = new Color[2];

		// A rate of 0.25 gives slices of 90 and 270, so the first color covers a quarter of the
		// circle.
		datas[0] = 360 * hueRate;
		datas[1] = 360 - datas[0];
		colors[0] = colorFirst;
		colors[1] = colorSecond;

		GC gc = new GC(image);
		Rectangle bounds = new Rectangle(0, 0, width, width);
		gc.setBackground(bgColor);
		gc.fillRectangle(bounds);

		drawPieChart(gc, bounds, datas, colors, null);
		gc.dispose();

		return image;
	}

	// A generic method for a pie chart
	public static Image createChartImage(Display display, double[] datas, Color[] colors, Color edgeColor, Color bgColor,
			int width)
	{

		// Unlike createPieImage, a null background leaves the new image unfilled and an edge color
		// adds an outline; the caller owns the image.
		Image image = new Image(display, width, width);

		GC gc = new GC(image);
		Rectangle bounds = new Rectangle(0, 0, width, width);
		if (bgColor != null)
		{
			gc.setBackground(bgColor);
			gc.fillRectangle(bounds);
		}

		drawPieChart(gc, bounds, datas, colors, edgeColor);
		gc.dispose();

		return image;

	}

	public static Color replaceColor(Color oldColor, RGB replace)
	{
		if (oldColor != null && !oldColor.isDisposed())
			oldColor.dispose();
		// The new Color uses the display recorded by init, so this needs init to have run first.
		return new Color(display, replace);
	}

	public static void setColorPrimary(RGB theColorPrimary)
	{
		colorPrimary = replaceColor(colorPrimary,theColorPrimary);
	}

	public static void setColorSecondary(RGB theColorSecondary)
	{
		colorSecondary = replaceColor(colorSecondary,theColorSecondary);
	}

	public static void setColorTertiary(RGB theColorTertiary)
	{
		colorTertiary = replaceColor(colorTertiary,theColorTertiary);
	}

	/**
	 * Must be called before the icon getters and applyIcons, since it records the display and
	 * fills the icon fields.
	 */
	public static void init(Display theDisplay)
	{
		display = theDisplay;
		int i = 0;
		infoIcon = getImage(strings[5]);
		warningIcon = getImage(strings[4]);
		errorIcon = getImage(strings[10]);
		
		// The array has room for exactly four icons, filled in order by the post-incremented
		// index.
		icons = new Image[4];
		icons[i++] = getImage(strings[6]);
		icons[i++] = getImage(strings[8]);
		icons[i++] = getImage(strings[9]);
		icons[i++] = getImage(strings[7]);
	}

	public static void applyIcons(Shell shell)
	{
		// Passes the shared array itself, so disposing these images would also affect every shell
		// using them.
		shell.setImages(icons);
	}

	public static Image getDefaultIcon()
	{
		// Loads by the same name as the last entry in icons, so after init it returns that same
		// cached image.
		return ImageHelper.getImage(strings[7]);
	}

	public static boolean isLive(Image image)
	{
		// A null or disposed image counts as not live.
		if(image==null || image.isDisposed())
			return false;
		return true;
	}
	

	/**
	 * Each line's first character chooses its style and is dropped from the text; the stream is
	 * read to its end and closed.
	 */
	public static StyledText createFormattedText (Composite parent, InputStream stream) throws Exception {
		StyledText styledText = new StyledText (parent, SWT.BORDER | SWT.V_SCROLL);
		styledText.setLayoutData(new GridData(GridData.FILL_BOTH));
		styledText.setEditable(false);    
		BufferedReader r =  new BufferedReader(new InputStreamReader(stream));
		String line;
		// Redraw stays off while all lines are appended and styled, and is turned back on once at
		// the end.
		styledText.setRedraw(false);
		styledText.setWordWrap(true);
		Color black = getColor(0, 0, 0);
		Color white = getColor(255, 255, 255);
		Color lightGray = getColor(200, 200, 200);
		Color darkGray = getColor(50, 50, 50);
		Color green = getColor(30, 80, 30);
		Color blue = getColor(12, 66, 200);
		styledText.setForeground(darkGray);
		while ((line = r.readLine()) != null) {
			// The first character of a line selects its style
			char key = (line.length() < 2 ? ' ' : line.charAt(0));
			if (line.length() >= 2) {
				// The marker is removed whatever it is, so a line with an unknown first character
				// still loses that character.
				line = line.substring(1);
			} else {
				line = " ";
			}
			// Each line ends with the separator, so after an append the text ends on a fresh,
			// empty line.
			line += lineSeparator;
			boolean styleLine = true;
			Color fg = darkGray;
			Color bg = white;
			boolean bold = false;
			switch (key) {
			case '!':
				bold = true;
				break;
			case '*':
				line = strings[26] + line;
				fg = green;
				break;
			case '+':
				line = strings[28] + line;
				fg = black;
				bg = lightGray;
				bold = true;
				break;
			case '$':
				fg = white;
				bg = blue;
				bold = true;
				break;
			case '@':
				fg = blue;
				break;
			case ' ':
				styleLine = false;
				// A short or space-led line gets a fixed prefix and no style range.
				line = strings[27] + line;
				break;
			// Any other first character produces an unstyled line.
			default:
				styleLine = false;
			}
			styledText.append(line);
			if (styleLine) {
				// The appended text ends with a line break, so the line just added is the
				// second-to-last; after the first line is appended the count is 2 and the index is
				// 0.
				int lineIndex = styledText.getLineCount() - 2;
				int start = styledText.getOffsetAtLine(lineIndex);
				int end = styledText.getCharCount();
				// The range runs from the start of the new line to the end of the text, so the
				// style also covers its line break.
				StyleRange style = new StyleRange(start, end - start, fg, bg, bold ? SWT.BOLD : SWT.NORMAL);
				styledText.setStyleRange(style);
				// The line background fills the whole width of the widget, not just the
				// characters.
				styledText.setLineBackground(lineIndex, 1, bg);
			}
		}
		// The stream is closed here on success only; an exception from readLine skips this close.
		stream.close();    
		styledText.setRedraw(true);        
		return styledText;
	}

	public static Image getImageToSize(String path, int width, int height)
	{
		Image image = getImage(path);
		// The differences go to getPaddedImage as padding, so a larger target adds transparent
		// margins and a smaller one crops; a 16x16 image asked for at 12x16 gives a width
		// difference of -4 and is cropped by 2 on each side.
		int diffWidth = width - image.getBounds().width, diffHeight = height - image.getBounds().height;
		{
			if (diffWidth == 0 && diffHeight == 0)
				return image;
			image = getPaddedImage(path,diffWidth,diffHeight);
		}		
		return image;
	}


	public static Color toColor (RGB rgb) {
		// Goes through the color cache, so the returned Color is shared and must not be disposed
		// by the caller.
		return getColor(rgb.red, rgb.green, rgb.blue);
	}

	public static Color getDefaultColor(int name)
	{  
		// The parameter only changes the cache key; every key holds a copy of the system green.
		String hashKey = strings[3] + name;  
		Color returnVal = (Color) cache.get(hashKey);
		if (returnVal != null)
		{   
			if (returnVal.isDisposed())
			{   
				cache.remove(hashKey);   
				returnVal = null;
			}
		} 
		if(returnVal == null)
		{
			// The copy is made from the system color's RGB because system colors belong to the
			// display, while this copy is owned by the cache.
			returnVal = new Color(Display.getDefault(), Display.getDefault().getSystemColor(SWT.COLOR_GREEN).getRGB());
			cache.put(hashKey, returnVal);
		}
		return returnVal;
	}

	public static Color getColor(int r,int g,int b)
	{  
		// One shared Color per RGB triple; if a caller disposes it, the check above recreates it
		// on the next call.
		String hashKey = strings[19] + r + "" + g + "" + b + "";  
		Color returnVal = (Color) cache.get(hashKey);
		if (returnVal != null)
		{   
			if (returnVal.isDisposed())
			{   
				cache.remove(hashKey);   
				returnVal = null;
			}
		}
		if (returnVal == null)
		{   
			// Display.getCurrent() is used, so the first request for a given color must come from
			// the UI thread.
			returnVal = new Color(Display.getCurrent(),r,g,b);   
			cache.put(hashKey, returnVal);
		}  
		return returnVal;
	}

	/**
	 * Entries are picked by index throughout the class as cache-key prefixes, resource path
	 * prefixes and message text; each is decoded once when the class is initialised.
	 */
	private static String[] strings = {
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars(""))
	};

	// String constants are stored xor-encoded; toChars and decode restore them
	private static char[] toChars(String s) {
	  // Only a one-character string gets this extra step; any other length is passed on unchanged.
	  char[] c = s.toCharArray();
	  if (c.length != 1) return c;
	  c[0] ^= 0x57;
	  return c;
	}

	private static String decode(char[] ca) {
		int len = ca.length;
		int i = 0;
		while (i<len) {
			char c = ca[i];
			// Each character is XORed with one of five constants chosen by its index mod 5, so
			// indexes 0, 5 and 10 share a constant; XOR applied twice restores a character.
			ca[i] = (char) (c ^ (i%5==0?0x70:i%5==1?0x22:i%5==2?0x16:i%5==3?0x4C:0x57));
		  i++;
		}
		// Interning lets equal decoded strings share one instance.
		return new String(ca).intern();
	}

	public static int a_nazhmi_na_knopku=0;

}
