/*
 * Stand-in for the microblog service behind the weibo4android client, run in process. Its state
 * is read once from a data file (the system property weibo.data, by default stubs/weibo.json)
 * and then held in memory, so following, unfollowing and replying change what later calls see.
 * Pictures and avatars are file: URLs under stubs/pics/, relative to the working folder.
 */
package weibo4android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToLongFunction;

class Service {
	private static final String PICS = "file:stubs/pics/";
	private static Service instance;

	private final Map<Long, User> users = new HashMap<Long, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	/** Newest first. */
	private final TreeMap<Long, Status> statuses = new TreeMap<Long, Status>(Collections.reverseOrder());
	private final TreeMap<Long, Comment> comments = new TreeMap<Long, Comment>(Collections.reverseOrder());
	/** Each {follower, followed}, oldest first. */
	private final List<long[]> follows = new ArrayList<long[]>();

	static synchronized Service get() throws WeiboException {
		if (instance == null) {
			try {
				instance = new Service(new String(Files.readAllBytes(Paths.get(System.getProperty(
						"weibo.data", "stubs/weibo.json"))), "UTF-8"));
			} catch (Exception e) {
				throw new WeiboException("service unavailable: " + e);
			}
		}
		return instance;
	}

	private Service(String json) throws Exception {
		JSONObject data = new JSONObject(json);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		JSONArray a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User(o.getLong("id"), o.getString("name"), o.getString("des"), new URL(PICS
					+ "head/" + o.getString("head")));
			users.put(u.getId(), u);
			if (o.has("token")) {
				tokens.put(o.getString("token"), u);
			}
		}
		a = data.getJSONArray("follows");
		for (int i = 0; i < a.length(); i++) {
			follows.add(new long[] { a.getJSONArray(i).getLong(0), a.getJSONArray(i).getLong(1) });
		}
		// A retweet comes after the status that it retweets, a reply after the comment it answers.
		a = data.getJSONArray("statuses");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			String pic = o.optString("pic", null);
			statuses.put(o.getLong("id"), new Status(o.getLong("id"), o.getString("text"),
					format.parse(o.getString("at")), pic == null ? null : PICS + "thumb/" + pic,
					pic == null ? null : PICS + "bmiddle/" + pic, users.get(o.getLong("user")),
					statuses.get(o.optLong("rt"))));
		}
		a = data.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			comments.put(o.getLong("id"), new Comment(o.getLong("id"), o.getString("text"),
					users.get(o.getLong("user")), statuses.get(o.getLong("status")),
					comments.get(o.optLong("reply"))));
		}
	}

	private User account(String token) throws WeiboException {
		User me = tokens.get(token);
		if (me == null) {
			throw new WeiboException("invalid access token");
		}
		return me;
	}

	private User user(String id) throws WeiboException {
		User u = null;
		try {
			u = users.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
		}
		if (u == null) {
			throw new WeiboException("no such user: " + id);
		}
		return u;
	}

	private static <T> ArrayList<T> page(Collection<T> newestFirst, Paging paging, ToLongFunction<T> id) {
		ArrayList<T> kept = new ArrayList<T>();
		for (T t : newestFirst) {
			long i = id.applyAsLong(t);
			if (i > paging.sinceId && (paging.maxId <= 0 || i <= paging.maxId)) {
				kept.add(t);
			}
		}
		int from = Math.min(kept.size(), (paging.page - 1) * paging.count);
		return new ArrayList<T>(kept.subList(from, Math.min(kept.size(), from + paging.count)));
	}

	/** side 0: whom uid follows; side 1: who follows uid; the most recent first. */
	private List<User> relations(long uid, int side) {
		List<User> list = new ArrayList<User>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (follows.get(i)[side] == uid) {
				list.add(users.get(follows.get(i)[1 - side]));
			}
		}
		return list;
	}

	private boolean follows(long follower, long followed) {
		for (long[] f : follows) {
			if (f[0] == follower && f[1] == followed) {
				return true;
			}
		}
		return false;
	}

	synchronized ArrayList<Status> homeTimeline(String token, int feature, Paging paging) throws WeiboException {
		User me = account(token);
		List<Status> list = new ArrayList<Status>();
		for (Status s : statuses.values()) {
			Status rt = s.getRetweeted_status();
			boolean picture = s.getThumbnail_pic() != null || (rt != null && rt.getThumbnail_pic() != null);
			if ((s.getUser() == me || follows(me.getId(), s.getUser().getId())) && (feature != 2 || picture)) {
				list.add(s);
			}
		}
		return page(list, paging, Status::getId);
	}

	/** An empty id means the account itself; cursor -1 and 0 are the start. */
	synchronized UserWapper relations(String token, String id, int side, int cursor, int count) throws WeiboException {
		User me = account(token);
		List<User> all = relations(id.isEmpty() ? me.getId() : user(id).getId(), side);
		int from = Math.min(all.size(), Math.max(cursor, 0));
		int to = Math.min(all.size(), from + count);
		return new UserWapper(new ArrayList<User>(all.subList(from, to)), to < all.size() ? to : 0);
	}

	synchronized IDs friendIds(String token, String screenName, int cursor, int count) throws WeiboException {
		account(token);
		for (User u : users.values()) {
			if (u.getName().equals(screenName)) {
				List<User> page = relations(token, u.getId() + "", 0, cursor, count).getUsers();
				long[] ids = new long[page.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = page.get(i).getId();
				}
				return new IDs(ids);
			}
		}
		throw new WeiboException("no such user: " + screenName);
	}

	/**
	 * Checks only the token and changes nothing in this stub, since it keeps no unread counts,
	 * whereas the service's count reset clears the account's unread counts.
	 */
	synchronized void resetCount(String token) throws WeiboException {
		account(token);
	}

	/** Comments by others on the account's statuses or in reply to its comments. */
	synchronized ArrayList<Comment> commentsToMe(String token, Paging paging) throws WeiboException {
		User me = account(token);
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			Comment to = c.getReplyComment();
			if (c.getUser() != me && (c.getStatus().getUser() == me || (to != null && to.getUser() == me))) {
				list.add(c);
			}
		}
		return page(list, paging, Comment::getId);
	}

	synchronized User friendship(String token, String uid, boolean follow) throws WeiboException {
		final long me = account(token).getId();
		final User other = user(uid);
		follows.removeIf(f -> f[0] == me && f[1] == other.getId());
		if (follow) {
			follows.add(new long[] { me, other.getId() });
		}
		return other;
	}

	synchronized Comment reply(String token, String sid, String cid, String text) throws WeiboException {
		User me = account(token);
		if (text == null || text.trim().length() == 0) {
			throw new WeiboException("empty comment");
		}
		Status status = null;
		Comment to = null;
		try {
			status = statuses.get(Long.parseLong(sid));
			to = comments.get(Long.parseLong(cid));
		} catch (NumberFormatException e) {
		}
		if (status == null || to == null) {
			throw new WeiboException("no such status or comment: " + sid + ", " + cid);
		}
		Comment c = new Comment(comments.firstKey() + 1, text, me, status, to);
		comments.put(c.getId(), c);
		return c;
	}
}
