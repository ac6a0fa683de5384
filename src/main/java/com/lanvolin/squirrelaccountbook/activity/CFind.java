/*
 * Builds and logs the page address for a FindActivity web screen. A signed-in user is identified
 * by token, anyone else by device id. Both cases append the OS flag, the app's version name and a
 * fixed package version.
 */
package com.lanvolin.squirrelaccountbook.activity;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.HostManager;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class CFind extends FindActivity {
    @Override
    protected String getUrl()
    {
        UserInfo singlton = UserInfo.getCurUserInfo(this);
        // Each resolved base already ends with its query key, so the token or device id is
        // appended directly after it.
        String url = (singlton == null ?
                HostManager.resolve("http://www.find-host.example:10889/app/m/find_static/Find.jhtml?mobileId=")
                        + CommonUtils.getDeviceId()
                        : HostManager.resolve("http://www.find-host.example:10889/app/m/find_static/Find.jhtml?token=") + singlton
                .getUserToken())
                + "&os=1&appVersion=" + CommonUtils.getPackageInfo2().versionName
                + "&packageVersion=3";

        CommonUtils.ignoreText("url=" + url);
        return url;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CommonUtils.ignoreText(this.getClass().getSimpleName() + ":desotry");
    }
}
