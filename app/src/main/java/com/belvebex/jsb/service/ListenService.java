/*
 * Stores and reads a per-user listening history in the SQLite table listenhistory, opened through
 * DBHelper.getDB. Each method opens its own handle and closes it before returning. Rows are tied
 * to the user returned by UserDB_dao.getUsedUser, or to uid "0" when there is none, and
 * changeDbData later moves those uid 0 rows to the current user. addHistory writes a fixed
 * 26-column row that the readers decode by position, so the insert order and the getString/getInt
 * indices must change together. Single rows are updated or deleted by their id and time pair.
 */
package com.belvebex.jsb.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.model.HomePrizeInfo;
import com.belvebex.jsb.model.ListenInfo;
import com.belvebex.jsb.model.ListenScoreInfo;
import com.belvebex.jsb.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ListenService {
	
	/**
	 * Returns one more than the largest vid in the table. An aggregate query yields one row even
	 * on an empty table, where max is NULL and getInt reads it as 0, so the first id is 1. For
	 * example, a largest vid of 7 gives 8. The else branch returns 1 for a cursor with no rows.
	 */
	public static int getIDtoAdd(Context context) {
		SQLiteDatabase db = DBHelper.getDB(context);
		Cursor cursor = db.rawQuery("select max(vid) from listenhistory",null);
		int newId;
		if (cursor.moveToNext()) {
			newId = cursor.getInt(0);
			cursor.close();
			db.close();
			return newId + 1;
		}else {
			cursor.close();
			db.close();
			return 1;
		}
	}
	
	/**
	 * Inserts one history row and returns true only when the insert ran without SQLException. A
	 * null listenInfo returns false without opening the database, and a failed user lookup is
	 * printed and treated as no user. The row shape depends on which attachment is set: none, a
	 * prize or a score. When both are set the prize branch wins and the score is not stored.
	 */
	public static boolean addHistory(Context context, ListenInfo listenInfo) {
		boolean flag=false;
		if (listenInfo!=null) {
			UserInfo user=null;
			try {
				user=UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// "0" marks history recorded without a logged-in user
			String uid=user!=null?user.getUid():"0";
			Log.e("sssss","uiduiduiduid  uiduiduiduid  "+uid);
			SQLiteDatabase db = DBHelper.getDB(context);
			try {
				if (listenInfo.getHomePrizeInfo() == null&&listenInfo.getScoreInfo()==null) {
					// Plain entry: the prize and score slots, indices 9 to 17 and 25, hold 0 or
					// empty strings so the readers still find every column.
					db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
							getIDtoAdd(context),
							listenInfo.getId(),
							listenInfo.getTitle(),
							listenInfo.getModel(),
							listenInfo.getPulishDate(),
							listenInfo.getSlidePic(),
							listenInfo.getListPic(),
							listenInfo.getDetailUrl(),
							0,
							"",
							"",
							"",
							"",
							"",
							"",
							0,
							"",
							"",
							listenInfo.getTime(),
							listenInfo.getJoinNum(),
							listenInfo.getSummary(),
							listenInfo.getModelName(),
							listenInfo.getIsComment(),
							uid,
							listenInfo.getVideoUrl(),
							""
					});
				}else if(listenInfo.getHomePrizeInfo() != null){
					HomePrizeInfo prizeInfo = listenInfo.getHomePrizeInfo();
					// Prize entry: the prize fields fill indices 9 to 14 and 25, and the score
					// value slot at index 16 stays empty.
					db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
						getIDtoAdd(context),
						listenInfo.getId(),
						listenInfo.getTitle(),
						listenInfo.getModel(),
						listenInfo.getPulishDate(),
						listenInfo.getSlidePic(),
						listenInfo.getListPic(),
						listenInfo.getDetailUrl(),
						0,
						prizeInfo.getId(),
						prizeInfo.getName(),
						prizeInfo.getPrice(),
						prizeInfo.getProvider(),
						prizeInfo.getPic(),
						prizeInfo.getPrizeCode(),
						0,
						"",
						"1",
						listenInfo.getTime(),
						listenInfo.getJoinNum(),
						listenInfo.getSummary(),
						listenInfo.getModelName(),
						listenInfo.getIsComment(),
						uid,
						listenInfo.getVideoUrl(),
						prizeInfo.getPrizeExchangeId()
						});
				}else{
					ListenScoreInfo scoreInfo =listenInfo.getScoreInfo();
					// Score entry: the score and its code go to indices 16 and 17, while the prize
					// slots stay empty.
					db.execSQL("insert into listenhistory values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
						getIDtoAdd(context),
						listenInfo.getId(),
						listenInfo.getTitle(),
						listenInfo.getModel(),
						listenInfo.getPulishDate(),
						listenInfo.getSlidePic(),
						listenInfo.getListPic(),
						listenInfo.getDetailUrl(),
						0,
						"",
						"",
						"",
						"",
						"",
						"",
						0,
						scoreInfo.getScore(),
						scoreInfo.getScoreCode(),
						listenInfo.getTime(),
						listenInfo.getJoinNum(),
						listenInfo.getSummary(),
						listenInfo.getModelName(),
						listenInfo.getIsComment(),
						uid,
						listenInfo.getVideoUrl(),
						""
						});
				}
				flag= true;
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			finally{
			    // Closed in finally so the handle is released whether or not the insert threw.
			    db.close();
			}
		}
		return flag;
	}
	
	/**
	 * Moves rows saved with uid 0 to the current user's uid and returns true only when a user was
	 * found. With no user nothing is updated, but the handle opened above is still closed.
	 */
	public static boolean changeDbData(Context context){
		boolean flag=false;
		SQLiteDatabase db = DBHelper.getDB(context);
		UserInfo user=null;
		try {
			user=UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user!=null) {
			String uid=user.getUid();
			db.execSQL("update listenhistory set uid=? where uid = 0",new Object[]{uid});
			flag=true;
		}
		db.close();
		return flag;
		
	}
	
	/**
	 * Builds the current user's history, or the uid "0" rows when no user is found, reading every
	 * column by position. Index 23, the uid, is not read back. An empty result gives an empty
	 * list, never null. Every entry gets a HomePrizeInfo and a ListenScoreInfo object even when
	 * the row's prize or score columns were empty, so a non-null attachment does not show which
	 * kind of entry it was.
	 */
	public static List<ListenInfo> getListenHistoryInfo(Context context){
		SQLiteDatabase db = DBHelper.getDB(context);
		List<ListenInfo> his_info = new ArrayList<ListenInfo>();
		UserInfo user=null;
		try {
			user=UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		String uid=user!=null?user.getUid():"0";
		Cursor cursor = db.rawQuery("select * from listenhistory where uid= ?", new String[]{uid});
		if (uid.equalsIgnoreCase("0")) {
			cursor.close();
			cursor = db.rawQuery("select * from listenhistory where uid=? ", new String[]{"0"});
		}
		// Walk the rows from last to first so the newest entry comes first
		if (cursor.moveToNext()) {
			// moveToNext only tests that a row exists, and moveToLast then starts from the end.
			// The order is whatever SQLite returns for a query without ORDER BY.
			cursor.moveToLast();
			ListenInfo info = new ListenInfo();
			info.setId(cursor.getString(1));
			info.setTitle(cursor.getString(2));
			info.setModel(cursor.getString(3));
			info.setPulishDate(cursor.getString(4));
			info.setSlidePic(cursor.getString(5));
			info.setListPic(cursor.getString(6));
			info.setDetailUrl(cursor.getString(7));
			info.setPrizeType(cursor.getInt(8));
			HomePrizeInfo prizeInfo = new HomePrizeInfo();
			prizeInfo.setId(cursor.getString(9));
			prizeInfo.setName(cursor.getString(10));
			prizeInfo.setPrice(cursor.getString(11));
			prizeInfo.setProvider(cursor.getString(12));
			prizeInfo.setPic(cursor.getString(13));
			prizeInfo.setPrizeCode(cursor.getString(14));
			prizeInfo.setPrizeExchangeId(cursor.getString(25));
			info.setHomePrizeInfo(prizeInfo);
			info.setScoreType(cursor.getInt(15));
			ListenScoreInfo scoreInfo = new ListenScoreInfo();
			scoreInfo.setScore(cursor.getString(16));
			scoreInfo.setScoreCode(cursor.getString(17));
			info.setScoreInfo(scoreInfo);
			info.setTime(cursor.getString(18));
			info.setJoinNum(cursor.getInt(19));
			info.setSummary(cursor.getString(20));
			info.setModelName(cursor.getString(21));
			info.setIsComment(cursor.getInt(22));
			his_info.add(info);
			// Setting the video url after add still reaches the stored entry, because the list
			// holds the same object.
			info.setVideoUrl(cursor.getString(24));
			// moveToPrevious returns false once it passes the first row, which ends the loop, so a
			// one-row cursor never enters it.
			while (cursor.moveToPrevious()) {
				ListenInfo info1 = new ListenInfo();
				info1.setId(cursor.getString(1));
				info1.setTitle(cursor.getString(2));
				info1.setModel(cursor.getString(3));
				info1.setPulishDate(cursor.getString(4));
				info1.setSlidePic(cursor.getString(5));
				info1.setListPic(cursor.getString(6));
				info1.setDetailUrl(cursor.getString(7));
				info1.setPrizeType(cursor.getInt(8));
				HomePrizeInfo prizeInfo1 = new HomePrizeInfo();
				prizeInfo1.setId(cursor.getString(9));
				prizeInfo1.setName(cursor.getString(10));
				prizeInfo1.setPrice(cursor.getString(11));
				prizeInfo1.setProvider(cursor.getString(12));
				prizeInfo1.setPic(cursor.getString(13));
				prizeInfo1.setPrizeCode(cursor.getString(14));
				prizeInfo1.setPrizeExchangeId(cursor.getString(25));
				info1.setHomePrizeInfo(prizeInfo1);
				info1.setScoreType(cursor.getInt(15));
				ListenScoreInfo scoreInfo1 = new ListenScoreInfo();
				scoreInfo1.setScore(cursor.getString(16));
				scoreInfo1.setScoreCode(cursor.getString(17));
				info1.setScoreInfo(scoreInfo1);
				info1.setTime(cursor.getString(18));
				info1.setJoinNum(cursor.getInt(19));
				info1.setSummary(cursor.getString(20));
				info1.setModelName(cursor.getString(21));
				info1.setIsComment(cursor.getInt(22));
				his_info.add(info1);
				info1.setVideoUrl(cursor.getString(24));
			}
		}
		cursor.close();
		db.close();
		return his_info;
	}
	
	/**
	 * Returns only the last row of the query, or null when none match. The filter takes the user's
	 * rows together with the uid 0 rows, so anonymous history also shows for a known user. With no
	 * user, both conditions select the uid "0" rows.
	 */
	public static ListenInfo getListenHistoryInfoLast(Context context){
		SQLiteDatabase db = DBHelper.getDB(context);
		
		UserInfo user=null;
		try {
			user=UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		String uid=user!=null?user.getUid():"0";
		
		ListenInfo info = null;
		Cursor cursor = db.rawQuery("select * from listenhistory where uid= ? or uid=0 ", new String[]{uid});
		if (cursor.moveToNext()) {
			cursor.moveToLast();
			info = new ListenInfo();
			info.setId(cursor.getString(1));
			info.setTitle(cursor.getString(2));
			info.setModel(cursor.getString(3));
			info.setPulishDate(cursor.getString(4));
			info.setSlidePic(cursor.getString(5));
			info.setListPic(cursor.getString(6));
			info.setDetailUrl(cursor.getString(7));
			info.setPrizeType(cursor.getInt(8));
			HomePrizeInfo prizeInfo = new HomePrizeInfo();
			prizeInfo.setId(cursor.getString(9));
			prizeInfo.setName(cursor.getString(10));
			prizeInfo.setPrice(cursor.getString(11));
			prizeInfo.setProvider(cursor.getString(12));
			prizeInfo.setPic(cursor.getString(13));
			prizeInfo.setPrizeCode(cursor.getString(14));
			prizeInfo.setPrizeExchangeId(cursor.getString(25));
			info.setHomePrizeInfo(prizeInfo);
			info.setScoreType(cursor.getInt(15));
			ListenScoreInfo scoreInfo = new ListenScoreInfo();
			scoreInfo.setScore(cursor.getString(16));
			scoreInfo.setScoreCode(cursor.getString(17));
			info.setScoreInfo(scoreInfo);
			info.setTime(cursor.getString(18));
			info.setJoinNum(cursor.getInt(19));
			info.setSummary(cursor.getString(20));
			info.setModelName(cursor.getString(21));
			info.setIsComment(cursor.getInt(22));
			info.setVideoUrl(cursor.getString(24));
		}
		cursor.close();
		db.close();
		return info;
	}
	
	/**
	 * Sets the getPrize column on rows matching both id and time. The same id can appear in
	 * several rows, since every addHistory call inserts a new row with a fresh vid. When nothing
	 * matches, nothing is updated and no error is raised.
	 */
	public static void updatePrize(Context context, String id, int type,String time){
		SQLiteDatabase db = DBHelper.getDB(context);
		db.execSQL("update listenhistory set getPrize = ? where id = ? and time=?", new Object[]{type, id,time});
		db.close();
	}
	
	/**
	 * Same id-and-time match as updatePrize, writing getScore instead.
	 */
	public static void updateScore(Context context, String id, int type,String time){
		SQLiteDatabase db = DBHelper.getDB(context);
		db.execSQL("update listenhistory set getScore = ? where id = ? and time=?", new Object[]{type, id,time});
		db.close();
	}
	
	/**
	 * Same id-and-time match again, writing joinCount; the parameter named type carries the count.
	 */
	public static void updateJoinCount(Context context, String id, int type,String time){
		SQLiteDatabase db = DBHelper.getDB(context);
		db.execSQL("update listenhistory set joinCount = ? where id = ? and time=?", new Object[]{type, id,time});
		db.close();
	}
	
	/**
	 * Removes every row with this id and time, while other rows with the same id remain.
	 */
	public static void deleteHistory(Context context, String id,String time){
		SQLiteDatabase db = DBHelper.getDB(context);
		db.execSQL("delete from listenhistory where id = ?and time=?", new Object[]{id,time});
		db.close();
	}

}
