/*
 * Creates and upgrades the local SQLite database "info_db" through one shared SQLiteOpenHelper,
 * and seeds it with system books, categories, book-category links, labels and accounts. A fresh
 * install first builds the oldest table layout with createTables and insertDefaultAccountBooks,
 * then replays every upgrade step from version 1 to 10, so new and upgraded installs end on the
 * same schema. onUpgrade moves the stored version forward one step at a time. Each step renames,
 * rebuilds or extends tables and back-fills rows, and later steps rely on the columns and _id
 * values that earlier steps leave behind. Seed rows that belong to no user carry userId -1, and
 * several steps hard-code _id values that hold only because the seeding methods insert into
 * freshly created tables in a fixed order.
 */
package com.lanvolin.squirrelaccountbook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every schema step below runs on the SQLiteDatabase passed into onCreate or onUpgrade, never on
 * one it opens itself. Most inserts splice their values straight into the SQL text. The only
 * values passed to execSQL as bound arguments are the category and book names copied in
 * migrateLegacyData.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Built once, when the class is initialised, from whatever MeApplication.getInstance() returns
	 * at that moment, so the first use of DatabaseHelper must come after the application object
	 * exists. SQLiteOpenHelper caches its open database, so every caller of getInstance shares one
	 * connection.
	 */
	private static DatabaseHelper instance = new DatabaseHelper(
			MeApplication.getInstance());

	/**
	 * Returns the helper built eagerly in the static field. Creation is not lazy, so no locking is
	 * needed here.
	 */
	public static DatabaseHelper getInstance() {
		return instance;
	}

	/**
	 * Private, so only the static field creates an instance. The file name is "info_db" and the
	 * schema version is 10. Raising this number makes the framework call onUpgrade with the stored
	 * version, so every bump needs a matching case for the version being left: a move to 11 needs
	 * a case 10.
	 */
	private DatabaseHelper(Context context) {
		super(context, "info_db", null, 10);
	}

	/**
	 * Runs only when "info_db" does not exist yet. It does not create the newest schema directly.
	 * It builds the first-generation tables, seeds them and then replays the whole upgrade chain,
	 * so fresh installs run exactly the same migration code as upgraded ones.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		createTables(db);

		// The seed rows must exist before the replay: step 3 back-fills them through
		// fillNullUpdateFields before step 4 renames and drops the old tables. createTables always
		// creates BUGSET, so step 4 on a fresh install takes the migrateLegacyData branch. PERSON
		// is empty at that point, so getUserIds yields only 8888, and that id receives the
		// per-user books, accounts and links. The 10 passed here must match the version given to
		// the constructor.
		insertDefaultAccountBooks(db);
		onUpgrade(db, 1, 10);

	}

	/**
	 * Runs one migration per version from oldVersion up to, but not including, newVersion, in
	 * ascending order and inside the transaction the framework opens for the version change. Each
	 * case number is the version being left, so case 3 turns a version-3 database into version 4.
	 * Versions 1 and 2 have no step and fall to default.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a database stored at version 7 and opened at version 10 runs cases 7, 8 and 9,
		// in that order. Because the upper bound is exclusive, case 10 would only run once the
		// constructor asks for 11.
		for (int version = oldVersion; version < newVersion; version++) {
			switch (version) {
			// Step 3 runs against the first-generation layout from createTables. It adds sync flag
			// columns and back-fills NULL sync fields using that layout's column names
			// (updateDate, categoryUuid, category).
			case 3:
				addSyncColumns(db);
				break;
			case 4: {
				// 没有BUGSET表时走第一种迁移,否则迁移旧版数据
				Cursor cursor = db
						.rawQuery(
								"select count(*) as c from sqlite_master where type ='table' and name ='BUGSET';",
								null);
				// A count(*) query always returns exactly one row, and noBugset is true only when
				// that row reads 0. BUGSET exists only in the createTables layout; createTablesV2
				// has none. When BUGSET is present, the tables get the full legacy conversion.
				// When it is absent, migrateTablesV4 rebuilds the tables and reads the old ones
				// with the column names createTablesV2 uses.
				boolean noBugset = cursor.moveToNext() && cursor.getInt(0) == 0;
				cursor.close();
				if (noBugset) {
					migrateTablesV4(db);
				} else {
					migrateLegacyData(db);
				}
				break;
			}
			case 5:
				// 自定义记账标记-午餐、晚餐
				addMealLabels(db);
				break;
			// Step 6 gives user 8888's 校园, 出差 and 装修 books modelType values. Every other book
			// keeps the column default.
			case 6:
				addModelType(db);
				break;
			case 7:
				createHelloTable(db);
				break;
			// Step 8 also rebuilds TASK and points every user's existing ACCOUNT and TASK rows at
			// a newly created type-0 UserAccount.
			case 8:
				createUserAccountTables(db);
				break;
			// Step 9 throws away every stored message when it recreates MESSAGE. It then turns
			// each user book's bugset settings into a BookBudget row.
			case 9:
				createMessageAndBudgetTables(db);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the first-generation layout, used only by onCreate before the upgrade replay. These
	 * tables name owners personId and timestamps *Date. migrateLegacyData reads BUGSET,
	 * AUTOACCOUNT and BOOKCATEGORY's personId, isUserCreate and bookname columns when it converts
	 * this layout to the createTablesV2 one.
	 */
	private void createTables(SQLiteDatabase db) {
		String createPerson = "create table PERSON(_id INTEGER PRIMARY KEY,"
				+ "name varchar(10),"
				+ "mobile varchar(15),"
				+ " photo_url varchar(100),"
				+ " localphoto_url varchar(100),"
				+ " token varchar(40),"
				+ " pwd varchar(40),"
				+ " backup_time INTEGER,"
				+ " GRPAssword varchar(9),"
				+ " uuid varchar(40),"
				+ " is_auto_send INTEGER DEFAULT 0,"
				+ " is_auto_backup INTEGER DEFAULT 0,"
				+ " is_wifi_backup INTEGER DEFAULT 1,"
				+ " email varchar(40))";
		db.execSQL(createPerson);
		// ACCOUNT here refers to its book and category by name and by text uuid
		// (accountBookName/accountBookUuid, category/categoryUuid), not by integer id.
		// migrateLegacyData rewrites the uuid columns to the new integer _id values before copying
		// the rows across.
		String createAccount = "create table ACCOUNT(_id INTEGER PRIMARY KEY,"
				+ "money varchar(40), "
				+ "textDetail varchar(40),"
				+ "localImagePath varchar(40),"
				+ "remoteImagePath varchar(40), "
				+ "accountBookName varchar(40), "
				+ "accountBookUuid varchar(40), "
				+ "localCreateDate INTEGER, "
				+ "category varchar(10), "
				+ "categoryUuid varchar(40), "
				+ "type INTEGER, "
				+ "isAutoRecode INTEGER, "
				+ "isDel INTEGER DEFAULT 0, "
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateDate INTEGER,"
				+ " updateState INTEGER,"
				+ " uuid varchar(40), "
				+ "personId INTEGER)";
		db.execSQL(createAccount);
		String createAccountBook = "create table ACCOUNTBOOK(_id INTEGER PRIMARY KEY,"
				+ "name varchar(10),"
				+ "personId INTEGER,"
				+ "createDate INTEGER, "
				+ "bugset varchar(20), "
				+ "bugsetuuid varchar(40), "
				+ "isDel INTEGER  DEFAULT 0, "
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateDate INTEGER,"
				+ " updateState INTEGER, "
				+ "uuid varchar(40),"
				+ " type INTEGER)";
		db.execSQL(createAccountBook);
		String createBookCategory = "create table BOOKCATEGORY(_id INTEGER PRIMARY KEY,"
				+ "bookname varchar(4),"
				+ "bookuuid varchar(40),"
				+ "personId INTEGER,"
				+ "isDel INTEGER DEFAULT 0, "
				+ "isUserCreate INTEGER DEFAULT 0,"
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateDate INTEGER,"
				+ " updateState INTEGER,"
				+ " uuid varchar(40), "
				+ "categoryname varchar(4))";
		db.execSQL(createBookCategory);
		String createAutoAct2 = "create table AUTOACCOUNT(_id INTEGER PRIMARY KEY,"
				+ "timetype INTEGER,"
				+ " timedate INTEGER,"
				+ " type varchar(10),"
				+ " typeUuid varchar(40),"
				+ " isDel INTEGER  DEFAULT 0, "
				+ "localCreateDate INTEGER,"
				+ " uuid varchar(40),"
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateDate INTEGER,"
				+ " updateState INTEGER,"
				+ " personId INTEGER,"
				+ " money varchar(20))";
		db.execSQL(createAutoAct2);

		// BUGSET must be created here: its existence is the test case 4 of onUpgrade uses to pick
		// migrateLegacyData over migrateTablesV4.
		String createAutoAcc = "create table BUGSET(_id INTEGER PRIMARY KEY,"
				+ "personId INTEGER, "
				+ "bookUuid INTEGER, "
				+ "createDate INTEGER, "
				+ "month INTEGER,"
				+ " isDel INTEGER  DEFAULT 0, "
				+ "budget varchar(20), "
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateDate INTEGER,"
				+ " updateState INTEGER, "
				+ "uuid varchar(40))";
		db.execSQL(createAutoAcc);

		String createTask = "create table TASK(_id INTEGER PRIMARY KEY,"
				+ "type varchar(10),"
				+ "typeuuid varchar(40),"
				+ "localCreateDate INTEGER,"
				+ "iskeep INTEGER DEFAULT 0,"
				+ "autoUuid varchar(40),"
				+ "keepaccounttime INTEGER, money varchar(20))";
		db.execSQL(createTask);

		String createMessage = "create table MESSAGE(_id INTEGER PRIMARY KEY,"
				+ "title varchar(20),"
				+ "content varchar(100),"
				+ "personId INTEGER, "
				+ "image varchar(40),"
				+ "isRead INTEGER DEFAULT 0,"
				+ "localCreateDate INTEGER,"
				+ "isDel INTEGER DEFAULT 0)";
		db.execSQL(createMessage);
	}

	/**
	 * 插入系统默认的账本和BOOKCATEGORY关系
	 */

	private void insertDefaultAccountBooks(SQLiteDatabase db) {
		// Seeds four system books with personId -1 and the fixed uuids '11111111' to '44444444'.
		// The first has type 0 and the other three type 1. bugset is written as 0 and updateState
		// as 0, and each timestamp is read from System.currentTimeMillis() while the string is
		// built.
		String insertInto3 = "insert into ACCOUNTBOOK(name,"
				+ "personId,"
				+ "bugset, "
				+ "createDate, "
				+ "updateDate, "
				+ "updateState, "
				+ "uuid, "
				+ "type) values " + "('日常',-1,0," + System.currentTimeMillis()
				+ "," + System.currentTimeMillis() + "," + 0 + ","
				+ "'11111111'," + 0 + ")";
		String insertInto4 = "insert into ACCOUNTBOOK(name,"
				+ "personId,"
				+ "bugset, "
				+ "createDate, "
				+ "updateDate, "
				+ "updateState, "
				+ "uuid, "
				+ "type) values " + "('校园',-1,0," + System.currentTimeMillis()
				+ "," + System.currentTimeMillis() + "," + 0 + ","
				+ "'22222222'," + 1 + ")";
		String insertInto5 = "insert into ACCOUNTBOOK(name,"
				+ "personId,"
				+ "bugset, "
				+ "createDate, "
				+ "updateDate, "
				+ "updateState, "
				+ "uuid, "
				+ "type) values " + "('出差',-1,0," + System.currentTimeMillis()
				+ "," + System.currentTimeMillis() + "," + 0 + ","
				+ "'33333333'," + 1 + ")";
		String insertInto6 = "insert into ACCOUNTBOOK(name,"
				+ "personId,"
				+ "bugset, "
				+ "createDate, "
				+ "updateDate, "
				+ "updateState, "
				+ "uuid, "
				+ "type) values " + "('装修',-1,0," + System.currentTimeMillis()
				+ "," + System.currentTimeMillis() + "," + 0 + ","
				+ "'44444444'," + 1 + ")";
		// The books go in before the links below. Those links refer to a book by its bookname and
		// bookuuid text, not by _id.
		db.execSQL(insertInto3);
		db.execSQL(insertInto4);
		db.execSQL(insertInto5);
		db.execSQL(insertInto6);

		// Row j of itemTypeS lists the item names for book j of typeNames and typeUuids. The three
		// arrays are matched by position, so a new book needs an entry at the same index in all
		// three.
		final String[][] itemTypeS = {
				{ "餐饮", "零食", "交通", "服饰", "健身", "医疗", "美容", "购物", "居家", "通讯",
						"烟酒", "学习", "日用", "旅游", "烂账", "关系", "电子", "娱乐", "宠物",
						"其它" },

				{ "饭卡", "腐败", "水电", "网费", "活动", "电影", "图书", "通讯", "旅游", "KTV",
						"日用", "零食", "交通", "服饰", "健身", "医疗", "美容", "电子", "娱乐",
						"其它" },

				{ "餐饮", "礼品", "烟酒", "酒店", "打车", "火车", "机票", "客车", "公关", "通讯" },

				{ "沙发", "床", "电视柜", "衣柜", "冰箱", "洗衣机", "空调", "电视", "桌椅", "门窗",
						"地板", "瓷砖", "灯具", "厨具", "水电", "轻辅", "墙漆", "洁具", "灶具", "其它" } };
		String[] typeNames = { "日常", "校园", "出差", "装修" };
		String[] typeUuids = { "11111111", "22222222", "33333333", "44444444" };
		for (int j = 0; j < typeNames.length; j++) {
			for (int i = 0; i < itemTypeS[j].length; i++) {
				// bookuuid and uuid are spliced in without quotes, and because both columns are
				// declared varchar, SQLite's text affinity stores them as text. The uuid is
				// "6666666" followed by the book number j+1 and the item index i. Book 0, item 0
				// gives 666666610; book 0, item 11 (学习) gives 6666666111. fillNullUpdateFields
				// relies on these exact values for the first book, so the order of itemTypeS[0]
				// must not change. personId is left NULL on these rows.
				db.execSQL("insert into BOOKCATEGORY" + "(bookname," + "bookuuid,"
						+ "isUserCreate, " + "updateDate, "
						+ "updateState, " + "uuid, " + "categoryname) values "
						+ "('" + typeNames[j] + "'," + typeUuids[j] + ","
						+ 0 + "," + System.currentTimeMillis() + "," + 0
						+ "," + "6666666" + (j + 1) + i + ",'" + itemTypeS[j][i] + "')");
			}
		}

	}

	/**
	 * Collects the _id of every PERSON row except 0 and -1, then always adds 8888, so the result
	 * is never empty, even when PERSON is. Because it is a Set, 8888 appears once even if PERSON
	 * already holds it. HashSet iteration order is unspecified, and that order is the order in
	 * which callers create per-user rows.
	 */
	private Set<Integer> getUserIds(SQLiteDatabase db) {

		Set<Integer> userIds = new HashSet<Integer>();
		Cursor cursor2 = db.query("PERSON", new String[] { "_id" }, null,
				null, null, null, null);
		while (cursor2.moveToNext()) {
			int id = cursor2.getInt(0);
			if (id != 0 && id != -1) {
				userIds.add(id);
			}

		}
		userIds.add(8888);
		cursor2.close();
		return userIds;

	}

	/**
	 * Loads every CATEGORY row into Category objects: system (userId -1) and user-owned, deleted
	 * or not. It expects the createTablesV2 columns. migrateLegacyData uses the list to map old
	 * category names to new _id values.
	 */
	private List<Category> getCategories(SQLiteDatabase db) {

		List<Category> Categoryes = new ArrayList<Category>();
		Cursor cursor = db.rawQuery("select * from CATEGORY", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Category book = new Category();
				book.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				book.setName(cursor.getString(cursor.getColumnIndex("name")));
				book.setImageRes(cursor.getString(cursor
						.getColumnIndex("imagename")));
				book.setImageSelRes(cursor.getString(cursor
						.getColumnIndex("imageclickname")));
				book.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				book.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
				book.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
				book.setUsertype(cursor.getInt(cursor
						.getColumnIndex("usertype")));
				book.setType(cursor.getInt(cursor.getColumnIndex("type")));
				book.setIsUpdate(cursor.getInt(cursor
						.getColumnIndex("isUpdate")));
				book.setUpdateState(cursor.getInt(cursor
						.getColumnIndex("updateState")));
				book.setUpdateTime(cursor.getLong(cursor
						.getColumnIndex("updateTime")));
				book.setCreateTime(cursor.getLong(cursor
						.getColumnIndex("createTime")));
				Categoryes.add(book);
			}
			cursor.close();
		}
		return Categoryes;

	}

	/**
	 * Returns every non-deleted book whose userId is not -1, so the system seed books are left out
	 * and only user books come back. The column names are those of createTablesV2, so this can
	 * only run once that layout exists. Callers use each book's _id, name and userId to build
	 * per-book rows.
	 */
	private List<AccountBookInfo> getAccountBooks(SQLiteDatabase db) {

		Cursor cursor2 = db.query("ACCOUNTBOOK", null, "userId!=? and isDel=0",
				new String[] { "-1" }, null, null, null);
		List<AccountBookInfo> books = new ArrayList<AccountBookInfo>();
		while (cursor2.moveToNext()) {
			AccountBookInfo book = new AccountBookInfo();
			book.set_id(cursor2.getInt(cursor2.getColumnIndex("_id")));
			book.setName(cursor2.getString(cursor2.getColumnIndex("name")));
			book.setUserId(cursor2.getInt(cursor2.getColumnIndex("userId")));
			book.setCreateTime(cursor2.getLong(cursor2
					.getColumnIndex("createTime")));
			book.setIsDel(cursor2.getInt(cursor2.getColumnIndex("isDel")));
			book.setIsUpdate(cursor2.getInt(cursor2.getColumnIndex("isUpdate")));
			book.setUpdateTime(cursor2.getLong(cursor2
					.getColumnIndex("updateTime")));
			book.setUpdateState(cursor2.getInt(cursor2
					.getColumnIndex("updateState")));
			book.setUuid(cursor2.getString(cursor2.getColumnIndex("uuid")));
			book.setType(cursor2.getInt(cursor2.getColumnIndex("type")));
			books.add(book);

		}
		cursor2.close();
		return books;

	}

	/**
	 * 系统默认生成的账本
	 */
	private void insertSystemAccountBooks(SQLiteDatabase db) {

		// Seeds the system books of the createTablesV2 layout. Each has userId -1, bugset 2000,
		// bugsettype 0, type 2 and a uuid from CommonUtils.buildBookKey(name, -1).
		// insertDefaultBookCategories and createDefaultAccountBook address these books by
		// hard-coded _id, so they must go into an empty ACCOUNTBOOK in the order executed below.
		String insertIntoRc = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('日常',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("日常", -1)
				+ "',2000,0,0,0,2)";
		String insertIntoJ = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('校园',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("校园", -1)
				+ "',2000,0,0,0,2)";
		String insertIntoZ = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('出差',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("出差", -1)
				+ "',2000,0,0,0,2)";
		String insertIntoLY = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('装修',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("装修", -1)
				+ "',2000,0,0,0,2)";
		String insertIntoBaby = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('宝宝',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("宝宝", -1)
				+ "',2000,0,0,0,2)";
		
		
		String insertIntoTrip = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('旅游',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("旅游", -1)
				+ "',2000,0,0,0,2)";
		
		String insertIntoCar = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('汽车',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("汽车", -1)
				+ "',2000,0,0,0,2)";
		String insertIntoMonry = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('理财',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("理财", -1)
				+ "',2000,0,0,0,2)";
		String insertIntoMedicine = "insert into ACCOUNTBOOK(name,"
				+ "userId,"
				+ "createTime,"
				+ "isDel,"
				+ " isUpdate,"
				+ " updateTime,"
				+ " updateState,"
				+ " uuid,"
				+ " bugset,"
				+ " bugsettype,"
				+ " bugsetStartTime,"
				+ " bugsetEndTime,"
				+ " type) values "
				+ "('医药',-1,"
				+ System.currentTimeMillis()
				+ ",0,0,0,0,'"
				+ CommonUtils.buildBookKey("医药", -1)
				+ "',2000,0,0,0,2)";
		
		
		
		// The execution order fixes the _id values. On an empty table, INTEGER PRIMARY KEY assigns
		// 1 to 日常, 2 to 校园, 3 to 出差, 4 to 装修, 5 to 宝宝, 6 to 旅游, 7 to 汽车, 8 to 理财 and 9 to 医药.
		db.execSQL(insertIntoRc);
		db.execSQL(insertIntoJ);
		db.execSQL(insertIntoZ);
		db.execSQL(insertIntoLY);
		db.execSQL(insertIntoBaby);
		db.execSQL(insertIntoTrip);
		db.execSQL(insertIntoCar);
		db.execSQL(insertIntoMonry);
		db.execSQL(insertIntoMedicine);

	}

	/**
	 * 插入系统默认的支出和收入分类
	 */
	private void insertDefaultCategories(SQLiteDatabase db) {
		// Seeds the system categories: first the names the 支出 loop writes with type 0, then the 收入
		// names with type 1. All rows have userId -1, usertype 0 and isUpdate 0. i is declared up
		// front, but only the income loop uses it.
		int i = 0;
		String[] categoryNames = new String[] { "洁具", "纪念品", "烟酒", "整容", "违章", "灯具", "补习",
				"日用", "房租", "电视", "日用品", "债券", "KTV", "电影", "停车", "礼物", "餐饮",
				"饭卡", "酒店", "打车", "股票", "保险", "水电气", "维修", "洗车", "租车", "交通",
				"火车", "灶具", "居家", "过路费", "写真", "押金", "住院", "看病", "用品", "借出",
				"特产", "学习", "旅游", "瓷砖", "餐费", "挂号", "基金", "轻辅", "住宿", "娱乐",
				"桌椅", "图书", "服务费", "转账", "飞机", "利息", "美容", "营养", "产检", "零食",
				"体检", "地板", "客车", "手续", "烂账", "关系", "冰箱", "购物", "保姆", "衣服",
				"健身", "零花", "护照", "保养", "亏损", "税收", "保健", "意外", "护肤", "加油",
				"网费", "配饰", "电子", "玩具", "医疗", "其它", "洗衣机", "辅食", "装备", "还款",
				"检查", "厨具", "公关", "彩票", "衣柜", "药品", "水电", "服饰", "购置", "地产",
				"电视柜", "尿片", "口腔", "疫苗", "宠物", "机票", "通讯", "活动", "门窗", "礼品",
				"沙发", "奶粉", "设备", "救援", "床", "车贷", "早教", "聚会", "门票", "腐败",
				"学费", "签证", "税费", "空调", "墙漆" };
		// imageClickNames and imageNames run parallel to categoryNames, so entry j of each
		// describes the same category. All three must keep the same length and order, or the loop
		// below pairs the wrong names or indexes past the end of a shorter array.
		String[] imageClickNames = { "jieju", "jinianpin", "yanjiu", "zhengrong", "weizhang", "dengju", "buxi", "riyong", "fangzu",
				"dianshi", "riyongpin", "zhaiquan", "ktv", "dianying", "tingche", "liwu", "canyin", "fanka", "jiudian",
				"jiaotong", "gupiao", "baoxian", "shuidian", "weixiu", "xiche", "zuche", "jiaotong", "huoche", "zaoju",
				"jujia", "guolufei", "xiezhen", "yajin", "zhuyuan", "kanbing", "yongpin", "jiechu", "techan", "xuexi",
				"lvyou", "cizhuan", "canfei", "guahao", "jijin", "qingfu", "zhusu", "yule", "zhuoyi", "tushu",
				"fuwufei", "zhuanzhang", "feiji", "lixi", "meirong", "yingyang", "chanjian", "lingshi", "tijian",
				"diban", "keche", "shouxu", "lanzhang", "guanxi", "bingxiang", "gouwu", "baomu", "yifu", "jianshen",
				"linghua", "huzhao", "baoyang", "kuishun", "shuishou", "baojian", "yiwai", "hufu", "jiayou", "wangfei",
				"peishi", "dianzi", "wanju", "yiyao", "qita", "xiyiji", "fushi", "zhuangbei", "huankuan", "jiancha",
				"chuju", "gongguan", "caipiao", "yigui", "yaopin", "shuidian", "fushi", "goumai", "dichan",
				"dianshigui", "niaopian", "kouqiang", "yimiao", "chongwu", "jipiao", "tongxun", "huodong", "menchuang",
				"lipin", "shafa", "naifen", "shebei", "jiuyuan", "chuang", "chedai", "zaojiao", "juhui", "menpiao",
				"fubai", "xuefei", "qianzheng", "shuifei", "kongtiao", "qiangqi" };
		String[] imageNames = { "jieju_h", "jinianpin_h", "yanjiu_h", "zhengrong_h", "weizhang_h", "dengju_h", "buxi_h",
				"riyong_h", "fangzu_h", "dianshi_h", "riyongpin_h", "zhaiquan_h", "ktv_h", "dianying_h", "tingche_h",
				"liwu_h", "canyin_h", "fanka_h", "jiudian_h", "jiaotong_h", "gupiao_h", "baoxian_h", "shuidian_h",
				"weixiu_h", "xiche_h", "zuche_h", "jiaotong_h", "huoche_h", "zaoju_h", "jujia_h", "guolufei_h",
				"xiezhen_h", "yajin_h", "zhuyuan_h", "kanbing_h", "yongpin_h", "jiechu_h", "techan_h", "xuexi_h",
				"lvyou_h", "cizhuan_h", "canfei_h", "guahao_h", "jijin_h", "qingfu_h", "zhusu_h", "yule_h", "zhuoyi_h",
				"tushu_h", "fuwufei_h", "zhuanzhang_h", "feiji_h", "lixi_h", "meirong_h", "yingyang_h", "chanjian_h",
				"lingshi_h", "tijian_h", "diban_h", "keche_h", "shouxu_h", "lanzhang_h", "guanxi_h", "bingxiang_h",
				"gouwu_h", "baomu_h", "yifu_h", "jianshen_h", "linghua_h", "huzhao_h", "baoyang_h", "kuishun_h",
				"shuishou_h", "baojian_h", "yiwai_h", "hufu_h", "jiayou_h", "wangfei_h", "peishi_h", "dianzi_h",
				"wanju_h", "yiyao_h", "qita_h", "xiyiji_h", "fushi_h", "zhuangbei_h", "huankuan_h", "jiancha_h",
				"chuju_h", "gongguan_h", "caipiao_h", "yigui_h", "yaopin_h", "shuidian_h", "fushi_h", "goumai_h",
				"dichan_h", "dianshigui_h", "niaopian_h", "kouqiang_h", "yimiao_h", "chongwu_h", "jipiao_h",
				"tongxun_h", "huodong_h", "menchuang_h", "lipin_h", "shafa_h", "naifen_h", "shebei_h", "jiuyuan_h",
				"chuang_h", "chedai_h", "zaojiao_h", "juhui_h", "menpiao_h", "fubai_h", "xuefei_h", "qianzheng_h",
				"shuifei_h", "kongtiao_h", "qiangqi_h" };
		String[] incomeNames = { "工资", "奖金", "外快", "分红", "补助", "贷款", "报销", "借款", "兼职" };
		String[] incomeImageClickNames = { "gongzi", "jiangjin", "waikuai", "fenhong", "buzhu", "daikuan", "baoxiao",
				"jiekuan", "jianzhi" };
		String[] incomeImageNames = { "gongzi_h", "jiangjin_h", "waikuai_h", "fenhong_h", "buzhu_h", "daikuan_h",
				"baoxiao_h", "jiekuan_h", "jianzhi_h" };
		// 支出分类
		for (int j = 0; j < categoryNames.length; j++) {
			// Expense rows go in first, so on an empty CATEGORY row j gets _id j+1.
			// insertDefaultBookCategories and insertBookCategoryMappings rely on this when they
			// use list position plus one as categoryId. The uuid is written unquoted as 666666
			// followed by j: 餐饮 at j=16 gets 66666616, stored as text. The _h name goes into
			// imagename and the plain one into imageclickname.
			db.execSQL("insert into CATEGORY(name,imagename,imageclickname,uuid,isDel,userId,usertype,type,isUpdate,updateTime,updateState,createTime) values ('"
					+ categoryNames[j] + "','" + imageNames[j] + "','" + imageClickNames[j] + "',666666" + j
					+ ",0,-1,0,0,0," + System.currentTimeMillis() + ",0," + System.currentTimeMillis() + ")");
		}
		// 收入分类
		for (; i < incomeNames.length; i++) {
			// Income rows follow the 122 expense rows, so on an empty table 工资 (i=0) receives _id
			// 123. The income arrays obey the same parallel-array rule, and their uuids are 888888
			// followed by i.
			db.execSQL("insert into CATEGORY(name,imagename,imageclickname,uuid,isDel,userId,usertype,type,isUpdate,updateTime,updateState,createTime) values ('"
					+ incomeNames[i] + "','" + incomeImageNames[i] + "','" + incomeImageClickNames[i] + "',888888" + i
					+ ",0,-1,0,1,0," + System.currentTimeMillis() + ",0," + System.currentTimeMillis() + ")");
		}
	}

	/**
	 * 跟账本分类的关系对应表
	 */
	private void insertDefaultBookCategories(SQLiteDatabase db) {

		// Links system categories to the nine system books. totalV2 repeats categoryNames from
		// insertDefaultCategories in the same order, so Categories.indexOf(name)+1 equals that
		// category's CATEGORY _id. A name missing from totalV2 would give indexOf -1 and so
		// categoryId 0. bookId 1 to 9 are the _id values insertSystemAccountBooks produces, so
		// both seed methods must first fill empty tables.
		String[] totalV2 = new String[] { "洁具", "纪念品", "烟酒", "整容", "违章", "灯具", "补习",
				"日用", "房租", "电视", "日用品", "债券", "KTV", "电影", "停车", "礼物", "餐饮",
				"饭卡", "酒店", "打车", "股票", "保险", "水电气", "维修", "洗车", "租车", "交通",
				"火车", "灶具", "居家", "过路费", "写真", "押金", "住院", "看病", "用品", "借出",
				"特产", "学习", "旅游", "瓷砖", "餐费", "挂号", "基金", "轻辅", "住宿", "娱乐",
				"桌椅", "图书", "服务费", "转账", "飞机", "利息", "美容", "营养", "产检", "零食",
				"体检", "地板", "客车", "手续", "烂账", "关系", "冰箱", "购物", "保姆", "衣服",
				"健身", "零花", "护照", "保养", "亏损", "税收", "保健", "意外", "护肤", "加油",
				"网费", "配饰", "电子", "玩具", "医疗", "其它", "洗衣机", "辅食", "装备", "还款",
				"检查", "厨具", "公关", "彩票", "衣柜", "药品", "水电", "服饰", "购置", "地产",
				"电视柜", "尿片", "口腔", "疫苗", "宠物", "机票", "通讯", "活动", "门窗", "礼品",
				"沙发", "奶粉", "设备", "救援", "床", "车贷", "早教", "聚会", "门票", "腐败",
				"学费", "签证", "税费", "空调", "墙漆" };

		// Each per-book array sets the order in which that book's links are inserted, and so the
		// order of their BOOKCATEGORY _id values. For bookId 1, createDefaultAccountBook reads the
		// links back in this order.
		String[] totalV2Daily = new String[] { "餐饮", "零食", "交通", "服饰", "健身", "医疗",
				"美容", "购物", "居家", "通讯", "烟酒", "学习", "日用", "旅游", "烂账", "关系",
				"电子", "娱乐", "宠物", "其它", "房租", "水电气", "还款", "借出", "转账", "押金" };
		String[] totalV2School = new String[] { "饭卡", "腐败", "水电", "网费", "活动", "电影",
				"图书", "通讯", "旅游", "KTV", "日用", "零食", "交通", "服饰", "健身", "医疗", "美容",
				"电子", "娱乐", "其它" };
		String[] totalV2Progress = new String[] { "餐饮", "礼品", "烟酒", "酒店", "打车", "火车",
				"机票", "客车", "公关", "通讯" };
		String[] totalV2Decorate = new String[] { "沙发", "床", "电视柜", "衣柜", "冰箱",
				"洗衣机", "空调", "电视", "桌椅", "门窗", "地板", "瓷砖", "灯具", "厨具", "水电",
				"轻辅", "墙漆", "洁具", "灶具", "其它" };
		String[] totalV2Baby = new String[] { "产检", "奶粉", "辅食", "尿片", "衣服",
				"早教", "看病", "疫苗", "保姆", "写真", "零花", "护肤", "营养", "礼物", "学费",
				"补习", "用品", "玩具", "聚会", "保险" };
		String[] totalV2Travel = new String[] { "装备", "签证", "护照", "火车", "飞机",
				"客车", "住宿", "餐饮", "租车", "门票", "打车", "特产", "纪念品", "礼物", "购物",
				"服务费", "通讯", "零食","日用品","娱乐" };
		String[] totalV2Car = new String[] { "购置", "车贷", "加油", "洗车", "保养", "过路费", "美容",
				"维修", "停车", "违章", "设备", "配饰", "保险", "救援", "意外", "税费" };
		String[] totalV2Finance = new String[] { "股票", "基金", "债券", "保险", "地产", "手续",
				"税收", "利息", "彩票", "亏损" };
		String[] totalV2Treat = new String[] { "挂号", "住院", "药品", "检查", "餐费", "保健", "整容",
				"体检", "口腔", "医疗" };

		List<String> Categories = new ArrayList<>();
		for (int i = 0; i < totalV2.length; i++) {
			Categories.add(totalV2[i]);
		}
		// Example: 餐饮 is at index 16 of totalV2, so its row is (bookId 1, categoryId 17). The uuid
		// comes from buildBcKey on the book name joined to the category name, with owner -1.
		// isUpdate is 1 on these system rows, while the user rows written during migration use 0.
		for (int i = 0; i < totalV2Daily.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 1 + ","
					+ (Categories.indexOf(totalV2Daily[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("日常"+totalV2Daily[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2School.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 2 + ","
					+ (Categories.indexOf(totalV2School[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("校园"+totalV2School[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Progress.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 3 + ","
					+ (Categories.indexOf(totalV2Progress[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("出差"+totalV2Progress[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Decorate.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 4 + ","
					+ (Categories.indexOf(totalV2Decorate[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("装修"+totalV2Decorate[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Baby.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 5 + ","
					+ (Categories.indexOf(totalV2Baby[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("宝宝"+totalV2Baby[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Travel.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 6 + ","
					+ (Categories.indexOf(totalV2Travel[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("旅游"+totalV2Travel[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Car.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 7 + ","
					+ (Categories.indexOf(totalV2Car[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("汽车"+totalV2Car[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Finance.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 8 + ","
					+ (Categories.indexOf(totalV2Finance[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("理财"+totalV2Finance[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Treat.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 9 + ","
					+ (Categories.indexOf(totalV2Treat[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("医疗"+totalV2Treat[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
	}

	/**
	 * 插入默认的标签
	 */
	private void addMealLabels(SQLiteDatabase db) {
		// Step 5. Inserts two labels owned by -1, then rebuilds BOOKCATEGORY with an extra
		// categoryIndex column. It regenerates the system links, now including income categories,
		// and keeps the user-owned links. Finally it links every user book to every system income
		// category.
		final String[] mealLabels = new String[] { "午餐", "晚餐" };
		// 不给默认id,采用uuid
		for (int i = 0; i < mealLabels.length; i++) {
			// userId is written as the quoted text '-1', but LABLE.userId has INTEGER affinity, so
			// SQLite stores the integer -1. Count is 2, isUpdate is 1, and the uuid comes from
			// buildLabelKey(label, -1).
			db.execSQL("insert into LABLE(Content,Count,userId,isUpdate,updateTime,updateState,uuid,localCreateTime) values " + "('"
					+ mealLabels[i] + "',2,'-1',1," + System.currentTimeMillis()
					+ "," + 0 + ",'"+CommonUtils.buildLabelKey(mealLabels[i], -1)+"',"+ System.currentTimeMillis()+")");
		}

		// 账本的修改
		db.execSQL("ALTER TABLE BOOKCATEGORY RENAME TO BOOKCATEGORY_old");
		// Renaming first and then recreating lets the table gain categoryIndex (default -1) while
		// the old rows stay readable in BOOKCATEGORY_old until they are copied.
		String createBookCategory = "create table BOOKCATEGORY(_id INTEGER PRIMARY KEY,"
				+ "bookId INTEGER,"
				+ "categoryId INTEGER,"
				+ "isDel INTEGER DEFAULT 0, "
				+ "userId INTEGER, "
				+ "uuid varchar(40),"
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateTime INTEGER,"
				+ " categoryIndex INTEGER DEFAULT -1,"
				+ " updateState INTEGER)";
		db.execSQL(createBookCategory);

		// System links are written before any user row is copied, so they take the low _id values
		// in the fresh table. Old rows with userId -1 are not copied; this regenerated set
		// replaces them. Copied user rows keep their columns but get new _id values and
		// categoryIndex -1.
		insertBookCategoryMappings(db);

		// 从BOOKCATEGORY_old里复制用户自己创造除了默认的备份
		db.execSQL("INSERT INTO BOOKCATEGORY (bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) SELECT bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState FROM BOOKCATEGORY_old where userId != -1");
		db.execSQL("drop table IF EXISTS BOOKCATEGORY_old");

		// 给用户的账本加上系统默认的收入分类

		List<AccountBookInfo> allBooks = getAccountBooks(db);

		// Selects the system income categories (userId -1, usertype 0, type 1). Each one is linked
		// to every user book from getAccountBooks, owned by that book's user, with uuid
		// buildBcKey(book name + category name, userId) and isUpdate 0. Two users with four books
		// each and the nine income categories would produce 72 rows.
		Cursor cursor = db.query("CATEGORY", new String[] { "_id", "name" },
				"userId=? and usertype=? and type=?", new String[] { "-1", "0",
						"1" }, null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int categoryId = cursor.getInt(0);
				String categoryName = cursor.getString(1);
				for (int i = 0; i < allBooks.size(); i++) {
					db.execSQL("insert into BOOKCATEGORY" + "(bookId,"
							+ "categoryId," + "isDel, " + "userId, " + "uuid, "
							+ "isUpdate, " + "updateTime, " + "updateState) values " + "("
							+ allBooks.get(i).get_id() + "," + categoryId + ","
							+ 0 + "," + allBooks.get(i).getUserId() + ","
							+ "'"+ CommonUtils.buildBcKey(allBooks.get(i).getName()+categoryName, allBooks.get(i).getUserId()) +"'," + 0 + ","
							+ System.currentTimeMillis() + "," + 0 + ")");
				}
			}
			cursor.close();
		}

	}

	/**
	 * Writes the system links for bookId 1 to 9 into the rebuilt BOOKCATEGORY. It differs from
	 * insertDefaultBookCategories in two ways: totalV2 continues past the expense names with the
	 * nine income names, in the order insertDefaultCategories inserts them, and every book's list
	 * ends with those income names.
	 */
	private void insertBookCategoryMappings(SQLiteDatabase db) {
		List<String> Categories = new ArrayList<>();
		String[] totalV2 = new String[] { "洁具", "纪念品", "烟酒", "整容", "违章", "灯具", "补习",
				"日用", "房租", "电视", "日用品", "债券", "KTV", "电影", "停车", "礼物", "餐饮",
				"饭卡", "酒店", "打车", "股票", "保险", "水电气", "维修", "洗车", "租车", "交通",
				"火车", "灶具", "居家", "过路费", "写真", "押金", "住院", "看病", "用品", "借出",
				"特产", "学习", "旅游", "瓷砖", "餐费", "挂号", "基金", "轻辅", "住宿", "娱乐",
				"桌椅", "图书", "服务费", "转账", "飞机", "利息", "美容", "营养", "产检", "零食",
				"体检", "地板", "客车", "手续", "烂账", "关系", "冰箱", "购物", "保姆", "衣服",
				"健身", "零花", "护照", "保养", "亏损", "税收", "保健", "意外", "护肤", "加油",
				"网费", "配饰", "电子", "玩具", "医疗", "其它", "洗衣机", "辅食", "装备", "还款",
				"检查", "厨具", "公关", "彩票", "衣柜", "药品", "水电", "服饰", "购置", "地产",
				"电视柜", "尿片", "口腔", "疫苗", "宠物", "机票", "通讯", "活动", "门窗", "礼品",
				"沙发", "奶粉", "设备", "救援", "床", "车贷", "早教", "聚会", "门票", "腐败",
				"学费", "签证", "税费", "空调", "墙漆", "工资", "奖金", "外快", "分红", "补助", "贷款",
				"报销", "借款", "兼职" };

		String[] totalV2Daily = new String[] { "餐饮", "零食", "交通", "服饰", "健身", "医疗",
				"美容", "购物", "居家", "通讯", "烟酒", "学习", "日用", "旅游", "烂账", "关系",
				"电子", "娱乐", "宠物", "其它", "房租", "水电气", "还款", "借出", "转账", "押金",
				"工资", "奖金", "外快", "分红", "补助", "贷款", "报销", "借款", "兼职" };
		String[] totalV2School = new String[] { "饭卡", "腐败", "水电", "网费", "活动", "电影",
				"图书", "通讯", "旅游", "KTV", "日用", "零食", "交通", "服饰", "健身", "医疗", "美容",
				"电子", "娱乐", "其它", "工资", "奖金", "外快", "分红", "补助", "贷款", "报销", "借款",
				"兼职" };
		String[] totalV2Progress = new String[] { "餐饮", "礼品", "烟酒", "酒店", "打车", "火车",
				"机票", "客车", "公关", "通讯", "工资", "奖金", "外快", "分红", "补助", "贷款", "报销", "借款",
				"兼职" };
		String[] totalV2Decorate = new String[] { "沙发", "床", "电视柜", "衣柜", "冰箱",
				"洗衣机", "空调", "电视", "桌椅", "门窗", "地板", "瓷砖", "灯具", "厨具", "水电",
				"轻辅", "墙漆", "洁具", "灶具", "其它", "工资", "奖金", "外快", "分红", "补助", "贷款",
				"报销", "借款", "兼职" };
		String[] totalV2Baby = new String[] { "产检", "奶粉", "辅食", "尿片", "衣服", "早教", "看病",
				"疫苗", "保姆", "写真", "零花", "护肤", "营养", "礼物", "学费", "补习", "用品",
				"玩具", "聚会", "保险", "工资", "奖金", "外快", "分红", "补助", "贷款", "报销", "借款",
				"兼职" };
		String[] totalV2Travel = new String[] { "装备", "签证", "护照", "火车", "飞机", "客车",
				"住宿", "餐饮", "租车", "门票", "打车", "特产", "纪念品", "礼物", "购物", "服务费",
				"通讯", "零食", "日用品", "娱乐", "工资", "奖金", "外快", "分红", "补助", "贷款", "报销",
				"借款", "兼职" };

		String[] totalV2Car = new String[] { "购置", "车贷", "加油", "洗车", "保养", "过路费",
				"美容", "维修", "停车", "违章", "设备", "配饰", "保险", "救援", "意外", "税费", "工资",
				"奖金", "外快", "分红", "补助", "贷款", "报销", "借款", "兼职" };

		String[] totalV2Finance = new String[] { "股票", "基金", "债券", "保险", "地产", "手续",
				"税收", "利息", "彩票", "亏损", "工资", "奖金", "外快", "分红", "补助", "贷款", "报销",
				"借款", "兼职" };
		String[] totalV2Treat = new String[] { "挂号", "住院", "药品", "检查", "餐费", "保健", "整容",
				"体检", "口腔", "医疗", "工资", "奖金", "外快", "分红", "补助", "贷款", "报销", "借款",
				"兼职" };

		for (int i = 0; i < totalV2.length; i++) {
			Categories.add(totalV2[i]);
		}
		// Position plus one is again the CATEGORY _id. 餐饮 at index 16 maps to 17, and 工资, the
		// first name after the 122 expense names, maps to 123. That is the _id
		// insertDefaultCategories gives the first income row when it fills an empty table.
		for (int i = 0; i < totalV2Daily.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 1 + ","
					+ (Categories.indexOf(totalV2Daily[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("日常"+totalV2Daily[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2School.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 2 + ","
					+ (Categories.indexOf(totalV2School[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("校园"+totalV2School[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Progress.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 3 + ","
					+ (Categories.indexOf(totalV2Progress[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("出差"+totalV2Progress[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Decorate.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 4 + ","
					+ (Categories.indexOf(totalV2Decorate[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("装修"+totalV2Decorate[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Baby.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 5 + ","
					+ (Categories.indexOf(totalV2Baby[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("宝宝"+totalV2Baby[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Travel.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 6 + ","
					+ (Categories.indexOf(totalV2Travel[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("旅游"+totalV2Travel[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Car.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 7 + ","
					+ (Categories.indexOf(totalV2Car[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("汽车"+totalV2Car[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Finance.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 8 + ","
					+ (Categories.indexOf(totalV2Finance[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("理财"+totalV2Finance[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}
		for (int i = 0; i < totalV2Treat.length; i++) {
			db.execSQL("insert into BOOKCATEGORY" + "(bookId," + "categoryId,"
					+ "isDel, " + "userId, " + "uuid, " + "isUpdate, "
					+ "updateTime, " + "updateState) values " + "("
					+ 9 + ","
					+ (Categories.indexOf(totalV2Treat[i]) + 1) + "," + 0
					+ "," + "-1," + "'"+CommonUtils.buildBcKey("医疗"+totalV2Treat[i], -1)+"'," + 1 + ","
					+ System.currentTimeMillis() + "," + 0 + ")");
		}

	}

	/**
	 * 添加model_type
	 */
	private void addModelType(SQLiteDatabase db) {
		// Step 6. ADD COLUMN gives every existing book modelType 0. The three updates then change
		// only user 8888's non-deleted 校园, 出差 and 装修 books, matched by the uuid buildBookKey(name,
		// 8888), to 1, 2 and 3. Other users' books keep 0.
		db.execSQL("ALTER TABLE ACCOUNTBOOK ADD COLUMN modelType INTEGER DEFAULT 0");
		String sql2 = "update ACCOUNTBOOK set modelType = " + 1
				+ " where uuid='" + CommonUtils.buildBookKey("校园", 8888) + "' and userId = 8888 and isDel=0";
		String sql3 = "update ACCOUNTBOOK set modelType = " + 2
				+ " where uuid='" + CommonUtils.buildBookKey("出差", 8888) + "' and userId = 8888 and isDel=0";
		String sql4 = "update ACCOUNTBOOK set modelType = " + 3
				+ " where uuid='" + CommonUtils.buildBookKey("装修", 8888) + "' and userId = 8888 and isDel=0";
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);

	}

	/**
	 * 创建HELLO表
	 */
	private void createHelloTable(SQLiteDatabase db) {
		// Step 7 creates HELLO and inserts no rows.
		String sql = "create table HELLO(_id INTEGER PRIMARY KEY,"
				+ "imageUrl varchar(100),"
				+ "userId INTEGER, "
				+ "insertTime INTEGER, "
				+ "textInfo text, "
				+ "link text, "
				+ "localImageUrl varchar(100))";
		db.execSQL(sql);
	}

	/**
	 * 创建收支本
	 */
	private void createUserAccountTables(SQLiteDatabase db) {
		// Step 8. Creates UserAccount, AUTOACCOUNT and AccountDetail and adds accountId and
		// exchangeRate to ACCOUNT. It then seeds seven template accounts owned by -1, rebuilds
		// TASK, and gives each user id from getUserIds five accounts linked to that user's
		// existing ACCOUNT and TASK rows.
		db.execSQL("create table UserAccount" + "(_id INTEGER PRIMARY KEY,"
				+ "name varchar(20),"
				+ "userId INTEGER,"
				+ "image varchar(20),"
				+ "image_s varchar(20),"
				+ "type INTEGER,"
				+ "isReckon INTEGER DEFAULT 0,"
				+ "isDel INTEGER DEFAULT 0,"
				+ "isUpdate INTEGER DEFAULT 0, "
				+ "updateTime INTEGER DEFAULT 0,"
				+ "localCreateTime INTEGER,"
				+ "updateState INTEGER DEFAULT 0, " + "uuid varchar(40),"
				+ " accountIndex INTEGER DEFAULT -1,"
				+ " company varchar(40),"
				+ " cardNumber varchar(40)," + " currency varchar(20))");

		db.execSQL("create table AUTOACCOUNT"
				+ "(_id INTEGER PRIMARY KEY,userId INTEGER,"
				+ "bindId INTEGER,money varchar(20),timeType INTEGER,type INTEGER,"
				+ "categoryId INTEGER,bookId INTEGER,accountId INTEGER,localCreateTime INTEGER,startTime INTEGER,endTime INTEGER,totalAccountCount INTEGER,"
				+ "alreadyAccountCount INTEGER,isDel INTEGER DEFAULT 0," + "isUpdate INTEGER DEFAULT 0, updateTime INTEGER DEFAULT 0,"
				+ "updateState INTEGER DEFAULT 0, uuid varchar(40))");
		db.execSQL("create table AccountDetail"
				+ "(_id INTEGER PRIMARY KEY,accountId INTEGER,type INTEGER,userId INTEGER,"
				+ "bindId INTEGER,bindName INTEGER,money varchar(30),localCreateTime INTEGER,textInfo varchar(80),localImagePath varchar(100),"
				+ "remoteImagePath varchar(100),isDel INTEGER DEFAULT 0,"
				+ "isUpdate INTEGER DEFAULT 0, " + "updateTime INTEGER DEFAULT 0,updateState INTEGER DEFAULT 0, " + "uuid varchar(40))");
		// Existing ACCOUNT rows get accountId 0 from the column default; the per-user loop below
		// overwrites it.
		db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN accountId INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN exchangeRate INTEGER DEFAULT 0");
		// Template accounts with userId -1, type 0 to 6 and the fixed uuids UserAccountModel_1 to
		// UserAccountModel_7. These rows have isUpdate 1 and localCreateTime 0.
		db.execSQL("insert into UserAccount (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
				+ "('现金账户',-1,'zh_xianjin_h','zh_xianjin',0,0,0,1,0,0,'UserAccountModel_1',-1,0)");
		db.execSQL("insert into UserAccount (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
				+ "('储蓄卡账户',-1,'zh_chuxuka_h','zh_chuxuka',1,0,0,1,0,0,'UserAccountModel_2',-1,0)");
		db.execSQL("insert into UserAccount (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
				+ "('信用卡账户',-1,'zh_xinyongka_h','zh_xinyongka',2,0,0,1,0,0,'UserAccountModel_3',-1,0)");
		db.execSQL("insert into UserAccount (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
				+ "('网络账户',-1,'zh_wangluo_h','zh_wangluo',3,0,0,1,0,0,'UserAccountModel_4',-1,0)");
		db.execSQL("insert into UserAccount (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
				+ "('股票账户',-1,'zh_gupiaozh_h','zh_gupiaozh',4,0,0,1,0,0,'UserAccountModel_5',-1,0)");
		db.execSQL("insert into UserAccount (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
				+ "('理财账户',-1,'zh_licai_h','zh_licai',5,0,0,1,0,0,'UserAccountModel_6',-1,0)");
		db.execSQL("insert into UserAccount (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
				+ "('储值卡账户',-1,'zh_chuzhika_h','zh_chuzhika',6,0,0,1,0,0,'UserAccountModel_7',-1,0)");

		// TASK is rebuilt with renamed columns (isKeep, keepAccountTime) and a new bindId. The
		// copy moves the old accountId into bindId, so the new accountId column is free to be
		// filled from UserAccount below.
		db.execSQL("ALTER TABLE TASK RENAME TO TASK_old");
		String createTask = "create table TASK(_id INTEGER PRIMARY KEY,"
				+ "isKeep INTEGER DEFAULT 0,"
				+ "accountId INTEGER,"
				+ "bindId INTEGER,"
				+ "keepAccountTime INTEGER, "
				+ "money varchar(10), "
				+ "textInfo varchar(30), "
				+ "localImagePath varchar(100), "
				+ "accountBookId INTEGER, "
				+ "autoRecodeType INTEGER DEFAULT 0, "
				+ "localCreateTime INTEGER, "
				+ "categoryId INTEGER, "
				+ "type INTEGER,"
				+ "userId INTEGER,"
				+ "label varchar(30))";
		db.execSQL(createTask);
		db.execSQL("INSERT INTO TASK (isKeep, bindId, keepAccountTime, money, textInfo, localImagePath, accountBookId, autoRecodeType, localCreateTime, categoryId, type, userId, label) SELECT iskeep,accountId,keepaccounttime,money,textInfo,localImagePath,accountBookId,autoRecodeType,localCreateTime,categoryId,type,userId,label FROM TASK_old");

		// 给每个用户添加收支本
		Set<Integer> userIds = getUserIds(db);
		// The set is copied into a list only to iterate it. Every id, 8888 included, receives the
		// same five accounts.
		ArrayList<Integer> users = new ArrayList<Integer>(userIds);
		for (Iterator iterator2 = users.iterator(); iterator2.hasNext();) {
			Integer integer = (Integer) iterator2.next();
			// The five per-user accounts are 现金 (type 0), 储蓄卡 (type 1), 信用卡 (type 2), and 支付宝 and
			// 微信 (both type 3). Uuids come from buildAccountKey(name, userId), isUpdate is 0 and
			// accountIndex is -1.
			String sql1 = "insert into UserAccount (name,"
					+ "userId,"
					+ "image,"
					+ "image_s,"
					+ "type,"
					+ "isReckon,"
					+ "isDel,"
					+ "isUpdate,"
					+ "updateTime,"
					+ "updateState,"
					+ "uuid, accountIndex,localCreateTime)"
					+ " values "
					+ "('现金',"
					+ integer
					+ ",'zh_xianjin_h','zh_xianjin',"
					+ 0
					+ ",0,0,0,0,0,'"
					+ CommonUtils.buildAccountKey("现金", integer)
					+ "',-1,"
					+ System.currentTimeMillis()
					+ ")";

			String sql2 = "insert into UserAccount (name, userId, image, image_s, type,"
					+ " isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values "
					+ "('储蓄卡',"
					+ integer
					+ ",'zh_chuxuka_h','zh_chuxuka',"
					+ 1
					+ ",0,0,0,0,0,'"
					+ CommonUtils.buildAccountKey("储蓄卡", integer)+"',-1," + System.currentTimeMillis() + ")";

			String sql3 = "insert into UserAccount (name, userId, image, image_s, type,"
					+ " isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values"
					+ " "
					+ "('信用卡',"
					+ integer
					+ ",'zh_xinyongka_h','zh_xinyongka',"
					+ 2
					+ ",0,0,0,0,0,'"
					+ CommonUtils.buildAccountKey("信用卡", integer)+"',-1," + System.currentTimeMillis() + ")";
			String sql4 = "insert into UserAccount (name, userId, image, image_s, type,"
					+ " isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values"
					+ " "
					+ "('支付宝',"
					+ integer
					+ ",'zh_wangluo_h','zh_wangluo',"
					+ 3
					+ ",0,0,0,0,0,'" + CommonUtils.buildAccountKey("支付宝", integer)+"',-1," + System.currentTimeMillis() + ")";
			String sql5 = "insert into UserAccount (name, userId, image, image_s, type,"
					+ " isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values"
					+ " "
					+ "('微信',"
					+ integer
					+ ",'zh_wangluo_h','zh_wangluo',"
					+ 3
					+ ",0,0,0,0,0,'"
					+ CommonUtils.buildAccountKey("微信", integer)
					+ "',-1,"
					+ System.currentTimeMillis() + ")";
			// These inserts must run before sql7 and sql8, whose subquery looks up this user's
			// type-0 account.
			db.execSQL(sql1);
			db.execSQL(sql2);
			db.execSQL(sql3);
			db.execSQL(sql4);
			db.execSQL(sql5);

			// 账目默认关联到现金账户
			String sql7 = "update ACCOUNT set accountId=(select _id from UserAccount where userId="
					+ integer + " and type=0) where userId=" + integer;
			// The subquery returns the _id of the user's type-0 UserAccount, which is the 现金 row
			// just inserted. If several rows matched, SQLite would use the first row the scalar
			// subquery yields. The update sets every ACCOUNT row of that user, replacing the 0
			// default.
			db.execSQL(sql7);

			String sql8 = "update TASK set accountId=(select _id from UserAccount where userId="
					+ integer + " and type=0) where userId=" + integer;
			db.execSQL(sql8);
		}
		db.execSQL("drop table IF EXISTS TASK_old");
	}

	/**
	 * 创建消息和budget表
	 */
	private void createMessageAndBudgetTables(SQLiteDatabase db) {
		// Step 9. MESSAGE is dropped rather than renamed, so every stored message is lost before
		// the new layout is created.
		db.execSQL("drop table IF EXISTS MESSAGE");
		String createMessage = "create table MESSAGE(_id INTEGER PRIMARY KEY,"
				+ "userId INTEGER, "
				+ "messageId INTEGER, "
				+ "messageUuid varchar(40), "
				+ "title varchar(20),"
				+ "content varchar(100),"
				+ "imagePath varchar(100),"
				+ "link varchar(100),"
				+ "goTo varchar(40),"
				+ "type INTEGER,"
				+ "localCreateTime INTEGER," + "isRead INTEGER DEFAULT 0,"
				+ "isDel INTEGER DEFAULT 0)";
		db.execSQL(createMessage);

		// BookBudget receives one row per qualifying book; the loop below fills it from the bugset
		// columns of ACCOUNTBOOK.
		db.execSQL("create table BookBudget" + "(_id INTEGER PRIMARY KEY,"
				+ "userId INTEGER,"
				+ "bookId INTEGER,"
				+ "budgetType INTEGER,"
				+ "budget INTEGER DEFAULT 0,"
				+ "budgetStartTime INTEGER,"
				+ "budgetEndTime INTEGER," + "isDel INTEGER DEFAULT 0,"
				+ "isUpdate INTEGER DEFAULT 0," + " localCreateTime INTEGER,"
				+ " updateTime INTEGER DEFAULT 0, "
				+ "updateState INTEGER DEFAULT 0, " + "uuid varchar(40))");
		// Both new columns default to 0, and books the loop skips keep that value.
		db.execSQL("ALTER TABLE ACCOUNTBOOK ADD COLUMN bookBudgetType INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE ACCOUNTBOOK ADD COLUMN bookCurrentBudgetType INTEGER DEFAULT 0");

		BudgetManager budgetManager = BudgetManager.getInstance();
		// Reads the non-deleted user books (userId != -1) by column position: 0 is _id, 1 bugset,
		// 2 bugsettype, 3 userId.
		Cursor cursor2 = db
				.rawQuery(
						"select _id,bugset,bugsettype,userId from ACCOUNTBOOK where isDel=0 and userId!=-1",
						null);
		while (cursor2.moveToNext()) {
			int bEbuggType = cursor2.getInt(2);
			// Only bugsettype 0, 1, 2 or 3 produces a BookBudget row; any other value produces
			// none.
			if (bEbuggType == 0 || bEbuggType == 1 || bEbuggType == 2
					|| bEbuggType == 3) {
				// budget receives the bugset value quoted as a string. budgetStartTime and
				// budgetEndTime are elements 0 and 1 of
				// BudgetManager.getCurrentPeriodRange(bugsettype), which is called once for each.
				// Every row gets a fresh CommonUtils.generateUuid() value.
				db.execSQL("insert into BookBudget"
						+ " (userId,bookId,budgetType,budget,budgetStartTime,budgetEndTime,isDel,isUpdate,localCreateTime,updateTime,updateState,uuid) values ("
						+ cursor2.getInt(3)
						+ ","
						+ cursor2.getInt(0)
						+ ","
						+ bEbuggType
						+ ",'"
						+ cursor2.getString(1)
						+ "',"
						+ budgetManager.getCurrentPeriodRange(bEbuggType)[0]
						+ ","
						+ budgetManager.getCurrentPeriodRange(bEbuggType)[1]
						+ ",0,0,"
						+ System.currentTimeMillis()
						+ ","
						+ System.currentTimeMillis()
						+ ",0,'"
						+ CommonUtils.generateUuid()
						+ "')");
				// bugsettype 0, 1 or 2 gives bookBudgetType 0 and bookCurrentBudgetType 0.
				// bugsettype 3 gives bookBudgetType 1 and bookCurrentBudgetType 3. A book with
				// bugsettype 3 therefore ends with the pair (1, 3).
				if (bEbuggType == 0 || bEbuggType == 1 || bEbuggType == 2) {
					db.execSQL("update ACCOUNTBOOK set bookBudgetType="
							+ 0
							+ " where _id=" + cursor2.getInt(0));
					db.execSQL("update ACCOUNTBOOK set bookCurrentBudgetType="
							+ 0
							+ " where _id=" + cursor2.getInt(0));
				} else {
					db.execSQL("update ACCOUNTBOOK set bookBudgetType="
							+ 1
							+ " where _id=" + cursor2.getInt(0));
					db.execSQL("update ACCOUNTBOOK set bookCurrentBudgetType="
							+ 3
							+ " where _id=" + cursor2.getInt(0));
				}
			}
		}
		cursor2.close();
		// Sets the preference "isThreeExit" to false through SharedPrefsUtil.putBoolean2. The
		// preference is outside the database, so this write stays even if the upgrade transaction
		// is later rolled back.
		SharedPrefsUtil.getInstance(MeApplication.getInstance()).putBoolean2(
				"isThreeExit", false);

	}

	/**
	 * Step 3. Adds the image sync flag to ACCOUNT and five status flags to PERSON, all defaulting
	 * to 0, then back-fills NULL sync fields. It assumes the first-generation column names.
	 */
	private void addSyncColumns(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN isImageUpdate INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE PERSON ADD COLUMN isChecked INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE PERSON ADD COLUMN isUpdate INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE PERSON ADD COLUMN isUpdateImage INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE PERSON ADD COLUMN isDownload INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE PERSON ADD COLUMN isLogin INTEGER DEFAULT 0");
		fillNullUpdateFields(db);
	}

	/**
	 * Step 4 when BUGSET is absent. Renames the eight tables, recreates them empty with
	 * createTablesV2, copies rows across by explicit column lists, drops the old copies and
	 * re-adds the flags createTablesV2 lacks. Only PERSON keeps its _id. Other tables get new _id
	 * values in the order the old rows are read, while the ids stored inside rows (accountBookId,
	 * categoryId, bookId) are copied unchanged.
	 */
	private void migrateTablesV4(final SQLiteDatabase db) {
		// 把旧表改名为临时表
		db.execSQL("ALTER TABLE PERSON RENAME TO PERSON_old");
		db.execSQL("ALTER TABLE BOOKCATEGORY RENAME TO BOOKCATEGORY_old");
		db.execSQL("ALTER TABLE ACCOUNT RENAME TO ACCOUNT_old");
		db.execSQL("ALTER TABLE CATEGORY RENAME TO CATEGORY_old");
		db.execSQL("ALTER TABLE ACCOUNTBOOK RENAME TO ACCOUNTBOOK_old");
		db.execSQL("ALTER TABLE LABLE RENAME TO LABLE_old");
		db.execSQL("ALTER TABLE TASK RENAME TO TASK_old");
		db.execSQL("ALTER TABLE MESSAGE RENAME TO MESSAGE_old");
		// The renames must come first, because the new tables take the original names.
		createTablesV2(db);
		// The catch clause takes only java.lang.Error. android.database.SQLException extends
		// RuntimeException, so a failing statement in this block is not caught and leaves
		// onUpgrade with the exception.
		try {

			db.execSQL("INSERT INTO ACCOUNT (money, textInfo, "
					+ "localImagePath, accountBookId, localCreateTime, categoryId, type, isAutoRecode,"
					+ " "
					+ "autoRecodeType, isDel, isUpdate, updateTime, updateState, uuid, userId, "
					+ "remoteImagePath, label) SELECT money, textInfo, "
					+ "localImagePath, accountBookId, localCreateTime, categoryId, type, isAutoRecode, "
					+ "autoRecodeType, isDel, isUpdate, updateTime, updateState, uuid, userId, "
					+ "remoteImagePath, label FROM ACCOUNT_old");

			db.execSQL("INSERT INTO ACCOUNTBOOK (name, userId, createTime, isDel,"
					+ " isUpdate, updateTime, updateState, uuid, bugset, bugsettype, bugsetStartTime,"
					+ " " + "bugsetEndTime, type) SELECT name, userId, createTime, isDel, "
					+ "isUpdate, updateTime, updateState, uuid, bugset, bugsettype, bugsetStartTime, "
					+ "bugsetEndTime, type FROM ACCOUNTBOOK_old");
			db.execSQL("INSERT INTO BOOKCATEGORY (bookId, categoryId, isDel, userId, "
					+ "uuid, isUpdate, updateTime, updateState) SELECT bookId, categoryId, isDel, userId, uuid, isUpdate, updateTime, updateState FROM BOOKCATEGORY_old");
			db.execSQL("INSERT INTO CATEGORY (name, imagename, imageclickname, uuid, isDel,"
					+ " " + "userId, usertype, type, isUpdate, updateTime, updateState, createTime)"
					+ " SELECT name, imagename, imageclickname, uuid, isDel, userId, usertype,"
					+ " " + "type, isUpdate, updateTime, updateState, createTime FROM "
					+ "CATEGORY_old");
			db.execSQL("INSERT INTO LABLE (Content, Count, userId, isUpdate, updateTime,"
					+ " updateState, uuid, localCreateTime) SELECT Content, Count, userId,"
					+ " " + "isUpdate, updateTime, updateState, uuid, localCreateTime FROM "
					+ "LABLE_old");
			db.execSQL("INSERT INTO MESSAGE (title, content, userId, imagePath, "
					+ "isRead, type, localCreateDate, isDel) SELECT title, content, userId, "
					+ "imagePath, isRead, type, localCreateDate, isDel FROM MESSAGE_old");
			db.execSQL("INSERT INTO PERSON (_id,name, mobile, headLocalImagePath, headRomoteImagePath, token,"
					+ " "
					+ "pwd, email, GRPAssword, is_auto_send, is_auto_backup, is_wifi_backup, backup_time)"
					+ " SELECT _id,name, mobile, headLocalImagePath, headRomoteImagePath, token, "
					+ "pwd, email, GRPAssword, is_auto_send, is_auto_backup, is_wifi_backup, backup_time"
					+ " FROM PERSON_old");
			db.execSQL("INSERT INTO TASK (iskeep, accountId, keepaccounttime, money, textInfo,"
					+ "localImagePath, accountBookId, autoRecodeType, localCreateTime, categoryId, type, userId, label)"
					+ "SELECT iskeep, accountId, keepaccounttime, money, textInfo, localImagePath, "
					+ "accountBookId, autoRecodeType, localCreateTime, categoryId, type, userId, label"
					+ " FROM TASK_old");

			// 删除临时的数据
			db.execSQL("drop table ACCOUNT_old");
			db.execSQL("drop table ACCOUNTBOOK_old");
			db.execSQL("drop table BOOKCATEGORY_old");
			db.execSQL("drop table CATEGORY_old");
			db.execSQL("drop table LABLE_old");
			db.execSQL("drop table MESSAGE_old");
			db.execSQL("drop table PERSON_old");
			db.execSQL("drop table TASK_old");
			// The six flag columns are added to the new tables after the copy, so every copied row
			// gets their default of 0.
			db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN isImageUpdate INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE PERSON ADD COLUMN isChecked INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE PERSON ADD COLUMN isUpdate INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE PERSON ADD COLUMN isUpdateImage INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE PERSON ADD COLUMN isDownload INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE PERSON ADD COLUMN isLogin INTEGER DEFAULT 0");
		} catch (Error e) {
		}
	}

	/**
	 * Step 4 when BUGSET exists: converts the first-generation layout to the createTablesV2 one.
	 * The order is fixed: rename the old tables, create the new ones, seed system data, copy
	 * PERSON, recreate user categories and books, remap ACCOUNT_old ids, link books to categories,
	 * copy the accounts, then drop the old tables. Any SQLException inside the try sends control
	 * to the catch, which discards both layouts and rebuilds a seeded database.
	 */
	private void migrateLegacyData(final SQLiteDatabase db) {
		try {
			// 先以前的数据保存起来,失败则去掉
			db.execSQL("ALTER TABLE PERSON RENAME TO PERSON_old");
			db.execSQL("ALTER TABLE BOOKCATEGORY RENAME TO BOOKCATEGORY_old");
			db.execSQL("ALTER TABLE ACCOUNT RENAME TO ACCOUNT_old");
			db.execSQL("ALTER TABLE AUTOACCOUNT RENAME TO AUTOACCOUNT_old");
			db.execSQL("ALTER TABLE ACCOUNTBOOK RENAME TO ACCOUNTBOOK_old");
			db.execSQL("ALTER TABLE BUGSET RENAME TO BUGSET_old");
			db.execSQL("ALTER TABLE TASK RENAME TO TASK_old");
			db.execSQL("ALTER TABLE MESSAGE RENAME TO MESSAGE_old");
			// createTablesV2 must follow the renames. The three seed calls must run while the new
			// tables are still empty, so the system books get _id 1 to 9 and the categories _id 1
			// upward.
			createTablesV2(db);
			insertDefaultCategories(db);
			insertSystemAccountBooks(db);
			insertDefaultBookCategories(db);
			// PERSON keeps its _id, the user id that every other table is keyed by. localphoto_url
			// moves into headLocalImagePath and photo_url into headRomoteImagePath, and GRPAssword
			// is not carried over. This copy must come before getUserIds, which reads the new
			// PERSON.
			db.execSQL("INSERT INTO PERSON (_id,name, mobile, headLocalImagePath, headRomoteImagePath, token,"
					+ " "
					+ "pwd, email, is_auto_send, is_auto_backup, is_wifi_backup, backup_time)"
					+ " SELECT _id,name,mobile,localphoto_url,photo_url, token,pwd,email,is_auto_send,is_auto_backup,is_wifi_backup,backup_time"
					+ " FROM PERSON_old");
			// 把用户自建的分类复制到CATEGORY
			List<Integer> users = new ArrayList<Integer>(getUserIds(db));
			// For each user, every non-deleted, user-created row of the old BOOKCATEGORY becomes a
			// CATEGORY row owned by that user. It gets usertype 1, type 0, the study_h/study
			// images and a buildCategoryKey uuid. The name is passed as a bound argument, and null
			// or empty names are skipped.
			for (int i = 0; i < users.size(); i++) {
				Cursor cursor = db.query("BOOKCATEGORY_old",
						new String[] { "categoryname" },
						"personId=? and isDel=? and isUserCreate=?",
						new String[] { users.get(i) + "", "0", "1" }, null,
						null, null);

				while (cursor.moveToNext()) {
					String categoryName = cursor.getString(0);
					if (categoryName != null && !"".equals(categoryName)) {
						db.execSQL("insert into CATEGORY("
								+ "name,"
								+ "imagename,"
								+ "imageclickname,"
								+ "uuid,"
								+ "isDel,"
								+ "userId,"
								+ "usertype,"
								+ "type,"
								+ "isUpdate,"
								+ "updateTime,"
								+ "updateState,"
								+ "createTime) values " + "(?"
								+ ",'study_h','study','"
								+ CommonUtils.buildCategoryKey(categoryName, users.get(i))
								+ "'," + 0 + "," + users.get(i) + ",1," + 0
								+ "," + 0 + "," + System.currentTimeMillis()
								+ "," + 0 + "," + System.currentTimeMillis()
								+ ")", new Object[] { categoryName });
					}
				}
				cursor.close();
			}

			// 创建每个用户的默认账本
			for (int i = 0; i < users.size(); i++) {

				// Each user gets four books. 日常 has type 0, bugset 3000 and bugsetEndTime set to
				// now. 校园, 出差 and 装修 have type 1, bugset 3000 and bugsetEndTime 0. userId is
				// written as quoted text, which the INTEGER column stores as a number.
				String insertInto3 = "insert into ACCOUNTBOOK(name,"
						+ "userId,"
						+ "createTime,"
						+ "isDel,"
						+ " isUpdate,"
						+ " updateTime,"
						+ " updateState,"
						+ " uuid,"
						+ " bugset,"
						+ " bugsettype,"
						+ " bugsetStartTime,"
						+ " bugsetEndTime,"
						+ " type) values "
						+ "('日常','"
						+ users.get(i)
						+ "',"
						+ System.currentTimeMillis()
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ "'"+CommonUtils.buildBookKey("日常", users.get(i))+"',"
						+ 3000 + ",0,0,"
						+ System.currentTimeMillis() + ",0)";
				String insertInto4 = "insert into ACCOUNTBOOK(name,"
						+ "userId,"
						+ "createTime,"
						+ "isDel,"
						+ " isUpdate,"
						+ " updateTime,"
						+ " updateState,"
						+ " uuid,"
						+ " bugset,"
						+ " bugsettype,"
						+ " bugsetStartTime,"
						+ " bugsetEndTime,"
						+ " type) values "
						+ "('校园','"
						+ users.get(i)
						+ "',"
						+ System.currentTimeMillis()
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ "," 
						+ "'"+CommonUtils.buildBookKey("校园", users.get(i))+"',"
						+ 3000 + ",0,0,0,"
						+ 1 + ")";
				String insertInto5 = "insert into ACCOUNTBOOK(name,"
						+ "userId,"
						+ "createTime,"
						+ "isDel,"
						+ " isUpdate,"
						+ " updateTime,"
						+ " updateState,"
						+ " uuid,"
						+ " bugset,"
						+ " bugsettype,"
						+ " bugsetStartTime,"
						+ " bugsetEndTime,"
						+ " type) values "
						+ "('出差','"
						+ users.get(i)
						+ "',"
						+ System.currentTimeMillis()
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ "," 
						+ "'"+CommonUtils.buildBookKey("出差", users.get(i))+"',"
						+ 3000 + ",0,0,0,"
						+ 1 + ")";
				String insertInto6 = "insert into ACCOUNTBOOK(name,"
						+ "userId,"
						+ "createTime,"
						+ "isDel,"
						+ " isUpdate,"
						+ " updateTime,"
						+ " updateState,"
						+ " uuid,"
						+ " bugset,"
						+ " bugsettype,"
						+ " bugsetStartTime,"
						+ " bugsetEndTime,"
						+ " type) values "
						+ "('装修','"
						+ users.get(i)
						+ "',"
						+ System.currentTimeMillis()
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ ","
						+ 0
						+ "," 
						+ "'"+CommonUtils.buildBookKey("装修", users.get(i))+"',"
						+ 3000 + ",0,0,0,"
						+ 1 + ")";
				db.execSQL(insertInto3);
				db.execSQL(insertInto4);
				db.execSQL(insertInto5);
				db.execSQL(insertInto6);
				// 再添加每个人自定义的账本
				Cursor cursor_book = db
						.query("ACCOUNTBOOK_old", new String[] { "name" },
								"personId=? and isDel=? and type=?",
								new String[] { users.get(i) + "", "0", "1" },
								null, null, null);
				// Each of the user's non-deleted type-1 books in ACCOUNTBOOK_old is then recreated
				// with bugset 0 and type 1, skipping null or empty names. These books get _id
				// values after the user's four default books.
				while (cursor_book.moveToNext()) {
					String bookname = cursor_book.getString(0);
					if (bookname != null && !"".equals(bookname)) {
						db.execSQL("insert into ACCOUNTBOOK(name,"
								+ "userId,"
								+ "createTime,"
								+ "isDel,"
								+ " isUpdate,updateTime, "
								+ "updateState,"
								+ "uuid,"
								+ " bugset, "
								+ "bugsettype,"
								+ " bugsetStartTime,"
								+ " bugsetEndTime,"
								+ "type) values " + "(?,'"
								+ users.get(i) + "'," + System.currentTimeMillis()
								+ "," + 0 + ",0,0," + 0 + "," + "'"+CommonUtils.buildBookKey(bookname, users.get(i))+"',"
								+ 0
								+ ",0,0,0," + 1
								+ ")", new Object[] { bookname });
					}
				}
				cursor_book.close();
			}
			// 每个账本之间创建默认的关系
			List<Category> Categoryes = getCategories(db);
			// books holds user books only, with their new _id values. Both lists are read after
			// all the inserts above, so they include the rows just created.
			List<AccountBookInfo> books = getAccountBooks(db);

			// First pass: every ACCOUNT_old row whose category text equals a category's name gets
			// that category's new _id in categoryUuid, whoever owns the row. When several
			// categories share a name, the one later in the list wins, because its update runs
			// last.
			for (int j = 0; j < Categoryes.size(); j++) {
				Category Category = Categoryes.get(j);
				ContentValues values = new ContentValues();
				values.put("categoryUuid",
						(Category.getId()));
				db.update("ACCOUNT_old", values,
						"category=?",
						new String[] { Category.getName() });
			}

			// 关联账目
			for (int j = 0; j < Categoryes.size(); j++) {
				Category Category = Categoryes.get(j);
				// Second pass: repeats the update, restricted to rows whose personId equals the
				// category's userId, so each user's own category of a given name is applied last
				// to that user's rows. System categories have userId -1, so in this pass they
				// touch only rows with personId -1.
				if (Category.getId() != -1) {
					ContentValues values = new ContentValues();
					values.put("categoryUuid",
							(Category.getId()));
					db.update("ACCOUNT_old", values,
							"category=? and personId=?", new String[] {
									Category.getName(), Category.getUserId() + "" });
				}

			}

			// Books are matched to ACCOUNT_old rows by name and owner. The new book _id goes into
			// accountBookUuid, which the final copy moves into ACCOUNT.accountBookId.
			for (int i = 0; i < books.size(); i++) {

				AccountBookInfo book = books.get(i);
				ContentValues values = new ContentValues();
				values.put("accountBookUuid", book.get_id());
				db.update("ACCOUNT_old", values,
						"accountBookName=? and personId=?", new String[] {
								book.getName(), book.getUserId() + "" });
			}

			// Item lists for the four default book names. The switch below picks a row by book
			// name; books with any other name get only their old links.
			String[][] itemTypeS = {
					{ "餐饮", "零食", "交通", "服饰", "健身", "医疗", "美容", "购物", "居家", "通讯",
							"烟酒", "学习", "日用", "旅游", "烂账", "关系", "电子", "娱乐", "宠物",
							"其它", "房租", "水电气", "还款", "借出", "转账", "押金" },

					{ "饭卡", "腐败", "水电", "网费", "活动", "电影", "图书", "通讯", "旅游", "KTV",
							"日用", "零食", "交通", "服饰", "健身", "医疗", "美容", "电子", "娱乐",
							"其它" },

					{ "餐饮", "礼品", "烟酒", "酒店", "打车", "火车", "机票", "客车", "公关", "通讯" },

					{ "沙发", "床", "电视柜", "衣柜", "冰箱", "洗衣机", "空调", "电视", "桌椅", "门窗",
							"地板", "瓷砖", "灯具", "厨具", "水电", "轻辅", "墙漆", "洁具", "灶具", "其它" } };

			// 给默认账本初始化分类

			for (int i = 0; i < books.size(); i++) {
				AccountBookInfo book = books.get(i);
				int index = -1;
				switch (book.getName()) {
				case "日常":
					index = 0;
					break;
				case "校园":
					index = 1;
					break;
				case "出差":
					index = 2;
					break;
				case "装修":
					index = 3;
					break;
				default:
					break;
				}
				// For a default-named book, each listed name is looked up among the system
				// categories (userId -1) and linked to the book under the book's owner; ids 0 and
				// -1 are skipped. A user's 校园 book, for example, gets one link for each of the
				// twenty names in row 1 that exists in CATEGORY.
				if (index != -1) {
					for (int j = 0; j < itemTypeS[index].length; j++) {
						Cursor cursor = db.query("CATEGORY",
								new String[] { "_id" },
								"name=? and userId=?", new String[] {
										itemTypeS[index][j], "-1" }, null, null,
								null);
						if (cursor != null) {
							while (cursor.moveToNext()) {

								int category_id = cursor.getInt(0);
								if (category_id != 0 && category_id != -1) {
									db.execSQL("insert into BOOKCATEGORY"
											+ "(bookId," + "categoryId,"
											+ "isDel, " + "userId, "
											+ "uuid, " + "isUpdate, "
											+ "updateTime, "
											+ "updateState) values " + "("
											+ book.get_id() + ","
											+ category_id + "," + 0
											+ "," + book.getUserId() + ","
											+ "'"+CommonUtils.buildBcKey(book.getName()+itemTypeS[index][j], book.getUserId())+"',"
											+ 0 + "," + System.currentTimeMillis()
											+ "," + 0 + ")");
								}

							}
							cursor.close();
						}

					}
					// The book's old links are then found in BOOKCATEGORY_old by book name and
					// owner, and resolved against CATEGORY rows owned by the same user. A name
					// that matches only a system category finds nothing here and adds no link.
					Cursor cursor1 = db.query("BOOKCATEGORY_old",
							new String[] { "categoryname" },
							"bookname=? and personId=?", new String[] {
									book.getName(), book.getUserId() + "" }, null,
							null, null);
					if (cursor1 != null) {
						while (cursor1.moveToNext()) {
							String categoryName = cursor1.getString(0);
							if (categoryName != null
									&& !"".equals(categoryName)) {
								Cursor cursor12 = db
										.query("CATEGORY",
												new String[] { "_id" },
												"name=? and userId=?",
												new String[] {
														categoryName,
														book.getUserId() + "" },
												null, null, null);
								if (cursor12 != null) {
									while (cursor12.moveToNext()) {
										int category_id = cursor12.getInt(0);
										if (category_id != 0
												&& category_id != -1) {
											db.execSQL("insert into BOOKCATEGORY"
													+ "(bookId,"
													+ "categoryId,"
													+ "isDel, "
													+ "userId, "
													+ "uuid, "
													+ "isUpdate, "
													+ "updateTime, "
													+ "updateState) values "
													+ "("
													+ book.get_id() + ","
													+ category_id
													+ "," + 0 + ","
													+ book.getUserId() + ","
													+ "'"+CommonUtils.buildBcKey(book.getName()+categoryName, book.getUserId())+"',"
													+ 0 + "," + System.currentTimeMillis() + ","
													+ 0 + ")");
										}

									}
									cursor12.close();
								}

							}
						}
						cursor1.close();
					}

				} else {
					// Books with other names receive only these resolved old links, found by the
					// same lookup as in the branch above.
					Cursor cursor1 = db.query("BOOKCATEGORY_old",
							new String[] { "categoryname" },
							"bookname=? and personId=?", new String[] {
									book.getName(), book.getUserId() + "" }, null,
							null, null);
					if (cursor1 != null) {
						while (cursor1.moveToNext()) {
							String categoryName = cursor1.getString(0);
							if (categoryName != null
									&& !"".equals(categoryName)) {
								Cursor cursor12 = db
										.query("CATEGORY",
												new String[] { "_id" },
												"name=? and userId=?",
												new String[] {
														categoryName,
														book.getUserId() + "" },
												null, null, null);
								if (cursor12 != null) {
									while (cursor12.moveToNext()) {
										int category_id = cursor12.getInt(0);
										if (category_id != 0
												&& category_id != -1) {
											db.execSQL("insert into BOOKCATEGORY"
													+ "(bookId,"
													+ "categoryId,"
													+ "isDel, "
													+ "userId, "
													+ "uuid, "
													+ "isUpdate, "
													+ "updateTime, "
													+ "updateState) values "
													+ "("
													+ book.get_id() + ","
													+ category_id
													+ "," + 0 + ","
													+ book.getUserId() + ","
													+ "'"+CommonUtils.buildBcKey(book.getName()+categoryName, book.getUserId())+"',"
													+ 0 + "," + System.currentTimeMillis() + ","
													+ 0
													+ ")");
										}

									}
									cursor12.close();
								}

							}
						}
						cursor1.close();
					}

				}

			}

			// 将账目的属性备份到那边
			db.execSQL("INSERT INTO ACCOUNT (_id,money, textInfo, "
					+ "localImagePath, accountBookId, localCreateTime, categoryId, type, isAutoRecode,"
					+ " "
					+ "isDel, isUpdate, updateTime, updateState, uuid, userId, "
					+ "remoteImagePath) SELECT _id,money, textDetail, "
					+ "localImagePath, accountBookUuid, localCreateDate, categoryUuid, type, isAutoRecode, "
					+ "isDel, isUpdate, updateDate, updateState, uuid, personId, "
					+ "remoteImagePath FROM ACCOUNT_old");

			// The copy above kept ACCOUNT's _id and mapped textDetail, accountBookUuid,
			// localCreateDate, categoryUuid, updateDate and personId onto textInfo, accountBookId,
			// localCreateTime, categoryId, updateTime and userId. This first update clears
			// isUpdate, stamps the current time and sets the label on rows with updateState 2. The
			// next statement depends on those labels.
			db.execSQL("update account set isUpdate="+0+",updateTime="+System.currentTimeMillis()+",label='旧版本数据' where updateState="+2);
			// Every other copied row still has a NULL label, so this second update catches it and
			// also sets updateState to 0. A row with updateState 2 keeps 2, because the first
			// update gave it a label. A row with updateState 1 ends at 0. Every row ends with
			// isUpdate 0 and the same label.
			db.execSQL("update account set isUpdate="+0+",updateTime="+System.currentTimeMillis()+",updateState="+0+",label='旧版本数据' where updateState is null or label is null");
			// 清除锁屏密码
			clearLockPasswordPrefs();
			// 清除原来的旧数据
			db.execSQL("drop table PERSON_old");
			db.execSQL("drop table ACCOUNTBOOK_old");
			db.execSQL("drop table ACCOUNT_old");
			db.execSQL("drop table BUGSET_old");
			db.execSQL("drop table BOOKCATEGORY_old");
			db.execSQL("drop table MESSAGE_old");
			db.execSQL("drop table TASK_old");
			db.execSQL("drop table AUTOACCOUNT_old");
		} catch (SQLException e) {
			// Runs when any statement in the try throws SQLException. It drops both the renamed
			// and the new tables, including the CATEGORY and LABLE that createTablesV2 made. It
			// then rebuilds the createTablesV2 layout, reseeds the system data in the same order
			// as above and gives user 8888 a 日常 book. Rows from the old layout are not kept on
			// this path.
			db.execSQL("drop table IF EXISTS PERSON_old");
			db.execSQL("drop table IF EXISTS ACCOUNTBOOK_old");
			db.execSQL("drop table IF EXISTS ACCOUNT_old");
			db.execSQL("drop table IF EXISTS BUGSET_old");
			db.execSQL("drop table IF EXISTS BOOKCATEGORY_old");
			db.execSQL("drop table IF EXISTS MESSAGE_old");
			db.execSQL("drop table IF EXISTS TASK_old");
			db.execSQL("drop table IF EXISTS AUTOACCOUNT_old");
			db.execSQL("drop table IF EXISTS PERSON");
			db.execSQL("drop table IF EXISTS ACCOUNTBOOK");
			db.execSQL("drop table IF EXISTS ACCOUNT");
			db.execSQL("drop table IF EXISTS BUGSET");
			db.execSQL("drop table IF EXISTS BOOKCATEGORY");
			db.execSQL("drop table IF EXISTS MESSAGE");
			db.execSQL("drop table IF EXISTS TASK");
			db.execSQL("drop table IF EXISTS CATEGORY");
			db.execSQL("drop table IF EXISTS LABLE");
			createTablesV2(db);
			insertDefaultCategories(db);
			insertSystemAccountBooks(db);
			insertDefaultBookCategories(db);
			createDefaultAccountBook(8888, db);
		}
		// createTablesV2 lacks the image sync flag that case 3 added to ACCOUNT; the upload reads it.
		db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN isImageUpdate INTEGER DEFAULT 0");
	}

	/**
	 * Removes the SharedPreferences entries "Loading", "repeat_lock_pwd" and "lock_pwd", and does
	 * nothing when SharedPrefsUtil.getInstance returns null. Only the try block of
	 * migrateLegacyData calls it, after the account copy; the catch block does not.
	 */
	private void clearLockPasswordPrefs() {
		SharedPrefsUtil sharedPrefsUtil = SharedPrefsUtil
				.getInstance(MeApplication.getInstance());
		if (sharedPrefsUtil != null) {
			sharedPrefsUtil.removeEntry("Loading");
			sharedPrefsUtil.removeEntry("repeat_lock_pwd");
			sharedPrefsUtil.removeEntry("lock_pwd");
		}
	}

	/**
	 * Second-generation layout, used by both step-4 migrations and by the legacy fallback. Rows
	 * refer to each other by integer _id (accountBookId, categoryId, bookId) and to owners by
	 * userId. CATEGORY and LABLE exist here while BUGSET and AUTOACCOUNT do not, which is what
	 * case 4 relies on to tell the layouts apart.
	 */
	private void createTablesV2(SQLiteDatabase db) {

		String createPerson = "create table PERSON"
				+ "(_id INTEGER PRIMARY KEY,"
				+ "name varchar(10),"
				+ "mobile varchar(15),"
				+ " headLocalImagePath varchar(100),"
				+ " headRomoteImagePath varchar(100),"
				+ " token varchar(40),"
				+ " pwd varchar(40),"
				+ " email varchar(40),"
				+ " GRPAssword varchar(20),"
				+ " is_auto_send INTEGER DEFAULT 0,"
				+ " is_auto_backup INTEGER DEFAULT 0,"
				+ " is_wifi_backup INTEGER DEFAULT 1,"
				+ " backup_time INTEGER)";
		db.execSQL(createPerson);
		// ACCOUNT gains autoRecodeType, autoRecodeId (default -1) and label, but has none of the
		// sync flag columns; the callers add those separately.
		String createAccount = "create table ACCOUNT"
				+ "(_id INTEGER PRIMARY KEY,"
				+ "money varchar(10), "
				+ "textInfo varchar(30),"
				+ "localImagePath varchar(100),"
				+ "accountBookId INTEGER, "
				+ "localCreateTime INTEGER, "
				+ "categoryId INTEGER, "
				+ "type INTEGER, "
				+ "isAutoRecode INTEGER, "
				+ "autoRecodeType INTEGER DEFAULT 0, "
				+ "autoRecodeId INTEGER DEFAULT -1, "
				+ "isDel INTEGER DEFAULT 0, "
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateTime INTEGER,"
				+ " updateState INTEGER,"
				+ " uuid varchar(40), userId INTEGER,remoteImagePath varchar(100), label varchar(30))";
		db.execSQL(createAccount);
		String createAccountBook = "create table ACCOUNTBOOK"
				+ "(_id INTEGER PRIMARY KEY,"
				+ "name varchar(10),"
				+ "userId INTEGER,"
				+ "createTime INTEGER, "
				+ "isDel INTEGER  DEFAULT 0, "
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateTime INTEGER,"
				+ " updateState INTEGER, "
				+ "uuid varchar(40),"
				+ " bugset varchar(20),"
				+ " bugsettype INTEGER,"
				+ " bugsetStartTime INTEGER,"
				+ " bugsetEndTime INTEGER,"
				+ " bookIndex INTEGER DEFAULT -1,"
				+ " type INTEGER)";
		db.execSQL(createAccountBook);
		// In the seed data, type is 0 for the 支出 names and 1 for the 收入 names. usertype 0 marks
		// system rows, and 1 marks the user-created rows that migrateLegacyData writes.
		String createCategory = "create table CATEGORY"
				+ "(_id INTEGER PRIMARY KEY,"
				+ "name varchar(4),"
				+ "imagename varchar(20),"
				+ "imageclickname varchar(20),"
				+ "uuid varchar(40),"
				+ "isDel INTEGER DEFAULT 0, "
				+ "userId INTEGER,"
				+ "usertype INTEGER, "
				+ "type INTEGER, "
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateTime INTEGER,"
				+ " updateState INTEGER,"
				+ " createTime INTEGER)";
		db.execSQL(createCategory);
		String createBookCategory = "create table BOOKCATEGORY"
				+ "(_id INTEGER PRIMARY KEY,"
				+ "bookId INTEGER,"
				+ "categoryId INTEGER,"
				+ "isDel INTEGER DEFAULT 0, "
				+ "userId INTEGER, "
				+ "uuid varchar(40),"
				+ "isUpdate INTEGER DEFAULT 0,"
				+ " updateTime INTEGER,"
				+ " updateState INTEGER)";
		db.execSQL(createBookCategory);
		// localCreateTime is declared varchar, so the millisecond numbers written by addMealLabels
		// are stored as text.
		String createLable = "create table LABLE"
				+ "(_id INTEGER PRIMARY KEY,Content varchar(10),"
				+ "Count INTEGER,userId INTEGER,isUpdate INTEGER DEFAULT 0,"
				+ "updateTime INTEGER, updateState INTEGER,uuid varchar(40),localCreateTime varchar(40))";
		db.execSQL(createLable);
		String createMessage = "create table MESSAGE"
				+ "(_id INTEGER PRIMARY KEY,title varchar(20),"
				+ "content varchar(100),"
				+ "userId INTEGER, "
				+ "imagePath varchar(100),"
				+ "isRead INTEGER DEFAULT 0," + "type INTEGER,"
				+ "localCreateDate INTEGER," + "isDel INTEGER DEFAULT 0)";
		db.execSQL(createMessage);
		String createTask = "create table TASK(_id INTEGER PRIMARY KEY,"
				+ "iskeep INTEGER DEFAULT 0,"
				+ "accountId INTEGER,"
				+ "keepaccounttime INTEGER, "
				+ "money varchar(10), "
				+ "textInfo varchar(30), "
				+ "localImagePath varchar(100), "
				+ "accountBookId INTEGER, "
				+ "autoRecodeType INTEGER DEFAULT 0, "
				+ "localCreateTime INTEGER, "
				+ "categoryId INTEGER, "
				+ "type INTEGER,"
				+ "userId INTEGER,label varchar(30))";
		db.execSQL(createTask);
	}

	/**
	 * Back-fill run by step 3 on the first-generation tables. NULL updateDate and NULL updateState
	 * become 0 in ACCOUNT, BOOKCATEGORY and BUGSET; in AUTOACCOUNT only updateState is filled. It
	 * then deletes certain auto-recorded accounts and gives category uuids to accounts that have
	 * none.
	 */
	private void fillNullUpdateFields(final SQLiteDatabase db) {
		// 为空的更新时间填0
		db.execSQL("update account set updateDate=0" + " where updateDate is null");
		// 更新状态手动填充
		db.execSQL("update account set updateState=0" + " where updateState is null");
		db.execSQL("update AUTOACCOUNT set updateState=0" + " where updateState is null");
		// 为空的更新时间填0
		db.execSQL("update BOOKCATEGORY set updateDate=0" + " where updateDate is null");
		// 更新状态手动填充
		db.execSQL("update BOOKCATEGORY set updateState=0" + " where updateState is null");
		// 为空的更新时间填0
		db.execSQL("update BUGSET set updateDate=0" + " where updateDate is null");
		// 更新状态手动填充
		db.execSQL("update BUGSET set updateState=0" + " where updateState is null");

		// 删除今天08:08:08和00:00:00自动生成的账目
		String specailDate1 = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date())
				+ "08:08:08")
				+ "";
		String specailDate2 = CommonUtils.parseDateTime(CommonUtils.chineseDateFormat.format(new Date())
				+ "00:00:00")
				+ "";
		// Deletes ACCOUNT rows with isAutoRecode=1 whose localCreateDate equals today's 08:08:08
		// or 00:00:00, as computed by CommonUtils.parseDateTime on today's date text. Only the
		// current day is checked, and both values are bound as strings.
		db.delete("ACCOUNT", "isAutoRecode=1 and localCreateDate in(?,?)",
				new String[] { specailDate1, specailDate2 });
		// itemNames matches the first book's items in insertDefaultAccountBooks, and
		// itemTypeUuids[i] is the uuid that method gave item i of that book. For example, 学习 at
		// index 11 maps to 6666666111. Both arrays must stay aligned with that method.
		String[] itemNames = { "餐饮", "零食", "交通", "服饰", "健身", "医疗", "美容", "购物", "居家",
				"通讯", "烟酒", "学习", "日用", "旅游", "烂账", "关系", "电子", "娱乐", "宠物", "其它" };
		String[] itemTypeUuids = { "666666610", "666666611", "666666612",
				"666666613", "666666614", "666666615", "666666616",
				"666666617", "666666618", "666666619", "6666666110",
				"6666666111", "6666666112", "6666666113", "6666666114",
				"6666666115", "6666666116", "6666666117", "6666666118",
				"6666666119" };
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < itemNames.length; i++) {
			map.put(itemNames[i], itemTypeUuids[i]);
		}
		// Only accounts with a NULL categoryUuid are touched. A category name found in the map
		// gets its uuid. A name outside the map makes map.get return null, so the column is
		// written as NULL again. Names that CommonUtils.isEmpty reports as empty are skipped.
		Cursor cursor_book_old = db.query("ACCOUNT", null,
				"categoryUuid is null", null, null, null, null, null);
		if (cursor_book_old != null) {
			while (cursor_book_old.moveToNext()) {
				int account_id = cursor_book_old.getInt(cursor_book_old
						.getColumnIndex("_id"));
				String itemType = cursor_book_old.getString(cursor_book_old
						.getColumnIndex("category"));
				if (!CommonUtils.isEmpty(itemType)) {
					ContentValues values = new ContentValues();
					values.put("categoryUuid", map.get(itemType));
					db.update("ACCOUNT", values, "_id=?",
							new String[] { account_id + "" });
				}
			}
			cursor_book_old.close();
		}
	}

	// 给默认的用户创建日常账本
	private void createDefaultAccountBook(int type, SQLiteDatabase db) {

		// Creates a 日常 book for the given id (the parameter is named type, but it is stored as
		// userId) with type 0, bugset 3000, bugsettype 0 and bugsetStartTime now. It then copies
		// the system 日常 book's links onto the new book. Only the legacy fallback calls this,
		// passing 8888.
		ContentValues values = new ContentValues();
		values.put("name", "日常");
		values.put("userId", type);
		values.put("createTime", System.currentTimeMillis());
		values.put("type", 0);
		values.put("updateState", 0);
		values.put("isUpdate", 0);
		values.put("bugset", 3000);
		values.put("bugsettype", 0);
		values.put("bugsetStartTime", System.currentTimeMillis());
		values.put("uuid", CommonUtils.buildBookKey("日常", type));
		values.put("updateTime", System.currentTimeMillis());
		values.put("isDel", 0);
		long id = db.insert("ACCOUNTBOOK", null, values);
		// bookId 1 is the 日常 book from insertSystemAccountBooks. The query returns its non-deleted
		// system links with each category's name, ordered by BOOKCATEGORY _id, so the copies keep
		// the order insertDefaultBookCategories wrote, starting with 餐饮. Each copy uses id, the
		// value db.insert returned for the new book, and has isUpdate 0 and uuid buildBcKey(日常 +
		// name, user).
		Cursor cursor = db.rawQuery("select bc.categoryId,c.name from BOOKCATEGORY as bc,CATEGORY as c where bc.bookId=? and bc.isDel=? and bc.userId=? and bc.categoryId=c._id order by bc._id asc", new String[] {
				"1" + "", 0 + "", "-1" + "" });
		while (cursor.moveToNext()) {
			ContentValues values2 = new ContentValues();
			values2.put("bookId", id);
			values2.put("categoryId", cursor.getInt(0));
			values2.put("userId", (int) type);
			values2.put("uuid", CommonUtils.buildBcKey("日常"+cursor.getString(1), (int) type));
			values2.put("isUpdate", 0);
			values2.put("updateTime", System.currentTimeMillis());
			values2.put("updateState", 0);
			db.insert("BOOKCATEGORY", null, values2);
		}
		cursor.close();

	}

}
