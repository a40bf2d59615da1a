/*
 * Base for screens that share one frame. onCreate stores the screen metrics in Variable, loads the
 * configuration once, reads the intent extras and the module data for the "sign" extra, opens the
 * factory.db store and sets up a fling detector. setContentView wraps the given view in
 * base_simple_layout, under an ActionBarView whose back menu finishes the activity. initBaseViews
 * depends on setContentView having run: it looks up the loading and failure layers in that layout,
 * tints the status bar and colours the bar. Every touch passes through the detector before normal
 * dispatch, and a clear horizontal fling calls left2Right or right2Left, which do nothing here.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.FinalDb;

import java.util.Map;

/**
 * Base of the factory screens: the intent's extras and the module's configuration (by "sign"), the
 * FinalDb store, an action bar above the content with a loading and a loading-failure layer over it,
 * the tinted status bar, and horizontal swipes (left2Right, right2Left).
 */
public class BaseSimpleActivity extends Activity implements ActionBarView.OnMenuClickListener {
    protected Bundle bundle;
    protected String sign;
    protected Map<String, String> module_data;
    protected FinalDb fdb;
    protected Context mContext;
    protected Activity mActivity;
    protected LayoutInflater mLayoutInflater;
    protected ActionBarView actionBar;
    protected DataRequestUtil mDataRequestUtil;
    protected View mRequestLayout;
    protected View mLoadingFailureLayout;
    protected SystemBarTintManager tintManager;
    protected LinearLayout layout_4;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.init(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Variable.DESITY = dm.density;
        Variable.WIDTH = dm.widthPixels;
        Variable.HEIGHT = dm.heightPixels;
        // An empty template_map means init has not filled it. If init failed before filling it,
        // the map stays empty and each new screen tries again.
        if (ConfigureUtils.template_map.isEmpty()) {
            ConfigureUtils.init(this);
        }
        // With no extras, or no "sign" extra, sign is null and so is module_data. The
        // ConfigureUtils lookups then fall back to their defaults.
        bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        sign = bundle.getString("sign");
        module_data = ConfigureUtils.getModuleData(sign);
        fdb = FinalDb.create(this, "factory.db");
        mContext = this;
        mActivity = this;
        mLayoutInflater = LayoutInflater.from(this);
        mDataRequestUtil = new DataRequestUtil();
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A fling counts only if it moves more than 100 dp sideways and more than twice as
                // far sideways as up or down. For example, at density 2, dx = -250 px and dy = 60
                // px passes (250 > 200 and 250 > 120) and calls right2Left.
                if (Math.abs(dx) > 100 * Variable.DESITY && Math.abs(dx) > 2 * Math.abs(dy)) {
                    if (dx > 0) {
                        left2Right();
                    } else {
                        right2Left();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /** Puts the view under the action bar, with the loading layers over it. */
    @Override
    public void setContentView(View view) {
        layout_4 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_simple_layout, null);
        actionBar = (ActionBarView) layout_4.findViewById(R.id.base_action_bar);
        actionBar.setOnMenuClickListener(this);
        ((FrameLayout) layout_4.findViewById(R.id.base_content)).addView(view, 0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(layout_4);
    }

    protected void initBaseViews() {
        mRequestLayout = findViewById(R.id.request_layout);
        mLoadingFailureLayout = findViewById(R.id.loading_failure_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            Util.enabledSystemBarTintManager(tintManager, this, layout_4, true);
        }
        initActionBarColor();
    }

    protected void initActionBarColor() {
        // Takes the module's "attrs/navBarBackground", else the template's "navBarBackground",
        // else #d7282e.
        int color = ConfigureUtils.getMultiColor(module_data, ConfigureUtils.template_map, "attrs/navBarBackground",
                "navBarBackground", "#d7282e");
        actionBar.setBackgroundColor(color);
        // tintManager is null below KitKat, and then only the bar is coloured.
        if (tintManager != null) {
            tintManager.setStatusBarTintColor(color);
        }
    }

    protected void enabledActionBar(boolean enabled) {
        actionBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Shows the loading layer over the content, or takes it away. */
    protected void showProgressView(boolean show, View content) {
        // The other layer is hidden first, so these two methods never leave both layers showing.
        Util.setVisibility(mLoadingFailureLayout, View.GONE);
        Util.setVisibility(mRequestLayout, show ? View.VISIBLE : View.GONE);
        Util.setVisibility(content, show ? View.GONE : View.VISIBLE);
    }

    /** Shows the loading-failure layer (a tap on it may reload), or takes it away. */
    protected void showLoadingFailureContainer(boolean show, View content) {
        Util.setVisibility(mRequestLayout, View.GONE);
        Util.setVisibility(mLoadingFailureLayout, show ? View.VISIBLE : View.GONE);
        Util.setVisibility(content, show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        if (mid == ActionBarView.BACK) {
            finish();
        }
    }

    /** A swipe from left to right. */
    protected void left2Right() {
    }

    /** A swipe from right to left. */
    protected void right2Left() {
    }

    protected void showToast(String text, int duration) {
        // Any duration other than Toast.LENGTH_LONG gives a short toast.
        Toast.makeText(this, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so a swipe never stops the touch from reaching the
        // views as usual.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
