package com.lanvolin.squirrelaccountbook.network;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

public class HostManager {

    private String[] hostUrls = {"http://api.ledgerapp-net.example:10889/ledgerapp/API.jhtml","http://api.ledgerapp-comcn.example:10889/ledgerapp/API.jhtml","http://bk.ledgerapp-net.example:10889/ledgerapp/API.jhtml","http://api.ledgerapp-cn.example:10889/ledgerapp/API.jhtml"};
    private int hostIndex = 0;
    private static volatile HostManager instance;

    // 单例模式实现
    private HostManager() {
    }

    public static HostManager getInstance() {
        if (instance == null) {
            synchronized (HostManager.class) {
                if (instance == null) {
                    instance = new HostManager();
                }
            }
        }
        return instance;
    }

    public String getCurrentHost() {
        if (hostIndex >= 0 && hostIndex < hostUrls.length) {
            return resolve(hostUrls[hostIndex]);
        }
        return resolve(hostUrls[0]);
    }

    /**
     * The setting "server" (e.g. http://127.0.0.1:10889) points the server and the web pages at
     * that address in place of the one written in the code; unset, the code's own addresses stay.
     */
    public static String resolve(String url) {
        String server = SharedPrefsUtil.getInstance(MeApplication.getInstance()).getString("server");
        return server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public synchronized void nextHost() {

        hostIndex += 1;
    }

    public synchronized boolean isExhausted() {
        //  一轮尝试后结束
        return hostIndex < 0 || hostIndex >= hostUrls.length;
    }

}
