/*
 * Turns link strings into screens. A link starting with "http" is opened in WebViewActivity, with
 * the link passed as the "link" extra. A link starting with "ss:", "SS:" or "songshu::" has that
 * prefix replaced with the app's manager action namespace, and the intent is limited to this app's
 * package. openLink starts that intent, and buildLinkIntent returns it, or null for empty or
 * unknown links. getActivityForLink and getActivityForScheme instead match fixed link names to
 * activity classes and return null when nothing matches.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.BudgetSetActivity;
import com.lanvolin.squirrelaccountbook.activity.EmailActivity;
import com.lanvolin.squirrelaccountbook.activity.FeedBackActivity;
import com.lanvolin.squirrelaccountbook.activity.FindActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.PhoneActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.WebViewActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;

public class LinkRouter {
    /**
     * Created on first use by getInstance; the constructor is private, so getInstance is the only
     * way to get an instance.
     */
    private static LinkRouter instance;

    public static LinkRouter getInstance() {
        if (instance == null) {
            synchronized (LinkRouter.class) {
                if (instance == null) {
                    instance = new LinkRouter();
                }
            }
        }
        return instance;
    }

    private LinkRouter() {
    }

    /**
     * A web link opens WebViewActivity, as getActivityForLink names it. Empty links and links with
     * any other prefix are ignored. "SS:zhuye" becomes the action
     * "com.lanvolin.squirrelaccountbook.manager.zhuye". replace() rewrites every occurrence, not only
     * the prefix. A "ss:" link is mapped the same way as "SS:".
     */
    public void openLink(Context context, String link) {
        if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("link", link));
            return;
        }
        if (TextUtils.isEmpty(link)
                || !(link.startsWith("ss:")
                || link.startsWith("SS:")
                || link.startsWith("songshu::"))) {
            return;
        }

        // The "SS:" replacement is computed first and then overwritten for the other two prefixes.
        // "songshu::jizhang" ends up as the action
        // "com.lanvolin.squirrelaccountbook.manager.jizhang".
        String action = link.replace("SS:", "com.lanvolin.squirrelaccountbook.manager.");
        if (link.startsWith("ss:")) {
            action = link.replace("ss:", "com.lanvolin.squirrelaccountbook.manager.");
        }
        if (link.startsWith("songshu::")) {
            action = link.replace("songshu::", "com.lanvolin.squirrelaccountbook.manager.");
        }
        Intent intent = new Intent(action);
        intent.putExtra("link", link);
        // Only activities in this app can receive the action. If none declares it, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Builds the same intent that openLink would start, without starting it. Callers must handle
     * the null that comes back for empty links or unknown prefixes.
     */
    public Intent buildLinkIntent(Context context, String link) {
        if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
            return new Intent(context, WebViewActivity.class).putExtra("link", link);
        }
        if (TextUtils.isEmpty(link) || !(link.startsWith("ss:") || link.startsWith("SS:") || link.startsWith("songshu::"))) {
            return null;
        }
        String action = link.replace("SS:", "com.lanvolin.squirrelaccountbook.manager.");
        if (link.startsWith("ss:")) {
            action = link.replace("ss:", "com.lanvolin.squirrelaccountbook.manager.");
        }
        if (link.startsWith("songshu::")) {
            action = link.replace("songshu::", "com.lanvolin.squirrelaccountbook.manager.");
        }
        Intent intent = new Intent(action);
        intent.putExtra("link", link);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    //'SS:'方式
    public Class getActivityForLink(String link) {
        Class cls = null;
        if (link.startsWith("SS:")) {
            if (link.equals("SS:jizhang")) {
                cls = AccountInputActivity.class;
            } else if (link.equals("SS:zhuye")) {
                cls = HomeActivity.class;
            } else if (link.equals("SS:faxian")) {
                cls = FindActivity.class;
            } else if (link.equals("SS:denglu")) {
                // The login screen is returned only when no user is signed in. With a signed-in
                // user, "SS:denglu" returns null.
                UserInfo userInfo = UserInfo.getCurUserInfo(MeApplication.getInstance());
                if (userInfo == null) {
                    cls = LoginActivity.class;
                }
            } else if (link.equals("SS:shezhi")) {
                cls = SettingActivity.class;
            } else if (link.equals("SS:fankui")) {
                cls = FeedBackActivity.class;
            } else if (link.equals("SS:yusuanshezhi")) {
                cls = BudgetSetActivity.class;
            } else if (link.equals("SS:youjianbangding")) {
                cls = EmailActivity.class;
            } else if (link.equals("SS:shoujibangding")) {
                cls = PhoneActivity.class;
            }
        } else if (link.startsWith("http")) {
            cls = WebViewActivity.class;
        }
        return cls;
    }

    //Scheme方式
    public Class getActivityForScheme(String link) {
        Class cls = null;
        if (link.equals("songshu::jizhang")) {
            cls = AccountInputActivity.class;
        } else if (link.equals("songshu::zhuye")) {
            cls = HomeActivity.class;
        } else if (link.equals("songshu::faxian")) {
            cls = FindActivity.class;
        } else if (link.equals("songshu::denglu")) {
            UserInfo userInfo = UserInfo.getCurUserInfo(MeApplication.getInstance());
            if (userInfo == null) {
                cls = LoginActivity.class;
            }
        } else if (link.equals("songshu::shezhi")) {
            cls = SettingActivity.class;
        }
        return cls;
    }
}
