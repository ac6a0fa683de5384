/*
 * Downloads the user's data from the server as a fixed chain of ten steps and merges each reply
 * into local storage. syncNext picks the first step whose done flag is still false and sends its
 * request. onSuccess or onFailure matches the reply on the same numeric id, sets that step's flag
 * and calls syncNext again, so the steps run one after another and the flags are the shared
 * progress state. Each apply method merges the added or updated entries and removes the deleted
 * ones. Progress is broadcast locally after each step, and the user's download state is saved when
 * the chain ends.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载数据
 */
public class SyncDownloadService extends BaseRequest {

	/**
	 * Set from the intent extra and never cleared here, so once it is true every later step also
	 * shows its message.
	 */
	private boolean showToast = false;
	/**
	 * Each done flag marks one step as finished, whether its reply succeeded, failed or could not
	 * be parsed. syncNext checks them in its own order, which differs from the order they are
	 * declared in.
	 */
	private boolean bookDone=false;
	private boolean categoryDone=false;
	private boolean relationDone=false;
	private boolean tagDone=false;
	private boolean ledgerDone=false;
	private boolean accountDone=false;
	private boolean accountDetailDone=false;
	private boolean autoAccountDone=false;
	private boolean budgetDone=false;
	private boolean categorySortDone=false;
	/**
	 * Set only when applying a reply throws JSONException. It blocks the final success state and
	 * message but does not stop the remaining steps.
	 */
	private boolean downloadFailed=false;
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent starts nothing.
		if(intent!=null){
			if(intent.getBooleanExtra("showToast", false)){
				showToast=true;
			}
			syncNext();
		}
	}
	
	public void syncNext(){
		// The order decides what is already stored locally when each later request is built or
		// applied. For example, budgets come after books, so initBudgetsFromBooks in applyBudgets
		// runs after the books have been merged.
		if(!bookDone){
			//账本
			requestBooks();
		}else if(!categoryDone){
			//分类
			requestCategories();
		}else if(!accountDone){
			//账户
			requestAccounts();
		}else if(!accountDetailDone){
			//账户明细
			requestAccountDetails();
		}else if(!relationDone){
			//分类关联关系
			requestRelations();
		}else if(!tagDone){
			//标签
			requestTags();
		}else if(!autoAccountDone){
			//自动记账
			requestAutoAccounts();
		}else if(!ledgerDone){
			//账单
			requestLedgerUuids();
		}else if(!budgetDone){
			//预算
			requestBudgets();
		}else if(!categorySortDone){
			//分类排序
			requestCategorySort();
		}else{
			if(!downloadFailed){
				// The value 1 is written only here, once every flag is set and no reply failed to
				// parse.
				setDownloadState(1);
				broadcastMessage("\u6570\u636e\u4e0b\u8f7d\u6210\u529f");
			}
		}
	}
	
	/**
	 * Each request method builds one ApiRequest with a numeric id and a single parameter drawn
	 * from local storage, and the handlers below match replies by the same id. This one sends
	 * accountDao's uuids, and applyLedgers writes the reply back through accountDao and the
	 * ACCOUNT table.
	 */
	public void requestLedgerUuids() {
		ApiRequest request = new ApiRequest(1137);
		request.addNVP("accountUuids",accountDao.getAccountUuids());
		sendRequest(request);
	}
	
	public void requestBooks(){
		ApiRequest request = new ApiRequest(1139);
		request.addNVP("bookUuids", bookDao.getBooksForSync());
		sendRequest(request);
	}

	public void requestCategories(){
		ApiRequest request = new ApiRequest(1141);
		request.addNVP("categoryUuids", categoryDao.getSyncableCategoriesJson());
		sendRequest(request);
	}

	public void requestAccounts(){
		ApiRequest request = new ApiRequest(4004);
		request.addNVP("uuidList", userAccountDao.getUuidUpdateTimes());
		sendRequest(request);
	}
	
	public void requestAccountDetails(){
		ApiRequest request = new ApiRequest(4010);
		request.addNVP("uuidList", accountDetailDao.getUuidUpdateTimes());
		sendRequest(request);
	}
	
	public void requestAutoAccounts(){
		ApiRequest request = new ApiRequest(4017);
		request.addNVP("uuidList",autoAccountStore.getAccountUpdateTimes());
		sendRequest(request);
	}
	
	public void requestBudgets(){
		ApiRequest request = new ApiRequest(4024);
		request.addNVP("uuidList",budgetManager.getAllJson());
		sendRequest(request);
	}
	
	public void requestRelations(){
		ApiRequest request = new ApiRequest(2032);
		request.addNVP("uuidList", categoryDao.getAllBookCategoriesJson());
		sendRequest(request);
	}
	
	public void requestTags(){
		ApiRequest request = new ApiRequest(2022);
		request.addNVP("uuidList", labelDao.getAllLabels());
		sendRequest(request);
	}
	
	/**
	 * Unlike the other steps, this one sends no local state and only sets isGetAll to 1.
	 */
	public void requestCategorySort(){
		ApiRequest request = new ApiRequest(2261);
		request.addNVP("isGetAll", 1);
		sendRequest(request);
	}

	@Override
	public void onSuccess(int apiId, JSONObject jsonResult) {
		try {
			if(jsonResult!=null){
				// Each branch sets its done flag before applying the reply, so if applying throws,
				// the catch's syncNext moves past this step instead of repeating it. A null
				// result, or an id that matches no branch, does nothing and does not advance the
				// chain. For example, id 1139 marks books done, merges them and broadcasts, and
				// syncNext then sends the categories request.
				if (apiId==1139) {
					// 下载账本同步数据
					bookDone=true;
					applyBooks(jsonResult);
					broadcastMessage("\u8d26\u672c\u4e0b\u8f7d\u6210\u529f");
					if(showToast){
						showMessage("\u8d26\u672c\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
				}else if (apiId==1141) {
					categoryDone=true;
					applyCategories(jsonResult);
					broadcastMessage("\u7c7b\u522b\u4e0b\u8f7d\u6210\u529f");
					if(showToast){
						showMessage("\u7c7b\u522b\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
				}else if(apiId==4004){
					accountDone=true;
					applyAccounts(jsonResult);
					broadcastMessage("\u8d26\u6237\u4e0b\u8f7d\u6210\u529f");
					if(showToast){
						showMessage("\u8d26\u6237\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
					
				}else if(apiId==2032){
					//分类关系
					relationDone=true;
					applyRelations(jsonResult);
					broadcastMessage("\u5173\u8054\u5173\u7cfb\u4e0b\u8f7d\u6210\u529f");
					if(showToast){
						showMessage("\u5173\u8054\u5173\u7cfb\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
				}else if(apiId==1137){
					//账单
					ledgerDone=true;
					applyLedgers(jsonResult);
					broadcastMessage("\u8d26\u5355\u4e0b\u8f7d\u6210\u529f");
					if(showToast){
						showMessage("\u8d26\u5355\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
				}else if(apiId==4010){
					accountDetailDone=true;
					applyAccountDetails(jsonResult);
					broadcastMessage("\u8d26\u6237\u660e\u7ec6\u4e0b\u8f7d\u6210\u529f");
					if(showToast){
						showMessage("\u8d26\u6237\u660e\u7ec6\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
					
				}else if(apiId==4017){
					autoAccountDone=true;
					applyAutoAccounts(jsonResult);
					broadcastMessage("\u81ea\u52a8\u8bb0\u8d26\u4e0b\u8f7d\u6210\u529f");
					if(showToast){
						showMessage("\u81ea\u52a8\u8bb0\u8d26\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
					
				}else if(apiId==2022){
					//标签
					tagDone=true;
					// In the tag, budget and sort branches the broadcast comes before applying, so
					// the step's message is sent even if applying then throws.
					broadcastMessage("\u6807\u7b7e\u4e0b\u8f7d\u6210\u529f");
					applyTags(jsonResult);
					if(showToast){
						showMessage("\u6807\u7b7e\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
				}else if(apiId==4024){
					//预算
					budgetDone=true;
					broadcastMessage("\u9884\u7b97\u4e0b\u8f7d\u6210\u529f");
					applyBudgets(jsonResult);
					if(showToast){
						showMessage("\u9884\u7b97\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
				}else if(apiId==2261){
					//分类排序
					categorySortDone=true;
					broadcastMessage("\u5206\u7c7b\u6392\u5e8f\u4e0b\u8f7d\u6210\u529f");
					applyCategorySort(jsonResult);
					if(showToast){
						showMessage("\u5206\u7c7b\u6392\u5e8f\u4e0b\u8f7d\u6210\u529f");
					}
					syncNext();
				}
			}
		} catch (JSONException e) {
			// Parse errors from any apply method end up here, and the exception text is appended
			// to the global message.
			CommonUtils.setGlobalMessage("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25...."+e.toString());
			// The download state is set to 0 and the failure is broadcast before the chain
			// continues to the next step.
			downloadFailed=true;
			setDownloadState(0);
			broadcastMessage("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25");
			// The step that threw already has its flag set, so this call moves on to the next
			// unfinished step.
			syncNext();
		}
	}

	@Override
	public void onFailure(int apiId, JSONObject jsonResult) {
		// The message is shown on every failure, whatever showToast says.
		showMessage("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u670d\u52a1\u5668\u7ba1\u7406\u5458");
		CommonUtils.setGlobalMessage("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25...."+jsonResult.toString());
		// A known id marks its step done and continues, so one failed request skips that data
		// instead of halting the download. downloadFailed stays false here, so the final success
		// state can still be written.
		if (apiId==1139) {
			// 下载账本同步数据
			bookDone=true;
			syncNext();
		}else if (apiId==1141) {
			categoryDone=true;
			syncNext();
		}else if(apiId==2032){
			//分类关系
			relationDone=true;
			syncNext();
		}else if(apiId==4004){
			accountDone=true;
			syncNext();
			
		}else if(apiId==4010){
			accountDetailDone=true;
			syncNext();
		}else if(apiId==4017){
			autoAccountDone=true;
			syncNext();
		}else if(apiId==1137){
			//账单
			ledgerDone=true;
			syncNext();
		}else if(apiId==2022){
			//标签
			tagDone=true;
			syncNext();
		}else if(apiId==4024){
			budgetDone=true;
			syncNext();
		}else if(apiId==2261){
			categorySortDone=true;
			syncNext();
		}
		else{
			// An unrecognized id broadcasts the failure and does not call syncNext, so the chain
			// stops here.
			broadcastMessage("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25");
		}
	}

	private void applyLedgers(JSONObject jsonResult) throws JSONException {
		// Every apply method acts only when result equals 0. All except applyCategorySort then
		// read only what is under the data key.
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				// Added and updated entries go through the same merge, and each list is skipped
				// when it is absent or empty.
				JSONArray addList=data.optJSONArray("addGeneralCounts");
				if(addList!=null&&addList.length()>0){
					accountDao.mergeRemoteAccounts(addList);
				}
				JSONArray updateList=data.optJSONArray("updateGeneralCounts");
				if(updateList!=null&&updateList.length()>0){
					accountDao.mergeRemoteAccounts(updateList);
				}
				
				JSONArray deleteList=data.optJSONArray("deleteGeneralCounts");
				if(deleteList!=null&&deleteList.length()>0){
					// Rows are removed from ACCOUNT one at a time, using each entry's uuid.
					for (int i = 0; i <deleteList.length(); i++) {
						JSONObject object = deleteList.getJSONObject(i);
						database.deleteByUuid("ACCOUNT", object.optString("uuid"));
					}
				}
			}
		}
	}

	private void applyAccountDetails(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				// getJSONArray throws JSONException when the key is missing. A data object without
				// list or deleteList therefore aborts this step through onSuccess's catch.
				JSONArray addList=data.getJSONArray("list");
				if(addList!=null&&addList.length()>0){
					accountDetailDao.mergeDetails(addList);
				}
				JSONArray deleteList=data.getJSONArray("deleteList");
				if(deleteList!=null&&deleteList.length()>0){
					accountDetailDao.removeDetails(deleteList);
				}
			}
		}
	}
	
	private void applyAutoAccounts(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				// Same shape as applyAccountDetails: list is imported, deleteList is removed, and
				// a missing key throws.
				JSONArray addList=data.getJSONArray("list");
				if(addList!=null&&addList.length()>0){
					autoAccountStore.importAccounts(addList);
				}
				JSONArray deleteList=data.getJSONArray("deleteList");
				if(deleteList!=null&&deleteList.length()>0){
					autoAccountStore.removeSyncedAccounts(deleteList);
				}
			}
		}
	}
	
	private void applyBudgets(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				JSONArray addList=data.getJSONArray("list");
				if(addList!=null&&addList.length()>0){
					budgetManager.mergeFromJson(addList);
				}
				JSONArray deleteList=data.getJSONArray("deleteList");
				if(deleteList!=null&&deleteList.length()>0){
					budgetManager.deleteFromJson(deleteList);
				}
			}
			// Runs whenever result is 0, even when there is no data key, and only after the merges
			// and deletes above.
			budgetManager.initBudgetsFromBooks();
		}
	}
	
	private void applyRelations(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				// optJSONArray returns null for a missing key, so relations tolerate an absent
				// list or deleteList.
				JSONArray addRelations=data.optJSONArray("list");
				if(addRelations!=null&&addRelations.length()>0){
					categoryDao.mergeBookCategories(addRelations);
				}
				JSONArray deleteRelations=data.optJSONArray("deleteList");
				if(deleteRelations!=null&&deleteRelations.length()>0){
					categoryDao.deleteBookCategories(deleteRelations);
				}
			}
		}
	}
	
	private void applyBooks(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				// addBooks uses getJSONArray and so must be present, while deleteBooks is
				// optional.
				JSONArray addBooks=data.getJSONArray("addBooks");
				if(addBooks!=null&&addBooks.length()>0){
					bookDao.saveBooksFromJson(addBooks);
				}
				JSONArray deleteBooks=data.optJSONArray("deleteBooks");
				if(deleteBooks!=null&&deleteBooks.length()>0){
					bookDao.deleteBooksFromJson(deleteBooks);
				}
			}
		}
	}

	private void applyCategories(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				// Added and updated categories share one merge. Deletes run last, after both
				// merges.
				JSONArray addCtegorys=data.optJSONArray("addCategorys");
				if(addCtegorys!=null&&addCtegorys.length()>0){
					categoryDao.mergeCategories(addCtegorys);
				}
				JSONArray updateCategorys=data.optJSONArray("updateCategorys");
				if(updateCategorys!=null&&updateCategorys.length()>0){
					categoryDao.mergeCategories(updateCategorys);
				}
				JSONArray deleteCategorys=data.optJSONArray("deleteCategorys");
				if(deleteCategorys!=null&&deleteCategorys.length()>0){
					categoryDao.deleteCategories(deleteCategorys);
				}
			}
		}
	}
	
	private void applyAccounts(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				JSONArray addAccounts=data.getJSONArray("list");
				if(addAccounts!=null&&addAccounts.length()>0){
					userAccountDao.mergeAccounts(addAccounts);
				}
				JSONArray deleteAccounts=data.getJSONArray("deleteList");
				if(deleteAccounts!=null&&deleteAccounts.length()>0){
					userAccountDao.removeAccounts(deleteAccounts);
				}
				// Runs after the merges and deletes, and only when a data key is present.
				userAccountDao.insertDefaultAccounts();
			}
		}
	}
	
	private void applyTags(JSONObject jsonResult) throws JSONException {
		if (jsonResult.getInt("result") == 0) {
			if (jsonResult.has("data")) {
				JSONObject data=jsonResult.getJSONObject("data");
				// Both tag lists are optional and are skipped when absent or empty.
				JSONArray addAccounts=data.optJSONArray("list");
				if(addAccounts!=null&&addAccounts.length()>0){
					labelDao.mergeLabels(addAccounts);
				}
				JSONArray deleteAccounts=data.optJSONArray("deleteList");
				if(deleteAccounts!=null&&deleteAccounts.length()>0){
					labelDao.deleteLabels(deleteAccounts);
				}
				
			}
		}
	}
	
	private void applyCategorySort(JSONObject jsonResult) throws JSONException {
		// The current user is needed to scope every update by userId. Without a user nothing is
		// applied, although the step is already marked done.
		UserInfo userInfo=UserInfo.getCurUserInfo(this);
		if(userInfo==null) return;
		if (jsonResult.getInt("result") == 0) {
			// Read from the top level of the reply, not from under data.
			if (jsonResult.has("bookCategoryOrderList")) {
				JSONArray addAccounts=jsonResult.optJSONArray("bookCategoryOrderList");
				for (int i = 0; i < addAccounts.length(); i++) {
					JSONObject object=addAccounts.optJSONObject(i);
					// orders holds a JSON array encoded as a string, which new JSONArray parses.
					// Blank values are skipped, and malformed text throws JSONException into
					// onSuccess's catch.
					String orders=object.optString("orders");
					if(orders==null||"".equals(orders)) continue;
					JSONArray ordersArray=new JSONArray(orders);
					for (int j = 0; j < ordersArray.length(); j++) {
						JSONObject subObject=ordersArray.optJSONObject(j);
						if(subObject==null) continue;
						String uuid=subObject.optString("uuid");
						// Each element becomes one UPDATE. With sequence 3 and uuid k'9 it sets
						// categoryIndex=3 where uuid='k''9', and the current user's id is added as
						// a further condition.
						String sql="update BOOKCATEGORY set categoryIndex="+sqlValue(subObject.optString("sequence"))+" where uuid="+sqlQuote(uuid)+" and userId="+userInfo.getId();
						database.execSQL2(sql);
					}
				}
			}
			// A top-level orders array that is applied the same way, writing bookIndex in
			// ACCOUNTBOOK.
			if(jsonResult.has("orders")){
				JSONArray orders=jsonResult.getJSONArray("orders");
				if(orders!=null){
					for (int i = 0; i < orders.length(); i++) {
						JSONObject object=orders.getJSONObject(i);
						if(object==null) continue;
						String uuid=object.optString("uuid");
						String sql="update ACCOUNTBOOK set bookIndex="+sqlValue(object.optString("sequence"))+" where uuid="+sqlQuote(uuid)+" and userId="+userInfo.getId();
						database.execSQL2(sql);
					}
				}
			}
		}
	}

	/**
	 * 转义为SQL字符串字面量
	 */
	private static String sqlQuote(String value){
		// Doubles each single quote and wraps the result in quotes, so O'Neil becomes 'O''Neil'.
		return "'"+value.replace("'", "''")+"'";
	}

	/**
	 * 数字原样保留，其他内容按字符串转义
	 */
	private static String sqlValue(String value){
		// Accepts an optional minus sign, digits and an optional fraction. So 12, -3 and 1.5 stay
		// bare, while 1e5 and 12a become '1e5' and '12a'.
		if(value.matches("-?\\d+(\\.\\d+)?")) return value;
		return sqlQuote(value);
	}
	
	/**
	 * 设置下载标示
	 */
	private void setDownloadState(int downState){
		// Sets the flag on the stored user and saves the user back. Without a current user nothing
		// is recorded.
		UserInfo userInfo=UserInfo.getCurUserInfo(this);
		if(userInfo!=null){
			userInfo.setIsDownLoad(downState);
			UserInfo.setCurUserInfo(this, userInfo);
		}
	}
	
	/**
	 * 发送广播通知
	 */
	private void broadcastMessage(String message){
		Intent intent = new Intent();
		// Receivers must register for this action and read the message extra.
		// LocalBroadcastManager delivers only to receivers inside this app's process.
		intent.setAction("com.squirrel.buckup.download");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}


}
