package app.dialogs;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import app.parser.DefaultFolders;
import app.session.Controller;
import app.session.Settings;
import app.ui.pages.PageFactory;
import ss.sync.Entry;

public class PathPageTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static Display display = Display.getDefault();

	@BeforeClass
	public static void init() {
		Settings.baseDir = tmp.getRoot().getPath() + "/";
		Settings.pendingRoot = Controller.getName();
		try {
			Settings.loadInstance();
		} catch (RuntimeException e) {
		}
	}

	@After
	public void reset() {
		Settings.getInstance().entryPaths[1] = "";
		Settings.getInstance().setStoredPath("");
	}

	static List<Control> all(Control c, List<Control> list) {
		list.add(c);
		if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren())
				all(k, list);
		return list;
	}

	static <T> T last(Shell s, Class<T> type) {
		T found = null;
		for (Control c : all(s, new ArrayList<Control>()))
			if (type.isInstance(c))
				found = type.cast(c);
		return found;
	}

	// Runs the steps while the modal dialog is open, then closes it if they did not
	static void whileOpen(int entryId, Runnable steps) throws Throwable {
		Throwable[] error = { null };
		display.timerExec(100, () -> display.asyncExec(() -> {
			Shell s = dialog();
			try {
				steps.run();
			} catch (Throwable t) {
				error[0] = t;
			}
			if (!s.isDisposed())
				s.close();
		}));
		PathDialog.open(null, entryId);
		if (error[0] != null)
			throw error[0];
	}

	static Shell dialog() {
		for (Shell s : display.getShells())
			if ((s.getStyle() & SWT.APPLICATION_MODAL) != 0)
				return s;
		return null;
	}

	// Picks the mode in the dialog's mode list; returns the path the page shows
	static String mode(int mode) {
		Combo modes = last(dialog(), Combo.class);
		modes.select(mode);
		modes.notifyListeners(SWT.Selection, new Event());
		return last(dialog(), Text.class).getText();
	}

	// Through the program's dialog: default folder per mode, a stored default folder leaves no item
	// (OK disabled), OK makes the chosen folder the endpoint's folder
	@Test
	public void dialogChoosesFolder() throws Throwable {
		File stored = tmp.newFolder("stored");
		Settings.getInstance().entryPaths[1] = "relative";
		whileOpen(1, () -> {
			File music = DefaultFolders.getPrimary();
			assertEquals((music != null ? music : Settings.getDataDirectory()).getPath(), mode(0));
			File own = new File(Settings.getDataDirectory(), "endpoint1");
			own.mkdirs();
			Settings.getInstance().setStoredPath(own.getPath());
			mode(1);
			assertFalse(dialog().getDefaultButton().getEnabled());
			Settings.getInstance().setStoredPath(stored.getPath());
			assertEquals(stored.getPath(), mode(1));
			dialog().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		assertEquals(stored.getPath(), Entry.get(1).getPath());
		Settings.getInstance().entryPaths[1] = "";
		// an absolute folder: the data folder mode offers the base folder; the check box keeps the default
		whileOpen(1, () -> {
			assertEquals(tmp.getRoot().getPath(), mode(2));
			dialog().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		assertEquals("", Settings.getInstance().entryPaths[1]);
	}

	// Closes the open native message boxes (no SWT shell stands for them); returns how many
	static int closeBoxes() {
		long list = GTK.gtk_window_list_toplevels();
		int n = 0;
		for (int i = 0; i < OS.g_list_length(list); i++) {
			long w = OS.g_list_nth_data(list, i), type = OS.G_OBJECT_TYPE_NAME(w);
			byte[] name = new byte[C.strlen(type)];
			C.memmove(name, type, name.length);
			if (new String(name).equals("GtkMessageDialog") && GTK.gtk_widget_get_visible(w)) {
				OS.g_signal_emit_by_name(w, "response\0".getBytes(), -5);
				n++;
			}
		}
		OS.g_list_free(list);
		return n;
	}

	// Completeness rules of the page; a resource file that does not exist shows its error
	@Test
	public void completeness() throws Exception {
		boolean[] withoutItem = { true, false, false, true, false };
		for (int m = 0; m < 5; m++) {
			WizardSettings s = new WizardSettings(1, m);
			s.setPath("");
			PathSettingsPanel p = new PathSettingsPanel(s, new PageFactory());
			p.updateState();
			assertEquals("mode " + m, withoutItem[m], p.isComplete());
		}
		// a file where modes 1 and 2 want a folder
		File file = tmp.newFile("lib.xml");
		WizardSettings s = new WizardSettings(1, 2);
		s.setPath(file.getPath());
		PathSettingsPanel p = new PathSettingsPanel(s, new PageFactory());
		p.updateState();
		assertFalse(p.isComplete());

		Shell shell = new Shell(display);
		try {
			s = new WizardSettings(1, 4);
			p = new PathSettingsPanel(s, new PageFactory());
			p.page = new PanelPage() {
				public void setHeader(String text) {}
				public void addLine(String line) {}
				public Composite getContent() { return shell; }
				public Shell getShell() { return shell; }
				public Display getDisplay() { return display; }
			};
			p.createGroup(shell, 3, "");
			s.filePath = file.getPath();
			p.updateState();
			assertTrue(p.isComplete());
			s.filePath = new File(tmp.getRoot(), "missing.xml").getPath();
			int[] closed = { 0 };
			display.timerExec(300, () -> closed[0] = closeBoxes());
			int shells = display.getShells().length;
			p.updateState();
			assertEquals(1, closed[0]);
			assertEquals(shells, display.getShells().length);
			assertFalse(p.isComplete());
		} finally {
			shell.dispose();
		}
	}
}
