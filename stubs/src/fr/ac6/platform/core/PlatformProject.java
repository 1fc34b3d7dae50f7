/*
 * Stand-in for the platform plug-in's platform description: what a platform manifest declares.
 */
package fr.ac6.platform.core;

import fr.ac6.platform.definitions.IPlatformProject;

import java.util.Set;

public class PlatformProject implements IPlatformProject
{
	private final String id;
	private final String name;
	private final String version;
	/* Ids of the packages, kernels and root filesystems installed with the platform */
	private final Set<String> listPackages;

	public PlatformProject(String id, String name, String version, Set<String> listPackages) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.listPackages = listPackages;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getVersion() {
		return version;
	}

	public Set<String> getListPackages() {
		return listPackages;
	}
}
