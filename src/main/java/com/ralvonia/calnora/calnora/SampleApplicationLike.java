/*
 * Sets app-wide state once at start: the application context in AppManager, xUtils, the server URL
 * from BuildConfig, and the screen size in pixels.
 */
package com.ralvonia.calnora.calnora;

import android.app.Application;
import android.util.DisplayMetrics;

import com.calnora.teachertcp.base.AppManager;
import com.calnora.teachertcp.http.HTTPServer;

import org.xutils.x;

/**
 * 应用的启动逻辑，由 CalnoRaApplication 按类名创建并调用 onCreate。
 */
public class SampleApplicationLike {
    private final Application application;

    public SampleApplicationLike(Application application) {
        this.application = application;
    }

    public void onCreate() {
        // This comes first because FileUtils and Utils reach the context through AppManager.
        AppManager.I().setApplicationContext(application);
        x.Ext.init(application);
        // 学校服务器地址
        HTTPServer.server_url = BuildConfig.SERVER_ADDRESS;
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        // Captured once, in the orientation at start; later rotation does not update these.
        AppManager.screenW = dm.widthPixels;
        AppManager.screenH = dm.heightPixels;
    }
}
