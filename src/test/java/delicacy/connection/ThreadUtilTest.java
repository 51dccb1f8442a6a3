/*
 * ThreadUtil's lookup of live threads by name prefix is checked, along with getRealPath when the
 * class is loaded from a web app layout in a directory whose name holds spaces.
 */
package delicacy.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.junit.Test;

public class ThreadUtilTest {

	@Test
	public void namedThreadsNeedPrefixAndNumberAfterLastDash() throws Exception {
		// A unique id keeps these names from matching other threads in the JVM.
		String id = "t" + System.nanoTime();
		CountDownLatch release = new CountDownLatch(1);
		Thread[] threads = new Thread[3];
		// Only names that start with a given prefix and end in a number after the last dash count.
		// So the "-x" thread must not be found.
		String[] names = {"delicacy" + id + "-12", "delicacy" + id + "-x", "qtp" + id + "-7"};
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				try {
					release.await();
				} catch (InterruptedException ex) {
				}
			}, names[i]);
			threads[i].start();
		}
		try {
			// The prefix "delicacy" also matches the first thread, which already matches
			// "delicacy" + id.
			List<Thread> found = ThreadUtil.getNamedThreads("delicacy" + id, "qtp" + id, "delicacy");
			assertTrue(found.contains(threads[0]));
			assertFalse(found.contains(threads[1]));
			assertTrue(found.contains(threads[2]));
			// a thread matching two prefixes is listed once
			assertEquals(1, Collections.frequency(found, threads[0]));
			// isNamedThreadExist matches the whole name and ignores the number rule; once the
			// thread has been joined, it reports false.
			assertTrue(ThreadUtil.isNamedThreadExist(names[1]));
		} finally {
			release.countDown();
		}
		threads[1].join();
		assertFalse(ThreadUtil.isNamedThreadExist(names[1]));
	}

	@Test
	public void realPathOfWebAppInDirectoryWithSpaces() throws Exception {
		// The spaces in the directory name check that getRealPath returns a plain file path rather
		// than a URL-escaped one.
		Path root = Files.createTempDirectory("web app ");
		Path classes = Files.createDirectories(root.resolve("WEB-INF/classes"));
		// the classpath root is WEB-INF/classes, as in a deployed web app
		URL[] urls = {classes.toUri().toURL(), ThreadUtil.class.getProtectionDomain().getCodeSource().getLocation(),
				Logger.class.getProtectionDomain().getCodeSource().getLocation()};
		// With the platform loader as parent, ThreadUtil is loaded anew from these URLs.
		// ThreadUtil's own and log4j's code sources are added so the class and its logger resolve.
		// The expected path is the root two levels above WEB-INF/classes.
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Class<?> c = loader.loadClass(ThreadUtil.class.getName());
			assertEquals(root.toString(), c.getMethod("getRealPath").invoke(null));
		} finally {
			// Directories are deleted deepest first, because Files.delete refuses a directory that
			// is not empty.
			Files.delete(classes);
			Files.delete(classes.getParent());
			Files.delete(root);
		}
	}
}
