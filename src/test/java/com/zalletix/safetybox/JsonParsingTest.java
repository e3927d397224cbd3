/*
 * Checks that JNode parses a server answer into typed values reached by dotted paths with array
 * indexes, and that JsonUtil reads numeric strings as ints. The second test feeds bodies JNode
 * must reject and expects a none node for each. For two of them, with RequestErrorUtil bound to a
 * live login activity, the rejection also raises an alert, and the test reads that alert's text
 * back.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.user.UserLoginActivity;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What the app reads out of server answers: jsonlib's value model through JNode paths. */
public class JsonParsingTest extends AppTestBase {

	@Test
	public void valuesKeepTheirTypesAlongPaths() {
		JNode node = new JNode(" {\"a\":{\"b\":[{\"c\":3}]},\"s\":\"x\\u4e2d\\/y\\\"\",\"big\":4294967297,"
				+ "\"f\":1.5,\"e\":2E3,\"id\":\"12\",\"t\":true,\"n\":null,\"list\":[1,\"a\",{\"k\":[]}]} ");
		assertEquals("3", node.getChild("a.b[0].c").getString());
		// The value at a.b[0].c is the number 3, not a string, and getStringToInt still returns 3.
		assertEquals(3, JsonUtil.getStringToInt(node.getChild("a.b[0]"), "c"));
		assertEquals("x中/y\"", node.getChild("s").getString());
		assertEquals(4294967297L, node.getChild("big").getLong());
		assertEquals("1.5", node.getChild("f").getString());
		assertEquals(2000.0, node.getChild("e").getDouble(), 0);
		assertEquals(12, JsonUtil.getStringToInt(node, "id"));
		// An absent key gives 0 instead of throwing.
		assertEquals(0, JsonUtil.getStringToInt(node, "missing"));
		// Here true, null and an index past the end of a one-element array all read as none.
		assertTrue(node.getChild("t").isNone());
		assertTrue(node.getChild("n").isNone());
		assertTrue(node.getChild("a.b[5]").isNone());
		assertEquals(3, node.getChild("list").length());
		// getString on an array returns compact JSON text with no spaces added.
		assertEquals("[1,\"a\",{\"k\":[]}]", node.getChild("list").getString());
	}

	@Test
	public void malformedOrBareAnswersAreNoneAndShowTheirAlert() throws Exception {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// The bodies are: a missing value, a trailing comma, an unquoted key, a bare string, and
		// trailing data after a complete value.
		for (String bad : new String[] {"{\"a\":}", "[1,]", "{a:1}", "\"text\"", "[1] 2"}) {
			assertTrue(bad, new JNode(bad).isNone());
		}
		// The activity is bound before each body, so each alert has a window to show in. The
		// leading-zero number gets the unknown-error text, while the bare code login_pwd_err gets
		// its own wrong-old-password message.
		RequestErrorUtil.setCurrentActivity(activity);
		assertTrue(new JNode("{\"a\":01}").isNone());
		assertEquals("未知错误", dialogText(R.id.alter_dialog_info));
		RequestErrorUtil.setCurrentActivity(activity);
		assertTrue(new JNode("login_pwd_err").isNone());
		assertEquals("原密码错误", dialogText(R.id.alter_dialog_info));
	}
}
