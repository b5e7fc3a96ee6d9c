/*
 * Stand-in for weibo4android's Weibo, the client of the microblog service's API: each call goes
 * to the in-process service (see Service) as the account that holds the token. With a token that
 * no account holds, every call throws WeiboException.
 */
package weibo4android;

import java.util.List;

public class Weibo {
	private final String token;

	public Weibo(String token) {
		this.token = token;
	}

	/** feature 2 keeps only statuses with a picture, their own or their retweet's. */
	public List<Status> getHomeTimeline(int baseApp, int feature, Paging paging) throws WeiboException {
		return Service.get().homeTimeline(token, feature, paging);
	}

	public UserWapper getFriendsStatuses(int cursor, int count) throws WeiboException {
		return Service.get().relations(token, "", 0, cursor, count);
	}

	public UserWapper getFollowersStatuses(int cursor, int count) throws WeiboException {
		return Service.get().relations(token, "", 1, cursor, count);
	}

	public List<User> getFriendsStatuses(String id, int cursor, int count) throws WeiboException {
		return Service.get().relations(token, id, 0, cursor, count).getUsers();
	}

	public List<User> getFollowersStatuses(String id, int cursor, int count) throws WeiboException {
		return Service.get().relations(token, id, 1, cursor, count).getUsers();
	}

	public IDs getFriendsIDSByScreenName(String screenName, int cursor, int count) throws WeiboException {
		return Service.get().friendIds(token, screenName, cursor, count);
	}

	public void resetCount(int type) throws WeiboException {
		Service.get().resetCount(token);
	}

	public List<Comment> getCommentsToMe() throws WeiboException {
		return Service.get().commentsToMe(token, new Paging());
	}

	public List<Comment> getCommentsToMe(Paging paging) throws WeiboException {
		return Service.get().commentsToMe(token, paging);
	}

	public User createFriendshipByUserid(String uid) throws WeiboException {
		return Service.get().friendship(token, uid, true);
	}

	public User destroyFriendshipByUserid(String uid) throws WeiboException {
		return Service.get().friendship(token, uid, false);
	}

	/** Comments on status sid in reply to comment cid. */
	public Comment reply(String sid, String cid, String comment) throws WeiboException {
		return Service.get().reply(token, sid, cid, comment);
	}
}
