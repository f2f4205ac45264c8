/*
 * Collects every regular file below a directory, then writes them in sorted path order into one
 * ZIP file, each entry named by its path relative to that directory.
 */
package ch.talterio.jfw.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packt den Inhalt eines Verzeichnisses in eine ZIP-Datei.
 */
public class Zipper {

	/**
	 * Packt alle Dateien unter sourceDir (Pfade relativ zu sourceDir) in zipFile.
	 */
	public void zip(String sourceDir, String zipFile) throws IOException {
		Path root = new File(sourceDir).toPath();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			// Directories get no entry of their own; sorting fixes the entry order whatever order
			// the walk yields.
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (Path file : files) {
				// Entry names always use '/', so a Windows path a\b.txt is stored as a/b.txt.
				out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
				out.closeEntry();
			}
		}
	}
}
