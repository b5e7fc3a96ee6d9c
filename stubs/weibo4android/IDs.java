/*
 * Stand-in for weibo4android's IDs: a page of account ids.
 */
package weibo4android;

public class IDs {
	private final long[] ids;

	IDs(long[] ids) {
		this.ids = ids;
	}

	public long[] getIDs() {
		return ids;
	}
}
