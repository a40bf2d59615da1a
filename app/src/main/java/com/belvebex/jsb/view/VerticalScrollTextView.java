package com.belvebex.jsb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvebex.jsb.model.Sentence;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that shows a list of sentences one under the other.
 */
public class VerticalScrollTextView extends TextView {

	private List<Sentence> list = new ArrayList<Sentence>();

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<Sentence> list) {
		this.list = list;
	}

	/** Shows the sentences of the list, from the top. */
	public void updateUI() {
		List<String> lines = new ArrayList<String>();
		for (Sentence sentence : list) {
			lines.add(sentence.getName());
		}
		setText(TextUtils.join("\n", lines));
		scrollTo(0, 0);
	}
}
