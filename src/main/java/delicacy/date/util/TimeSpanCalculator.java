package delicacy.date.util;

/**
 * Records points in time; getLastTime gives the milliseconds between the last two records.
 */
public class TimeSpanCalculator {
	private long __previous = 0;
	private long __last = 0;

	public void recordTime() {
		// On the first record __previous is set to now, so getLastTime gives about zero.
		__previous = __last == 0 ? System.currentTimeMillis() : __last;
		__last = System.currentTimeMillis();
	}

	public long getLastTime() {
		return __last - __previous;
	}
}
