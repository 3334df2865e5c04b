package backend;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** 登录: 经 hosts 文件到本机替身, 手机号和密码换 token, token 再用于 http 与 https 接口 */
public class BackendLoginTest {

	@BeforeClass
	public static void start() throws Exception {
		Backend.start();
	}

	static JSONObject post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		String login = "http://portal.example/api/customer/userLogin";
		JSONObject bad = post(login, "{\"params\":{\"loginName\":\"13800138000\",\"password\":\"000000\",\"xingeToken\":\"\"}}");
		assertEquals("0", bad.getString("status"));

		JSONObject ok = post(login, "{\"params\":{\"loginName\":\"13800138000\",\"password\":\"123456\",\"xingeToken\":\"\"}}");
		assertEquals("1", ok.getString("status"));
		JSONObject user = ok.getJSONObject("data");
		assertEquals("10001", user.getString("contactId"));
		assertEquals("东大门", user.getJSONArray("projectDoorList").getJSONObject(0).getString("DOOR_NAME"));
		String token = user.getString("token");

		JSONObject me = post("http://pm.example:8098/xt/app/fetch.app", "{\"T\":\"" + token + "\",\"mt\":\"contactInfoService\",\"newType\":\"1\"}");
		assertEquals("0", me.getString("r"));
		assertEquals("10001", me.getJSONObject("mo").getJSONArray("d").getJSONObject(0).getString("c"));
		assertEquals("2", post("http://pm.example:8098/xt/app/fetch.app", "{\"T\":\"stale\",\"mt\":\"contactInfoService\"}").getString("r"));

		JSONObject team = post("https://api.example/api/team/getTeam", "{\"params\":{\"projectId\":\"201\",\"contactId\":\"10001\"},\"token\":\"" + token + "\"}");
		assertEquals(1, team.getInt("status"));
		assertEquals("周管家", team.getJSONArray("data").getJSONObject(0).getString("name"));
	}
}
