// Stand-in for the Umeng push SDK: the agent the app configures; the push service itself is not
// here, so a message arrives when something hands it to getMessageHandler().
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {
	private static PushAgent sPushAgent;
	private final TagManager tagManager = new TagManager();
	private UmengMessageHandler messageHandler = new UmengMessageHandler();

	public static synchronized PushAgent getInstance(Context context) {
		if (sPushAgent == null) {
			sPushAgent = new PushAgent();
		}
		return sPushAgent;
	}

	public void setDebugMode(boolean debug) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	/**
	 * Registers nothing, unlike the Umeng SDK's enable.
	 */
	public void enable() {
	}

	public void onAppStart() {
	}

	public TagManager getTagManager() {
		return tagManager;
	}
}
