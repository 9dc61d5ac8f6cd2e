package com.belsatix.datas;

import android.os.Environment;
import android.view.View;

import com.belsatix.geza.R;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @Name:StaticDatas
 * @说明: 全局常量：服务器地址、分享ID、学期与周次，以及几个公用的小工具
 */
public class StaticDatas {

	/**
	 * Every backend address starts from this base. The system property "geza.server" points it
	 * at another server, such as one on this machine.
	 */
	public static final String URL_BASE = System.getProperty("geza.server", "http://203.0.113.10/geza/");
	public static final String URL_LOGIN = URL_BASE + "login";
	public static final String URL_QG = URL_BASE + "qg";
	public static final String URL_SETQG = URL_BASE + "setqg";
	public static final String URL_MY_QG = URL_BASE + "myqg";
	public static final String URL_CLASS = URL_BASE + "class";
	public static final String URL_GRADE = URL_BASE + "grade";
	public static final String URL_NOTICE = URL_BASE + "notice";
	public static final String URL_NOTICE_COLLECT = URL_BASE + "notice/collect";
	public static final String URL_ADD_NOTICE_COLLECT = URL_BASE + "notice/addcollect";
	public static final String URL_RECRUIT = URL_BASE + "recruit";
	public static final String URL_RECRUIT_COLLECT = URL_BASE + "recruit/collect";
	public static final String URL_ADD_RECRUIT_COLLECT = URL_BASE + "recruit/addcollect";
	public static final String URL_ABOUT = URL_BASE + "about";
	public static final String MYURL_ADVICE = URL_BASE + "advice";
	public static final String URL_HBG = URL_BASE + "images/haibao/";
	public static final String URL_HEAD = URL_BASE + "images/head/";
	public static final String URL_YI = URL_BASE + "yi.html";
	public static final String URL_YINSI = URL_BASE + "yinsi.html";

	/** Placeholders: the app's own WeChat and QQ ids are not part of this source. */
	public static final String SHARE_WEI_ID = "wx0000000000000000";
	public static final String SHARE_QQ_ID = "1000000000";

	/** Folder of the saved avatars, named userName + ".jpg". */
	public static final String PATH_HEAD = Environment.getExternalStorageDirectory() + "/geza/head/";

	/** Term names, oldest first: index 0 is the first term. */
	public static final String[] TERM = { "大一上学期", "大一下学期", "大二上学期", "大二下学期",
			"大三上学期", "大三下学期", "大四上学期", "大四下学期" };

	/** Item k is week k+1. */
	public static final String[] WEEKS = { "第1周", "第2周", "第3周", "第4周", "第5周", "第6周",
			"第7周", "第8周", "第9周", "第10周", "第11周", "第12周", "第13周", "第14周", "第15周",
			"第16周", "第17周", "第18周", "第19周", "第20周" };

	/** Monday of the first week of term. */
	private static final String TERM_START = "2026-09-07";

	private static final int[] COLORS = { R.drawable.point_circle_color1,
			R.drawable.point_circle_color2, R.drawable.point_circle_color3,
			R.drawable.point_circle_color4, R.drawable.point_circle_color5,
			R.drawable.point_circle_color6, R.drawable.point_circle_color7 };

	/**
	 * This week of term counted from TERM_START, kept within 1..WEEKS.length.
	 */
	public static int getWeek() {
		int week = 1;
		try {
			long start = new SimpleDateFormat("yyyy-MM-dd").parse(TERM_START).getTime();
			week = (int) ((System.currentTimeMillis() - start) / (7L * 24 * 3600 * 1000)) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Math.max(1, Math.min(WEEKS.length, week));
	}

	/**
	 * "bg1".."bg5" pick that background; "" or any other value gives bg4, the default.
	 */
	public static void setBg(String bg, View view) {
		int[] bgs = { R.drawable.bg1big, R.drawable.bg2big, R.drawable.bg3big,
				R.drawable.bg4big, R.drawable.bg5big };
		int res = R.drawable.bg4big;
		for (int i = 0; i < bgs.length; i++) {
			if (bg.equals("bg" + (i + 1))) {
				res = bgs[i];
			}
		}
		view.setBackgroundResource(res);
	}

	/** Checksum of the encrypted user name and password, checked by the server. */
	public static String makeMd5(String userName, String userPass) {
		return md5(userName + userPass + "geza-salt");
	}

	/** Checksum of the encrypted user name for the advice server. */
	public static String makeMd52(String userName) {
		return md5(userName + "geza-advice-salt");
	}

	public static int getRandomColor() {
		return COLORS[(int) (Math.random() * COLORS.length)];
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" as a date header such as "Dec 16,2026".
	 */
	public static String changeTimeFormat(String time) {
		try {
			return new SimpleDateFormat("MMM dd,yyyy", Locale.US).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
	}

	private static String md5(String text) {
		StringBuilder res = new StringBuilder();
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			for (byte b : bytes) {
				res.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res.toString();
	}
}
