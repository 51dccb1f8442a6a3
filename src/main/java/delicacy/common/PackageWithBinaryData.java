package delicacy.common;

/**
 * Holds text content together with raw bytes and file details. Content and data default to empty
 * rather than null; file info defaults to null.
 */
public class PackageWithBinaryData {
	
	private String __content = "";
	private byte __data[] = new byte[0];
	private BaseFileInfo __fileInfo = null;
	
	/**
	 * @return the __data
	 */
	public byte[] getData() {
		return __data;
	}
	/**
	 * @param __data the __data to set
	 */
	public void setData(byte[] __data) {
		this.__data = __data;
	}
	/**
	 * @return the __fileInfo
	 */
	public BaseFileInfo getFileInfo() {
		return __fileInfo;
	}
	/**
	 * @param __fileInfo the __fileInfo to set
	 */
	public void setFileInfo(BaseFileInfo __fileInfo) {
		this.__fileInfo = __fileInfo;
	}
	/**
	 * @return the __content
	 */
	public String getContent() {
		return __content;
	}
	/**
	 * @param __content the __content to set
	 */
	public void setContent(String __content) {
		this.__content = __content;
	}
}
