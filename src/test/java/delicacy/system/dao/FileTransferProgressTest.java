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
	private final String marker = "ftp-test-" + UUID.randomUUID() + "-";

	@After
	public void removeRows() throws Exception {
		try (PreparedStatement ps = ThreadConnection.getConnection().getConnection()
				.prepareStatement("DELETE FROM file_transfer_progress WHERE file_transfer_key LIKE ?")) {
			ps.setString(1, marker + "%");
			ps.executeUpdate();
		}
	}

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
		Date start = new Date(1700000000123L);
		dao.setDataFromBase(bean("a", 2048L));
		dao.setTransferPercent(new BigDecimal("25.5"));
		dao.setStartTransferTime(start);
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
		assertEquals(0, new BigDecimal("25.5").compareTo(loaded.getTransferPercent()));
		assertEquals(Boolean.TRUE, loaded.getIsUpload());
		assertNull(loaded.getEndTransferTime());
		assertEquals(0, other.update());

		// each object changes one column; neither update writes back the column it did not change
		dao.setFileSize(4096L);
		assertEquals(1, dao.update());
		other.setTransferedSize(1024L);
		assertEquals(1, other.update());
		FileTransferProgress check = new FileTransferProgress();
		check.setFileTransferProgressId(id);
		assertTrue(check.load());
		assertEquals(Long.valueOf(4096L), check.getFileSize());
		assertEquals(Long.valueOf(1024L), check.getTransferedSize());

		assertEquals(1, check.delete());
		assertFalse(check.load());
	}

	@Test
	public void batchSaveReturnsKeysAndAdditionalConditionQueries() throws Exception {
		List<BaseFileTransferProgress> beans = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			beans.add(bean("b" + i, 100L * i));
		}
		FileTransferProgress dao = new FileTransferProgress();
		assertEquals(3, dao.save(beans));
		for (int i = 1; i < 3; i++) {
			assertTrue(beans.get(i).getFileTransferProgressId() > beans.get(i - 1).getFileTransferProgressId());
		}

		String mine = "file_transfer_key like '" + marker + "b%'";
		assertEquals(3, dao.countRows(mine));
		assertTrue(dao.isExist(mine));
		assertFalse(dao.isExist("file_transfer_key = '" + marker + "none'"));
		assertEquals(Long.valueOf(300L), dao.executeQueryOneRow(mine + " order by file_size desc").getFileSize());
		List<BaseFileTransferProgress> all = dao.conditionalLoad(mine + " order by file_size desc");
		assertEquals(3, all.size());
		assertEquals(beans.get(0).getFileTransferProgressId(), all.get(2).getFileTransferProgressId());
		assertEquals(3, dao.getTotalLines());
	}
}
