/*
 * Runs a shake-to-win screen as a fragment: each shake on the first home page spins a hand image,
 * may play a sound, and fetches a result from the server on a background thread. The fetch thread
 * and the spin's end callback race on isRound and isDate, and whichever finishes later sends
 * SET_DATA to myHandler, which picks one popup from the result's fields. Each popup dims the
 * window, restores it on dismiss, and starts the shake listener again, either from its dismiss
 * listener or right after it is shown. The listener, animation, rotating view, sound player and
 * the inShakeType and isPop_gold flags are static, so leave() and startIn() can pause and resume
 * the screen from outside.
 */
package com.belvebex.jsb.ui;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.R;
import com.belvebex.jsb.db.UserDB_dao;
import com.belvebex.jsb.dbentity.User;
import com.belvebex.jsb.http.DataPost;
import com.belvebex.jsb.model.ShakeResult;
import com.belvebex.jsb.model.WebGoPageInfo;
import com.belvebex.jsb.util.ShakeListener;
import com.belvebex.jsb.util.Utils;
import com.belvebex.jsb.view.CircleArcView;
import com.belvebex.jsb.view.CircularImage;

import java.text.DecimalFormat;
import java.util.Timer;

import org.json.JSONException;

public class ShakeActivity extends Fragment {
	private ImageView light_ring_bg,yyl_bg;
	private ImageView hands_bg,words_discteption;
	/**
	 * Static so leave() can clear its animation; the spin swaps it between the raised and the
	 * normal hand image.
	 */
	public static ImageView rotate;//摇一摇旋转体
	/**
	 * Keeps the shake sound player between shakes so the next shake can release it and leave() can
	 * stop it.
	 */
	public static MediaPlayer mediaPlayer = null;
	
	/**
	 * While true, onResume and startIn leave the shake listener stopped; the gold popup's dismiss
	 * listener and close button clear it.
	 */
	public static boolean isPop_gold = false; //是否显示商家金币弹窗
	/**
	 * Latest server result, written by the fetch thread and read by the handler and every popup;
	 * it is null after a fetch that returned nothing or threw JSONException.
	 */
	ShakeResult shakeResult;
	
	/**
	 * Each popup is built again for each result; onShake dismisses the goods, seckill, merchant
	 * gold and activity popups, where they exist, before a new spin.
	 */
	private PopupWindow popup,//摇一摇商品
	popup_shake_gift,//摇一摇礼品
	popup_price,//秒杀商品
	popup_gold,//金币
	popup_mer_gold,//商家金币
	popup_activity;//摇一摇活动 
	
	View popup_gift,
	popupView,
	popup_golds_view,
	popup_price_view,
	popupActivity;
	private TextView crazily_channel_text;
	public static Animation operatingAnim;
	private static int score = 0;
	
	/**
	 * True from onResume or startIn until leave(); while it is false the handler neither opens a
	 * result popup nor restarts listening.
	 */
	public static Boolean inShakeType = false;

	/**
	 * A new listener replaces this one on every onResume.
	 */
	public static ShakeListener mShakeListener;
	private View shakeView;

	private PowerManager pm;

	Context context;
	// 回调
	public interface ShakeCallback {
		public void callback(boolean isSuccess);
	}

	// 标志
	private Timer mTimer = new Timer();
	private int count = 1;
	/**
	 * True from a shake until 200 ms after the spin ends; while it is true, a fetch that has
	 * finished leaves the posting of its result to the spin's end callback.
	 */
	private boolean isRound = false;
	/**
	 * True from a shake until the fetch thread returns, so the spin's end callback can tell a
	 * fetch still running from one already done.
	 */
	private boolean isDate = false;
	/**
	 * Set when the spin ends before the data arrives, and cleared by the CLOSE_DIALOG that follows
	 * every fetch.
	 */
	private boolean isDialog = false;
	private boolean isMerBtnType = false;
	private boolean isShakeType = false;

	/**
	 * Message codes for myHandler; a code with no case below falls to default and does nothing.
	 */
	private static final int GOODS_SUCCESS = 1;
	private static final int GOODS_DEFAULT = 2;
	private static final int SET_DATA = 3;
	private static final int NO_GOODS_DATA = 4;
	private static final int SHOW_DIALOG = 5;
	private static final int CLOSE_DIALOG = 6;
	private static final int MESSAGE_SUCCESS = 7;
	private static final int MESSAGE_DEFAULT = 8;
	private static final int NO_NETWORK = 9;
	private static final int SIGN_DATA = 10;
	private static final int SIGN_NO_DATA = 11;
	private static final int SET_SCORE = 12;

	
	private AnimationDrawable animationDrawable; //帧动画


	/**
	 * The fetch and cart threads post here, so popups and the listener are handled on the looper
	 * of the thread that built the fragment, not on a worker.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// The cart call succeeded, so the goods popup closes; a failure sends GOODS_DEFAULT,
			// which has no case here.
			case GOODS_SUCCESS:
				popup.dismiss();
				break;
			// The result picks one popup in this order: a prize code opens the gift, else a slide
			// picture opens the activity, else coinNum -1 opens the seckill popup when isXianShi
			// is 1 or the normal goods popup when it is 0, and any other coinNum opens merchant
			// gold. For example, no prize code, no slide picture, coinNum -1 and isXianShi 0 give
			// InitPop. With coinNum -1 and any other isXianShi, no popup opens.
			case SET_DATA:
				if (inShakeType) {// 离开页面后不再弹出
					if (shakeResult.getPrizeCode() != null) {
						initShakeGift();
					} else if (shakeResult.getSlidePic() != null) {
						InitPopActivity();
					} else if (shakeResult.getCoinNum() == -1) {
						if (shakeResult.getIsXianShi() == 1) {
							initSeckilling();
						} else if (shakeResult.getIsXianShi() == 0) {
							InitPop();
						}
					} else {
						isPop_gold = true;
						merchantGolds();
					}
				}
				break;
			// The fetch found nothing while the network was up, so listening starts again with no
			// popup.
			case NO_GOODS_DATA:
				if (inShakeType) {
					mShakeListener.start();
				}
				break;
			case SHOW_DIALOG:
				break;
			case CLOSE_DIALOG:
				if (isDialog) {
					isDialog = false;
				}
				break;
			case SET_SCORE:
				isPop_gold = false;
				popup_gold.dismiss();
				mShakeListener.start();
				break;
			// The fetch found nothing and Utils.checkNetwork reported no connection; only
			// listening starts again.
			case NO_NETWORK:
				mShakeListener.start();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, so context and the looked-up fields are set only on
		// the first call.
		if (shakeView == null) {
			shakeView = inflater.inflate(R.layout.surprise_activity, null);
			context = getActivity();
			initPage();
			pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		}

		// A kept view may still be attached to the container of an earlier call; Android throws if
		// a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) shakeView.getParent();
		if (parent != null) {
			parent.removeView(shakeView);
		}
		return shakeView;
	}

	/**
	 * Fills the view fields; crazily_channel_text is the anchor against which every popup is
	 * shown, so this must run before any popup opens.
	 */
	public void initPage() {
		crazily_channel_text = (TextView) shakeView
				.findViewById(R.id.crazily_channel_text);
		light_ring_bg = (ImageView) shakeView.findViewById(R.id.light_ring_bg);
		hands_bg = (ImageView) shakeView.findViewById(R.id.hands_bg);
		rotate = (ImageView) shakeView.findViewById(R.id.rotate);
		words_discteption = (ImageView) shakeView.findViewById(R.id.words_discteption);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Restarts the rotation only while it runs, so a spin in progress keeps running after the
	    // configuration change and a finished one is not replayed.
	    if (operatingAnim != null && rotate != null) {
	    		if (operatingAnim.hasStarted() && !operatingAnim.hasEnded()) {
	    				rotate.clearAnimation();
	    				rotate.startAnimation(operatingAnim);
				}
		}
	}
	
	/**
	 * Does nothing until onResume has loaded operatingAnim; once it has, the end callback either
	 * shows the result or waits for the fetch.
	 */
	public void startRotate() {
		if (operatingAnim != null) {
			rotate.startAnimation(operatingAnim);
			operatingAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					rotate.setImageResource(R.drawable.hands_up);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rotate.setImageResource(R.drawable.hands);
					// The 200 ms delay runs after the hand image is reset; only then is isRound
					// cleared, so a fetch that finishes after this point posts its own message.
					myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isRound = false;
							// Three cases: fetch still running (isDate true) waits for its
							// message; fetch done with no result (isDate false, shakeResult null)
							// fetches once more, and that fetch posts because isRound is now
							// false; fetch done with a result goes straight to SET_DATA.
							if ((isDate || shakeResult == null)) {
								if (!isDate) {
									getDataShake();
								}
								isDialog = true;
								myHandler.sendEmptyMessage(SHOW_DIALOG);
							} else {
								myHandler.sendEmptyMessage(SET_DATA);
							}

						}
					}, 200);
					
				}
			});
		}
	}

	/***
	 * 摇一摇活动
	 */
	public void InitPopActivity() {
		Log.e("qqqqq",
				"popopopopopopopo        111111111111111111111111             popopopopopopo");

		// Activity popup: shows the slide picture, provider as title and content as subtitle; a
		// tap on the picture, the bottom bar or close dismisses it.
		popupActivity = LayoutInflater.from(getActivity()).inflate(
				R.layout.shake_activity, null);
		
		ImageView close_btn = (ImageView) popupActivity
				.findViewById(R.id.shake_close_btn_img);
		ImageView shake_activity_bigimg = (ImageView) popupActivity.findViewById(R.id.shake_activity_bigimg); //活动大图片
		
		initImage(shakeResult.getSlidePic(), shake_activity_bigimg);
		
		RelativeLayout shake_activity_bottom_layout = (RelativeLayout) popupActivity.findViewById(R.id.shake_activity_bottom_layout);
		

		TextView shake_activity_title = (TextView) popupActivity.findViewById(R.id.shake_activity_title); //活动标题
		TextView shake_activity_shortTitle = (TextView) popupActivity.findViewById(R.id.shake_activity_shortTitle); //活动短标题
		
		shake_activity_title.setText("【" + shakeResult.getProvider() + "】");
		shake_activity_shortTitle.setText(shakeResult.getContent());

		shake_activity_bigimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setPageTitle(shakeResult.getProvider());
				goPageInfo.setId(shakeResult.getGoodsId() + "");
				goPageInfo.setListPic(shakeResult.getListPic());
				goPageInfo.setUrl(shakeResult.getUrl());
				popup_activity.dismiss();
			}
		});
		
		shake_activity_bottom_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setPageTitle(shakeResult.getProvider());
				goPageInfo.setId(shakeResult.getGoodsId() + "");
				goPageInfo.setListPic(shakeResult.getListPic());
				goPageInfo.setUrl(shakeResult.getUrl());
				popup_activity.dismiss();
			}
		});

		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popup_activity.dismiss();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// The window is dimmed to half while the popup is shown; each dismiss listener sets alpha
		// back to 1.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		popup_activity = new PopupWindow(popupActivity, dm.widthPixels, dm.heightPixels, true);
		popup_activity.setBackgroundDrawable(new BitmapDrawable());
		popup_activity.setAnimationStyle(R.style.pop);
		// Dismissing is the only place this popup starts the shake listener again, so every way
		// out passes through here.
		popup_activity.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				mShakeListener.start();
			}
		});

		popup_activity.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
	}

	/**
	 * 摇一摇正常购买商品
	 */
	public void InitPop() {
		// Normal goods popup: image, name, price, struck-through market price, a discount and
		// buttons to call, add to cart or buy.
		popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.shake_panic_buying, null);
		RelativeLayout shake_panic_buy_relayout = (RelativeLayout) popupView.findViewById(R.id.shake_panic_buy_relayout);
		Utils.initView(shake_panic_buy_relayout, MyApplication.W, MyApplication.H,0,Utils.getStatusBar(context),0,0);

		
        
		ImageView close_btn = (ImageView) popupView.findViewById(R.id.shake_close_btn_img);
		ImageView shake_panic_buy_img = (ImageView) popupView.findViewById(R.id.shake_panic_buy_img);
		TextView product_description = (TextView) popupView.findViewById(R.id.product_description); //商品描述
		TextView yy_price_panic = (TextView) popupView.findViewById(R.id.yy_price_panic); //优优价
		TextView discount_panic = (TextView) popupView.findViewById(R.id.discount_panic); //折扣
		TextView market_price_panic = (TextView) popupView.findViewById(R.id.market_price_panic); //超市价

		ImageView shake_join_cart = (ImageView) popupView.findViewById(R.id.shake_join_cart); //加入购物车
		ImageView shake_painc_buy = (ImageView) popupView.findViewById(R.id.shake_painc_buy); //去购买
		ImageView shake_tel = (ImageView) popupView.findViewById(R.id.shake_tel); //拨打电话
		
		// A tel of "0" means no number: the call button gets another background, and its click
		// handler skips the call.
		if (shakeResult.getTel().equals("0")) {
			shake_tel.setBackgroundResource(R.drawable.shake_panic_no_tall_bg);
		}
		
		shake_panic_buy_img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popup.dismiss();
					}
				});
		
		shake_tel.setOnClickListener(new OnClickListener() { //拨打电话
					@Override
					public void onClick(View arg0) {
						if (!shakeResult.getTel().equals("0")) {
							Utils.go2Tel(context,shakeResult.getTel());	
						}
					}
				});
		
		//加入购物车
		shake_join_cart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
							// A stored user means logged in, so the goods id goes to the cart;
							// otherwise listening stops and the login page opens. A DbException is
							// only printed.
							try {
								if (UserDB_dao.getUsedUser(
										User.class,
										MyApplication.userDb) != null) {
									sendGoodsId();
								} else {
									mShakeListener.stop();
									Utils.goOtherPage(getActivity(),
											Login.class);
								}

							} catch (DbException e) {
								e.printStackTrace();
							}

					}
				});
		
		shake_painc_buy.setOnClickListener(new OnClickListener() { //去购买
					@Override
					public void onClick(View arg0) {
						popup.dismiss();
					}
				});
		close_btn.setOnClickListener(new OnClickListener() { //关闭按钮
					@Override
					public void onClick(View v) {
						popup.dismiss();

					}
				});

		initImage(shakeResult.getGoodsImg(), shake_panic_buy_img);
		product_description.setText(shakeResult.getGoodsName());
		yy_price_panic.setText(shakeResult.getPrice() + "元");
		//优优价、超市价
		market_price_panic.setText("市场价：" + shakeResult.getMarketPrice() + "元");
		//加中划线
		market_price_panic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		//计算折扣
		double price = Double.parseDouble(shakeResult.getPrice());
		double marketPrice = Double
				.parseDouble(shakeResult.getMarketPrice());
		// The discount is on a scale of ten: price 39 and market price 60 give 10*39/60 = 6.5,
		// shown as "6.5折".
		double dis = 10*price / marketPrice;//算出除了折扣为小数的折扣
		// One decimal, rounded: 10*30/45 = 6.666… formats as "6.7".
		DecimalFormat df2=new DecimalFormat("###.0");//格式化小数，不足的补0
		discount_panic.setText(df2.format(dis) + "折");
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Dimmed further than the other popups, to 0.1.
		lp.alpha = 0.1f;
		getActivity().getWindow().setAttributes(lp);

		popup = new PopupWindow(popupView, dm.widthPixels, dm.heightPixels,
				true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		// 设置popupwindow显示的动画
		popup.setAnimationStyle(R.style.pop);
		// Only restores the alpha; this popup restarts listening right after it is shown, not on
		// dismiss.
		popup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});
		popup.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
		mShakeListener.start();
	}

	/***
	 * 获得数据
	 */
	public void getDataShake() {

		// The network call runs off the main thread, and shakeResult and isDate are written here
		// while isRound is read here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String move_id = "1007682624";
				try {
					shakeResult = DataPost.getShakeResult(getActivity(),
							move_id);
					isDate = false;

					// A result that arrives while the rotation is still playing is not posted; the
					// animation-end callback in startRotate picks it up. Only a fetch that finishes
					// after the rotation posts its own message.
					boolean isFirst = !isRound;
					Log.e("zzzzz", "qqqqqqqqqqqqqqqq1111111111111"+"   "+isRound);
					if (isFirst) {
						Log.e("zzzzz", "qqqqqqqqqqqqqqqq1111111111111");
						if (shakeResult != null) {
							myHandler.sendEmptyMessage(SET_DATA);
						} else {
							boolean checkNetwork = Utils.checkNetwork(context);
							if (checkNetwork) {
								myHandler.sendEmptyMessage(NO_GOODS_DATA);
							} else {
								myHandler.sendEmptyMessage(NO_NETWORK);
							}
						}
					}

				} catch (JSONException e) {
					// Malformed data counts as no result: the animation-end callback fetches once
					// more, and a fetch that ends after the rotation starts listening again.
					e.printStackTrace();
					shakeResult = null;
					isDate = false;
					if (!isRound) {
						myHandler.sendEmptyMessage(NO_GOODS_DATA);
					}
				} finally {
					// Sent after every fetch, also after an exception, to clear isDialog.
					myHandler.sendEmptyMessage(CLOSE_DIALOG);
				}
			}
		}).start();

	}

	/**
	 * 秒杀
	 */
	public void initSeckilling() {

		// Seckill popup: limited-time price, total count, market and shake prices, and a sold-out
		// state when none are left.
		popup_price_view = LayoutInflater.from(getActivity()).inflate(R.layout.price_spike, null);
		RelativeLayout price_spike = (RelativeLayout) popup_price_view.findViewById(R.id.price_spike);
		Utils.initView(price_spike, MyApplication.W, MyApplication.H,0,Utils.getStatusBar(context),0,0);
		
		ImageView price_spike_img = (ImageView) popup_price_view.findViewById(R.id.price_spike_img);
		Utils.initView4Relative(price_spike_img, MyApplication.W, MyApplication.W, 0, 0, 0, 0);
		
		/*
		 * 卖光了显示项目
		 */
		
		RelativeLayout sack_layout = (RelativeLayout) popup_price_view.findViewById(R.id.sack_layout);
		TextView goods_describe = (TextView) popup_price_view.findViewById(R.id.goods_describe);
		LinearLayout residue_numbers = (LinearLayout) popup_price_view.findViewById(R.id.residue_numbers);
		residue_numbers.setGravity(Gravity.CENTER);
		CircleArcView arcView = new CircleArcView(getActivity(), shakeResult.getGoodsLeft(), shakeResult.getTotal());
		residue_numbers.addView(arcView);
		residue_numbers.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		popup_price = new PopupWindow(popup_price_view, dm.widthPixels,
				dm.heightPixels, true);
		popup_price.setBackgroundDrawable(new BitmapDrawable());
		// 设置popupwindow显示的动画
		popup_price.setAnimationStyle(R.style.pop);

		ImageView close_btn = (ImageView) popup_price_view.findViewById(R.id.close_btn);
		TextView xianshi_price = (TextView) popup_price_view.findViewById(R.id.xianshi_price); //限时秒杀价格
		TextView xianshi_price_number = (TextView) popup_price_view.findViewById(R.id.xianshi_price_number); //限时秒杀的数量
		TextView yy_prices = (TextView) popup_price_view.findViewById(R.id.yy_prices); //优优的价格
		TextView discount_price = (TextView) popup_price_view.findViewById(R.id.discount_price); //折扣价格
		TextView shichang_prices = (TextView) popup_price_view.findViewById(R.id.shichang_prices); //市场的价格
		TextView lijiqianggou = (TextView) popup_price_view.findViewById(R.id.lijiqianggou); //立即抢购
		
		/**
		 * 卖光处理...
		 */
        if (shakeResult.getGoodsLeft() == 0) {
        	// Sold out: the sold-out layout shows and the buy button gets its disabled background.
        	sack_layout.setVisibility(View.VISIBLE);
        	lijiqianggou.setClickable(false);
        	lijiqianggou.setBackgroundResource(R.drawable.lijiqianggou_no);
		}
		
		lijiqianggou.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// setOnClickListener makes the view clickable again, which undoes the
						// setClickable(false) above, so this check is what keeps a sold-out button
						// from acting.
						if (shakeResult.getGoodsLeft() != 0) {
							popup_price.dismiss();
						}
					}
				});
		initImage(shakeResult.getGoodsImg(), price_spike_img);
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_price.dismiss();

			}
		});
		xianshi_price.setText(shakeResult.getXinshiPrice() + "元");
		goods_describe.setText(shakeResult.getGoodsName());
		xianshi_price_number.setText("限时秒杀" + shakeResult.getTotal() + "套");
		yy_prices.setText(shakeResult.getMarketPrice() + "元");
		yy_prices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		double price = Double.parseDouble(shakeResult.getPrice());
		double marketPrice = Double
				.parseDouble(shakeResult.getMarketPrice());
		double dis = 10*price / marketPrice;
		// Rounds to one decimal: 30 and 45 give dis 6.666…, 66.67 rounds to 67, so the text is
		// "6.7折"; a whole value prints as e.g. "7.0折".
		double discount = Math.round(10*dis)/10.0;  
		discount_price.setText(discount + "折");
		discount_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		shichang_prices.setText("摇摇价：" + shakeResult.getPrice() + "元");
		shichang_prices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		popup_price.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});
		
		popup_price.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
		mShakeListener.start();
	}

	/**
	 * Grows or shrinks target's height from startValue to endValue over one second.
	 */
	private void startPropertyAnimation(final View target,final int startValue,  final int endValue) {  
		IntEvaluator intEvaluator = new IntEvaluator();  
		// The animator counts 1 to 100, and each value is turned into a fraction that drives the
		// height.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);  
		valueAnimator.setDuration(1000);  
		valueAnimator.addUpdateListener(new AnimatorUpdateListener(){   
	  
	            @Override  
	            public void onAnimationUpdate(ValueAnimator valueAnimator) {  
	  
	              Integer currentAnimatedValue = (Integer) valueAnimator.getAnimatedValue();  
	              // Value 50 gives fraction 0.5; the first frame is 0.01, not 0.
	              float fraction = currentAnimatedValue/100f;  
	              System.out.println("currentAnimatedValue=" + currentAnimatedValue + ",fraction=" + fraction);  
	  
	              // IntEvaluator returns start + fraction*(end - start): from 200 to 800 at
	              // fraction 0.5 the height is 500.
	              target.getLayoutParams().height= ( intEvaluator.evaluate(fraction,startValue, endValue));  
	              target.requestLayout();   
	          }  
	      }); 
		valueAnimator.start();  
	}  
	/**
	 * 商家金币
	 */
	public void merchantGolds() {
		// Stopped while the gold popup is open; its dismiss listener starts it again and clears
		// isPop_gold.
		mShakeListener.stop();
		isMerBtnType = false;
		// Merchant gold popup, shown with isPop_gold already set by the handler; it has an ad
		// mode, a coin mode and a login prompt for coinNum 0.
		popup_golds_view = LayoutInflater.from(getActivity()).inflate(R.layout.merchant_glods, null);
		RelativeLayout relativeLayout = (RelativeLayout) popup_golds_view.findViewById(R.id.merchant_relative);
		Utils.initView(relativeLayout, MyApplication.W, MyApplication.H,0,Utils.getStatusBar(context),0,0);
		
		ImageView merch_close_btn = (ImageView) popup_golds_view.findViewById(R.id.close_btn); //关闭按钮
		ImageView merch_glods_bottom_opean_bt = (ImageView) popup_golds_view.findViewById(R.id.merch_glods_bottom_opean_btn); //打开金币
		ImageView merch_glods_bottom_opean_logo_bt = (ImageView) popup_golds_view.findViewById(R.id.merch_glods_bottom_opean_logo_btn); //加上金币标志的开
		ImageView shake_golds_prompt_bg = (ImageView) popup_golds_view.findViewById(R.id.shake_golds_prompt_bg); //金币提示语
		RelativeLayout layout = (RelativeLayout) popup_golds_view.findViewById(R.id.merchant_opean_layout);

		
		
		/***
		 * 动画处理
		 */
		final TextView merchant_join_glods_number = (TextView) popup_golds_view.findViewById(R.id.merchant_join_glods_number); //获取了多少金币
		final ImageView merchant_glods_big_img_bg = (ImageView) popup_golds_view.findViewById(R.id.merchant_glods_big_img_bg); //大背景
		final TextView merchant_join_glods_text = (TextView) popup_golds_view.findViewById(R.id.merchant_join_glods_text);  //金币文字
		final TextView congratulation_text = (TextView) popup_golds_view.findViewById(R.id.congratulation_text); //已获得金币
		final CircularImage circularImage = (CircularImage) popup_golds_view.findViewById(R.id.merch_glods_bottom_opean_logo_avatar); //用户头像
		// A non-empty content means an ad, showing the goods image; otherwise the "+N" coin text
		// and the current user's avatar are filled. With coinNum 0 neither is filled.
		if (shakeResult.getCoinNum() != 0) {
			if (shakeResult.getContent() != null && shakeResult.getContent().length() > 0) { //广告
				shake_golds_prompt_bg.setVisibility(View.GONE);
				initImage(shakeResult.getGoodsImg(),merchant_glods_big_img_bg);
			} else { //金币
				merchant_join_glods_number.setText("+"+ shakeResult.getCoinNum());
				try {
					initImage(UserDB_dao.getUsedUser(User.class, MyApplication.userDb).getAvatar(), circularImage);
				} catch (DbException e) {
					e.printStackTrace();
				}
				shake_golds_prompt_bg.setVisibility(View.VISIBLE);
			}
		}
		
		merch_close_btn.setOnClickListener(new OnClickListener() { //关闭
					@Override
					public void onClick(View arg0) {
						popup_mer_gold.dismiss();
						isPop_gold = false;
					}
				});
		merch_glods_bottom_opean_bt.setOnClickListener(new OnClickListener() { //打开
					@Override
					public void onClick(View arg0) {
						Log.e("qqqqq", "1111111111111111111111111111111111");
						// Branches run in order: coinNum 0 goes to login; an ad opens its url in
						// WebCommon and shows a toast with the coin count; a second tap in coin
						// mode does nothing; the first tap in coin mode opens the reveal.
						if (shakeResult.getCoinNum() == 0) {
							Log.e("qqqqq", "22222222222222222222222222222222222");
							Utils.showToast(context, "登陆后才能领取金币哦！",Toast.LENGTH_SHORT);
							Utils.goOtherPage(context,Login.class);
							popup_mer_gold.dismiss();
							isPop_gold = false;
						} else if (shakeResult.getContent() != null && shakeResult.getContent().length() > 0) {
							Intent intent = new Intent(context, WebCommon.class);
							intent.putExtra("type", shakeResult.getUrl()); //跳转的url
							intent.putExtra("uid", "详情");
							startActivity(intent);
							View view = LayoutInflater.from(context).inflate(R.layout.share_toast, null);
							final TextView textscore = (TextView) view.findViewById(R.id.share_gold_text);
							TextView textfen = (TextView) view.findViewById(R.id.share_text);
							textfen.setText("获得金币");
							textscore.setText("  " + shakeResult.getCoinNum() + "金币");
							Toast toast = new Toast(getActivity().getApplicationContext());
							toast.setGravity(Gravity.CENTER,12,40);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(view);
							toast.show();
							popup_mer_gold.dismiss();
						} else if (isMerBtnType) {
							Log.e("qqqqq",
									"333333333333333333333333333333");

						} else {
							Log.e("qqqqq",
									"444444444444444444444444444444444");
							isMerBtnType = true;
							merch_glods_bottom_opean_bt.setVisibility(View.GONE);
							merch_glods_bottom_opean_logo_bt.setVisibility(View.VISIBLE);

							// Animates the layout from its current height to four fifths of
							// MyApplication.H, e.g. 1000 gives 800.
							startPropertyAnimation(layout,
									layout.getHeight(), MyApplication.H * 4 / 5);
							congratulation_text.setVisibility(View.GONE);
							merchant_join_glods_number.setVisibility(View.VISIBLE);
							merchant_join_glods_text.setVisibility(View.VISIBLE);
							circularImage.setVisibility(View.VISIBLE);
							merch_close_btn.setVisibility(View.VISIBLE);
							alphaAnimation(merchant_join_glods_number);
							alphaAnimation(merchant_join_glods_text);
							mShakeListener.start();
						}
					}
				});
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		popup_mer_gold = new PopupWindow(popup_golds_view, dm.widthPixels,
				dm.heightPixels, true);
		popup_mer_gold.setBackgroundDrawable(new BitmapDrawable());
		// 设置popupwindow显示的动画
		popup_mer_gold.setAnimationStyle(R.style.pop);

		popup_mer_gold.setFocusable(true); // 设置PopupWindow可获得焦点
		popup_mer_gold.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
		popup_mer_gold.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);

		// Set after showAtLocation; it still applies to the later dismiss, which restarts
		// listening and clears isPop_gold.
		popup_mer_gold.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				mShakeListener.start();
				isPop_gold = false;

			}
		});
		// Consumes the back key's ACTION_DOWN when it reaches this layout, so back does not close
		// the popup from here.
		relativeLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 拦截返回键
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					return true;
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Fades a view from 0.1 to full opacity over 1.5 seconds.
	 */
	private void alphaAnimation(View view) {
		Animation animation = new AlphaAnimation(0.1f, 1.0f);  
		animation.setDuration(1500);
		view.startAnimation(animation);
	}
	
	/**
	 * 摇一摇礼品
	 */
	private void initShakeGift() {
		// Gift popup: goods image, name, provider and price, with a button that opens the prize
		// exchange page.
		popup_gift = LayoutInflater.from(context).inflate(R.layout.shake_gift, null);
		RelativeLayout shake_gift = (RelativeLayout) popup_gift.findViewById(R.id.shake_gift);
		Utils.initView(shake_gift, MyApplication.W, MyApplication.H,0,Utils.getStatusBar(context),0,0);
		
		ImageView shake_gift_img = (ImageView) popup_gift.findViewById(R.id.shake_gift_img);
		Utils.initView4Relative(shake_gift_img, MyApplication.W, MyApplication.W, 0, 0, 0, 0);		     

		TextView shake_gift_describe = (TextView) popup_gift.findViewById(R.id.shake_gift_describe);
		TextView shake_gift_win = (TextView) popup_gift.findViewById(R.id.shake_gift_win);
		ImageView shake_gift_close_btn = (ImageView) popup_gift.findViewById(R.id.shake_gift_close_btn);
		TextView shake_gift_get_btn = (TextView) popup_gift.findViewById(R.id.shake_gift_get_btn);
		int location[] = new int[2];
		shake_gift_win.getLocationOnScreen(location);
		initImage(shakeResult.getGoodsImg(), shake_gift_img);
		shake_gift_describe.setText(shakeResult.getGoodsName() + '\n' + "该奖品由【" + shakeResult.getProvider() + "】提供！");
		shake_gift_win.setText("市场价：" + shakeResult.getPrice() + "元");
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		// Built with focusable false but touchable true; the background drawable is set so the
		// window can be dismissed from outside.
		popup_shake_gift = new PopupWindow(popup_gift, dm.widthPixels,
				dm.heightPixels, false);
		popup_shake_gift.setTouchable(true);
		popup_shake_gift.setBackgroundDrawable(new BitmapDrawable());
		popup_shake_gift.setAnimationStyle(R.style.pop);
		popup_shake_gift.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
		// Restores the alpha and restarts listening on any dismiss, which includes the get button.
		popup_shake_gift.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				mShakeListener.start();

			}
		});

        //关闭
		shake_gift_close_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popup_shake_gift.dismiss();
				mShakeListener.start();
				
			}
			
		});
		
        shake_gift_get_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popup_shake_gift.dismiss();
				// The page address is MyApplication.prize_exchange_url with the prize exchange id
				// appended.
				Intent intent = new Intent(context, WebCommon.class);
				intent.putExtra(
						"type",
						MyApplication.prize_exchange_url
								+ shakeResult
										.getPrizeExchangeId());
				intent.putExtra("uid", "礼品兑换");
				startActivity(intent);
			}
			
		});
	}

	/***
	 * 图片加载
	 * 
	 * @param imgUrl
	 * @param img
	 */
	private void initImage(String imgUrl, ImageView img) {
		// Skips loading until onCreateView has set context.
		if (context != null) {
			MyApplication.bitmapUtils.display(img, imgUrl);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// 摇一摇监听
		mShakeListener = new ShakeListener(context);
		mShakeListener.setOnShakeListener(new Shake());
		
		if (!isPop_gold) {
			mShakeListener.start();
		}
		// 动画
		operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
		AccelerateDecelerateInterpolator lin = new AccelerateDecelerateInterpolator();
		operatingAnim.setInterpolator(lin);

		inShakeType = true;
		Log.e("zzzzz", "2222222222222222222222222");

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mTimer is never scheduled here; cancelling it ends its thread.
		mTimer.cancel();
	}

	/***
	 * 添加到购物车
	 */
	public void sendGoodsId() {
		// Posts GOODS_SUCCESS or GOODS_DEFAULT after the network call, from a worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String goodsid = String.valueOf(shakeResult.getGoodsId());
				boolean isSuccess = DataPost.sendGoodsId(getActivity(),
						goodsid);

				if (isSuccess) {
					myHandler.sendEmptyMessage(GOODS_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GOODS_DEFAULT);
				}

			}
		}).start();

	}

	/**
	 * Shake handler: starts a spin and a fetch, and stops listening until a popup or a failed
	 * fetch starts it again.
	 */
	class Shake implements ShakeListener.OnShakeListener {

		@Override
		public void onShake() {
			// Shakes count only while the home view pager is on its first page.
			if (HomeActivity.viewPager.getCurrentItem() == 0) {
				if (popup_price != null) {
					popup_price.dismiss();
				}
				if (popup != null) {
					popup.dismiss();
				}
				if (popup_mer_gold != null) {
					popup_mer_gold.dismiss();
				}
				if (popup_activity != null) {
					popup_activity.dismiss();
				}
				 

				if (MyApplication.isShakeType) {

					// A new player is created on each shake, after the one held last is released;
					// leave() stops the current one only while it plays.
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = MediaPlayer.create(getActivity(),
							R.raw.shakes);
					mediaPlayer.start();
					Log.e("qqqqq",
							"...................................");
				}
				// Both flags are set before the fetch thread starts, so the thread always sees the
				// spin as running and leaves posting to the end callback unless the spin ends
				// first.
				isRound = true;
				isDate = true;
				getDataShake();
				startRotate();
				// Stopped so that a second shake cannot start another fetch while this one runs.
				mShakeListener.stop();
			}
		}
	}

	/**
	 * Pauses the screen from outside: stops listening, clears inShakeType so pending results open
	 * no popup, stops the sound while it plays, and clears the spin.
	 */
	public static void leave() {
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		inShakeType = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		// The rotate field is set by initPage, so this expects the view to have been created.
		if ((operatingAnim != null && operatingAnim.isInitialized())) {
			rotate.clearAnimation();
		}
	}

	/**
	 * Resumes after leave(); it dereferences mShakeListener and operatingAnim, so onResume must
	 * have run at least once.
	 */
	public static void startIn() {
		inShakeType = true;
		if (!isPop_gold) {
			mShakeListener.start();
		}
		AccelerateDecelerateInterpolator lin = new AccelerateDecelerateInterpolator();
		operatingAnim.setInterpolator(lin);
	}
}
