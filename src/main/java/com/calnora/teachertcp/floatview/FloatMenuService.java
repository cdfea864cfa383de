/*
 * Android service that builds and shows a floating menu in onCreate and handles taps on its items,
 * with onClick dispatching on each item's label. Choosing close hides the view, sends a
 * CameraShare status of 0 over TCP, stops local screen recording, and may close the TCP connection
 * and bring an activity to the front. The menu lives in a static field that destroyFloat clears,
 * so every helper checks it for null first.
 */
package com.calnora.teachertcp.floatview;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.activity.CalnoRaControlActivity;
import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.bean.StatusOrder;
import com.calnora.teachertcp.localscreen.ScreenLocalRecordManager;
import com.calnora.teachertcp.utils.EasyUtils;

public class FloatMenuService extends Service implements View.OnClickListener {

    private final static String TAG = FloatMenuService.class.getSimpleName();
    private Class<?> sc;
    private Handler mHandler = new Handler();

    public class FloatMenuServiceBinder extends Binder {
        public FloatMenuService getService() {
            return FloatMenuService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatMenuServiceBinder();
    }

    /**
     * Static, so it is shared across instances; it stays null before onCreate runs and after
     * destroyFloat.
     */
    public static FloatMenu mFloatMenu ;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both items take their labels from Const.MENU_ITEMS, which is how onClick later tells
        // them apart.
        mFloatMenu = new FloatMenu.Builder(this)
                .floatLoader(R.drawable.icon_function_spread)
                .floatLogo(R.drawable.icon_function_spread)
                .hideLogo(R.drawable.icon_function_spread)

                .addMenuItem(R.drawable.icon_screen_close,Const.MENU_ITEMS[0],getResources().getColor(android.R.color.black),this)
                .addMenuItem(R.drawable.shape_float_hd, Const.MENU_ITEMS[1],getResources().getColor(R.color.colorAccent),this)
                .menuBackground(R.drawable.shape_float_open)
                .build();
        mFloatMenu.show();

    }


    @Override
    public void onClick(View v) {
        if (v instanceof MenuItemView) {
            MenuItemView menuItemView = (MenuItemView) v;
            //进行响应的操作
            String menuItemLabel = menuItemView.getMenuItem().getLabel();
            switch (menuItemLabel) {
                case Const.CLOSE:{

                    FloatMenuManager.getInstance().hideFloatingView();


                    // Sends a CameraShare status of 0 over TCP and clears TCPClient.isStartScreen
                    // before local recording is torn down.
                    StatusOrder statusOrder=new StatusOrder("CameraShare", 0);
                    TCPClient.getInstance(this).sendMessage(statusOrder);
                    TCPClient.isStartScreen = false;
                    // The remaining cleanup runs only when a recording manager instance exists;
                    // otherwise hideFloat and the relaunch are skipped.
                    if (ScreenLocalRecordManager.getInstance() != null) {
                        ScreenLocalRecordManager.getInstance().destroy();

                        // The TCP connection is closed only when CalnoRaControlActivity is not in
                        // AppManager's activity list, so that screen keeps its connection.
                        if (!AppManager.I().hasActivity(CalnoRaControlActivity.class)) {
                            TCPClient.getInstance(this).close();
                        }

                        hideFloat();

                        //console显示前台时则不弹出界面
                        if (!EasyUtils.isAppRunningForeground(this)) {
                            // Brings the current activity forward through a PendingIntent only
                            // when the app is in the background, so a foreground console is not
                            // interrupted.
                            launchPendingIntent(this,AppManager.I().currentActivity().getClass());
                        }
                    }

                    break;
                }
                case Const.SD:{
                    mFloatMenu.changeHD();
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * 在指定位置添加关闭按钮
     * @param position
     */
    public void addCloseMenuItem(int position) {
        // Re-inserts the close item at the given index with the same icon, label and listener as
        // in onCreate; does nothing once the menu is destroyed.
        if (mFloatMenu != null) {
            mFloatMenu.addMenuItem(position,R.drawable.icon_screen_close,Const.MENU_ITEMS[0],getResources().getColor(android.R.color.black),this);
        }
    }

    public void removeMenuItem() {
        if (mFloatMenu != null) {
            // Index 5 is removed only when at least six items exist, so with the two items from
            // onCreate this does nothing until four more are added.
            if (mFloatMenu.getMenuItems().size() >= 6)
                mFloatMenu.removeMenuItem(5);
        }

    }

    public void showFloat() {

        if (mFloatMenu != null && mFloatMenu.isShown()) return;

        if (mFloatMenu != null) {
            mFloatMenu.show();
        }
    }


    public void hideFloat() {
        if (mFloatMenu != null) {
            mFloatMenu.hide();
        }
    }

    public void destroyFloat() {
        hideFloat();
        if (mFloatMenu != null) {
            mFloatMenu.destroy();
        }
        // Clearing the static reference makes later calls to showFloat, hideFloat and the item
        // helpers do nothing.
        mFloatMenu = null;
    }

    @Override
    public void onDestroy() {
        destroyFloat();
        super.onDestroy();
    }


    /**
     * 启动PendingIntent
     */
    public void launchPendingIntent(Context context,Class tClass) {
        if (context != null) {
            // Exceptions from send, such as a cancelled PendingIntent, are printed and swallowed,
            // so a failed launch does not stop the service.
            try {
                getPendingIntent(context,tClass).send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取PendingIntent唤起activity
     *
     * @return PendingIntent对象
     */
    private PendingIntent getPendingIntent(Context context,Class<? extends Activity> classObj) {
        Intent intent = new Intent();
        intent.setClass(context, classObj);
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of starting
        // a new one, and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code
        // 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
