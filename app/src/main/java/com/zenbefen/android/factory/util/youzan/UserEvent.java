/*
 * Youzan web bridge event that registers the app's current user with the Youzan WebView. With no
 * stored user token it saves a login callback in the shared Variable and opens the login screen.
 * After login that callback plays a slide transition, syncs the user and calls clearLoginCallBack.
 * With a token present it syncs at once. Every identity value comes from static fields in
 * Variable.
 */
package com.zenbefen.android.factory.util.youzan;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.callback.ILoginCallBack;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;

/**
 * 有赞用户信息同步
 */

public final class UserEvent extends UserInfoEvent {

    /**
     * Passed to the login screen, with the literal "sign" sent in its place when it is empty.
     */
    private String sign;

    public UserEvent(String sign) {
        this.sign = sign;
    }

    @Override
    public void call(final IBridgeEnv hook) {

        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            // Held in a static field, so a second call made before login completes replaces the
            // first callback. It casts its Context to Activity, so it must be invoked with an
            // Activity.
            Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                @Override
                public void loginCallBack(Context c) {
                    ((Activity) c).overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                    initUserAgent(hook);
                    clearLoginCallBack();
                }
            };
            Go2Util.goLoginActivity(hook.getActivity(), Util.isEmpty(sign) ? "sign" : sign);
        } else {
            initUserAgent(hook);
        }

    }

    /**
     * 给WebView绑定用户信息
     */
    private void initUserAgent(IBridgeEnv bridgeEnv) {

        YouzanUser user = new YouzanUser();
        // The app's English name is joined to the user id with no separator, e.g. "news" and "42"
        // give "news42".
        user.setUserId(Variable.APP_NAME_EN + Variable.SETTING_USER_ID);
        user.setAvatar(Variable.SETTING_USER_AVATAR);
        user.setNickName(Variable.SETTING_USER_NAME);
        user.setUserName(Variable.SETTING_USER_NAME);
        // Gender is always sent as 1.
        user.setGender(1);

        // 用户手机号码
        user.setTelephone(Variable.SETTING_USER_MOBILE);

        // Uses the WebView from the IBridgeEnv this event was called with.
        YouzanSDK.syncRegisterUser(bridgeEnv.getWebView(), user);
    }
}
