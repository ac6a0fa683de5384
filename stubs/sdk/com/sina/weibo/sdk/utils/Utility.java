// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the id maker for shared objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
