/*
 * Sends request 1992 with no parameters for each non-null intent, then checks local sync flags
 * against the server's answer. On a result of 0 it walks five uuid lists from the response and,
 * for each non-empty list, first sets isUpdate to 0 on all of the current user's rows in the
 * matching table. It then sets isUpdate to 1 on each row whose uuid is listed and whose local
 * updateTime is not later than the remote one. It stores the check outcome on the current UserInfo
 * and sends a local broadcast with the message text; every failure path stores 0 and reports
 * failure.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据校验服务
 */
public class DateCheckedService extends BaseRequest {


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // No extras are read, so any intent starts the same check.
            startDataCheck();
        }
    }

    public void startDataCheck() {
        ApiRequest request = new ApiRequest(1992);
        sendRequest(request);
    }

    @Override
    public void onSuccess(int requestCode, JSONObject responseMsg) {
        try {
            if (responseMsg.optInt("result") == 0) {
                JSONObject dataObj = responseMsg.optJSONObject("data");
                // optJSONArray gives null for a missing or non-array key, which the length checks
                // below treat like an empty list.
                JSONArray bookUuids = dataObj.optJSONArray("bookUuids");
                JSONArray accountUuids = dataObj.optJSONArray("accountsUuids");
                JSONArray categoryUuids = dataObj.optJSONArray("categoryUuids");
                JSONArray labelUuids = dataObj.optJSONArray("labelUuids");
                JSONArray bookCategoryUuids = dataObj.optJSONArray("bookCategoryUuids");

                //主要处理账本数据
                //首先将账本的数据的isUpdate全部置为0
                ContentValues cv0 = new ContentValues();
                cv0.put("isUpdate", 0);
                // The same two ContentValues are reused for all five tables, since each update
                // writes only isUpdate.
                ContentValues cv1 = new ContentValues();
                cv1.put("isUpdate", 1);
                // An empty or missing list leaves that table's isUpdate values as they are rather
                // than clearing them.
                if (bookUuids != null && bookUuids.length() != 0) {
                    //说明远程有数据
                    database.update2("ACCOUNTBOOK", cv0, "userId=?", new String[]{CommonUtils.getCurrentUserId() + ""});
                    for (int i = 0; i < bookUuids.length(); i++) {
                        // A non-object element makes getJSONObject throw, which jumps to the catch
                        // below and reports failure; updates already made to tables stay in place.
                        JSONObject bookObj = bookUuids.getJSONObject(i);
                        if (bookObj == null) {
                            continue;
                        }
                        String uuid = bookObj.optString("uuid");
                        String updateTime = bookObj.optString("updateTime");
                        // optString returns an empty string for a missing uuid, so such entries
                        // are skipped.
                        if (CommonUtils.isEmpty(uuid)) {
                            continue;
                        }
                        //uuid相同且本地updateTime不晚于远程时，将isUpdate置为1
                        database.update2("ACCOUNTBOOK", cv1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                    }
                }
                if (accountUuids != null && accountUuids.length() != 0) {
                    database.update2("ACCOUNT", cv0, "userId=?", new String[]{CommonUtils.getCurrentUserId() + ""});
                    for (int i = 0; i < accountUuids.length(); i++) {
                        JSONObject accountObj = accountUuids.getJSONObject(i);
                        if (accountObj == null) {
                            continue;
                        }
                        String uuid = accountObj.optString("uuid");
                        String updateTime = accountObj.optString("updateTime");
                        if (CommonUtils.isEmpty(uuid)) {
                            continue;
                        }
                        database.update2("ACCOUNT", cv1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                    }
                }
                if (categoryUuids != null && categoryUuids.length() != 0) {
                    database.update2("CATEGORY", cv0, "userId=?", new String[]{CommonUtils.getCurrentUserId() + ""});
                    for (int i = 0; i < categoryUuids.length(); i++) {
                        JSONObject categoryObj = categoryUuids.getJSONObject(i);
                        if (categoryObj == null) {
                            continue;
                        }
                        String uuid = categoryObj.optString("uuid");
                        String updateTime = categoryObj.optString("updateTime");
                        if (CommonUtils.isEmpty(uuid)) {
                            continue;
                        }
                        database.update2("CATEGORY", cv1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                    }
                }
                if (labelUuids != null && labelUuids.length() != 0) {
                    database.update2("LABLE", cv0, "userId=?", new String[]{CommonUtils.getCurrentUserId() + ""});
                    for (int i = 0; i < labelUuids.length(); i++) {
                        JSONObject labelObj = labelUuids.getJSONObject(i);
                        if (labelObj == null) {
                            continue;
                        }
                        String uuid = labelObj.optString("uuid");
                        String updateTime = labelObj.optString("updateTime");
                        if (CommonUtils.isEmpty(uuid)) {
                            continue;
                        }
                        database.update2("LABLE", cv1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                    }
                }
                if (bookCategoryUuids != null && bookCategoryUuids.length() != 0) {
                    database.update2("BOOKCATEGORY", cv0, "userId=?", new String[]{CommonUtils.getCurrentUserId() + ""});
                    for (int i = 0; i < bookCategoryUuids.length(); i++) {
                        JSONObject bookCategoryObj = bookCategoryUuids.getJSONObject(i);
                        if (bookCategoryObj == null) {
                            continue;
                        }
                        String uuid = bookCategoryObj.optString("uuid");
                        String updateTime = bookCategoryObj.optString("updateTime");
                        if (CommonUtils.isEmpty(uuid)) {
                            continue;
                        }
                        database.update2("BOOKCATEGORY", cv1, "uuid=? and updateTime<=?", new String[]{uuid, updateTime});
                    }
                }

                // Reached only after all five tables are processed, so success is stored before
                // the broadcast.
                updateCheckedState(1);
                broadcastMessage("数据校验成功");
            } else {
                broadcastMessage("数据校验失败");
                updateCheckedState(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            broadcastMessage("数据校验失败");
            updateCheckedState(0);
        }
    }

    @Override
    public void onFailure(int requestCode, JSONObject responseMsg) {
        updateCheckedState(0);
        // The raw error response is kept through CommonUtils.setGlobalMessage before the
        // broadcast.
        CommonUtils.setGlobalMessage("----数据校验失败------"+responseMsg);
        broadcastMessage("数据校验失败");
    }

    /**
     * 更新校验状态
     * @param state
     */
    private void updateCheckedState(int state) {
        // With no stored user nothing is saved, though the broadcast is still sent.
        UserInfo userInfo = UserInfo.getCurUserInfo(this);
        if (userInfo != null) {
            userInfo.setIsChecked(state);
            // Each check, passed or failed, also clears isUpdate and isUpdateImage on the stored
            // user.
            userInfo.setIsUpdate(0);
            userInfo.setIsUpdateImage(0);
            UserInfo.setCurUserInfo(this, userInfo);
        }
    }

    private void broadcastMessage(String message) {
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.squirrel.buckup.check");
        messageIntent.putExtra("message", message);
        // LocalBroadcastManager delivers only to receivers registered in this app process for
        // "com.squirrel.buckup.check".
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
    }
}
