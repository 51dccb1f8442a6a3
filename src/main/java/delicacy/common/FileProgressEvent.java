/*
 * Carries one file's progress snapshot: id, key name, name, total size and amount done so far,
 * plus a percentage. Each field is set on its own, and nothing here derives the percentage from
 * the sizes.
 */
package delicacy.common;

public class FileProgressEvent 
{

	public int getFileID() {
		return __fileID;
	}
	public void setFileID(int fileID) {
		__fileID = fileID;
	}

	public String getFileKeyName() {
		return __fileKeyName;
	}
	public void setFileKeyName(String fileKeyName) {
		__fileKeyName = fileKeyName;
	}

	public String getFileName() {
		return __fileName;
	}
	public void setFileName(String fileName) {
		__fileName = fileName;
	}

	public long getFileSize() {
		return __fileSize;
	}
	public void setFileSize(long fileSize) {
		__fileSize = fileSize;
	}

	public int getCurrentSize() {
		return __currentSize;
	}
	public void setCurrentSize(int currentSize) {
		__currentSize = currentSize;
	}

	/**
	 * Returned as stored, since no range is enforced on it.
	 */
	public double getProgressPercentage() {
		return __progressPercentage;
	}
	public void setProgressPercentage(double progressPercentage) {
		__progressPercentage = progressPercentage;
	}

	private int __fileID;
	private String __fileKeyName;
	private String __fileName;
	private long __fileSize;
	private int __currentSize;
	private double __progressPercentage;
}
