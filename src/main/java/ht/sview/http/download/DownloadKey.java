/*
 * Groups a download's tag, parameter string and running task into one record, as DownloadManager2
 * stores it.
 */
package ht.sview.http.download;

public class DownloadKey
{
	public String tag;
	public String params;
	public DownloadTask task;
	public DownloadKey(String tag, String params, DownloadTask task)
	{
		this.tag = tag;
		this.params = params;
		this.task = task;
	}
	@Override
	public int hashCode()
	{
		// Null fields count as 0 in the 31-based hash.
		int result = tag != null ? tag.hashCode() : 0;
		result = 31 * result + (params != null ? params.hashCode() : 0);
		result = 31 * result + (task != null ? task.hashCode() : 0);
		return result;
	}
}
