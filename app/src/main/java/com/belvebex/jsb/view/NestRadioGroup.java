/*
 * Keeps one RadioButton checked among all those found, at any depth, in the views added to this
 * layout. watch searches each added child, gives each RadioButton the shared childListener, and
 * takes an already checked one as the current choice. When a button becomes checked, by touch or
 * through check, childListener unchecks the previous one by id and reports the new id to the
 * group's listener.
 */
package com.belvebex.jsb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in nested layouts: one button at a time is checked.
 */
public class NestRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(NestRadioGroup group, int checkedId);
	}

	/**
	 * Id of the checked button, or View.NO_ID while none is checked. The previous button is found
	 * again by this id with findViewById when it has to be unchecked.
	 */
	private int mCheckedId = View.NO_ID;
	private OnCheckedChangeListener mListener;
	private boolean mProtect;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (mProtect || !isChecked) {
				return;
			}
			setChecked(mCheckedId, false);
			mCheckedId = button.getId();
			if (mListener != null) {
				mListener.onCheckedChanged(NestRadioGroup.this, mCheckedId);
			}
		}
	};

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		watch(child);
	}

	private void watch(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.isChecked()) {
				setChecked(mCheckedId, false);
				mCheckedId = button.getId();
			}
			// The shared listener replaces any change listener the button had before.
			button.setOnCheckedChangeListener(childListener);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				watch(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public void check(int id) {
		if (id == mCheckedId) {
			return;
		}
		View view = findViewById(id);
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(true);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	private void setChecked(int id, boolean checked) {
		View view = findViewById(id);
		if (view instanceof RadioButton) {
			// Set while this group changes a button itself, so the callback that change raises
			// returns at once.
			mProtect = true;
			((RadioButton) view).setChecked(checked);
			mProtect = false;
		}
	}
}
