/*
 * Holds one notice row as four strings, all set by the constructor and read back by getters. None
 * of them are checked, so empty or null values pass through unchanged.
 */
package com.belsatix.datas;

/**
 * @Name:DataNotice
 * @说明: 通知的数据结构，id为空表示日期分隔行
 */
public class DataNotice {

	private String id;
	private String time;
	private String title;
	private String who;

	public DataNotice(String id, String time, String title, String who) {
		this.id = id;
		this.time = time;
		this.title = title;
		this.who = who;
	}

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getWho() {
		return who;
	}
}
