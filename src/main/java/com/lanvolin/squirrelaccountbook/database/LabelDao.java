/*
 * Reads and writes rows of the "LABLE" table for label syncing. Rows of the current user are
 * turned into JSON objects for upload, and server JSON arrays are applied back by merging or
 * deleting on uuid. Reads use the database returned by DatabaseManager's acquireDatabase, while
 * every write goes through AccountDao2's update2, insert2 and deleteRecords. The pending,
 * conflicted and count queries all select isUpdate 0, and rows written by mergeLabels get isUpdate
 * 1. The instance is a lazily created singleton.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelDao {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile LabelDao instance;

    private AccountDao2 dbWriter = AccountDao2.getInstance();

    private DatabaseManager dbHelper = DatabaseManager.getInstance();

    /**
     * The outer null test skips the lock once the instance exists, and the inner one stops two
     * threads that both saw null from each creating one.
     */
    public static LabelDao getInstance(){
        if(instance == null){
            synchronized (LabelDao.class){
                if(instance == null){
                    instance = new LabelDao();
                }
            }
        }
        return instance;
    }

    public JSONArray  getPendingLabels(){
        SQLiteDatabase db = dbHelper.acquireDatabase();
        JSONArray jsonArray = new JSONArray();

        // Turned into text because query selection arguments are strings.
        String userId = "" + CommonUtils.getCurrentUserId();

        // Takes unsynced rows of this user whose updateState is 0 or 1, so rows in state 2 go only
        // to getConflictedLabels.
        Cursor cursor = db.query("LABLE",new String[]{"Content","Count","uuid","localCreateTime","updateTime"},
                "isUpdate =? and userId =? and updateState in(?,?)",
                new String[]{"0",userId,"0","1"},null,null,null,null);

        while (cursor.moveToNext())
        {
            JSONObject jobj = new JSONObject();
            // Indexes follow the projection order: 0 Content, 1 Count, 2 uuid, 3 localCreateTime,
            // 4 updateTime, and updateTime is read here as a string.
            try {
                jobj.put("name",cursor.getString(0));
                jobj.put("uuid",cursor.getString(2));
                jobj.put("count",cursor.getInt(1));
                jobj.put("insertTime",cursor.getLong(3));
                jobj.put("updateTime",cursor.getString(4));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Appended even when a put threw, so the array can hold a partly filled object.
            jsonArray.put(jobj);

        }
        cursor.close();

        return jsonArray;
    }

    /**
     * 获取 updateState 为 2 的未同步标签
     */
    public JSONArray getConflictedLabels(){
        SQLiteDatabase db = dbHelper.acquireDatabase();
        JSONArray jsonArray = new JSONArray();

        String userId = "" + CommonUtils.getCurrentUserId();
        // Projects only updateTime, read as a long, and uuid.
        Cursor cursor = db.query("LABLE",new String[]{"updateTime","uuid"}, "isUpdate =? and userId =? and updateState =?", new String[]{"0",userId,"2"}, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject jobj = new JSONObject();

            try {
                jobj.put("updateTime",cursor.getLong(0));
                jobj.put("uuid",cursor.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jobj);

        }

        cursor.close();

        return jsonArray;
    }

    /**
     * 比对标签更新时间
     */
    public void mergeLabels(JSONArray labelArr){
        // Each server label is compared by uuid with the local row and then updated, skipped, or
        // replaced by delete and insert.
        SQLiteDatabase db = dbHelper.acquireDatabase();

        Cursor cursor = null;

        try {
            for(int i =0;i< labelArr.length();i++){
                JSONObject tmpLabel = labelArr.getJSONObject(i);
                // optLong returns 0 when the key is missing, and a 0 here always sends the label
                // to the replace branch.
                long updateTime = tmpLabel.optLong("updateTime");
                String uuid = "";
                long tmpUpdateTime = 0;

                // Matches on uuid alone, not on user, and if several rows match, the loop keeps
                // the last row's values.
                cursor = db.query("LABLE",new String[]{"uuid", "updateTime"}, "uuid=?", new String[]{tmpLabel.optString("uuid")}, null, null, null);
                if(cursor != null && cursor.getCount() != 0){
                    while (cursor.moveToNext()){
                        tmpUpdateTime = cursor.getLong(1);
                        uuid = cursor.getString(0);
                    }
                    cursor.close();
                }

                // Example: local 1000 and server 2000 update the row, while local 2000 and server
                // 1000 skip it. With no local row, uuid stays "" and tmpUpdateTime 0, so the else
                // branch runs its delete with "" and then inserts.
                if(tmpUpdateTime != 0 && !CommonUtils.isEmpty(uuid) && updateTime != 0){
                    if(tmpUpdateTime >= updateTime){
                        continue;
                    }

                    ContentValues values = new ContentValues();

                    values.put("Content",tmpLabel.optString("name"));
                    values.put("Count",tmpLabel.optInt("count"));
                    values.put("userId",CommonUtils.getCurrentUserId());
                    values.put("isUpdate",1);
                    values.put("updateTime",tmpLabel.optLong("updateTime"));
                    // Updated rows get updateState 1, while rows inserted below get 0.
                    values.put("updateState",1);
                    values.put("uuid", tmpLabel.optString("uuid"));
                    values.put("localCreateTime",tmpLabel.optLong("insertTime"));

                    // Keyed on the uuid read from the local row.
                    dbWriter.update2("LABLE", values, "uuid=?", new String[]{uuid});
                }else {
                    dbWriter.deleteRecords("LABLE","uuid=?",new String[]{uuid});

                    ContentValues values = new ContentValues();

                    values.put("Content",tmpLabel.optString("name"));
                    values.put("Count",tmpLabel.optInt("count"));
                    values.put("userId",CommonUtils.getCurrentUserId());
                    values.put("isUpdate",1);
                    values.put("updateTime",tmpLabel.optLong("updateTime"));
                    values.put("updateState",0);
                    values.put("uuid", tmpLabel.optString("uuid"));
                    values.put("localCreateTime",tmpLabel.optLong("insertTime"));
                    dbWriter.insert2("LABLE", values);

                }

                // Closes this label's cursor before the next iteration reassigns it.
                if(cursor != null)
                {
                    cursor.close();
                }

            }
        }catch (JSONException e){
           // A malformed element ends the loop, and labels already written stay in the table.
           e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 删除Label
     */
    public void deleteLabels(JSONArray labelArr){
        try {

            // getJSONObject throws on a non-object element, which ends the loop; objects without a
            // uuid key are skipped.
            for(int i = 0; i < labelArr.length(); i ++){
                JSONObject label = labelArr.getJSONObject(i);
                if(label == null || !label.has("uuid"))
                    continue;

                dbWriter.deleteRecords("LABLE","uuid=?",new String[]{label.optString("uuid")});

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUnsyncedCount(){
        SQLiteDatabase db = dbHelper.acquireDatabase();

        int id = 8888; //默认临时用户

        if (UserInfo.getCurUserInfo(MeApplication.getInstance()) != null)
        {
            // Fetches the user info a second time instead of reusing the first result.
            id = UserInfo.getCurUserInfo(MeApplication.getInstance()).getId();
        }

        // Only the row count matters, so a single column is projected.
        Cursor cursor = db.query("LABLE",new String[]{
                        "isUpdate"},
                "isUpdate =? and userId =?",
                new String[]{"0","" + id}, null, null, null, null);

        // An empty result falls to the else branch and returns 0.
        if (cursor != null && cursor.getCount() != 0)
        {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return 0;
    }

    public JSONArray getAllLabels(){
        SQLiteDatabase db = dbHelper.acquireDatabase();
        JSONArray jsonArray = new JSONArray();
        String userId = "" + CommonUtils.getCurrentUserId();
        // Unlike the other reads, there is no isUpdate filter, so every row of the user is listed.
        Cursor cursor = db.query("LABLE",new String[]{"uuid", "updateTime"}, "userId =?", new String[]{userId}, null, null, null, null);
        try{
            while (cursor.moveToNext()){
                JSONObject jobj = new JSONObject();
                jobj.put("uuid",cursor.getString(0));
                jobj.put("updateTime",cursor.getLong(1));
                jsonArray.put(jobj);
            }
            cursor.close();
        }catch (JSONException e){
            e.printStackTrace();
            // Also closed on this path, so both paths release the cursor.
            cursor.close();
        }

        return jsonArray;
    }

}
