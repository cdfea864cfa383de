/*
 * Lists the teacher machines heard over UDP as pages in a horizontal pager, and lets the user scan
 * a code to log in. Each GetUdpClassEvent either refreshes the alive time of a room with the same
 * address or adds a new room and shows the pager. A background thread drops rooms that have been
 * silent for over 4 s, and once none remain the pager gives way to an image and a logged-out
 * message. If the TCP client is already connected when data loads, the control screen opens at
 * once.
 */
package com.calnora.teachertcp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.UdpClient;
import com.calnora.teachertcp.base.Constance;
import com.calnora.teachertcp.base.HeaderView;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.base.PermissionUtils;
import com.calnora.teachertcp.bean.event.GetUdpClassEvent;
import com.calnora.teachertcp.permissiongen.PermissionFail;
import com.calnora.teachertcp.permissiongen.PermissionGen;
import com.calnora.teachertcp.permissiongen.PermissionSuccess;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.ScanResultUtils;
import com.calnora.teachertcp.zbar.ZbarActivity;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 扫描登陆界面
 */
public class CalnoRaScanActivity extends OtherBaseActivity {
    private RecyclerViewPager mRecyclerView;
    private LayoutAdapter mAdapter;
    /**
     * Synchronized: the UI thread adds and removes rooms while the liveness thread walks the list.
     */
    public List<UDPClassRoomInfo> mUDPClassRoomInfos = Collections.synchronizedList(new ArrayList<UDPClassRoomInfo>());
    /**
     * 0-based index of the page in view, set by the pager listener and used for the "n/total"
     * counter.
     */
    private int curPosition = 0;
    /**
     * Static so that the static startLoading can post its delayed dismissal. It runs on the looper
     * of the thread that first loads this class.
     */
    public static Handler mHandler = new Handler();

    @Override
    protected int getContentView() {
        return R.layout.activity_class_login;
    }

    private ImageView mImageView;
    private TextView mTextViewNum;
    private TextView mTextViewDes;

    /**
     * The UDP client and the liveness thread start before the views are bound. The thread sleeps 2
     * s before its first pass, and its UI work returns early until mAdapter is set at the end of
     * this method.
     */
    @Override
    protected void initView() {
        //请求广播
        UdpClient.getInstance(activity).start();
        //检测教师端是否在线
        checkTeacherAliveThread.start();

        mRecyclerView = (RecyclerViewPager) findViewById(R.id.viewpager);
        mImageView = (ImageView) findView(R.id.img_classLoginA);
        mTextViewNum = (TextView) findView(R.id.tv_classLoginA_num);
        mTextViewDes = (TextView) findView(R.id.tv_classLoginA_des);

        ProgressbarUtil.dismissProgressDialog();

        // startLoading's delayed task dismisses its dialog only while register is true; onDestroy
        // sets it back to false.
        UdpClient.getInstance(activity).register = true;
        setHeader(HeaderView.HEAD_CENTRE, getString(R.string.interact_class), null);

        setHeader(HeaderView.HEAD_LEFT, R.drawable.icon_personal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The profile screen is named by a class-name string, so startActivity throws if
                // no activity with exactly that name is in this package.
                intent.setClassName(activity, "com.ralvonia.calnora.calnora.MyInfoActivity");
                startActivity(intent);
            }
        });

        initViewpager();
    }

    /**
     * If onBackPressed already interrupted the thread, the field is null and this is skipped. The
     * UDP client is only marked unregistered here, not stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkTeacherAliveThread != null) {
            checkTeacherAliveThread.interrupt();
            checkTeacherAliveThread = null;
        }
        UdpClient.getInstance(activity).register = false;
    }

    @Override
    protected void initData() {
        startLoading(activity);
    }

    /**
     * With a live TCP connection it goes straight to the control screen; NEW_TASK lets a
     * non-activity context start it. Otherwise it shows a checking dialog, which needs context to
     * be an Activity because of the cast, and closes it after 2000 ms if register is still true.
     */
    public static void startLoading(final Context context) {
        if (TCPClient.mIsConnected) {
            Intent intent = new Intent(context, CalnoRaControlActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ProgressbarUtil.showProgressDialog((Activity) context, "检测教师端状态...");
            UdpClient.getInstance(context.getApplicationContext()).register = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (UdpClient.getInstance(context).register) {
                        ProgressbarUtil.dismissProgressDialog();
                    }
                }
            }, 2000);

        }
    }

    /**
     * 扫描登陆
     *
     * @param view
     */
    public void login(View view) {
        // The answer comes back through onRequestPermissionsResult, and PermissionGen routes it to
        // photoSuccess or photoFail by VIDEOPERMISSIONCODE.
        PermissionUtils.requestCameraPermission(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getInstance binds the helper to this activity before the static handler reads the scan
        // result; super is not called.
        ScanResultUtils.getInstance(activity);
        ScanResultUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(CalnoRaScanActivity.this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = PermissionUtils.VIDEOPERMISSIONCODE)
    public void photoSuccess() {
        Intent intent = new Intent(CalnoRaScanActivity.this, ZbarActivity.class);
        // The scanner's result returns to onActivityResult under this request code.
        startActivityForResult(intent, Constance.REQUEST_SCANNING_REQUEST_CODE);
    }

    @PermissionFail(requestCode = PermissionUtils.VIDEOPERMISSIONCODE)
    public void photoFail() {
        Toast.makeText(CalnoRaScanActivity.this, "请打开相机权限", Toast.LENGTH_SHORT).show();
    }

    //检测教师端网络是否异常
    private Thread checkTeacherAliveThread = new Thread() {
        @Override
        public void run() {
            // Each pass sleeps 2 s and then checks every room. A room last heard at 10000 ms is
            // stale once the clock passes 14000, so with passes 2 s apart it goes about 4 to 6 s
            // after its last packet. An interrupt that arrives mid-pass leaves the flag set, and
            // the next sleep throws at once and ends the thread.
            while (true) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // The pass holds the list's lock, so no add or remove on the UI thread shifts
                // it meanwhile.
                synchronized (mUDPClassRoomInfos) {
                    for (int i = 0; i < mUDPClassRoomInfos.size(); i++) {
                        if (mUDPClassRoomInfos.get(i).getLastAliveTime() < System.currentTimeMillis() - 4000) {
                            // The room itself is captured, not its index: the index is used later on the UI
                            // thread, when an earlier removal may have shifted it.
                            final UDPClassRoomInfo finalRoom = mUDPClassRoomInfos.get(i);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A removal that runs before initViewpager sets the adapter is
                                    // dropped, and the room stays until a later pass finds it
                                    // again.
                                    if (mAdapter == null) {
                                        return;
                                    }
                                    // A stale room is posted again on each pass until this runs,
                                    // so removing it by object does nothing if an earlier task
                                    // already removed it.
                                    mUDPClassRoomInfos.remove(finalRoom);
                                    // If the current page was past the new end, the counter shows
                                    // curPosition instead of curPosition + 1. For example, on index 2 of
                                    // 3 rooms, one removal gives "2/2".
                                    if (curPosition <= mUDPClassRoomInfos.size() - 1) {
                                        mTextViewNum.setText(curPosition + 1 + "/" + mUDPClassRoomInfos.size());
                                    } else {
                                        mTextViewNum.setText(curPosition + "/" + mUDPClassRoomInfos.size());
                                    }
                                    // With no rooms left, the placeholder image and the logged-out
                                    // text replace the pager; onEventMainThread reverses this when
                                    // a room arrives.
                                    if (mUDPClassRoomInfos.size() == 0) {
                                        mRecyclerView.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.VISIBLE);
                                        mImageView.setVisibility(View.VISIBLE);
                                        mTextViewNum.setVisibility(View.GONE);
                                        mTextViewDes.setText(getResources().getText(R.string.teacher_loginout));
                                    }

                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * 初始化Viewpager数据
     */
    private void initViewpager() {
        // The adapter shares mUDPClassRoomInfos itself, so changes to the list need only
        // notifyDataSetChanged.
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(layout);

        mAdapter = new LayoutAdapter(this, mUDPClassRoomInfos);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // curPosition is 0-based and the counter is 1-based.
                curPosition = newPosition;
                mTextViewNum.setText(curPosition + 1 + "/" + mUDPClassRoomInfos.size());

                // checkisPC picks the hint for the room on the page now in view.
                if (mAdapter.checkisPC(curPosition)) {
                    mTextViewDes.setText(getResources().getText(R.string.teacher_select_pc));
                } else {
                    mTextViewDes.setText(getResources().getText(R.string.teacher_select));
                }
            }
        });
    }

    /**
     * 标示教师端是否可以建立链接
     */
    public boolean isGetTeacher = true;

    @Override
    protected void onStart() {
        // isGetTeacher is true from construction and between onStart and onStop, and false after
        // onStop.
        isGetTeacher = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isGetTeacher = false;
        super.onStop();
    }

    @Override
    @Subscribe
    public void onEventMainThread(Order order) {
        if (order instanceof GetUdpClassEvent) {
            final GetUdpClassEvent getUdpClassEvent = (GetUdpClassEvent) order;

            UDPClassRoomInfo udpClassRoomInfo = getUdpClassEvent.mUDPClassRoomInfo;

            // Rooms are keyed by address, so a repeat announcement from a known address only
            // refreshes its alive time and adds no second page.
            for (int i = 0; i < mUDPClassRoomInfos.size(); i++) {
                String inetAddress = mUDPClassRoomInfos.get(i).getInetAddress();
                String inetAddress1 = udpClassRoomInfo.getInetAddress();
                if (inetAddress.equals(inetAddress1)) {
                    mUDPClassRoomInfos.get(i).setLastAliveTime(System.currentTimeMillis());
                    return;
                }
            }

            // Announcements that arrive before initViewpager sets mAdapter are not added.
            if (mAdapter != null) {
                mUDPClassRoomInfos.add(udpClassRoomInfo);
                mRecyclerView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                mTextViewNum.setVisibility(View.VISIBLE);
                // The current page stays the same and only the total grows; for example, on page
                // index 0 with 2 rooms, a third makes the counter "1/3".
                mTextViewNum.setText(curPosition + 1 + "/" + mUDPClassRoomInfos.size());
                if (mAdapter.checkisPC(curPosition)) {
                    mTextViewDes.setText(getResources().getText(R.string.teacher_select_pc));
                } else {
                    mTextViewDes.setText(getResources().getText(R.string.teacher_select));
                }
                mAdapter.notifyDataSetChanged();
            }
            // The alive time is stamped on the event's room whether or not it was added; when it
            // was added, this is the same object that is now in the list.
            getUdpClassEvent.mUDPClassRoomInfo.setLastAliveTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onBackPressed() {
        // Back stops the liveness thread and the UDP client outright and finishes without calling
        // super. onDestroy then finds the thread field null.
        checkTeacherAliveThread.interrupt();
        checkTeacherAliveThread = null;
        UdpClient.getInstance(activity).stop();
        this.finish();
    }
}
