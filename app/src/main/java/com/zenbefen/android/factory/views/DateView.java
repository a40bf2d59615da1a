/*
 * Date picker panel that inflates brith_time, tags its submit and cancel buttons, and wraps the
 * timepicker view in a WheelDate given the screen height. Callers set the start date and cyclic
 * scrolling on the wheel and register an OnDateSelectListener. Submit reports the wheel's year,
 * month and day and then calls goFinish; cancel calls only goFinish.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.variable.Variable;

public class DateView extends LinearLayout implements
		View.OnClickListener {

	public static final int MIN_DAY = 1;
	public static final int MIN_MONTH = 1;
	public static final int MIN_YEAR = 1930;
	private static final String TAG_CANCEL = "cancel";
	private static final String TAG_SUBMIT = "submit";

	private View btnSubmit, btnCancel;
	private OnDateSelectListener dateSelectListener;
	private View rootView; // 总的布局
	WheelDate wheelTime;
	
	
	public DateView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		rootView = mLayoutInflater.inflate(
				R.layout.brith_time, null);
		// 确定和取消按钮
		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		// The tags let the single onClick tell the two buttons apart.
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = rootView.findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// 时间选择器
		View timepickerview = rootView.findViewById(R.id.timepicker);
		wheelTime = new WheelDate(timepickerview);
		wheelTime.screenheight = Variable.HEIGHT;

		addView(rootView);
	}

	/**
	 * 设置选择器的时间
	 * 
	 * @param year
	 *            ,month,day
	 */
	public void setTime(int year, int month, int day) {
		wheelTime.setPicker(year, month, day);
	}

	/**
	 * 设置可以无限循环滚动
	 * 
	 * @param cyclic
	 *            是否循环
	 */
	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons registered here reach this method and both carry tags, so the
		// String cast applies to a set value; any tag other than "cancel" counts as submit.
		if (((String) v.getTag()).equals(TAG_CANCEL)) {
			if (dateSelectListener != null) {
				dateSelectListener.goFinish();
			}
		} else {
			if (dateSelectListener != null) {
				dateSelectListener.onDateSelect(wheelTime.getYear(),
						wheelTime.getMonth(), wheelTime.getDay());
				 // The date is delivered before goFinish; with no listener registered, a click
				 // does nothing.
				 dateSelectListener.goFinish();
			}
		}
	}

	public void setOnDateSelectListener(OnDateSelectListener dateSelectListener) {
		this.dateSelectListener = dateSelectListener;
	}

	public interface OnDateSelectListener {
		/**
		 * Values arrive as strings, taken directly from the WheelDate getters.
		 */
		void onDateSelect(String year, String month, String day);
		void goFinish();
	}
}
