/*
 * Tests WidgetComposite's static and instance builders and its combo helpers, each on a fresh
 * Shell disposed in a finally block. The builders test counts selection events through one
 * listener on the outer composite, to show which created buttons forward to it. comboRules checks
 * case-insensitive preselection in fillCombo and prefix completion in autoCompleteCombo.
 */
package app.ui.widgets;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;
import org.junit.Test;

/** WidgetComposite's builders and its combo rules. */
public class WidgetCompositeTest {
	final Display display = Display.getDefault();

	@Test
	public void builders() {
		Shell shell = new Shell(display);
		try {
			WidgetComposite w = new WidgetComposite(shell, SWT.NONE, GridData.FILL_HORIZONTAL);
			// An array so the anonymous listener can change the count.
			final int[] selected = { 0 };
			w.setSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					selected[0]++;
				}
			});
			// a nested composite takes over the listener for the buttons it adds
			Button check = new WidgetComposite(w, SWT.NONE).addCheckBox("Check");
			check.notifyListeners(SWT.Selection, new Event());
			assertEquals(1, selected[0]);
			assertTrue((check.getStyle() & SWT.CHECK) != 0);

			Text name = WidgetComposite.createText(w, "Name");
			Control[] kids = w.getChildren();
			assertEquals("Name", ((Label) kids[kids.length - 2]).getText());
			assertSame(name, kids[kids.length - 1]);
			// The limited text field takes at most 5 characters.
			assertEquals(5, WidgetComposite.createLimitedText(w, "Zip").getTextLimit());
			assertEquals(0, w.addLabelPairDefault("Size").getStyle() & SWT.SEPARATOR);

			Button[] radios = WidgetComposite.createRadioButtons(w, "Pick", new Object[] { "a", 7 });
			assertEquals("7", radios[1].getText());
			assertEquals(2, ((GridLayout) radios[0].getParent().getLayout()).numColumns);
			// Returns null while no button in the array is selected, and the selected button's
			// data afterwards.
			assertNull(WidgetComposite.getSelectedData(radios));
			radios[1].setSelection(true);
			assertEquals(7, WidgetComposite.getSelectedData(radios));
			Button[] group = w.createRadioGroup("Mode", new Object[] { "x", "y", "z" }, true);
			assertEquals(1, ((GridLayout) group[0].getParent().getLayout()).numColumns);
			group[2].notifyListeners(SWT.Selection, new Event());
			// The radio group's button reaches the outer listener, bringing the count from 1 to 2.
			assertEquals(2, selected[0]);

			Composite g = WidgetComposite.createGroup(w, "G");
			assertEquals(2, ((GridLayout) g.getLayout()).numColumns);
			assertEquals(2, ((GridData) g.getLayoutData()).horizontalSpan);
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void comboRules() {
		Shell shell = new Shell(display);
		try {
			WidgetComposite w = new WidgetComposite(shell, SWT.NONE);
			String[] items = { "Apple", "Banana", "Blueberry" };
			Combo box = w.addCombo("Fruit");
			// "banana" matches "Banana" ignoring case and returns true with index 1; "kiwi"
			// matches nothing, returns false and selects index 0.
			assertTrue(w.fillCombo(box, items, "banana"));
			assertEquals(1, box.getSelectionIndex());
			assertFalse(w.fillCombo(box, items, "kiwi"));
			assertEquals(0, box.getSelectionIndex());

			Combo edit = new Combo(w, SWT.DROP_DOWN);
			edit.setItems(items);
			// Each pair is input and expected completion: a single match completes, an ambiguous
			// or unknown text gives "", and the text is replaced only on a match.
			String[][] cases = { { "ap", "Apple" }, { "b", "" }, { "Bananas!", "Banana" }, { "x", "" } };
			for (String[] c : cases) {
				edit.setText(c[0]);
				assertEquals(c[0], c[1], w.autoCompleteCombo(edit));
				if (!c[1].isEmpty())
					assertEquals(c[1], edit.getText());
			}
			// With an item selected, that item is returned as it stands.
			edit.select(2);
			assertEquals("Blueberry", w.autoCompleteCombo(edit));
		} finally {
			shell.dispose();
		}
	}
}
