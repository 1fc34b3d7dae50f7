/*
 * Looks up wizard strings in the WizardMessages resource bundle, which is loaded once when the
 * class initializes.
 */
package fr.ac6.library.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WizardMessages {

	private static final String BUNDLE_NAME = "fr.ac6.library.ui.wizards.WizardMessages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private WizardMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example "!foo!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
