/*
 * Shows a pager of images or slides that the user can annotate, and mirrors their actions to the
 * TCP peer: page changes, rotation, pan and zoom, ink strokes, undo, clear, pen colour and edit
 * mode. Each new intent makes getCurrentImage rebuild imgUrls from a JSON list that SPUtils stores
 * under "imageSave", and the adapter reads that same map. Local gestures from the
 * TaggingControlView and from the adapter's move listener become outgoing orders. Incoming orders
 * reach onEventMainThread and apply the same changes to the pager's primary TaggingView, which
 * getTaggingView looks up on every call. Mode changes wait for that view by polling on mHandler,
 * and onDestroy reports a PhotoShare status of 0, removes the saved list and cancels any pending
 * poll.
 */
package com.calnora.teachertcp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnora.R;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.UdpClient;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseActivity;
import com.calnora.teachertcp.bean.ClosePhotoShare;
import com.calnora.teachertcp.bean.ImageInfo;
import com.calnora.teachertcp.bean.InkDrawClearAll;
import com.calnora.teachertcp.bean.InkDrawEnd;
import com.calnora.teachertcp.bean.InkDrawMouseMove;
import com.calnora.teachertcp.bean.InkDrawPenColor;
import com.calnora.teachertcp.bean.InkDrawStart;
import com.calnora.teachertcp.bean.InkDrawUndo;
import com.calnora.teachertcp.bean.MoveOrder;
import com.calnora.teachertcp.bean.PhotoLoad;
import com.calnora.teachertcp.bean.PhotoModeSwitch;
import com.calnora.teachertcp.bean.RotateOrder;
import com.calnora.teachertcp.bean.StatusOrder;
import com.calnora.teachertcp.tagging.TaggingControlView;
import com.calnora.teachertcp.tagging.TaggingView;
import com.calnora.teachertcp.tagging.ViewPagerTaggingViewAdapter;
import com.calnora.teachertcp.utils.SPUtils;
import com.calnora.teachertcp.utils.ScreenRotate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 图片控制界面
 */
public class CalnoRaImageControlActivity extends OtherBaseActivity {
    private static final String TAG = "CalnoRaImageControlActivity";
    /**
     * Save path requested by the intent; getCurrentImage compares it with each entry's savePath to
     * pick the starting page.
     */
    private String currentPath = "";
    public static String CURRENTPATH = "currentPath";
    /**
     * Either VIEW_PPT or VIEW_PHOTO, taken from the intent; it sets header visibility and chooses
     * the action names for outgoing stroke start and move orders.
     */
    private int currentView = TaggingView.VIEW_PPT;
    public static String CURRENTVIEW = "currentView";


    private int currentIndexInPpt = 0;
    public static String CURRENTINDEXINPPT = "currentIndex";
    /**
     * Edit mode value. The pen button toggles it between 1 and 2, getCurrentImage sets 1 for
     * slides and 2 for photos, and leaving the screen resets it to 2.
     */
    private int currentMode = 2;
    /**
     * Pen colour that sendToTcp reapplies on every mode change; both local picks and incoming
     * InkDrawPenColor orders update it.
     */
    private int currentColor = Color.RED;

    private TextView mHeaderLeft;
    private TextView mHeaderRight;
    private ViewPager mViewPager;
    private ImageInfo mImageInfo;
    private TaggingControlView mTaggingControlView;
    private ViewPagerTaggingViewAdapter mViewPagerTaggingViewAdapter;
    private Handler mHandler = new Handler();
    /**
     * Maps pager position to image. The adapter receives this same map instance, so the clear and
     * put calls in getCurrentImage change what the adapter shows once notifyDataSetChanged runs.
     */
    private HashMap<Integer, ImageInfo> imgUrls = new HashMap<>();
    /**
     * Current pager position, used as the key into imgUrls by the page, rotate, clear and undo
     * handlers.
     */
    private int currentIndex = 0;
    private TextView tv_imageA_header_center;
    private RelativeLayout layoutHeadGallery;
    private LinearLayout ll_imageA_options;
    /**
     * Working value used only by onRotate; the lasting rotation is the one stored on each
     * ImageInfo.
     */
    private int degree;

    @Override
    protected int getContentView() {
        return R.layout.activity_image_gallery;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getCurrentImage(intent);
    }

    @Override
    protected void initView() {
        tv_imageA_header_center = (TextView) findView(R.id.tv_imageA_header_center);
        mViewPager = (ViewPager) findView(R.id.vp_imageA_view);
        mHeaderLeft = (TextView) findView(R.id.tv_imageA_header_left);
        mHeaderLeft.setText("结束查看");
        mHeaderRight = (TextView) findView(R.id.tv_imageA_header_right);
        mTaggingControlView = (TaggingControlView) findView(R.id.Xscv_imageA_controlView);
        layoutHeadGallery = (RelativeLayout) findView(R.id.layout_head_gellery);
        ll_imageA_options = (LinearLayout) findView(R.id.ll_imageA_options);

        // Switches on the system auto-rotate setting when ScreenRotate reports rotation
        // unavailable.
        if (!ScreenRotate.canRotate(this)) {
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        }
        // Read here because the adapter built two lines below needs the view type; getCurrentImage
        // reads it again for later intents.
        currentView = getIntent().getIntExtra(CURRENTVIEW, TaggingView.VIEW_PPT);
        // Keeps up to 10 pages on each side alive, so nearby pages keep their drawn state while
        // the user swipes.
        mViewPager.setOffscreenPageLimit(10);
        mViewPagerTaggingViewAdapter = new ViewPagerTaggingViewAdapter(activity, imgUrls, currentView);
        mViewPager.setAdapter(mViewPagerTaggingViewAdapter);
        // Must run after the header views are found and the adapter is attached, because it sets
        // their visibility and calls notifyDataSetChanged and setCurrentItem.
        getCurrentImage(getIntent());
        initListener();
    }

    private void initListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Reapplies the kept mode to the newly selected view; if the adapter has no
                // primary item yet, only the network messages below go out.
                if (getTaggingView() != null) {
                    getTaggingView().setEditMode(currentMode);
                    mTaggingControlView.setCurrentMode(currentMode);
                }

                // Announces the new page by save path, then sends the new page's stored degree.
                TCPClient.getInstance(UdpClient.mContext).sendMessage(new PhotoLoad(imgUrls.get(currentIndex).getSavePath()));
                TCPClient.getInstance(CalnoRaImageControlActivity.this).sendMessage(new RotateOrder(imgUrls.get(currentIndex).getDegree()));
                changeCenterText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTaggingControlView.setSketchControlViewCallBack(new TaggingControlView.SketchControlViewCallBack() {
            @Override
            public void onUndo() {
                // Photos and slides use different action names for the same undo order.
                String action;
                if (getTaggingView().getCurrentView() == TaggingView.VIEW_PHOTO) {
                    action = "InkDrawUndo";
                } else {
                    action = "PptInkDelete";
                }
                // The uuid of the last stroke goes to the peer before the local undo, so both
                // sides remove the same stroke by the same id.
                if (getTaggingView().canUndo()) {
                    String uuid = getTaggingView().getLastRecord().uuid;
                    ImageInfo imageInfo = imgUrls.get(currentIndex);
                    if (imageInfo != null) {
                        TCPClient.getInstance(CalnoRaImageControlActivity.this).sendMessage(new InkDrawUndo(action, new InkDrawUndo.DataBean(imageInfo.getNumber(), uuid)));
                    }
                    getTaggingView().undo(uuid);
                }

            }

            @Override
            public void onClear() {
                String action;
                if (getTaggingView().getCurrentView() == TaggingView.VIEW_PHOTO) {
                    action = "InkDrawClearAll";
                } else {
                    action = "PptInkClear";
                }
                // Clearing sends the number of the page shown, as undo does.
                TCPClient.getInstance(CalnoRaImageControlActivity.this).sendMessage(new InkDrawClearAll(action, imgUrls.get(currentIndex).getNumber()));
                getTaggingView().clearAll();
            }

            @Override
            public void onRotate() {
                // Steps through 0, 90, 180, 270 and back to 0, e.g. 270 + 90 = 360 becomes 0. Only
                // exactly 360 wraps, so this holds while the stored degree is a multiple of 90
                // below 360. The degree is the shown page's; with no page there is nothing to turn.
                ImageInfo imageInfo = imgUrls.get(currentIndex);
                if (imageInfo == null) {
                    return;
                }
                degree = imageInfo.getDegree();
                degree = degree + 90;
                if (degree == 360) {
                    degree = 0;
                }
                // Stored on the page's ImageInfo so that onPageSelected can resend this page's
                // rotation when the user returns to it.
                imageInfo.setDegree(degree);
                getTaggingView().setRotate(degree);
                TCPClient.getInstance(CalnoRaImageControlActivity.this).sendMessage(new RotateOrder(degree));
            }

            @Override
            public void onCheckColor(int color) {
                String action;
                if (getTaggingView().getCurrentView() == TaggingView.VIEW_PHOTO) {
                    action = "InkDrawPenColor";
                } else {
                    action = "PptInkColor";
                }
                currentColor = color;
                getTaggingView().setStrokeColor(currentColor);
                // The colour goes out as hex ARGB; for example, Color.RED (0xFFFF0000) becomes
                // "#ffff0000".
                TCPClient.getInstance(CalnoRaImageControlActivity.this).sendMessage(new InkDrawPenColor(action, "#" + Integer.toHexString(color)));
            }

            @Override
            public void onPen() {
                // Toggles between the two modes: 1 becomes 2, and any other value becomes 1.
                if (currentMode == 1) {
                    currentMode = 2;
                } else {
                    currentMode = 1;
                }
                gotoChooseMode(currentMode);
            }
        });
        mHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Sets mode 2 and sends it to the peer before the activity closes.
                currentMode = 2;
                gotoChooseMode(currentMode);
                finish();

            }
        });
        mHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Applies mode 2 to the view only, with no TCP message, and then opens the media
                // screen with FIRSTTIME set to false.
                if (getTaggingView() != null) {
                    getTaggingView().setEditMode(2);
                }
                Intent intent = new Intent(CalnoRaImageControlActivity.this, CalnoRaMediaActivity.class);
                intent.putExtra("FIRSTTIME", false);
                startActivity(intent);

            }
        });
        mViewPagerTaggingViewAdapter.setOnMoveListener(new TaggingView.OnMoveActionListener() {
            @Override
            public void onEditDown(int num, float touchPointInBitmapX, float touchPointInBitmapY) {

            }

            @Override
            public void onEditMove(double CenterX, double CenterY, double DeltaX, double DeltaY, double TranslateX, double TranslateY) {
                // Raw gesture values are forwarded unchanged; on receipt, onEventMainThread
                // scrolls when TranslateX is non-zero and scales otherwise.
                MoveOrder moveOrder = new MoveOrder(new MoveOrder.DataBean(CenterX, CenterY, DeltaX, DeltaY, TranslateX, TranslateY));
                TCPClient.getInstance(UdpClient.mContext).sendMessage(moveOrder);
            }

            @Override
            public void onDrawUp(Boolean clickTag, String uuid) {
                // A tap, reported through clickTag, toggles both bars; the stroke end is still
                // sent for every up event, tap or not.
                if (clickTag) {
                    mTaggingControlView.setVisibility(mTaggingControlView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    layoutHeadGallery.setVisibility(layoutHeadGallery.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                TCPClient.getInstance(UdpClient.mContext).sendMessage(new InkDrawEnd(uuid));
            }

            @Override
            public void onDrawMove(int num, float touchPointInBitmapX, float touchPointInBitmapY, String uuid) {
                // Any drawing movement hides both bars until a later tap shows them again.
                mTaggingControlView.setVisibility(View.GONE);
                layoutHeadGallery.setVisibility(View.GONE);
                String action;
                // Uses the currentView field, whereas undo, clear and colour ask the primary view
                // for its type.
                if (currentView == TaggingView.VIEW_PHOTO) {
                    action = "InkDrawMouseMove";
                } else {
                    action = "PptInkDraw";
                }
                TCPClient.getInstance(UdpClient.mContext).sendMessage(new InkDrawMouseMove(action, new InkDrawMouseMove.DataBean(num, touchPointInBitmapX, touchPointInBitmapY, uuid)));
            }

            @Override
            public void onDrawStart(int num, String uuid, float touchPointInBitmapX, float touchPointInBitmapY, int strokeColor) {
                String action;
                if (currentView == TaggingView.VIEW_PHOTO) {
                    action = "InkDrawStart";
                } else {
                    action = "PptInkDrawBegin";
                }
                TCPClient.getInstance(UdpClient.mContext).sendMessage(new InkDrawStart(action, new InkDrawStart.DataBean(num, uuid, touchPointInBitmapX, touchPointInBitmapY, "#" + Integer.toHexString(strokeColor))));
            }
        });
    }

    private TaggingView getTaggingView() {
        // Returns whichever page the adapter last recorded as primary, or null until it has
        // recorded one.
        return (TaggingView) mViewPagerTaggingViewAdapter.getPrimaryItem();
    }

    /**
     * Applies the mode at once if a view is ready; otherwise it defers through waitForTaggingView.
     */
    private void gotoChooseMode(int mode) {
        if (getTaggingView() == null) {
            waitForTaggingView(mode);
        } else {
            sendToTcp(mode);
        }
    }

    /**
     * Applies the mode and pen colour to the view and the control bar, then tells the peer, with
     * the action name chosen by the view's type.
     */
    private void sendToTcp(int mode) {
        getTaggingView().setEditMode(mode);
        getTaggingView().setStrokeColor(currentColor);
        mTaggingControlView.setCurrentMode(mode);
        String action;
        if (getTaggingView().getCurrentView() == TaggingView.VIEW_PHOTO) { // 图片
            action = "PhotoModeSwitch";
        } else {
            action = "PptInkMode";
        }
        TCPClient.getInstance(this).sendMessage(new PhotoModeSwitch(action, mode));
    }

    /**
     * Retries every 500 ms on mHandler until the adapter reports a primary item, then applies
     * the mode. There is no cap on attempts, so it keeps polling while the pager has no current
     * page, until onDestroy removes it.
     */
    private void waitForTaggingView(final int mode) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTaggingControlView.setCurrentMode(mode);
                if (getTaggingView() == null) {
                    waitForTaggingView(mode);
                } else {
                    sendToTcp(mode);
                }
            }
        }, 500);
    }

    @Override
    protected void initData() {

    }

    public void setOrder(MoveOrder order) {

    }

    /**
     * 获取当前的图片,并且记录当前的image--imageInfo
     *
     * @param intent
     */
    private void getCurrentImage(Intent intent) {
        // Clearing first means a new intent replaces the previous list rather than adding to it.
        imgUrls.clear();
        currentPath = intent.getStringExtra(CURRENTPATH);
        currentView = intent.getIntExtra(CURRENTVIEW, TaggingView.VIEW_PPT);
        currentIndexInPpt = intent.getIntExtra(CURRENTINDEXINPPT, 0);
        if (currentView == TaggingView.VIEW_PPT) {
            mHeaderRight.setVisibility(View.GONE);
            currentMode = 1;
            tv_imageA_header_center.setVisibility(View.GONE);
        } else {
            mHeaderRight.setVisibility(View.VISIBLE);
            currentMode = 2;
            tv_imageA_header_center.setVisibility(View.VISIBLE);
        }
        // The list is a JSON array of ImageInfo stored elsewhere; a missing or empty value gives
        // an empty pager.
        String temp = (String) SPUtils.get(this, "imageSave", "");
        List<ImageInfo> images;
        if (temp == null || temp.equals("")) {
            images = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ImageInfo>>() {
            }.getType();
            images = gson.fromJson(temp, type);
        }
        // Key i equals the list position, so walking backwards still keeps list order. For slides,
        // imagePath is overwritten with savePath.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (currentView == TaggingView.VIEW_PPT) {
                images.get(i).setImagePath(images.get(i).getSavePath());
            }
            imgUrls.put(i, images.get(i));
        }
        // If several entries match, the last one wins; if none match, currentIndex keeps its
        // previous value. For example, paths [a, b, c] with currentPath b give index 1 and the
        // header "2/3".
        for (int i = 0; i < imgUrls.size(); i++) {
            ImageInfo imageInfo = imgUrls.get(i);
            if (imageInfo == null || imageInfo.getSavePath() == null || currentPath == null) {
                continue;
            }
            if (imageInfo.getSavePath().equals(currentPath)) {
                mImageInfo = imgUrls.get(i);
                currentIndex = i;
            }
        }


        changeCenterText();
        // The adapter must learn the new count before setCurrentItem so that the target page
        // exists.
        mViewPagerTaggingViewAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(currentIndex);
        // Runs after the page is set; when the primary view is not ready yet, this goes to
        // polling.
        gotoChooseMode(currentMode);
    }

    private void changeCenterText() {
        // Shows the position counting from 1; for example, index 0 of 5 images shows "1/5", and an
        // empty list shows "1/0".
        tv_imageA_header_center.setText((currentIndex + 1) + "/" + imgUrls.size());
    }

    @Override
    protected void onDestroy() {
        // Tells the peer that photo sharing ended, with status 0.
        StatusOrder statusOrder = new StatusOrder("PhotoShare", 0);
        TCPClient.getInstance(this).sendMessage(statusOrder);
        // Drops the saved list, so a later launch without a fresh save starts with an empty pager.
        SPUtils.remove(activity, "imageSave");
        // Stops any waitForTaggingView retries so they do not run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Resets mode 2 on the peer before the default back handling closes the screen.
        currentMode = 2;
        gotoChooseMode(currentMode);
        super.onBackPressed();
    }

    @Subscribe
    @Override
    public void onEventMainThread(Order orderFliper) {
        if (orderFliper instanceof PhotoLoad) {
            for (int i = 0; i < imgUrls.size(); i++) {
                ImageInfo imageInfo = imgUrls.get(i);
                // A reference check comes first so that a null path in the order matches an entry
                // whose savePath is null. The loop does not stop, so the last match wins.
                if (imageInfo.getSavePath() == ((PhotoLoad) orderFliper).getData()
                        || (imageInfo.getSavePath() != null && imageInfo.getSavePath().equals(((PhotoLoad) orderFliper).getData()))) {
                    mViewPager.setCurrentItem(i);
                    currentIndex = i;
                    changeCenterText();
                }
            }
        }
        if (orderFliper instanceof RotateOrder) {
            if (getTaggingView() == null) {
                return;
            }
            // Stores the peer's rotation on the current page's entry, so later page changes resend
            // it.
            imgUrls.get(currentIndex).setDegree(((RotateOrder) orderFliper).getData());
            getTaggingView().setRotate(((RotateOrder) orderFliper).getData());
        }
        if (orderFliper instanceof MoveOrder) { // 设置图片的位置
            MoveOrder.DataBean data = ((MoveOrder) orderFliper).getData();
            // A non-zero TranslateX means a pan, applied as truncated ints. Otherwise the order is
            // a zoom about the centre by a factor of DeltaX + 1; for example, DeltaX 0.2 gives a
            // scale of 1.2.
            getTaggingView().setNeedCheckBounds();
            if (data.getTranslateX() != 0) {
                getTaggingView().doScroll((int) data.getTranslateX(), (int) data.getTranslateY());
            } else {
                getTaggingView().doScale((int) data.getCenterX(), (int) data.getCenterY(),
                        Float.parseFloat("" + (data.getDeltaX() + 1.0)));
            }
        }
        if (orderFliper instanceof ClosePhotoShare) { // 图片操作关闭
            finish();
        }
        if (orderFliper instanceof InkDrawClearAll) { // 清空涂鸦
            if (getTaggingView() == null) {
                return;
            }
            getTaggingView().clearAll();
        }
        if (orderFliper instanceof InkDrawEnd) { // 停止涂鸦
            // Logs that the desktop side finished its annotation before the view ends the stroke.
            Log.e("批注", "电脑端批注结束");
            if (getTaggingView() == null) {
                return;
            }
            getTaggingView().upByTeacher();
        }
        if (orderFliper instanceof InkDrawMouseMove) { // 移动涂鸦
            InkDrawMouseMove order = (InkDrawMouseMove) orderFliper;
            if (getTaggingView() == null) {
                return;
            }
            // The peer's point arrives as doubles and is narrowed to float for the view.
            float translateX = (float) order.getData().getTranslateX();
            float translateY = (float) order.getData().getTranslateY();
            getTaggingView().moveByTeacher(translateX, translateY);
        }
        if (orderFliper instanceof InkDrawPenColor) { // 涂鸦颜色
            InkDrawPenColor order = (InkDrawPenColor) orderFliper;
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB". The colour is kept even without a
            // view, so the next sendToTcp applies it.
            currentColor = Color.parseColor(order.getData());
            if (getTaggingView() != null) {
                getTaggingView().setStrokeColor(currentColor);
            }
            mTaggingControlView.setStrokeColor(order.getData());
        }
        if (orderFliper instanceof InkDrawStart) { // 开始涂鸦
            InkDrawStart order = (InkDrawStart) orderFliper;
            if (getTaggingView() == null) {
                return;
            }
            float translateX = (float) order.getData().getTranslateX();
            float translateY = (float) order.getData().getTranslateY();
            String guid = order.getData().getID();
            // The peer's colour is set before downByTeacher, so the new stroke starts in that
            // colour.
            getTaggingView().setStrokeColor(Color.parseColor(order.getData().getColor()));
            getTaggingView().downByTeacher(translateX, translateY, guid);
        }
        if (orderFliper instanceof InkDrawUndo) { // 撤销
            InkDrawUndo order = (InkDrawUndo) orderFliper;
            if (getTaggingView() == null) {
                return;
            }
            getTaggingView().undo(order.getData().getID());
        }
        if (orderFliper instanceof PhotoModeSwitch) { // 改变模式
            PhotoModeSwitch order = (PhotoModeSwitch) orderFliper;
            // Adopts the peer's mode; gotoChooseMode then applies it and, through sendToTcp, also
            // sends a PhotoModeSwitch back.
            currentMode = order.getData();
            gotoChooseMode(currentMode);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every new touch first ends any stroke the peer has in progress on this view, before
        // normal touch handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getTaggingView() != null) {
            getTaggingView().upByTeacher();
        }
        return super.dispatchTouchEvent(ev);
    }
}
