package fr.ac6.library.ui.viewer;

import fr.ac6.platform.definitions.IPlatformProject;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class PlatformViewContentComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		if (o1 instanceof IPlatformProject && o2 instanceof IPlatformProject) {
			IPlatformProject platform1 = (IPlatformProject) o1;
			IPlatformProject platform2 = (IPlatformProject) o2;
			// Platforms sort by name ascending, then by version descending, so that within one
			// name the highest version string comes first; mixed pairs compare as equal.
			if (!platform1.getName().equals(platform2.getName())) {
				return platform1.getName().compareTo(platform2.getName());
			}
			// Operands are swapped here to reverse the order; the versions are compared as
			// strings, so "9" sorts before "10".
			return platform2.getVersion().compareTo(platform1.getVersion());
		}
		return 0;
	}
}
