/*
 * Converts numbers, dates and strings to and from little-endian byte arrays, lowest byte first.
 * Readers walk the bytes from the highest index down, shifting left and OR-ing in each masked
 * byte. Writers take the low byte and then shift right. Float and double go through their IEEE bit
 * patterns in the int and long routines, and dates go through their millisecond count in the long
 * routines.
 */
package delicacy.common;

import java.util.Date;

public class BasicTypes 
{
	public static final short BYTE_TYPE = 0;			//1个字节的整型
	public static final short SHORT_TYPE = 1;			//2个字节的短整型
	public static final short INTEGER_TYPE = 2;			//4个字节的整型
	public static final short LONG_TYPE = 3;			//8个字节的长整型
	
	public static final short DATE_TYPE = 4;			//8个字节的时间类型
	public static final short FLOAT_TYPE = 5;			//4个字节的浮点实数
	public static final short DOUBLE_TYPE = 6;			//8个字节的浮点实数
	
	public static final short STRING_TYPE = 9;			//可变长字符串类型
	public static final short BOOLEAN_TYPE = 10;		//1字节0、1数值类型
	public static final short LIST_TYPE = 11;			//列表类型
	public static final short ARRAY_TYPE = 12;			//数组类型
	
	public static final short BYTE_LENGTH = 1;			//1
	public static final short SHORT_LENGTH = 2;			//2
	public static final short INTEGER_LENGTH = 4;		//4
	public static final short LONG_LENGTH = 8;			//8
	public static final short DATE_LENGTH = 8;			//8
	public static final short FLOAT_LENGTH = 4;			//4
	public static final short DOUBLE_LENGTH = 8;		//8
	
	
	/**
	 * Each mask keeps only the low eight bits. Without it a negative byte would sign-extend, so
	 * byte 0xFF would OR in as -1 and fill the upper bits.
	 */
	public static final short MASK_2 = 0xff;  		//8位掩码，
	public static final int  MASK_4 = 0xff;  		//8位掩码，
	public static final long MASK_8 = 0xff;  		//8位掩码，
	
	//2个字节转换short
	public static short convertBytesToShort(byte[] barr)
	{
		// Fewer than two bytes yields 0, which callers cannot tell apart from an encoded zero.
		if(barr.length < SHORT_LENGTH)
			return 0;
		
		short res = 0;
		// Example: {0x34, 0x12} reads index 1 first, giving 0x12, then shifts to 0x1200 and ORs in
		// 0x34 for 0x1234.
		for (int i=1;i>=0;i--)
		{
			res <<= 8;
			short ss = barr[i];
			ss &= MASK_2;
			res |= ss;
		}
		return res;
	}
	public static short convertBytesToShort(byte[] barr,int offset)
	{
		// Reads the bytes at offset and offset+1, and returns 0 when fewer than two remain from
		// offset.
		if(barr.length - offset< SHORT_LENGTH)
			return 0;
		
		short res = 0;
		for (int i=1;i>=0;i--)
		{
			res <<= 8;
			short ss = barr[i+offset];
			ss &= MASK_2;
			res |= ss;
		}
		return res;
	}
	public static byte[] convertShortToBytes(short s)
	{
		byte[] res = new byte[SHORT_LENGTH];
		for(int i=0;i<SHORT_LENGTH;i++)
		{
			// Low byte first: 0x1234 gives {0x34, 0x12}. The arithmetic right shift does no harm
			// because only two bytes are taken.
			res[i] = (byte)(s & MASK_2);
			s >>= 8;
		}
		return res;
	}
	//向缓冲区存储SHORT型数据
	public static void saveShortToBuffer(short s,byte[] buff,int offset)
	{
		// Writes exactly two bytes at offset, so the buffer must hold offset+2 bytes or the array
		// store throws.
		for(int i=0;i<SHORT_LENGTH;i++)
		{
			buff[offset + i]  = (byte)(s & MASK_2);
			s >>= 8;
		}
	}
	
	//4个字节转换int
	public static int convertBytesToInt(byte[] barr)
	{
		if(barr.length < INTEGER_LENGTH)
			return 0;
		
		int res = 0;
		for (int i=3;i>=0;i--)
		{
			res <<= 8;
			int ss = barr[i];
			ss &= MASK_4;
			res |= ss;
		}
		return res;
	}
	public static int convertBytesToInt(byte[] barr,int offset)
	{
		if(barr.length - offset< INTEGER_LENGTH)
			return 0;
		
		int res = 0;
		for (int i=3;i>=0;i--)
		{
			res <<= 8;
			int ss = barr[i+offset];
			ss &= MASK_4;
			res |= ss;
		}
		return res;
	}
	public static byte[] convertIntToBytes(int value)
	{
		byte[] res = new byte[INTEGER_LENGTH];
		for(int i=0;i<INTEGER_LENGTH;i++)
		{
			res[i] = (byte)(value & MASK_4);
			value >>= 8;
		}
		return res;
	}
	public static void saveIntToBuffer(int value,byte[] buff,int offset)
	{
		for(int i=0;i<INTEGER_LENGTH;i++)
		{
			buff[offset + i]  = (byte)(value & MASK_4);
			value >>= 8;
		}
	}
	
	//8个字节转换long
	public static long convertBytesToLong(byte[] barr)
	{
		if(barr.length < LONG_LENGTH)
			return 0;
		
		long res = 0;
		for (int i=7;i>=0;i--)
		{
			res <<= 8;
			long ss = barr[i];
			// MASK_8 is a long, so the mask clears all 56 upper bits that the sign extension of
			// the byte set.
			ss &= MASK_8;
			res |= ss;
		}
		return res;
	}
	public static long convertBytesToLong(byte[] barr,int offset)
	{
		if(barr.length - offset< LONG_LENGTH)
			return 0;
		
		long res = 0;
		for (int i=7;i>=0;i--)
		{
			res <<= 8;
			long ss = barr[i+offset];
			ss &= MASK_8;
			res |= ss;
		}
		return res;
	}
	public static byte[] convertLongToBytes(long value)
	{
		byte[] res = new byte[LONG_LENGTH];
		for(int i=0;i<LONG_LENGTH;i++)
		{
			res[i] = (byte)(value & MASK_8);
			value >>= 8;
		}
		return res;
	}
	public static void saveLongToBuffer(long value,byte[] buff,int offset)
	{
		for(int i=0;i<LONG_LENGTH;i++)
		{
			buff[offset + i]  = (byte)(value & MASK_8);
			value >>= 8;
		}
	}
	
	//8个字节转换Double
	public static double convertBytesToDouble(byte[] barr)
	{
		// Reads the raw IEEE 754 bits, so a double written by convertDoubleToBytes reads back as
		// the same value.
		return Double.longBitsToDouble(convertBytesToLong(barr));
	}
	public static double convertBytesToDouble(byte[] barr,int offset)
	{
		return Double.longBitsToDouble(convertBytesToLong(barr,offset));
	}
	public static byte[] convertDoubleToBytes(double value)
	{
		return convertLongToBytes(Double.doubleToLongBits(value));
	}
	public static void saveDoubleToBuffer(double value,byte[] buff,int offset)
	{
		saveLongToBuffer(Double.doubleToLongBits(value),buff,offset);
	}
	
	//8个字节转换Date，值为0时返回null
	public static Date convertBytesToDate(byte[] barr)
	{
		// A zero millisecond count is read as null, so a Date at exactly the epoch reads back as
		// null.
		long ll = convertBytesToLong(barr);
		if(ll == 0)
		{
			return null;
		}
		return new Date(ll);
	}
	public static Date convertBytesToDate(byte[] barr,int offset)
	{
		long ll = convertBytesToLong(barr,offset);
		if(ll == 0)
		{
			return null;
		}		
		return new Date(ll);
	}
	public static byte[] convertDateToBytes(Date value)
	{
		// A null date is written as 0, the same value the readers map back to null.
		long ll = 0;
		if(value != null)
		{
			ll = value.getTime();
		}
		return convertLongToBytes(ll);
	}
	public static void saveDateToBuffer(Date value,byte[] buff,int offset)
	{
		long ll = 0;
		if(value != null)
		{
			ll = value.getTime();
		}
		saveLongToBuffer(ll,buff,offset);
	}
	
	//4个字节转换Float
	public static float convertBytesToFloat(byte[] barr)
	{
		return Float.intBitsToFloat(convertBytesToInt(barr));
	}
	public static float convertBytesToFloat(byte[] barr,int offset)
	{
		return Float.intBitsToFloat(convertBytesToInt(barr,offset));
	}
	public static byte[] convertFloatToBytes(float value)
	{
		return convertIntToBytes(Float.floatToIntBits(value));
	}
	public static void saveFloatToBuffer(float value,byte[] buff,int offset)
	{
		saveIntToBuffer(Float.floatToIntBits(value),buff,offset);
	}	
	
	//字符串
	public static String convertBytesToString(byte[] barr)
	{
		// Decodes with the platform default charset, the same one convertStringToBytes and
		// saveStringToBuffer use to encode.
		return new String(barr);		
	}
	public static String convertBytesToString(byte[] barr,int offset,int length)
	{
		byte[] arr = new byte[length];
		for(int i=0;i<length;i++)
		{
			arr[i] = barr[i + offset];
		}		
		// Trimming strips the space padding that saveStringToBuffer adds, and also any leading or
		// trailing whitespace in the stored text.
		return new String(arr).trim();		
	}
	public static byte[] convertStringToBytes(String s)
	{
		return s.getBytes();
	}
	public static void saveStringToBuffer(String s,byte[] buff,int offset,int length)
	{
		byte[] arr = null;
		//转换缓冲区长度
		int len = 0;
		if(s == null)
		{
			// A null string leaves the whole field as spaces, which the offset reader trims to an
			// empty string.
			len = 0;			
		}
		else
		{
			arr = s.getBytes();
			// Fills a fixed-width field: bytes beyond length are dropped and the rest is padded
			// with spaces. For example, "ab" with length 5 becomes a, b and three spaces, and
			// reads back as "ab".
			len = arr.length > length ? length : arr.length;
		}
		
		for(int i=0;i<len;i++)
		{
			buff[i + offset] = arr[i];
		}
		byte space = 32;
		for(int i=len;i<length;i++)
		{			
			buff[i + offset] = space;		//保存空格
		}
	}
	
}
