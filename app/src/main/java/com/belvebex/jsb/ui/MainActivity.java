/*
 * Runs the app's main screen: a bottom radio group switches a three-tab FragmentTabHost, and the
 * activity also starts and binds the chat service, logs the stored user in to it, and reports
 * usage time from timestamps kept in SharedPreferences. At startup, background threads fetch topic
 * settings and version data, and results come back through MyHandler on the main thread. From
 * there an app-update dialog may appear, followed by downloading a full web-resource zip or a
 * patch, checking its MD5 and unpacking it. Camera and picker results arrive in onActivityResult,
 * which either opens the camera or shows, scales and uploads a new profile background and then
 * records the returned path.
 */
package com.belvebex.jsb.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sgwhp.patchdroid.PatchClient;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.cache.ACache;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.http.DataPost;
import com.belvebex.jsb.model.UserInfo;
import com.belvebex.jsb.model.VersionInfo;
import com.belvebex.jsb.model.WebDataInfo;
import com.belvebex.jsb.model.WebGoPageInfo;
import com.belvebex.jsb.util.Contexts;
import com.belvebex.jsb.util.NetReceiver;
import com.belvebex.jsb.util.SharedPreferencesUtil;
import com.belvebex.jsb.util.TimeUtil;
import com.belvebex.jsb.util.UpdateVersionService;
import com.belvebex.jsb.util.Utils;
import com.belvebex.jsb.util.ZipExtractorTask;
import com.belvebex.jsb.view.CusProgress;
import com.belvebex.jsb.view.NestRadioGroup;
import com.belvebex.jsb.xmpp.ConnectionStatusCallback;
import com.belvebex.jsb.xmpp.XmppClientService;
import com.belvebex.jsb.xmpp.XmppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序入口类
 */
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements ConnectionStatusCallback{

	/**
	 * Path of the latest capture requested from this screen; read back when the camera returns
	 * with CAMERA_REQUEST_CODE to build the list sent to PostMessageActivity.
	 */
	public static String picUrl;
	/**
	 * Set true as soon as a new background is shown locally, and reset to false only after upBgImg
	 * gets the expected return code from the server.
	 */
	public static Boolean userBgType = false;//是否修改过背景

	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	/**
	 * Request codes handed to the camera; they are matched against requestCode, and only after the
	 * result is RESULT_OK.
	 */
	private final int CAMERA_REQUEST_CODE = 1;
	/**
	 * photo and user_bg are compared with resultCode, not requestCode: a screen that finishes with
	 * one of them makes this activity open the camera.
	 */
	public final int photo = 7;
	public final int user_bg = 8;
	private final int CAMERA_user_bg = 10;
	/**
	 * Also a resultCode; the finishing screen puts the picked image's path in the "paths" extra.
	 */
	private final int PHOTO_user_bg = 11;
	/**
	 * set_user_bg and the codes below are message codes for MyHandler, not activity request codes.
	 */
	private final int set_user_bg = 12;
	private final int HOME = 2;
	private final int VERSION = 3;
	private final int HTML_VERSION = 13;
	private final int PROGRESS_SHOW = 14;
	private final int PROGRESS_DIS = 15;
	/**
	 * Persisted under the keys "Start_Time" and "End_Time"; appRun reports the gap between them.
	 */
	private Long Start_Time, End_Time ;  //    应用启动时间   ，关闭时间
	/**
	 * Tab tags; each one is both the TabSpec tag and the argument to setCurrentTabByTag, so
	 * renaming one changes both.
	 */
	private String TAB_WEB_HOME = "WEB主页";
	private String TAB_HOME = "主页";
	private String TAB_FIND = "发现";
	private String TAB_MY = "我的";
	private Context context;
    private WebDataInfo dataInfo;
	private VersionInfo info,htmlInfo;
	private File mFileNames;
	private String mFileName;
	@ViewInject(R.id.tab_btn_web_home)
	private RadioButton tab_btn_web_home;

	@ViewInject(R.id.tab_btn_home)
	private RadioButton tab_btn_home;
	
	@ViewInject(R.id.tab_btn_my)
	private RadioButton tab_btn_my;

	@ViewInject(R.id.main_radio)
	private NestRadioGroup radioGroup;
	/**
	 * Time of the last back press, used by onKeyDown for the two-press exit.
	 */
	private long mExitTime;

	/**
	 * fragmentArray, iconArray and titleArray run parallel by index: tab i uses the i-th class,
	 * icon and title. setCheck's indices 0 and 1 depend on this order.
	 */
	@SuppressWarnings("rawtypes")
	private Class[] fragmentArray = new Class[] { WebHomeActivity.class,
			HomeActivity.class, UserCenter.class };

	private int[] iconArray = new int[] {R.drawable.selector_tab_home,
			R.drawable.selector_tab_home, R.drawable.selector_tab_my};

	private String[] titleArray = new String[] { TAB_WEB_HOME, TAB_HOME, TAB_MY };

	private ACache aCache;
	/**
	 * Set true after Login returns result code 2. While it is true, the next selection of the
	 * my-button skips both the user check and the tab switch, and then clears the flag.
	 */
	private Boolean login_type = false;
	/**
	 * Set by homePressReceiver so that onRestart reports usage only after the app was left with
	 * the Home key.
	 */
	private Boolean HOME_TYPE = false;
	private MyHandler handler;
	private CusProgress cusProgress;
	private XmppClientService mXmppService;
	NetReceiver netReceiver = new NetReceiver();
	IntentFilter netFilter = new IntentFilter();
	public static final String LOGIN_ACTION = "com.belvebex.action.LOGIN";
	private IntentFilter filter;
	public static boolean hasNewMsg = false;
	/**
	 * Links the bound chat service to this activity. The service reference is null until
	 * onServiceConnected runs.
	 */
	ServiceConnection mServiceConnection =  new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppService.unRegisterConnectionStatusCallback();
			mXmppService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to XmppClientService.XmppBinder. After the service is stored,
			// this activity registers as its status callback, and message 1 makes MainHandler run
			// xmppLogin.
			mXmppService = ((XmppClientService.XmppBinder) service).getService();
			mXmppService.registerConnectionStatusCallback(MainActivity.this);
			mHandler.sendEmptyMessage(1);
		}
	};
	/**
	 * Registered in onCreate for a custom action; every broadcast retries the chat login with the
	 * currently stored user.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e("     登录广播  接收");
			xmppLogin();
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private Handler mHandler = new MainHandler();
	/**
	 * 登录聊天
	 */
	public void xmppLogin(){
		// Copies the stored user's uid and token into XmppConstants as chat credentials. The login
		// call is made only if the service is already bound; otherwise onServiceConnected calls
		// this method again once binding completes.
		UserInfo userInfo;
		try {
			userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			if (userInfo != null) {
				XmppConstants.user_name = userInfo.getUid();
				XmppConstants.user_password = userInfo.getToken();
				if(mXmppService!=null)
				mXmppService.Login(splitAndSaveServer(XmppConstants.user_name+"@"+XmppConstants.HOST_NAME),XmppConstants.user_password);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}		
	}
	private String splitAndSaveServer(String account) {
		if (account.contains("@")) {
			String[] res = account.split("@");
			String userName = res[0];
			String server = res[1];
			if ("gmail.com".equals(server) || "googlemail.com".equals(server)) {
				userName = account;
			}
			account = userName;
		}

		return account;
	}
	/**
	 * unbindService throws IllegalArgumentException when nothing is bound; it is swallowed so that
	 * onDestroy finishes.
	 */
	private void unbindXMPPService() {
		try {
			context.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}
	private void bindXMPPService() {
		// The bind intent carries LOGIN_ACTION. BIND_AUTO_CREATE creates the service if it is not
		// running yet.
		Intent mServiceIntent = new Intent(context, XmppClientService.class);
		mServiceIntent.setAction(MainActivity.LOGIN_ACTION);
		context.bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		aCache = ACache.get(this);
		Utils.getPhoneResolution(this);
		// Must run before setupTabView, which uses the injected mTabHost and radioGroup.
		ViewUtils.inject(this);
		setupTabView();
		// The handler must exist before getVersionInfo starts, because that thread posts VERSION
		// to it.
		handler = new MyHandler();
		Utils.getPhoneH(this);
		Utils.getPhoneW(this);
		getTopicSetting();
		getVersionInfo();
		IntentFilter watchHomePress = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Lets homePressReceiver record an end time when the Home key is pressed.
		registerReceiver(homePressReceiver, watchHomePress);
		// Marks this session's start. It is stored only on Home press or in onDestroy.
		Start_Time = System.currentTimeMillis();
		Log.e("zzzzz","开始 "+Start_Time);
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, netFilter);
		// Reads the previous session's pair and reports it. Example: start 1000 and end 61000
		// report 60000 ms starting at 1000.
		Long start = SharedPreferencesUtil.getLongData(this, "Start_Time");
		Long end = SharedPreferencesUtil.getLongData(this, "End_Time");
		appRun(start,end);
		// A launch carrying a "detail" extra immediately opens WebActivity for that item's id.
		dataInfo = (WebDataInfo)getIntent().getSerializableExtra("detail");
		if(dataInfo!=null){
			Utils.goOtherPage(this, WebActivity.class ,dataInfo.getId());
		}
		//启动聊天的服务
		context.startService(new Intent(context,XmppClientService.class));
		// The service is started before it is bound, so it keeps running after unbindXMPPService
		// in onDestroy.
		bindXMPPService();
		filter = new IntentFilter();
		filter.addAction("com.moyunapp.main.login.xmpp.recevier");
		context.registerReceiver(myReceiver,filter);
		Log.e("qqqqq"," msg   msg       "+Contexts.appRun);
		// A pending push target is handled once and then cleared, so a later onCreate does not
		// repeat it.
		if (Contexts.goPageInfo!=null) {
			WebGoPageInfo goPageInfo = Contexts.goPageInfo;
			Utils.IsPush(context, goPageInfo);
			Contexts.goPageInfo=null;
		}
		Contexts.appRun=true;//初始化程序启动
		// Overrides the web-home check made in setupTabView, so the app opens on the Home tab.
		setCheck(1);
		// Builds new_wap_local.zip from wap_local.zip plus patch.patch, the same argument order
		// HtmlVersion uses; IOException is only logged.
		PatchClient.loadLib();
		try {
			PatchClient.applyPatch(MyApplication.Path+"wap_local.zip",MyApplication.Path+"new_wap_local.zip",MyApplication.Path+"patch.patch");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs only after a Home press. It reports the interval saved by the receiver, then starts
		// and persists a new Start_Time at once.
		if (HOME_TYPE) {
			Long start = SharedPreferencesUtil.getLongData(this, "Start_Time");
			Long end = SharedPreferencesUtil.getLongData(this, "End_Time");
			appRun(start,end);
			HOME_TYPE = false;
			Start_Time = System.currentTimeMillis();
			Log.e("zzzzz","Start_Time Start_Time  "+Start_Time);
			SharedPreferencesUtil.setParameter(this, "Start_Time",Start_Time);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves both timestamps so the next onCreate reports this session. The three receivers
		// unregistered here are the three registered in onCreate.
		End_Time = System.currentTimeMillis(); 
		SharedPreferencesUtil.setParameter(this, "End_Time",End_Time);
		SharedPreferencesUtil.setParameter(this, "Start_Time",Start_Time);
		Log.e("zzzzz","结束    "+End_Time);
		unregisterReceiver(myReceiver);
		unregisterReceiver(homePressReceiver);
		unregisterReceiver(netReceiver);
		unbindXMPPService();
	}

	/**
	 * 初始化底部View
	 */
	private void setupTabView() {
		// Fragments of the tab classes are placed in the realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(
					getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		// The radio buttons are the only tab switch; each checked id maps to one tab tag.
		radioGroup.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                        switch (checkedId) {
                        case R.id.tab_btn_web_home:
                                mTabHost.setCurrentTabByTag(TAB_WEB_HOME);
                            break;
                            case R.id.tab_btn_home:
                                    mTabHost.setCurrentTabByTag(TAB_HOME);
                                break;
                            case R.id.tab_btn_my:
                                //个人中心
                                    if(!login_type){
                                        try {
                                            if(UserDB_dao.getUsedUser(User.class, MyApplication.userDb) == null){
                                                //判断是否有登录用户
                                                Intent intent = new Intent(MainActivity.this,Login.class);
                                                startActivity(intent);
                                                setCheck(mTabHost.getCurrentTab());
                                            }else{
                                                mTabHost.setCurrentTabByTag(TAB_MY);
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                            // Runs on every my-button selection, whether or not
                                            // the user check ran.
                                            login_type = false;
                                break;
                            default:
                                break;
                        }
                    }
                });

		// Checking the button fires the listener above, so the web-home tab is shown first.
		radioGroup.check(R.id.tab_btn_web_home);
	}

	/**
	 * Maps a tab index to its radio button; only 0 and 1 are handled, and other values do nothing.
	 */
	private void setCheck(int number) {
		switch (number) {
		case 0:
			radioGroup.check(R.id.tab_btn_web_home);
			break;
		case 1:
			radioGroup.check(R.id.tab_btn_home);
			break;
		default:
			break;
		}
	}

	/**
	 * 底部条目设置
	 * 
	 * @param index
	 * @return
	 */
	private View getTabItemView(int index) {
		// Inflates one indicator view per tab from the parallel icon and title arrays.
		View view = LayoutInflater.from(this).inflate(R.layout.home_tab_bottom,
				null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setBackgroundResource(iconArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tv_icon);
		textView.setText(titleArray[index]);

		return view;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode ,Intent data){
		Log.e("qqqqq", "sssssdee"+requestCode+"    "+resultCode);
		// The first switch looks at resultCode, which returning screens use as a command; the
		// second looks at requestCode for this activity's own camera requests.
		switch (resultCode) {
        		case 2://登录
        			// Delayed by 100 ms before switching to the Home tab and checking its button.
        			new Handler().postDelayed(new Runnable() {
        				public void run() {
        					login_type = true;
        					mTabHost.setCurrentTabByTag(TAB_HOME);
        					setCheck(1);
        				}
        			}, 100);  
        		break;
        		case photo://首页相机拍摄
        			// The file name comes from a time stamp. picUrl keeps the path for the
        			// CAMERA_REQUEST_CODE branch below.
        			mFileName = MyApplication.ImgPath+"photo_"+TimeUtil.getTime2SaveImage()+".jpg";
        			Utils.getPhotoByCamera(this,CAMERA_REQUEST_CODE,new File(mFileName));
        			picUrl = mFileName;
        		break;
        		case user_bg://用户背景相机拍摄
        			mFileName = MyApplication.ImgPath+"photo_"+TimeUtil.getTime2SaveImage()+".jpg";
        			Utils.getPhotoByCamera(this,CAMERA_user_bg,new File(mFileName));
        			picUrl = mFileName;
        		break;
        		case PHOTO_user_bg:
        			// The background view is updated at once; the scaling and upload in UpdateImg
        			// run on a new thread.
        			String paths = data.getStringExtra("paths");
        			Log.e("qqqqq", "paths    "+paths);
        			userBgType = true;
	        	    UserCenter.user_center_bg.setImageURI(Uri.fromFile(new File(paths)));
	        	    new Thread(new Runnable() {
						@Override
						public void run() {
							UpdateImg(paths);
						}
					}).start();
        		break;
		}
		
		// A cancelled or failed camera result stops here, so no post screen or upload follows.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
				case CAMERA_REQUEST_CODE://首页相机拍摄返回   Camera_code = 1;
					ArrayList<String> paths = new ArrayList<String>();
		        	paths.add(picUrl);
		        	Intent intent = new Intent(MainActivity.this, PostMessageActivity.class);
		        	intent.putStringArrayListExtra("paths", paths);
					startActivity(intent);
				break;
				case CAMERA_user_bg://用户背景返回
					userBgType = true;
        	        UserCenter.user_center_bg.setImageURI(Uri.fromFile(new File(mFileName)));
        	    	new Thread(new Runnable() {
						@Override
						public void run() {
							UpdateImg(mFileName);
						}
					}).start();
				break;
		}
	}

    /**
     * 获取APP选项参数
     */
    private void getTopicSetting(){
    	 // Runs off the main thread and caches the first object of the response under
    	 // "TopicSetting"; a JSONException only gets logged.
    	 new Thread(new Runnable() {
             public void run() {
                 try {
						 JSONObject obj = DataPost.getTopicSetting(MainActivity.this).getJSONObject(0);
						 if (obj != null) {
						 aCache.put("TopicSetting", obj);
						            }
					} catch (JSONException e) {
						e.printStackTrace();
					}
             }
           }).start();
    }

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
	}

	/**
	 * Runs on the main thread via MyHandler. Versions are compared as digit strings with dots
	 * removed, e.g. local "1.2.3" gives 123 and server "1.3.0" gives 130, so the update dialog
	 * appears. If the app is current or the server code is empty, the web-resource check runs
	 * instead.
	 */
	public void checkVersion() {
		Log.e("qqqqq", "qqqqqqqqqqqqqqqqq111111111111111111");
		if (Utils.checkNetwork(this)) {
			Log.e("qqqqq", "qqqqqqqqqqqqqqqqq2222222222222222222222222");
			if(info!=null){
				Log.e("qqqqq", "qqqqqqqqqqqqqqqqq3333333333333333333333331");
				Long code = Long.valueOf(MyApplication.VERSION_CODE.replace(".", ""));
				if(info.getCode().length()>0){
					Log.e("qqqqq", "qqqqqqqqqqqqqqqqq5555555555555555555555555511111");
		            Long newCode = Long.valueOf(info.getCode().replace(".", ""));
		            if(info!=null&&(newCode>code)){
		            	Log.e("qqqqq", "qqqqqqqqqqqqqqqqq4444444444444444444444444444444411");
		            	UpdateVersionService update = new UpdateVersionService(this,info,onClickListener);
						update.showNoticeDialog();
		            }else{
		            if(htmlInfo!=null){
		            	handler.sendEmptyMessage(HTML_VERSION); 
		            }
		            }
				}else{
					if(htmlInfo!=null){
						handler.sendEmptyMessage(HTML_VERSION);
					}
				}
			}
		}
	}
	/**
	 * Reads the first array element. "version" is required, while "HTMLVersion" is optional and is
	 * parsed only when present and not null. Both are parsed with Gson, and MyHandler continues on
	 * the main thread.
	 */
	private void getVersionInfo() {
		new Thread(new Runnable() {
            public void run() {
                try {
                    JSONArray jSON2Array = DataPost.getVersion(MainActivity.this);
                    JSONObject obj2 = jSON2Array.getJSONObject(0).getJSONObject("version");
                    if(!jSON2Array.getJSONObject(0).isNull("HTMLVersion")){
                    JSONObject htmlObj = jSON2Array.getJSONObject(0).getJSONObject("HTMLVersion");
                    if(htmlObj!=null){
                    	htmlInfo = new Gson().fromJson(htmlObj.toString(),
								VersionInfo.class);
                    }
                    }
           	    	// VERSION is posted only when the app version parsed, so a missing htmlInfo
           	    	// alone does not stop checkVersion.
           	    	if (obj2!=null) {
           	    		info = new Gson().fromJson(obj2.toString(),
								VersionInfo.class);
           	    	 if(info!=null){
           	    		handler.sendEmptyMessage(VERSION);
                    }
           	    	}
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
					e.printStackTrace();
				}
            }
          }).start();
	}
	//xutils上传用户背景图片
		public void UpdateImg(String url){
			String uploadHost = MyApplication.uploadHost;
			RequestParams params = new RequestParams();
			String saveurl = MyApplication.ImgPath+"img_"+System.currentTimeMillis()+".jpg";
			zoomImage(url,saveurl);
			params.addBodyParameter("filedata", new File(saveurl));
			uploadMethod(params, uploadHost, saveurl);
		}
		//  上传方法
		public void uploadMethod(RequestParams params,String uploadHost,String saveurl){
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					if(isUploading){
						Log.e("qqqqq","    ssssss       "+ current + "/" + total);
					}else{
						Log.e("qqqqq",current + "/" + total);
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("qqqqq","responseInfo   "+responseInfo.result);
					if (responseInfo.result!=null) {
						try {
							JSONObject uploadInfo = new JSONObject(responseInfo.result).getJSONObject("info");
							String path = uploadInfo.getString("path");
							upBgImg(path);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("qqqqq", " error   "+msg);
				}
			});
		}
		/**
		 * The first decode reads only the size. The second decodes the full bitmap with the same
		 * options, since no sample size is set. Width above 720 is scaled down proportionally:
		 * 1440×960 becomes 720×480, while narrower images keep scale 1.
		 */
		public void zoomImage(String srcPath,String saveurl){
				// 得到图片的宽，高
		        BitmapFactory.Options newOpts = new BitmapFactory.Options();
		        newOpts.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(srcPath, newOpts);
		        newOpts.inJustDecodeBounds = false;
		        Bitmap srcBitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		        float width = srcBitmap.getWidth();
		        float height = srcBitmap.getHeight();
		        Matrix matrix = new Matrix();
		        if(width>720){
		        	float mWidth = 720/width;
		        	 matrix.postScale(mWidth, mWidth);
		        }else{
		        	 matrix.postScale(1, 1);
		        }
		        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, (int) width,(int) height, matrix, true);
		        Utils.compressImage(bitmap, saveurl);
		        // The source is recycled only after compressImage has written the scaled copy.
		        srcBitmap.recycle();
		}
		/**
		 * Registers the uploaded path with the server on a new thread. Only when returnCode equals
		 * "100" is the returned bgPic stored for the current user's mobile and userBgType cleared;
		 * any exception is logged.
		 */
		private void upBgImg(final String path){
			new Thread(new Runnable() {
				public void run() {
		        	try {
					JSONObject result = DataPost.upBgPic(MainActivity.this,path).getJSONObject(0);
					   if(result.getString("returnCode").equals("100")){
						   String bgPath = result.getString("bgPic");
						   UserDB_dao.updateBgPath(UserDB_dao.getUsedUser(User.class, MyApplication.userDb).getMobile(), bgPath, User.class,MyApplication.userDb);
						   userBgType = false;
					   }
		        	} catch (Exception e) {
					e.printStackTrace();
		        	}
	           }
	          }).start();
			
		}
		/**
		 * App  使用时长记录
		 * @param start
		 * @param end
		 */
		private void appRun(final Long start ,final Long end){
			new Thread(new Runnable() {
				public void run() {
					  try {
						 Log.e("zzzzz","  start "+(end - start)+"   Start_Time   "+start+"  End_Time  "+end);
						 DataPost.apprunCount(MainActivity.this,(end - start),start);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        
		           }
		          }).start();
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				Contexts.appRun = false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	    }

	   
	    @Override
	    protected void onStop() {
	        super.onStop();
	    }

	/*
	 * 按了Home键的处理
	 */
	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// 短按Home键
						Log.e("qqqqq", "home   home   home");
						 HOME_TYPE = true;
						 End_Time = System.currentTimeMillis();
						 SharedPreferencesUtil.setParameter(MainActivity.this, "End_Time",End_Time);
					     SharedPreferencesUtil.setParameter(MainActivity.this, "Start_Time",Start_Time);
						 Log.e("zzzzz","结束    "+End_Time+"      "+Start_Time);
					}
				}
			}
		}
	};


	/**
	 * Receives results from worker threads and runs them on the main thread, where dialogs and
	 * views may be touched.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case set_user_bg://背景
        	    UserCenter.user_center_bg.setImageURI(Uri.fromFile(new File(mFileName)));
				break;
			case VERSION:
				Log.e("qqqqq", " version    333333333333333333333333111");
				 checkVersion();
				break;
			case HTML_VERSION:
				HtmlVersion();
				break;
			case PROGRESS_SHOW:
					cusProgress = new CusProgress(context, "加载资源中");
					cusProgress.show();
				// Returning true consumes every key, back included, so the dialog closes only
				// through PROGRESS_DIS.
				cusProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        return true;
                    }
                });
				break;
			case PROGRESS_DIS:
				if (cusProgress != null) {
					cusProgress.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Runs on the main thread. isComplete 1 means a full zip is fetched and unpacked; any other
	 * value means a patch is fetched, applied to wap_local.zip and the result unpacked. If an
	 * existing local file already has the expected MD5, nothing is downloaded.
	 */
	public void HtmlVersion(){
		// The base name is taken from the download URL, and ".zip" or ".patch" is appended to
		// build the local file.
		final String versionName = Utils.getFileName(htmlInfo.getDownloadUrl())+"";
		if (htmlInfo.getIsComplete()==1) {
			//  覆盖
			if (Utils.fileIsExists(MyApplication.Path+versionName+".zip")) {
				File file = new File(MyApplication.Path+versionName+".zip");
				try {
					String md5 = Utils.getMd5ByFile(file);
					if (md5.length()!=32) {
						md5 = Utils.md5_32(md5);
					}
					if (htmlInfo.getMd5().equals(md5)) {
						return;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Shown before the worker starts. Every path in the worker ends by posting
			// PROGRESS_DIS, including MD5 mismatch and exceptions.
			handler.sendEmptyMessage(PROGRESS_SHOW);
			final File file = new File(MyApplication.Path, versionName+".zip");
			if (!file.exists()) {
				try {
					// Creates an empty target so saveUrlFile has a file to write into; a failure
					// is only logged.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Utils.saveUrlFile(htmlInfo.getDownloadUrl(), file);
						// A download whose MD5 differs from htmlInfo is neither unpacked nor
						// applied.
						if (!htmlInfo.getMd5().equals(fileMd5(file))) {
							handler.sendEmptyMessage(PROGRESS_DIS);
							return;
						}
						ZipExtractorTask unpackTask = new ZipExtractorTask(MyApplication.Path+versionName+".zip",MyApplication.Path, context, true);
						unpackTask.execute();
						handler.sendEmptyMessage(PROGRESS_DIS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(PROGRESS_DIS);
					}
				}
			}).start();
		}else{
			if (Utils.fileIsExists(MyApplication.Path+versionName+".patch")) {
				File file = new File(MyApplication.Path+versionName+".patch");
				String md5 = ""; 
				try {
					md5 = Utils.getMd5ByFile(file);
					if (md5.length()!=32) {
						md5 = Utils.md5_32(md5);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// If reading the hash failed, md5 stays empty and the patch is fetched again.
				if (htmlInfo.getMd5().equals(md5)) {
					return;
				}
			}
			handler.sendEmptyMessage(PROGRESS_SHOW);
			final File file = new File(MyApplication.Path, versionName+".patch");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Utils.saveUrlFile(htmlInfo.getDownloadUrl(), file);
						if (!htmlInfo.getMd5().equals(fileMd5(file))) {
							handler.sendEmptyMessage(PROGRESS_DIS);
							return;
						}
						// Same steps as at startup, but with the downloaded patch. The unpacked
						// archive is the patched new_wap_local.zip, not the download itself.
						PatchClient.loadLib();
						PatchClient.applyPatch(MyApplication.Path+"wap_local.zip",MyApplication.Path+"new_wap_local.zip",MyApplication.Path+versionName+".patch");
						ZipExtractorTask unpackTask = new ZipExtractorTask(MyApplication.Path+"new_wap_local.zip",MyApplication.Path, context, true);
						unpackTask.execute();
						handler.sendEmptyMessage(PROGRESS_DIS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(PROGRESS_DIS);
					}
				}
			}).start();
		}
	}
	/**
	 * Hashes the file, and passes a result that is not 32 characters long through Utils.md5_32
	 * before comparing it with htmlInfo's MD5.
	 */
	private String fileMd5(File file) throws FileNotFoundException {
		String md5 = Utils.getMd5ByFile(file);
		if (md5.length()!=32) {
			md5 = Utils.md5_32(md5);
		}
		return md5;
	}
	/**
	 * Click handler for the app-update dialog. After dismissing, it continues with the
	 * web-resource check when HTMLVersion data exists.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
			//更新html5
			if(htmlInfo!=null){
			  handler.sendEmptyMessage(HTML_VERSION);
			}
		}
	};
	/**
	 * Handles only message 1, which onServiceConnected sends after binding to run xmppLogin.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//登录
					xmppLogin();//连接并发送在线状态
					break;
			default:
				break;
			}
		}
		
	}
}
