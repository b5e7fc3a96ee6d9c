/*
 * Stand-in for weibo4android's WeiboException: what the in-process service (see Service) refuses.
 */
package weibo4android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
