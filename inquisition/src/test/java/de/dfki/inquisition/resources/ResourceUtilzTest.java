/*
 * Checks copying a class-path folder to disk in three cases: from a test resource folder with a
 * nested subfolder, from inside a library jar, and from a path that does not exist, which must
 * throw. A file already on disk is kept unless the overwrite flag is true, and the resource path
 * works with or without a leading slash.
 */
package de.dfki.inquisition.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceUtilzTest {

	/**
	 * The rule gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesFolderKeepingExistingFilesUnlessOverwrite() throws Exception {
		File target = new File(tmp.getRoot(), "target");
		// Requires /copyTest in the test resources with a.txt and sub/b.txt; the nested file shows
		// that subfolders are copied too.
		ResourceUtilz.copyResources2Disk("/copyTest", target.getPath(), false);
		File a = new File(target, "a.txt");
		assertEquals("alpha\n", FileUtils.readFileToString(a, StandardCharsets.UTF_8));
		assertEquals("beta\n", FileUtils.readFileToString(new File(target, "sub/b.txt"), StandardCharsets.UTF_8));

		// Editing a.txt marks whether the later copies replace it.
		FileUtils.write(a, "edited", StandardCharsets.UTF_8);
		// The path has no leading slash this time and overwrite is false, so the edited file must
		// stay as it is.
		ResourceUtilz.copyResources2Disk("copyTest", target.getPath(), false);
		assertEquals("edited", FileUtils.readFileToString(a, StandardCharsets.UTF_8));
		ResourceUtilz.copyResources2Disk("copyTest", target.getPath(), true);
		assertEquals("alpha\n", FileUtils.readFileToString(a, StandardCharsets.UTF_8));
	}

	@Test
	public void copiesFolderFromJar() throws Exception {
		File target = tmp.getRoot();
		// This package is loaded from the commons-io jar, so the copy has to read jar entries
		// rather than a directory.
		ResourceUtilz.copyResources2Disk("org/apache/commons/io/filefilter", target.getPath(), false);
		File copied = new File(target, "TrueFileFilter.class");
		// Comparing bytes with the class loader's own copy checks that binary content arrives
		// unchanged.
		byte[] baExpected = ResourceUtilz.class.getClassLoader()
				.getResourceAsStream("org/apache/commons/io/filefilter/TrueFileFilter.class").readAllBytes();
		assertArrayEquals(baExpected, Files.readAllBytes(copied.toPath()));
	}

	/**
	 * Any exception type satisfies this test.
	 */
	@Test(expected = Exception.class)
	public void throwsForPathNotOnClassPath() throws Exception {
		ResourceUtilz.copyResources2Disk("/noSuchFolder", tmp.getRoot().getPath(), false);
	}
}
