package com.belvebex.jsb.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvebex.jsb.R;
import com.belvebex.jsb.http.DataPost;
import com.belvebex.jsb.model.ListenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The 推荐 tab of ListenHistory: the recommended pictures of the server.
 */
public class RecommendListen extends Fragment {

	/** 2: shows the pictures (a new list in obj replaces them); 3: the refresh timed out. */
	public static Handler lisHandler;
	public static List<ListenInfo> recomendPics = new ArrayList<ListenInfo>();
	/** True while a refresh waits for the server. */
	public static boolean isTimeout = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_list, container, false);
		final LinearLayout items = (LinearLayout) view.findViewById(R.id.listen_list_items);
		final TextView state = (TextView) view.findViewById(R.id.listen_list_state);
		lisHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					if (msg.obj != null) {
						recomendPics.clear();
						recomendPics.addAll((List<ListenInfo>) msg.obj);
					}
					state.setText(isTimeout ? R.string.listen_loading : R.string.listen_pull);
					ListenInteraction.showItems(items, recomendPics, false);
				} else if (msg.what == 3) {
					state.setText(R.string.listen_timeout);
				}
			}
		};
		if (recomendPics.isEmpty()) {
			getListenPicInfo();
		}
		lisHandler.sendEmptyMessage(2);
		return view;
	}

	/** Loads the pictures from the server; on an answer shows them and reports PIC_SUCCESS. */
	public void getListenPicInfo() {
		isTimeout = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ListenInfo> pics = DataPost.getListenPics("recommend");
				if (!pics.isEmpty()) {
					isTimeout = false;
					lisHandler.obtainMessage(2, pics).sendToTarget();
					ListenHistory.listenHandler.sendEmptyMessage(14);
				}
			}
		}).start();
	}
}
