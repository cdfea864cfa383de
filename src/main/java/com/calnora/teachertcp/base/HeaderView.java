/*
 * Header bar that inflates R.layout.layout_head into itself and keeps left, centre and right
 * slots, each a LinearLayout with an ImageView and a TextView. Setters pick a slot by HEAD_LEFT,
 * HEAD_CENTRE or HEAD_RIGHT, make its image or text visible and attach an optional click listener.
 * They do nothing while headR is null. BaseFragment creates it with its header container, adds it
 * there and forwards its header calls here.
 */
package com.calnora.teachertcp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnora.R;

public class HeaderView extends RelativeLayout {
    // 位置标识
    public static final int HEAD_LEFT = 1;
    public static final int HEAD_CENTRE = 2;
    public static final int HEAD_RIGHT = 3;

    /**
     * Set only by the first constructor; every setter except cancelHeader checks that it is
     * non-null before touching the slot views.
     */
    protected RelativeLayout headR;
    protected LinearLayout ll_left, ll_centre, ll_right;
    protected ImageView iv_left, iv_centre, iv_right;
    protected TextView tv_left, tv_centre, tv_right;

    protected Context context;

    public TextView getTv_left() {
        return tv_left;
    }

    public TextView getTv_centre() {
        return tv_centre;
    }

    public TextView getTv_right() {
        return tv_right;
    }

    public ImageView getIv_left() {
        return iv_left;
    }

    public ImageView getIv_centre() {
        return iv_centre;
    }

    public ImageView getIv_right() {
        return iv_right;
    }

    public LinearLayout getLl_left() {
        return ll_left;
    }

    public LinearLayout getLl_centre() {
        return ll_centre;
    }

    public LinearLayout getLl_right() {
        return ll_right;
    }

    /**
     * Inflating with attachToRoot true makes the layout a child of this view, so findViewById here
     * finds the slot views; the view does not add itself to headR.
     */
    public HeaderView(Context context, RelativeLayout headR) {
        super(context);
        this.context = context;
        this.headR = headR;
        LayoutInflater.from(context).inflate(R.layout.layout_head, this, true);
        ll_left = ((LinearLayout) findViewById(R.id.head_leftshow));
        iv_left = ((ImageView) findViewById(R.id.head_leftimage));
        tv_left = ((TextView) findViewById(R.id.head_lefttext));

        ll_centre = ((LinearLayout) findViewById(R.id.head_centershow));
        iv_centre = ((ImageView) findViewById(R.id.head_centerimage));
        tv_centre = ((TextView) findViewById(R.id.head_centertext));

        ll_right = ((LinearLayout) findViewById(R.id.head_rightshow));
        iv_right = ((ImageView) findViewById(R.id.head_rightimage));
        tv_right = ((TextView) findViewById(R.id.head_righttext));
    }


    /**
     * Used when the view is inflated from XML: nothing is inflated, and headR and all slot fields
     * stay null, so the setters skip their work.
     */
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Hides the slot's image and text with GONE but keeps their listeners and contents; a Which
     * outside 1 to 3 does nothing. Unlike the setters, it has no headR check.
     */
    public void cancelHeader(int Which) {
        switch (Which) {
            case HEAD_LEFT:
                // //////////////////取消ImageView的设置////////////////////
                iv_left.setVisibility(View.GONE);
                tv_left.setVisibility(View.GONE);
                break;
            case HEAD_CENTRE:
                // //////////////////取消ImageView的设置////////////////////
                iv_centre.setVisibility(View.GONE);
                tv_centre.setVisibility(View.GONE);
                break;
            case HEAD_RIGHT:
                // //////////////////取消ImageView的设置////////////////////
                iv_right.setVisibility(View.GONE);
                tv_right.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Image 0 is treated as no image, so setHeader(HEAD_RIGHT, 0, l) changes nothing. A null
     * listener leaves any earlier listener in place.
     */
    public void setHeader(int Which, int Image, OnClickListener Listener) {
        if (Image != 0 && headR != null) {
            switch (Which) {
                case HEAD_LEFT:
                    // //////////////////开始ImageView的设置////////////////////
                    iv_left.setVisibility(View.VISIBLE);
                    iv_left.setImageResource(Image);
                    if (Listener != null) {
                        iv_left.setOnClickListener(Listener);
                    }
                    break;
                case HEAD_CENTRE:
                    // //////////////////开始ImageView的设置////////////////////
                    iv_centre.setVisibility(View.VISIBLE);
                    iv_centre.setImageResource(Image);
                    if (Listener != null) {
                        // The centre listener goes on the whole LinearLayout, while the left and
                        // right ones go on the image itself.
                        ll_centre.setOnClickListener(Listener);
                    }
                    break;
                case HEAD_RIGHT:
                    // //////////////////开始ImageView的设置////////////////////
                    iv_right.setVisibility(View.VISIBLE);
                    iv_right.setImageResource(Image);
                    if (Listener != null) {
                        iv_right.setOnClickListener(Listener);
                    }
                    break;
            }
        }
    }

    public void setHeader(int Which, String Text, OnClickListener Listener) {
        // Text that CheckDataUtils.isEmpty reports as empty is ignored, so the slot keeps its
        // earlier text and visibility.
        if (!CheckDataUtils.isEmpty(Text) && headR != null) {
            switch (Which) {
                case HEAD_LEFT:
                    // //////////////////开始TextView的设置////////////////////
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText(Text);
                    if (Listener != null) {
                        tv_left.setOnClickListener(Listener);
                    }
                    break;
                case HEAD_CENTRE:
                    // //////////////////开始TextView的设置////////////////////
                    tv_centre.setVisibility(View.VISIBLE);
                    tv_centre.setText(Text);
                    if (Listener != null) {
                        ll_centre.setOnClickListener(Listener);
                    }
                    break;
                case HEAD_RIGHT:
                    // //////////////////开始TextView的设置////////////////////
                    tv_right.setVisibility(View.VISIBLE);
                    // Only the right slot's text is put into the selected state.
                    tv_right.setSelected(true);
                    tv_right.setText(Text);
                    if (Listener != null) {
                        tv_right.setOnClickListener(Listener);
                    }
                    break;
            }
        }

    }

    /**
     * 用户点击返回
     */
    public void setDefaultBack() {

        if (headR != null) {
            iv_left.setVisibility(View.VISIBLE);
            iv_left.setImageResource(R.drawable.backarrow);
            iv_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is looked up through AppManager when the arrow is clicked, not
                    // taken from context, so whichever activity it reports as current at that
                    // moment is finished.
                    AppManager.I().currentActivity().finish();
                }
            });
        }

    }

    /**
     * 自定义触发事件
     */
    public void setDefaultBack(OnClickListener listener) {
        // Shows the back arrow even when listener is null, leaving the earlier click behaviour in
        // place.
        if (headR != null) {
            iv_left.setVisibility(View.VISIBLE);
            iv_left.setImageResource(R.drawable.backarrow);
            if (listener != null) {
                iv_left.setOnClickListener(listener);
            }
        }


    }

    public void setDefaultBackCentreString(String centreString) {
        if (headR != null) {
            // Gives the default back arrow plus centre text in one call; an empty string still
            // shows the arrow.
            setDefaultBack();
            setHeader(HEAD_CENTRE, centreString, null);
        }
    }

    /**
     * 设置中心首页面值
     *
     * @param centreString 可以是int string 类型值
     */
    public void setCentreString(Object centreString) {
        // A String goes to the text overload; an Integer is unboxed and used as an image resource
        // id, so 0 is ignored; any other type, including null, does nothing.
        if (headR != null) {
            if (centreString instanceof String) {
                setHeader(HEAD_CENTRE, (String) centreString, null);
            } else if (centreString instanceof Integer) {
                setHeader(HEAD_CENTRE, (Integer) centreString, null);
            }
        }
    }

}
