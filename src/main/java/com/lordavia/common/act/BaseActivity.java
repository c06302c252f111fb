/*
 * Base screen for activities, covering ads, rating prompts and permission results. onCreate loads
 * the PRE_DEFAULT preferences. onResume, onPause and onDestroy pass the lifecycle on to the banner
 * controller made by loadBannerAd, and onCreateOptionsMenu hooks a float-button ad into the menu.
 * Rate and buy-pro dialogs are gated by counters kept in those preferences and by the
 * dialogShowing and buyProShown flags, which each dialog sets on show and clears on dismiss.
 */
package com.lordavia.common.act;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.util.DensityUtil;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.MyApp;
import com.lordavia.common.util.MarketUtils;
import com.lordavia.common.widget.DefaultDialog;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.core.config.CoreConfig;
import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.activity.MainActivity;

import java.util.List;

/**
 * 封装 广告及基础界面逻辑
 */

public class BaseActivity extends AdBaseActivity {

    public static final int SPLASH_LEVEL_A = 3;
    public static final int SPLASH_LEVEL_B = 10;
    public static final int SPLASH_LEVEL_C = 11;
    public static final int SPLASH_LEVEL_D = 20;
    public static final int SPLASH_LEVEL_E = 30;

    public interface PermissionCallback {
        boolean onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
    /**
     * 主界面广告控制器
     */
    private AdController adController;
    private AdController floatAdController;
    protected boolean buyProShown;
    private SharedPreferences prefs;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        handlePermissionResult(requestCode,permissions,grantResults);
    }
    private PermissionCallback permissionCallback;
    /**
     * Returns the callback's answer, or false when no callback is set, so a caller can tell
     * whether the result was consumed.
     */
    public boolean handlePermissionResult(int requestCode, String permissions[], int[] grantResults){
        if(permissionCallback != null){
            return permissionCallback.onPermissionResult(requestCode,permissions,grantResults);
        }
        return false;
    }

    /**
     * 隐藏广告视图框
     */
    public void hideAdView(){
        // Besides hiding the ad container, the empty listener replaces any earlier one, so a tap
        // on the hidden view does nothing.
        View adView = findViewById(R.id.ad);
        if(adView != null){
            adView.setVisibility(View.GONE);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
        }
    }

    //多久后显示对话框
    private final int delayMillis = 1000;
    //达到多少次不评价时，重新计数
    public static int remindThreshold = 3;

    /**
     * 为 true 时不显示评价弹框
     */
    private boolean firstLaunch = true;

    public boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBase runs before prefs is assigned below, so an override that calls getPrefs gets
        // null.
        if(!(this instanceof SplashActivity)) {
            initBase();
        }
        // While firstLaunch stays true, showCommentDialogIfNeeded returns at once.
        firstLaunch = true;
        prefs = getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    protected SharedPreferences getPrefs(){
        return prefs;
    }

    @Override
    protected void onResumeSplash() {
        super.onResumeSplash();
        openSplash();
    }

    public void openSplash(){
        Intent intent = new Intent(this, SplashActivity.class);
        // Each call starts a new SplashActivity tagged with this action.
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

    /**
     * 主界面控件初始化
     */
    protected void initBase() {

    }
    /**
     * 主界面获得焦点后触发
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
    }

    /**
     * 主界面销毁时触发
     */
    @Override
    protected void onDestroy() {
        // Set before teardown so the delayed rate dialog and showBuyProDialog stop once the screen
        // is gone.
        destroyed = true;
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
        if (floatAdController != null) {
            floatAdController.destroy();
        }
    }

    /**
     * 加载主界面广告
     *
     * @param adLayout
     */
    protected void loadBannerAd(ViewGroup adLayout) {
        AdStrategy strategy = AdManager.getInstance().getStrategy("main_banner");
        // The config is set before attach; a strategy that is missing or not meant to show hides
        // the layout instead.
        if (strategy != null && strategy.isShow()) {
            adLayout.setVisibility(View.VISIBLE);

            adController = AdBinder.create(strategy);
            adController.setConfig(CoreConfig.getInstance().getAdConfig());
            adController.attach(adLayout);

        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 暂停时触发
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    public boolean dialogShowing;

    /**
     * 是否正在显示评分弹框
     * @return
     */
    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * 应用是否处于后台
     * @return
     */
    private boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        try {
            // Only the top task is requested; a SecurityException leaves the list null, which the
            // shared retry counter below handles.
            runningTaskInfos = am.getRunningTasks(1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (runningTaskInfos == null) {
            // With no task list, calls report foreground until MyApp.retryCount reaches
            // MyApp.retryLimit, then one call reports background and resets the count; with a
            // limit of 3, three calls return false and the fourth returns true.
            if (MyApp.retryCount >= MyApp.retryLimit) {
                MyApp.retryCount = 0;
                return true;
            } else {
                MyApp.retryCount++;
                return false;
            }
        } else if (!runningTaskInfos.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            // Foreground means the top task's top activity belongs to this app's package; an empty
            // list also counts as foreground.
            if (runningTaskInfo.topActivity.getPackageName().equals(getPackageName())) {
                return false;
            } else {
                return true;// 后台
            }
        } else {
            return false;
        }
    }

    /**
     * 展示评价弹框
     */
    private void showCommentDialogIfNeeded() {
        // No prompt for pro users, while firstLaunch is true, or while a rate dialog is up; a
        // showing buy-pro dialog blocks it only when the commented flag is unset.
        if (dialogShowing || MyApp.isPro() || firstLaunch) {
            return;
        }
        if(!prefs.getBoolean("KEY_IS_COMMENTED",false)){
            if (isBuyProShown()) {
                return;
            }
            SharedPreferences.Editor edit = prefs.edit();
            // An absent counter reads as remindThreshold - 1, so the first call only raises it to
            // 3 and the second shows the dialog; each show resets it to 1, so from then on every
            // third call shows it.
            int noCommentCount = prefs.getInt("KEY_REMAIN_NO_COMMENT_COUNT", remindThreshold - 1);
            if (noCommentCount >= remindThreshold) {
                edit.putInt("KEY_REMAIN_NO_COMMENT_COUNT", 1).apply();
                Runnable showRateDialog = new Runnable() {
                    @Override
                    public void run() {
                        showRateDialog(BaseActivity.this);
                    }
                };
                // Posted one second later on the main looper and not tied to this activity, which
                // is why showRateDialog rechecks destroyed and the commented flag when it runs.
                new Handler(Looper.getMainLooper()).postDelayed(showRateDialog, delayMillis);
            } else {
                edit.putInt("KEY_REMAIN_NO_COMMENT_COUNT", noCommentCount + 1).apply();
            }
        }
    }

    private void showRateDialog(final Activity activity) {
        if (destroyed) {
            return;
        }
        if(prefs.getBoolean("KEY_IS_COMMENTED",false)){
            return;
        }

        DefaultDialog mDialog = new DefaultDialog(activity);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.showFiveStar();
        mDialog.setTitle(com.lordavia.core.R.string.dlg_rate_notification);
        mDialog.setOkButton(R.string.goto_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.rateApp(activity);
            }

        });
        mDialog.setCancelButton(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        mDialog.show();
        // Set after show and cleared by the dismiss listener, so isDialogShowing is true only
        // while the dialog is up.
        dialogShowing = true;

    }


    private void checkProDialog(BaseActivity activity) {
        if (MyApp.isPro()) {
            return;
        }
        if (buyProShown) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        // Same rotation as the rate prompt with a fixed threshold of 3: an absent value reads as
        // 2, so the first call stores 3 and the second shows the dialog and resets to 1.
        int onlyRateCount = prefs.getInt("KEY_SHOW_BUY_PRO_DIALG_RATE", 2);
        if (onlyRateCount >= 3) {
            showBuyProDialog(activity);
            edit.putInt("KEY_SHOW_BUY_PRO_DIALG_RATE", 1).apply();
        } else {
            edit.putInt("KEY_SHOW_BUY_PRO_DIALG_RATE", onlyRateCount + 1).apply();
        }

    }

    private boolean isBuyProShown() {
        return buyProShown;
    }

    protected void showBuyProDialog(final BaseActivity activity) {
        // Checks the passed activity's destroyed flag, not this one's, so callers must pass the
        // screen the dialog attaches to.
        if (activity.destroyed) {
            return;
        }
        DefaultDialog mDialog = new DefaultDialog(activity);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle(R.string.go_buy_pro_tip);
        mDialog.setOkButton(R.string.menu_goto_no_ads, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openAppInStore(activity, "com.lordavia.shortvideoeditor.pro");
            }
        });

        mDialog.setCancelButton(R.string.no_thanks, null);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                buyProShown = false;
            }
        });
        mDialog.show();
        // While true, showCommentDialogIfNeeded and checkProDialog return early; the dismiss
        // listener resets it.
        buyProShown = true;

    }

    /**
     * 加载浮动按钮广告
     *
     * @param menuItemAd
     */
    private void loadFloatButtonAd(MenuItem menuItemAd) {
        AdStrategy strategy = AdManager.getInstance().getStrategy("float_button");
        if (strategy != null && strategy.isShow()) {
            // The action view is 50 by 40 dp with 5 dp padding on both sides; when the strategy
            // does not show, the menu item stays hidden as onCreateOptionsMenu left it.
            RelativeLayout actionView = new RelativeLayout(this);

            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(DensityUtil.dpToPx(this,50), DensityUtil.dpToPx(this,40));
            actionView.setPadding(DensityUtil.dpToPx(this,5), 0, DensityUtil.dpToPx(this,5), 0);
            actionView.setLayoutParams(layoutParams);
            menuItemAd.setActionView(actionView);
            menuItemAd.setVisible(true);
            actionView.setVisibility(View.VISIBLE);

            // The menu is made again after each invalidation, so the previous controller is
            // destroyed before the new one is kept; onDestroy destroys the last one.
            if (floatAdController != null) {
                floatAdController.destroy();
            }
            floatAdController = AdBinder.create(strategy);
            floatAdController.attach(actionView);
        }
    }

    private void loadFloatAd(ViewGroup floatLayout) {
        AdStrategy strategy = AdManager.getInstance().getStrategy("float_button");
        if (strategy != null && strategy.isShow()) {
            floatLayout.setVisibility(View.VISIBLE);

            // Uses the same float_button strategy, but the controller is not kept, so the
            // lifecycle methods never pause, resume or destroy it.
            AdBinder.create(strategy).attach(floatLayout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_act_menu, menu);
        // The award item is always hidden, and the more item shows only in MainActivity.
        MenuItem action_ivAward = menu.findItem(R.id.action_ivAward);
        action_ivAward.setVisible(false);
        /**
         * 广告加载入口
         * */
        MenuItem action_ad = menu.findItem(R.id.action_ad);
        MenuItem action_more = menu.findItem(R.id.action_more);
        action_more.setVisible(false);
        if (this instanceof MainActivity) {
            action_more.setVisible(true);
        }
        // The ad item starts hidden, and only loadFloatButtonAd makes it visible, when its
        // strategy shows.
        action_ad.setVisible(false);

        loadFloatButtonAd(action_ad);

        return true;
    }

}
