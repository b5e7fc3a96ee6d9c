/*
 * Stand-in for weibo4android's Paging: sinceId keeps ids above it, maxId (when above 0) ids at or
 * below it, and page (from 1) and count cut what is left.
 */
package weibo4android;

public class Paging {
	int page = 1;
	int count = 20;
	long sinceId;
	long maxId;

	public Paging() {
	}

	public Paging(long sinceId) {
		this.sinceId = sinceId;
	}

	public Paging(int page, int count, long sinceId, long maxId) {
		this.page = page;
		this.count = count;
		this.sinceId = sinceId;
		this.maxId = maxId;
	}
}
