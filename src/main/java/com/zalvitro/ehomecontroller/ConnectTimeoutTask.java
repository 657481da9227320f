/*
 * Posted by the connection's timeout scheduler; when it runs, it sends the handler message 6, the
 * timeout signal.
 */
package com.zalvitro.ehomecontroller;

final class ConnectTimeoutTask implements Runnable {

	final EhomeConnection owner;

	ConnectTimeoutTask(final EhomeConnection connection) {
		owner = connection;
	}

	@Override
	public final void run() {
		owner.postMessage(6, null, 0);
	}
}
