/*
 * Acts as one shared controller for the login screens. It keeps a floating login icon over a host
 * activity and remembers how login was entered: from that icon, or from a direct startLoginUI
 * call. It also swaps fragments into the root_vg container of the registered login activity. The
 * login activity must call init before showDefaultFrgmen or any switch method, because each of
 * them reads yContext. On start, showDefaultFrgmen restores saved parameters and then either shows
 * the login fragment or checks the stored token with the server. The result of that check picks
 * the next screen or clears the session, while the entry type and the yInBackView flag shape what
 * finishEvent and dispatchBack report.
 */
package com.oblarix.loginui.Models;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblarix.loginlib.Protocols.ObtainTokenProtocol;
import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.utils.AsynchronousHandler;
import com.oblarix.loginlib.utils.GlobalEnvirment;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;
import com.oblarix.loginui.EoeLogIconView;
import com.oblarix.loginui.EoeLoginActivity;
import com.oblarix.loginui.EoeLoginFunctions;
import com.oblarix.loginui.FgmtAboutUs;
import com.oblarix.loginui.FgmtBandPhone;
import com.oblarix.loginui.FgmtLogin;
import com.oblarix.loginui.FgmtPersonalCenter;
import com.oblarix.loginui.FgmtRealName;
import com.oblarix.loginui.FgmtRegist;
import com.oblarix.loginui.FgmtRegistByVerifyCode;
import com.oblarix.loginui.FgmtResetPassword;
import com.oblarix.loginui.FgmtResetPhone;
import com.oblarix.loginui.FgmtSMSLogin;
import com.oblarix.loginui.FgmtWebView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.loginui.utils.YiSaveToFile;
import com.oblarix.mylibrary.R;

import java.util.concurrent.atomic.AtomicInteger;

public class EoeActModel {
       /**
        * Shared instance, created on the first call to instance() and held in a static field that
        * no code here resets.
        */
       private static EoeActModel gInstance = null;
    /**
     * 操作页面的类。
     */
    private EoeLoginActivity   yContext;
    /**
     * 主窗口。
     */
    private Activity yShellAct;
    /**
     * 登陆
     */
    private EoeLoginFunctions.EoeLoginCallback yCallback;
    /**
     * 个人中心的注销按钮
     */
    private EoeLoginFunctions.EoeLogOutCallback yPersonalLogoutCallback;
    /**
     * 注销的回调。
     */
    private EoeLoginFunctions.EoeLogOutCallback yLogoutCallback;
    /**
     * Overlay added to the host activity's content; removeLogIcon only hides it, so the same
     * layout can be shown again later.
     */
    private RelativeLayout yFloatLayout;
    private EoeLogIconView yIconView;
    /**
     * Marks whether the current screen should allow going back; each switch method sets it except
     * switchToBandPhoneFragment, and dispatchBack returns it.
     */
    private boolean yInBackView = false;
    /**
     * EFromIcon is set by showLoginIcon and EFromMethod by startLoginUI; it decides whether
     * finishEvent reports to the login callback, and whether flows end by finishing the activity
     * or by showing the personal center.
     */
    private TLoginEntrance yEntranceType = TLoginEntrance.ENone;
    /**
     * Token-check protocol, created once in cheackLoginState and then reused, so its listener is
     * attached only once however many checks run.
     */
    private ObtainTokenProtocol yCheackLoginState;
    /**
     * Cached so every visit to the personal center reuses one fragment instance, unlike the other
     * screens, which get a new fragment each time.
     */
    private FgmtPersonalCenter yFgmtPersonalCenter;
    /**
     * Set to true by switchToResetPhoneFragment; it goes back to false only when a caller uses
     * setBackFromResetPhone.
     */
    private boolean yBackFromResetPhone;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @return 初始化对象。
     */
    public static EoeActModel instance(){
        if(gInstance == null){
            gInstance = new EoeActModel();
        }
        return gInstance;
    }

    private EoeActModel(){}

    // 显示登陆图标，随后自动加入一个登陆按钮。
    public void showLoginIcon(Activity foreWin,EoeLoginFunctions.EoeLoginCallback callback,EoeLoginFunctions.EoeLogOutCallback logoutCallback){
        // The entry type is updated on every call, even when the existing overlay is reused.
        yEntranceType = TLoginEntrance.EFromIcon;
        // -1 is a placeholder when no overlay exists yet; the null check below short-circuits
        // before it is used.
        int id = -1;
        if (yFloatLayout != null){
            id = yFloatLayout.getId();
        }

        // Rebuilds the overlay when none exists or the given activity does not contain it.
        // Callbacks and the shell activity are replaced only in this branch, so a repeat call on
        // the same activity keeps the first callbacks.
        if(yFloatLayout == null || foreWin.findViewById(id) == null) {
            yCallback = callback;
            yPersonalLogoutCallback = logoutCallback;
            yShellAct = foreWin;
            yFloatLayout = new RelativeLayout(foreWin);
            // A fresh id lets findViewById on the next call tell whether this activity already
            // holds the overlay.
            yFloatLayout.setId(generateViewId());
            RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            yIconView = new EoeLogIconView(foreWin);
            //如果已经登陆，则不显示按钮，否则显示按钮。
            if (YiMarketSoftwareParameter.openId() != null && YiMarketSoftwareParameter.accessToken() != null) {
                // Only when both the open id and the access token are non-null does the icon start
                // in auto-hide mode.
                yIconView.setAutoHiddenIcon(true);
            }
            yFloatLayout.addView(yIconView, relLayoutParams);
            foreWin.addContentView(yFloatLayout, relLayoutParams);
        }
        // removeLogIcon only hides the overlay, so it is shown again here.
        yFloatLayout.setVisibility(View.VISIBLE);
    }

    //移除悬浮图标
    public void removeLogIcon(){
        if(yFloatLayout != null)
            yFloatLayout.setVisibility(View.GONE);
    }

    // 显示登陆界面。
    public void startLogInUI(){
        // Depends on yShellAct, which only showLoginIcon sets, so the login screen starts from the
        // activity that received the icon.
        yShellAct.startActivity(new Intent(yShellAct, EoeLoginActivity.class));
    }

    /**
     * Marks the method entry so that finishEvent later posts the login result to this callback;
     * the icon overlay and shell activity are left untouched.
     */
    public void startLoginUI(Context foreWin,EoeLoginFunctions.EoeLoginCallback callback){
        yEntranceType = TLoginEntrance.EFromMethod;
        yCallback = callback;
        foreWin.startActivity(new Intent(foreWin, EoeLoginActivity.class));
    }

    /**
     * Passes the values only when both are non-null. For example, open id "a" with a null token
     * reports (null, null), the same as no login. Nothing happens without a callback.
     */
    public void callbackWhenFinished(String openId,String accessToken) {
        if (yCallback != null && openId != null && accessToken != null) {
            yCallback.loginSucceed(openId, accessToken);
        }
        else if (yCallback != null) {
            yCallback.loginSucceed(null, null);
        }
    }

    /**
     * Must run before showDefaultFrgmen, the switch methods, finish or logout(), which all work
     * through yContext.
     */
    public void init(EoeLoginActivity context){
        yContext = context;
    }

    //操作完成之后进行调用。
    public void finishEvent(){
        // 设置显示隐藏。
        if(!YiMarketSoftwareParameter.noLogin()){
            // The icon auto-hides while a session exists and stays visible after logout.
            if(yIconView!=null)
                yIconView.setAutoHiddenIcon(true);
        }else{
            if(yIconView!=null)
                yIconView.setAutoHiddenIcon(false);
        }

        // 如果是由第二种登陆入口进入的，则直接进行回调。
        if(yEntranceType == TLoginEntrance.EFromMethod){
            // Posted to the main thread, so the values are read when the runnable runs; auto-login
            // credentials take priority when autoLogin() is true.
            Handler performer = AsynchronousHandler.handlerMainThread();
            performer.post(new Runnable(){

                @Override
                public void run() {
                    if(YiMarketSoftwareParameter.autoLogin())
                        callbackWhenFinished(YiMarketSoftwareParameter.autoOpenID(), YiMarketSoftwareParameter.autoAccessToken());
                    else
                        callbackWhenFinished(YiMarketSoftwareParameter.openId(), YiMarketSoftwareParameter.accessToken());
                }
            });
        }
    }

    /**
     * Closes the login activity and then writes the parameters to file; this does nothing if init
     * was never called.
     */
    public void finish(){
        if(yContext != null){
            yContext.finish();
            //保存数据到文件
            YiSaveToFile.saveClassToFile();
        }
    }

    public boolean backfromResetPhone(){

        return yBackFromResetPhone;
    }

    public void setBackFromResetPhone(boolean res){
        yBackFromResetPhone=res;
    }

    /**
     * 显示默认的fregment。
     */
    public void showDefaultFrgmen(){
        //读取文件
        YiSaveToFile.readFileToClass();

        // Saved parameters are loaded first so that noLogin() reflects the stored session.
        if(YiMarketSoftwareParameter.noLogin())
            switchToLoginFregment();
        else{
            // With a stored session, the server check starts on the main thread about 100 ms later
            // instead of showing the login form.
            Handler performer = AsynchronousHandler.handlerMainThread();
            performer.postDelayed(new Runnable(){

                @Override
                public void run() {
                    cheackLoginState();
                }

            }, 100);
        }
    }

    /**
     * After real-name verification, a method entry closes the UI, while an icon entry continues to
     * the personal center.
     */
    public void fromRealNameToUpUI(){
        if(yEntranceType == TLoginEntrance.EFromMethod)
            finish();
        else
            switchToPersonalCenterFragment();
    }

    /**
     * 显示登陆界面。
     */
    public void switchToLoginFregment(){
        // Replacing the content of root_vg drops the previous fragment; back is disabled on the
        // login screen.
        FragmentManager fm = yContext.getFragmentManager();
        FgmtLogin yFgmtLogin = FgmtLogin.newInstance("par","par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtLogin );
        transaction.commit();
        yInBackView = false;
    }

    /**
     * 显示注册界面。
     */
    public void switchToRegistFregment(){
        // Unlike most switches, this hands the fragment to the activity's showFragment instead of
        // replacing root_vg here.
        FgmtRegist yFgmtRegist = FgmtRegist.newInstance("par","par");
        yContext.showFragment(yFgmtRegist);
        yInBackView = false;
    }

    /**
     * 注册提交成功。
     */
    public void switchTORegistVCodeFregment(){
        FgmtRegistByVerifyCode yFgmtRegistByVerifyCode = FgmtRegistByVerifyCode.newInstance("par","par");
        yContext.showFragment(yFgmtRegistByVerifyCode);
        yInBackView = false;
    }

    /**
     * 显示短信登陆界面。
     */
    public void switchToSmsLoginFregment(){
        FragmentManager fm = yContext.getFragmentManager();
        FgmtSMSLogin yFgmtSMSLogin = FgmtSMSLogin.newInstance("par","par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtSMSLogin );
        transaction.commit();
        yInBackView = false;
    }

    /**
     * 显示绑定手机。
     */
    public void switchToBandPhoneFragment(){
        // Leaves yInBackView unchanged, so back behaves as the previous screen set it.
        FragmentManager fm = yContext.getFragmentManager();
        FgmtBandPhone yFgmtBandPhone = FgmtBandPhone.newInstance("par","par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtBandPhone );
        transaction.commit();
    }

    /**
     *显示重置密码界面。
     */
    public void switchToResetPasswordFragment(){
        FragmentManager fm = yContext.getFragmentManager();
        FgmtResetPassword yFgmtResetPsw = FgmtResetPassword.newInstance("par", "par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtResetPsw);
        transaction.commit();
        yInBackView = true;
    }
    public void switchToResetPhoneFragment(){
        FragmentManager fm = yContext.getFragmentManager();
        FgmtResetPhone yFgmtResetPhone = FgmtResetPhone.newInstance("par", "par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtResetPhone);
        transaction.commit();
        // Records that the reset-phone screen was visited; backfromResetPhone reports it until a
        // caller clears it.
        setBackFromResetPhone(true);
        //resetphone必须能返回
        yInBackView = true;
    }


    /**
     * 显示个人中心界面。
     */
    public void switchToPersonalCenterFragment(){
        FragmentManager fm = yContext.getFragmentManager();
        // Created on first use only; later calls replace root_vg with the same instance.
        if (yFgmtPersonalCenter == null)
            yFgmtPersonalCenter = FgmtPersonalCenter.newInstance("par", "par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtPersonalCenter );
        transaction.commit();
        yInBackView = false;
    }

    /**
     * 显示实名认证界面
     */
    public void switchToRealNameID(){
        FragmentManager fm = yContext.getFragmentManager();

        FgmtRealName yFgmtRealName = FgmtRealName.newInstance("par","par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtRealName );
        transaction.commit();
        // Back is allowed on the real-name screen only for icon entry; a method entry has no
        // personal center to return to.
        if(yEntranceType!=TLoginEntrance.EFromMethod){
            yInBackView = true;
        }else
            yInBackView = false;
    }

    /**
     * 显示联系界面
     */
    public void switchToContactFragment(){
        FragmentManager fm = yContext.getFragmentManager();

        FgmtAboutUs yFgmtAboutUs = FgmtAboutUs.newInstance("par", "par");

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtAboutUs);
        transaction.commit();
        yInBackView = true;
    }

    /**
     * 显示网页视图。
     */

    public void switchToWebView(int from){
        FragmentManager fm = yContext.getFragmentManager();

        // The from value is passed straight to the fragment, which decides what to load.
        FgmtWebView yFgmtWebView = FgmtWebView.newInstance(from);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.root_vg, yFgmtWebView);
        transaction.commit();
        yInBackView = true;
    }

    /**
     * Logout for callers outside the UI. It stores the Application as the global context if none
     * is set, clears saved data, then reports success on the main thread through judgeLogout. The
     * login activity is not touched.
     */
    public void logout(Application application, EoeLoginFunctions.EoeLogOutCallback callback){
        if(GlobalEnvirment.gAppContext == null)
            GlobalEnvirment.gAppContext = application;
        yLogoutCallback = callback;
        forceLogout();
        Handler performer = AsynchronousHandler.handlerMainThread();
        performer.post(new Runnable(){

            @Override
            public void run() {
                judgeLogout();
            }

        });
    }

    /**
     * UI未初始化的时候强制注销，清空必要的环境数据。
     */
    public void forceLogout(){
        // Clears the saved session without finishing any activity, so it is usable before init.
        YiSaveToFile.clearClass();
    }

    /**
     * Logout from inside the UI: clears the saved session, closes the login activity (init is
     * required), then posts (true, "") to the personal-center logout callback.
     */
    public void logout(){
        YiSaveToFile.clearClass();
        yContext.finish();
        if(yPersonalLogoutCallback != null){
            Handler performer = AsynchronousHandler.handlerMainThread();
            performer.post(new Runnable(){

                @Override
                public void run() {
                    // The field is checked again because it may change between posting and
                    // running.
                    if(yPersonalLogoutCallback != null)
                        yPersonalLogoutCallback.logoutCallback(true, "");
                }
            });
        }
    }

    public void judgeLogout(){
        notifyLogoutSucceed();
    }

    /**
     * True means the current screen was marked as one the user may go back from.
     */
    public boolean dispatchBack(){
        return yInBackView;
    }

    /**
     * 装载登陆页面之前就要执行这个方法，这样可以判断显示那个界面。
     */
    public void cheackLoginState(){
        if(yCheackLoginState == null){
            yCheackLoginState = new ObtainTokenProtocol();
            yCheackLoginState.enqueueListener(new ProtocolBase.ProtocolCallBack() {

                @Override
                public void queryServerDataSucceed(ProtocolBase protocol) {
                    // A success event whose result is null or not succeeded is handled as a
                    // failure. Both outcomes are posted to the main thread because they update the
                    // UI.
                    if(protocol.queryResult() != null && protocol.queryResult().succeed()){
                        Handler uiThread = AsynchronousHandler.handlerMainThread();
                        uiThread.post(new Runnable(){

                            @Override
                            public void run() {
                                queryCheackSucceed();
                            }
                        });
                    }else{
                        Handler uiThread = AsynchronousHandler.handlerMainThread();
                        uiThread.post(new Runnable(){

                            @Override
                            public void run() {
                                queryCheackFailed();
                            }
                        });
                    }
                }

                @Override
                public void queryServerDataFailed(ProtocolBase protocol,
                                                  int result) {
                    Handler uiThread = AsynchronousHandler.handlerMainThread();
                    uiThread.post(new Runnable(){

                        @Override
                        public void run() {
                            queryCheackFailed();
                        }
                    });
                }

                // Refresh and cache events are ignored for the login check.
                @Override
                public void freshServerDataSucceed(ProtocolBase protocol) {

                }

                @Override
                public void freshServerDataFailed(ProtocolBase protocol, int result) {

                }

                @Override
                public void cacheSucceed(ProtocolBase protocol) {

                }

                @Override
                public void cacheFailed(ProtocolBase protocol, int res) {

                }
            });
        }
        // 优先使用普通登录的 openid 和 access token，否则使用自动登录的。
        if(YiMarketSoftwareParameter.accessToken()==null || YiMarketSoftwareParameter.accessToken().length()==0||YiMarketSoftwareParameter.openId()==null || YiMarketSoftwareParameter.openId().length()==0)
            yCheackLoginState.setCheckState(YiMarketSoftwareParameter.autoAccessToken(), YiMarketSoftwareParameter.autoOpenID());
        else
            yCheackLoginState.setCheckState(YiMarketSoftwareParameter.accessToken(), YiMarketSoftwareParameter.openId());

        // The progress bar shown next is hidden by queryCheackSucceed or queryCheackFailed.
        yCheackLoginState.queryData(false);
        yContext.showProcessBar("登录中");
    }

    /**
     * After a toast with the server message: method entry with autoLogin goes to bind phone;
     * method entry without autoLogin finishes if real-named and otherwise goes to real-name; icon
     * entry goes to bind phone with autoLogin and otherwise to the personal center. A null result
     * shows no toast and no navigation.
     */
    private void queryCheackSucceed(){
        yContext.hideProcessBar();
        if(yCheackLoginState != null &&  yCheackLoginState.queryResult() != null){
            EoeToastUtils.makeToast(yContext, yCheackLoginState.queryResult().getMsg());
            if(yEntranceType == TLoginEntrance.EFromMethod){
                if(YiMarketSoftwareParameter.autoLogin())
                    switchToBandPhoneFragment();
                else{
                    if(YiMarketSoftwareParameter.realNamed()){
                        //从方法入口进入的直接退出，不显示个人中心
                        finish();
                    }else
                        switchToRealNameID();
                }

            }else{
                if(YiMarketSoftwareParameter.autoLogin())
                    switchToBandPhoneFragment();
                else
                    switchToPersonalCenterFragment();
            }
        }
    }

    /**
     * After an optional toast, it waits 200 ms and then logs out, which clears data, closes the
     * activity and notifies the personal-center callback, before force-clearing the saved file.
     */
    private void queryCheackFailed(){
        yContext.hideProcessBar();
        if (yCheackLoginState != null &&  yCheackLoginState.queryResult() != null)
            EoeToastUtils.makeToast(yContext, yCheackLoginState.queryResult().getMsg());
        Handler uiThread = AsynchronousHandler.handlerMainThread();
        uiThread.postDelayed(new Runnable(){

            @Override
            public void run() {
                logout();
                YiSaveToFile.forceClear();
            }

        }, 200);
    }

    /**
     * The callback is cleared after its first use, so one logout(Application, ...) request
     * notifies exactly once.
     */
    private void notifyLogoutSucceed(){
        if(yLogoutCallback != null){
            yLogoutCallback.logoutCallback(true, null);
            yLogoutCallback = null;
        }
    }

    /**
     * Counter used on SDKs below 17; it starts at 1, and a successful compareAndSet advances it by
     * one.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * 生产一个ID。
     */
    private int generateViewId() {
        int result;
        // Below API 17 View.generateViewId is unavailable, so ids come from a compare-and-set
        // loop. For example, a current value of 0x00FFFFFF returns that value and stores 1 as the
        // next. The loop retries if another thread changed the counter in between.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                result = sNextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF)
                    newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    break;
                }
            }
        } else {
            result = View.generateViewId();
        }
        return result;
    }

    private static enum TLoginEntrance{
        ENone,
        EFromIcon,
        EFromMethod,
    }
}
