/*
 * Holds one recruitment row. Before each day's first entry, FragmentRecruit builds a separator row
 * as ("", "", time, ""), so only rTime is filled on such rows.
 */
package com.belsatix.datas;

/**
 * @Name:DataRecruit
 * @说明: 招聘信息的数据结构，rPlace为空表示日期分隔行
 */
public class DataRecruit {

	private String id;
	private String title;
	private String rTime;
	private String rPlace;

	public DataRecruit(String id, String title, String rTime, String rPlace) {
		this.id = id;
		this.title = title;
		this.rTime = rTime;
		this.rPlace = rPlace;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getrTime() {
		return rTime;
	}

	public String getrPlace() {
		return rPlace;
	}
}
