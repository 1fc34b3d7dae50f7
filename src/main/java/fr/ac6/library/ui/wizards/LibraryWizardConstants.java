package fr.ac6.library.ui.wizards;

/**
 * Constants for wizards to import and export libraries.
 *
 */
public class LibraryWizardConstants {

	// Constants for fExportLibraryWizardPage
	public static final String EXPORT_WIZARD_LIB_IPROJECT = "project_name"; //$NON-NLS-1$
	/**
	 * Keys of the map returned by the page's getPageData; wizard and page must use the same
	 * strings.
	 */
	public static final String EXPORT_WIZARD_OUTPUT_PATH = "output_path"; //$NON-NLS-1$
	
	// Constants for fImportLibraryWizardPage
	public static final String IMPORT_WIZARD_LIB_JARPATH = "jar_input"; //$NON-NLS-1$
}
