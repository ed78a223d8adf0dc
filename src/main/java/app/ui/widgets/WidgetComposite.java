package app.ui.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import ui.images.BrowserLauncher;
import ui.images.FontFactory;
import ui.images.GridDataFactory;
import ui.images.Icons;
import ui.images.ImageHelper;
import ui.images.LayoutMargins;
import app.ui.Platform;
import ss.x.ui.BaseWindow;

/**
 * This class contains utility methods and data structures to support creating and customizing User Interface Widgets.
 * 
 */
public class WidgetComposite extends Composite {
	/**
	 * layout used for current WidgetComposite
	 */
	public GridLayout layout;

	/**
	 * Initially set columnCount to one
	 */
	int columnCount = 1;

	/**
	 * Sets background widget color
	 */
	Color backgroundColor;

	/**
	 * Stores the selection listener on the widget
	 */
	private SelectionListener selListener;

	/**
	 * Stores the key listener on the widget
	 */
	private KeyListener keyListener;

	public static boolean isTest = false;

	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// Class ////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////

	private static final String[] TEXTS = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("") };
	private static final int COMBOBOX_VISIBLE = 20;

	/**
	 * Reverse the character masking of the string table
	 * 
	 * @param encoded
	 *            - the masked string
	 * @return the plain string
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 48;
				break;
			case 1:
				mask = 53;
				break;
			case 2:
				mask = 41;
				break;
			case 3:
				mask = 126;
				break;
			default:
				mask = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Create composite with given parent and style
	 * 
	 * @param parent
	 *            - the parent composite
	 * @param style
	 *            - the widget style
	 */
	public WidgetComposite(Composite parent, int style) {
		super(parent, style);
		// Inherit SelectionListener from container
		if (parent instanceof WidgetComposite) {
			WidgetComposite container = (WidgetComposite) parent;
			if (container.selListener != null) {
				this.setSelectionListener(container.selListener);
			}
		}
	}

	/**
	 * Create composite with given parent and style and initialize this composite
	 * 
	 * @param parent
	 *            - the parent composite
	 * @param style
	 *            - the widget style
	 * @param horizontalAlignment
	 *            - the horizontal aligmnent of the composite
	 */
	public WidgetComposite(Composite parent, int style, int horizontalAlignment) {
		this(parent, style);
		this.initLayout(1, false, horizontalAlignment);
	}

	/**
	 * Initialize the current composite's layout and layoutdata
	 * 
	 * @param columns
	 *            - the number of GridLayout columns
	 * @param force
	 *            - whether column widths should be forced to be equal widths
	 * @param horizontalAlignment
	 *            -the horizontal alignment of the composite
	 */
	public void initLayout(int columns, boolean force, int horizontalAlignment) {
		layout = new GridLayout(columns, force);
		this.setLayout(layout);
		this.setLayoutData(new GridData(horizontalAlignment));
	}

	/**
	 * Set the padding before the top widget component
	 * 
	 * @param indent
	 *            - the amount of padding
	 */
	public void setVerticalIndent(int indent) {
		getGridData().verticalIndent = indent;
	}

	/**
	 * Set the padding to the left of the widget component
	 * 
	 * @param indent
	 *            - the amount of padding
	 */
	public void setHorizontalIndent(int indent) {
		getGridData().horizontalIndent = indent;
	}

	/**
	 * Return GridData that corresponds to Layout Data of current Composite, or create layout data if not found
	 * 
	 * @return GridData - the grid data
	 */
	public GridData getGridData() {
		GridData gd = (GridData) getLayoutData();
		if (gd == null) {
			gd = new GridData();
			setLayoutData(gd);
		}
		return gd;
	}

	/**
	 * Create a button with the given style and text and add it to the given container
	 * 
	 * @param container
	 *            - the container that will hold the button
	 * @param style
	 *            - button style
	 * @param text
	 *            - button text
	 */
	protected static Button createButton(Composite container, int style, String text) {
		Button butt = new Button(container, style);
		butt.setText(BaseWindow.messages.translate(text));
		butt.setFont(FontFactory.getDefaultFont());
		return butt;
	}

	protected Button addButton(int style, String text) {
		Button butt = createButton(this, style, text);
		if (selListener != null) {
			butt.addSelectionListener(selListener);
		}
		return butt;
	}

	/**
	 * Set the horizontal span of the GridData of the given control to the value provided
	 * 
	 * @param control
	 *            - the control being changed
	 * @param hspan
	 *            - the new horizontal span
	 */
	public static void setHorizontalSpan(Control control, int hspan) {
		GridData gd = (GridData) control.getLayoutData();
		if (gd == null) {
			gd = new GridData();
		}
		gd.horizontalSpan = hspan;
		control.setLayoutData(gd);
	}

	/***
	 * Set the vertical span of the GridData of the given control to the value provided
	 * 
	 * @param control
	 *            - the control being changed
	 * @param vspan
	 *            - the new vertical span
	 */
	public static void setVerticalSpan(Control control, int vspan) {
		GridData gd = (GridData) control.getLayoutData();
		if (gd == null) {
			gd = new GridData();
		}
		gd.verticalSpan = vspan;
		control.setLayoutData(gd);
	}

	/**
	 * Create Selection Button with a gridData as Layout data and add a selectionListener
	 */
	public static Button createSelectionButton(Composite parent, String label, SelectionListener listener) {
		Button butt = new Button(parent, SWT.PUSH);
		butt.setText(BaseWindow.messages.translate(label));
		butt.setFont(FontFactory.getDefaultFont());
		applyButtonLayout(butt);
		butt.addSelectionListener(listener);
		return butt;
	}

	/**
	 * Add button with SWT.PUSH style tag to the input container
	 * 
	 * @param parent
	 *            - the container that will hold the button
	 * @param label
	 *            - button label
	 */
	public Button createDefaultButton(Composite parent, String label) {
		return createStyledButton(parent, label, SWT.PUSH);
	}

	/**
	 * Create button, add it to the input container and apply the input style parameter
	 * 
	 * @param parent
	 *            - the container that will hold the button
	 * @param label
	 *            - button label
	 * @param style
	 *            - the button style parameter
	 * @return Button
	 */
	public Button createStyledButton(Composite parent, String label, int style) {
		Button button = new Button(parent, style);
		button.setText(BaseWindow.messages.translate(label));
		button.setFont(FontFactory.getDefaultFont());
		applyButtonLayout(button);
		if (selListener != null) {
			button.addSelectionListener(selListener);
		}
		return button;
	}

	/**
	 * Add radio buttons grouped by a host and return them to calling method
	 * 
	 * @param parent
	 *            - the container that will hold the buttons
	 * @param title
	 *            - group title
	 * @param items
	 *            - the button items
	 * 
	 * @return an array of buttons
	 */
	public static Button[] createRadioButtons(Composite parent, String title, Object[] items) {
		if (title != null) {
			createLabel(parent, title);
		}
		Button[] buttons = new Button[items.length];
		WidgetComposite container = new WidgetComposite(parent, SWT.NONE);
		container.initLayout(items.length, false, GridData.FILL_HORIZONTAL);
		for (int i = 0; i < items.length; i++) {
			Object obj = items[i];
			String label = obj.toString();
			buttons[i] = createButton(container, SWT.RADIO, label);
			buttons[i].setData(obj);
		}
		return buttons;
	}

	/**
	 * Add radio buttons grouped by a host and return an array of buttons
	 * 
	 * @param title
	 *            - group title
	 * @param items
	 *            - the button items
	 * @param vertical
	 *            - boolean value of whether the buttons should be vertically aligned
	 */
	public Button[] createRadioGroup(String title, Object[] items, boolean vertical) {
		int columnCount = vertical ? 1 : items.length;
		Composite parent = createGroupWithColumns(this, title, columnCount);
		Button[] buttons = new Button[items.length];
		for (int i = 0; i < items.length; i++) {
			Object obj = items[i];
			String label = obj.toString();
			buttons[i] = createButton(parent, SWT.RADIO, label);
			buttons[i].setData(obj);
			if (selListener != null) {
				buttons[i].addSelectionListener(selListener);
			}
		}
		return buttons;
	}

	protected Button addRadioButton(String label) {
		return createButton(this, SWT.RADIO, label);
	}

	/**
	 * Create group with input title and 2 columns
	 * 
	 * @param parent
	 *            - the container holding the group
	 * @param title
	 *            - Group title
	 */
	public static Composite createGroup(Composite parent, String title) {
		return createGroupWithColumns(parent, title, 2);
	}

	public Composite addGroup(String title) {
		return createGroupWithColumns(this, title, 2);
	}

	/* Create a group with given title and columns */
	public static Composite createGroupWithColumns(Composite parent, String title, int columns) {
		Composite group;
		if (Platform.useAlternateGroups()) {
			group = new AlternateGroup(parent, title, columns);
		} else {
			Group g = new Group(parent, SWT.NONE);
			g.setText(BaseWindow.messages.translate(title));
			g.setLayout(new GridLayout(columns, false));
			if (columns == 2) {
				g.setLayoutData(GridDataFactory.createGridData(GridData.FILL_HORIZONTAL, columns));
			}
			g.setFont(FontFactory.getDefaultFont());
			inheritParentBackground(g);
			group = g;
		}
		return group;
	}

	/**
	 * Set the background color of the input control and all controls beneath it to the input color
	 * 
	 * @param control
	 *            - the parent control
	 * @param background
	 *            - the new background color
	 */
	public static void setBackgroundRecursive(Control control, Color background) {
		setBackgroundColor(control, background); // Change Control background to
													// Color

		/* Recursively change the background colors of all children */
		if ((control instanceof Composite)) {
			Composite contain = (Composite) control;
			Control[] children = contain.getChildren();
			for (int i = 0; i < children.length; i++) {
				setBackgroundRecursive(children[i], background);
			}
		}
		/* Forcing the focus of the text at the end, after setting background color */
		if (control instanceof Text) {
			Text txt = (Text) control;
			txt.forceFocus();
		}
	}

	/**
	 * Set the background image of the input control and all controls beneath it to the input file path
	 * 
	 * @param control
	 *            - the parent control
	 * @param filename
	 *            - the background image file
	 */
	public static void applyBackgroundImage(Control control, String filename) {
		Rectangle rect = control.getBounds();
		Point local = control.getLocation();
		if (control instanceof Group) {
			// Group bounds are used as they are
		} else if (control instanceof Composite) {
			rect = ((Composite) control).getClientArea();
		} else {
			// Other controls are placed relative to their parent
			Composite parent = control.getParent();
			if (parent != null) {
				local.x = local.x + parent.getLocation().x;
				local.y = local.y + parent.getLocation().y;
			}
		}
		rect.x = local.x;
		rect.y = local.y;

		/* Recursively call on children */
		if (control instanceof Composite) {
			Composite contain = (Composite) control;
			Control[] children = contain.getChildren();
			for (Control child : children) {
				applyBackgroundImage(child, filename);
			}
		}
		try {
			control.setBackgroundImage(ImageHelper.getImageInRect(filename, rect));
		} catch (Throwable e) {
			System.err.println(TEXTS[2] + filename + " " + rect);
		}
		/* Forcing the focus of the text at the end, after setting background image */
		if (control instanceof Text) {
			Text txt = (Text) control;
			txt.forceFocus();
		}
	}

	public static boolean isInGroup(Control curr) {
		while (true) {
			Composite parent = curr.getParent();
			if (parent == null) {
				break;
			}
			if (parent instanceof Group) {
				return true;
			}
			curr = parent;
		}
		return false;
	}

	/**
	 * Set the background color of the input control to the input color
	 * 
	 * @param control
	 *            - the parent control
	 * @param color
	 *            - the new background color
	 */
	public static void setBackgroundColor(Control control, Color color) {
		if (Platform.skipGroupBackground() && isInGroup(control)) {
			return;
		}
		if (Platform.darkenBackground() && color != null && isInGroup(control)) {
			// Get color, then change color to something similar
			int red = color.getRed();
			int green = color.getGreen();
			int blue = color.getBlue();
			if (red > 200) {
				red = red - 9;
			}
			if (green > 200) {
				green = green - 9;
			}
			if (blue > 200) {
				blue = blue - 9;
			}
			color = ImageHelper.getColor(red, green, blue);
		}

		control.setBackground(color);
	}

	public static void inheritParentBackground(Control control) {
		Composite parent = control.getParent();
		if (parent != null) {
			Color bg = parent.getBackground();
			if (bg != null) {
				if (Platform.darkenBackground() && bg != null && parent instanceof Group) {
					int red = bg.getRed();
					int green = bg.getGreen();
					int blue = bg.getBlue();
					if (red > 200) {
						red = red - 9;
					}
					if (green > 200) {
						green = green - 9;
					}
					if (blue > 200) {
						blue = blue - 9;
					}
					bg = ImageHelper.getColor(red, green, blue);
				}
				control.setBackground(bg);
			}
		}
	}

	/**
	 * Create text field for limited size characters
	 * 
	 * @param parent
	 * @param label
	 * @return Text
	 */
	public static Text createLimitedText(Composite parent, String label) {
		return createSizedText(parent, label, 5, 200);
	}

	/**
	 * Create text field for limited size characters
	 * 
	 * @param parent
	 * @param label
	 * @return Text
	 */
	public static Text createSizedText(Composite parent, String label, int chars, int pixels) {
		Text edit = createEditableText(parent, label, SWT.BORDER);
		edit.setTextLimit(chars);
		Rectangle bounds = edit.getBounds();
		bounds.width = pixels;
		edit.setBounds(bounds);
		edit.setSize(pixels, bounds.height);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = pixels;
		edit.setLayoutData(gd);
		return edit;
	}

	public Text addSizedText(int chars, int pixels) {
		Text edit = WidgetComposite.createEditableText(this, null, SWT.BORDER);
		edit.setTextLimit(chars);
		Rectangle bounds = edit.getBounds();
		bounds.width = pixels;
		edit.setBounds(bounds);
		edit.setSize(pixels, bounds.height);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = pixels;
		edit.setLayoutData(gd);
		return edit;
	}

	/**
	 * Create Text box with given function label and style
	 * 
	 * @param parent
	 *            - the parent composite
	 * @param label
	 *            - function label
	 * @param style
	 *            - function style
	 * @return Text - edit field
	 */
	public static Text createTextWithStyle(Composite parent, String label, int style) {
		return createEditableText(parent, label, style);
	}

	/**
	 * Create bordered Text box with given function label
	 * 
	 * @param parent
	 *            - the parent composite
	 * @param label
	 *            - function label
	 * @return Text - edit field
	 */
	public static Text createText(Composite parent, String label) {
		return createTextWithStyle(parent, label, SWT.BORDER);
	}

	public static Label createLabel(Composite parent, String label) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(BaseWindow.messages.translate(label) + TEXTS[1]);
		lbl.setFont(FontFactory.label());
		lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
		return lbl;
	}

	public Label addLabel(String label) {
		return createLabel(this, label);
	}

	/**
	 * Create Text box with given function label and style
	 * 
	 * @param parent
	 *            - the parent composite
	 * @param label
	 *            - function label
	 * @param style
	 *            - function style
	 * @return Text - edit field
	 */
	public static Text createEditableText(Composite parent, String label, int style) {
		if (label != null) {
			createLabel(parent, label);
		}
		Text edit = new Text(parent, style);
		edit.setFont(FontFactory.getDefaultFont());
		edit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		Icons.decorate(edit);
		inheritParentBackground(edit);
		return edit;
	}

	public static Combo createCombo(Composite parent, String label) {
		int style = SWT.DROP_DOWN | SWT.READ_ONLY | GridData.FILL_HORIZONTAL;
		return createComboWithStyle(parent, label, style);
	}

	public Combo addCombo(String label) {
		int style = SWT.DROP_DOWN | SWT.READ_ONLY | GridData.FILL_HORIZONTAL;
		return createComboWithStyle(this, label, style);
	}

	protected static Combo createComboWithStyle(Composite parent, String label, int style) {
		if (label != null) {
			Label lbl = new Label(parent, SWT.NONE);
			lbl.setText(BaseWindow.messages.translate(label) + TEXTS[1]);
			lbl.setFont(FontFactory.label());
			lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));
		}
		Combo combo = new Combo(parent, style);
		combo.setFont(FontFactory.getDefaultFont());
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		combo.setVisibleItemCount(COMBOBOX_VISIBLE);
		inheritParentBackground(combo);
		return combo;
	}

	/**
	 * Apply a common layout to this composite.
	 */
	public void applyMargins() {
		LayoutMargins.apply(this, 2, 1);
	}

	/**
	 * Apply a common layout to composites.
	 * 
	 * @param composite
	 *            the composite to apply the layout to
	 */
	protected static void applyCompositeMargins(Composite composite) {
		LayoutMargins.apply(composite, 2, 1);
	}

	/**
	 * Give the button a left aligned layout with a width hint matching its text
	 * 
	 * @param button
	 *            the button to update
	 */
	protected static void applyButtonLayout(Button button) {
		setButtonWidthHint(button, new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	}

	/**
	 * Give a button a minimum width and apply the specified layout data
	 * 
	 * @param button
	 *            the button to update
	 * @param gd
	 *            the layout to match
	 */
	protected static void setButtonWidthHint(Button button, GridData gd) {
		GC gc = new GC(button);
			int width = Dialog.convertHorizontalDLUsToPixels(gc.getFontMetrics(), IDialogConstants.BUTTON_WIDTH);
			int minWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
			width = Math.max(width, minWidth);
			gd.widthHint = width;
			button.setLayoutData(gd);
		gc.dispose();
	}

	public static Label createEmptyLabel(Composite parent) {
		return createStyledLabel(parent, SWT.NONE, "");
	}

	public static Label createTextLabel(Composite parent, String text) {
		return createStyledLabel(parent, SWT.NONE, text);
	}

	public static Label createStyledLabel(Composite parent, int style, String text) {
		Label label = new Label(parent, style);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		label.setFont(FontFactory.getPlainFont());

		inheritParentBackground(label);
		Color bg = parent.getBackground();
		if (bg != null) {
			if (Platform.useAlternateGroups() && bg != null && parent instanceof Group) {
				bg = ImageHelper.getColor(bg.getRed() - 9, bg.getGreen() - 9, bg.getBlue() - 9);
			}
			label.setBackground(bg);
		}
		return label;
	}

	/**
	 * Create a link label
	 * 
	 * @param text
	 *            The styled text for the link
	 * @param url
	 *            The URL of the link.
	 */
	public static Link createLink(Composite parent, int style, String text, final String url) {
		Link link = new Link(parent, style);
		link.setText(text);
		link.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		link.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				BrowserLauncher.openUrl(url);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent evt) {
				BrowserLauncher.openUrl(url);
			}
		});
		link.setEnabled(true);
		return link;
	}

	public Label addPlainLabel(String text) {
		return createStyledLabel(this, SWT.NONE, text);
	}

	public Label addEmptyLabel() {
		return createStyledLabel(this, SWT.NONE, "");
	}

	public void addEmptyLabels(int cnt) {
		for (int i = 0; i < cnt; i++) {
			createStyledLabel(this, SWT.NONE, "");
		}
	}

	public Label addLabelWithStyle(int style, String text) {
		return createStyledLabel(this, style, text);
	}

	public static Label createSpacerLabel(Composite parent, String label) {
		createTextLabel(parent, label);
		Label edit = new Label(parent, SWT.NONE);
		edit.setText("");
		edit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		edit.setFont(FontFactory.getValueFont());
		return edit;
	}

	public static Text createSpacerText(Composite parent, String label) {
		createTextLabel(parent, label);
		Text edit = new Text(parent, SWT.NONE);
		edit.setText("");
		edit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		edit.setFont(FontFactory.getValueFont());
		GridData g = new GridData();
		g.heightHint = 16;
		g.widthHint = 160;
		edit.setLayoutData(g);
		return edit;
	}

	public Text addSpacerText(String label) {
		Text edit = createSpacerText(this, label);
		if (keyListener != null) {
			edit.addKeyListener(keyListener);
		}
		return edit;
	}

	public StyledText createStyledText(Composite parent, boolean editable) {
		int style = SWT.MULTI | SWT.V_SCROLL;
		if (!editable) {
			style = style | SWT.READ_ONLY;
			style = isTest ? (style | SWT.WRAP) : style;
		} else {
			style = style | SWT.WRAP;
		}
		StyledText edit = new StyledText(parent, style);
		edit.setText(TEXTS[0]);
		GridData g = new GridData(GridData.FILL_HORIZONTAL);
		g.heightHint = 80;
		g.widthHint = 460;
		g.verticalAlignment = GridData.CENTER;
		edit.setEditable(editable);
		edit.setLayoutData(g);
		edit.setFont(FontFactory.getMonoFont());
		if (keyListener != null) {
			edit.addKeyListener(keyListener);
		}
		edit.setWordWrap(editable);
		return edit;
	}

	public Label addLabelPair(String labelStr, int style) {
		Label lbl = new Label(this, SWT.NONE);
		lbl.setText(BaseWindow.messages.translate(labelStr) + TEXTS[1]);
		lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		lbl.setFont(FontFactory.getPlainFont());
		lbl.setBackground(backgroundColor);

		Label edit = new Label(this, style);
		edit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		edit.setFont(FontFactory.getValueFont());
		edit.setBackground(backgroundColor);
		return edit;
	}

	/**
	 * Label pair with the default style.
	 * 
	 * @param labelStr
	 * @return the value label
	 */
	public Label addLabelPairDefault(String labelStr) {
		return addLabelPair(labelStr, SWT.NONE);
	}

	public Label createSpacedLabel(Composite parent, int hspan, int hhint) {
		GridData g = new GridData();
		Label lbl = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		g.horizontalSpan = hspan;
		lbl.setLayoutData(g);
		g.heightHint = hhint;
		return lbl;
	}

	public Text createLabeledText(Composite group, String labelStr, int style) {
		Label lbl = new Label(group, SWT.NONE);
		lbl.setText(BaseWindow.messages.translate(labelStr) + TEXTS[1]);
		lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		lbl.setFont(FontFactory.getPlainFont());
		lbl.setBackground(backgroundColor);

		Text edit = new Text(group, style);
		edit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		edit.setFont(FontFactory.getValueFont());
		edit.setBackground(backgroundColor);
		if (keyListener != null) {
			edit.addKeyListener(keyListener);
		}
		return edit;
	}

	public Combo createComboOnly(Composite group) {
		int style = SWT.DROP_DOWN | SWT.READ_ONLY | GridData.FILL_HORIZONTAL;
		Combo box = new Combo(group, style);
		box.setVisibleItemCount(COMBOBOX_VISIBLE);
		return box;
	}

	public Combo addComboOnly() {
		return createComboOnly(this);
	}

	protected Text createPairedText(Composite group, String labelStr) {
		Label lbl = new Label(group, SWT.NONE);
		lbl.setText(labelStr);
		lbl.setBackground(backgroundColor);
		lbl.setLayoutData(GridDataFactory.createGridData(SWT.NONE, 1));
		Text edit = new Text(group, SWT.BORDER);
		edit.setText("");
		edit.setEditable(true);
		edit.setBackground(backgroundColor);
		if (keyListener != null) {
			edit.addKeyListener(keyListener);
		}
		GridData g = GridDataFactory.createGridData(GridData.HORIZONTAL_ALIGN_FILL, 1);
		g.widthHint = 200;
		edit.setLayoutData(g);
		return edit;
	}

	Control addLabeledControl(Composite group, String labelStr, Control control) {
		Label lbl = new Label(group, SWT.NONE);
		lbl.setText(BaseWindow.messages.translate(labelStr) + TEXTS[1]);
		lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		lbl.setFont(FontFactory.getPlainFont());
		lbl.setBackground(backgroundColor);

		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		control.setBackground(backgroundColor);

		return control;
	}

	protected Combo createLabeledCombo(Composite group, String labelStr, int style) {
		Label lbl = new Label(group, SWT.NONE);
		lbl.setText(BaseWindow.messages.translate(labelStr) + TEXTS[1]);
		lbl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		lbl.setFont(FontFactory.getPlainFont());
		lbl.setBackground(backgroundColor);

		Combo combo = new Combo(group, style);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setBackground(backgroundColor);
		combo.setVisibleItemCount(COMBOBOX_VISIBLE);
		if (selListener != null) {
			combo.addSelectionListener(selListener);
		}
		if (keyListener != null) {
			combo.addKeyListener(keyListener);
		}
		return combo;
	}

	public Label addBlankLabel() {
		return addPlainLabel("");
	}

	protected Combo createLabeledComboList(Composite group, String labelStr) {
		return createLabeledCombo(group, labelStr, SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	public String autoCompleteCombo(Combo box) {
		String[] items = box.getItems();
		String text = box.getText();
		int selected = box.getSelectionIndex();
		if (selected != -1) {
			if (text.equalsIgnoreCase(items[selected])) { // already the current
				// value
				return items[selected];
			}
			box.setText(items[selected]);
			selectAllText(box);
			return items[selected];
		}
		int found = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i].toLowerCase().startsWith(text.toLowerCase())) {
				// more than one item matches
				if (found != -1) {
					return "";
				}
				found = i;
			}
		}
		if (found == -1) {
			for (int i = 0; i < items.length; i++) {
				if (text.toLowerCase().startsWith(items[i].toLowerCase())) {
					// more than one item matches
					if (found != -1) {
						return "";
					}
					found = i;
				}
			}
		}
		if (found != -1) {
			box.setText(items[found]);
			selectAllText(box);
			return items[found];
		}
		return "";
	}

	void selectAllText(Combo widget) {
		widget.setSelection(new Point(0, widget.getText().length()));
	}

	protected boolean fillCombo(Combo box, String[] items, String current) {
		int index = -1;
		box.removeAll();
		for (int i = 0; i < items.length; i++) {
			box.add(items[i]);
			if (current != null && current.equalsIgnoreCase(items[i])) {
				index = i;
			}
		}
		if (index == -1) {
			box.select(0);
			return false;
		}
		box.select(index);
		return true;
	}

	public void setSelectionListener(SelectionListener listener) {
		selListener = listener;
	}

	public void setKeyListener(KeyListener listener) {
		keyListener = listener;
	}

	public Button addCheckBox(String label) {
		return addButton(SWT.CHECK, label);
	}

	public static Button createCheckBox(Composite parent, String label) {
		return createButton(parent, SWT.CHECK, label);
	}

	public Button addPushButton(String label) {
		return addButton(SWT.PUSH, label);
	}

	public static void enableEnterEscape(Control control) {
		control.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent event) {
				switch (event.detail) {
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
					event.doit = true;
					break;
				default:
					break;
				}
			}
		});
	}

	public Text addText(String label) {
		return createText(this, label);
	}

	public static Label createHintLabel(Composite composite, int hspan) {
		Label lbl = new Label(composite, SWT.WRAP);
		GridData g = new GridData(GridData.FILL_HORIZONTAL);
		g.horizontalSpan = hspan;
		g.heightHint = 42;
		lbl.setLayoutData(g);
		lbl.setForeground(BaseWindow.display.getSystemColor(SWT.COLOR_DARK_RED));
		return lbl;
	}

	/**
	 * Return the data of the first selected button
	 * 
	 * @param buttons
	 *            - the buttons to check
	 * @return the data of the selected button, or null if none is selected
	 */
	public static Object getSelectedData(Button[] buttons) {
		for (int i = 0; i < buttons.length; i++) {
			Button b = buttons[i];
			if (b.getSelection()) {
				return b.getData();
			}
		}
		return null;
	}

	public Link addLink(String url) {
		return addUrlLink(SWT.NONE, url);
	}

	/**
	 * Create Link.
	 * 
	 * This styled text for the link is built from the URL.
	 * 
	 * @param styleBits
	 *            the link style
	 * @param url
	 *            the URL of the link
	 */
	public Link addUrlLink(int styleBits, final String url) {
		return createLink(this, styleBits, TEXTS[3] + url + TEXTS[5] + url + TEXTS[4], url);
	}

	public Link addLinkWithText(int styleBits, String textWithUrlLink, final String url) {
		return createLink(this, styleBits, textWithUrlLink, url);
	}

	public Label addImageLabel(Image image) {
		Label label = addEmptyLabel();
		label.setImage(image);
		return label;
	}
}
