/*
 * Stand-in for weibo4android's Comment: a comment on a status of the in-process service (see
 * Service), perhaps in reply to another comment.
 */
package weibo4android;

public class Comment {
	private final long id;
	private final String text;
	private final User user;
	private final Status status;
	private final Comment replyComment;

	Comment(long id, String text, User user, Status status, Comment replyComment) {
		this.id = id;
		this.text = text;
		this.user = user;
		this.status = status;
		this.replyComment = replyComment;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public User getUser() {
		return user;
	}

	public Status getStatus() {
		return status;
	}

	public Comment getReplyComment() {
		return replyComment;
	}
}
