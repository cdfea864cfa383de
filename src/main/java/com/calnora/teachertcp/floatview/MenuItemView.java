/*
 * Builds a vertical, centered view for one menu item, with its icon above its label and 8 dp of
 * padding on each side. It keeps the item so callers can still read the original label, and it can
 * change the text shown without changing the item.
 */
package com.calnora.teachertcp.floatview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnora.teachertcp.utils.DensityUtils;

/**
 * 菜单项的视图：图标在上，文字在下；点击交给菜单项的回调
 */
public class MenuItemView extends LinearLayout {

    /**
     * Kept so callers can reach the item, and its original label, behind this view.
     */
    private MenuItem mMenuItem;
    /**
     * Kept so setLabelText and getLabelText can reach the label after construction.
     */
    private TextView mLabel;

    public MenuItemView(Context context, MenuItem menuItem) {
        super(context);
        mMenuItem = menuItem;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The padding is converted from dp so it keeps the same physical size on every screen
        // density.
        int padding = DensityUtils.dp2px(context, 8);
        setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageResource(menuItem.getIcon());
        addView(icon);
        mLabel = new TextView(context);
        mLabel.setText(menuItem.getLabel());
        mLabel.setTextColor(menuItem.getTextColor());
        // A size given without a unit is taken as sp, so the label follows the user's font scale.
        mLabel.setTextSize(12);
        addView(mLabel);

        // The child views set no click listener of their own, so a tap on the icon or the label
        // reaches this listener.
        setOnClickListener(menuItem.getOnClickListener());
    }

    public MenuItem getMenuItem() {
        return mMenuItem;
    }

    /**
     * 只改显示的文字，getMenuItem().getLabel() 不变
     */
    public void setLabelText(String text) {
        mLabel.setText(text);
    }

    /**
     * Returns the text now on screen, which may differ from the item's label after setLabelText.
     */
    public String getLabelText() {
        return mLabel.getText().toString();
    }
}
