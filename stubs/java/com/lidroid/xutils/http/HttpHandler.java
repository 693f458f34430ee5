// Stand-in for the xUtils library (not served by any registry): a request under way; after cancel() no callback comes.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
