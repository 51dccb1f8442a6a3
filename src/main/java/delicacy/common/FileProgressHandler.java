/*
 * Callback invoked with a BaseFileInfo when file progress changes.
 */
package delicacy.common;

public interface FileProgressHandler 
{
	public void onProgressChanged(BaseFileInfo fi);
}
