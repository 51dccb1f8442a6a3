/*
 * Tests the generated FileTransferProgress DAO against the live file_transfer_progress table. It
 * covers single-row save, load, update and delete; batch saves and their generated keys;
 * condition-driven counts, queries, paging, updates and deletes; and saveOrUpdate. It also checks
 * the existence SQL built for two other database types without touching the database. Rows carry a
 * per-instance key marker so that removeRows can clear them. The UUID-keyed test deletes its own
 * rows, because the generated keys lack that marker.
 */
package delicacy.system.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import delicacy.connection.ThreadConnection;
import delicacy.system.bean.BaseFileTransferProgress;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

/**
 * The table DAO on the shared PostgreSQL database; every row carries this run's marker in
 * file_transfer_key and is removed afterwards.
 */
public class FileTransferProgressTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own marker.
	 */
	private final String marker = "ftp-test-" + UUID.randomUUID() + "-";

	@After
	public void removeRows() throws Exception {
		// Runs after every test, even a failed one, and deletes all rows whose key starts with
		// this marker.
		try (PreparedStatement ps = ThreadConnection.getConnection().getConnection()
				.prepareStatement("DELETE FROM file_transfer_progress WHERE file_transfer_key LIKE ?")) {
			ps.setString(1, marker + "%");
			ps.executeUpdate();
		}
	}

	/** file_transfer_key as the key, filled with a UUID on save. */
	private FileTransferProgress uuidKeyed() throws Exception {
		// The instance initializer runs after the FileTransferProgress constructor, so its values
		// replace the key columns and the column length that the constructor set.
		FileTransferProgress dao = new FileTransferProgress() {
			{
				__key_columns = new int[] { 1 };
				__column_lens[1] = 32;
			}
		};
		dao.setGenerateUUIDKey(true);
		return dao;
	}

	/**
	 * Prefixing the key with the marker is what lets removeRows find the row.
	 */
	private BaseFileTransferProgress bean(String key, long size) {
		BaseFileTransferProgress b = new BaseFileTransferProgress();
		b.setFileTransferKey(marker + key);
		b.setFileSize(size);
		b.setIsUpload(true);
		return b;
	}

	@Test
	public void saveLoadUpdateOnlyChangedColumnsAndDelete() throws Exception {
		FileTransferProgress dao = new FileTransferProgress();
		// The non-zero milliseconds (…123) show whether the round trip keeps millisecond
		// precision.
		Date start = new Date(1700000000123L);
		dao.setDataFromBase(bean("a", 2048L));
		dao.setTransferPercent(new BigDecimal("25.5"));
		dao.setStartTransferTime(start);
		// save returns the inserted row count and fills the generated id into the object.
		assertEquals(1, dao.save());
		Integer id = dao.getFileTransferProgressId();
		assertNotNull(id);
		// the whole inserted row comes back with the key, column default included
		assertEquals(Integer.valueOf(0), dao.getStatus());

		FileTransferProgress other = new FileTransferProgress();
		other.setFileTransferProgressId(id);
		assertTrue(other.load());
		BaseFileTransferProgress loaded = other.generateBase();
		assertEquals(marker + "a", loaded.getFileTransferKey());
		assertEquals(start, loaded.getStartTransferTime());
		// compareTo ignores scale, whereas BigDecimal.equals would treat 25.5 and 25.50 as
		// different.
		assertEquals(0, new BigDecimal("25.5").compareTo(loaded.getTransferPercent()));
		assertEquals(Boolean.TRUE, loaded.getIsUpload());
		assertNull(loaded.getEndTransferTime());
		// Nothing has been set since load, so update writes nothing and returns 0.
		assertEquals(0, other.update());

		// each object changes one column; neither update writes back the column it did not change
		dao.setFileSize(4096L);
		assertEquals(1, dao.update());
		other.setTransferedSize(1024L);
		assertEquals(1, other.update());
		// other was loaded while file_size was 2048, yet the row keeps 4096. This shows other's
		// update wrote only transfered_size.
		FileTransferProgress check = new FileTransferProgress();
		check.setFileTransferProgressId(id);
		assertTrue(check.load());
		assertEquals(Long.valueOf(4096L), check.getFileSize());
		assertEquals(Long.valueOf(1024L), check.getTransferedSize());

		// a column with a data expression binds no value, even when it was also changed
		check.setFileSize(1L);
		// Column 5 is the one that doubles here: the stored 4096 becomes 8192, and the bound value
		// 1 is never written.
		check.setCurrentDataExpression(5, "file_size * 2");
		assertEquals(1, check.update());
		assertTrue(check.load());
		assertEquals(Long.valueOf(8192L), check.getFileSize());

		// without column names or conditions the bean's key decides: none inserts, its own updates
		BaseFileTransferProgress fresh = bean("c", 10L);
		// fresh has no id, so this inserts, and the new id is set back on the bean.
		assertEquals(1, new FileTransferProgress().saveOrUpdate(fresh));
		assertNotNull(fresh.getFileTransferProgressId());
		assertTrue(check.load());
		// Row a is untouched by the insert.
		assertEquals(marker + "a", check.getFileTransferKey());
		fresh.setFileSize(20L);
		// fresh now carries its id, so this updates rather than inserts. The count of 2 below
		// (rows a and c) confirms that no row was added.
		assertEquals(1, new FileTransferProgress().saveOrUpdate(fresh));
		FileTransferProgress both = new FileTransferProgress();
		both.setConditionFileTransferKey("like", marker + "%");
		assertEquals(2, both.countRows());

		// Deletes by the loaded id; load then finds nothing and returns false.
		assertEquals(1, check.delete());
		assertFalse(check.load());
	}

	@Test
	public void batchSaveHandsGeneratedUUIDKeysBackToTheBeans() throws Exception {
		List<BaseFileTransferProgress> beans = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			beans.add(bean("u" + i, i));
			// A null key leaves the UUID generator of uuidKeyed to fill it.
			beans.get(i - 1).setFileTransferKey(null);
			// The file key carries the marker because the generated key will not.
			beans.get(i - 1).setFileKey(marker + "u" + i);
		}
		assertEquals(2, uuidKeyed().save(beans));
		for (BaseFileTransferProgress b : beans) {
			assertNotNull(b.getFileTransferKey());
			FileTransferProgress row = new FileTransferProgress();
			row.setConditionFileTransferKey("=", b.getFileTransferKey());
			// Finding the bean's own file key under its generated key shows that each UUID went
			// back to its own bean.
			assertEquals(b.getFileKey(), row.selectOne().getFileKey());
			// removeRows matches on the key marker, which these UUID keys lack, so each row is
			// deleted here.
			assertEquals(1, row.conditionalDelete());
		}
	}

	@Test
	public void existSqlOfOracleAndSqlServerKeepsWordsApart() throws Exception {
		FileTransferProgress dao = new FileTransferProgress();
		// Type 2 yields the rownum form and type 3 the "top 1 … (nolock)" form. The strings are
		// exact, trailing space included.
		dao.setDatabaseType(2);
		assertEquals("select rownum,file_transfer_progress_id from file_transfer_progress WHERE rownum = 1 ", dao.generateExistSQL(null));
		dao.setDatabaseType(3);
		assertEquals("select top 1 file_transfer_progress_id from file_transfer_progress (nolock) ", dao.generateExistSQL(null));
	}

	@Test
	public void batchSaveThenConditionalQueriesPagingAndUpdates() throws Exception {
		List<BaseFileTransferProgress> beans = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			beans.add(bean("b" + i, 100L * i));
			beans.get(i - 1).setFileKey(marker + "k" + i);
		}
		// Sizes 100, 200 and 300; the ids handed back rise in list order.
		assertEquals(3, new FileTransferProgress().save(beans));
		for (int i = 1; i < 3; i++) {
			assertTrue(beans.get(i).getFileTransferProgressId() > beans.get(i - 1).getFileTransferProgressId());
		}

		FileTransferProgress dao = new FileTransferProgress();
		dao.setConditionFileTransferKey("like", marker + "b%");
		assertEquals(3, dao.countRows());
		// The extra SQL is added to the marker condition: only b1 (100) is below 150.
		assertEquals(1, dao.countRows("file_size < 150"));
		// an operator without a value
		FileTransferProgress open = new FileTransferProgress();
		open.setConditionFileTransferKey("like", marker + "b%");
		open.setConditionEndTransferTime("is null");
		assertEquals(3, open.countRows());
		assertTrue(dao.isExist());
		// Descending by size, so the first row is b3 with 300.
		assertEquals(Long.valueOf(300L), dao.executeQueryOneRow("order by file_size desc").getFileSize());
		// With 3 rows and 2 lines per page, page 2 holds only the third row by size (b3), and
		// there are 2 pages in total.
		dao.setPageLines(2);
		dao.setCurrentPage(2);
		List<BaseFileTransferProgress> page = dao.conditionalLoad("order by file_size");
		assertEquals(1, page.size());
		assertEquals(beans.get(2).getFileTransferProgressId(), page.get(0).getFileTransferProgressId());
		assertEquals(2, dao.getTotalPages());
		assertEquals(3, dao.getTotalLines());

		// a leading "or" joins the column's condition with OR
		FileTransferProgress either = new FileTransferProgress();
		either.setConditionFileTransferKey("=", marker + "b1");
		// key = b1 OR file_key = k3 matches b1 and b3.
		either.setConditionFileKey("=", "or", marker + "k3");
		assertEquals(2, either.conditionalLoad().size());
		// a free condition with its own OR is grouped, so it cannot loosen the column conditions
		either.clearConditions();
		either.setConditionFileSize("<", 200L);
		// This reads as size < 200 AND (k1 OR k3), which gives only b1. Ungrouped, the trailing OR
		// would also admit b3 (size 300), giving 2.
		either.addAnyCondition("file_key = ? or file_key = ?", marker + "k1", marker + "k3");
		assertEquals(1, either.countRows());
		either.clearConditions();
		either.setConditionFileTransferKey("=", marker + "none");
		assertFalse(either.isExist());
		assertNull(either.selectOne());
		// Had this been added to the earlier "none" condition, selectOne would return null and
		// getFileSize would throw. The 200 shows that the new condition replaces the old one.
		either.setConditionFileTransferKey("=", marker + "b2");
		assertEquals(Long.valueOf(200L), either.selectOne().getFileSize());

		// saveOrUpdate by file_transfer_key: an existing key updates its row, a new key inserts
		BaseFileTransferProgress b2 = bean("b2", 200L);
		b2.setTransferedSize(50L);
		// The key b2 exists, so this updates that row; b4 is new, so the next call inserts it and
		// the table holds 4 rows.
		assertEquals(1, new FileTransferProgress().saveOrUpdate(b2, "file_transfer_key"));
		BaseFileTransferProgress b4 = bean("b4", 400L);
		assertEquals(1, new FileTransferProgress().saveOrUpdate(b4, "file_transfer_key"));
		assertNotNull(b4.getFileTransferProgressId());
		assertEquals(4, dao.countRows());
		assertEquals(Long.valueOf(50L), either.selectOne().getTransferedSize());
		// The bean passed for b2 had no file key, yet the row keeps k2, so that update did not
		// write a null over it.
		assertEquals(marker + "k2", either.selectOne().getFileKey());

		FileTransferProgress change = new FileTransferProgress();
		change.setConditionFileTransferKey("like", marker + "b%");
		change.setConditionFileSize(">=", 300L);
		change.setStatus(2);
		// Like b% and size >= 300 matches b3 and b4.
		assertEquals(2, change.conditionalUpdate());
		dao.setConditionStatus("=", 2);
		assertEquals(2, dao.countRows());
		// Removes b3 and b4, which leaves no row with status 2 under the marker; removeRows clears
		// b1 and b2.
		assertEquals(2, change.conditionalDelete());
		assertEquals(0, dao.countRows());
	}
}
