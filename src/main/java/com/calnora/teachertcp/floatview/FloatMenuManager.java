/*
 * Keeps one shared manager that starts and binds the floating menu service, then shows or hides
 * the menu through the bound service's binder. The binder is set only in the connection callbacks,
 * so until binding finishes, each startFloatView call starts and binds again, and hideFloatingView
 * does nothing.
 */
package com.calnora.teachertcp.floatview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 启动并绑定 FloatMenuService（服务创建时建好并显示悬浮菜单），之后的显示/隐藏经绑定的服务完成
 */
public class FloatMenuManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FloatMenuManager instance;
    private FloatMenuService.FloatMenuServiceBinder mBinder;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only if the service's onBind returns a FloatMenuServiceBinder.
            mBinder = (FloatMenuService.FloatMenuServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes the next startFloatView start and bind the service again.
            mBinder = null;
        }
    };

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    public void startFloatView(Context context) {
        if (mBinder != null) {
            mBinder.getService().showFloat();
            return;
        }
        // The application context keeps the binding from being tied to the lifetime of the
        // caller's activity.
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, FloatMenuService.class);
        // Starting the service as well as binding it keeps it running even if it is later unbound.
        app.startService(intent);
        app.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void hideFloatingView() {
        if (mBinder != null) {
            mBinder.getService().hideFloat();
        }
    }
}
