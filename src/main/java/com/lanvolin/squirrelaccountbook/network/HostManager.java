package com.lanvolin.squirrelaccountbook.network;

public class HostManager {

    private String[] hostUrls = {"http://api.ledgerapp-net.example:10889/ledgerapp/API.jhtml","http://api.ledgerapp-comcn.example:10889/ledgerapp/API.jhtml","http://bk.ledgerapp-net.example:10889/ledgerapp/API.jhtml","http://api.ledgerapp-cn.example:10889/ledgerapp/API.jhtml"};
    private int hostIndex = 0;
    private static HostManager instance;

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
            return hostUrls[hostIndex];
        }
        return hostUrls[0];
    }

    public synchronized void nextHost() {

        hostIndex += 1;
    }

    public synchronized boolean isExhausted() {
        //  一轮尝试后结束
        return hostIndex < 0 || hostIndex >= hostUrls.length;
    }

}
