/*
 * Holds one course as a plain value object. The constructor takes its sixteen values in the same
 * order as the columns of the geza_class table that Login creates. In that table, from and to are
 * the integer columns from1 and to1, but they are kept here as strings. Every field is set once by
 * the constructor, except jian, which has a setter.
 */
package com.belsatix.datas;

/**
 * @Name:DataClass
 * @说明: 课程的数据结构，字段与表geza_class对应
 */
public class DataClass {

	private int id;
	private String js;		// 教室
	private String jxl;		// 教学楼
	private String from;	// 起始周
	private String name;
	private String num;
	private String number;
	private String y;		// 第几节
	private String x;		// 星期几
	private String xq;
	private String to;		// 结束周
	private String score;
	private String teacher;
	private String type;
	private String h;		// 节数
	private String jian;	// 简称

	public DataClass(int id, String js, String jxl, String from, String name, String num,
			String number, String y, String x, String xq, String to, String score,
			String teacher, String type, String h, String jian) {
		this.id = id;
		this.js = js;
		this.jxl = jxl;
		this.from = from;
		this.name = name;
		this.num = num;
		this.number = number;
		this.y = y;
		this.x = x;
		this.xq = xq;
		this.to = to;
		this.score = score;
		this.teacher = teacher;
		this.type = type;
		this.h = h;
		this.jian = jian;
	}

	public int getId() {
		return id;
	}

	public String getJs() {
		return js;
	}

	public String getJxl() {
		return jxl;
	}

	public String getName() {
		return name;
	}

	public String getY() {
		return y;
	}

	public String getX() {
		return x;
	}

	public String getScore() {
		return score;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getType() {
		return type;
	}

	public String getH() {
		return h;
	}

	public String getJian() {
		return jian;
	}

	/**
	 * jian is the only field that can change after construction. This lets a caller replace the
	 * short name on an existing course.
	 */
	public void setJian(String jian) {
		this.jian = jian;
	}
}
