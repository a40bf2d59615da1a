/*
 * Builds a horizontal bar in code: a back icon, a title that takes the space left over, and a row
 * of menus at the right end. bind registers each clickable part: it tags the view with "menu" plus
 * its id and forwards clicks with that id to the one OnMenuClickListener. addMenu finds an earlier
 * menu with the same id by its tag and removes it before adding the new one, so each id appears at
 * most once in the row. The back icon is bound with BACK.
 */
package com.zenbefen.android.factory.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.variable.Variable;

/** The action bar of a factory screen: back button (menu id -2), title and menus on the right. */
public class ActionBarView extends LinearLayout {
    /**
     * Id reported for the back icon. A menu added with this id would report the same id, so the
     * listener could not tell the two apart.
     */
    public static final int BACK = -2;

    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    private final ImageView backView;
    private final TextView titleView;
    private final LinearLayout menus;
    private OnMenuClickListener listener;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = new ImageView(context);
        backView.setImageResource(R.drawable.nav_back_selector);
        addView(backView, menuParams());
        bind(BACK, backView);
        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 gives the title all the width left after the back icon and
        // the menus.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        menus = new LinearLayout(context);
        addView(menus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackView(int resId) {
        backView.setImageResource(resId);
    }

    /** An icon menu; a menu of the same id is replaced. */
    public View addMenu(int mid, int resId) {
        ImageView menu = new ImageView(getContext());
        menu.setImageResource(resId);
        return addMenu(mid, menu, true);
    }

    /** A menu of any view; iconSize gives it the size of an icon menu. */
    public View addMenu(int mid, View menu, boolean iconSize) {
        View old = menus.findViewWithTag("menu" + mid);
        if (old != null) {
            menus.removeView(old);
        }
        // Icon menus get a fixed square. Other views are as wide as their content and as tall as
        // the bar.
        menus.addView(menu, iconSize ? menuParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        bind(mid, menu);
        return menu;
    }

    private void bind(final int mid, View view) {
        view.setTag("menu" + mid);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick(mid, v);
                }
            }
        });
    }

    private static LayoutParams menuParams() {
        // 48 density-independent pixels, so at density 2 an icon menu is 96 by 96 pixels.
        // Variable.DESITY has to hold the screen density by this point; BaseSimpleActivity sets it
        // in onCreate, before any content view exists.
        int size = (int) (48 * Variable.DESITY);
        return new LayoutParams(size, size);
    }
}
