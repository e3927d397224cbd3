// Stand-in for the Umeng push SDK: the device's push tags, kept in memory.
package com.umeng.message.tag;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
	private final Set<String> tags = new LinkedHashSet<String>();

	public static class Result {
		private final String status;

		Result(String status) {
			this.status = status;
		}

		@Override
		public String toString() {
			return status;
		}
	}

	/**
	 * Kept in memory and every call succeeds, where the SDK calls its server.
	 */
	public synchronized Result add(String... tags) throws Exception {
		this.tags.addAll(Arrays.asList(tags));
		return new Result("ok " + this.tags);
	}

	public synchronized Result delete(String... tags) throws Exception {
		this.tags.removeAll(Arrays.asList(tags));
		return new Result("ok " + this.tags);
	}

	public synchronized Result reset() throws Exception {
		tags.clear();
		return new Result("ok []");
	}
}
