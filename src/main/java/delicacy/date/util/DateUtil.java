package delicacy.date.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats used by the framework.
 */
public class DateUtil {

	/**
	 * The date as yyyyMMddHHmmssSSS: digits only, so it can stand in a file name.
	 */
	public static String getJavaScriptString(Date date) {
		// A new SimpleDateFormat per call, because that class is not thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
	}
}
