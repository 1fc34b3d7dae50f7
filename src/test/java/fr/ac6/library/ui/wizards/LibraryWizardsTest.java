/*
 * Checks that each library wizard enables Finish only once its page holds a usable choice: a
 * selected library for export, or a typed path to an exported jar for import. Each test wraps its
 * wizard in a Dialog whose controls exist without the dialog being opened. The method run after
 * each test closes that dialog.
 */
package fr.ac6.library.ui.wizards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.Libraries;
import fr.ac6.library.ui.operations.ExportLibraryOperation;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/** Needs a display (Xvfb). */
public class LibraryWizardsTest extends EclipseTest {

	/** The wizard's dialog, created but not opened, with its Finish button in reach. */
	private static class Dialog extends WizardDialog {
		Dialog(IWizard wizard) {
			super(null, wizard);
			// create builds the shell, the pages and the button bar without opening the dialog, so
			// the tests can reach the buttons and page controls.
			create();
		}

		boolean finishEnabled() {
			// The Finish button exists only once create has built the button bar.
			return getButton(IDialogConstants.FINISH_ID).isEnabled();
		}
	}

	private Dialog dialog;

	@After
	public void closeDialog() {
		dialog.close();
	}

	@Test
	public void exportFinishesOnceAProjectIsSelected() throws Exception {
		// A library is created first so the export page's table has a row to select.
		Libraries.newLibrary("selectedLibrary", null);
		dialog = new Dialog(new ExportLibraryWizard());
		assertFalse(dialog.finishEnabled());

		Table table = find(dialog.getCurrentPage().getControl(), Table.class);
		table.select(0);
		// Table.select fires no event, so the Selection event is sent by hand for the page to
		// notice the choice.
		table.notifyListeners(SWT.Selection, new Event());
		assertTrue(dialog.finishEnabled());
	}

	@Test
	public void importFinishesOnceATypedPathHoldsALibrary() throws Exception {
		File jar = new File(tmp.getRoot(), "typed_1.0.jar");
		// Exporting a fresh library produces the jar that the import page is then pointed at.
		new ExportLibraryOperation(Libraries.newLibrary("typed", null), jar.getPath()).run(new NullProgressMonitor());
		dialog = new Dialog(new ImportLibraryWizard());
		assertFalse(dialog.finishEnabled());

		// Text.setText sends a Modify event, so the page revalidates without a synthetic event.
		find(dialog.getCurrentPage().getControl(), Text.class).setText(jar.getPath());
		assertTrue(dialog.finishEnabled());
	}
}
