/*
 * Covers the CommonUtils helpers that do not use the database. These include zlib compression and
 * its size guard, gzip file copies, and conversions between column names and bean names. The tests
 * also cover parsing of query strings, trimming and numbers, bean cloning by a column list, and
 * how replaceNullParameterSQL rewrites conditions whose argument is null.
 */
package delicacy.common;

import static org.junit.Assert.*;

import delicacy.system.bean.BaseSoftwareRegister;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilsToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void compressAndGzipFilesRoundTrip() throws Exception {
		// The repeated text compresses well, and its Chinese characters check that multi-byte
		// UTF-8 comes back byte for byte.
		byte[] text = "select * from file_transfer_progress where 1=1 -- 中文 ".repeat(200).getBytes(StandardCharsets.UTF_8);
		byte[] packed = CommonUtils.compress(text);
		assertTrue(packed.length < text.length);
		assertArrayEquals(text, CommonUtils.decompress(packed));

		File dir = tmp.getRoot();
		File src = new File(dir, "a.txt"), gz = new File(dir, "a.gz"), back = new File(dir, "b.txt");
		Files.write(src.toPath(), text);
		CommonUtils.compressGzipFile(src.getPath(), gz.getPath());
		assertTrue(gz.length() < text.length);
		CommonUtils.decompressGzipFile(gz.getPath(), back.getPath());
		assertArrayEquals(text, Files.readAllBytes(back.toPath()));
	}

	@Test
	public void decompressRefusesTruncatedAndOversizedData() throws Exception {
		byte[] packed = CommonUtils.compress(new byte[10000]);
		try {
			// Half of the compressed data must be refused with DataFormatException rather than
			// returned short.
			CommonUtils.decompress(Arrays.copyOf(packed, packed.length / 2));
			fail("truncated input");
		} catch (DataFormatException expected) {
		}
		byte[] bomb = CommonUtils.compress(new byte[(int) CommonUtils.MAX_MEMORY_FILE + 1]);
		try {
			CommonUtils.decompress(bomb);
			fail("over the size guard");
		} catch (DataFormatException expected) {
		}
		assertEquals(CommonUtils.MAX_MEMORY_FILE, CommonUtils.decompress(CommonUtils.compress(new byte[(int) CommonUtils.MAX_MEMORY_FILE])).length);
	}

	@Test
	public void beanAndColumnNames() {
		// formatBeanName capitalizes each underscore-separated part and drops the underscores, so
		// "a_" becomes "A" and null becomes "". formatJavaName does the same but lowercases the
		// first letter.
		assertEquals("UserName", CommonUtils.formatBeanName("USER_NAME"));
		assertEquals("A", CommonUtils.formatBeanName("a_"));
		assertEquals("", CommonUtils.formatBeanName(null));
		assertEquals("userName", CommonUtils.formatJavaName("USER_NAME"));
		assertEquals("fileTransferProgressId", CommonUtils.formatJavaName("file_transfer_progress_id"));
		// unformatBeanName puts an underscore before each capital and lowercases it, so a leading
		// capital gives a leading underscore.
		assertEquals("user_name", CommonUtils.unformatBeanName("userName"));
		assertEquals("_user_name", CommonUtils.unformatBeanName("UserName"));
		// The comparison ignores case and underscores, but all letters must match to the end;
		// "abc_" against "ab" fails on the extra c.
		assertTrue(CommonUtils.compareColumnName("USER_NAME", "userName"));
		assertTrue(CommonUtils.compareColumnName("_a__b_", "AB"));
		assertFalse(CommonUtils.compareColumnName("ab", "abc"));
		assertFalse(CommonUtils.compareColumnName("abc_", "ab"));
		assertFalse(CommonUtils.compareColumnName("a_c", "ab"));
	}

	@Test
	public void queryMapTrimAndNumbers() {
		// In the expected map, "subaction=" with its empty value and "a=b=c" are absent and the
		// later "x" wins, which leaves 3 keys. The value "%7B%7D" comes back still
		// percent-encoded.
		Map<String, String> m = CommonUtils.getQueryMap("action=NQ_X&subaction=&content=%7B%7D&a=b=c&x=1&x=2");
		assertEquals("NQ_X", m.get("action"));
		assertEquals("%7B%7D", m.get("content"));
		assertEquals("2", m.get("x"));
		assertEquals(3, m.size());
		assertTrue(CommonUtils.getQueryMap(" ").isEmpty());

		// TrimAll strips spaces, tabs, carriage returns and line feeds at both ends, and an input
		// that is all spaces becomes "".
		assertEquals("a b", CommonUtils.TrimAll(" \t a b\r\n"));
		assertEquals("a", CommonUtils.TrimAll("a"));
		assertEquals("", CommonUtils.TrimAll("  "));
		assertEquals("", CommonUtils.TrimAll(" "));

		// Leading spaces and zeros are skipped. Any other non-digit, as in "12x", makes the result
		// 0 rather than throwing, and parseLong on blanks also gives 0.
		assertEquals(12, CommonUtils.parseInt(" 0000012"));
		assertEquals(-5, CommonUtils.parseInt("-5"));
		assertEquals(0, CommonUtils.parseInt("000"));
		assertEquals(0, CommonUtils.parseInt("12x"));
		assertEquals(9999999999L, CommonUtils.parseLong("009999999999"));
		assertEquals(0L, CommonUtils.parseLong("  "));
	}

	@Test
	public void cloneBeanCopiesOnlyListedColumns() throws Exception {
		BaseSoftwareRegister src = new BaseSoftwareRegister();
		src.setSoftwareRegisterId(7);
		src.setMacAddress("00-11");
		src.setProcessResult(4);
		// cloneBean copies only the named columns into a new bean. Names are trimmed, matched
		// regardless of case, and blank entries are skipped. A list with no names returns null,
		// and an unknown column throws NoSuchMethodException.
		BaseSoftwareRegister one = (BaseSoftwareRegister) CommonUtils.cloneBean(src, " mac_address ");
		assertEquals("00-11", one.getMacAddress());
		assertNull(one.getSoftwareRegisterId());
		BaseSoftwareRegister two = (BaseSoftwareRegister) CommonUtils.cloneBean(src, "software_register_id, ,PROCESS_RESULT");
		assertEquals(Integer.valueOf(7), two.getSoftwareRegisterId());
		assertEquals(Integer.valueOf(4), two.getProcessResult());
		assertNull(two.getMacAddress());
		assertNull(CommonUtils.cloneBean(src, " "));
		try {
			CommonUtils.cloneBean(src, "no_such");
			fail();
		} catch (NoSuchMethodException expected) {
		}
	}

	@Test
	public void nullArgumentsDropTheirConditions() {
		String sql = "select * from t where a = ? and name like ? and d between ? and ?";
		// A plain condition with a null argument becomes 1=1. For BETWEEN, one null bound leaves
		// >= or <= on the other, and two null bounds become 1=1.
		assertEquals("select * from t where 1=1 and name like ? and d >= ?",
				CommonUtils.replaceNullParameterSQL(sql, new Object[] { null, "x", 1, null }));
		assertEquals("select * from t where a = ? and 1=1 and d <= ?",
				CommonUtils.replaceNullParameterSQL(sql, new Object[] { 1, null, null, 2 }));
		assertEquals("select * from t where a = ? and name like ? and 1=1",
				CommonUtils.replaceNullParameterSQL(sql, new Object[] { 1, "x", null, null }));
		String or = "select * from t where (upper(a) = ? or b not like ?) and c >= ?";
		// Inside an OR group a null term becomes 1<>1, so the other term still filters. When the
		// whole group is null, the first term becomes 1=1 and the group stops filtering.
		assertEquals("select * from t where (1<>1 or b not like ?) and 1=1",
				CommonUtils.replaceNullParameterSQL(or, new Object[] { null, "x", null }));
		assertEquals("select * from t where (1=1 or 1<>1) and c >= ?",
				CommonUtils.replaceNullParameterSQL(or, new Object[] { null, null, 3 }));
		assertEquals(or, CommonUtils.replaceNullParameterSQL(or, new Object[] { "a", "b", 3 }));
		// a placeholder inside an IN list stays as it is
		assertEquals("select * from t where id in (?, ?) and 1=1",
				CommonUtils.replaceNullParameterSQL("select * from t where id in (?, ?) and name = ?", new Object[] { null, 1, null }));
	}
}
