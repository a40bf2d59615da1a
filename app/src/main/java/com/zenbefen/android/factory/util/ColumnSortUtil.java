/*
 * Keeps a per-sign column order in a local FinalDb table and merges it with the server's column
 * list. Rows saved under a sign fall into hidden ones (is_dy "0") and shown ones. getComparedList
 * keeps the stored order of the shown columns, drops those the server no longer sends, and appends
 * new server columns that are stored as neither shown nor hidden.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ColumnSortUtil {

	private FinalDb fdb;
	private String sign;
	/**
	 * Hidden columns from the last getComparedList call that found no stored shown columns;
	 * getHideList hands out this same list, and the next such call clears and refills it.
	 */
	private List<TagBean> hide_list;

	public ColumnSortUtil(FinalDb fdb, String sign) {
		this.fdb = fdb;
		this.sign = sign;
		hide_list = new ArrayList<TagBean>();
	}

	public boolean isListEmpty(List<TagBean> netlist) {
		return netlist == null || netlist.size() == 0;

	}

	// 获取排序过的list
	public List<TagBean> getComparedList(ArrayList<TagBean> netlist, String isOpenSort, TagBean localTagBean) {
		List<TagBean> new_list;
		// Any value other than "1" turns sorting off and returns the server list as given, without
		// reading the database.
		if (!"1".equals(isOpenSort)) {
			return netlist;
		}
		List<TagBean> dblist = getSelectedTag();
		new_list = new ArrayList<TagBean>();
		// 两个list都为空的话就不进行任何的操作
		if (isListEmpty(netlist) && isListEmpty(dblist)) {
			return null;
		} else if (isListEmpty(netlist)) {
			return dblist;
		} else if (isListEmpty(dblist)) {
			// 本地没有排序记录时，按is_dy把服务器栏目分为隐藏和显示两部分
			hide_list.clear();
			for (int j = 0, l = netlist.size(); j < l; j++) {
				TagBean tagBean = netlist.get(j);
				if ("0".equals(tagBean.getIs_dy())) {
					// The field holds the hidden columns of this call only.
					hide_list.add(tagBean);
				} else {
					new_list.add(tagBean);
				}
			}
			return new_list;
		} else {

			// A second query gives a list separate from dblist, so removing items from it does not
			// disturb the loop over dblist.
			new_list = getSelectedTag();
			// This local hides the field, so this branch leaves the getHideList result untouched.
			List<TagBean> hide_list = getHideTagList();
			// Ids are joined with a space on each side, so contains(" 2 ") cannot match inside "
			// 12 ".
			String net_listString = " ";
			String db_listString = " ";
			String db_hidelistString = " ";

			/**
			 * 将栏目的id用空格连接在一起，用做后续的搜索过滤
			 */
			for (int i = 0, l = netlist.size(); i < l; i++) {
				TagBean bean = netlist.get(i);
				net_listString += bean.getId() + " ";
			}

			for (int i = 0, l = dblist.size(); i < l; i++) {
				TagBean bean = dblist.get(i);
				db_listString += bean.getId() + " ";

			}

			for (int i = 0,l = hide_list.size(); i <l; i++) {

				TagBean bean = hide_list.get(i);
				db_hidelistString += bean.getId() + " ";

			}
			for (int j = 0, m = dblist.size(); j < m; j++) {
				// localTagBean stays even when the server no longer lists it.
				if (!net_listString.contains(" " + dblist.get(j).getId() + " ") && (localTagBean == null || !localTagBean.equals(dblist.get(j)))) {
					new_list.remove(dblist.get(j));

				}
			}
			// Example: stored 1,2,3, hidden 5 and server 2,3,4,5 give 2,3,4. Item 1 is removed, 5
			// stays hidden, and 4 is new, so it goes last.
			for (int i = 0,l = netlist.size(); i < l; i++) {
				TagBean bean2 = netlist.get(i);
				if (!db_listString.contains(" " + netlist.get(i).getId() + " ")) {// 如果更新过的列表，不包含排序的ID，则加到以排序列表的末尾
					if (!db_hidelistString.contains(" " + netlist.get(i).getId() + " ")) {
						new_list.add(bean2);
					}
				}
			}
		}
		return new_list;
	}

	public List<TagBean> getHideList() {

		return hide_list;
	}

	public void saveColumn(List<TagBean> list) {
		for (TagBean bean : list) {
			// Each bean is stamped with this instance's sign before saving, so the queries below,
			// which filter on sign, find it.
			bean.setSign(sign);
			fdb.save(bean);
		}
	}

	public void deleteAllColumn() {
		fdb.deleteByWhere(TagBean.class, null);
	}

	public void deleteColumn(TagBean bean) {
		fdb.deleteByWhere(TagBean.class, "id='" + escapeSql(bean.getId()) + "' and sign='" + escapeSql(bean.getSign()) + "'");
	}

	public List<TagBean> getHideTagList() {
		List<TagBean> list = fdb.findAllByWhere(TagBean.class, "sign='" + escapeSql(sign) + "' and is_dy='0'");
		return list;
	}

	public List<TagBean> getSelectedTag(){
		List<TagBean> list = fdb.findAllByWhere(TagBean.class,"sign='"+escapeSql(sign)+"' and is_dy!='0'");
		return  list;
	}

	// 转义单引号，防止拼接查询条件时被注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
