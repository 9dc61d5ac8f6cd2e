/*
 * Holds one grade row as five strings. The constructor order (subject, grade, time, attr, credit)
 * matches the columns of the geza_grade table that Login creates, after that table's leading id.
 * Only time can change after construction.
 */
package com.belsatix.datas;

/**
 * @Name:DataGrade
 * @说明: 成绩的数据结构
 */
public class DataGrade {

	private String subject;
	private String grade;
	private String time;
	private String attr;
	private String credit;

	public DataGrade(String subject, String grade, String time, String attr, String credit) {
		this.subject = subject;
		this.grade = grade;
		this.time = time;
		this.attr = attr;
		this.credit = credit;
	}

	public String getSubject() {
		return subject;
	}

	public String getGrade() {
		return grade;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAttr() {
		return attr;
	}

	public String getCredit() {
		return credit;
	}
}
