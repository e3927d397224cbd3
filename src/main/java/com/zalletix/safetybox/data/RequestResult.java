/*
 * Outcome of a network request: a link state and the returned text. It reads as NetErro with empty
 * text until a setter changes it.
 */
package com.zalletix.safetybox.data;

public class RequestResult {

	public static enum LinkState {
		Success, NetUnOpne ,NetErro
	};

	public LinkState linkState = LinkState.NetErro;
	public String resultStr = "";

	public LinkState getLinkState() {
		return linkState;
	}

	public void setLinkState(LinkState linkState) {
		this.linkState = linkState;
	}

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}

}
