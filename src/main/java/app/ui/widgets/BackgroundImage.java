/*
 * Keeps its own copy of a resource image scaled to an area; resize() rebuilds it only on a change,
 * getImage() returns it (null before the first resize) and dispose() frees it.
 */
package app.ui.widgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

import ui.images.ImageHelper;

/* A background bitmap, resized to the area it fills */
public class BackgroundImage {
	private final String resource;
	private Image image;
	private Rectangle area;

	public BackgroundImage(String resource) {
		this.resource = resource;
	}

	public boolean resize(Rectangle newArea) {
		// An empty or unchanged area keeps the current image and returns false.
		if (newArea.width <= 0 || newArea.height <= 0 || newArea.equals(area))
			return false;
		area = newArea;
		dispose();
		Image scaled = ImageHelper.getResizedImage(resource, newArea.width, newArea.height);
		image = new Image(scaled.getDevice(), scaled.getImageData()); // own copy: the cached one stays
		return true;
	}

	public Image getImage() {
		return image;
	}

	public void dispose() {
		if (image != null && !image.isDisposed())
			image.dispose();
		image = null;
	}
}
