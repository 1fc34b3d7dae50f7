/*
 * Static helpers that lay out and maintain a library project's workspace folders. Platforms,
 * packages, kernels and rootfs each sit in a top-level project folder, with one subfolder per
 * item. Importing a platform works in four steps: it parses the manifest for the platform id,
 * creates the platform folder, copies the manifest, metadata and optional scripts and resources,
 * then imports each listed package by searching the platform's packages, kernels and rootfs
 * folders in that order. Packages, kernels and rootfs items are added by copying a directory into
 * the matching folder and removed by deleting the subfolder of that name, and lookups return null
 * when the item is absent.
 */
package fr.ac6.library.core;

import fr.ac6.library.parser.LibraryParser;
import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.xml.sax.SAXException;

public class LibraryManager {
	/**
	 * Top-level folder names inside the project; the folders inside a source platform directory
	 * are resolved through IPlatformConstants instead.
	 */
	static final String PLATFORMS_FOLDER = "platforms";
	static final String PACKAGES_FOLDER = "packages";
	static final String KERNELS_FOLDER = "kernels";
	static final String ROOTFS_FOLDER = "rootfs";
	/**
	 * Manifest name used both in the source platform directory and in the imported platform
	 * folder.
	 */
	private static final String PLATFORMS_MANIFEST = "ac6_platform_manifest.xml";
	private static final String METADATA_FOLDER = "metadata";
	private static final String SCRIPT_FOLDER = "scripts";
	private static final String RESOURCES_FOLDER = "resources";
	
	/**
	 * These path helpers only build a File under platformDir; none of them checks that it exists.
	 */
	public static File getPlatformManifest(File platformDir) {
		return new File(platformDir, PLATFORMS_MANIFEST);
	}
	
	public static File getPlatformMeta(File platformDir) {
		return new File(platformDir, METADATA_FOLDER);
	}
	
	public static File getPlatformScripts(File platformDir) {
		return new File(platformDir, SCRIPT_FOLDER);
	}
	
	public static File getPlatformResources(File platformDir) {
		return new File(platformDir, RESOURCES_FOLDER);
	}
	
	public static File getPlatformPackagesFolder(File platformDir) {
		return new File(platformDir, IPlatformConstants.PACKAGES_METADATA_LOCATION);
	}
	
	public static File getPlatformRootfsFolder(File platformDir) {
		return new File(platformDir, IPlatformConstants.ROOTFS_METADATA_LOCATION);
	}
	
	public static File getPlatformKernelsFolder(File platformDir) {
		return new File(platformDir, IPlatformConstants.KERNELS_METADATA_LOCATION);
	}
	
	/**
	 * Forwards to the IProject overload with the library's own project.
	 */
	public static boolean addPlatform(LibraryProject libProject, File platformDir) {
		return addPlatform(libProject.getProject(), platformDir);
	}
	
	public static boolean addPlatform(IProject project, File platformDir) {
		File manifestFile = getPlatformManifest(platformDir);
		File packagesFile = getPlatformPackagesFolder(platformDir);
		File rootfsFile = getPlatformRootfsFolder(platformDir);
		File kernelFile = getPlatformKernelsFolder(platformDir);
		
		// Only the manifest and the packages folder are required; missing kernels or rootfs
		// folders just mean lookups in them find nothing.
		if(!manifestFile.exists() || !packagesFile.exists())
			return false;
		
		try {
			IFolder platformsFolder = project.getFolder(PLATFORMS_FOLDER);
			// The manifest is parsed first because the imported folder is named after the platform
			// id it declares, not after platformDir.
			PlatformProject platformProj = PlatformDefinitionParser.parse(manifestFile);
			
			IFolder platformFolder = platformsFolder.getFolder(platformProj.getId());
		    
			// A platform whose id is already imported is refused, leaving the project unchanged.
			if(platformFolder.exists())
		    	return false;

		    // Create the platform folder
		    platformFolder.create(true, true, new NullProgressMonitor());
		    
		    // Create the manifest file
			IFile manifest = platformFolder.getFile(PLATFORMS_MANIFEST);
			// The manifest is created through the workspace API, while metadata, scripts and
			// resources are copied on disk under the folder's location.
			manifest.create(new FileInputStream(manifestFile), true, new NullProgressMonitor());
			
			// Create the metadata folder
			IFolder metadataFolder = platformFolder.getFolder(METADATA_FOLDER);
			metadataFolder.create(true, true, new NullProgressMonitor());
			
			// Copy all metadata within
			File platformMeta = new File(platformDir, IPlatformConstants.PLATFORM_METADATA_LOCATION);
			FileUtils.copyFolderInto(platformMeta, new File(metadataFolder.getLocationURI()), new NullProgressMonitor());
		    
			// Create the script folder
			File platformScripts = new File(platformDir, SCRIPT_FOLDER);
			// Scripts and resources are optional; only their contents are copied into the new
			// folder.
			if(platformScripts.exists()) {
				IFolder scriptsFolder = platformFolder.getFolder(SCRIPT_FOLDER);
				scriptsFolder.create(true, true, new NullProgressMonitor());
				
				// Copy all scripts within
				FileUtils.copyContentFolderInto(platformScripts, new File(scriptsFolder.getLocationURI()));
			}
			
			// Create the resources folder
			File platformResources = new File(platformDir, RESOURCES_FOLDER);
			if(platformResources.exists()) {
				IFolder resFolder = platformFolder.getFolder(RESOURCES_FOLDER);
				resFolder.create(true, true, new NullProgressMonitor());
				
				// Copy all resources within
				FileUtils.copyContentFolderInto(platformResources, new File(resFolder.getLocationURI()));
			}
			
			// now add and import pre-installed package
			for(String pkgId: platformProj.getListPackages()) {
				// Find from package
				File packageDir = new File(packagesFile, pkgId);
				
				// Each id is searched in packages, then kernels, then rootfs, and the first match
				// wins; an id found in none of them is skipped. The results of the add calls are
				// ignored, so an item already present in the project does not fail the import.
				if(packageDir.exists()) {
					addPackage(project, packageDir);
					continue;
				}
				
				// Find from kernels
				packageDir = new File(kernelFile, pkgId);
				
				if(packageDir.exists()) {
					addKernel(project, packageDir);
					continue;
				}
				
				// Find from rootfs
				packageDir = new File(rootfsFile, pkgId);
				
				if(packageDir.exists()) {
					addRootfs(project, packageDir);
				}
			}
			
			
			// True once the copies are done, whatever the individual package imports returned.
			return true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		// Reached only after one of the caught exceptions; folders created before the failure stay
		// in place.
		return false;
	}

	/**
	 * Deletes only the platform folder; packages imported with it stay in packages, kernels and
	 * rootfs. An absent platform counts as removed.
	 */
	public static boolean removePlatform(IProject project, String platformId) {
		IFolder platformsFolder = project.getFolder(PLATFORMS_FOLDER);
		IFolder platformFolder = platformsFolder.getFolder(platformId);
		
		
		if(!platformFolder.exists()) {
			return true;
		}

		try {
			// Force is true, so resources out of sync with the file system are deleted as well.
			platformFolder.delete(true, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The copy keeps the source folder's own name. It returns false when a folder of that name
	 * already exists or the copy fails. The copy is written on disk under the parent's location
	 * rather than through the workspace API.
	 */
	private static boolean addFolder(IFolder parentFolder, File folder) {
		IFolder packageFolder = parentFolder.getFolder(folder.getName());

		if(packageFolder.exists())
			return false;

		// Copy the imported folder into the parent folder
		try {
			FileUtils.copyFolderInto(folder, new File(parentFolder.getLocationURI()), new NullProgressMonitor());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shared by the package, kernel and rootfs removal. A folder that is not present counts as
	 * removed; a failed delete returns false.
	 */
	public static boolean removePackage(IFolder parentFolder, String folderName) {		
		IFolder packageFolder = parentFolder.getFolder(folderName);

		if(!packageFolder.exists()) {
			return true;
		}

		try {
			packageFolder.delete(true, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The package keeps the name of packageDir, so removal and lookup must use that directory name
	 * as the id.
	 */
	public static boolean addPackage(IProject project, File packageDir) {
		IFolder packagesFolder = project.getFolder(PACKAGES_FOLDER);
		return addFolder(packagesFolder, packageDir);
	}

	public static boolean removePackage(IProject project, String packageId) {
		// Select from the package data base
		IFolder packagesFolder = project.getFolder(PACKAGES_FOLDER);
		return removePackage(packagesFolder, packageId);
	}
	
	/**
	 * Kernels and rootfs share the package copy and delete logic, each in its own top-level
	 * folder.
	 */
	public static boolean addKernel(IProject project, File packageDir) {
		IFolder packagesFolder = project.getFolder(KERNELS_FOLDER);
		return addFolder(packagesFolder, packageDir);
	}

	public static boolean removeKernel(IProject project, String packageId) {
		IFolder packagesFolder = project.getFolder(KERNELS_FOLDER);
		return removePackage(packagesFolder, packageId);
	}
	
	public static boolean addRootfs(IProject project, File packageDir) {
		IFolder packagesFolder = project.getFolder(ROOTFS_FOLDER);
		return addFolder(packagesFolder, packageDir);
	}

	public static boolean removeRootfs(IProject project, String packageId) {
		IFolder packagesFolder = project.getFolder(ROOTFS_FOLDER);
		return removePackage(packagesFolder, packageId);
	}

	/**
	 * Returns null rather than a handle when the folder is absent, so callers can test for
	 * presence.
	 */
	public static IFolder getPackageFolder(IProject project, String packageId) {
		// Select from the package data base
		IFolder packagesFolder = project.getFolder(PACKAGES_FOLDER);
		IFolder packageFolder = packagesFolder.getFolder(packageId);

		if(packageFolder.exists()) {
			return packageFolder;
		}

		return null;
	}
	
	/**
	 * Same lookup, starting from a folder that stands for the project root instead of the project
	 * itself.
	 */
	public static IFolder getPackageFolder(IFolder projRootfolder, String packageId) {
		// Select from the package data base
		IFolder packagesFolder = projRootfolder.getFolder(PACKAGES_FOLDER);
		IFolder packageFolder = packagesFolder.getFolder(packageId);

		if(packageFolder.exists()) {
			return packageFolder;
		}

		return null;
	}
	
	/**
	 * File-system variant that never touches the workspace; the kernel and rootfs lookups below
	 * follow the same pattern.
	 */
	public static File getPackageFolder(File projRootfolder, String packageId) {
		// Select from the package data base
		File packagesFolder = new File(projRootfolder, PACKAGES_FOLDER);
		File packageFolder = new File(packagesFolder, packageId);

		if(packageFolder.exists()) {
			return packageFolder;
		}

		return null;
	}
	
	public static File getKernelFolder(File projRootfolder, String packageId) {
		File packagesFolder = new File(projRootfolder, KERNELS_FOLDER);
		File packageFolder = new File(packagesFolder, packageId);

		if(packageFolder.exists()) {
			return packageFolder;
		}

		return null;
	}

	public static File getRootfsFolder(File projRootfolder, String packageId) {
		File packagesFolder = new File(projRootfolder, ROOTFS_FOLDER);
		File packageFolder = new File(packagesFolder, packageId);

		if(packageFolder.exists()) {
			return packageFolder;
		}

		return null;
	}

	/**
	 * Persistence is left entirely to LibraryParser; this only forwards the project.
	 */
	public static void saveLibrary(LibraryProject libProject) {
		LibraryParser.write(libProject);
	}

}
