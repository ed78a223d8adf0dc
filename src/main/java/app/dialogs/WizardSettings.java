package app.dialogs;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.session.Settings;
import ss.sync.ConflictNamer;
import ss.sync.Entry;

/*
 * Model behind the path page of one endpoint (entryId 0 source, 1 target). The mode says where a
 * default path comes from (PathSettingsPanel.updatePath): 0 the standard folder, 1 the stored folder,
 * 2 the data folder, 3 the current folder kept as it is, 4 the folder of a file the user picks.
 * `items` holds the chosen path as the page's pending item; an empty path means the default folder.
 */
public class WizardSettings {
	int entryId;
	String filePath = "";
	@SuppressWarnings("rawtypes")
	List items = new ArrayList();
	boolean complete;
	private final int mode;
	private String path = "";
	private boolean checked;

	WizardSettings(int entryId, int mode) {
		this.entryId = entryId;
		this.mode = mode;
		checked = Settings.getInstance().entryPaths[entryId].length() == 0;
		if (!usesFile())
			setPath(Entry.get(entryId).getPath());
	}

	int getMode() {
		return mode;
	}

	boolean isLinked() {
		return mode == 1;
	}

	boolean isRelative() {
		return mode == 2;
	}

	boolean isFixed() {
		return mode == 3;
	}

	boolean usesFile() {
		return mode == 4;
	}

	// The target endpoint gets the alternative labels and the default filter
	boolean isExtended() {
		return entryId != 0;
	}

	boolean isChecked() {
		return checked;
	}

	void setChecked(boolean checked) {
		this.checked = checked;
	}

	// The data folder cannot stand in for a folder taken from a file
	boolean isCheckEnabled() {
		return !usesFile();
	}

	String getPath() {
		return path;
	}

	@SuppressWarnings("unchecked")
	void setPath(String path) {
		this.path = path;
		if (usesFile())
			filePath = path;
		items.clear();
		if (path.length() > 0)
			items.add(new PathItem(new File(path)));
	}

	// The chosen file; with apply set it also becomes the path
	File resolveFile(boolean absolute, boolean apply) throws Exception {
		if (filePath.length() == 0)
			throw new FileNotFoundException("No file chosen");
		File file = absolute ? new File(filePath).getAbsoluteFile() : new File(filePath);
		if (apply)
			setPath(file.getPath());
		return file;
	}

	// The folder when it lies inside the program's base folder, else null
	File resolve(String folder) {
		File base = new File(Settings.baseDir).getAbsoluteFile(), file = new File(folder).getAbsoluteFile();
		return file.toPath().startsWith(base.toPath()) ? file : null;
	}

	// The folder of the chosen file, null while no existing file is chosen
	Object findRoot() {
		File file = new File(filePath).getAbsoluteFile();
		return file.isFile() ? file.getParentFile() : null;
	}

	void setComplete(boolean complete) {
		this.complete = complete;
	}

	// The chosen path, shown as the page's pending item until the page is applied
	private static class PathItem extends ConflictNamer {
		private final File file;

		PathItem(File file) {
			super(file);
			this.file = file;
		}

		@Override
		public boolean isPending() {
			return true;
		}

		@Override
		public String getText() {
			return file.getPath();
		}
	}
}
