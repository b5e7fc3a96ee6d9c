/*
 * Stand-in for weibo4android's UserWapper: a page of accounts and where the next page starts (0
 * when none is left).
 */
package weibo4android;

import java.util.List;

public class UserWapper {
	private final List<User> users;
	private final long nextCursor;

	UserWapper(List<User> users, long nextCursor) {
		this.users = users;
		this.nextCursor = nextCursor;
	}

	public List<User> getUsers() {
		return users;
	}

	public long getNextCursor() {
		return nextCursor;
	}
}
