/*
 * Runs the listen screen, where a large touch button starts and stops ListenInfoService along with
 * a set of looping animations. A toggle switches auto recognition, which changes
 * MyApplication.time and tells an already running service through a broadcast. Three tab fragments
 * sit inside a scroll view that supports pull-down refresh with a 15 second timeout, and a badge
 * counts new recognition results. Broadcast receivers, the timer task and the touch listeners
 * mostly post message codes to the static ListenHandler, and its handleMessage updates the views
 * on the main thread. The static index, isOpenFlag and several MyApplication fields are shared
 * between these paths, and onCreateView must run first because it builds every view and receiver
 * they use.
 */
package com.belvebex.jsb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.adapter.FragmentTabAdapter;
import com.belvebex.jsb.model.ListenInfo;
import com.belvebex.jsb.model.Sentence;
import com.belvebex.jsb.service.ListenInfoService;
import com.belvebex.jsb.service.ListenService;
import com.belvebex.jsb.util.Utils;
import com.belvebex.jsb.view.MyListenScrollView;
import com.belvebex.jsb.view.VerticalScrollTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenHistory extends Fragment implements View.OnClickListener {

    /**
     * 收听识别动画控件
     */

    ImageView listen_anim_1;
    ImageView listen_anim_2;
    ImageView listen_anim_3;
    ImageView listen_anim_4;
    ImageView listen_anim_5;
    ImageView listen_anim_6;
    /**
     * isTop and locY0 record where a pull gesture starts. isTop is set by the first MOVE seen at
     * scroll position 0, and locY0 is the finger's y at that moment.
     */
    private boolean isTop = false;
    private float locY = 0;
    /**
     * The timer is static, so all instances share it. It is created in onCreateView, recreated on
     * a pull if it is null, and cancelled and nulled on PIC_SUCCESS.
     */
    public static Timer timer;
    /**
     * 收听识别动画
     */
    Animation operatingAnim_1;
    Animation operatingAnim_2;
    Animation operatingAnim_3;
    Animation operatingAnim_4;
    Animation operatingAnim_5;
    Animation operatingAnim_6;
    ListenInteraction listenInteraction;
    ListenSelect listenSelect;
    RecommendListen recommendListen;
    /**
     * Holds the listen history. It is loaded from ListenService in onCreateView and reloaded in
     * onResume and onPause, and getHi puts each new result at position 0.
     */
    private List<ListenInfo> listenInfos = new ArrayList<ListenInfo>();
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Holds the current tab, read by the handler and the pull logic. The tab adapter callback sets
     * it to 0, 1 or 2, the radio listener sets it to 1, 2 or 3, and onCreateView resets it to 0.
     * Being static, it is shared across instances.
     */
    private static int index = 0;
    /**
     * These are message codes for ListenHandler. The handler also handles the literal codes 20 and
     * 100.
     */
    private final int SET_DATA = 1;
    public String[] urls;
    TextView tv;
    MediaPlayer mediaPlayer;
    public MyListenScrollView myscrollview;
    private ImageView isOpen;
    /**
     * Being static, this flag is shared with any other instance of this fragment in the same
     * process.
     */
    private static int isOpenFlag = 0;//0 关闭 ，1开
    private final int REFRESH_LISTENSERVICE_NUMBER = 6;
    private final int SET_LIS = 7;
    private final int SHOW_DAILG = 8;
    private final int CLASS_DAILG = 9;
    private final int STAR_ANIM = 10;
    private final int SHOW_FIRST = 11;
    private final int SHOW_SECOND = 12;
    private final int SHOW_THIRD = 13;
    private final int PIC_SUCCESS = 14;
    private final int TIME_OUT = 15;
    private final int START_ANIM = 19;
    private static int curlocY = 0;

    RadioGroup radioGroup;
    private ImageView listen_rl_anim11;
    VerticalScrollTextView scrollTextView;
    private View view;
    private ReceiveBroadCast receiveBroadCast;
    private Context context;
    private LinearLayout header;
    private myBroadCast broadCast;
    private myTimeBroadCast timebroadCast;
    RelativeLayout bottom_layout;
    private Intent intentService;
    /**
     * Holds 160 dp in pixels, and moveDistance is set to a tenth of it.
     */
    private int scrollerDX;
    private TextView showunms;
    private boolean isRef = false;
    private TextView openalert;
    /**
     * The listen_anim_6 touch listener reads this to choose between stopping recognition and
     * starting it.
     */
    Boolean anim_type = false;//动画播放状态：true 播放 ，false 关闭
    private float locY0 = 0;
    /**
     * The intent sent with this action carries the extra "falg", set to "open" when auto
     * recognition turns on and to "shuit" when it turns off.
     */
    public static final String CHANGE_LISTEN_TIME = "com.belvebex.ttlapp.service.listenservice.tiemchange";

    /**
     * The handler is static so code outside this instance can post to it. It is created on the
     * main thread in onCreateView, so handleMessage runs there, and each new instance that builds
     * its view replaces it.
     */
    public static ListenHandler listenHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call. Later calls reuse the cached view with its
        // listeners and receivers, and only detach it from its old parent further down.
        if (view == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filters = new IntentFilter();
            // A STOP_LISTEN broadcast ends up in stopListen through ReceiveBroadCast.
            filters.addAction("STOP_LISTEN");
            getActivity().registerReceiver(receiveBroadCast, filters);
            view = inflater.inflate(R.layout.listen, container, false);
            context = getActivity();
            scrollerDX = dip2px(context, 160.0F);
            timer = new Timer();
            // Resets the static tab index because it may still hold the tab of an earlier
            // instance.
            index = 0;
            listenInteraction = new ListenInteraction();
            listenSelect = new ListenSelect();
            recommendListen = new RecommendListen();
            // The order of this list sets the tab positions: 0 is recommendListen, 1 is
            // listenSelect and 2 is listenInteraction. The pos cases in the callback below follow
            // this order.
            fragments.add(recommendListen);
            fragments.add(listenSelect);
            fragments.add(listenInteraction);
            myscrollview = (MyListenScrollView) view.findViewById(R.id.myscrollview);
            TouchListenerImpl touchListenerImpl = new TouchListenerImpl();
            myscrollview.setOnTouchListener(touchListenerImpl);
            myscrollview.fullScroll(View.FOCUS_UP);
            openalert = (TextView) view.findViewById(R.id.openalert);
            intentService = new Intent(getActivity(), ListenInfoService.class);
            isOpen = (ImageView) view.findViewById(R.id.isopen);
            listenHandler = new ListenHandler();
            // For example, at density 2.0 scrollerDX is 320, so moveDistance is 32.
            moveDistance = scrollerDX / 10;
            bottom_layout = (RelativeLayout) view.findViewById(R.id.layout_bottom1);
            radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
            radioGroup.setOnCheckedChangeListener(checkedChangeListener);
            FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.t_content, radioGroup);
            tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
                @Override
                public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int pos) {
                    Message message = new Message();
                    // Each tab records its position in index and scrolls back to the top. The
                    // interaction tab also posts code 20 so listenInteraction redraws with
                    // listenInfos, and it clears the badge.
                    switch (pos) {
                        case 0:
                            index = 0;
                            myscrollview.scrollTo(0, 0);
                            break;
                        case 1:
                            index = 1;
                            myscrollview.scrollTo(0, 0);
                            break;
                        case 2:
                            message.what = 20;
                            listenHandler.sendMessage(message);
                            myscrollview.scrollTo(0, 0);
                            index = 2;
                            if (showunms.isShown()) {
                                showunms.setText("0");
                                showunms.setVisibility(View.INVISIBLE);
                            }
                            // The badge goes back to "0" in both branches, so the next SET_LIS
                            // increment starts from 1.
                            showunms.setText("0");
                            break;
                    }
                }
            });
            showunms = (TextView) view.findViewById(R.id.showunms);
            listen_rl_anim11 = (ImageView) view.findViewById(R.id.listen_rl_anim11);
            // Loads the sound that getHi plays for each result. onDestroy releases it.
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.listen);
            broadCast = new myBroadCast();
            IntentFilter filter = new IntentFilter(ListenInfoService.ACTION_INTENT_TEST);
            context.registerReceiver(broadCast, filter);
            timebroadCast = new myTimeBroadCast();
            IntentFilter filtertime = new IntentFilter(ListenInfoService.time_out);
            context.registerReceiver(timebroadCast, filtertime);
            if (ListenService.getListenHistoryInfo(context).size() > 0) {
                listenInfos.addAll(ListenService.getListenHistoryInfo(context));
            }
            // Caps stored history at 100 entries. Each entry from index 100 on is deleted from
            // storage by id and time but stays in listenInfos in memory. For example, with 130
            // entries, indices 100 to 129 are deleted, which is 30 records.
            if (listenInfos.size() > 100) {
                for (int i = 100; i < listenInfos.size(); i++) {
                    ListenService.deleteHistory(context, listenInfos.get(i).getId(), listenInfos.get(i).getTime());
                }
            }
            // initPage uses showunms, so it must run after showunms is looked up above. The
            // listen_anim views and animations are only assigned inside initPage, and the touch
            // listeners below depend on them.
            initPage();
            isOpen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // isOpenFlag toggles auto recognition: 0 is off and 1 is on. Turning it on
                    // sets MyApplication.time to 600000 and starts the service if it is not
                    // running. If the service is already running, it is told through a
                    // CHANGE_LISTEN_TIME broadcast with "falg" set to "open" instead. Turning it
                    // off sets 120000 and broadcasts "shuit".
                    if (isOpenFlag == 0) {
                        isOpen.setBackgroundResource(R.drawable.button_open);
                        MyApplication.autoOpenType = true;
                        MyApplication.time = 600000;
                        // Checks whether the service is running by its class name. This decides
                        // between starting it and only notifying it by broadcast.
                        if (!Utils.isServiceRunning(context, "com.belvebex.jsb.service.ListenInfoService")) {
                            getActivity().startService(intentService);
                            tv.setText("正在识别听到的电视节目...");
                            MyApplication.listenServiceType = true;
                            listenHandler.sendEmptyMessage(STAR_ANIM);
                            listen_anim_1.startAnimation(operatingAnim_1);
                            listen_anim_2.startAnimation(operatingAnim_2);
                            listen_anim_3.startAnimation(operatingAnim_3);
                            listen_anim_4.startAnimation(operatingAnim_4);
                            // listen_anim_5 gets no animation here. STAR_ANIM only swaps its
                            // background.
                            listen_anim_6.startAnimation(operatingAnim_6);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("falg", "open");
                            intent.setAction(CHANGE_LISTEN_TIME);
                            getActivity().sendBroadcast(intent);
                        }
                        openalert.setText("自动识别:开");
                        isOpenFlag = 1;
                    } else if (isOpenFlag == 1) {
                        MyApplication.time = 120000;
                        Intent intent = new Intent();
                        intent.putExtra("falg", "shuit");
                        intent.setAction(CHANGE_LISTEN_TIME);
                        getActivity().sendBroadcast(intent);
                        isOpen.setBackgroundResource(R.drawable.button_close);
                        MyApplication.autoOpenType = false;
                        openalert.setText("自动识别:关");
                        isOpenFlag = 0;
                    }
                    return false;
                }
            });
            // 触摸点落在按钮区域内时，把事件转给对应的按钮
            listen_rl_anim11.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int X = (int) motionEvent.getRawX();
                    int Y = (int) motionEvent.getRawY();
                    // Raw coordinates are screen based, while getLeft, getTop and the others are
                    // relative to the parent, so fixed pixel offsets shift each hit box. For
                    // example, if listen_anim_6 has top 200 and bottom 400, a touch counts when
                    // its y is between 380 and 460 and its x is within the view's left and right.
                    if (isTouch(X, Y, listen_anim_6.getLeft(), listen_anim_6.getRight(), listen_anim_6.getTop() + 180, listen_anim_6.getBottom() + 60)) {
                        listen_anim_6.dispatchTouchEvent(motionEvent);
                    } else if (isTouch(X, Y, isOpen.getLeft() + 10, isOpen.getRight() + 20, isOpen.getTop() + 130, isOpen.getBottom() + 130)) {
                        isOpen.dispatchTouchEvent(motionEvent);
                    }
                    return false;
                }
            });
            listen_anim_6.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // When anim_type is true, recognition is running. A touch then stops the
                    // service and the animations, and if auto recognition is on it is switched off
                    // as well.
                    if (anim_type) {
                        tv.setText("请轻触Ting,开启识别");
                        anim_type = false;
                        listen_anim_5.setBackgroundResource(R.drawable.listen_anim_5_down);
                        listen_anim_6.setBackgroundResource(R.drawable.listen_anim_6_down);
                        listen_anim_1.clearAnimation();
                        listen_anim_2.clearAnimation();
                        listen_anim_3.clearAnimation();
                        listen_anim_4.clearAnimation();
                        listen_anim_6.clearAnimation();
                        getActivity().stopService(intentService);
                        MyApplication.listenServiceType = false;
                        if (isOpenFlag == 1) {
                            MyApplication.time = 120000;
                            Intent intent = new Intent();
                            intent.putExtra("falg", "shuit");
                            intent.setAction(CHANGE_LISTEN_TIME);
                            getActivity().sendBroadcast(intent);
                            isOpen.setBackgroundResource(R.drawable.button_close);
                            MyApplication.autoOpenType = false;
                            openalert.setText("自动识别:关");
                            isOpenFlag = 0;
                        }
                    } else {
                        // This start branch repeats the one in the auto recognition toggle: it
                        // marks the service as running, posts STAR_ANIM for the view state, and
                        // starts five of the six animations.
                        tv.setText("正在识别听到的电视节目...");
                        MyApplication.listenServiceType = true;
                        Log.e("qqqqq", "11111111111111111111");
                        getActivity().startService(intentService);
                        Log.e("qqqqq", "2222222222222222222222");
                        listenHandler.sendEmptyMessage(STAR_ANIM);
                        listen_anim_1.startAnimation(operatingAnim_1);
                        listen_anim_2.startAnimation(operatingAnim_2);
                        listen_anim_3.startAnimation(operatingAnim_3);
                        listen_anim_4.startAnimation(operatingAnim_4);
                        listen_anim_6.startAnimation(operatingAnim_6);
                    }
                    return false;
                }
            });
        }
        // A cached view may still be attached to the container of an earlier call. Android refuses
        // to add a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Puts the screen into its idle state. It hides the badge with "0", shows the prompt, finds
     * the six animated views and loads animations for five of them, then fills the scroll text
     * with a two-line placeholder.
     */
    private void initPage() {
        scrollTextView = (VerticalScrollTextView) view.findViewById(R.id.scrollTextView);
        scrollTextView.setScrollY(0);
        // isListen stays false here. The radio listener sets it to true only for the interaction
        // radio button.
        MyApplication.isListen = false;
        showunms.setVisibility(View.INVISIBLE);
        showunms.setText("0");
        tv = (TextView) view.findViewById(R.id.tv);
        tv.setText("请轻触Ting，开启识别");
        tv.setVisibility(View.VISIBLE);
        listen_anim_1 = (ImageView) view.findViewById(R.id.listen_anim_1);
        listen_anim_2 = (ImageView) view.findViewById(R.id.listen_anim_2);
        listen_anim_3 = (ImageView) view.findViewById(R.id.listen_anim_3);
        listen_anim_4 = (ImageView) view.findViewById(R.id.listen_anim_4);
        listen_anim_5 = (ImageView) view.findViewById(R.id.listen_anim_5);
        listen_anim_6 = (ImageView) view.findViewById(R.id.listen_anim_6);
        operatingAnim_1 = AnimationUtils.loadAnimation(getActivity(), R.anim.linsten_an_1);
        // setFillAfter keeps each animation on its last frame once it ends, until clearAnimation
        // is called.
        operatingAnim_1.setFillAfter(true);
        operatingAnim_2 = AnimationUtils.loadAnimation(getActivity(), R.anim.linsten_an_2);
        operatingAnim_2.setFillAfter(true);
        operatingAnim_3 = AnimationUtils.loadAnimation(getActivity(), R.anim.linsten_an_3);
        operatingAnim_3.setFillAfter(true);
        operatingAnim_4 = AnimationUtils.loadAnimation(getActivity(), R.anim.linsten_an_4);
        operatingAnim_4.setFillAfter(true);
        operatingAnim_6 = AnimationUtils.loadAnimation(getActivity(), R.anim.linsten_an_6);
        operatingAnim_6.setFillAfter(true);
        // These two sentences are shown when code 100 makes scrollTextView visible and hides tv.
        List<Sentence> lst = new ArrayList<Sentence>();
        Sentence sen = new Sentence(0, "未听到相匹配的互动 ");
        lst.add(0, sen);
        Sentence sen1 = new Sentence(1, "请将设备靠近声源，轻触Ting重试");
        lst.add(1, sen1);
        scrollTextView.setList(lst);
        scrollTextView.updateUI();
        listen_anim_5.setBackgroundResource(R.drawable.listen_anim_5_down);
        listen_anim_6.setBackgroundResource(R.drawable.listen_anim_6_down);
    }

    /**
     * All four bounds are inclusive. For example, with x1 = 10 and x2 = 50, touches at x = 10 and
     * at x = 50 both count.
     */
    public boolean isTouch(int touchX, int touchY, int x1, int x2, int y1, int y2) {
        if (touchX >= x1 && touchX <= x2 && touchY >= y1 && touchY <= y2) {
            return true;
        }
        return false;
    }

    /**
     * Reached through REFRESH_LISTENSERVICE_NUMBER from myBroadCast. It plays the sound, then a
     * worker thread puts MyApplication.info_history at the front of listenInfos and sets
     * listenFlag. If the list is not empty, it posts SET_LIS so the badge or the interaction tab
     * updates on the main thread.
     */
    private void getHi() {
        mediaPlayer.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.info_history != null) {
                    listenInfos.add(0, MyApplication.info_history);
                    MyApplication.listenFlag = true;
                }

                if (listenInfos.size() > 0) {
                    listenHandler.sendEmptyMessage(SET_LIS);
                }

            }
        }).start();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 160 dp at density
     * 1.5 gives 240 + 0.5 = 240.5, which becomes 240.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored history, which replaces any entries that getHi had put at the front
        // of the list in memory.
        listenInfos.clear();
        listenInfos.addAll(ListenService.getListenHistoryInfo(context));
        Log.e("sssss", "MyApplication.listenServiceType====" + MyApplication.listenServiceType);
        // onPause clears the animations but leaves the service running. So if the flag says
        // recognition is still on, the animations and the STAR_ANIM view state are restored here.
        if (MyApplication.listenServiceType) {
            listenHandler.sendEmptyMessage(STAR_ANIM);
            listen_anim_1.startAnimation(operatingAnim_1);
            listen_anim_2.startAnimation(operatingAnim_2);
            listen_anim_3.startAnimation(operatingAnim_3);
            listen_anim_4.startAnimation(operatingAnim_4);
            listen_anim_6.startAnimation(operatingAnim_6);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the animations and the drawables are reset here. The service and
        // MyApplication.listenServiceType are left as they are, and onResume relies on that.
        MyApplication.listenFirst = true;
        anim_type = false;
        tv.setText("请轻触Ting,开启识别");
        listen_anim_1.clearAnimation();
        listen_anim_2.clearAnimation();
        listen_anim_3.clearAnimation();
        listen_anim_4.clearAnimation();
        listen_anim_6.clearAnimation();
        listen_anim_5.setBackgroundResource(R.drawable.listen_anim_5_down);
        listen_anim_6.setBackgroundResource(R.drawable.listen_anim_6_down);
        listenInfos.clear();
        listenInfos.addAll(ListenService.getListenHistoryInfo(context));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The receivers and the sound player set up in the first onCreateView live as long as the
     * fragment, so they are released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiveBroadCast was registered on the activity and the other two on context, which
        // holds the same activity. Each is unregistered where it was registered.
        getActivity().unregisterReceiver(receiveBroadCast);
        context.unregisterReceiver(broadCast);
        context.unregisterReceiver(timebroadCast);
        mediaPlayer.release();
    }



    /**
     * Runs on the main thread and turns message codes from the receivers, the timer task, the
     * touch listeners and the tab callback into view changes.
     */
    class ListenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // SET_DATA, code 20 and SET_LIS on tab 2 all pass listenInfos to
                // listenInteraction.changeContent with 1.
                case SET_DATA:
                    listenInteraction.changeContent(1, listenInfos);
                    break;
                case REFRESH_LISTENSERVICE_NUMBER:
                    getHi();
                    break;
                case SET_LIS:
                    // When the interaction tab is not showing, each new result adds one to the
                    // badge, so "2" becomes "3".
                    if (index != 2) {
                        if (!showunms.isShown()) {
                            showunms.setVisibility(View.VISIBLE);
                        }
                        // The badge counts new results by parsing its own text. This needs the
                        // text to hold an integer, which initPage and the tab switch set to "0".
                        showunms.setText(String.valueOf(Integer.parseInt(showunms.getText().toString()) + 1));
                    } else {
                        listenInteraction.changeContent(1, listenInfos);
                    }
                    break;
                // STAR_ANIM only sets the running view state and anim_type. Callers start the
                // animations themselves, and START_ANIM (19) is the code that also starts the
                // service.
                case STAR_ANIM:
                    scrollTextView.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("正在识别听到的电视节目...");
                    anim_type = true;
                    listen_anim_5.setBackgroundResource(R.drawable.listen_an_5);
                    listen_anim_6.setBackgroundResource(R.drawable.listen_an_6);
                    break;
                case START_ANIM:
                    // The listenServiceType check keeps this from starting the service a second
                    // time while it already runs.
                    if (!MyApplication.listenServiceType) {
                        tv.setText("正在识别听到的电视节目...");
                        MyApplication.listenServiceType = true;
                        getActivity().startService(intentService);
                        listenHandler.sendEmptyMessage(STAR_ANIM);
                        listen_anim_1.startAnimation(operatingAnim_1);
                        listen_anim_2.startAnimation(operatingAnim_2);
                        listen_anim_3.startAnimation(operatingAnim_3);
                        listen_anim_4.startAnimation(operatingAnim_4);
                        listen_anim_6.startAnimation(operatingAnim_6);
                    }
                    break;
                // Posted 500 ms after a pull. On tab 0 or 1 it sends what = 2 to that tab's static
                // handler and calls getListenPicInfo on a new instance of that tab class. On tab 2
                // it only makes the scroll view visible.
                case SHOW_FIRST:
                    Message message = new Message();
                    message.what = 2;
                    if (1 == index) {
                        ListenSelect.lisHandler.sendMessage(message);
                        ListenSelect listenSelect = new ListenSelect();
                        listenSelect.getListenPicInfo();
                    } else if (index == 0) {
                        RecommendListen.lisHandler.sendMessage(message);
                        RecommendListen recommendListen = new RecommendListen();
                        recommendListen.getListenPicInfo();
                    } else if (2 == index) {
                        if (!myscrollview.isShown()) {
                            myscrollview.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case SHOW_SECOND:
                    myscrollview.setVisibility(View.VISIBLE);
                    break;
                case SHOW_THIRD:
                    myscrollview.setVisibility(View.VISIBLE);
                    break;
                case PIC_SUCCESS:
                    // Cancelling the timer stops the pending MyTask from posting TIME_OUT. The
                    // timer is then nulled because a cancelled java.util.Timer cannot schedule
                    // again, and the next pull creates a new one.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    if (!myscrollview.isShown()) {
                        myscrollview.setVisibility(View.VISIBLE);
                    }
                    if (!MyApplication.listenFirst) {
                        MyApplication.listenFirst = true;
                    }
                    myscrollview.scrollTo(0, 0);
                    break;
                // Marks the service as not running, sends what = 3 to the current tab's static
                // handler and clears that tab's isTimeout. Tab 2 gets no message.
                case TIME_OUT:
                    MyApplication.listenServiceType = false;
                    Message messagetime = new Message();
                    messagetime.what = 3;
                    if (index == 0) {
                        RecommendListen.lisHandler.sendMessage(messagetime);
                        RecommendListen.isTimeout = false;
                    } else if (1 == index) {
                        ListenSelect.lisHandler.sendMessage(messagetime);
                        ListenSelect.isTimeout = false;
                    }
                    if (!myscrollview.isShown()) {
                        myscrollview.setVisibility(View.VISIBLE);
                    }
                    myscrollview.scrollTo(0, 0);
                    break;
                case 20:
                    listenInteraction.changeContent(1, listenInfos);
                    break;
                // Posted by myTimeBroadCast. It stops the service, stops the animations and turns
                // auto recognition off. It also swaps the prompt for the two-line placeholder set
                // up in initPage.
                case 100:
                    scrollTextView.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                    tv.setText("请轻触Ting，开启识别");
                    anim_type = false;
                    listen_anim_5.setBackgroundResource(R.drawable.listen_anim_5_down);
                    listen_anim_6.setBackgroundResource(R.drawable.listen_anim_6_down);
                    listen_anim_1.clearAnimation();
                    listen_anim_2.clearAnimation();
                    listen_anim_3.clearAnimation();
                    listen_anim_4.clearAnimation();
                    listen_anim_6.clearAnimation();
                    isOpen.setBackgroundResource(R.drawable.button_close);
                    isOpenFlag = 0;
                    MyApplication.time = 120000;
                    MyApplication.autoOpenType = false;
                    openalert.setText("自动识别:关");
                    getActivity().stopService(intentService);
                    break;
            }
            // Hands every message on to Handler's default handling after the switch.
            super.handleMessage(msg);
        }
    }

    /**
     * Fires for the "com.belvebex.jsb.ui.ListenHistory" action. It hands off to getHi through the
     * handler so the work starts from the UI thread.
     */
    public class myBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listenHandler.sendEmptyMessage(REFRESH_LISTENSERVICE_NUMBER);
        }
    }

    private static int moveDistance = 0;
    private static int Times = 0;

    /**
     * Detects pull-down refresh on the scroll view. On UP the view must still be at the top, the
     * start y must be above 1, and the finger must have moved down more than 100 pixels. For
     * example, a start of 40 and an end of 180 gives 140, which triggers a refresh. It returns
     * false so the scroll view still handles the touch itself.
     */
    private class TouchListenerImpl implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int scrollY = view.getScrollY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (scrollY == 0 && !isTop) {
                        isTop = true;
                        locY0 = motionEvent.getY();
                    }
                    curlocY = scrollY;
                    break;
                case MotionEvent.ACTION_UP:
                    curlocY = 0;
                    locY = motionEvent.getY();
                    Log.e("sssss", "    locY====" + locY + "      locY0=" + locY0);
                    if (scrollY == 0 && ((int) locY - (int) locY0) > 100 && (int) locY0 > 1) {
                        // Resetting locY0 to 0 makes the "> 1" test fail until a new MOVE at the
                        // top records a start.
                        locY0 = 0;
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // Empties the current tab's static recomendPics before it fetches again.
                        if (1 == index) {
                            if (ListenSelect.recomendPics != null) {
                                ListenSelect.recomendPics.clear();
                            }
                        } else if (index == 0) {
                            if (RecommendListen.recomendPics != null) {
                                RecommendListen.recomendPics.clear();
                            }
                        }
                        if (2 != index) {
                            // Starts a 15 second timeout. MyTask posts TIME_OUT unless PIC_SUCCESS
                            // cancels the timer first.
                            timer.schedule(new MyTask(), 15000);
                            listenHandler.sendEmptyMessageDelayed(SHOW_FIRST, 500);
                        }
                    }
                    // Reset on every UP so the next gesture records its own start.
                    isTop = false;
                    break;
            }
            return false;
        }
    }

    /**
     * Runs on the timer's own thread, so it posts TIME_OUT to the handler instead of touching
     * views.
     */
    public class MyTask extends TimerTask {
        @Override
        public void run() {
            Log.e("sssss", "indexindexindexindexindexindex=" + index);
            Message message = new Message();
            message.what = TIME_OUT;
            listenHandler.sendMessage(message);
        }
    }

    /**
     * Handles the STOP_LISTEN action registered in onCreateView.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("zzzzz", "关闭收听   ");
            stopListen();
        }
    }

    /**
     * This only acts when auto recognition is off. With auto on (isOpenFlag 1), a STOP_LISTEN
     * broadcast leaves the service and animations running.
     */
    public void stopListen() {
        if (isOpenFlag == 0) {
            tv.setText("请轻触Ting,开启识别");
            anim_type = false;
            listen_anim_5.setBackgroundResource(R.drawable.listen_anim_5_down);
            listen_anim_6.setBackgroundResource(R.drawable.listen_anim_6_down);
            listen_anim_1.clearAnimation();
            listen_anim_2.clearAnimation();
            listen_anim_3.clearAnimation();
            listen_anim_4.clearAnimation();
            listen_anim_6.clearAnimation();
            getActivity().stopService(intentService);
            MyApplication.listenServiceType = false;
        }
    }

    /**
     * Gives the three radio ids the numbers 1, 2 and 3 in index. The interaction radio also turns
     * isListen on, clears the badge and trims listenInfos before redrawing the interaction tab.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.radio_recomment:
                    index = 1;
                    MyApplication.isListen = false;
                    break;
                case R.id.radio_selectlis:
                    index = 2;
                    MyApplication.isListen = false;
                    break;
                case R.id.radio_interaction:
                    index = 3;
                    MyApplication.isListen = true;
                    showunms.setText("0");
                    // Removes the entry at j while j also rises, so the list shrinks by two
                    // positions each pass and stops once at most two entries remain from j on. For
                    // example, [a,b,c,d,e] becomes [b,d,e].
                    for (int j = 0; j < listenInfos.size(); j++) {
                        if (listenInfos.size() - j <= 2) {
                            break;
                        }
                        listenInfos.remove(j);
                    }
                    listenInteraction.changeContent(1, listenInfos);
                    break;
            }
        }
    };

    /**
     * Fires for ListenInfoService.time_out and posts code 100 for the full reset.
     */
    public class myTimeBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            listenHandler.sendEmptyMessage(100);
        }
    }
}
