package com.belvebex.jsb;

import stubserver.BackendServer;

/**
 * Starts the stand-in backend on a free port and points the app's server settings at it.
 */
public final class TestServer {
    private TestServer() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        MyApplication.apiHost = server.url();
        MyApplication.uploadHost = server.url() + "upload";
        MyApplication.prize_exchange_url = server.url() + "prize/exchange?id=";
        return server;
    }
}
