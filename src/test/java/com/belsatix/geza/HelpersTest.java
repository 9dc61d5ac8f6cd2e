/*
 * Tests HttpPostDatas.getStringPostParams and JsonParse.getData against the login of Host's local
 * backend: a successful reply gives its body, an unknown path gives 33, and 22 comes back when
 * nothing listens.
 */
package com.belsatix.geza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belsatix.datas.StaticDatas;
import com.belsatix.utils.AESUtil;
import com.belsatix.utils.HttpPostDatas;
import com.belsatix.utils.JsonParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login's transport and reply parser. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private static List<NameValuePair> user(String pass) throws Exception {
		// Both fields are encrypted with AESUtil, and the md5 field is made from the two
		// ciphertexts.
		String n = AESUtil.Encrypt("20120001"), p = AESUtil.Encrypt(pass);
		List<NameValuePair> res = new ArrayList<NameValuePair>();
		res.add(new BasicNameValuePair("userName", n));
		res.add(new BasicNameValuePair("userPass", p));
		res.add(new BasicNameValuePair("md5", StaticDatas.makeMd5(n, p)));
		return res;
	}

	@Test
	public void postGivesTheBodyOn200Else33Or22() throws Exception {
		String base = Host.backend().base();
		String body = HttpPostDatas.getStringPostParams(base + "login", user("123456"));
		assertEquals("张三", JsonParse.getData(body).getString("userTrueName"));
		assertEquals("33", HttpPostDatas.getStringPostParams(base + "nosuch", user("123456")));
		// Port 1 on the loopback address has no listener, so the connection itself fails.
		assertEquals("22", HttpPostDatas.getStringPostParams("http://127.0.0.1:1/", user("123456")));
	}

	@Test
	public void getDataIsNullUnlessSuccess() throws Exception {
		String refused = HttpPostDatas.getStringPostParams(Host.backend().base() + "login", user("wrong"));
		assertEquals("error", new org.json.JSONObject(refused).getString("status"));
		// A refused login is still JSON, but getData gives null unless the status is success; a
		// non-JSON code gives null as well.
		assertNull(JsonParse.getData(refused));
		assertNull(JsonParse.getData("22"));
	}
}
