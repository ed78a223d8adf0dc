package app.screens;

import com.tivo.hme.bananas.BApplication;

import ss.m.Feature;
import ss.model.Group2;

/**
 * Shows a group (its title and folder) or a feature; left goes back.
 */
public class DetailScreen extends AppScreen {

	public DetailScreen(BApplication app, Group2 group) {
		super((ScreenApp) app, group.getTitle());
		showMessage(group.getPath());
	}

	public DetailScreen(BApplication app, Feature feature) {
		super((ScreenApp) app, feature.toString());
	}

	@Override
	public boolean handleKeyPress(int code, long rawcode) {
		if (code == KEY_LEFT) {
			getBApp().pop();
			return true;
		}
		return super.handleKeyPress(code, rawcode);
	}
}
