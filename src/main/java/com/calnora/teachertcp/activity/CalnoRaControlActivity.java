/*
 * Hosts the classroom remote-control screen: two pages (mouse/keyboard control first, then the
 * presentation list) sit in a pager kept in step with a tab bar, and a header popup toggles camera
 * capture and screen sharing. Starting screen sharing sets the shared TCPClient.isStartScreen
 * flag, shows a floating menu once overlay permission is granted, and sends every captured frame
 * over TCP with a running frame number. EventBus orders can change image quality, stop sharing or
 * force a disconnect. Leaving while sharing only sends the task to the background; otherwise the
 * server disconnect URL is called, the TCP client is closed and the activity finishes.
 */
package com.calnora.teachertcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.base.HeaderView;
import com.calnora.teachertcp.base.NoScrollViewPager;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.base.PermissionUtils;
import com.calnora.teachertcp.bean.DisconnectOrder;
import com.calnora.teachertcp.bean.StatusOrder;
import com.calnora.teachertcp.bean.TransByteTCP;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.bean.event.ChangeHDEvent;
import com.calnora.teachertcp.bean.event.FinishEvent;
import com.calnora.teachertcp.bean.event.StopScreenEvent;
import com.calnora.teachertcp.bean.mouse.MouseShareOrder;
import com.calnora.teachertcp.floatview.FloatMenuManager;
import com.calnora.teachertcp.fragment.CalnoRaMouseControlFragment;
import com.calnora.teachertcp.fragment.CalnoRaPptListFragment;
import com.calnora.teachertcp.http.HTTPServer;
import com.calnora.teachertcp.http.HTTPServerCallback;
import com.calnora.teachertcp.http.StringHttpPart;
import com.calnora.teachertcp.localscreen.ScreenLocalRecordManager;
import com.calnora.teachertcp.permissiongen.PermissionFail;
import com.calnora.teachertcp.permissiongen.PermissionGen;
import com.calnora.teachertcp.permissiongen.PermissionSuccess;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.ScreenUtils;
import com.calnora.teachertcp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

@SuppressWarnings({ "deprecation"})
public class CalnoRaControlActivity extends OtherBaseActivity implements SensorEventListener {

    // Sequence number sent with each captured frame. The frame listener in startSynScreen
    // post-increments it, and onActivityResult resets it to 0, so a new capture's frames go out as
    // 0, 1, 2 and so on.
    private int FrameNumber;
    private FragmentAdapter mAdapter;

    private CalnoRaPptListFragment mPPTFragment;
    private CalnoRaMouseControlFragment mMouseAndKeyFragment;
    private TabLayout mTabLayout;

    private NoScrollViewPager mViewPager;
    private List<Fragment> allFragments;

    private DisplayMetrics mDm;
    private PopupWindow mPopWindow;
    private LinearLayout mLayoutCamera;
    private LinearLayout mLayoutResponder;
    private View contentView;
    private TextView mTextView;

    private SensorManager mSensorManager;

    private Sensor mSensor;

    private static final int REQUEST_CODE = 1;

    private PowerManager.WakeLock mWl;
    private ScreenStatusReceiver mScreenStatusReceiver;
    // Time in milliseconds of the last popup dismissal. getPublishPopupWindow ignores taps within
    // 100 ms of it, so a touch outside the popup (on the header button, for example) that
    // dismisses it does not reopen it at once.
    private long isDismissPopTime = 0;
    // Taken from the launching intent's "disconnectUrl" extra; disConnect posts the user id to it
    // when the screen is left for good.
    private String disconnectUrl;

    @Override
    protected int getContentView() {
        return R.layout.activity_class_main;
    }

    // The three checks are separate ifs, not else-ifs, so an order matching more than one type
    // runs each matching branch. DisconnectOrder passes true, so the disconnect path runs even
    // while screen sharing is on.
    @Override
    @Subscribe
    public void onEventMainThread(Order order) {
        if(order instanceof ChangeHDEvent){
            if(ScreenLocalRecordManager.getInstance()==null)return;
            ScreenLocalRecordManager.getInstance().resetImageQuality();
        }
        if (order instanceof StopScreenEvent) {
            stopSynScreen();
        }
        if (order instanceof DisconnectOrder) {
            goBackStack(true);
        }
    }

    // Tab positions must match fragment positions: tab 0 is mouse/keyboard and tab 1 is play, and
    // onTabSelected uses the tab position directly as the pager index.
    @Override
    protected void initView() {
        disconnectUrl = getIntent().getStringExtra("disconnectUrl");
        mTabLayout = findViewById(R.id.tab);
        mViewPager=findViewById(R.id.vpFunction);
        mTabLayout.addTab(mTabLayout.newTab().setText("键鼠"), true);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.class_play), false);
        // Each direct child view of the tab bar is made non-clickable.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View tabView = mTabLayout.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(false);
            }
        }

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensorManager == null) {
            Log.d(TAG, "deveice not support SensorManager");
        }
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_FASTEST);
        // Tab selection moves the pager, and the page listener below selects the matching tab.
        // Selecting a tab that is already selected only reaches onTabReselected, which does
        // nothing, so the two listeners do not loop.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        setHeader(HeaderView.HEAD_CENTRE, getString(R.string.interact_class), null);
        setHeader(HeaderView.HEAD_LEFT, R.drawable.backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackStack(false);
            }
        });
        setHeader(HeaderView.HEAD_RIGHT, R.drawable.icon_assistant_push, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPublishPopupWindow();
            }
        });

        // Order here defines the pages: the mouse/keyboard fragment at index 0 and the
        // presentation list at index 1, matching the tabs added above.
        allFragments = new ArrayList<>();
        mPPTFragment = new CalnoRaPptListFragment();
        mMouseAndKeyFragment = new CalnoRaMouseControlFragment();
        allFragments.add(mMouseAndKeyFragment);
        allFragments.add(mPPTFragment);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), allFragments);
        // With two pages, a limit of 1 keeps both fragments attached, so switching tabs does not
        // tear either one down.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.getTabAt(mViewPager.getCurrentItem()).select();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Builds a new popup on every call, so its label is read from the current sharing state. The
    // empty BitmapDrawable background lets outside touches dismiss the popup on older platform
    // versions. Both rows route clicks to this activity's onClick.
    private void initPopupWindow() {
        contentView = LayoutInflater.from(this).inflate(R.layout.dialog_class_main, null);
        mPopWindow = new PopupWindow(this);
        mPopWindow.setContentView(contentView);
        mPopWindow.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setOnDismissListener(new PopupDismissListener());
        mLayoutCamera = contentView.findViewById(R.id.ll_camera);
        mLayoutResponder = contentView.findViewById(R.id.ll_responder);
        mTextView=contentView.findViewById(R.id.tv_popwindow);
        mLayoutCamera.setOnClickListener(this);
        mLayoutResponder.setOnClickListener(this);
        if (TCPClient.isStartScreen) {
            mTextView.setText(R.string.cancle_responder);
        } else {
            mTextView.setText(R.string.assistarnt_responder);
        }
    }

    // Sets the alpha of the whole activity window: 0.5 dims it while the popup is open and 1.0
    // restores it.
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // Shows the popup only when none is open and more than 100 ms have passed since the last
    // dismissal. Example: dismissed at t=1000; a tap at t=1050 gives 50, which is not above 100,
    // so it is ignored; a tap at t=1200 gives 200 and opens it. The popup drops 12 dp below the
    // header's right icon.
    private void getPublishPopupWindow() {
        if (this.mPopWindow == null  && System.currentTimeMillis() - isDismissPopTime > 100) {
            initPopupWindow();
            mPopWindow.showAsDropDown(headerView.getIv_right(), 0, ScreenUtils.dip2px(activity,12));
            // The window is dimmed to half while the popup shows. PopupDismissListener restores it
            // to 1.0.
            backgroundAlpha(0.5f);
        }
    }

    // The camera row is refused while sharing and returns before the dismiss at the end, so the
    // popup stays open. Otherwise it clears the "imageSave" preference and asks for video
    // permission, whose outcome arrives in photoSuccess or photoFail. The responder row toggles
    // sharing and flips the label to match. Both accepted paths end by dismissing the popup.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_camera) {
            if (TCPClient.isStartScreen) {
                Toast.makeText(activity, "请先取消同屏", Toast.LENGTH_SHORT).show();
                return;
            }
            setPopwindowConfig();
            SPUtils.remove(activity,"imageSave");
            PermissionUtils.requestVideoPermission(activity);
        } else if (id == R.id.ll_responder) {
            setPopwindowConfig();
            if (TCPClient.isStartScreen) {
                stopSynScreen();
                mTextView.setText(R.string.assistarnt_responder);
            } else {
                startSynScreen();
                mTextView.setText(R.string.cancle_responder);
            }
        }
        mPopWindow.dismiss();
    }

    // Gives the responder row an empty drawable at alpha 0x1A, that is 26 of 255 or about 10%.
    private void setPopwindowConfig() {
        mLayoutResponder.setBackground(new BitmapDrawable());
        mLayoutResponder.getBackground().setAlpha(0x1A);
    }

    // The flag is set first so that goBackStack and the popup label already treat sharing as on.
    // The byte listener is installed before recording starts, so no frame is produced without a
    // listener. Each frame is sent with the current FrameNumber, which is then incremented.
    private void startSynScreen() {
        TCPClient.isStartScreen = true;
        // 获取悬浮窗权限
        askForPermission();
        ScreenLocalRecordManager.getInstance().setOnGetBytesListener(new ScreenLocalRecordManager.OnGetBytesListener() {
            @Override
            public void getBytes(byte[] bytes) {
                TransByteTCP.getInstance().transByte(FrameNumber++, bytes, activity);
            }
        });
        ScreenLocalRecordManager.getInstance().startScreenRecord(activity);
    }

    // From API 23, overlay permission must be granted by the user. If it is missing, a warning
    // toast is shown and the system overlay settings page opens for this package; the floating
    // menu is then started from onActivityResult once permission is granted. Older versions start
    // the floating menu directly.
    public void askForPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            //android 6.0以上需要动态申请权限
            if (!Settings.canDrawOverlays(this)) {
                ToastUtil.makeToast(getString(R.string.overlay_permission_warn));
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, PermissionUtils.OVERLAYPERMISSIONCODE);
            } else {
                FloatMenuManager.getInstance().startFloatView(this);
            }
        } else {
            //6.0以下不用动态申请权限
            FloatMenuManager.getInstance().startFloatView(this);
        }
    }

    // Hides the floating menu, tells the peer over TCP that "CameraShare" is now 0, clears the
    // shared flag, and destroys the recorder only if an instance exists.
    private void stopSynScreen() {
        FloatMenuManager.getInstance().hideFloatingView();
        StatusOrder order = new StatusOrder("CameraShare", 0);
        TCPClient.getInstance(activity).sendMessage(order);
        TCPClient.isStartScreen = false;
        if(ScreenLocalRecordManager.getInstance()!=null){
            ScreenLocalRecordManager.getInstance().destroy();
        }
    }

    @Override
    public void onBackPressed() {
        goBackStack(false);
    }

    // The back key and the header back arrow pass false. While sharing, they close the
    // presentation and send the whole task to the background, so the activity and the capture keep
    // running. A real disconnect, or leaving while not sharing, posts FinishEvent and calls the
    // disconnect URL instead.
    private void goBackStack(boolean isRealDisconnect) {
        if (TCPClient.isStartScreen && !isRealDisconnect) {
            if(mPPTFragment!=null){
                mPPTFragment.closePpt();
            }
            //home起来
            moveTaskToBack(true);
        } else {
            EventBus.getDefault().post(new FinishEvent());
            disConnect(disconnectUrl, 0);
        }
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
            isDismissPopTime = System.currentTimeMillis();
            // Clearing the reference marks the popup as closed. getPublishPopupWindow builds a
            // fresh one each time, so its label is re-read from TCPClient.isStartScreen.
            mPopWindow=null;
        }
    }

    /**
     * 熄屏时持有 CPU 唤醒锁，连接与同屏不因休眠中断；亮屏后释放
     */
    class ScreenStatusReceiver extends BroadcastReceiver {
        /**
         * The null check keeps repeated screen-off broadcasts from acquiring a second lock. On
         * screen-on the lock is released and cleared, so the next screen-off creates a fresh one.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (mWl == null) {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    mWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    mWl.acquire();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (mWl != null) {
                    mWl.release();
                    mWl = null;
                }
            }
        }
    }

    // Posts the form part "id" with UserMessage.userId to the given URL. Success and failure are
    // handled the same way: the client is marked disconnected, the TCP client is closed and the
    // activity finishes, so leaving never waits on the server's answer.
    private void disConnect(String domainAndPort, int type) {
        new HTTPServer("").setUrl(domainAndPort)
                .setParts(new StringHttpPart("id", UserMessage.userId))
                .setCallback(new HTTPServerCallback() {
                    @Override
                    public void onSuccess(String requestTag, String result, HTTPServer httpServer) throws JSONException {
                        TCPClient.mIsConnected = false;
                        TCPClient.getInstance(activity).close();
                        finish();
                    }

                    @Override
                    public void onFail(String requestTag, Throwable ex, boolean isOnCallback) {
                        TCPClient.mIsConnected = false;
                        TCPClient.getInstance(activity).close();
                        finish();
                    }
                }).start();
    }

    // Serves pages straight from the list it is given, so the page count is that list's size,
    // which is two here.
    public class FragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    // Listens for both screen-on and screen-off so the wake lock can be taken and released. The
    // receiver is unregistered in onDestroy.
    @Override
    protected void initData() {
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, screenStatusIF);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenStatusReceiver);
        // The sensor listener is registered in initView.
        mSensorManager.unregisterListener(this);
    }

    // When the mouse/keyboard fragment is on screen, it gets its visible hint again after the
    // activity returns to the foreground.
    @Override
    protected void onResume() {
        super.onResume();
        if (mMouseAndKeyFragment.isVisible()) {
            mMouseAndKeyFragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay-permission settings screen (code 105) sets no result: once the permission is
        // granted there, the floating menu starts as it does when askForPermission finds it. The
        // capture may be sending frames by then, so the frame counter is left alone.
        if (requestCode == PermissionUtils.OVERLAYPERMISSIONCODE) {
            if (Settings.canDrawOverlays(this)) {
                FloatMenuManager.getInstance().startFloatView(this);
            }
            return;
        }
        // Any other result resets the frame counter. It is reset before ScreenLocalRecordManager
        // sees the result, so the first frame of a new capture is numbered 0.
        FrameNumber = 0;
        ScreenLocalRecordManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // Hands the result to PermissionGen, which calls the method annotated with the matching
    // request code, photoSuccess or photoFail.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // Once video permission is granted, the mapping reset is sent before the media screen opens,
    // and the media screen is told with FIRSTTIME that this is its first launch.
    @PermissionSuccess(requestCode = PermissionUtils.VIDEOPERMISSIONCODE)
    public void photoSuccess() {
        TCPClient.getInstance(activity).sendMessage(new MouseShareOrder(0));//关闭映射之前的所有点
        Intent intent = new Intent(this, CalnoRaMediaActivity.class);
        intent.putExtra("FIRSTTIME", true);
        startActivity(intent);
    }

    // Runs when video permission is refused; it shows a short toast, and the camera screen is not
    // opened.
    @PermissionFail(requestCode = PermissionUtils.VIDEOPERMISSIONCODE)
    public void photoFail() {
        Toast.makeText(this, "请打开相机权限", Toast.LENGTH_SHORT).show();
    }

}
