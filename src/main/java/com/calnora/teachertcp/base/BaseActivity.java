/*
 * Base screen class that gives every activity extending it a presenter and model, a shared title
 * bar, EventBus registration and keyboard dismissal. onCreate runs a fixed order: drop a duplicate
 * launcher start, register with AppManager, create the RxManager, set the layout, register with
 * EventBus, build the header, resolve the presenter and model, then call initPresenter, initView
 * and initData. Because of that order, subclasses can rely on views and header fields existing by
 * initView. onDestroy unwinds it: it unsubscribes stored subscriptions, leaves AppManager,
 * unregisters EventBus, clears the RxManager and destroys the presenter.
 */
package com.calnora.teachertcp.base;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.base.baserx.RxManager;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.TUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * A subclass names its presenter and model types as T and E. onCreate asks TUtil for them by
 * position: 0 for the presenter, 1 for the model.
 */
public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends AppCompatActivity {

    /**
     * 头部按钮标志（左、中、右和对应位置的样式）
     */
    protected final static int HEAD_LEFT = 1;
    /**
     * The values 1, 2 and 3 are what setHeader's which argument is compared against. Any other
     * value matches no case and changes nothing.
     */
    protected final static int HEAD_CENTRE = 2;
    protected final static int HEAD_RIGHT = 3;

    /**
     * 头部控件
     **/
    protected View headerView;
    /**
     * headR is null when the content layout has no layout_head_R, and then every header field
     * below stays null too. This is why each header method checks headR before touching them.
     */
    protected RelativeLayout headR;
    protected LinearLayout ll_left;
    protected LinearLayout ll_centre;
    protected LinearLayout ll_right;
    protected ImageView iv_left;
    protected ImageView iv_centre;
    protected ImageView iv_right;
    protected TextView tv_left;
    protected TextView tv_centre;
    protected TextView tv_right;

    public T mPresenter;
    public E mModel;
    public RxManager mRxManager;

    protected FragmentManager fm;
    protected Bundle savedInstanceState;
    protected Intent extraIntent;
    protected AppCompatActivity activity = this;
    /**
     * Subclasses add their subscriptions here, and onDestroy unsubscribes each one. The list
     * itself is never cleared.
     */
    protected ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();


    /**
     * Static, so one value is shared by all subclasses. Each onCreate overwrites it with its own
     * simple class name, so it names the most recently created activity, not necessarily the one
     * that is logging.
     */
    protected static String TAG;

    /**
     * 该Activity的操控对象
     */
    private ActivityManager activityManager;


    /**
     * 返回布局资源id
     */
    protected abstract int getContentView();

    /**
     * 初始化View的代码写在这个方法中
     */
    protected abstract void initView();

    /**
     * Runs last in onCreate, after initView, so any view references set there are already
     * available.
     */
    protected abstract void initData();
    /**
     * 初始化Presenter
     */
    protected abstract void initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        Log.i(TAG, "onCreate: ");
        //初始化activityManager
        activityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        extraIntent = getIntent();
        //判断当前activity是不是所在任务栈的根
        if (!isTaskRoot()) {
            String action = extraIntent.getAction();
            if (extraIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Registration comes after the duplicate check, so finished duplicates never join
        // AppManager. onDestroy still calls removeActivity for them, inside a try.
        AppManager.I().addActivity(this);

        mRxManager = new RxManager();
        beforeSetContentView();
        // The layout must be set before initHeader, because initHeader searches this content for
        // layout_head_R.
        setContentView(getContentView());
        EventBus.getDefault().register(this);
        //初始化头部
        initHeader();

        this.fm = this.getSupportFragmentManager();
        // mContext is set before initPresenter runs, so the presenter already holds its activity
        // there. The null check only covers the presenter; mModel is used as TUtil returns it.
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getT(this, 1);
        if (this.mPresenter != null) {
            this.mPresenter.mContext = this;
        }
        this.initPresenter();

        this.initView();
        initData();
    }

    protected void initHeader()
    {
        //头部容器
        headR = (RelativeLayout)findViewById(R.id.layout_head_R);
        if(headR!=null) {
            // The header is inflated without a parent and then added to headR after clearing it.
            // Calling initHeader again therefore replaces the header rather than stacking a second
            // one.
            headerView = getLayoutInflater().inflate(R.layout.layout_head, null);

            ll_left = (LinearLayout) headerView.findViewById(R.id.head_leftshow);
            iv_left = (ImageView) headerView.findViewById(R.id.head_leftimage);
            tv_left = (TextView) headerView.findViewById(R.id.head_lefttext);

            ll_centre = (LinearLayout) headerView.findViewById(R.id.head_centershow);
            iv_centre = (ImageView) headerView.findViewById(R.id.head_centerimage);
            tv_centre = (TextView) headerView.findViewById(R.id.head_centertext);

            ll_right = (LinearLayout) headerView.findViewById(R.id.head_rightshow);
            iv_right = (ImageView) headerView.findViewById(R.id.head_rightimage);
            tv_right = (TextView) headerView.findViewById(R.id.head_righttext);

            headR.removeAllViews();
            headR.addView(headerView);
        }
    }

    /**
     * Called after mRxManager exists and before setContentView. This is the point where window
     * features that must precede content can still be requested.
     */
    protected void beforeSetContentView() {
    }


    @Subscribe
    public void onEventMainThread(Order order) {
    }

    protected void afterSetContentView() {

    }

    /**
     * The cast is unchecked, and the type comes from the assignment target. A view of another type
     * therefore fails with ClassCastException at the caller, and an id not in the layout gives
     * null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {

        return (T) findViewById(id);
    }


    @Override
    public void onResume() {
        if (activity != null) {
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        //取消订阅
        if (!CheckDataUtils.isEmpty(subscriptions)) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
        }

        // A failure in AppManager is logged and swallowed, so EventBus unregistering, presenter
        // teardown and super.onDestroy still run.
        try {
            AppManager.I().removeActivity(this);
        } catch (Exception e) {
            LSUtil.EPrint(e);
        }

        //解除注册的EventBus
        EventBus.getDefault().unregister(this);

        // onCreate可能在创建mRxManager之前就已finish
        if (mRxManager != null) {
            mRxManager.clear();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();//彻底解除M层连接
        }

        super.onDestroy();
    }

    /**
     * 头部设置
     * @param which Left/Right/Centre
     * @param imageResourceId
     * @param listener
     */
    public void setHeader(int which,int imageResourceId,View.OnClickListener listener) {
        // An image id of 0 leaves the slot untouched. A null listener keeps whatever listener was
        // set earlier. The method only ever makes a slot visible and never hides one.
        if(imageResourceId!=0 && headR!=null) {
            switch (which) {
                case HEAD_LEFT://左
                    iv_left.setVisibility(View.VISIBLE);
                    iv_left.setImageResource(imageResourceId);
                    if (listener != null) ll_left.setOnClickListener(listener);
                    break;
                case HEAD_CENTRE://中间
                    iv_centre.setVisibility(View.VISIBLE);
                    iv_centre.setImageResource(imageResourceId);
                    if (listener != null) ll_centre.setOnClickListener(listener);
                    break;
                case HEAD_RIGHT://右
                    iv_right.setVisibility(View.VISIBLE);
                    iv_right.setImageResource(imageResourceId);
                    if (listener != null) ll_right.setOnClickListener(listener);
                    break;
            }
        }
    }

    public void setHeader(int which,String textStringValue,View.OnClickListener listener) {

        // Null or empty text is skipped. For example, setHeader(HEAD_RIGHT, "Save", l) shows
        // tv_right with Save and binds l to the whole ll_right container, not just the text.
        if(!CheckDataUtils.isEmpty(textStringValue) && headR!=null) {
            switch (which) {
                case HEAD_LEFT://左
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText(textStringValue);
                    if (listener != null) ll_left.setOnClickListener(listener);
                    break;
                case HEAD_CENTRE://中间
                    tv_centre.setVisibility(View.VISIBLE);
                    tv_centre.setText(textStringValue);
                    if (listener != null) ll_centre.setOnClickListener(listener);
                    break;
                case HEAD_RIGHT://右
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right.setText(textStringValue);
                    if (listener != null) ll_right.setOnClickListener(listener);
                    break;
            }
        }
    }

    //默认返回键
    public void setDefaultBack()
    {
        if(headR!=null) {
            iv_left.setVisibility(View.VISIBLE);
            iv_left.setImageResource(R.drawable.backarrow);
            // The click calls onBackPressed, so a subclass that overrides onBackPressed also
            // changes what this arrow does.
            ll_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    //默认返回键
    public void setDefaultBack(View.OnClickListener listener)
    {
        if(headR!=null) {
            iv_left.setVisibility(View.VISIBLE);
            iv_left.setImageResource(R.drawable.backarrow);
            // With a null listener the arrow is shown, but this call attaches no click handler to
            // it.
            if(listener!=null) ll_left.setOnClickListener(listener);
        }
    }

    public void setDefaultBackCentreString(String centreString)
    {
        if(headR!=null) {
            setDefaultBack();
            setHeader(HEAD_CENTRE, centreString, null);
        }
    }

    public void setCentreString(String centreString)
    {
        if(headR!=null) {
            setHeader(HEAD_CENTRE, centreString, null);
        }
    }

    public void setCentreString(int centreString)
    {
        if(headR!=null) {
            // The int is a string resource id resolved through getString. An id that is not a
            // string resource throws before setHeader is reached.
            setHeader(HEAD_CENTRE, getString(centreString), null);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isPress = false;
        // Keyboard hiding is checked only on the first touch of a gesture, so a drag that ends
        // outside the field does not close it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v cannot be null here, because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Down events take the normal Activity path, which also fires onUserInteraction. The
            // keyboard is hidden first, but the tap still reaches its target.
            return super.dispatchTouchEvent(ev);
        }
        // Other actions repeat Activity's own dispatch order, window first and then onTouchEvent.
        // An exception thrown during it is logged, and the event is reported as unhandled instead
        // of crashing.
        try {
            if (getWindow().superDispatchTouchEvent(ev)) {
                isPress = true;
            } else {
                isPress = onTouchEvent(ev);
            }
        } catch (Exception e) {
            LSUtil.EPrint(e);
        }
        return isPress;
    }

    /**
     * 判定键盘是否应该隐藏，即如果点击的View不是输入框，就隐藏键盘
     *
     * @param v
     * @param event
     * @return
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; a null focus or any other view keeps the
        // keyboard as it is.
        if (v != null && (v instanceof EditText))

        {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside. For a field
            // at left 100, top 200, size 300 by 50, a touch at (150, 220) is inside and returns
            // false. A touch at (50, 220), or at (100, 220) on the left edge, returns true.
            if (event.getX() > left && event.getX() < right

                    && event.getY() > top && event.getY() < bottom)

            {

                return false;
            } else

            {

                return true;
            }
        }
        return false;
    }
}
