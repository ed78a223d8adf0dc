/*
 * Page factory for a path panel, holding the model and the panel it serves.
 */
package app.dialogs;

import app.ui.pages.PageFactory;

/* Page factory of PathSettingsPanel. */
class PathSettingsPageFactory extends PageFactory {
	final WizardSettings settings;
	final BasePanel panel;

	PathSettingsPageFactory(WizardSettings settings, BasePanel panel) {
		this.settings = settings;
		this.panel = panel;
	}
}
