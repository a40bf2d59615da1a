package com.belvebex.jsb.xmpp;

/**
 * Told when the chat connection changes (XmppClientService.CONNECTED, CONNECTING, DISCONNECTED).
 */
public interface ConnectionStatusCallback {
	void connectionStatusChanged(int connectedState, String reason);
}
