/*
 * Base fragment that inflates the subclass layout once, gives each created view a fresh RxManager,
 * registers with EventBus, and builds the presenter and model through TUtil. When the layout has
 * R.id.layout_head_R, a HeaderView replaces that container's children, and the setHeader and back
 * methods forward to it. Once the activity exists it calls initPresenter, initView and initData in
 * that order. onDestroy unregisters from EventBus, destroys the presenter and clears the
 * RxManager.
 */
package com.calnora.teachertcp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.calnora.R;
import com.calnora.teachertcp.base.baserx.RxManager;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.TUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragement基类
 */
public abstract class BaseFragment<T extends BasePresenter, E extends BaseModel> extends Fragment implements View.OnClickListener {

    public T mPresenter;
    public E mModel;
    public RxManager mRxManager;
    private RelativeLayout headR;
    private HeaderView headerView;
    protected View rootView;
    private InputMethodManager inputMethodManager;
    public FragmentActivity activity;
    private String TAG;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();
        LSUtil.Ld(TAG);
        // rootView outlives view destruction, so a fragment whose view is created again reuses its
        // first inflated layout and the views found in it.
        if (rootView == null) {
            rootView = inflater.inflate(getContentView(), container, false);
        }
        // A view created again gets new subscriptions, so those of the previous view are cleared.
        if (this.mRxManager != null) {
            this.mRxManager.clear();
        }
        this.mRxManager = new RxManager();
        activity = getActivity();
        // Registration happens here and is undone only in onDestroy, so a view created again for the
        // same fragment must not register it a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A presenter left from an earlier view is destroyed before TUtil.getT builds a new one
        // with index 0; the model uses index 1.
        if (this.mPresenter != null) {
            this.mPresenter.onDestroy();
        }
        this.mPresenter = TUtil.getT(this, 0);
        this.mModel = TUtil.getT(this, 1);
        if (this.mPresenter != null) {
            this.mPresenter.mContext = this.getActivity();
        }
        headR = findView(R.id.layout_head_R);
        if (headR != null) {
            headR.setOnClickListener(this);
            headerView = new HeaderView(getContext(), headR);
            headR.removeAllViews();
            headR.addView(headerView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Runs after onCreateView, so findView and the header already work inside the three init
        // hooks called below.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.initPresenter();
        this.initView();
        this.initData();
    }


    public void onClick(View v) {

    }

    protected abstract int getContentView();


    protected abstract void initView();

    protected abstract void initData();

    public abstract void initPresenter();

    @Subscribe
    public void onEventMainThread(Order order) {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mPresenter != null)
            this.mPresenter.onDestroy();
        this.mRxManager.clear();
        super.onDestroy();
    }

    /**
     * The cast is unchecked, so a wrong target type fails only at the caller's assignment; usable
     * only once rootView exists.
     */
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * The header methods need R.id.layout_head_R in the layout; otherwise headerView stays null.
     */
    public void setHeader(int Which, int Image, View.OnClickListener Listener) {
        headerView.setHeader(Which, Image, Listener);
    }

    public void setHeader(int Which, String Text, View.OnClickListener Listener) {
        headerView.setHeader(Which, Text, Listener);
    }

    public void setDefaultBack() {
        headerView.setDefaultBack();
    }

    public void setDefaultBack(View.OnClickListener Listener) {
        headerView.setDefaultBack(Listener);
    }

    public void setDefaultBackCentreString(String str) {
        headerView.setDefaultBackCentreString(str);
    }

    public void setCentreString(Object text) {
        headerView.setCentreString(text);
    }
}
