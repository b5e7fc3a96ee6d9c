/*
 * Stand-in for weibo4android's User: an account of the in-process service (see Service).
 */
package weibo4android;

import java.net.URL;

public class User {
	private final long id;
	private final String name;
	private final String description;
	private final URL profileImageURL;

	User(long id, String name, String description, URL profileImageURL) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.profileImageURL = profileImageURL;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public URL getProfileImageURL() {
		return profileImageURL;
	}
}
