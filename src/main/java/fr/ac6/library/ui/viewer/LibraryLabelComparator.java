/*
 * Sorts viewer elements by case-sensitive String.compareTo when both are strings; any other
 * pairing compares as equal (0).
 */
package fr.ac6.library.ui.viewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class LibraryLabelComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		if (o1 instanceof String && o2 instanceof String) {
			String label1 = (String) o1;
			String label2 = (String) o2;
			return label1.compareTo(label2);
		}
		return 0;
	}

}
