/*
 * Reads an int array of request codes from the intent's "id" extra and, for each code in turn,
 * builds an ApiRequest tagged with that code and sends it through the base class. Request fields
 * come from the stored UserInfo, SharedPrefsUtil keys, device and package data, or files on
 * external storage. Responses come back through onSuccess and onFailure keyed on the same code,
 * where they update the stored user, set preference flags or remove sent data. Codes with no case
 * are ignored, and a missing or empty array sends nothing.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.Intent;
import android.os.Environment;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 携带参数信息，通过网络请求的形式上传到服务器
 */
public class AppUploadService extends BaseRequest {

    /**
     * Set from each handled intent and read only by uploadPendingData, so that method must run
     * after onHandleIntent has filled it.
     */
    private int[] requestCodes;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            requestCodes = intent.getIntArrayExtra("id");
            // A missing extra gives null, and both null and an empty array end the intent with no
            // requests.
            if (requestCodes == null || requestCodes.length == 0) {
                return;
            }
            uploadPendingData();
        }
    }


    public void uploadPendingData() {
        // Codes are handled in array order and duplicates are not merged: {1000, 1041, 1000} sends
        // device info, then the push token, then device info again.
        for (int i = 0; i < requestCodes.length; i++) {
            int requestCode = requestCodes[i];
            switch (requestCode) {
                case 1003:
                    // 上传用户登录信息
                    uploadAccountLogin();
                    break;
                case 1009:
                    // 上传图片
                    uploadUserPhoto();
                    break;
                case 1000:
                    // 上传设备详细信息
                    uploadDeviceInfo();
                    break;
                case 1034:
                    // 用户设置自动发送账单
                    uploadAutoCountSetting();
                    break;
                case 1041:
                    // 上传推送的TOKEN到服务器
                    uploadPushToken();
                    break;
                case 1042:
                    uploadCrashLogs();
                    break;
                case 1010:
                    uploadUserInfo();
                    break;
                case 1024:
                    // 上传图片密码
                    uploadImagePassword();
                    break;
                case 2260:
                    uploadCategoryOrder();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 上传图片密码
     */
    private void uploadImagePassword() {
        // Without a stored user nothing is sent; the same guard opens most of the user-based
        // uploads below.
        if (UserInfo.getCurUserInfo(this) == null) {
            return;
        }
        ApiRequest request = new ApiRequest(1024);
        request.addNVP("imgpwd", UserInfo.getCurUserInfo(this).getGRPAssword());
        request.addNVP("insertTime", System.currentTimeMillis());
        request.addNVP("uuid", CommonUtils.generateUuid());
        sendRequest(request);
    }

    /**
     * 上传修改用户信息
     */
    private void uploadUserInfo() {
        if (UserInfo.getCurUserInfo(this) == null) {
            return;
        }
        ApiRequest request = new ApiRequest(1010);
        request.addNVP("id", UserInfo.getCurUserInfo(this).getId());
        request.addNVP("name", UserInfo.getCurUserInfo(this).getName());
        sendRequest(request);
    }


    /**
     * 用户登录账号
     */
    private void uploadAccountLogin() {
        UserInfo mUserInfo = UserInfo.getCurUserInfo(this);
        if (mUserInfo == null) {
            return;
        }
        // Login is skipped when CommonUtils.getNetworkType() returns -1.
        if (CommonUtils.getNetworkType() == -1) {
            return;
        }


        // 仅在尚未完成首次登录时上传
        if (!prefs.getBoolean("IsFirstLogin")) {
            UserInfo userInfo = UserInfo.getCurUserInfo(this);
            // The stored user is cleared before the request, and its mobile and password are read
            // from the local copy. A successful response stores a new UserInfo; a failure or a
            // non-zero result leaves it cleared.
            UserInfo.setCurUserInfo(this, null);
            ApiRequest request = new ApiRequest(1003);
            request.addNVP("phoneCode", userInfo.getMobile());
            request.addNVP("pwd", userInfo.getPassword());
            request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
            request.addNVP("systemVersion", "Android" + android.os.Build.VERSION.RELEASE);
            sendRequest(request);
        }
    }


    /**
     * 设置自动发送
     */
    private void uploadAutoCountSetting() {
        if (UserInfo.getCurUserInfo(this) == null) {
            return;
        }
        ApiRequest request = new ApiRequest(1034);
        request.addNVP("autoCount", UserInfo.getCurUserInfo(this).getAutoSend());
        sendRequest(request);
    }


    /**
     * 上传用户设备的详细信息
     */
    private void uploadDeviceInfo() {
        // No user check here, so device info is sent even when nobody is logged in; onSuccess
        // marks sendimeiSuccess on result 0 or 4.
        ApiRequest request = new ApiRequest(1000);
        request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
        request.addNVP("systemVersion", "Android" + android.os.Build.VERSION.RELEASE);
        request.addNVP("packageVersion", 3);
        sendRequest(request);
    }


    /**
     * 上传用户的PushToken
     */
    private void uploadPushToken() {
        // The token is read from the "push" preference; an empty one sends nothing, and a result
        // of 0 sets sendXGTokenSuccess.
        String token = prefs.getString("push");
        if (CommonUtils.isEmpty(token)) {
            return;
        }
        ApiRequest request = new ApiRequest(1041);
        request.addNVP("pushToken", token);
        sendRequest(request);
    }


    /**
     * 上传用户头像的照片
     */
    private void uploadUserPhoto() {
        if (UserInfo.getCurUserInfo(this) == null) {
            return;
        }
        ApiRequest request = new ApiRequest(1009);
        UserInfo mUserInfo = UserInfo.getCurUserInfo(this);
        request.addNVP("id", mUserInfo.getId());
        // A missing local image file returns before sending, so no request goes out without the
        // "photo" part.
        File f = new File(mUserInfo.getLocalImagePath());
        if (f.exists()) {
            request.addFile("photo", f);
        } else {
            return;
        }
        // Unlike the other uploads this goes through sendRequestAsync, which uses
        // ApiManager.upload instead of sendOnce.
        sendRequestAsync(request);
    }


    /**
     * 上传崩溃日志
     */
    private void uploadCrashLogs() {
        // Crash logs are sent only when CommonUtils.getNetworkType() returns 1.
        if (CommonUtils.getNetworkType() != 1) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "/Songshu/Crash");
        if (!dir.exists()) {
            return;
        }

        // listFiles returns null when the path cannot be listed, which is handled like an empty
        // folder.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Each file becomes its own 1042 request holding the whole file read into memory.
        for (File file : files) {
            if (file == null) {
                continue;
            }
            if (!file.exists()) {
                continue;
            }
            FileInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new ByteArrayOutputStream();

                int len = 1024;
                byte[] buffer = new byte[len];
                int num;
                while ((num = in.read(buffer)) != -1) {
                    out.write(buffer, 0, num);
                    out.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A read error skips the file even though out is set; finally still closes both
                // streams before the loop moves on.
                continue;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // A non-null out here means the file was read to the end.
            if (out != null) {
                ApiRequest request = new ApiRequest(1042);
                request.addNVP("mobileId", CommonUtils.getDeviceId());
                // With no stored user the token and contact go out as empty strings.
                request.addNVP("token", UserInfo.getCurUserInfo(this) == null ? "" : UserInfo.getCurUserInfo(this).getUserToken());
                // The bytes are turned into text with the platform default charset.
                request.addNVP("content", out.toString());
                request.addNVP("contact", UserInfo.getCurUserInfo(this) == null ? "" : UserInfo.getCurUserInfo(this).getMobile());
                request.addNVP("insertTime", System.currentTimeMillis());
                request.addNVP("type", 1);
                sendRequest(request);

                // The file is deleted right after sendRequest is called, without waiting for a
                // response; the 1042 branch of onSuccess does nothing.
                file.delete();
            }
        }
    }


    /**
     * 帐本排序上传
     */
    public void uploadCategoryOrder() {
        if (UserInfo.getCurUserInfo(this) == null) {
            return;
        }
        // The order is kept per user under "categoryorder_" plus the user id, as the text of a
        // JSON array.
        String categoryorder = prefs.getString("categoryorder_" + UserInfo.getCurUserInfo(this).getId());

        if (categoryorder == null || categoryorder.equals("")) {
            return;
        }

        try {
            // Text that is not a JSON array throws here, so nothing is sent and the stored key
            // stays for a later run.
            JSONArray array = new JSONArray(categoryorder);
            ApiRequest request = new ApiRequest(2260);
            request.addNVP("bookCategoryOrderList", array);
            sendRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSuccess(int requestCode, JSONObject responseMsg) {
        // A login result of 0 builds a fresh UserInfo from the "data" object, with an empty local
        // image path, and stores it before loading the default book and starting sync.
        if (requestCode == 1003) {
            if (responseMsg.optInt("result") == 0) {
                JSONObject objData = responseMsg.optJSONObject("data");
                UserInfo mUserInfo = new UserInfo();
                mUserInfo.setId(objData.optInt("id"));
                mUserInfo.setPassword(objData.optString("pwd"));
                mUserInfo.setName(objData.optString("name"));
                mUserInfo.setRomoteImagePath(objData.optString("photoURL"));
                mUserInfo.setUserToken(objData.optString("token"));
                mUserInfo.setMobile(objData.optString("phoneCode"));
                mUserInfo.setLocalImagePath("");
                mUserInfo.setEmail(objData.optString("email"));
                mUserInfo.setAutoSend(objData.optInt("autoCount"));
                mUserInfo.setWifiBackup(objData.optInt("wifi"));
                UserInfo.setCurUserInfo(this, mUserInfo);
                // Marks first login as done so uploadAccountLogin will not send again.
                prefs.putBoolean2("IsFirstLogin", true);
                MeApplication.getInstance().loadDefaultBook();
                MeApplication.getInstance().startSyncService();
            } else {
                // Any non-zero login result shows a message through the handler, keeps the user
                // cleared and reloads the default book.
                showMessage("数据迁移成功，为了您的数据安全，请您重新登录...");
                UserInfo.setCurUserInfo(this, null);
                MeApplication.getInstance().loadDefaultBook();
            }
        } else if (requestCode == 1034) {
            if (responseMsg.optInt("result") == 0 && UserInfo.getCurUserInfo(this) != null) {
                // The message follows the value stored on the user, not the response: an autoSend
                // of 0 gives the monthly-send text, any other value the stop text.
                if (UserInfo.getCurUserInfo(this).getAutoSend() == 0) {
                    showMessage("设置成功，我们会每月1号向您的邮箱自动发送账单");
                } else {
                    showMessage("设置成功，我们将不会给您继续发送账单");
                }
            }
        } else if (requestCode == 1000) {
            if (responseMsg.optInt("result") == 0 || responseMsg.optInt("result") == 4) {
                //上传成功后，将SharedPreferences中的标志修改一下
                prefs.putBoolean2("sendimeiSuccess", true);
            }
        } else if (requestCode == 1041) {
            if (responseMsg.optInt("result") == 0) {
                prefs.putBoolean2("sendXGTokenSuccess", true);
            }
        } else if (requestCode == 1009) {
            if (responseMsg.optInt("result") == 0) {
                JSONObject objData = responseMsg.optJSONObject("data");
                // The remote photo path is stored only when the response has "data" and a user is
                // still stored.
                if (objData != null && UserInfo.getCurUserInfo(this) != null) {
                    UserInfo mUserInfo = UserInfo.getCurUserInfo(this);
                    mUserInfo.setRomoteImagePath(objData.optString("photoURL"));
                    UserInfo.setCurUserInfo(this, mUserInfo);
                }
            }
        } else if (requestCode == 1042) {

        } else if (requestCode == 1010) {

        } else if (requestCode == 2260) {
            if (responseMsg.optInt("result") == 0) {
                if (UserInfo.getCurUserInfo(this) == null) {
                    return;
                }
                // The key is removed only after a result of 0, so a failed upload is retried by
                // the next 2260 request.
                prefs.remove("categoryorder_" + UserInfo.getCurUserInfo(this).getId());
            }
        }
    }

    @Override
    public void onFailure(int requestCode, JSONObject responseMsg) {
        // Only a failed login has a failure action; failures for every other code are ignored.
        if (requestCode == 1003) {
            UserInfo.setCurUserInfo(this, null);
            MeApplication.getInstance().loadDefaultBook();
        }
    }

}
