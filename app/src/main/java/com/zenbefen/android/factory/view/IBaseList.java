/*
 * Contract for list item views. The setters supply layout params, position, image size, the item
 * list, style id, module data and a field mapping. initView binds a ListViewHolder's views,
 * setData fills them from a data object, resetView resets them against a BaseItemView, and
 * setListener attaches click handling.
 */
package com.zenbefen.android.factory.view;

import android.view.View;

import com.zenbefen.android.factory.bean.ViewDataMapping;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public interface IBaseList {
	public void setParams(int params);//弹性空间
	public void setPosition(int position);
	public void setImageSize();
	public void setList(ArrayList items);
	public void setCssid(String cssid);
	public void setModuleData(Map<String, String> module_data, Map<String, String> app_info);
	public void setMapping(ViewDataMapping mapping);
	
	public void initView(ListViewHolder holder, View view, FinalDb fdb);
    public void setData(ListViewHolder holder, Object data);
    public void resetView(ListViewHolder holder, BaseItemView itemView);
    public void setListener(ListViewHolder holder);
}
