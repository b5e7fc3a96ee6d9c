/*
 * Stand-in for weibo4android's Status: a post of the in-process service (see Service), with the
 * thumbnail and middle-size address of its picture, if it has one.
 */
package weibo4android;

import java.util.Date;

public class Status {
	private final long id;
	private final String text;
	private final Date createdAt;
	private final String thumbnail_pic;
	private final String bmiddle_pic;
	private final User user;
	private final Status retweeted_status;

	Status(long id, String text, Date createdAt, String thumbnail_pic, String bmiddle_pic, User user,
			Status retweeted_status) {
		this.id = id;
		this.text = text;
		this.createdAt = createdAt;
		this.thumbnail_pic = thumbnail_pic;
		this.bmiddle_pic = bmiddle_pic;
		this.user = user;
		this.retweeted_status = retweeted_status;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}
}
