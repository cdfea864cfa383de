/*
 * Wraps an RxJava Subscriber so a progress dialog appears when the subscription starts and is
 * dismissed on completion or error. Each item and the error message go to the two abstract hooks a
 * subclass implements. The dialog is controlled by the flag fixed at construction; Rx calls
 * onStart first, then onNext per item, then one of onCompleted or onError.
 */
package com.calnora.teachertcp.base.baserx;

import android.content.Context;

import com.calnora.teachertcp.base.BaseActivity;
import com.calnora.teachertcp.utils.ProgressbarUtil;

import rx.Subscriber;

public abstract class RxLoadingSubscriber<T> extends Subscriber<T> {
    private Context mContext;
    private String msg;
    private boolean showDialog = true;

    /**
     * Leaves msg null, while showDialog keeps its default of true.
     */
    public RxLoadingSubscriber(Context context) {
        mContext = context;
    }

    public RxLoadingSubscriber(Context context, String msg, boolean showDialog) {
        mContext = context;
        this.msg = msg;
        this.showDialog = showDialog;
    }

    public RxLoadingSubscriber(Context context, boolean showDialog) {
        mContext = context;
        this.msg = "加载中...";
        this.showDialog = showDialog;
    }

    @Override
    public void onCompleted() {
        if (showDialog) ProgressbarUtil.dismissProgressDialog();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The cast means the context must be a BaseActivity whenever showDialog is true, or a
        // ClassCastException is thrown.
        if (showDialog) ProgressbarUtil.showProgressDialog((BaseActivity) mContext, msg);
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        if (showDialog) ProgressbarUtil.dismissProgressDialog();
        // Only the message text reaches the subclass, and getMessage may return null.
        _onError(e.getMessage());
    }

    protected abstract void _onError(String message);

    protected abstract void _onNext(T t);

}
