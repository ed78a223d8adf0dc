package app.dialogs;

import java.io.File;
import java.util.function.Consumer;

/* Result of FileBrowser.open: the chosen file (null when cancelled) is stored, then done is set. */
class FileSelection implements Consumer<File> {
	volatile boolean done;
	File file;

	FileSelection() {
	}

	@Override
	public void accept(File chosen) {
		file = chosen;
		done = true;
	}
}
