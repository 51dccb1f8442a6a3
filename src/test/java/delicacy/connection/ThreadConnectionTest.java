/*
 * ThreadConnection is run against a live PostgreSQL database; the tests cast to PGConnection and
 * end backends with pg_terminate_backend. Connection holders are kept per thread and per name in
 * ThreadConnection.connections. The tests check reuse within one thread and separate backends
 * across threads. They check commit and rollback as seen through a separate connection from
 * getNewConnection, and the replacement of connections that fail testConnection. They also check
 * ConnectionCheckTask's sweep over live and ended threads. Rows are keyed by this instance's
 * marker and deleted after each test.
 */
package delicacy.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.postgresql.PGConnection;

public class ThreadConnectionTest {

	/**
	 * The nanoTime suffix keeps this instance's keys apart, so cleanUp's prefix delete removes
	 * only the rows written here.
	 */
	private final String marker = "issue6-" + System.nanoTime();

	@After
	public void cleanUp() throws Exception {
		// Deletes through a separate new connection, not through the thread's own holder, whose
		// transaction state a test may have changed.
		try (Connection c = ThreadConnection.getNewConnection();
				PreparedStatement ps = c.prepareStatement("delete from file_transfer_progress where file_transfer_key like ?")) {
			ps.setString(1, marker + "%");
			ps.executeUpdate();
		}
	}

	static void insert(String key) throws Exception {
		// Uses the thread's current connection so the insert joins any transaction opened by
		// beginTransaction. Only the statement is closed; the connection stays with the thread.
		try (PreparedStatement ps = ThreadConnection.getConnection().getConnection()
				.prepareStatement("insert into file_transfer_progress(file_transfer_key) values (?)")) {
			ps.setString(1, key);
			ps.executeUpdate();
		}
	}

	/** Whether a fresh connection, outside this thread's transaction, sees the row. */
	public static boolean visible(String key) throws Exception {
		// This connection is separate from the thread's own, so a row inserted in an uncommitted
		// transaction there is not seen here.
		try (Connection c = ThreadConnection.getNewConnection();
				PreparedStatement ps = c.prepareStatement("select 1 from file_transfer_progress where file_transfer_key = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	@Test
	public void connectionsPerThreadAndByName() throws Exception {
		DelicacyConnection mine = ThreadConnection.getConnection();
		// A second call in the same thread returns the same holder object.
		assertSame(mine, ThreadConnection.getConnection());
		AtomicReference<DelicacyConnection> other = new AtomicReference<>();
		// Another thread gets its own holder, and the backend PIDs compared below show it is a
		// different server session.
		Thread t = new Thread(() -> {
			try {
				other.set(ThreadConnection.getConnection());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		t.start();
		t.join();
		assertNotSame(mine, other.get());
		assertNotEquals(((PGConnection) mine.getConnection()).getBackendPID(), ((PGConnection) other.get().getConnection()).getBackendPID());
		// The other thread's connection is closed and its map entry removed by hand, so nothing is
		// left behind after it ends.
		other.get().getConnection().close();
		ThreadConnection.connections.remove(t);

		// getConnection(name) returns a raw Connection cached per name, and it is not the default
		// holder's connection object.
		Connection byName = ThreadConnection.getConnection("delicacy");
		assertSame(byName, ThreadConnection.getConnection("delicacy"));
		assertNotSame(mine.getConnection(), byName);
		// the named connection has the default's URL, so it is the default one
		assertSame(mine, ThreadConnection.getDelicacyConnection("delicacy"));

		// Closing the underlying connection does not drop the holder: the next getConnection hands
		// back the same DelicacyConnection with an open connection inside.
		mine.getConnection().close();
		assertSame(mine, ThreadConnection.getConnection());
		assertFalse(mine.getConnection().isClosed());

		// before either connection is made, a name whose URL differs is not the default
		ThreadConnection.DBURLS.clear();
		assertFalse(ThreadConnection.isDefaultConnection(marker));
		assertTrue(ThreadConnection.isDefaultConnection("delicacy"));
	}

	@Test
	public void missingPropertiesLeaveSettingsEmpty() throws Exception {
		// This loader defines ThreadConnection again from the same class bytes so that its static
		// initialiser runs once more. Every other class still comes from the parent, and
		// getResource hides connection.properties.
		ClassLoader app = ThreadConnection.class.getClassLoader();
		// defines ThreadConnection anew, where connection.properties is not found
		ClassLoader noProperties = new ClassLoader(app) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(ThreadConnection.class.getName())) {
					return super.loadClass(name, resolve);
				}
				try (InputStream in = app.getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] b = in.readAllBytes();
					return defineClass(name, b, 0, b.length);
				} catch (IOException ex) {
					throw new ClassNotFoundException(name, ex);
				}
			}

			@Override
			public URL getResource(String name) {
				return name.equals("connection.properties") ? null : super.getResource(name);
			}
		};
		// forName with initialize set to true runs the static initialiser in the new loader.
		// getDefaultDriver is called by reflection because this class is not the test's
		// ThreadConnection.
		Class<?> c = Class.forName(ThreadConnection.class.getName(), true, noProperties);
		assertNull(c.getMethod("getDefaultDriver").invoke(null));
	}

	/** A statement error aborts the open transaction, so the probe fails on a connection still open. */
	static Connection failProbe() throws Exception {
		// beginTransaction leaves the connection inside a transaction. The division by zero then
		// fails, its SQLException is swallowed, and the connection stays open but no longer passes
		// testConnection.
		ThreadConnection.beginTransaction();
		Connection c = ThreadConnection.getConnection(false).getConnection();
		try (Statement st = c.createStatement()) {
			st.executeQuery("select 1/0");
		} catch (SQLException expected) {
		}
		assertFalse(ThreadConnection.testConnection(ThreadConnection.getConnection(false)));
		return c;
	}

	@Test
	public void connectionFailingItsProbeIsClosedWhenReplaced() throws Exception {
		// A plain getConnection() after the failed probe gives the same holder with a new
		// connection and closes the old one.
		Connection old = failProbe();
		DelicacyConnection mine = ThreadConnection.getConnection();
		assertNotSame(old, mine.getConnection());
		assertTrue(old.isClosed());

		old = failProbe();
		// The second round reaches the same result through the periodic ConnectionCheckTask
		// instead of getConnection.
		new ConnectionCheckTask().run();
		assertNotSame(old, mine.getConnection());
		assertTrue(old.isClosed());
		assertTrue(ThreadConnection.testConnection(mine));
	}

	@Test
	public void commitIsSeenAndRollbackIsNot() throws Exception {
		ThreadConnection.beginTransaction();
		insert(marker + "-rolled");
		// Rollback discards the insert and returns the connection to autocommit, as the next
		// assertion checks.
		ThreadConnection.rollback();
		assertTrue(ThreadConnection.getConnection().getConnection().getAutoCommit());
		assertFalse(visible(marker + "-rolled"));

		ThreadConnection.beginTransaction();
		insert(marker + "-kept");
		// Before commit the row is invisible to any other connection.
		assertFalse(visible(marker + "-kept"));
		ThreadConnection.commit();
		assertTrue(visible(marker + "-kept"));
		assertTrue(ThreadConnection.getConnection().getConnection().getAutoCommit());
	}

	@Test
	public void checkTaskReconnectsDropsDeadThreadsAndFillsPoolThreads() throws Exception {
		DelicacyConnection mine = ThreadConnection.getConnection();
		// a closed connection is reopened in the same holder
		mine.getConnection().close();
		new ConnectionCheckTask().run();
		assertFalse(mine.getConnection().isClosed());
		// a connection whose server process is gone fails its probe and is replaced
		int pid = ((PGConnection) mine.getConnection()).getBackendPID();
		try (Connection c = ThreadConnection.getNewConnection(); Statement st = c.createStatement()) {
			st.executeQuery("select pg_terminate_backend(" + pid + ")").close();
		}
		// Gives the server time to end the backend before the sweep probes the connection.
		Thread.sleep(200);
		new ConnectionCheckTask().run();
		assertNotEquals(pid, ((PGConnection) mine.getConnection()).getBackendPID());
		assertTrue(ThreadConnection.testConnection(mine));

		// a thread that ended loses its connections; a live pool thread without any gets one
		AtomicReference<DelicacyConnection> dead = new AtomicReference<>();
		// The thread is named after the marker; it records its holder and then ends, leaving an
		// entry for a dead thread.
		Thread gone = new Thread(() -> {
			try {
				dead.set(ThreadConnection.getConnection());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}, marker);
		gone.start();
		gone.join();
		CountDownLatch release = new CountDownLatch(1);
		// The name follows the "pool-N-thread-1" form that the check task fills with a connection.
		// The thread waits on the latch so it is still alive during the sweep.
		Thread pool = new Thread(() -> {
			try {
				release.await();
			} catch (InterruptedException ex) {
			}
		}, "pool-" + Math.abs(marker.hashCode()) + "-thread-1");
		pool.start();
		try {
			new ConnectionCheckTask().run();
			assertFalse(ThreadConnection.connections.containsKey(gone));
			assertTrue(dead.get().getConnection().isClosed());
			DelicacyConnection filled = ThreadConnection.connections.get(pool).get(ThreadConnection.DEFAULT_NAME);
			assertTrue(ThreadConnection.testConnection(filled));
			filled.getConnection().close();
		} finally {
			// Runs even if an assertion fails: the pool thread's entry is removed and the latch
			// released so the thread can end.
			ThreadConnection.connections.remove(pool);
			release.countDown();
		}
	}
}
