package app.screens;

import com.tivo.hme.bananas.BScreen;
import com.tivo.hme.bananas.BText;

/**
 * A screen of the TV app: a title and a status line on its normal layer.
 */
public class AppScreen extends BScreen {

	protected BText title;
	BText message;

	public AppScreen(ScreenApp app, String text) {
		super(app);
		title = new BText(getNormal(), 64, 32, getWidth() - 128, 48);
		title.setValue(text);
		message = new BText(getNormal(), 64, 96, getWidth() - 128, 32);
	}

	/** Shows the text on the status line until the next one. */
	public void showMessage(String text) {
		message.setValue(text);
	}
}
