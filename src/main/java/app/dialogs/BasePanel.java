package app.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

import app.session.Controller;
import app.ui.pages.PageFactory;
import app.ui.widgets.PathTextField;
import app.ui.widgets.WidgetComposite;
import ss.x.ui.BaseWindow;
import ui.images.FontFactory;
import ui.images.GridDataFactory;

/*
 * Base of the wizard panels. The host sets `page` before it calls refreshLayout(); buttons made with
 * addButton() report their id to handleButton(); the panel reports completeness through settings.setComplete().
 */
public abstract class BasePanel {
	protected WizardSettings settings;
	protected PanelPage page;
	protected Controller controller = Controller.instance;
	protected Button checkBox;

	public BasePanel(WizardSettings settings, PageFactory factory) {
		this.settings = settings;
	}

	public abstract void refreshLayout();

	public abstract boolean isComplete();

	public abstract PageFactory createPageSettings();

	public abstract void handleButton(int selected);

	protected String translate(String text) {
		return BaseWindow.messages.translate(text);
	}

	// The check box (id 1000) "use the endpoint's own data folder", across a two-column region
	protected void addBaseControls(Composite parent) {
		checkBox = addButton(parent, 1000, SWT.CHECK, "Use the endpoint's own data folder");
		checkBox.setLayoutData(GridDataFactory.createGridData(GridData.FILL_HORIZONTAL, 2));
	}

	protected Group addGroup(Composite parent, String title) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(translate(title));
		group.setFont(FontFactory.group());
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(GridDataFactory.createGridData(GridData.FILL_HORIZONTAL, 2));
		WidgetComposite.inheritParentBackground(group);
		return group;
	}

	protected Button addButton(Composite parent, final int id, int style, String text) {
		Button button = new Button(parent, style);
		button.setText(translate(text));
		button.setFont(FontFactory.getDefaultFont());
		WidgetComposite.inheritParentBackground(button);
		button.addListener(SWT.Selection, e -> handleButton(id));
		return button;
	}

	// Shows the caption in a label or path field
	protected void setLabel(Widget widget, String text) {
		if (widget instanceof PathTextField)
			((PathTextField) widget).setText(translate(text));
		else if (widget instanceof Label)
			((Label) widget).setText(translate(text));
	}
}
