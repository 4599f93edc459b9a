/*
 * Builds a one-entry jar in a temporary directory, packs it with Pack200 and gzips a copy of that
 * pack stream, then feeds each of the three byte forms to PackUtilities.extract. Each time, the
 * jar written at the destination must hold res/text.txt with exactly the original bytes, so
 * extract has to recognise each input form by itself.
 */
package hmi.common.utils.jar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackUtilitiesTest {
	private static final byte[] TEXT = "applet resource".getBytes(StandardCharsets.US_ASCII);

	/** A .pack, a .pack.gz and a plain jar all give a jar holding the packed entry. */
	@Test
	void extractsPackGzippedPackAndJar(@TempDir Path dir) throws Exception {
		File jarFile = dir.resolve("in.jar").toFile();
		// Closing the stream finishes the jar before it is read back and packed.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
			out.putNextEntry(new JarEntry("res/text.txt"));
			out.write(TEXT);
		}
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		jar.write(Files.readAllBytes(jarFile.toPath()));
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		Pack200.newPacker().pack(new JarFile(jarFile), pack);
		ByteArrayOutputStream packGz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(packGz)) {
			pack.writeTo(out);
		}
		// The order is pack, then gzipped pack, then the plain jar; every round writes to the same
		// destination path.
		for (ByteArrayOutputStream source : new ByteArrayOutputStream[] { pack, packGz, jar }) {
			File dest = dir.resolve("out.jar").toFile();
			// A fresh unpacker is used in each round.
			PackUtilities.extract(Pack200.newUnpacker(), new ByteArrayInputStream(source.toByteArray()), dest);
			try (JarFile result = new JarFile(dest)) {
				assertArrayEquals(TEXT, result.getInputStream(result.getEntry("res/text.txt")).readAllBytes());
			}
		}
	}
}
