/*
 * Tests CheckTableAndCreate's table check and its creation of file_uploaded on PostgreSQL and on
 * MariaDB. Each run makes a schema or database named MARK and drops it in finally.
 * checkCreatedTable inserts a row into the new table and checks its id and status. The MariaDB
 * test runs on a thread of its own, whose default connection is replaced in
 * ThreadConnection.connections.
 */
package delicacy.utils;

import static org.junit.Assert.*;

import delicacy.connection.DelicacyConnection;
import delicacy.connection.ThreadConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The shared file_uploaded table is never touched: each run creates its own in a schema (PostgreSQL)
 * or database (MariaDB) of its own, and drops that afterwards.
 */
public class CheckTableAndCreateTest {

	/**
	 * Serves as the schema name on PostgreSQL and as the database name on MariaDB.
	 */
	static final String MARK = "t8_" + System.nanoTime();

	/**
	 * In a fresh table, the one inserted row must have id 1 and a status of 0, which the insert
	 * does not set.
	 */
	static void checkCreatedTable(Connection c, String insert) throws SQLException {
		try (Statement st = c.createStatement()) {
			st.executeUpdate(insert);
			try (ResultSet rs = st.executeQuery("select file_uploaded_id, status from file_uploaded")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
				assertEquals(0, rs.getInt(2));
			}
		}
	}

	@Test
	public void createFileUploadedTableOnPostgreSQL() throws Exception {
		Connection c = ThreadConnection.getConnection().getConnection();
		try (Statement st = c.createStatement()) {
			st.execute("CREATE SCHEMA " + MARK);
			// Set on the connection ThreadConnection hands this thread, so unqualified table names
			// resolve to the new schema first.
			st.execute("SET search_path TO " + MARK);
		}
		try {
			// A name never created is reported absent, and the shared file_transfer_progress table
			// is reported present.
			assertFalse(CheckTableAndCreate.isTableExits(MARK + "_none"));
			assertTrue(CheckTableAndCreate.isTableExits("file_transfer_progress"));
			assertTrue(CheckTableAndCreate.createFileUploadedTable());
			checkCreatedTable(c, "insert into file_uploaded (full_file_name, upload_time) values ('a', now())");
			try {
				// The table now exists, so a second creation must throw SQLException.
				CheckTableAndCreate.createFileUploadedTable();
				fail("created twice");
			} catch (SQLException expected) {
			}
		} finally {
			try (Statement st = c.createStatement()) {
				// Resets the connection's schema lookup for later use; CASCADE also drops the
				// created table.
				st.execute("RESET search_path");
				st.execute("DROP SCHEMA " + MARK + " CASCADE");
			}
		}
	}

	@Test
	public void createFileUploadedMysqlOnMariaDB() throws Throwable {
		String url = "jdbc:mariadb://127.0.0.1:3306/", NOTLS = "?sslMode=disable";
		// The admin connection to the test database only creates and drops MARK.
		try (Connection admin = ThreadConnection.getConnection("org.mariadb.jdbc.Driver", url + "test" + NOTLS, "root", "");
				Statement st = admin.createStatement()) {
			st.execute("CREATE DATABASE " + MARK);
			// An assertion failing on the other thread would not fail the test, so its Throwable
			// is kept and rethrown here.
			AtomicReference<Throwable> err = new AtomicReference<>();
			// a thread of its own, whose default connection is MariaDB
			Thread t = new Thread(() -> {
				DelicacyConnection dc = new DelicacyConnection();
				try {
					// Registered under the default name for this thread only, so
					// CheckTableAndCreate's calls from here reach the MARK database.
					dc.setConnection(ThreadConnection.getConnection("org.mariadb.jdbc.Driver", url + MARK + NOTLS, "root", ""));
					dc.setDatabaseType(DelicacyConnection.DBTYPE_MYSQL);
					Map<String, DelicacyConnection> conns = new HashMap<>();
					conns.put(ThreadConnection.DEFAULT_NAME, dc);
					ThreadConnection.connections.put(Thread.currentThread(), conns);
					assertTrue(CheckTableAndCreate.createFileUploadedMysql());
					assertTrue(CheckTableAndCreate.isTableExits("file_uploaded"));
					// On MariaDB the id 1 is given explicitly.
					checkCreatedTable(dc.getConnection(), "insert into file_uploaded (file_uploaded_id, full_file_name, upload_time) values (1, 'a', now())");
				} catch (Throwable e) {
					err.set(e);
				} finally {
					// Removes this thread's entry so the map does not keep a finished thread.
					ThreadConnection.connections.remove(Thread.currentThread());
					try {
						dc.getConnection().close();
					} catch (Exception e) {
					}
				}
			});
			t.start();
			t.join();
			// The join comes first, so the thread is done with the database before it is dropped.
			// The rethrow comes after, so a failure still drops it.
			st.execute("DROP DATABASE " + MARK);
			if (err.get() != null)
				throw err.get();
		}
	}
}
