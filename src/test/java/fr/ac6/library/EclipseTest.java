package fr.ac6.library;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Tests that run inside the Eclipse runtime, with a temporary folder.
 */
public abstract class EclipseTest {

	/**
	 * A new folder for each test, removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startEclipse() throws Exception {
		// Runs for every test class, but only the first call starts the framework.
		EclipseRuntime.start();
	}

	/** The first control of that type in the tree below control. */
	protected static <T extends Control> T find(Control control, Class<T> type) {
		// The control itself counts. The search is depth-first, in child order, and gives null
		// when nothing matches.
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
