/*
 * Checks how HttpRequest.getUnencryptPostRequest maps the outcome of a form POST onto
 * RequestResult's link state. A handled path gives Success with the answer body, an unknown path
 * or an unreachable port gives NetErro, and no connected network gives NetUnOpne. Every test posts
 * the same login form and reads only getLinkState and getResultStr, so the three states are told
 * apart by the target URL and the shadowed connectivity alone.
 */
package com.zalletix.safetybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.net.HttpRequest;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The three link states every request class reacts to. */
public class HttpRequestTest extends AppTestBase {
	/**
	 * Shared by all three tests. The explicit type argument on asList makes the list's element
	 * type NameValuePair, which matches the request's parameter type.
	 */
	private final List<NameValuePair> login = Arrays.<NameValuePair>asList(
			new BasicNameValuePair("Username", "13800000001"), new BasicNameValuePair("Password", "123456"));

	@Test
	public void answerOnHttp200IsSuccessWithTheBody() {
		RequestResult r = HttpRequest.getUnencryptPostRequest(MyApplication.BASE_URL + "User/Login", login);
		assertEquals(RequestResult.LinkState.Success, r.getLinkState());
		// The body is checked only by its prefix, so extra fields after the user id do not break
		// the test.
		assertTrue(r.getResultStr().startsWith("{\"User\":{\"UserID\":1"));
	}

	@Test
	public void otherStatusOrNoServerIsNetErro() {
		assertEquals(RequestResult.LinkState.NetErro,
				HttpRequest.getUnencryptPostRequest(MyApplication.BASE_URL + "No/Such", login).getLinkState());
		// Nothing normally listens on port 1 of the loopback address, so the connection itself
		// fails instead of returning a status. That failure is expected to land in the same
		// NetErro state as a non-200 answer.
		assertEquals(RequestResult.LinkState.NetErro,
				HttpRequest.getUnencryptPostRequest("http://127.0.0.1:1/safety/index.php/User/Login", login).getLinkState());
	}

	@Test
	public void noConnectedNetworkIsNetUnOpne() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi‑Fi and mobile are marked DISCONNECTED, so whichever of the two the request looks
		// at, it finds no connected network.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		RequestResult r = HttpRequest.getUnencryptPostRequest(MyApplication.BASE_URL + "User/Login", login);
		assertEquals(RequestResult.LinkState.NetUnOpne, r.getLinkState());
	}
}
