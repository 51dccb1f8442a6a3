/*
 * Checks how ProcessFinder finds subclasses of AbstractProcessores in a folder of class files and
 * in jars, and how its helpers order names. Class files are copied from this test's own compiled
 * classes into a temporary folder, and jars are built from the same bytes. The expected sets show
 * that only direct subclasses are reported and that non-class entries are skipped.
 */
package delicacy.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessFinderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * TableDemo and SystemDemo extend AbstractProcessores directly, while Indirect extends it only
	 * through SystemProcessor.
	 */
	public static class TableDemo extends AbstractProcessores {
	}

	public static class SystemDemo extends AbstractProcessores {
	}

	public static class Indirect extends SystemProcessor {
	}

	/**
	 * Reads the compiled bytes of a class from the classpath by turning its dotted name into a
	 * resource path.
	 */
	static byte[] classBytes(Class<?> c) throws Exception {
		return c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class").readAllBytes();
	}

	static void jar(File f, Class<?>... classes) throws Exception {
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(f))) {
			// A non-class entry comes first so the scan must skip it.
			jos.putNextEntry(new ZipEntry("readme.txt"));
			for (Class<?> c : classes) {
				jos.putNextEntry(new ZipEntry(c.getName().replace('.', '/') + ".class"));
				jos.write(classBytes(c));
			}
		}
	}

	@Test
	public void findsProcessorsInAFolderOfClassesAndInAJar() throws Exception {
		File dir = tmp.getRoot();
		File pkg = new File(dir, "classes/delicacy/servlet");
		pkg.mkdirs();
		// substring(17) drops the 17-character prefix "delicacy.servlet.", so a nested class lands
		// as a file such as "ProcessFinderTest$TableDemo.class" inside the package folder.
		for (Class<?> c : new Class<?>[] { TableDemo.class, Indirect.class, SystemProcessor.class, AbstractProcessores.class })
			Files.write(new File(pkg, c.getName().substring(17) + ".class").toPath(), classBytes(c));
		new File(pkg, "notes.txt").createNewFile();
		HashSet<String> found = new HashSet<>();
		ProcessFinder.processFile(new File(dir, "classes"), "", found);
		// Indirect and AbstractProcessores are not reported, and notes.txt is ignored.
		assertEquals(Set.of(TableDemo.class.getName(), SystemProcessor.class.getName()), found);

		File libs = new File(dir, "lib");
		new File(libs, "sub").mkdirs();
		// The jar sits in a subfolder, so the scan must descend into directories.
		jar(new File(libs, "sub/app-procs.jar"), TableDemo.class, Indirect.class, AbstractProcessores.class);
		// SystemDemo in the jar whose name starts with poi is expected to be left out, as the next
		// assertion shows.
		jar(new File(libs, "poi-extra.jar"), SystemDemo.class);
		// A one-byte file that is not an archive must neither be reported nor stop the scan.
		Files.write(new File(libs, "x.zip").toPath(), new byte[] { 1 });
		found.clear();
		ProcessFinder.processJarFile(libs, found);
		assertEquals(Set.of(TableDemo.class.getName()), found);
	}

	@Test
	public void listsTableThenSystemThenTheRest() {
		HashSet<String> ps = new HashSet<>(Arrays.asList("a.Other", "b.SystemX", "c.TableY", "d.BasicZ"));
		List<String> list = ProcessFinder.generateProcessorList(ps);
		// Names containing Table come first and System second. All four names are kept, so the
		// rest follow.
		assertEquals(Arrays.asList("c.TableY", "b.SystemX"), list.subList(0, 2));
		assertEquals(4, list.size());
		List<String> files = ProcessFinder.organizeFileName(Arrays.asList("a.Other", "d.BasicZ", "b.SystemX"));
		// organizeFileName orders Basic, then System, then the rest: the input Other, BasicZ,
		// SystemX comes out as BasicZ, SystemX, Other.
		assertEquals(Arrays.asList("d.BasicZ", "b.SystemX", "a.Other"), files);
		assertTrue(ProcessFinder.isSystemLibs("postgresql-42.jar"));
		assertFalse(ProcessFinder.isSystemLibs("app.jar"));
	}
}
