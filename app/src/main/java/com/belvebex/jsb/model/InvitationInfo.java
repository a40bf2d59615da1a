/*
 * Holds a serializable post as a tree of nested author, content and circle objects. Each nested
 * class is Serializable and static, so it holds no reference to an outer instance and the whole
 * tree can be serialized together. The accessors store and return references without checks or
 * defaults, so any part is null until someone sets it.
 */
package com.belvebex.jsb.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post of a circle as the share screens read it: its author, its content (text and pictures),
 * its circle and its link.
 */
public class InvitationInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each of these may be null, and readers have to check before they go deeper, for example
	 * getContent().getPic().
	 */
	private Author author;
	private Content content;
	private Circle circle;
	private String url;

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static class Author implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String username;

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}

	public static class Content implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String text;
		/** The post's pictures; null when it has none. */
		private List<InvitationPicList> pic;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public List<InvitationPicList> getPic() {
			return pic;
		}

		/**
		 * Stores the caller's list itself, not a copy, so later changes to that list show through
		 * this object.
		 */
		public void setPic(List<InvitationPicList> pic) {
			this.pic = pic;
		}
	}

	/**
	 * Only the circle's logo picture address is kept.
	 */
	public static class Circle implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String logPic;

		public String getLogPic() {
			return logPic;
		}

		public void setLogPic(String logPic) {
			this.logPic = logPic;
		}
	}
}
