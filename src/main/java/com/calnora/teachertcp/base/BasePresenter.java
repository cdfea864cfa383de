/*
 * Base for presenters: holds a context and an RxManager, and onDestroy cancels every subscription
 * added to that manager.
 */
package com.calnora.teachertcp.base;

import android.content.Context;

import com.calnora.teachertcp.base.baserx.RxManager;

/**
 * Presenter 基类：mContext 由 BaseActivity / BaseFragment 赋值。
 */
public abstract class BasePresenter {
    public Context mContext;
    public RxManager mRxManager = new RxManager();

    public void onDestroy() {
        mRxManager.clear();
    }
}
