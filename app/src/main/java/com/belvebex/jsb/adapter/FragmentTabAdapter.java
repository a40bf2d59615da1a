/*
 * Swaps fragments inside a container that belongs to a parent fragment's child fragment manager,
 * following the checked button of a radio group. The constructor adds fragment 0 and registers the
 * adapter as the group's listener. onCheckedChanged maps the checked id to its child position,
 * then showTab adds that fragment if needed, shows it and hides the other added ones in one
 * transaction. An optional extra listener is told of each switch. The order of the fragments list
 * has to match the order of the buttons in the group.
 */
package com.belvebex.jsb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one of the fragments in the container at a time: the one whose position is that of the
 * checked button of the radio group. The first one shows at the start.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private Fragment fragment;
	private List<Fragment> fragments;
	private int containerId;
	private RadioGroup rgs;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(Fragment fragment, List<Fragment> fragments, int containerId, RadioGroup rgs) {
		this.fragment = fragment;
		this.fragments = fragments;
		this.containerId = containerId;
		this.rgs = rgs;
		// Only fragment 0 is added here. The others are added by showTab the first time they are
		// picked, so until then isAdded is false for them.
		fragment.getChildFragmentManager().beginTransaction().add(containerId, fragments.get(0)).commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			// The position is the child index in the group, so every child view counts. A checked
			// child whose index is past the end of the list does nothing.
			if (rgs.getChildAt(i).getId() == checkedId && i < fragments.size()) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					// Runs after showTab has queued and committed its transaction, and pos is the
					// same index that showTab got.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	private void showTab(int idx) {
		FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
		Fragment shown = fragments.get(idx);
		// Adding the fragment before the loop puts it into the same transaction, so the show below
		// works even the first time it is picked.
		if (!shown.isAdded()) {
			ft.add(containerId, shown);
		}
		for (int i = 0; i < fragments.size(); i++) {
			if (i == idx) {
				ft.show(fragments.get(i));
			} else if (fragments.get(i).isAdded()) {
				ft.hide(fragments.get(i));
			}
		}
		ft.commit();
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int pos);
	}
}
