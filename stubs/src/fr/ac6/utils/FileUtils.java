/*
 * Stand-in for the utils plug-in's file helpers: folder copies and recursive delete, on disk.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileUtils {

	/**
	 * Copies the folder src, under its own name, into destDir.
	 */
	public static void copyFolderInto(File src, File destDir, IProgressMonitor monitor) throws IOException {
		copyContentFolderInto(src, new File(destDir, src.getName()));
	}

	/**
	 * Copies what src holds into destDir, creating the folders that are missing.
	 */
	public static void copyContentFolderInto(File src, File destDir) throws IOException {
		Path source = src.toPath();
		Path target = destDir.toPath();
		for (Path path : walk(source, Comparator.naturalOrder())) {
			Path dest = target.resolve(source.relativize(path).toString());
			if (Files.isDirectory(path)) {
				Files.createDirectories(dest);
			} else {
				Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void delete(File file) throws IOException {
		// Deepest paths first, so each folder is empty when it is deleted.
		for (Path path : walk(file.toPath(), Comparator.reverseOrder())) {
			Files.delete(path);
		}
	}

	private static List<Path> walk(Path root, Comparator<Path> order) throws IOException {
		try (Stream<Path> paths = Files.walk(root)) {
			return paths.sorted(order).collect(Collectors.toList());
		}
	}
}
