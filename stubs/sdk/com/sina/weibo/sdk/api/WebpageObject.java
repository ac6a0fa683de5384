// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the web page a share message points to.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;

    // Nothing is shared, so the thumbnail is not kept.
    public void setThumbImage(Bitmap bitmap) {
    }
}
