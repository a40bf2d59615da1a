/*
 * Runs audio recognition through IAudioDNA and turns each match into a stored listening record and
 * a notification. onCreate attaches the library callback and creates a main-thread ServiceHandler.
 * Each start command registers a receiver, starts recognition and arms a one-shot timeout. A match
 * is parsed into js_md5, a worker thread posts it with DataPost, stores the returned ListenInfo
 * and hands off to the handler, which broadcasts and notifies. The Timer, js_md5 and listenInfo
 * are shared by the callback, the worker thread, the timer thread and the handler.
 */
package com.belvebex.jsb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.http.DataPost;
import com.belvebex.jsb.model.ListenInfo;
import com.belvebex.jsb.model.WebGoPageInfo;
import com.belvebex.jsb.ui.ListenHistory;
import com.belvebex.jsb.ui.WebCommon;
import com.belvebex.jsb.util.SharedPreferencesUtil;
import com.sobey.IAudioDNA.IAudioDNA;
import com.sobey.IAudioDNA.ICallBack;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenInfoService extends Service
{
    /**
     * Created in onCreate on the main thread, so TIME_OUT from the timer thread and SET_NUMBER
     * from the worker thread are both handled there.
     */
    public ServiceHandler handler;
    private final int STOP_LISTEN = 1;
    private final int SET_NUMBER = 2;
    private final int ERROR = 3;
    private final int TIME_OUT = 4;
    private final String SEURL = "http://203.0.113.10:8080/audiodnasearch/union/search";
    private final String DIANBO_CPID = "YOUR_CPID";
    private String LIVE_CPID = "YOUR_CPID";
    /**
     * Rebuilt by the callback on each match result and read by the worker thread, which posts it
     * to DataPost.doActivity.
     */
    private JSONArray js_md5;

    public static final String ACTION_INTENT_TEST = "com.belvebex.jsb.ui.ListenHistory";
    public final static String error = "error";
    public final static String time_out = "time_out";

    private String md5;

    boolean listenOpen = true;

    public static ListenInfoService instance = null;
    private static final String TAG = "ListenInfoService";

    @Override
    public IBinder onBind(Intent arg0)
    {
        Log.e(TAG, " onBind ");
        return null;
    }


    public static IAudioDNA audioDNA;

    @Override
    public void onCreate()
    {
        Log.e(TAG, " onCreate ");
        // The callback is attached here, before any StartWork call, because onCreate runs before
        // the first start command.
        audioDNA = new IAudioDNA();
        audioDNA.SetCallBack(callback);
        handler = new ServiceHandler();
        instance = this;
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.e("qqqqq", "sssssssssssssssssssssssssssssss1111111111111  ccccc  ");
        listenOpen = audioDNA.StartWork(SEURL, DIANBO_CPID, LIVE_CPID, false, this);
        if (!listenOpen)
        {
            handler.sendEmptyMessage(ERROR);
        }
        startTimer();
        super.onStart(intent, startId);
    }

    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.e(TAG, " onStartCommand ");
        //注册广播
        if (myTimeBroadCast == null)
        {
            myTimeBroadCast = new MyTimeBroadCast();
            IntentFilter intentFilter = new IntentFilter(ListenHistory.CHANGE_LISTEN_TIME);   //其实就是设置了一个action(动作)
            registerReceiver(myTimeBroadCast, intentFilter);            //将过滤器和接收器绑定
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only nMsgType 1 is handled, where strCpID holds a JSON array of matches; error text and
     * audio frames are not acted on.
     */
    ICallBack callback = new ICallBack()
    {

        @Override
        public void OnResult(String strCpID, int nMsgType)
        {
            Log.e("qqqqq", " " + strCpID + " " + nMsgType);
            if (nMsgType == 1)
            {
                try
                {
                    // Each entry is copied at the same index and keeps its cpid. Type 1 gets an
                    // empty md5 and type 1, and any other type keeps its md5 and becomes type 0,
                    // so [{type:1,cpid:a},{type:2,cpid:b,md5:m}] becomes
                    // [{cpid:a,md5:"",type:1},{cpid:b,md5:m,type:0}].
                    js_md5 = new JSONArray();
                    JSONArray result = new JSONArray(strCpID);
                    md5 = "";

                    for (int i = 0; i < result.length(); i++)
                    {
                        JSONObject jo = result.getJSONObject(i);

                        int type = jo.getInt("type");

                        if (type == 1)
                        {
                            JSONObject j1 = new JSONObject();
                            j1.put("cpid", jo.getString("cpid"));
                            j1.put("md5", "");
                            j1.put("type", 1);
                            js_md5.put(i, j1);
                        } else
                        {
                            JSONObject j1 = new JSONObject();
                            j1.put("cpid", jo.getString("cpid"));
                            j1.put("md5", jo.getString("md5"));
                            j1.put("type", 0);
                            js_md5.put(i, j1);
                        }
                    }
                    // Reached only if every entry parsed; a missing key throws JSONException,
                    // which is logged and drops the whole result.
                    getListenData();
                } catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void OnGetLastErr(String arg0)
        {

        }

        @Override
        public void OnAudioStream(short[] arg0)
        {

        }

    };

    private ListenInfo listenInfo;

    /**
     * Runs DataPost.doActivity on a new thread so the callback returns at once, and listenInfo is
     * written there for ServiceHandler to read later.
     */
    private void getListenData()
    {
        // Cancelling first makes a match reset the countdown instead of adding a second TIME_OUT
        // task, and a cancelled Timer cannot take new tasks, hence the null.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        startTimer();

        new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                try
                {
                    // On a null result nothing is stored, no broadcast is sent and no notification
                    // appears.
                    listenInfo = DataPost.doActivity(ListenInfoService.this, js_md5);

                    if (listenInfo != null)
                    {
                        ListenService.addHistory(ListenInfoService.this, listenInfo);
                        MyApplication.info_history = ListenService.getListenHistoryInfoLast(ListenInfoService.this);

                        // When the record has a prize, the homePromptType preference is set to
                        // true and hasGift is broadcast before the history broadcast.
                        if (listenInfo.getHomePrizeInfo() != null)
                        {
                            //设置开关状态  有中奖内容  true ；
                            SharedPreferencesUtil.setParameter(ListenInfoService.this, "homePromptType", true);

                            //发送广播  有中奖内容
                            Intent hasgift = new Intent(hasGift);
                            sendBroadcast(hasgift);
                        }

                        //  收听历史广播
                        handler.sendEmptyMessage(SET_NUMBER);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public final static String hasGift = "hasGift";

    /**
     * Cancels the timer so no TIME_OUT fires after the service is gone, then stops recognition and
     * unregisters the receiver.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e("sssss", "stop  ondestroy!  !");
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        MyApplication.listenServiceType = false;
        audioDNA.StopWork();

        if (myTimeBroadCast != null)
        {
            unregisterReceiver(myTimeBroadCast);
        }
    }

    public class MyTimeBroadCast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("sssss", "=!!!!!!!" + intent.getStringExtra("falg"));
            // Restarts the timeout window with the new MyApplication.time, as getListenData does.
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            startTimer();
        }
    }

    /**
     * Schedules one TIME_OUT message after MyApplication.time milliseconds. The Timer is created
     * only when null, so callers that want a fresh window cancel it and set it to null first.
     */
    public void startTimer()
    {
        if (timer == null)
        {
            timer = new Timer();
        }

        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }, MyApplication.time);
    }

    private MyTimeBroadCast myTimeBroadCast;

    /**
     * Handles on the main thread the work posted by onStart, the timer and the worker thread.
     */
    class ServiceHandler extends Handler
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {

            switch (msg.what)
            {
                case STOP_LISTEN:
                    audioDNA.StopWork();
                    break;
                case SET_NUMBER:
                    //收听历史页面广播
                    Intent intent = new Intent(ACTION_INTENT_TEST);
                    sendBroadcast(intent);

                    // Only the icon and ticker of this first Notification carry into the builder
                    // below, and with no listenInfo no notification is posted.
                    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification();
                    notification.icon = R.drawable.icon;
                    notification.tickerText = "收听节目信息";
                    notification.audioStreamType = Notification.STREAM_DEFAULT;

                    if (listenInfo != null)
                    {

                        Intent intent_tz = new Intent();
                        WebGoPageInfo webGoPageInfo = new WebGoPageInfo();
                        webGoPageInfo.setId(listenInfo.getId());
                        webGoPageInfo.setListPic(listenInfo.getListPic());
                        webGoPageInfo.setUrl(listenInfo.getDetailUrl());//打开URL
                        webGoPageInfo.setModel(listenInfo.getModel());
                        webGoPageInfo.setIsComment(listenInfo.getIsComment());
                        webGoPageInfo.setPageTitle(listenInfo.getTitle());

                        // The detail URL goes under the extra key type and the page title under
                        // uid; the other WebGoPageInfo fields are not put in the intent.
                        intent_tz.setClass(getApplicationContext(), WebCommon.class).putExtra("type", webGoPageInfo.getUrl())
                                .putExtra("uid", webGoPageInfo.getPageTitle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // replaces its extras with the newest record's.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent_tz, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = new Notification.Builder(getApplicationContext()).setSmallIcon(notification.icon)
                                .setTicker(notification.tickerText).setContentTitle("收听节目信息").setContentText("收听到了新节目")
                                .setContentIntent(pendingIntent).build();
                        // This assignment replaces any flags set by the builder, so tapping the
                        // notification dismisses it. The fixed id R.drawable.icon makes each new
                        // match replace the previous notification.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        manager.notify(R.drawable.icon, notification);
                    }
                    break;
                case ERROR:
                    //启动失败  发送广播
                    Intent intent_error = new Intent(error);
                    sendBroadcast(intent_error);
                    break;
                case TIME_OUT:
                    // Every later window from startTimer lasts 120000 ms, two minutes, until
                    // something else changes MyApplication.time.
                    MyApplication.time = 120000;

                    //发送超时的广播

                    Intent time_out_intent = new Intent(time_out);
                    sendBroadcast(time_out_intent);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
