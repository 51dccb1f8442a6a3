/*
 * Checks BasicTypes conversions between primitives, Date and String and byte arrays. Each
 * conversion is tested on a whole array and at offsets inside one shared buffer, along with what
 * happens when the input is too short or the text too long.
 */
package delicacy.common;

import static delicacy.common.BasicTypes.*;
import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class BasicTypesTest {

	@Test
	public void eachTypeToBytesAndBack() {
		for (short s : new short[] { 0x1234, -2, Short.MIN_VALUE })
			assertEquals(s, convertBytesToShort(convertShortToBytes(s)));
		// 0x1234 becomes {0x34, 0x12}, so the low byte comes first.
		assertArrayEquals(new byte[] { 0x34, 0x12 }, convertShortToBytes((short) 0x1234));
		for (int i : new int[] { 0x12345678, -200, Integer.MIN_VALUE })
			assertEquals(i, convertBytesToInt(convertIntToBytes(i)));
		for (long l : new long[] { 0x1122334455667788L, -3L, Long.MAX_VALUE })
			assertEquals(l, convertBytesToLong(convertLongToBytes(l)));
		assertEquals(-1.5e300, convertBytesToDouble(convertDoubleToBytes(-1.5e300)), 0);
		assertEquals(3.25f, convertBytesToFloat(convertFloatToBytes(3.25f)), 0);
		Date d = new Date(1700000000123L);
		assertEquals(d, convertBytesToDate(convertDateToBytes(d)));
		assertNull(convertBytesToDate(convertDateToBytes(null)));
		assertEquals("abc", convertBytesToString(convertStringToBytes("abc")));

		// one record written field by field into a buffer, read back at the offsets
		byte[] buff = new byte[1 + 2 + 4 + 8 + 8 + 4 + 8 + 6];
		// Each offset is the running total of the field sizes: one spare byte, then short 2
		// (starts at 1), int 4 (3), long 8 (7), double 8 (15), float 4 (23), Date 8 (27) and a
		// 6-byte string (35), for 41 bytes in all.
		saveShortToBuffer((short) -7, buff, 1);
		saveIntToBuffer(-70000, buff, 3);
		saveLongToBuffer(-7L << 40, buff, 7);
		saveDoubleToBuffer(0.1, buff, 15);
		saveFloatToBuffer(-0.5f, buff, 23);
		saveDateToBuffer(d, buff, 27);
		saveStringToBuffer("ab", buff, 35, 6);
		assertEquals(-7, convertBytesToShort(buff, 1));
		assertEquals(-70000, convertBytesToInt(buff, 3));
		assertEquals(-7L << 40, convertBytesToLong(buff, 7));
		assertEquals(0.1, convertBytesToDouble(buff, 15), 0);
		assertEquals(-0.5f, convertBytesToFloat(buff, 23), 0);
		assertEquals(d, convertBytesToDate(buff, 27));
		assertEquals("ab", convertBytesToString(buff, 35, 6));
		// "ab" in the 6-byte field is padded with spaces; buff[40] is the field's last byte (35 +
		// 5).
		assertEquals(' ', buff[40]);
	}

	@Test
	public void shortInputGivesZeroAndLongTextIsCut() {
		// An input shorter than the type's width yields 0 rather than throwing. At offset 1, a
		// 4-byte array leaves only 3 bytes for an int.
		assertEquals(0, convertBytesToShort(new byte[] { 1 }));
		assertEquals(0, convertBytesToInt(new byte[] { 1, 2, 3, 4 }, 1));
		assertEquals(0, convertBytesToLong(new byte[7]));
		// Only 7 bytes remain after offset 1, fewer than a Date needs, so the result is null.
		assertNull(convertBytesToDate(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 1));
		byte[] buff = new byte[4];
		// "abcdef" in a 3-byte field keeps only "abc". Writing null fills the field so that it
		// reads back as the empty string.
		saveStringToBuffer("abcdef", buff, 1, 3);
		assertEquals("abc", convertBytesToString(buff, 1, 3));
		saveStringToBuffer(null, buff, 0, 4);
		assertEquals("", convertBytesToString(buff, 0, 4));
	}
}
