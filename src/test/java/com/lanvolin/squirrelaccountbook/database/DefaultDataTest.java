/*
 * Runs AccountDao2 default-data creation, the account lookup and the server-driven deletes of
 * books and categories against the app database, checking the tables directly with SQL. count()
 * reads the first column of the first row, which suits count(*) queries since those always return
 * one row.
 */
package com.lanvolin.squirrelaccountbook.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultDataTest {
    /**
     * One database handle is shared by the raw queries and the DAOs' writes.
     */
    private final SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
    private final AccountDao2 dao = AccountDao2.getInstance();

    private int count(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToNext();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    @Test
    public void aNewUserGetsTheDailyBookWithItsCategoriesAndFiveAccountsOnce() {
        dao.createDefaultData(42);
        // Called twice to prove a repeat adds nothing: one 日常 book and no doubled categories.
        dao.createDefaultData(42);

        assertEquals(1, count("select count(*) from ACCOUNTBOOK where userId=? and name=?", "42", "日常"));
        // The new user's book-category links must match, one for one, the template rows stored
        // under bookId 1 and userId −1.
        assertEquals(count("select count(*) from BOOKCATEGORY where bookId=1 and userId=-1 and isDel=0"),
                count("select count(*) from BOOKCATEGORY where userId=?", "42"));
        List<String> names = new ArrayList<>();
        // Ordering by _id gives insertion order, so the default accounts must be created in this
        // sequence.
        Cursor cursor = db.rawQuery("select name from UserAccount where userId=? order by _id", new String[]{"42"});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        assertArrayEquals(new String[]{"现金", "储蓄卡", "信用卡", "支付宝", "微信"}, names.toArray());
    }

    @Test
    public void anAccountKeepsItsCreationTime() {
        // User 8888's accounts exist in a fresh database; the raw column value is compared with
        // what the DAO maps.
        Cursor cursor = db.rawQuery("select _id, localCreateTime from UserAccount where userId=?", new String[]{"8888"});
        cursor.moveToNext();
        int id = cursor.getInt(0);
        long created = cursor.getLong(1);
        cursor.close();
        assertEquals(created, UserAccountDao.getInstance().getAccountById(id).getLocalCreateTime());
    }

    /**
     * Arguments alternate column and value, and every value is put as a String. An odd count
     * throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private long insert(String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return dao.insert2(table, values);
    }

    @Test
    public void booksAndCategoriesDeletedOnTheServerTakeTheirLinksAlong() throws Exception {
        long book = insert("ACCOUNTBOOK", "name", "旅行", "userId", "8888", "isDel", "0", "uuid", "book-x");
        long category = insert("CATEGORY", "name", "船票", "userId", "8888", "isDel", "0", "uuid", "category-x");
        // bc-1 links the new book to an existing category, and bc-2 links an existing book to the
        // new category, so each delete has one link to take along.
        insert("BOOKCATEGORY", "bookId", "" + book, "categoryId", "1", "userId", "8888", "isDel", "0", "uuid", "bc-1");
        insert("BOOKCATEGORY", "bookId", "2", "categoryId", "" + category, "userId", "8888", "isDel", "0", "uuid", "bc-2");

        // Deletions are keyed by uuid in the JSON array form the server sends.
        BookDao.getInstance().deleteBooksFromJson(new JSONArray().put(new JSONObject().put("uuid", "book-x")));
        CategoryDao.getInstance().deleteCategories(new JSONArray().put(new JSONObject().put("uuid", "category-x")));

        // The book row itself is gone, while its links below remain in the table with isDel=1.
        assertEquals(0, count("select count(*) from ACCOUNTBOOK where uuid='book-x'"));
        assertEquals(2, count("select count(*) from BOOKCATEGORY where uuid in ('bc-1','bc-2') and isDel=1"));
    }
}
