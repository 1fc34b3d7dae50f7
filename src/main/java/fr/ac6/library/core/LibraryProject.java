/*
 * Holds a library's descriptive data, its target requirement and the platform and package ids it
 * uses. Identity is name plus version, which equals, hashCode and getId all build on. The target
 * type and value decide, through the isTargetCompatible overloads, whether the library fits a
 * target description map. The rank of the type orders libraries with different names in compareTo.
 */
package fr.ac6.library.core;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IProject;


public class LibraryProject implements Comparable<LibraryProject>
{
	public static final String DEFAULT_VERSION = "1.0";
	public static final String DEFAULT_DESCRIPTION = "No description";
	
	private String name;
	private String label;
	private String version;
	private String description;
	private String provider;
	
	/* Supported platform to run the project */
	private String targetType;
	/**
	 * Compared, ignoring case, with the targetInfo entry keyed by targetType.
	 */
	private String targetValue;
	
	
	private IProject project;
	private File rootDir;
	
	/**
	 * The getters return these sets themselves, so changes made by callers alter the project; the
	 * setters replace them outright.
	 */
	private Set<String> listPlatforms = new HashSet<String>();
	private Set<String> listPackages = new HashSet<String>();
	
	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public File getRootDir() {
		return rootDir;
	}

	public void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getId() {
		// Only spaces are replaced, after trimming: name " My Lib " with version "1.0" gives
		// "My_Lib_1.0".
		return getName().trim().replaceAll(" ", "_") + "_" + getVersion();
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getProvider() {
		return provider;
	}
	
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getTargetType() {
		return targetType;
	}
	
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	
	public String getTargetValue() {
		return targetValue;
	}
	
	public void setTargetValue(String targetValue) {
		this.targetValue = targetValue;
	}

	public Set<String> getListPlatforms() {
		return listPlatforms;
	}

	public void setListPlatforms(Set<String> listPlatforms) {
		this.listPlatforms = listPlatforms;
	}

	public Set<String> getListPackages() {
		return listPackages;
	}
	
	public void setListPackages(Set<String> listPackages) {
		this.listPackages = listPackages;
	}
	
	public boolean isTargetCompatible(Map<String, String> targetInfo) {
		// Without a target type the library is incompatible with every target.
		if(getTargetType() == null || getTargetType().isEmpty())
			return false;
		
		if(getTargetType().equals("native"))
			return true;
		
		// A linux library fits when the map has no native entry; otherwise it must match a linux
		// entry like any other type.
		if(getTargetType().equals("linux")) {
			// Check that the native attribute is not set
			if(targetInfo.get("native") == null)
				return true;
		}
		
		// For type cpu with value cortex-a9, a map holding cpu=Cortex-A9 passes, while a map with
		// no cpu key or another value fails.
		if(targetInfo.get(getTargetType()) == null)
			return false;
		
		if(!targetInfo.get(getTargetType()).equalsIgnoreCase(getTargetValue()))
			return false;
		
		return true;
	}
	
	/**
	 * Unlike the single-argument form, the library's type must equal the requested targetType,
	 * which must not be null; native and linux then match without looking at the map.
	 */
	public boolean isTargetCompatible(Map<String, String> targetInfo, String targetType) {
		if(getTargetType() == null || getTargetType().isEmpty())
			return false;
		
		if(targetType.equals("native") && getTargetType().equals("native"))
			return true;
		
		if(targetType.equals("linux") && getTargetType().equals("linux"))
			return true;
		
		if(targetInfo.get(getTargetType()) == null)
			return false;
		
		if(targetType.equals(getTargetType())) {
			if(targetInfo.get(getTargetType()).equalsIgnoreCase(getTargetValue()))
					return true;
		}
			
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when name and version match; label, target and lists are ignored.
		if(o instanceof LibraryProject) {
			if(!((LibraryProject)o).getName().equals(name) 
					|| !((LibraryProject)o).getVersion().equals(version))
				return false;
			
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// The same fields as equals.
		return Objects.hash(name, version);
	}
	
	/**
	 * Ranks target types from native 1 to machine 6; null or unknown types rank 0.
	 */
	private int getTargetLevel() {
		if(getTargetType() == null)
			return 0;
		
		if(getTargetType().equals("native"))
			return 1;
		if(getTargetType().equals("linux"))
			return 2;
		if(getTargetType().equals("arch"))
			return 3;
		if(getTargetType().equals("cpu"))
			return 4;
		if(getTargetType().equals("soc"))
			return 5;
		if(getTargetType().equals("machine"))
			return 6;
		
		return 0;
	}
	
	@Override
	public int compareTo(LibraryProject libProj) {
		// The priority is based on the target type
		if(getName().equals(libProj.getName())) {
	 		// compare version
			String baseStr = getName() + getVersion();
			// Same name: name plus version compared as text and reversed, so for 1.0 and 2.0 the
			// 2.0 sorts first, yet 9.0 sorts before 10.0 because '1' comes before '9'.
			String targetStr = libProj.getName() + libProj.getVersion();
			return targetStr.compareToIgnoreCase(baseStr);
		}
			
		// Different names: higher rank first. For example, machine (6) against native (1) gives 1
		// - 6 = -5, so machine sorts first; equal ranks compare as 0.
		return libProj.getTargetLevel() - getTargetLevel();
	}

}
