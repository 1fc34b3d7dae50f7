/*
 * Seeds the default for the library scan-location preference that the library page edits, taking
 * it from the plugin's default library location.
 */
package fr.ac6.library.ui.preferences;

import fr.ac6.library.LibraryPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferencesInitializer extends AbstractPreferenceInitializer {
	/**
	 * The constructor.
	 */
	public PreferencesInitializer() {

	}
	
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore preferenceStore = LibraryPlugin.getDefault().getPreferenceStore();
		// The default applies only while the store holds no explicit value for this key.
		preferenceStore.setDefault(LibraryPage.PREF_USER_LIBRARIES_SCAN_DIR, LibraryPlugin.getLibraryDefaultLocation());
	}
}
