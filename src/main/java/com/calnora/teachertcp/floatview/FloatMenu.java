/*
 * Builds and shows an overlay window: an icon at the left edge that opens or closes a horizontal
 * row of menu items. The Builder collects the images and items, and build creates the views and
 * window parameters without showing anything. show and hide add and remove the window, guarded by
 * mIsShown. mMenuItems and the row's child views are kept at the same positions by every add and
 * remove. changeHD toggles the quality item's text and posts ChangeHDEvent.
 */
package com.calnora.teachertcp.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnora.teachertcp.bean.event.ChangeHDEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 同屏时的悬浮菜单：贴在屏幕左边的图标，点开后横排显示菜单项（关闭同屏、切换清晰度）。
 * 通过 WindowManager 加在其他应用之上，需要悬浮窗权限。
 */
public class FloatMenu {

    /**
     * The other label that the quality item switches to; Const.SD is the label it starts with.
     */
    private static final String HD = "高清";

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private LinearLayout mRootView;
    private ImageView mLogoView;
    private LinearLayout mMenuLayout;
    private List<MenuItem> mMenuItems = new ArrayList<>();
    private int mLogoRes;
    private int mHideLogoRes;
    private boolean mIsShown;

    @SuppressWarnings("deprecation")
    private FloatMenu(Builder builder) {
        Context context = builder.context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLogoRes = builder.logoRes;
        mHideLogoRes = builder.hideLogoRes;

        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER_VERTICAL);
        mLogoView = new ImageView(context);
        // The loader image shows until the first tap, which replaces it with the expanded or
        // collapsed image.
        mLogoView.setImageResource(builder.loaderRes);
        mRootView.addView(mLogoView);
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mMenuLayout.setBackgroundResource(builder.menuBackgroundRes);
        // The menu row starts hidden, so the first tap expands it.
        mMenuLayout.setVisibility(View.GONE);
        mRootView.addView(mMenuLayout);
        // Builder items are appended in order, each at the current end of the list.
        for (MenuItem item : builder.menuItems) {
            addMenuItem(mMenuItems.size(), item);
        }

        // 点图标展开/收起菜单
        mLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded shows mLogoRes and collapsed shows mHideLogoRes, so a tap flips both
                // the row and the icon.
                if (mMenuLayout.getVisibility() == View.VISIBLE) {
                    mMenuLayout.setVisibility(View.GONE);
                    mLogoView.setImageResource(mHideLogoRes);
                } else {
                    mMenuLayout.setVisibility(View.VISIBLE);
                    mLogoView.setImageResource(mLogoRes);
                }
            }
        });

        mParams = new WindowManager.LayoutParams();
        // Android O and later accept only TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps, and older versions use TYPE_PHONE.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        // A non-focusable window does not take key focus, so key input keeps going to the app
        // underneath.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void show() {
        // Adding a view that is already attached to the WindowManager throws, so a repeated show
        // does nothing.
        if (mIsShown) return;
        mWindowManager.addView(mRootView, mParams);
        mIsShown = true;
    }

    public void hide() {
        // Removing a view that is not attached throws, so hide is a no-op unless the menu is
        // showing.
        if (!mIsShown) return;
        mWindowManager.removeView(mRootView);
        mIsShown = false;
    }

    public boolean isShown() {
        return mIsShown;
    }

    public void destroy() {
        hide();
        // After destroy the object can still be shown again, but the row is empty.
        mMenuLayout.removeAllViews();
        mMenuItems.clear();
    }

    /**
     * Returns the live list; changing it directly would put it out of step with the child views.
     */
    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    public void addMenuItem(int position, int icon, String label, int textColor, View.OnClickListener listener) {
        addMenuItem(position, new MenuItem(icon, label, textColor, listener));
    }

    private void addMenuItem(int position, MenuItem item) {
        // position must be from 0 to the list size, or add throws IndexOutOfBoundsException before
        // any view is added.
        mMenuItems.add(position, item);
        mMenuLayout.addView(new MenuItemView(mMenuLayout.getContext(), item), position);
    }

    public void removeMenuItem(int position) {
        // The item and the view are removed at the same position, so both stay aligned.
        mMenuItems.remove(position);
        mMenuLayout.removeViewAt(position);
    }

    /**
     * 切换清晰度：清晰度项的文字在“标清”“高清”之间切换（显示的是点下去要换成的那一档），
     * 再发 ChangeHDEvent 让录屏按新码率重新开始
     */
    public void changeHD() {
        for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
            // The cast holds because every child of the row is added by addMenuItem as a
            // MenuItemView.
            MenuItemView view = (MenuItemView) mMenuLayout.getChildAt(i);
            // Matches on the item's original label, which stays Const.SD, while the shown text
            // flips: SD becomes HD on one call and returns to SD on the next.
            if (Const.SD.equals(view.getMenuItem().getLabel())) {
                view.setLabelText(Const.SD.equals(view.getLabelText()) ? HD : Const.SD);
            }
        }
        // The event is posted even when no item matched.
        EventBus.getDefault().post(new ChangeHDEvent());
    }

    public static class Builder {
        private Context context;
        private int loaderRes;
        private int logoRes;
        private int hideLogoRes;
        private int menuBackgroundRes;
        private List<MenuItem> menuItems = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        //菜单刚建好时图标显示的图
        public Builder floatLoader(int res) {
            loaderRes = res;
            return this;
        }

        //菜单展开时图标显示的图
        public Builder floatLogo(int res) {
            logoRes = res;
            return this;
        }

        //菜单收起时图标显示的图
        public Builder hideLogo(int res) {
            hideLogoRes = res;
            return this;
        }

        public Builder addMenuItem(int icon, String label, int textColor, View.OnClickListener listener) {
            menuItems.add(new MenuItem(icon, label, textColor, listener));
            return this;
        }

        public Builder menuBackground(int res) {
            menuBackgroundRes = res;
            return this;
        }

        /**
         * Values not set on the Builder stay 0 and are passed to the views as they are.
         */
        public FloatMenu build() {
            return new FloatMenu(this);
        }
    }
}
