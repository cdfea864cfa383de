package com.calnora.teachertcp.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnora.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base activity. Subclasses supply the layout id through getContentView, then build views in
 * initView and load data in initData, both from onCreate. Clicks on views given to setListener
 * arrive in viewOnClick unless the subclass overrides onClick.
 */
public abstract class OtherBaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();
    protected OtherBaseActivity activity = this;
    /**
     * Null when the layout has no layout_head_R; the header setters need it.
     */
    protected HeaderView headerView;
    private RelativeLayout headR;
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * 触摸事件监听（Fragment 用来在点击输入框外时收起键盘）
     */
    public interface MyTouchListener {
        void onTouchEvent(MotionEvent ev);
    }

    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected void viewOnClick(int viewID) {
    }

    @Override
    public void onClick(View v) {
        viewOnClick(v.getId());
    }

    /**
     * 范围性的事件
     **/
    @Subscribe
    public void onEventMainThread(Order order) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the header's back arrow finishes the
        // activity on top.
        AppManager.I().addActivity(this);
        setContentView(getContentView());
        EventBus.getDefault().register(this);
        headR = findView(R.id.layout_head_R);
        if (headR != null) {
            headR.setOnClickListener(this);
            headerView = new HeaderView(this, headR);
            headR.removeAllViews();
            headR.addView(headerView);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppManager.I().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    /**
     * 点击交给 onClick
     */
    protected void setListener(View... views) {
        for (View it : views) {
            it.setOnClickListener(this);
        }
    }

    public void setHeader(int which, int imageResourceId, View.OnClickListener listener) {
        headerView.setHeader(which, imageResourceId, listener);
    }

    public void setHeader(int which, String textStringValue, View.OnClickListener listener) {
        headerView.setHeader(which, textStringValue, listener);
    }

    public void setDefaultBackCentreString(String centerString) {
        headerView.setDefaultBackCentreString(centerString);
    }
}
