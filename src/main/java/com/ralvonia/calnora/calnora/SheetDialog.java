/*
 * Builds a bottom-anchored action-sheet dialog made of text rows. builder() must be called first,
 * because it creates the Dialog and finds the views that setTitle, setCancelable,
 * setCanceledOnTouchOutside and show all use. addSheetItem collects row labels and optional
 * colours; show() clears the content layout, turns each item into a row whose background depends
 * on its position, and then displays the dialog. Tapping a row passes its 1-based position and its
 * text to the listener, if one is set, and always dismisses the dialog.
 */
package com.ralvonia.calnora.calnora;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnora.teachertcp.base.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class SheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    private ImageView imgTitleLine;
    /**
     * This flag only ever becomes true, through setTitle. It decides which background set
     * setSheetItems gives the rows.
     */
    private boolean showTitle = false;
    private List<SheetItem> sheetItemList;
    private OnSheetItemClickListener onSheetItemClickListener;
    private Handler mHandler;

    public SheetDialog(Context context) {
        this.context = context;
    }

    public SheetDialog(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    /**
     * The sheet view is inflated with no parent and given a minimum width of AppManager.screenW,
     * so it spans the screen width.
     */
    @SuppressLint("InflateParams")
    public SheetDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_sheet, null);

        // 设置Dialog最小宽度为手机屏幕宽度
        view.setMinimumWidth(AppManager.screenW);

        // 获取自定义Dialog布局中的控件
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        imgTitleLine = (ImageView) view.findViewById(R.id.title_line);
        lLayout_content = (LinearLayout) view
                .findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cancel text only dismisses the dialog; no listener callback is made.
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.SheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // LEFT|BOTTOM gravity with x and y set to 0 pins the window to the bottom-left corner, and
        // the minimum width stretches it across.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * * 设置标题
     */
    public SheetDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        imgTitleLine.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    /**
     * * 设置Dialog是否可以被关闭
     *
     * @param cancel  true表示可关闭，false反之
     */
    public SheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * * 设置点击屏幕外是否可以关闭Dialog
     *
     *  @param cancel
     *            true表示可关闭，false反之
     */
    public SheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * * 添加菜单项
     *
     *  @param strItem
     *            菜单项文本
     */
    public SheetDialog addSheetItem(String strItem) {
        // The list is created on first use. Duplicate labels are kept as separate rows, and a null
        // colour later means the default grey.
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
        }
        sheetItemList.add(new SheetItem(strItem, null));
        return this;
    }
    public SheetDialog addSheetItem(String strItem, String color) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<>();
        }
        sheetItemList.add(new SheetItem(strItem, color));
        return this;
    }

    /**
     * * 动态添加菜单项
     */
    @SuppressWarnings("deprecation")
    private void setSheetItems() {
        // With no items, no rows are added and the dialog shows only its title and cancel parts.
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            return;
        }
        int size = sheetItemList.size();
        // 添加条目过多的时候控制高度
        if (size >= 7) {
            LayoutParams params = (LayoutParams) sLayout_content
                    .getLayoutParams();
            params.height = AppManager.screenH / 2;
            sLayout_content.setLayoutParams(params);
        }

        // 循环添加条目
        for (int i = 1; i <= size; i++) {
            final int index = i;
            SheetItem sheetItem = sheetItemList.get(i - 1);
            String strItem = sheetItem.name;
            String color = sheetItem.color;

            TextView textView = new TextView(context);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(strItem);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);

            // 背景图片
            if (size == 1) {
                if (showTitle) {
                    textView.setBackgroundResource(R.drawable.bg_btn_sheet_bottom_selector);
                } else {
                    textView.setBackgroundResource(R.drawable.bg_btn_sheet_single_selector);
                }
            } else {
                if (i > 1) {
                    // A 0.5 dp divider is added before every row except the first, so n rows get n
                    // - 1 lines.
                    ImageView line = new ImageView(context);
                    line.setBackgroundResource(R.drawable.shape_sheetdialog_line);
                    LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(0.5f));
                    line.setLayoutParams(lineParams);
                    lLayout_content.addView(line);
                }
                if (showTitle) {
                    if (i >= 1 && i < size) {
                        textView.setBackgroundResource(R.drawable.bg_btn_sheet_middle_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.bg_btn_sheet_bottom_selector);
                    }
                } else {
                    if (i == 1) {
                        textView.setBackgroundResource(R.drawable.bg_btn_sheet_top_selector);
                    } else if (i < size) {
                        textView.setBackgroundResource(R.drawable.bg_btn_sheet_middle_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.bg_btn_sheet_bottom_selector);
                    }
                }
            }

            // 字体颜色
            if (color == null) {
                // Rows without a colour use opaque grey 0xff4e4e4e. A given colour goes through
                // Color.parseColor, which throws IllegalArgumentException for a string it cannot
                // parse.
                textView.setTextColor(0xff4e4e4e);
            } else {
                textView.setTextColor(Color.parseColor(color));
            }

            // 高度
            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 45 dp to pixels with rounding: density 2.0 gives 90.5, truncated to 90, and
            // 1.5 gives 68.
            int height = (int) (45 * scale + 0.5f);
            textView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, height));

            // 点击事件
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (onSheetItemClickListener != null) {
                        // The listener is optional and receives the 1-based index and the row's
                        // text. The dialog is dismissed either way.
                        onSheetItemClickListener.onClick(index, strItem);
                    }
                    dialog.dismiss();
                }
            });

            lLayout_content.addView(textView);
        }
    }

    /**
     * 设置条目布局
     */
    public class SheetItem {
        String name;
        String color;

        public SheetItem(String name, String color) {
            this.name = name;
            this.color = color;
        }
    }

    /**
     * * 设置条目点击事件监听器
     *
     * @param onSheetItemClickListener 点击事件监听器
     */
    public SheetDialog setOnSheetItemClickListener(OnSheetItemClickListener onSheetItemClickListener) {
        this.onSheetItemClickListener = onSheetItemClickListener;
        return this;
    }

    /**
     * * 点击事件监听器接口
     *
     */
    public interface OnSheetItemClickListener {
        /**
         * which is 1-based: the first added item is reported as 1.
         */
        void onClick(int which, String strItem);
    }

    /**
     * * 显示Dialog
     */
    public void show() {
        // The content layout is cleared first, so a second show() does not append the items again.
        lLayout_content.removeAllViews();
        // Rows are built here rather than in addSheetItem, so items and the title set before
        // show() are all reflected.
        setSheetItems();
        dialog.show();
    }
}
