/*
 * Runs the chat connection as a sticky service, which clients bind to in order to get the service
 * object. Login reports CONNECTING and then, on a new thread, drops any earlier connection. It
 * builds a connection to the configured host and port for the given account with security mode
 * disabled, connects, logs in, and reports CONNECTED, or DISCONNECTED with the exception message.
 * Status reports are posted to the main looper and go to the one callback registered when they are
 * delivered, if there is one. Destroying the service disconnects on a background thread.
 */
package com.belvebex.jsb.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.belvebex.jsb.MyApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.net.InetAddress;

/**
 * The chat connection (XMPP, Smack) of the logged-in user; started, and bound by MainActivity.
 */
public class XmppClientService extends Service {

	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int DISCONNECTED = -1;

	private final IBinder binder = new XmppBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ConnectionStatusCallback callback;
	private XMPPTCPConnection connection;

	public class XmppBinder extends Binder {
		public XmppClientService getService() {
			return XmppClientService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	public void registerConnectionStatusCallback(ConnectionStatusCallback cb) {
		callback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		callback = null;
	}

	/**
	 * Connects to the chat server (settings xmpp_host, xmpp_port) and logs in, off the main thread.
	 */
	public void Login(final String account, final String password) {
		status(CONNECTING, "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					disconnect();
					XMPPTCPConnection conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
							.setXmppDomain(XmppConstants.HOST_NAME)
							.setHostAddress(InetAddress.getByName(MyApplication.xmppHost))
							.setPort(MyApplication.xmppPort)
							.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
							.setUsernameAndPassword(account, password)
							.setResource("jsb")
							.build());
					// Stored before connecting, so a later Login or onDestroy can disconnect it
					// even while this attempt is still connecting or after it has failed.
					connection = conn;
					conn.connect().login();
					status(CONNECTED, "");
				} catch (Exception e) {
					Log.e("XmppClientService", "login failed", e);
					// String.valueOf turns a null message into the text "null" instead of passing
					// null on.
					status(DISCONNECTED, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private synchronized void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	private void status(final int state, final String reason) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.connectionStatusChanged(state, reason);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		new Thread(new Runnable() {
			@Override
			public void run() {
				disconnect();
			}
		}).start();
	}
}
