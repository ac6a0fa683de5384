/*
 * Stores and checks a lock pattern drawn on a 3x3 grid, encoded as a string of cell indices. When
 * there is no current user, the encoded pattern is kept in the default SharedPreferences. When
 * there is a current user, it is written to that user's row through UserDao, and the cached user
 * info is then refreshed. A separate "repeat" value is kept only in preferences, so a second
 * drawing can be compared against the first. The constructor must run before any instance method,
 * because it sets the static context and preferences that those methods read.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvolin.squirrelaccountbook.database.UserDao;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

public class PatternPreferences {
	private static SharedPreferences preferences;
	private static Context context;
	private UserDao userDao;

	public PatternPreferences(Context context) {
		// Both fields are static, so each new instance replaces the context and preferences seen
		// by every other instance.
		PatternPreferences.context = context;
		PatternPreferences.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		userDao = UserDao.getInstance();
	}

	/**
	 * Encodes the pattern as cell indices (row * 3 + column),
	 * formatted like Arrays.toString without spaces.
	 * 
	 * @param pattern The list of cells to encode.
	 * @return the encoded pattern, or "" for null.
	 */
	public static String encodePattern(List<LockPatternView.PatternCell> pattern) {
		if (pattern == null) {
			return "";
		}
		// An empty list gives an empty array here, so this method returns "[]" and not "".
		int pattern_size = pattern.size();

		byte[] res = new byte[pattern_size];
		for (int i = 0; i < pattern_size; i++) {
			LockPatternView.PatternCell cell = pattern.get(i);
			// The index runs from 0 to 8 in reading order: row 1, column 2 gives 1 * 3 + 2 = 5.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		// For cells {0,4,8}, Arrays.toString gives "[0, 4, 8]", and removing the spaces leaves
		// "[0,4,8]".
		String resString = Arrays.toString(res).replaceAll(" ", "");
		return resString;
	}

	/**
	 * Encodes the pattern as concatenated cell indices (row * 3 + column).
	 * 
	 * @param pattern The list of cells to encode.
	 * @return the encoded pattern, or "" for null.
	 */
	public static String encodePatternCompact(
			List<LockPatternView.PatternCell> pattern) {
		if (pattern == null) {
			return "";
		}
		int pattern_size = pattern.size();

		byte[] res = new byte[pattern_size];
		for (int i = 0; i < pattern_size; i++) {
			LockPatternView.PatternCell cell = pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		StringBuffer sb = new StringBuffer();
		// For the same cells {0,4,8}, the digits are simply joined, giving "048"; an empty list
		// gives "".
		for (int i = 0; i < res.length; i++) {
			sb.append(res[i]);
		}
		String resString = sb.toString();
		return resString;
	}

	/**
	 * 保存登录密码
	 */
	public void savePattern(List<LockPatternView.PatternCell> pattern) {
		UserInfo userInfo = UserInfo.getCurUserInfo(context);

		// The storage target depends on whether a user is loaded: preferences without a user, the
		// user table with one.
		if (userInfo == null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("lock_pwd", encodePattern(pattern));
			editor.commit();
		} else {
			ContentValues values = new ContentValues();
			values.put("GRPAssword",
					encodePattern(pattern));
			// Only the row whose _id equals the current user id is updated. The refresh afterwards
			// reloads the cached UserInfo so that getPattern reads the new value.
			userDao.updateUser(values, "_id=?", new String[] { ""
					+ CommonUtils.getCurrentUserId() });
			UserInfo.updateCurUserInfo(context);
		}
	}

	/**
	 * 清除密码
	 */
	public void clearPattern() {
		UserInfo userInfo = UserInfo.getCurUserInfo(context);

		if (userInfo == null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("lock_pwd");
			editor.commit();
		} else {
			ContentValues values = new ContentValues();
			// For a logged-in user the pattern is overwritten with an empty string rather than
			// removed.
			values.put("GRPAssword", "");
			userDao.updateUser(values, "_id=?", new String[] { ""
					+ CommonUtils.getCurrentUserId() });
			UserInfo.updateCurUserInfo(context);
		}
	}

	/**
	 * 保存重复设置的密码
	 */
	public void saveRepeatPattern(List<LockPatternView.PatternCell> pattern) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("repeat_lock_pwd", encodePattern(pattern));
		editor.commit();
	}

	/**
	 * 获取密码
	 */
	public String getPattern() {
		UserInfo userInfo = UserInfo.getCurUserInfo(context);
		if (userInfo == null) {
			return preferences.getString("lock_pwd", "");
		} else {
			return userInfo.getGRPAssword();
		}
	}

	/**
	 * 获取重复设置的密码
	 */
	public String getRepeatPattern() {
		return preferences.getString("repeat_lock_pwd", "");
	}

	/**
	 * 检查密码是否一致
	 * 
	 * @return -1：未设置密码 0：不一致 1：一致
	 */
	@SuppressLint("NewApi")
	public int checkPattern(List<LockPatternView.PatternCell> pattern) {
		String old_pwd = getPattern();
		if (!old_pwd.isEmpty()) {
			// A stored value matches if it equals either the bracketed or the compact encoding of
			// the drawn cells. An empty stored value falls through to -1.
			return (old_pwd.equals(encodePattern(pattern)) || old_pwd
					.equals(encodePatternCompact(pattern))) ? 1 : 0;
		}
		return -1;
	}

	/**
	 * 检查重复设置的密码是否一致
	 * 
	 * @return -1：未设置重复密码 0：不一致 1：一致
	 */
	@SuppressLint("NewApi")
	public int checkRepeatPattern(List<LockPatternView.PatternCell> pattern) {
		String old_repeat_pwd = getRepeatPattern();
		if (!CommonUtils.isEmpty(old_repeat_pwd)) {
			// The repeat value is compared only against the bracketed encoding, because
			// saveRepeatPattern stores only that form.
			return (old_repeat_pwd.equals(encodePattern(pattern))) ? 1 : 0;
		}
		return -1;
	}

}
