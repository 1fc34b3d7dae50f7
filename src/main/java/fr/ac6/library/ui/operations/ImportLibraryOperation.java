/*
 * Wraps a jar extraction so it can run under a progress monitor. The constructor stores the jar
 * and destination paths, and run passes them, with the monitor, to a new unpacker.
 */
package fr.ac6.library.ui.operations;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Unpacks a jar into a folder as a progress-reporting runnable; unpack failures are thrown as
 * InvocationTargetException.
 */
public class ImportLibraryOperation implements IRunnableWithProgress {

	private JarFileUnpacker unpacker;
	private String inputJarPath;
	private String destDirPath;
	
	public ImportLibraryOperation(String pathToJar, String destFolderPath){
		inputJarPath = pathToJar;
		destDirPath = destFolderPath;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		unpacker = new JarFileUnpacker();
		try {
			unpacker.unpack(inputJarPath, destDirPath, monitor);
		} catch (IOException e) {
			// IRunnableWithProgress lets run throw only this checked exception, so the IOException
			// is wrapped for the caller to unwrap.
			throw new InvocationTargetException(e);
		}
	}
	
}
