/*
 * Holds one day of the timeline: its date string, its display label and its photo paths, each set
 * once in the constructor.
 */
package com.calvanix.mmirror.data;

import java.util.List;

/**
 * 一天的照片：日期（yyyy.MM.dd）、显示标签（今天或星期几）和照片路径
 */
public class DateGroup {
	private String name;
	private String label;
	private List<String> photos;

	public DateGroup(String name, String label, List<String> photos) {
		this.name = name;
		this.label = label;
		this.photos = photos;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public List<String> getPhotos() {
		return photos;
	}
}
