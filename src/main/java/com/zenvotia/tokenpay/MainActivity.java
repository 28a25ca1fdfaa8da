/*
 * Main screen with two Weex tabs, home and profile, sharing one frame, plus a scan control that
 * opens ScanWxActivity. onCreate registers with EventBus, wires the tab bar and adds the home
 * fragment. It also logs a digest of the app signature, requests camera and storage permissions,
 * and records in the static isNfc whether the device has NFC. A tab switch hides the current
 * fragment, adds or shows the target, then adjusts the status bar and frame padding. An EventBus
 * event of type "JPush" opens PaySuccessActivity, and back must be pressed twice within two
 * seconds to exit the process.
 */
package com.zenvotia.tokenpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotia.tokenpay.util.MD5;
import com.zenvotia.tokenpay.util.PermissionsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PermissionsUtil.IPermissionsCallback {

    /**
     * These two asset paths are passed to WxFragment.newInstance to build the two tab pages.
     */
    public static final String HOME = "weex/js/index.js";
    public static final String PROFILE = "weex/js/profile.js";
    private WxFragment mHomeFragment;
    private WxFragment mProfileFragment;
    private FrameLayout mFrame;
    private LinearLayout mHome;
    private LinearLayout mProfile;
    private LinearLayout mScan;
    private ImageView mHomeImage;
    private TextView mHomeLabel;
    private ImageView mProfileImage;
    private TextView mProfileLabel;
    private Fragment mCurrentFragment;
    private FragmentManager mManager;
    /**
     * A new transaction is begun and committed immediately on each tab change, and the field is
     * then overwritten.
     */
    private FragmentTransaction mTransaction;
    /**
     * This is zero until the first back press. The current time is far above 2000 ms, so the first
     * press always shows the toast.
     */
    private long mLastBackClickTime;
    PermissionsUtil permissionsUtil;
    /**
     * Static, so it holds the value set by the most recent MainActivity onCreate.
     */
    public static boolean isNfc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is registered here and released in onDestroy only if still registered,
        // so it lasts as long as the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        initUI();
        initFragment();
        GetQQqianm();
        //权限请求
        permissionsUtil = PermissionsUtil.with(this).requestCode(0).isDebug(true).permissions("android.permission.CAMERA"
                , "android.permission.WRITE_EXTERNAL_STORAGE").request();
        isNfc = getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    private void GetQQqianm() {
        PackageInfo sign = null;
        PackageManager pkManager = getPackageManager();
        try {
            // Looks up this app's own package with its signatures. The first signature's bytes go
            // to MD5.hexdigest, and the result is written to the error log.
            sign = pkManager.getPackageInfo("com.zenvotia.tokenpay", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String qianm = MD5.hexdigest(sign.signatures[0].toByteArray());
        Log.e("MD5签名",qianm);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventbusBean event) {
        if (event.getType().equals("JPush")) {
            Intent intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("data", event.getData());
            startActivity(intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void initFragment() {
        mHomeFragment = WxFragment.newInstance(HOME);
        mProfileFragment = WxFragment.newInstance(PROFILE);
        setDefaultFragment(mHomeFragment);
    }

    /**
     * Used once at startup: the first fragment is added, and it becomes the current fragment that
     * switchTab compares against.
     */
    private void setDefaultFragment(Fragment fragment) {
        mManager = getSupportFragmentManager();
        mTransaction = mManager.beginTransaction();
        mTransaction.add(R.id.frame_container, fragment).commit();
        mCurrentFragment = fragment;
    }

    /**
     * Returns false when the target is already current, so callers skip the status bar update. A
     * fragment is added on its first selection and shown on later ones. The previous fragment is
     * only hidden, so it keeps its view.
     */
    private boolean switchTab(Fragment fragment) {
        if (mCurrentFragment != fragment) {
            mManager = getSupportFragmentManager();
            mTransaction = mManager.beginTransaction();
            if (!fragment.isAdded()) {
                mTransaction.hide(mCurrentFragment).add(R.id.frame_container, fragment).commit();
            } else {
                mTransaction.hide(mCurrentFragment).show(fragment).commit();
            }
            mCurrentFragment = fragment;
            return true;
        }
        return false;
    }

    private void initUI() {
        mFrame = (FrameLayout) findViewById(R.id.frame_container);
        mHome = (LinearLayout) findViewById(R.id.home);
        mProfile = (LinearLayout) findViewById(R.id.profile);
        mScan = (LinearLayout) findViewById(R.id.scan);
        mHomeImage = (ImageView) findViewById(R.id.home_image);
        mProfileImage = (ImageView) findViewById(R.id.profile_image);
        mHomeLabel = (TextView) findViewById(R.id.home_label);
        mProfileLabel = (TextView) findViewById(R.id.profile_label);
        mHome.setOnClickListener(this);
        mScan.setOnClickListener(this);
        mProfile.setOnClickListener(this);
        setCurrentIndex(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                if (switchTab(mHomeFragment)) {
                    resetStatusBar(0);
                }
                break;
            case R.id.profile:
                if (switchTab(mProfileFragment)) {
                    resetStatusBar(1);
                }
                break;
            case R.id.scan:
                Intent intent = new Intent(this, ScanWxActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Index 0 highlights home and index 1 highlights profile; any other value leaves both tabs
     * unselected.
     */
    public void setCurrentIndex(int currentIndex) {
        mHomeImage.setImageResource(currentIndex == 0 ? R.drawable.ico_home_selected : R.drawable.ico_home_normal);
        mHomeLabel.setTextColor(getResources().getColor(currentIndex == 0 ? R.color.tab_selected_textColor : R.color.tab_normal_textColor));
        mProfileImage.setImageResource(currentIndex == 1 ? R.drawable.ico_profile_selected : R.drawable.ico_profile_normal);
        mProfileLabel.setTextColor(getResources().getColor(currentIndex == 1 ? R.color.tab_selected_textColor : R.color.tab_normal_textColor));
    }


    private void resetStatusBar(int type) {
        // Applies only on API 21 and up; on older devices only the tab highlight changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 当前版本为5.0以上
            // Profile lays out under a transparent status bar with no top padding. Home pads the
            // frame by the status bar height and sets the primary dark color.
            if (type == 1) { // profile
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                mFrame.setPadding(0, 0, 0, 0);
            } else {
                mFrame.setPadding(0, getStatusBarHeight(this), 0, 0);
            }

            getWindow().setStatusBarColor(type == 1 ? Color.TRANSPARENT : getResources().getColor(R.color.colorPrimaryDark));
        }

        setCurrentIndex(type);
    }

    @Override
    public void onPermissionsGranted(int requestCode, String... permission) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, String... permission) {
    }

    /**
     * Reads the platform dimen status_bar_height. If that resource is not found, it returns 0, so
     * the frame gets no padding.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android");

        int height = 0;
        if (resourceId > 0) {
            height =
                    context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }


    @Override
    public void onBackPressed() {
        //改写返回键逻辑，实现再按一次退出功能
        if (System.currentTimeMillis() - mLastBackClickTime > 2000) {
            Toast.makeText(this, "再按一次退出一卡通", Toast.LENGTH_SHORT).show();
            mLastBackClickTime = System.currentTimeMillis();
        } else {
            MainActivity.this.finish();
            // System.exit ends the whole process after finish, not just this activity.
            System.exit(0);
        }
    }
}
