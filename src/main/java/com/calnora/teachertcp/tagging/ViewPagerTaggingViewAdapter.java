/*
 * Pager adapter that builds one TaggingView page for each entry in an ImageInfo map keyed by
 * position. Each page tries to decode its image file. If decoding fails, the page retries every
 * 400 ms until the file decodes, then loads the bitmap into the TaggingView and schedules its
 * initial fit. setPrimaryItem records the visible page for getPrimaryItem. A page gets the move
 * listener only if setOnMoveListener was called before that page's bitmap was loaded.
 */
package com.calnora.teachertcp.tagging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnora.R;
import com.calnora.teachertcp.bean.ImageInfo;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.ScreenUtils;

import java.util.HashMap;

public class ViewPagerTaggingViewAdapter extends PagerAdapter {

    private View mCurrentView;//当前显示的View

    public void setOnMoveListener(TaggingView.OnMoveActionListener onMoveActionListener){
        mOnMoveActionListener = onMoveActionListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (View) object;
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    /**
     * getCount is the map's size, so positions run from 0 to size-1. A position with no entry gets
     * null from get, and its page shows no image.
     */
    HashMap<Integer, ImageInfo> images;
    Context context;
    private TaggingView.OnMoveActionListener mOnMoveActionListener;
    private HashMap<Integer, Rect> mRects = new HashMap<Integer, Rect>();
    private int currentView = TaggingView.VIEW_PPT;

    @Override
    public int getCount() {
        return images.size();
    }

    public void clear() {

    }

    public ViewPagerTaggingViewAdapter(Context context, HashMap<Integer, ImageInfo> imageInfo, int currentView) {
        images = imageInfo;
        this.context = context;
        this.currentView = currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is identified by its root view, which instantiateItem returns as the item
        // object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sketchview, container, false);// 初始化viewpager的时候给的一个页面，此方法在每次产生一个并不是一次性产生所有的，随着position的增加而增加
        //获取资源
        final TaggingView mTaggingView = (TaggingView) view.findViewById(R.id.XsketchView_ImageControl_InViewPager);
        final ImageInfo mImageInfo = images.get(position);
        // An image is loaded only when the path is non-null and non-empty; otherwise the page gets
        // just the default setup below.
        if (mImageInfo != null && mImageInfo.getImagePath() != null && !mImageInfo.getImagePath().isEmpty()) { //有图
            final Bitmap mBitmap = BitmapFactory.decodeFile(mImageInfo.getImagePath());

            if (mBitmap == null) {
                waitForSavedBitmap(position, mTaggingView, mImageInfo);
            } else {
                setCurrentImage(mBitmap, mTaggingView, position, mImageInfo);
            }
        }
        // When the file decodes at once, setCurrentImage has already run, and these calls replace
        // its TaggingData with a fresh one and set the mode and stroke type again. A page whose
        // bitmap arrives later gets these settings again from setCurrentImage.
        mTaggingView.setSketchData(new TaggingData());
        mTaggingView.setEditMode(TaggingView.EDIT_PHOTO);
        mTaggingView.setStrokeType(2);
        // The position tag lets a page's view be matched back to its position.
        view.setTag(position);
        container.addView(view);
        return view;
    }

    //图片尚未保存时的情况
    Handler mHandler = new Handler();

    /**
     * Each failed attempt posts the next one, so only one retry is pending per chain. For example,
     * a file that becomes readable 1000 ms after the first attempt fails at 400 ms and 800 ms and
     * decodes at 1200 ms.
     */
    private void waitForSavedBitmap(final int position, final TaggingView mTaggingView, final ImageInfo mImageInfo) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Bitmap mBitmap = BitmapFactory.decodeFile(mImageInfo.getImagePath());

                if (mBitmap == null) {
                    waitForSavedBitmap(position, mTaggingView, mImageInfo);
                } else {
                    setCurrentImage(mBitmap, mTaggingView, position, mImageInfo);
                }
            }
        }, 400);
    }

    //图片保存后setCurrentImage
    private void setCurrentImage(final Bitmap mBitmap, final TaggingView mTaggingView, final int position, final ImageInfo mImageInfo) {

        LSUtil.Le("设置当前图片mBitmap=" + (mBitmap == null));

        // The image number from ImageInfo is passed along with the bitmap. The later calls set up
        // drawing data, view type, edit mode, stroke type and the move listener on the same
        // TaggingView.
        mTaggingView.setImage(mBitmap, mImageInfo.getNumber());
        mTaggingView.setSketchData(new TaggingData());
        mTaggingView.setCurrentView(currentView);
        mTaggingView.setEditMode(TaggingView.EDIT_PHOTO);
        mTaggingView.setStrokeType(2);
        mTaggingView.setOnMoveActionListener(mOnMoveActionListener);
        // Posted so the sizing runs after the current message. The Rect is made once per position
        // and cached in mRects; every new page view of that position is sized with it. The factor
        // uses the screen height minus 20.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Rect mRect = mRects.get(position);
                if (mRect == null) {
                    mRect = new Rect();
                    mRects.put(position, mRect);
                    mRect.set(0, 0, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
                }
                mTaggingView.calculateInitFactor(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context) - 20, mRect);
            }
        });
    }
}
