/*
 * Holds one floating menu entry. There are no setters, so every value stays as it was passed to
 * the constructor, and MenuItemView reads them to build its view.
 */
package com.calnora.teachertcp.floatview;

import android.view.View;

/**
 * 悬浮菜单的一项：图标、文字（FloatMenuService 按它分派）、文字颜色和点击回调
 */
public class MenuItem {
    /**
     * A drawable resource id, passed to setImageResource.
     */
    private int icon;
    private String label;
    /**
     * A resolved color int, passed straight to setTextColor, not a color resource id.
     */
    private int textColor;
    private View.OnClickListener onClickListener;

    public MenuItem(int icon, String label, int textColor, View.OnClickListener onClickListener) {
        this.icon = icon;
        this.label = label;
        this.textColor = textColor;
        this.onClickListener = onClickListener;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public int getTextColor() {
        return textColor;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
