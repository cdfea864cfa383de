/*
 * Base fragment that inflates a subclass-supplied layout, puts a HeaderView into its header
 * container when the layout has one, and registers itself with EventBus in onCreateView. In
 * onActivityCreated it caches the host OtherBaseActivity and the input method manager, then calls
 * initView and initData in that order, so both may rely on those fields and on parentView. Between
 * onResume and onStop a touch listener on the host activity hides the soft keyboard when a press
 * lands outside the focused EditText. onDestroy unregisters from EventBus and unsubscribes every
 * Subscription that subclasses stored in subscriptions.
 */
package com.calnora.teachertcp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnora.R;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public abstract class OtherBaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned the concrete class's simple name each time onCreateView runs.
     */
    protected static String TAG;
    /**
     * Null until onActivityCreated; the touch listener and onResume/onStop check it before use.
     */
    protected OtherBaseActivity activity;
    protected InputMethodManager inputMethodManager;
    protected boolean isServiceRunning = false;
    protected View parentView;
    /**
     * The single view currently marked selected through setSelected, or null before its first
     * call.
     */
    protected View selectView;
    protected Random mRandom = new Random();
    /**
     * Subclasses add their Rx subscriptions here; onDestroy unsubscribes each one.
     */
    protected ArrayList<Subscription> subscriptions = new ArrayList<>();
    private RelativeLayout headR;
    /**
     * Created only when the inflated layout contains layout_head_R, so the header methods below
     * need that container to exist.
     */
    private HeaderView headerView;

    /**
     * Layout resource id inflated by onCreateView.
     */
    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void initData();

    public abstract void onClick(View v);

    /**
     * 范围性的事件
     **/
    @Subscribe
    public void onEventMainThread(Order order) {

    }

    /**
     * Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view has
     * focus; otherwise hides the keyboard through the focused view's window token. Uses the cached
     * inputMethodManager, so call it only after onActivityCreated.
     */
    protected void hideSoftKeyboard() {
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
        }
    }

    protected void showSoftKeyboard(View view) {
        // Takes its own manager from the view's context, so unlike hideSoftKeyboard it does not
        // depend on onActivityCreated having run.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Keeps one selected view at a time: after setSelected(A) then setSelected(B), A is unselected
     * and B is selected.
     */
    protected void setSelected(View view) {
        if (selectView != null) {
            selectView.setSelected(false);
        }
        view.setSelected(true);
        selectView = view;
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, and an unknown id yields null. Needs parentView, so only valid from
        // onCreateView on.
        return (T) parentView.findViewById(id);
    }

    protected TextView findTextView(int id) {
        return (TextView) parentView.findViewById(id);
    }

    protected EditText findEditTextView(int id) {
        return (EditText) parentView.findViewById(id);
    }

    protected ImageView findImageView(int id) {
        return (ImageView) parentView.findViewById(id);
    }

    /**
     * Routes clicks on every given view to this fragment's abstract onClick; a null element in the
     * array would throw.
     */
    protected void setListener(View... views) {
        if (views != null) {
            for (View it : views) {
                it.setOnClickListener(this);
            }
        }
    }

    /**
     * This and the header methods below forward to headerView, which stays null when the layout
     * has no layout_head_R.
     */
    public void setBackground(int colorValue) {
        headerView.setBackgroundColor(colorValue);
    }

    public void setHeader(int which, int imageResourceId, View.OnClickListener listener) {
        headerView.setHeader(which, imageResourceId, listener);
    }

    public void setHeader(int which, String textStringValue, View.OnClickListener listener) {
        headerView.setHeader(which, textStringValue, listener);
    }

    public void setDefaultBack() {
        headerView.setDefaultBack();
    }

    public void setDefaultBack(View.OnClickListener listener) {
        headerView.setDefaultBack(listener);
    }

    public void setDefaultBackCentreString(String centerString) {
        headerView.setDefaultBackCentreString(centerString);
    }

    public void setCentreString(Object centerString) {
        headerView.setCentreString(centerString);
    }

    /**
     * True only when v is an EditText and the touch falls outside its window bounds. Example:
     * EditText at left 100, top 200, size 300×50 covers x 100–400 and y 200–250; a touch at (50,
     * 220) returns true. Bounds are exclusive, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Registered with the host activity in onResume and removed in onStop, so it only receives
     * touches while this fragment is resumed.
     */
    private OtherBaseActivity.MyTouchListener mTouchListener = new OtherBaseActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent ev) {
            if (activity == null)
                return;
            // 处理手势事件
            switch (ev.getAction()) {
                // Only the press of a gesture is checked, so the keyboard is hidden at most once
                // per gesture.
                case MotionEvent.ACTION_DOWN:
                    View v = activity.getCurrentFocus();
                    if (isShouldHideInput(v, ev)) {
                        hideSoftKeyboard();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // EventBus and subscription cleanup happen in onDestroy, not here, so they survive a view
        // recreation.
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();
        // onCreateView runs again each time the view is recreated while this instance may still be
        // registered, and registering twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // attachToRoot is false; the container only supplies layout parameters and the fragment
        // manager attaches the view.
        parentView = inflater.inflate(getContentView(), container, false);
        headR = findView(R.id.layout_head_R);
        if (headR != null) {
            headR.setOnClickListener(this);
            // HeaderView is built from headR before the container's children are removed, then
            // becomes its only child.
            headerView = new HeaderView(getContext(), headR);
            headR.removeAllViews();
            headR.addView(headerView);
        }
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an OtherBaseActivity, otherwise this cast throws.
        activity = (OtherBaseActivity) getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        if (activity != null) {
            activity.registerMyTouchListener(mTouchListener);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (activity != null) {
            activity.unRegisterMyTouchListener(mTouchListener);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Guarded because EventBus throws on unregistering an object that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!CheckDataUtils.isEmpty(subscriptions)) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
        }
        super.onDestroy();
    }
}
