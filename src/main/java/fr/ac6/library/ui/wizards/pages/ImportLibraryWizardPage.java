package fr.ac6.library.ui.wizards.pages;

import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.ui.operations.JarFileUnpacker;
import fr.ac6.library.ui.wizards.LibraryWizardConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * WizardPage that allows to select the library to import
 */
public class ImportLibraryWizardPage extends WizardPage {

	/** The constant that hold the name of the page */
	private static final String PAGE_NAME = "fr.ac6.library.ui.wizards.pages.ExportLibraryWizardPage";
	/** The constant that hold the title of the page */
	private static final String PAGE_TITLE = "Import Ac6 Library";
	/** The constant that hold the description of the page */
	private static final String PAGE_DESCRIPTION = "This wizard to import an Ac6 Library into the IDE";

	/** The text field holding the path of the library to import */
	private Text inputText;
	/** The browse button */
	private Button browseBtn;

	/**
	 * The constructor
	 */
	public ImportLibraryWizardPage() {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
	}

	/**
	 * This builds the page with a single library-path field and a browse button.
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout());
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		container.setLayoutData(data);

		createInputForm(container);
		// The same container is set as the page control twice, before and after the form is built.
		setControl(container);
	}

	/**
	 * Create the "input" form
	 * 
	 * @param container
	 *            the parent container for the intput form
	 */
	private void createInputForm(Composite container) {
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);

		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		composite.setLayoutData(data);

		Label labelDest = new Label(composite, SWT.NONE);
		labelDest.setText("Select library: ");
		GridData dataDestLabel = new GridData(GridData.FILL_HORIZONTAL);
		dataDestLabel.horizontalSpan = 2;
		labelDest.setLayoutData(dataDestLabel);

		inputText = new Text(composite, SWT.BORDER);
		GridData dataDest = new GridData(GridData.FILL_HORIZONTAL);
		inputText.setLayoutData(dataDest);
		inputText.setFont(composite.getFont());
		// A typed or pasted path changes completeness as browsing does.
		inputText.addModifyListener(event -> getContainer().updateButtons());

		this.browseBtn = new Button(composite, SWT.PUSH);
		this.browseBtn.setText("Browse");
		this.browseBtn.setLayoutData(new GridData());
		this.browseBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				handleLocationDirectoryButtonPressed(getShell(), inputText);
				// Page completeness depends on the text field: its modify listener refreshes the
				// wizard buttons, and the message is refreshed here to reflect the new path.
				getContainer().updateMessage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}
		});
	}

	/**
	 * Propose file dialog for the user to choose an Ac6 jar library
	 * 
	 * @param parent
	 *            the parent shell
	 * @param textWidget
	 *            the text field holding the current library path
	 * 
	 */
	protected void handleLocationDirectoryButtonPressed(Shell parent, Text textWidget) {

		FileDialog dialog = new FileDialog(parent.getShell());
		dialog.setText("Select library to import...");
		// Only .jar files are listed, matching what isPageComplete reads.
		dialog.setFilterExtensions(new String[] { "*.jar" });
		String dirName = textWidget.getText().trim();
		if (dirName.length() == 0) {
			dialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
		} else {
			File path = new File(dirName);
			if (path.exists()) {
				dialog.setFilterPath(new Path(dirName).toOSString());
			}
		}

		String libPath = dialog.open();
		if (libPath != null) {
			// The result is written to inputText, not to the textWidget argument, so a different
			// widget passed in will not be updated.
			inputText.setText(libPath);
		}
	}

	/**
	 * Update status
	 * 
	 * @return boolean true if no errors are encountered false otherwise
	 */
	@Override
	public boolean isPageComplete() {

		// An empty path is incomplete without reading anything. A non-empty path counts as
		// complete only if JarFileUnpacker.read returns a LibraryProject, and that read runs on
		// every completeness check.
		if (!this.inputText.getText().isEmpty()) {
			/** Check if the selected library is valid */
			LibraryProject libProj = JarFileUnpacker.read(this.inputText.getText());
			if (libProj != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @return Map<String, Object> The map contain page's data
	 */
	public Map<String, Object> getPageData() {

		Map<String, Object> mapInfo = new HashMap<String, Object>();
		// The raw text is passed on without trimming, which is the same value isPageComplete
		// validated.
		mapInfo.put(LibraryWizardConstants.IMPORT_WIZARD_LIB_JARPATH, this.inputText.getText());
		return mapInfo;
	}
}
