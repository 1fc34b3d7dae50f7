/*
 * Stand-in for the platform plug-in's platform description type, as the library viewers use it.
 */
package fr.ac6.platform.definitions;

public interface IPlatformProject
{
	String getName();

	String getVersion();
}
