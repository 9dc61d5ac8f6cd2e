/*
 * Holds one poster as a value object: an int id and eight strings, all set once by the
 * constructor. Only id, name, content and url have getters, so those four are all that other code
 * can read from it.
 */
package com.belsatix.datas;

/**
 * @Name:DataHaibao
 * @说明: 海报的数据结构
 */
public class DataHaibao {

	private int id;
	private String userNum;
	private String when;
	private String longs;
	private String name;
	private String content;
	private String phone;
	private String url;
	private String status;

	public DataHaibao(int id, String userNum, String when, String longs, String name,
			String content, String phone, String url, String status) {
		this.id = id;
		this.userNum = userNum;
		this.when = when;
		this.longs = longs;
		this.name = name;
		this.content = content;
		this.phone = phone;
		this.url = url;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
