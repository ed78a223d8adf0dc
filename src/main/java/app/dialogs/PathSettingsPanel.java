/*
 * Drives a wizard page where the user picks a program directory and, when the settings use one, a
 * resource file. refreshLayout builds the page: the header and intro line, then either a file
 * group or a directory group, before it seeds a default path and calls updateState. Button presses
 * arrive in handleButton by id. Ids 1002 and 3 open the directory and file dialogs, and 1000 and
 * 1001 copy the check box into the settings. Every path change ends in updateState, which fills
 * the text fields and sets canProceed. Labels and messages come from static arrays built by
 * xorDecode when the class loads.
 */
package app.dialogs;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import ss.sync.ConflictNamer;
import ss.sync.Entry;
import app.parser.DefaultFolders;
import app.session.Closeable;
import app.session.Controller;
import app.session.MenuFactory;
import app.session.Settings;
import app.ui.Platform;
import app.ui.browser.FileBrowser;
import ss.util.Dialogs;
import app.ui.pages.PageFactory;
import app.ui.widgets.PathTextField;
import ss.util.FileUtils;
import ss.util.StringUtils;

/*
 * Wizard page that lets the user choose the directory of a program and,
 * where one is used, its resource file.
 */
public class PathSettingsPanel extends BasePanel implements Closeable, MenuFactory {

	static final int TAB_COUNT = 3;
	
	// Controls
	PathTextField 
		fileText = null,
		pathText;		
		
	/**
	 * Set only by createOutputGroup; createGroup keeps its button in a local variable of the same
	 * name.
	 */
	Button browseButton;

	/**
	 * Filled by refreshLayout only when a check box exists; it takes the settings path, plus the
	 * user home and a suffix unless the settings are fixed or use a file.
	 */
	String displayText = "";
	
	/**
	 * Whether the page is complete; returned by isComplete().
	 */
	boolean canProceed = false;
	
	/**
	 * Indexed by mode in createGroup, which refreshLayout calls with mode 3.
	 */
	public static final String[] groupTitles = { 
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars(""))
	};
		
	/**
	 * getLabel picks from this array or from altLabels by the same index, depending on extended
	 * mode.
	 */
	public static final String[] labels = { 
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars(""))
	};
			
	// Used instead of labels in extended mode
	public static final String[] altLabels = { 
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars(""))
	};

	/**
	 * Indexed by position throughout the class, so reordering entries changes the headers, dialog
	 * texts, log lines and the default folder name used in updatePath mode 2.
	 */
	private static String[] messages = {	
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
		xorDecode(xorChars("")),
	};

	public PathSettingsPanel(WizardSettings settings, PageFactory factory) {
		super(settings, factory);
	}

	@Override
	public void refreshLayout() {

		// Initialize the title banner with the appropriate message
		if (settings.entryId == 0) {
			// An entryId of 0 gets its own header and intro line; otherwise the intro depends on
			// whether a resource file is used.
			page.setHeader(messages[9]);
			page.addLine(translate(messages[3]));
		} else {
			page.setHeader(messages[7]);
			if (settings.usesFile()) {
				page.addLine(translate(messages[4]));
			} else {
				page.addLine(translate(messages[6]));
			}
		}	

		final Composite composite = page.getContent();
		composite.setLayout(new GridLayout(1, false));
		
		// Initialize the overall region for the path setup, used for resize
		Composite pathRegion = new Composite(composite, SWT.NONE);
		pathRegion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		pathRegion.setLayout(new GridLayout(2, false));
				
		/* =================================
		 * 
		 * Path Settings
		 * 
		 * ================================= 
		 */

		boolean updatePath = false;
		// A reset of the default path is needed when no Entry exists for the id, or when its
		// relative flag differs from the settings.
		Entry dir = Entry.get(settings.entryId);
		if (dir == null)
			updatePath = true;

		else if (dir.isRelative() != settings.isRelative())
			updatePath = true;

		// Base controls, possibly including the check box, are added before the groups so that the
		// check box block below can see them.
		addBaseControls(pathRegion);
		if (settings.usesFile()) {	
			// Resolves the file before its group is drawn; failures do not stop the layout.
			applySettings();
			final Group logSettings = createGroup(pathRegion, 3, settings.filePath);

			// In file mode the default path is always reset, whatever the Entry check decided.
			updatePath = true;
			final Label message = new Label(logSettings, SWT.NONE);
			String text;
			if (settings.isExtended())
				text = messages[5];
			else
				text = messages[2];	
			// Wraps the message at 65 characters so the label does not widen the region.
			message.setText(StringUtils.wrap(text, 65)); 
			GridData layoutData = new GridData(GridData.FILL_BOTH);
			layoutData.horizontalSpan = 2;
			message.setLayoutData(layoutData); 

		} else {
			createOutputGroup(pathRegion, messages[1]);
		}
		
		// Runs after the groups exist, so the updateState call at the end can show the chosen path
		// in the fields.
		updatePath(updatePath);

		// Set the check box, if it exists, to checked or unchecked
		if (checkBox != null) {
			checkBox.setSelection(settings.isChecked());
			checkBox.setEnabled(settings.isCheckEnabled());
			String text = settings.getPath();
			if (settings.isFixed() || settings.usesFile()) {	
				displayText = text;
			} else {
				displayText = text + Settings.userHome + messages[8];
			}
		}

		// Pack out the region
		pathRegion.pack();
		// Runs last, so the text fields are filled and page completeness is set only once every
		// control exists.
		updateState();
	}

	// Resolves the resource file; failures are ignored here
	private void applySettings() {
		try {
			settings.resolveFile(true, true);
		} catch (Exception e) {
		}
	}

	String getLabel(int index) {
		return settings.isExtended() ? altLabels[index] : labels[index];
	}

	public void createOutputGroup(final Composite pathRegion, String title) {
	
		// Guards against building the directory group twice while an earlier path field is still
		// live.
		assert (pathText == null || pathText.isDisposed());
		
		final Group logSettings = addGroup(pathRegion, title);
		// Id 1002 makes handleButton route this button to chooseDirectory.
		browseButton = addButton(logSettings, 1002, SWT.PUSH,
				messages[0]);
		browseButton.setLayoutData(null);
		PathTextField inlineText = new PathTextField(logSettings, SWT.WRAP);
		String label = getLabel(0);
		// In relative mode a fixed message replaces the indexed label.
		if (settings.isRelative())
			label = messages[10]; 
		setLabel(inlineText, label);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.heightHint = 60;
		layoutData.verticalSpan = 3;
		// Same style value as fileText in createGroup; the field spans two columns and is 60
		// pixels high.
		pathText = new PathTextField(logSettings, 18624);
		pathText.setLayoutData(layoutData);
	}

	public Group createGroup(final Composite pathRegion, int mode, String imgName) {

		final Group pathSettings = addGroup(pathRegion, groupTitles[mode]);
		// The button id equals mode, so with mode 3 handleButton routes a press to chooseFile.
		final Button browseButton = addButton(pathSettings, mode, SWT.PUSH,
					messages[0]);
		browseButton.setLayoutData(null);
		PathTextField inlineText = new PathTextField(pathSettings, SWT.WRAP);
		setLabel(inlineText, getLabel(mode));
		
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		layoutData.heightHint = 60;
		layoutData.verticalSpan = 3;
		fileText = new PathTextField(pathSettings, 18624);
		fileText.setLayoutData(layoutData);
		fileText.setText("");
		return pathSettings;
	}
	
	/**
	 * Opens the file browser and waits until it reports that the
	 * selection is done.
	 * 
	 * @return the selected file
	 */
	private File pickFileAsync() {
		// Polls every 100 ms until the browser sets done. An interrupt ends the wait early, and
		// the method then returns whatever file is set at that point, possibly null.
		FileSelection f = new FileSelection();
		FileBrowser.open(null, f);
		try {
			while (!f.done) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {

		}
		return f.file;
	}
	
	private boolean matchesFilter(String path) {
		boolean b = false;
		// The linked filter is checked first, and the default filter only if that one did not
		// match and the settings are extended.
		if (settings.isLinked() && Entry.getFilter()!=null)
			b = Entry.getFilter().matches(path);
		if (!b && settings.isExtended() && Entry.getDefaultFilter()!=null)
			b = Entry.getDefaultFilter().matches(path);
		return b;
	}
	
	/*
	 * Fills in a default path for the current mode when resetPath is set.
	 * A path matching one of the filters is stored as empty.
	 */
	private void updatePath(boolean resetPath) {

		String path = settings.getPath();
		if (resetPath) {
			File file = null;
			// Only modes 0, 1, 2 and 4 pick a file; for any other mode file stays null and the
			// stored path is left as it is.
			switch (settings.getMode()) {
			case 0:
				file = DefaultFolders.getPrimary();
				if (file == null) {
					file = DefaultFolders.getFallback();
				}
				break;
			case 1:
				// Use the stored path if it still exists
				path = Controller.instance.getSettings().getStoredPath();
				file = null;
				if (path.length() > 0) { 
					file = new File(path);
					if (!file.exists())
						file = null;
				}
				if (file == null) {
					file = DefaultFolders.getFallback();
				}
				break;
			case 2:
				file = new File(Settings.baseDir, messages[22]);
				if (!FileUtils.isValid(file)) {
					// Try the numbered variants
					for (int i = 1; i < 9; i++) {
						file = new File(Settings.baseDir, messages[22] + i);
						if (FileUtils.isValid(file))
							break;
					}
					if (!FileUtils.isValid(file))
						file = null;
				}
				break;
			case 4:
				// Let the user choose a file
				file = pickFileAsync();
				break;
			}

			if (file != null) {
				path = file.getAbsolutePath();
			
				// A path that matches a filter is stored as empty instead of the file's path.
				if (matchesFilter(path)) {
					path = "";
				}
			
				settings.setPath(path);
			}
		}
	}

	/*
	 * Lets the user pick a directory and stores it as the path.
	 */
	public void chooseDirectory(int mode, String path) {

		// A null start path becomes empty so the log line and setFilterPath get a string.
		if (path == null)
			path = ""; 
		controller.logObject((Object) (messages[15] + mode + messages[14] + path));
		DirectoryDialog fileDialog = new DirectoryDialog(
				page.getShell());
		fileDialog.setFilterPath(path);
		fileDialog.setMessage(messages[13]);
		path = fileDialog.open();
		// open returns null on cancel, in which case the settings stay untouched.
		if (path != null) { 

			if (settings.isRelative()) {
				// In relative mode the choice must resolve against the settings; if it does not,
				// an error is shown and the path is not stored.
				File relativePath = settings.resolve(path);
				if (relativePath == null) {
					Dialogs.showError(page.getDisplay().getActiveShell(),
							messages[11], messages[12]);
					return;
				}
				path = relativePath.getAbsolutePath();
			}

			settings.setPath(path);
			if (settings.isLinked()) {
				// Linked settings also save the path in the controller settings, which is where
				// updatePath mode 1 reads it back.
				Controller.instance.getSettings().setStoredPath(path);
				updatePath(false);
			}
			updateState();
		}
	}
	
	/**
	 * Lets the user pick the resource file.
	 */
	public void chooseFile() {

		FileDialog fileDialog = new FileDialog(page.getShell(),
				SWT.OPEN);
		fileDialog.setText(messages[24]);
		fileDialog.setFilterPath("");
		if (!Platform.isWindows()) {
			// Extension filters are applied only on platforms other than Windows.
			fileDialog.setFilterExtensions(new String[] { messages[23], messages[25] });
		}
		String res = fileDialog.open();
		controller.logObject((Object) res);
		if (res != null) {
			settings.filePath = res;
			updateState();
		}
	}

	/**
	 * Updates the text fields and decides whether the page is complete.
	 */
	@SuppressWarnings("unchecked")
	public void updateState() {
		canProceed = true;
		// In file mode the page starts incomplete and becomes complete only when the resolved file
		// exists. An empty filePath leaves it incomplete with no error shown.
		if (fileText != null && settings.usesFile()) {
			canProceed = false;
			if (settings.filePath.length() > 0) {
				fileText.setText(settings.filePath);
				try {
					File file = settings.resolveFile(true, false);
					if (file.exists()) {
						canProceed = true;
					} else {
						Dialogs.showError(page.getDisplay().getActiveShell(),
								messages[21], messages[17] + settings.filePath
										+ messages[19]
										+ file.getAbsolutePath() + messages[16]);
					}
				} catch (Exception e) {
					Dialogs.showError(page.getDisplay().getActiveShell(),
							messages[18], e.getMessage() + messages[20] + settings.filePath);
					canProceed = false;
				}
			}
		}

		// If no directories, the mode must allow unspecified directory
		if (settings.items.size() == 0) {
			switch (settings.getMode()) {
			case 0:
			case 3:
				break;
			case 1:
			case 2:
				canProceed = false;
				break;
			case 4:
				if (settings.findRoot() == null)
					canProceed = false;
				break;
			}
		}

		// The last pending item fills the path text
		boolean filled = false;
		boolean directory = false;
		// Each item is prepared, and every pending one overwrites the text and directory flag, so
		// the last pending item wins. With two pending items, the second one's text is shown.
		for (ConflictNamer item : (Iterable<ConflictNamer>) settings.items) {
			item.prepare();
			if (item.isPending()) {
				if (pathText != null) {
					pathText.setText(item.getText());
				}
				filled = true;
				directory = item.isDirectory();
			}
		}

		if (filled) {
			switch (settings.getMode()) {
			case 1:
			case 2:
				if (!directory)
					canProceed = false;
				break;
			case 4:
				if (settings.findRoot() == null)
					canProceed = false;
				break;
			}
		}

		// Passes the result on to the settings; isComplete returns the same value.
		settings.setComplete(canProceed);
	}
	
	// Override methods

	@Override
	public boolean isComplete() {
		return canProceed;
	}

	@Override
	public PageFactory createPageSettings() {
		return new PathSettingsPageFactory(settings, this);
	}

	@Override
	public void handleButton(int selected) {
		switch (selected) {
		case 3:
			chooseFile();
			applySettings();
			return;
		// The check box ids fall through to copy its state into the settings and then recompute
		// the state.
		case 1000:
		case 1001:
			break;
		case 1002:
			chooseDirectory(selected, settings.getPath());
			return;
		default:
			return;
		}
		// Check box state has changed. Refresh UI.
		if (checkBox != null)
			settings.setChecked(checkBox.getSelection());
		updateState();
	}
	/**
	 * Arrays of length 0 or of 2 or more come back unchanged; a single character is XORed with 7.
	 */
	private static char[] xorChars(String input) {
		char[] back = input.toCharArray();
		if (back.length >= 2)
			return back;
		if (back.length == 0)
			return back;
		back[0] = (char)(back[0] ^ 7);
		return back;
	}
	private static String xorDecode(char[] msg) {
		for (int index = 0; index < msg.length; index++) {
			int delta = 7;
			// The key depends on index % 5. Positions 0 to 3 of each cycle of five get their own
			// value, and position 4 keeps the default of 7. The decoded result is interned.
			switch (index % 5) {
			case 0: delta = 54;
			 break;
			case 1: delta = 118;
			break;
			case 2: delta = 59;
			break;
			case 3: delta = 87;
			break;
			}
			msg[index] = (char)(msg[index] ^ delta);
		}
		return new String(msg).intern();
	}

}
