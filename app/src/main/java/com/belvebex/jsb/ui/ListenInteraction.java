/*
 * Shows recognised programmes as inflated rows in a plain LinearLayout rather than a ListView.
 * changeContent swaps in a new list and redraws. If it comes before the view exists, show does
 * nothing and onCreateView draws the stored list later. showItems is static and package-visible,
 * so other classes in the package can fill their own layout with either history rows (time and
 * gain) or bare title-and-picture rows.
 */
package com.belvebex.jsb.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.model.ListenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The 互动 tab of ListenHistory: the programmes that listening recognised, newest first, with the
 * prize or the score each brought.
 */
public class ListenInteraction extends Fragment {

	/**
	 * Starts empty so show works before changeContent is called, and is later replaced by the
	 * caller's list itself.
	 */
	private List<ListenInfo> listenInfos = new ArrayList<ListenInfo>();
	private LinearLayout items;
	private TextView state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_list, container, false);
		items = (LinearLayout) view.findViewById(R.id.listen_list_items);
		state = (TextView) view.findViewById(R.id.listen_list_state);
		show();
		return view;
	}

	/**
	 * Shows the list; type is the kind of list the caller hands over (1: the listening history).
	 */
	public void changeContent(int type, List<ListenInfo> listenInfos) {
		// Keeps the caller's list, not a copy, and redraws at once if the view already exists.
		this.listenInfos = listenInfos;
		show();
	}

	private void show() {
		// items is null until onCreateView runs, so an early changeContent only stores the list.
		if (items == null) {
			return;
		}
		state.setText(listenInfos.isEmpty() ? getString(R.string.listen_no_history) : "");
		showItems(items, listenInfos, true);
	}

	/** Fills items with one row per entry: picture, title and, for the history, time and gain. */
	static void showItems(LinearLayout items, List<ListenInfo> list, boolean history) {
		items.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(items.getContext());
		// Iterates over a snapshot, so changing the passed list while rows are built does not
		// disturb the loop.
		for (ListenInfo info : new ArrayList<ListenInfo>(list)) {
			View row = inflater.inflate(R.layout.listen_item, items, false);
			((TextView) row.findViewById(R.id.listen_item_title)).setText(info.getTitle());
			TextView text = (TextView) row.findViewById(R.id.listen_item_info);
			if (history) {
				String line = info.getTime();
				// A prize wins over a score. A non-empty prize name adds the prize and its code,
				// else a non-empty score adds the score, else the line is the time alone. For
				// example, time "12:00" with prize "cup" and code "A1" gives "12:00" plus two
				// spaces plus listen_prize filled with "cup" and "A1".
				if (info.getHomePrizeInfo() != null && info.getHomePrizeInfo().getName() != null
						&& info.getHomePrizeInfo().getName().length() > 0) {
					line += "  " + items.getContext().getString(R.string.listen_prize, info.getHomePrizeInfo().getName(),
							info.getHomePrizeInfo().getPrizeCode());
				} else if (info.getScoreInfo() != null && info.getScoreInfo().getScore() != null
						&& info.getScoreInfo().getScore().length() > 0) {
					line += "  " + items.getContext().getString(R.string.listen_score, info.getScoreInfo().getScore());
				}
				text.setText(line);
			} else {
				// Rows that are not history hide the info line completely, so it takes no space.
				text.setVisibility(View.GONE);
			}
			// bitmapUtils is set in MyApplication.onCreate. If it is unset, the rows appear
			// without pictures.
			if (MyApplication.bitmapUtils != null) {
				MyApplication.bitmapUtils.display((ImageView) row.findViewById(R.id.listen_item_pic), info.getListPic());
			}
			items.addView(row);
		}
	}
}
