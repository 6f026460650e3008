package com.calvanix.mmirror.data;

/**
 * 消息附件信息
 */
public class Attachment {
	/**
	 * Package-private so Message.toJson() can read the fields directly. Fields are null until
	 * their setters are called.
	 */
	String title;
	String type;
	String filename;
	String url;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
