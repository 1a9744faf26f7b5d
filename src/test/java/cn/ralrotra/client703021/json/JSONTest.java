package cn.ralrotra.client703021.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.junit.Test;

public class JSONTest {

	private static final String REPLY = "{\"StatusInfo\":{\"Status\":1,\"Version\":\"2\",\"NoRetry\":\"TRUE\"},"
			+ "\"Items\":[{\"ID\":12,\"Title\":\"a\"},{\"ID\":9876543210,\"Price\":1.5}],\"Empty\":[],"
			+ "\"Note\":null,\"Flag\":false}";

	@Test
	public void readsNestedValuesWithOldCoercions() throws Exception {
		JSONObject o = new JSONObject(REPLY);
		JSONObject status = o.getJSONObject("StatusInfo");
		assertEquals("1", status.getString("Status"));
		assertEquals(2, status.getInt("Version"));
		assertTrue(status.getBoolean("NoRetry"));
		assertFalse(o.getBoolean("Flag"));
		assertEquals("false", o.getString("Flag"));
		JSONArray items = o.getJSONArray("Items");
		assertEquals(2, items.length());
		assertEquals("a", items.getJSONObject(0).getString("Title"));
		assertEquals("12", items.getJSONObject(0).getString("ID"));
		assertEquals(9876543210L, items.getJSONObject(1).getLong("ID"));
		assertEquals("1.5", items.getJSONObject(1).getString("Price"));
		assertEquals(0, o.getJSONArray("Empty").length());
		assertTrue(o.has("Note"));
		assertEquals("null", o.getString("Note"));
		assertFalse(o.has("Missing"));
	}

	@Test
	public void missingKeysWrongTypesAndBadTextThrow() throws Exception {
		JSONObject o = new JSONObject(REPLY);
		String[] bad = { "Missing", "Flag", "Items" };
		for (int i = 0; i < bad.length; i++) {
			try {
				if (i == 0) o.getString(bad[i]);
				if (i == 1) o.getJSONObject(bad[i]);
				if (i == 2) o.getInt(bad[i]);
				fail(bad[i]);
			} catch (JSONException expected) {
			}
		}
		try {
			o.getJSONArray("Items").getJSONObject(2);
			fail("index");
		} catch (JSONException expected) {
		}
		String[] texts = { "<html>", "{\"a\":1", "{\"a\" 1}", "{\"a\":\"x}", "" };
		for (String t : texts) {
			try {
				new JSONObject(t);
				fail(t);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void toStringParsesBackWithEscapes() throws Exception {
		String tricky = "say \"hi\"\n\tpath\\x /\u0001 \u4e2d\u6587 \u2028";
		JSONObject o = new JSONObject("{\"T\":\"say \\\"hi\\\"\\n\\tpath\\\\x \\/\\u0001 \u4e2d\\u6587 \\u2028\","
				+ "\"L\":[{\"N\":-3}],\"B\":true,\"Z\":null}");
		assertEquals(tricky, o.getString("T"));
		String text = o.toString();
		assertFalse(text.contains("\n"));
		JSONObject back = new JSONObject(text);
		assertEquals(tricky, back.getString("T"));
		assertEquals(-3, back.getJSONArray("L").getJSONObject(0).getInt("N"));
		assertTrue(back.getBoolean("B"));
		assertEquals("null", back.getString("Z"));
		assertEquals(text, back.toString());
	}

	@Test
	public void readerTokenerReadsUtf8Stream() throws Exception {
		byte[] bytes = ("  {\"Name\" : \"\u8ffd\u4e00\u8ffd\", \"A\" : [ { } ] }").getBytes("UTF-8");
		JSONObject o = new JSONObject(new JSONTokener(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8")));
		assertEquals("\u8ffd\u4e00\u8ffd", o.getString("Name"));
		assertEquals(1, o.getJSONArray("A").length());
		assertEquals("{\"Name\":\"\u8ffd\u4e00\u8ffd\",\"A\":[{}]}", o.toString());
	}
}
