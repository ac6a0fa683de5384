/*
 * Uploads unsynced local data to the server as a chain of nine steps: books, categories,
 * book-category links, labels, accounts, account bills, bill items, auto-bookkeeping entries and
 * budgets. Bill images can follow the steps or be sent on their own. uploadNextStep picks the
 * first step whose done flag is still false. A step with nothing pending sets its flag and calls
 * uploadNextStep at once. Otherwise it sends one request, and onSuccess applies the server's
 * per-record results to the local tables, sets the flag and calls uploadNextStep again. Progress,
 * success and failure go out as local broadcasts, and the current user's isUpdate value records
 * whether another backup is needed.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账本同步服务，同步账本/类别/账单/账户/预算/自动记账/标签、图片信息
 */
public class SyncUploadService extends BaseRequest {
    /**
     * Counts calls to uploadNextStep in one run, not only retries. uploadNextStep broadcasts
     * failure once the count passes 10.
     */
    private int retryCount = 0;//上传步骤调用次数
    /**
     * Set only for the "image" intent type. It makes uploadImages run after the final success
     * broadcast.
     */
    private boolean needImageUpload = false;//是否需要传图片用于账单同步完成后
    /**
     * Each done flag gates one step in uploadNextStep. A step's flag is set either when its count
     * is zero or when its request returns result 0 and its results have been applied.
     */
    private boolean booksDone = false;//账本是否同步完成
    private boolean categoriesDone = false;//类别
    private boolean bookCategoriesDone = false;//账本类别
    private boolean labelsDone = false;//标签
    private boolean accountsDone = false;//账户
    private boolean detailsDone = false;//账户账单
    private boolean itemsDone = false;//账单
    private boolean autoAccountsDone = false;//自动记账
    private boolean budgetsDone = false;//预算

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing: no broadcast and no state change.
        if (intent != null) {
            // These are instance fields, so they keep their values between intents. Without this
            // reset a second run would skip every step that finished in the previous one and could
            // hit the call limit early.
            retryCount = 0;
            needImageUpload = false;
            booksDone = false;
            categoriesDone = false;
            bookCategoriesDone = false;
            labelsDone = false;
            accountsDone = false;
            detailsDone = false;
            itemsDone = false;
            autoAccountsDone = false;
            budgetsDone = false;
            //只上传未完成的图片
            if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("imageonly")) {
                // "imageonly" sends only pending images. No data step runs and no success
                // broadcast is sent.
                uploadImages();
            } else if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("image")) {
                // "image" runs all nine data steps first. uploadImages then runs from
                // uploadNextStep after success is broadcast.
                needImageUpload = true;
                uploadNextStep();
            } else {
                uploadNextStep();
            }
        }
    }

    /**
     * 上传下一步的开始位置
     */
    public void uploadNextStep() {
        // Trace of a full run: the first call from onHandleIntent makes the count 1, and each of
        // the nine steps ends with exactly one more call. The call that broadcasts success is
        // therefore the 10th. An 11th call in the same run broadcasts failure and starts no step.
        retryCount++;//累计调用次数
        if (retryCount > 10) {
            sendStatusBroadcast("数据备份失败");
        } else {
            // The order is fixed. Books go before categories, and categories go before the links
            // and items that use them. Each branch starts exactly one step, and that step either
            // calls back here directly or does so from onSuccess.
            if (!booksDone) {
                uploadBooks();//上传账本
            } else if (!categoriesDone) {
                uploadCategories();//上传类别
            } else if (!bookCategoriesDone) {
                uploadBookCategories();//上传账本类别
            } else if (!labelsDone) {
                uploadLabels();//上传标签
            } else if (!accountsDone) {
                uploadAccounts();//上传账户
            } else if (!detailsDone) {
                uploadAccountDetails();//上传账户账单
            } else if (!itemsDone) {
                uploadItems();//上传账单
            } else if (!autoAccountsDone) {
                uploadAutoAccounts();//上传自动记账
            } else if (!budgetsDone) {
                uploadBudgets();//上传预算
            } else {
                // Reached only when all nine flags are true. Images start after this broadcast, so
                // an image failure does not change the reported backup result.
                sendStatusBroadcast("数据备份成功");
                if (needImageUpload) {
                    uploadImages();//上传图片
                }
            }
        }
    }

    /**
     * 上传账本
     */
    private void uploadBooks() {
        sendStatusBroadcast("1/9  正在备份账本...");
        // This is the step pattern shared by the other data steps: broadcast progress, count
        // pending records, and either send one request holding add and delete lists or mark the
        // step done.
        int count = bookDao.countUnsyncedBooks();

        if (count != 0) {
            JSONArray addArray = bookDao.getPendingUploadJson();
            JSONArray deleteArray = bookDao.getDeletedBooksJson();
            ApiRequest request;
            // The request id depends only on whether current user info exists: 1125 without a
            // user, 1116 with one. onSuccess accepts both ids for the book step.
            if (UserInfo.getCurUserInfo(SyncUploadService.this) == null) {
                request = new ApiRequest(1125);//普通用户同步
            } else {
                request = new ApiRequest(1116);//登录用户同步
            }
            request.addNVP("newbooks", addArray);
            request.addNVP("delbooks", deleteArray);
            sendRequest(request);
        } else {
            booksDone = true;
            // Calling uploadNextStep directly means an empty step adds one to retryCount just as a
            // completed request does.
            uploadNextStep();
        }
    }

    /**
     * 上传类别
     */
    private void uploadCategories() {
        sendStatusBroadcast("2/9   正在备份类别...");
        // The same pattern as books, with the category DAO and ids 1123 or 1111.
        int count = categoryDao.countPendingCategories();

        if (count != 0) {
            JSONArray addArray = categoryDao.getPendingCategoriesJson();
            JSONArray deleteArray = categoryDao.getDeletedCategoriesJson();
            ApiRequest request;
            if (UserInfo.getCurUserInfo(SyncUploadService.this) == null) {
                request = new ApiRequest(1123);//普通用户同步
            } else {
                request = new ApiRequest(1111);//登录用户同步
            }
            request.addNVP("delc", deleteArray);
            request.addNVP("newc", addArray);
            sendRequest(request);
        } else {
            categoriesDone = true;
            uploadNextStep();
        }
    }

    /**
     * 上传账本类别
     */
    private void uploadBookCategories() {
        sendStatusBroadcast("3/9   正在备份账本类别关联...");
        //未登录用户跳过账本类别同步
        if (UserInfo.getCurUserInfo(SyncUploadService.this) == null) {
            bookCategoriesDone = true;
            uploadNextStep();
        } else {
            int count = categoryDao.countPendingBookCategories();
            if (count != 0) {
                JSONArray addList = categoryDao.getPendingBookCategoriesJson();
                JSONArray deleteList = categoryDao.getDeletedBookCategoriesJson();
                // The link step has a single request id because it only runs for a logged-in user.
                ApiRequest request = new ApiRequest(2031);
                request.addNVP("saveList", addList);
                request.addNVP("deleteList", deleteList);
                sendRequest(request);
            } else {
                bookCategoriesDone = true;
                uploadNextStep();
            }
        }
    }

    /**
     * 上传标签
     */
    private void uploadLabels() {
        sendStatusBroadcast("4/9   正在备份标签...");
        int count = labelDao.getUnsyncedCount();

        if (count != 0) {
            JSONArray addList = labelDao.getPendingLabels();
            // The delete list for labels comes from getConflictedLabels and is sent as deleteList.
            JSONArray deleteList = labelDao.getConflictedLabels();
            ApiRequest request;
            if (UserInfo.getCurUserInfo(SyncUploadService.this) == null) {
                request = new ApiRequest(2020);//普通用户同步
            } else {
                request = new ApiRequest(2021);//登录用户同步
            }
            request.addNVP("saveList", addList);
            request.addNVP("deleteList", deleteList);
            sendRequest(request);
        } else {
            labelsDone = true;
            uploadNextStep();
        }
    }

    /**
     * 上传账户
     */
    private void uploadAccounts() {
        sendStatusBroadcast("5/9   正在备份账户...");
        int count = userAccountDao.countUnsynced();
        if (count != 0) {
            JSONArray addList = userAccountDao.getUnsyncedInserts();
            JSONArray updateList = userAccountDao.getUnsyncedUpdates();
            JSONArray deleteList = userAccountDao.getDeletedRecords();
            // Accounts, account bills, auto-bookkeeping and budgets send one id for every user.
            // They also send a separate updateList besides the save and delete lists.
            ApiRequest request = new ApiRequest(4003);
            request.addNVP("saveList", addList);
            request.addNVP("updateList", updateList);
            request.addNVP("deleteList", deleteList);
            sendRequest(request);
        } else {
            accountsDone = true;
            uploadNextStep();
        }
    }

    /**
     * 上传账户账单
     */
    private void uploadAccountDetails() {
        sendStatusBroadcast("6/9   正在备份账户账单...");
        // The same three-list request as accounts, with the account-detail DAO and id 4009.
        int count = accountDetailDao.countUnsynced();
        if (count != 0) {
            JSONArray addList = accountDetailDao.getUnsyncedInserts();
            JSONArray updateList = accountDetailDao.getUnsyncedUpdates();
            JSONArray deleteList = accountDetailDao.getDeletedRecords();
            ApiRequest request = new ApiRequest(4009);
            request.addNVP("saveList", addList);
            request.addNVP("updateList", updateList);
            request.addNVP("deleteList", deleteList);
            sendRequest(request);
        } else {
            detailsDone = true;
            uploadNextStep();
        }
    }

    /**
     * 上传账单
     */
    private void uploadItems() {
        sendStatusBroadcast("7/9   正在备份账单...");
        // The same add and delete pattern as books, for bill items, with ids 1124 without a user
        // or 1113 with one.
        int count = accountDao.countUnsynced();

        if (count != 0) {
            JSONArray addArray = accountDao.getPendingUploadJson();
            JSONArray deleteArray = accountDao.getDeletedAccountsJson();
            ApiRequest request;
            if (UserInfo.getCurUserInfo(SyncUploadService.this) == null) {
                request = new ApiRequest(1124);//普通用户同步
            } else {
                request = new ApiRequest(1113);//登录用户同步
            }
            request.addNVP("delitems", deleteArray);
            request.addNVP("newitems", addArray);
            sendRequest(request);
        } else {
            itemsDone = true;
            uploadNextStep();
        }
    }

    /**
     * 上传自动记账
     */
    private void uploadAutoAccounts() {
        sendStatusBroadcast("8/9   正在备份自动记账...");
        // The auto-bookkeeping step is gated by getPendingUpdateCount and sends id 4016.
        int count = autoAccountStore.getPendingUpdateCount();
        if (count != 0) {
            JSONArray addList = autoAccountStore.getPendingAccounts();
            JSONArray updateList = autoAccountStore.getUnsyncedUpdates();
            JSONArray deleteList = autoAccountStore.getDeletedRecords();
            ApiRequest request = new ApiRequest(4016);
            request.addNVP("saveList", addList);
            request.addNVP("updateList", updateList);
            request.addNVP("deleteList", deleteList);
            sendRequest(request);
        } else {
            autoAccountsDone = true;
            uploadNextStep();
        }
    }

    /**
     * 上传预算
     */
    private void uploadBudgets() {
        sendStatusBroadcast("9/9   正在备份预算...");
        // This is the last data step. Once it is done, the next uploadNextStep call broadcasts
        // success.
        int count = budgetManager.countUnsynced();
        if (count != 0) {
            JSONArray addList = budgetManager.getPendingJson();
            JSONArray updateList = budgetManager.getPendingUpdateJson();
            JSONArray deleteList = budgetManager.getDeletedJson();
            ApiRequest request = new ApiRequest(4023);
            request.addNVP("saveList", addList);
            request.addNVP("updateList", updateList);
            request.addNVP("deleteList", deleteList);
            sendRequest(request);
        } else {
            budgetsDone = true;
            uploadNextStep();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        // Images are counted separately from the bill data. With nothing pending, no request is
        // sent and nothing is broadcast.
        int count = accountDao.countPendingImageUploads();
        if (count != 0) {
            //上传文件判定网络连接类型
            if (CommonUtils.getNetworkType() == 1) {
                ApiRequest request = new ApiRequest(1997);
                request.addFiles(accountDao.getPendingImageFiles());
                // Unlike the data steps, this uses sendRequestAsync, and its response is handled
                // under id 1997 in onSuccess.
                sendRequestAsync(request);
            }
        }
    }

    @Override
    public void onSuccess(int rid, JSONObject response) {
        try {
            // Each branch matches a step's request id or ids. It proceeds only on result 0; optInt
            // gives 0 when "result" is absent, so a missing result counts as success. On a
            // non-zero result the flag stays false and no next step is started from here.
            if (rid == 1116 || rid == 1125) {
                if (response.optInt("result") == 0) {
                    applyBooksResult(response);
                    booksDone = true;
                    uploadNextStep();
                }
            } else if (rid == 1111 || rid == 1123) {
                if (response.optInt("result") == 0) {
                    applyCategoriesResult(response);
                    categoriesDone = true;
                    uploadNextStep();
                }
            } else if (rid == 1113 || rid == 1124) {
                if (response.optInt("result") == 0) {
                    applyItemsResult(response);
                    itemsDone = true;
                    uploadNextStep();
                }
            } else if (rid == 2031 || rid == 2030) {
                // 2030 is matched here along with 2031, the id that uploadBookCategories sends.
                if (response.optInt("result") == 0) {
                    applyBookCategoriesResult(response);
                    bookCategoriesDone = true;
                    uploadNextStep();
                }
            } else if (rid == 2021 || rid == 2020) {
                if (response.optInt("result") == 0) {
                    applyLabelsResult(response);
                    labelsDone = true;
                    uploadNextStep();
                }
            } else if (rid == 4003) {
                if (response.optInt("result") == 0) {
                    applyAccountsResult(response);
                    accountsDone = true;
                    uploadNextStep();
                }
            } else if (rid == 4009) {
                if (response.optInt("result") == 0) {
                    applyAccountDetailsResult(response);
                    detailsDone = true;
                    uploadNextStep();
                }
            } else if (rid == 4016) {
                if (response.optInt("result") == 0) {
                    applyAutoAccountsResult(response);
                    autoAccountsDone = true;
                    uploadNextStep();
                }
            } else if (rid == 4023) {
                if (response.optInt("result") == 0) {
                    applyBudgetsResult(response);
                    budgetsDone = true;
                    uploadNextStep();
                }
            } else if (rid == 1997) {
                // The image response sets no flag and calls no next step, because images run after
                // the data chain has ended.
                if (response.optInt("result") == 0) {
                    applyImagesResult(response);
                }
            }
            // Runs for every response that parsed without a JSONException. A non-zero result marks
            // the data as needing another backup.
            setUpdateState(response.optInt("result") == 0 ? 1 : 0); //将当前用户信息中的isUpdate字段改为1
        } catch (JSONException e) {
            setUpdateState(0);//解析数据失败，所以数据需要重新上传备份
            e.printStackTrace();
            sendStatusBroadcast("数据备份失败");
        }
    }

    @Override
    public void onFailure(int rid, JSONObject response) {
        // Failure stops the chain, because uploadNextStep is not called. The done flags stay as
        // they are until the next intent resets them.
        setUpdateState(0);//将当前用户信息中的isUpdate字段改为0,表示需要重新上传备份数据;
        sendStatusBroadcast("数据备份失败");
    }

    /**
     * 通过修改本地的用户信息来更新同步状态
     *
     * @param updateState 更新状态
     */
    private void setUpdateState(int updateState) {
        // With no current user info this does nothing, so a run without a login never changes
        // isUpdate.
        UserInfo info = UserInfo.getCurUserInfo(SyncUploadService.this);
        if (info != null) {
            info.setIsUpdate(updateState);
            // The changed object is stored back through setCurUserInfo; changing the returned
            // object alone is not relied on to persist.
            UserInfo.setCurUserInfo(SyncUploadService.this, info);
        }
    }

    /**
     * 将账本备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyBooksResult(JSONObject response) throws JSONException {
        // For each entry with status 0, the server accepted that record: a deleted book is removed
        // from ACCOUNTBOOK, and an added one gets isUpdate set to 1. optJSONArray yields null for
        // a missing key, so that list is skipped.
        JSONArray delbooks = response.optJSONArray("delbooks");
        JSONArray newbooks = response.optJSONArray("newbooks");

        String accountbook_uuid;
        int status;
        ContentValues cv;
        if (delbooks != null) {
            for (int i = 0; i < delbooks.length(); i++) {
                accountbook_uuid = delbooks.getJSONObject(i).optString("uuid");
                status = delbooks.getJSONObject(i).optInt("status");
                // optString gives "" and optInt gives 0 when a key is missing. An entry with a
                // uuid but no status is therefore treated as accepted, while an entry without a
                // uuid is ignored.
                if (!CommonUtils.isEmpty(accountbook_uuid) && status == 0) {
                    database.deleteByUuid("ACCOUNTBOOK", accountbook_uuid);
                }
            }
        }
        if (newbooks != null) {
            // getJSONObject throws JSONException for a non-object element. That aborts the rest of
            // this method, and onSuccess's catch then reports failure, although rows already
            // changed stay changed.
            for (int i = 0; i < newbooks.length(); i++) {
                accountbook_uuid = newbooks.getJSONObject(i).optString("uuid");
                status = newbooks.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(accountbook_uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("ACCOUNTBOOK", cv, "uuid=?", new String[]{accountbook_uuid});
                }
            }
        }
    }

    /**
     * 将类别备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyCategoriesResult(JSONObject response) throws JSONException {
        // The category response uses the keys newCatBack and delCatBack, not the names of the
        // request lists. Accepted entries are deleted from or marked in CATEGORY, as for books.
        JSONArray newCatBack = response.optJSONArray("newCatBack");
        JSONArray delCatBack = response.optJSONArray("delCatBack");

        String uuid;
        int status;
        ContentValues cv;
        if (delCatBack != null) {
            for (int i = 0; i < delCatBack.length(); i++) {
                uuid = delCatBack.getJSONObject(i).optString("uuid");
                status = delCatBack.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("CATEGORY", uuid);
                }
            }
        }
        if (newCatBack != null) {
            for (int i = 0; i < newCatBack.length(); i++) {
                uuid = newCatBack.getJSONObject(i).optString("uuid");
                status = newCatBack.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("CATEGORY", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
    }

    /**
     * 将账单备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyItemsResult(JSONObject response) throws JSONException {
        // Bill items reuse the request's own key names in the response, and the results are
        // applied to the ACCOUNT table.
        JSONArray newitems = response.optJSONArray("newitems");
        JSONArray delitems = response.optJSONArray("delitems");

        String uuid;
        int status;
        ContentValues cv;
        if (delitems != null) {
            for (int i = 0; i < delitems.length(); i++) {
                uuid = delitems.getJSONObject(i).optString("uuid");
                status = delitems.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("ACCOUNT", uuid);
                }
            }
        }
        if (newitems != null) {
            for (int i = 0; i < newitems.length(); i++) {
                uuid = newitems.getJSONObject(i).optString("uuid");
                status = newitems.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("ACCOUNT", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
    }

    /**
     * 将账本类别备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyBookCategoriesResult(JSONObject response) throws JSONException {
        // Link results arrive as saveResultList and deleteResultList and are applied to
        // BOOKCATEGORY.
        JSONArray saveResultList = response.optJSONArray("saveResultList");
        JSONArray deleteResultList = response.optJSONArray("deleteResultList");

        String uuid;
        int status;
        ContentValues cv;
        if (deleteResultList != null) {
            for (int i = 0; i < deleteResultList.length(); i++) {
                uuid = deleteResultList.getJSONObject(i).optString("uuid");
                status = deleteResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("BOOKCATEGORY", uuid);
                }
            }
        }
        if (saveResultList != null) {
            for (int i = 0; i < saveResultList.length(); i++) {
                uuid = saveResultList.getJSONObject(i).optString("uuid");
                status = saveResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("BOOKCATEGORY", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
    }

    /**
     * 将标签备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyLabelsResult(JSONObject response) throws JSONException {
        // Labels apply saves before deletes, and both act on the LABLE table. Each row is matched
        // by its own uuid, so the two loops do not depend on each other.
        JSONArray saveResultList = response.optJSONArray("saveResultList");
        JSONArray deleteResultList = response.optJSONArray("deleteResultList");

        String uuid;
        int status;
        ContentValues cv;
        if (saveResultList != null) {
            for (int i = 0; i < saveResultList.length(); i++) {
                uuid = saveResultList.getJSONObject(i).optString("uuid");
                status = saveResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("LABLE", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (deleteResultList != null) {
            for (int i = 0; i < deleteResultList.length(); i++) {
                uuid = deleteResultList.getJSONObject(i).optString("uuid");
                status = deleteResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("LABLE", uuid);
                }
            }
        }
    }

    /**
     * 将账户备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyAccountsResult(JSONObject response) throws JSONException {
        // Inserted and updated accounts get the same treatment: isUpdate is set to 1 in
        // UserAccount. Deleted ones are removed.
        JSONArray saveResultList = response.optJSONArray("saveResultList");
        JSONArray updateResultList = response.optJSONArray("updateResultList");
        JSONArray deleteResultList = response.optJSONArray("deleteResultList");

        String uuid;
        int status;
        ContentValues cv;
        if (saveResultList != null) {
            for (int i = 0; i < saveResultList.length(); i++) {
                uuid = saveResultList.getJSONObject(i).optString("uuid");
                status = saveResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("UserAccount", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updateResultList != null) {
            for (int i = 0; i < updateResultList.length(); i++) {
                uuid = updateResultList.getJSONObject(i).optString("uuid");
                status = updateResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("UserAccount", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (deleteResultList != null) {
            for (int i = 0; i < deleteResultList.length(); i++) {
                uuid = deleteResultList.getJSONObject(i).optString("uuid");
                status = deleteResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("UserAccount", uuid);
                }
            }
        }
    }

    /**
     * 将账户账单备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyAccountDetailsResult(JSONObject response) throws JSONException {
        // The same three-list handling as accounts, applied to AccountDetail.
        JSONArray saveResultList = response.optJSONArray("saveResultList");
        JSONArray updateResultList = response.optJSONArray("updateResultList");
        JSONArray deleteResultList = response.optJSONArray("deleteResultList");

        String uuid;
        int status;
        ContentValues cv;
        if (saveResultList != null) {
            for (int i = 0; i < saveResultList.length(); i++) {
                uuid = saveResultList.getJSONObject(i).optString("uuid");
                status = saveResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("AccountDetail", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updateResultList != null) {
            for (int i = 0; i < updateResultList.length(); i++) {
                uuid = updateResultList.getJSONObject(i).optString("uuid");
                status = updateResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("AccountDetail", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (deleteResultList != null) {
            for (int i = 0; i < deleteResultList.length(); i++) {
                uuid = deleteResultList.getJSONObject(i).optString("uuid");
                status = deleteResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("AccountDetail", uuid);
                }
            }
        }
    }

    /**
     * 将自动记账备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyAutoAccountsResult(JSONObject response) throws JSONException {
        // The same three-list handling, applied to AUTOACCOUNT.
        JSONArray saveResultList = response.optJSONArray("saveResultList");
        JSONArray updateResultList = response.optJSONArray("updateResultList");
        JSONArray deleteResultList = response.optJSONArray("deleteResultList");

        String uuid;
        int status;
        ContentValues cv;
        if (saveResultList != null) {
            for (int i = 0; i < saveResultList.length(); i++) {
                uuid = saveResultList.getJSONObject(i).optString("uuid");
                status = saveResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("AUTOACCOUNT", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updateResultList != null) {
            for (int i = 0; i < updateResultList.length(); i++) {
                uuid = updateResultList.getJSONObject(i).optString("uuid");
                status = updateResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("AUTOACCOUNT", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (deleteResultList != null) {
            for (int i = 0; i < deleteResultList.length(); i++) {
                uuid = deleteResultList.getJSONObject(i).optString("uuid");
                status = deleteResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("AUTOACCOUNT", uuid);
                }
            }
        }
    }

    /**
     * 将预算备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyBudgetsResult(JSONObject response) throws JSONException {
        // The same three-list handling, applied to BookBudget.
        JSONArray saveResultList = response.optJSONArray("saveResultList");
        JSONArray updateResultList = response.optJSONArray("updateResultList");
        JSONArray deleteResultList = response.optJSONArray("deleteResultList");

        String uuid;
        int status;
        ContentValues cv;
        if (saveResultList != null) {
            for (int i = 0; i < saveResultList.length(); i++) {
                uuid = saveResultList.getJSONObject(i).optString("uuid");
                status = saveResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("BookBudget", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (updateResultList != null) {
            for (int i = 0; i < updateResultList.length(); i++) {
                uuid = updateResultList.getJSONObject(i).optString("uuid");
                status = updateResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    cv = new ContentValues();
                    cv.put("isUpdate", 1);
                    database.update2("BookBudget", cv, "uuid=?", new String[]{uuid});
                }
            }
        }
        if (deleteResultList != null) {
            for (int i = 0; i < deleteResultList.length(); i++) {
                uuid = deleteResultList.getJSONObject(i).optString("uuid");
                status = deleteResultList.getJSONObject(i).optInt("status");
                if (!CommonUtils.isEmpty(uuid) && status == 0) {
                    database.deleteByUuid("BookBudget", uuid);
                }
            }
        }
    }

    /**
     * 将图片备份返回的数据进行本地处理，同步状态
     *
     * @param response 返回的数据
     * @throws JSONException
     */
    private void applyImagesResult(JSONObject response) throws JSONException {
        // Only the ACCOUNT table's isImageUpdate column is written here. No entry deletes a row.
        JSONArray uploadFilesBack = response.optJSONArray("uploadFilesBack");

        String uuid;
        int status;
        ContentValues cv;
        String bookId;
        String categoryId;
        if (uploadFilesBack != null) {
            for (int i = 0; i < uploadFilesBack.length(); i++) {
                uuid = uploadFilesBack.getJSONObject(i).optString("uuid");
                status = uploadFilesBack.getJSONObject(i).optInt("status");
                // For images, an entry counts as uploaded when its status is 1, unlike the
                // status-0 rule in the other apply methods.
                if (!CommonUtils.isEmpty(uuid) && status == 1) {
                    cv = new ContentValues();
                    cv.put("isImageUpdate", 1);
                    database.update2("ACCOUNT", cv, "uuid=?", new String[]{uuid});
                } else if (!CommonUtils.isEmpty(uuid)) {
                    //按所属账本和类别决定是否将图片标记为已上传
                    Cursor c = database.query("ACCOUNT", "uuid=?", new String[]{uuid});
                    // If no ACCOUNT row has this uuid, nothing is written, but the cursor is still
                    // closed below.
                    if (c.moveToNext()) {
                        // The record stores numeric book and category ids. They are turned into
                        // uuids so that existsByUuid can check them.
                        bookId = bookDao.getBookUuid(c.getInt(c.getColumnIndex("accountBookId")));
                        categoryId = categoryDao.getCategoryUuid(c.getInt(c.getColumnIndex("categoryId")));
                        // The image is marked uploaded only when exists reports neither the
                        // record's book in ACCOUNTBOOK nor its category in CATEGORY. Otherwise
                        // isImageUpdate is left unchanged.
                        if (!database.existsByUuid("ACCOUNTBOOK", bookId) && !database.existsByUuid("CATEGORY", categoryId)) {
                            cv = new ContentValues();
                            cv.put("isImageUpdate", 1);
                            database.update2("ACCOUNT", cv, "uuid=?", new String[]{uuid});
                        }
                    }
                    // The cursor is closed for every queried uuid, whether or not a row was found.
                    c.close();
                }

            }
        }
    }

    /**
     * 发送广播
     *
     * @param message 广播内容
     */
    private void sendStatusBroadcast(String message) {
        // The action string and the "message" extra are what receivers must match.
        // LocalBroadcastManager delivers only within this app's process.
        Intent i = new Intent();
        i.setAction("com.squirrel.buckup.upload");
        i.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
