package com.belvebex.jsb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the listen page; ListenHistory reads its pull-down gesture from its touches.
 */
public class MyListenScrollView extends ScrollView {

	public MyListenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
