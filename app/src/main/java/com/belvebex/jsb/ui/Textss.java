/*
 * Highlights regex matches in a fixed sample string as coloured, underlined clickable spans, and
 * tests removing EditTexts from a layout. onCreate builds one SpannableString from strs, runs
 * highLight for three patterns, and only then sets it on txt, so all spans appear at once. It also
 * adds 20 EditTexts to the layout and tracks them in editTexts. The button logs the contents of
 * all of them and removes the one at index 3.
 */
package com.belvebex.jsb.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvebex.jsb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Textss extends Activity {
	public TextView txt;

	final String START = "start";

	final String END = "end";

	String strs = "";

	final String TOPIC = "测试";

	final String NAMEH = "@([\u4E00-\u9FA5A-Za-z0-9_]*)";

	final String URLH = "http://.*";

	SpannableString spannableString;

	List<EditText> editTexts = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.texts);
		txt = (TextView) findViewById(R.id.sssss);
		strs = " 我的小小测试关于 的呢将那份温暖  测试 涉及计算机 你的那位粉嫩测试";
		txt.setText(strs);
		spannableString = new SpannableString(strs);

		highLight(TOPIC, Color.BLUE);
		highLight(NAMEH, Color.RED);
		highLight(URLH, Color.GREEN);
		txt.setText(spannableString);

		Button button = (Button) findViewById(R.id.buttom);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < editTexts.size(); i++) {
					Log.e("qqqqq", "   editTexts   " + editTexts.get(i).getText());
				}
				// The view and the list entry at index 3 are removed together, keeping both in
				// step. After 17 clicks three entries remain, and further clicks remove nothing.
				if (editTexts.size() > 3) {
					layout.removeView(editTexts.get(3));
					editTexts.remove(3);
				}
			}
		});
		for (int i = 0; i < 20; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			EditText editText = new EditText(this);
			editText.setLayoutParams(lp);
			layout.addView(editText);
			editTexts.add(editText);
		}

	}

	private void highLight(String pattern, final int color) {
		final ArrayList<Map<String, String>> lists = getStartAndEnd(Pattern
				.compile(pattern));
		for (final Map<String, String> range : lists) {
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The offsets come back from the map as strings and are parsed again. A click
					// logs the matched substring, for example "测试" for the range 5..7.
					String result = strs.substring(
							Integer.parseInt(range.get(START)),
							Integer.parseInt(range.get(END)));
					Log.e("qqqqq", "ssssssssssssssssssssss111   "+result);
				}

				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color);
					ds.setUnderlineText(true);
				}
			}, Integer.parseInt(range.get(START)), Integer.parseInt(range.get(END)), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		}
	}

	/**
	 * Collects each match's start (inclusive) and end (exclusive) offsets in strs, stored as
	 * string values under START and END. For TOPIC this gives three maps: 5-7, 19-21 and 34-36. No
	 * match gives an empty list.
	 */
	private ArrayList<Map<String, String>> getStartAndEnd(Pattern pattern) {
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>(
				0);
		final Matcher matcher = pattern.matcher(strs);

		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>(0);
			map.put(START, matcher.start() + "");
			map.put(END, matcher.end() + "");
			lists.add(map);
		}
		return lists;
	}

}
