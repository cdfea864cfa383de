/*
 * Toolbar overlay for the tagging screen. It inflates sketch_control_view, then routes the undo,
 * rotate and pen buttons and a group of ColorRadioButtons to one SketchControlViewCallBack. Events
 * are forwarded only while a callback is set. Color selection lives in each button's own isCheck
 * flag; both the group's checked-change listener and setStrokeColor rewrite that flag on every
 * child and then invalidate the children. setCurrentMode compares the new mode with
 * TaggingView.EDIT_PHOTO to decide whether the brush panel slides out or back in.
 */
package com.calnora.teachertcp.tagging;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.calnora.R;

public class TaggingControlView extends RelativeLayout {
    //按钮区控件
    private Button mUndo;
    private Button mRotate;
    private Button mPen;
    private LinearLayout mllOptions;

    //画笔区控件
    private RelativeLayout mrlDrawsBackground;
    private RadioGroup mrgDraws;
    private RadioButton mRedButton;

    public int getCurrentMode() {
        return currentMode;
    }

    // 当前模式，模式2时隐藏画笔区
    private int currentMode;
    /**
     * currentMode starts at the int default 0, so a first call that passes 0 returns here and runs
     * no animation. The same early return stops repeated calls from replaying the slide.
     */
    public void setCurrentMode(int currentMode) {
        if (currentMode == this.currentMode) {
            return;
        }
        this.currentMode = currentMode;
        if (this.currentMode == TaggingView.EDIT_PHOTO) {
            // In EDIT_PHOTO the panel moves down by its own height while fading from 1 to 0 over
            // 500 ms. Before the panel has been laid out, getHeight returns 0, so only the fade is
            // seen.
            TranslateAnimation mAnimation = new TranslateAnimation(0.0f,
                    0.0f, 0.0f, mrlDrawsBackground.getHeight());
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1,0);
            mAnimation.setDuration(500);
            mAlphaAnimation.setDuration(500);
            // Passing true makes both animations share the set's interpolator.
            AnimationSet aniSet=new AnimationSet(true);
            aniSet.addAnimation(mAnimation);
            aniSet.addAnimation(mAlphaAnimation);
            mrlDrawsBackground.startAnimation(aniSet);
            mrlDrawsBackground.setVisibility(View.GONE);
            mPen.setBackground(btn_photograph_pen);
        } else {
            // Any other mode reverses the animation: the panel rises from one panel height below
            // into place and fades in, and the pen button shows its pressed background.
            TranslateAnimation mAnimation = new TranslateAnimation(0.0f,
                    0.0f, mrlDrawsBackground.getHeight(), 0.0f);
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(0,1);
            mAnimation.setDuration(500);
            mAlphaAnimation.setDuration(500);
            AnimationSet aniSet=new AnimationSet(true);
            aniSet.addAnimation(mAnimation);
            aniSet.addAnimation(mAlphaAnimation);
            mrlDrawsBackground.startAnimation(aniSet);
            mrlDrawsBackground.setVisibility(View.VISIBLE);
            mPen.setBackground(btn_photograph_pen_pressed);
        }

    }

    //图片
    private Drawable btn_photograph_pen_pressed;
    private Drawable btn_photograph_pen;

    /**
     * These are ARGB strings. setStrokeColor matches them by exact, case-sensitive equality, and
     * the index it finds selects the radio child at the same position in mrgDraws.
     */
    private String[] colors = {"#FF000000", "#FFFFFF00", "#FF2981EE", "#FF30B330", "#FFEC3838"};

    public TaggingControlView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TaggingControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TaggingControlView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Inflating with a null root means the layout root's own layout attributes are not applied;
     * addView then attaches the root with this RelativeLayout's default params. The child views
     * are looked up before the listeners that use them are attached.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.sketch_control_view, null);
        //按钮区的初始化
        mRotate = (Button) view.findViewById(R.id.btn_imageA_rotate);
        mPen = (Button) view.findViewById(R.id.btn_imageA_pen);
        mUndo = (Button) view.findViewById(R.id.btn_imageA_undo);
        mllOptions = (LinearLayout) view.findViewById(R.id.ll_imageA_options);
        //画笔区的初始化
        mrlDrawsBackground = (RelativeLayout) view.findViewById(R.id.rl_draws_background);
        mrgDraws = (RadioGroup) view.findViewById(R.id.rg_imageA_draws);

        //图片的初始化
        btn_photograph_pen_pressed = context.getResources().getDrawable(R.drawable.btn_photograph_pen_pressed);
        btn_photograph_pen = context.getResources().getDrawable(R.drawable.btn_photograph_pen);

        //事件控制
        initListener();

        addView(view);
    }

    //点击、监听回调事件的初始化
    public TaggingControlView.SketchControlViewCallBack mSketchControlViewCallBack;

    private void initListener() {

        //防止点击穿透
        mrlDrawsBackground.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        mRotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSketchControlViewCallBack != null) {
                    mSketchControlViewCallBack.onRotate();
                }
            }
        });
        //按钮的监听回调事件
        mUndo.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mSketchControlViewCallBack == null) {
                    return false;
                }
                mSketchControlViewCallBack.onClear();
                return true;
            }
        });

        mUndo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSketchControlViewCallBack != null) {
                    mSketchControlViewCallBack.onUndo();
                }
            }
        });

        mPen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSketchControlViewCallBack != null) {
                    mSketchControlViewCallBack.onPen();
                }

            }
        });

        //颜色切换按钮的监听回调事件
        mrgDraws.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                int color;
                for (int i = 0; i < mrgDraws.getChildCount(); i++) {
                    ColorRadioButton rb = (ColorRadioButton) mrgDraws.getChildAt(i);
                    if (rb.getId() != checkedId) {
                        rb.setCheck(false);
                    } else {
                        rb.setCheck(true);
                    }
                }
                for (int i = 0; i < mrgDraws.getChildCount(); i++) {
                    ColorRadioButton rb = (ColorRadioButton) mrgDraws.getChildAt(i);
                    rb.invalidate();
                    if (rb.isCheck()) {
                        color = rb.getColor();
                        if (mSketchControlViewCallBack != null) {
                            mSketchControlViewCallBack.onCheckColor(color);
                        }
                    }
                }

            }
        });


    }

    /**
     * onCheckColor receives the chosen button's inner_color value as an int.
     */
    public interface SketchControlViewCallBack {
        public void onClear();

        public void onUndo();

        public void onPen();

        public void onRotate();

        public void onCheckColor(int color);
    }
    //回调
    public void setSketchControlViewCallBack(TaggingControlView.SketchControlViewCallBack sketchControlViewCallBack) {
        mSketchControlViewCallBack = sketchControlViewCallBack;
    }
    //数据设置
    public void setStrokeColor(String strokeColor){
        int checkNum = 0;
        for (int i=0; i<colors.length; i++){
            if (colors[i].equals(strokeColor)){
                checkNum = i;
                i = colors.length;
            }
        }
        for (int i = 0; i < mrgDraws.getChildCount(); i++) {
            ColorRadioButton rb = (ColorRadioButton) mrgDraws.getChildAt(i);
            if ( i == checkNum){
                rb.setCheck(true);
            } else {
                rb.setCheck(false);
            }
        }
        // Children are invalidated only after all flags have been rewritten, so no button is
        // repainted with a stale flag.
        for (int i = 0; i < mrgDraws.getChildCount(); i++) {
            ColorRadioButton rb = (ColorRadioButton) mrgDraws.getChildAt(i);
            rb.invalidate();
        }
    }


}
