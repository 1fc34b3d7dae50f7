/*
 * Extracts the file entries of a jar into a destination directory, reporting written bytes to an
 * optional progress monitor. Separately, it reads a library manifest out of a jar without
 * extracting anything else. unpack first sums the entry sizes to size the monitor task, then
 * copies each non-directory entry whose resolved path stays inside the destination. It returns an
 * instance-held list of the extracted files.
 */
package fr.ac6.library.ui.operations;

import fr.ac6.library.core.LibraryProject;
import fr.ac6.library.parser.LibraryParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.IProgressMonitor;

public class JarFileUnpacker {
	/**
	 * Grows with each unpack call on this instance and is never cleared, so a reused unpacker also
	 * returns files from earlier calls.
	 */
	private ArrayList<File> files;

	public JarFileUnpacker(){
		files = new ArrayList<File>();
	}
	
	public ArrayList<File> unpack(String fileJar, String dir) throws IOException{
		return unpack(fileJar, dir, null);
	}
	
	
	/**
	 * A jar that cannot be read, or an entry that cannot be written, stops the extraction and is
	 * thrown.
	 */
	public ArrayList<File> unpack(String fileJar, String dir, IProgressMonitor monitor) throws IOException{
		JarFile myjar = null;
		try {
			File jarfile = new File(fileJar);
			myjar = new JarFile(jarfile);
			Enumeration<JarEntry> enumEntries = myjar.entries();

			// A separate enumeration does this sizing pass, leaving enumEntries untouched for
			// extraction. Example: entries of 300 and 700 bytes give a task of 1000 units, reached
			// by the worked calls as bytes are copied.
			long totalSize = 0;
			Enumeration<JarEntry> countEntries = myjar.entries();
			while(countEntries.hasMoreElements()){
				JarEntry entry = countEntries.nextElement();
				totalSize += entry.getSize();
			}

			File unpackDir = new File(dir);
			if(!unpackDir.exists()){
				unpackDir.mkdirs();
			}
			
			if(monitor != null){
				monitor.beginTask("Extracting jar...", (int)totalSize);
			}
			
			while (enumEntries.hasMoreElements()) {
				JarEntry entry = enumEntries.nextElement();
				File f = new File(unpackDir.getPath()+File.separator+entry.getName());

				if(entry.isDirectory()){
					continue;
				}
				
				// skip entries that would be written outside the destination directory
				if(!f.toPath().normalize().startsWith(unpackDir.toPath().normalize())){
					continue;
				}
				
				// Entries can name nested paths whose folders have no entry of their own, so the
				// parents are created before the output stream opens.
				f.getParentFile().mkdirs();
				
				InputStream is = myjar.getInputStream(entry);
				FileOutputStream fos = new FileOutputStream(f);
				try {
					byte[] buf = new byte[1024];
					int len;
				   
					while((len=is.read(buf))>0){
						fos.write(buf,0,len);

						if(monitor != null){
							monitor.worked(len);
						}
					}
					files.add(f);
				} finally {
					fos.close();
					is.close();
				}
			}
			if(monitor != null){
				monitor.done();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the jar also closes the entry streams it opened.
			if(myjar != null){
				myjar.close();
			}
		}
		return files;
	}
	


	/**
	 * Copies the jar's library manifest entry to a temporary file and parses it. A null path, a
	 * missing jar or any exception while reading gives null.
	 */
	public static LibraryProject read(String jarPathName) {
		try {
			if(jarPathName != null){
				File jarfile = new File(jarPathName);
				if(jarfile.exists()){
					JarFile myjar = new JarFile(jarfile);
					File manifestFile;
					try {
						JarEntry manifestJarEntry = (JarEntry)myjar.getEntry(LibraryParser.LIBRARY_MANIFEST_FILE);
						manifestFile = File.createTempFile("tmp_lib_manifest", ".ac6");
						InputStream is = myjar.getInputStream(manifestJarEntry);
						FileOutputStream fos = new FileOutputStream(manifestFile);
						try {
							byte[] buf = new byte[1024];
							int len;
						   
							while((len=is.read(buf))>0){
								fos.write(buf,0,len);
							}
						} finally {
							fos.close();
							is.close();
						}
					} finally {
						myjar.close();
					}
					
					// The temporary copy is removed only when the JVM exits, not right after
					// parsing.
					manifestFile.deleteOnExit();
					if(manifestFile.exists()){
						return LibraryParser.parseManifest(manifestFile);	
					}
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
