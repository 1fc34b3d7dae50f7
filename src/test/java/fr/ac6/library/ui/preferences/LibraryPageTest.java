/*
 * Tests the preference page's path editor rules and the sorting of the library table the page
 * builds. Each test opens an SWT shell on the default display and keeps it in the shell field. The
 * method run after each test disposes that shell and resets the scan directory preference, so the
 * folder chosen in the sort test does not carry over into later tests that share the plugin's
 * preference store.
 */
package fr.ac6.library.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.Libraries;
import fr.ac6.library.LibraryPlugin;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

/** Needs a display (Xvfb). */
public class LibraryPageTest extends EclipseTest {

	private Shell shell;

	@After
	public void closeShell() {
		shell.dispose();
		LibraryPlugin.getDefault().getPreferenceStore().setToDefault(LibraryPage.PREF_USER_LIBRARIES_SCAN_DIR);
	}

	@Test
	public void pathEditorRefusesAnEmptyOrDuplicatedListUnlessAllowed() {
		shell = new Shell(Display.getDefault());
		CheckedPathEditor editor = new CheckedPathEditor("scan", "", "Browse", shell);

		// A new editor holds an empty list, which is refused until empty lists are allowed.
		assertFalse(editor.isValid());
		editor.setEmptyListAllowed(true);
		assertTrue(editor.isValid());
		editor.add("/libraries");
		editor.add("/libraries");
		// The same path added twice is refused even though empty lists are now allowed.
		assertFalse(editor.isValid());
		editor.setDuplicatedItemsListAllowed(true);
		assertTrue(editor.isValid());
	}

	@Test
	public void libraryTableSortsByTheClickedColumn() throws Exception {
		File scanDir = tmp.newFolder();
		File zlib = new File(scanDir, "zlib");
		File alib = new File(scanDir, "alib");
		Libraries.writeManifest(zlib, "zlib", "1.0");
		Libraries.writeManifest(alib, "alib", "2.0");
		// This is set before createControl because the table is expected to list the two libraries
		// whose manifests were written in this folder.
		LibraryPlugin.getDefault().getPreferenceStore().setValue(LibraryPage.PREF_USER_LIBRARIES_SCAN_DIR, scanDir.getPath());
		shell = new Shell(Display.getDefault());
		new LibraryPage().createControl(shell);
		Table table = find(shell, Table.class);
		assertEquals(2, table.getItemCount());

		// Clicks are simulated by sending Selection events to the columns. Column 0 sorts by name,
		// giving alib then zlib. The first click on column 1 gives zlib then alib, and a second
		// click on the same column reverses that order.
		table.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertRows(table, new String[] { "alib", "zlib" }, alib, zlib);
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertRows(table, new String[] { "zlib", "alib" }, zlib, alib);
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertRows(table, new String[] { "alib", "zlib" }, alib, zlib);
	}

	/** Each row keeps its library folder as data: the Delete button deletes it. */
	private static void assertRows(Table table, String[] names, File... folders) {
		// Only the first column's text and each row's data are compared. The names and folders
		// arrays need as many entries as the table has rows.
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			assertEquals(names[i], items[i].getText(0));
			assertEquals(folders[i], items[i].getData());
		}
	}
}
