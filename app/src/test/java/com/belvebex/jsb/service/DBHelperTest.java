/*
 * Checks that DBHelper.getDB creates the listen history and search history tables, and that rows
 * written through one handle read back after it is closed and the database reopened.
 */
package com.belvebex.jsb.service;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void getDBCreatesBothTablesAndRowsReadBackByIndex() {
        SQLiteDatabase db = DBHelper.getDB(RuntimeEnvironment.getApplication());
        // The insert gives 26 values and no column names, so it fails unless listenhistory has
        // exactly 26 columns.
        db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                1, "77", "晚间新闻", "news", "2015-03-25", "s.png", "l.png", "http://d", 0, "", "", "", "", "", "",
                0, "", "", "1427250000000", 5, "summary", "新闻", 1, "0", "", ""});
        db.execSQL("insert into searchHistory(history) values(?)", new Object[]{"新闻"});
        db.close();

        SQLiteDatabase again = DBHelper.getDB(RuntimeEnvironment.getApplication());
        Cursor c = again.rawQuery("select * from listenhistory", null);
        c.moveToFirst();
        // Reading by index pins the column order: index 1 holds the id "77", index 19 the count 5,
        // and index 23 the string "0".
        assertEquals(26, c.getColumnCount());
        assertEquals("77", c.getString(1));
        assertEquals("晚间新闻", c.getString(2));
        assertEquals(5, c.getInt(19));
        assertEquals("0", c.getString(23));
        c.close();
        Cursor s = again.rawQuery("select history from searchHistory", null);
        s.moveToFirst();
        assertEquals("新闻", s.getString(0));
        s.close();
        again.close();
    }
}
