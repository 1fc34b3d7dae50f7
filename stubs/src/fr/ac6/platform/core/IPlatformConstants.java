/*
 * Stand-in for the platform plug-in's constants: where a platform directory on disk keeps its
 * packages, kernels, root filesystems and platform metadata.
 */
package fr.ac6.platform.core;

public interface IPlatformConstants
{
	String PACKAGES_METADATA_LOCATION = "packages";

	String KERNELS_METADATA_LOCATION = "kernels";

	String ROOTFS_METADATA_LOCATION = "rootfs";

	String PLATFORM_METADATA_LOCATION = "metadata";
}
