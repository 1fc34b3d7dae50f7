/*
 * Takes one platform through install and removal in a fresh library project. The platform folder's
 * manifest names an id and four packages, and the test checks where each piece lands and what
 * addPlatform returns for a repeat or for a folder without a manifest.
 */
package fr.ac6.library.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ac6.library.EclipseTest;
import fr.ac6.library.Libraries;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class LibraryManagerTest extends EclipseTest {

	@Test
	public void addAndRemovePlatform() throws Exception {
		IProject project = Libraries.newLibrary("platformLibrary", null);
		File root = project.getLocation().toFile();
		File platformDir = tmp.newFolder("board");
		// busybox, linux and minimal have folders under packages/, kernels/ and rootfs/
		// respectively, while nowhere has a folder under none of them.
		Libraries.write(new File(platformDir, "ac6_platform_manifest.xml"), "<platform><id>board-1</id><name>Board</name>"
				+ "<version>1.0</version><package>busybox</package><package>linux</package>"
				+ "<package>minimal</package><package>nowhere</package></platform>");
		Libraries.write(new File(platformDir, "packages/busybox/busybox.mk"), "busybox");
		Libraries.write(new File(platformDir, "kernels/linux/defconfig"), "linux");
		Libraries.write(new File(platformDir, "rootfs/minimal/fstab"), "minimal");
		Libraries.write(new File(platformDir, "metadata/board.xml"), "<board/>");
		Libraries.write(new File(platformDir, "scripts/flash.sh"), "flash");

		assertTrue(LibraryManager.addPlatform(project, platformDir));
		// The install folder is named after the manifest id, board-1, not after the source
		// folder's name, board.
		File installed = new File(root, "platforms/board-1");
		assertTrue(new File(installed, "ac6_platform_manifest.xml").exists());
		// board.xml ends up one metadata level deeper than it was in the source.
		assertTrue(new File(installed, "metadata/metadata/board.xml").exists());
		assertTrue(new File(installed, "scripts/flash.sh").exists());
		// Packages, kernels and rootfs go into the library's shared folders rather than the
		// platform's own, and a listed package without a source folder gives a null look-up.
		assertTrue(new File(LibraryManager.getPackageFolder(root, "busybox"), "busybox.mk").exists());
		assertTrue(new File(LibraryManager.getKernelFolder(root, "linux"), "defconfig").exists());
		assertTrue(new File(LibraryManager.getRootfsFolder(root, "minimal"), "fstab").exists());
		assertNull(LibraryManager.getPackageFolder(root, "nowhere"));

		// An installed platform is not overwritten; removed, it is gone.
		assertFalse(LibraryManager.addPlatform(project, platformDir));
		assertTrue(LibraryManager.removePlatform(project, "board-1"));
		assertFalse(installed.exists());
		// Removing the platform leaves the packages it brought still installed.
		assertNotNull(LibraryManager.getPackageFolder(root, "busybox"));

		// A folder without a platform manifest is refused with false.
		assertFalse(LibraryManager.addPlatform(project, tmp.newFolder("noManifest")));
	}
}
