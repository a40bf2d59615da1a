package com.belvebex.jsb.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvebex.jsb.R;

/**
 * The 主页 tab: a pager whose page 0 is ShakeActivity (shake) and page 1 ListenHistory (listen).
 */
public class HomeActivity extends Fragment {

	/** The pager of the tab; ShakeActivity reacts to a shake only while page 0 shows. */
	public static ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_activity, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.home_pager);
		final Fragment[] pages = new Fragment[] { new ShakeActivity(), new ListenHistory() };
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		return view;
	}
}
