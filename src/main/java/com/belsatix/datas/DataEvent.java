/*
 * Holds one event the user started, as four strings copied from the server's results. The status
 * is kept as text ("0", "1" or "2") and is never parsed to a number.
 */
package com.belsatix.datas;

/**
 * @Name:DataEvent
 * @说明: 我发起的活动的数据结构
 */
public class DataEvent {

	private String name;
	private String content;
	private String url;
	private String status;	// 0审核中 1审核通过 2审核未通过

	public DataEvent(String name, String content, String url, String status) {
		this.name = name;
		this.content = content;
		this.url = url;
		this.status = status;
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

	public String getStatus() {
		return status;
	}
}
