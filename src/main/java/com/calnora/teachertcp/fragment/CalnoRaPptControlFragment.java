/*
 * Displays the slides of one presentation and keeps a remote presenter in step over TCP.
 * setCurrentPpt fills images with one URL per slide, keyed from 0, and showImage is the one method
 * that changes the shown slide: gallery taps call it directly, and incoming ChoosePptOrder events
 * call it with the remote slide number. Swipes on the large view only send NextOrPrePptOrder
 * requests and never change curIndex themselves. Taps send the click position as fractions of the
 * view, and dismiss tells the host listener and sends ClosePptOrder with the id given by setId.
 */
package com.calnora.teachertcp.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.calnora.R;
import com.calnora.teachertcp.LinkConfig;
import com.calnora.teachertcp.TCPClient;
import com.calnora.teachertcp.UdpClient;
import com.calnora.teachertcp.activity.CalnoRaImageControlActivity;
import com.calnora.teachertcp.base.Order;
import com.calnora.teachertcp.base.OtherBaseFragment;
import com.calnora.teachertcp.bean.ImageInfo;
import com.calnora.teachertcp.bean.PptMouseClickOrder;
import com.calnora.teachertcp.bean.UserMessage;
import com.calnora.teachertcp.bean.ppt.ChoosePptOrder;
import com.calnora.teachertcp.bean.ppt.ClosePptOrder;
import com.calnora.teachertcp.bean.ppt.NextOrPrePptOrder;
import com.calnora.teachertcp.bean.ppt.OpenPptResp;
import com.calnora.teachertcp.tagging.TaggingView;
import com.calnora.teachertcp.utils.FileUtils;
import com.calnora.teachertcp.utils.ImageUtils;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.ProgressbarUtil;
import com.calnora.teachertcp.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.DensityUtil;

/**
 * ppt控制界面
 */
public class CalnoRaPptControlFragment extends OtherBaseFragment implements ViewSwitcher.ViewFactory{

    private static final String TAG = "CalnoRaPptControlFragment";
    private TextView tvNum;
    private TextView tvNote;

    /**
     * Set by the hosting list fragment through setListener; it is called from dismiss and when a
     * ClosePptOrder event arrives.
     */
    OnDismissListener mListener;
    /**
     * Slide number minus one mapped to its ImageInfo; after setCurrentPpt the keys run from 0 to
     * slideCount-1, so images.size() doubles as the slide count.
     */
    private HashMap<Integer, ImageInfo> images;

    /**
     * Zero-based index of the shown slide; the counter, the remote orders and the annotation
     * screen all use curIndex + 1.
     */
    private int curIndex = 0;
    private ImageAdapter adapter;
    private GestureDetector gestureDetector;
    /**
     * Presentation id from the latest OpenPptResp, sent back inside ClosePptOrder.
     */
    private int id;

    ImageSwitcher isPptcontrol;

    Gallery galleryPptcontrol;

    @Override
    protected int getContentView() {
        return R.layout.fragment_ppt_control;
    }

    @Override
    protected void initView() {
        tvNum = (TextView) findView(R.id.assistantNum);
        tvNote = (TextView) findView(R.id.assistantNote);
        isPptcontrol = (ImageSwitcher) findView(R.id.is_pptcontrol);
        galleryPptcontrol = (Gallery) findView(R.id.gallery_pptcontrol);
        // The switcher builds its child views through this fragment's makeView, so the factory
        // must be set before any image is shown.
        isPptcontrol.setFactory(this);
        images = new HashMap<>();
        adapter = new ImageAdapter();
        galleryPptcontrol.setAdapter(adapter);
        gestureDetector = new GestureDetector(new CustomGestureListener());
        setListeners();
    }

    @Override
    protected void initData() {
    }

    /**
     * Resets to the first slide and shows the loading dialog; nothing here dismisses it, that
     * happens in loadImage once a slide drawable is ready.
     */
    public void load(){
        ProgressbarUtil.showProgressDialog(activity,"加载中");
        curIndex =0;
        // With no slides yet, showImage is skipped, so no ChoosePptOrder is sent and the counter
        // keeps its old text.
        if(images!=null&&images.size()!=0) {
            showImage(curIndex,false);
        }
        if(galleryPptcontrol!=null) {
            galleryPptcontrol.setSelection(curIndex);
        }
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds images from the deck's md5 and slide count. Example: a 3-slide deck gives keys 0,
     * 1, 2 with URLs ending /1, /2, /3 and page numbers 1 to 3. A null argument leaves the
     * previous slides in place, although curIndex is still reset to 0.
     */
    public void setCurrentPpt(OpenPptResp.DataBean.PptsBean currentPpt) {
        curIndex=0;
        if (currentPpt != null) {
            images.clear();
            // Base URL on the configured HTTP host and port for this user and deck; the 1-based
            // slide number is appended per slide.
            String api_getimage = "http://" + LinkConfig.HTTP_IP + ":" +LinkConfig.HTTP_PORT + "/api/Assistant/PptImage/" + UserMessage.userId + "/" + currentPpt.getMd5() + "/";
            for (int i = 0; i < currentPpt.getSlideCount();i++){
                images.put(i,new ImageInfo(api_getimage+(i+1), i+1));
            }
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setListeners() {
        findView(R.id.fab_pptcontrol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findView(R.id.assistantNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the current slide in preferences before the annotation screen opens.
                saveImage();
                Intent intent = new Intent(activity, CalnoRaImageControlActivity.class);
                ImageInfo imageInfo = images.get(curIndex);
                // The save path exists only once loadImage's background write for this slide has
                // finished, so the path extra may be absent and the activity then gets just the
                // view type and page.
                if(imageInfo!=null&&imageInfo.getSavePath()!=null) {
                    intent.putExtra(CalnoRaImageControlActivity.CURRENTPATH,images.get(curIndex).getSavePath());
                }
                intent.putExtra(CalnoRaImageControlActivity.CURRENTVIEW,TaggingView.VIEW_PPT);
                intent.putExtra(CalnoRaImageControlActivity.CURRENTINDEXINPPT, curIndex + 1); //传自己的curindex
                startActivity(intent);
            }
        });

        isPptcontrol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is the touch result; see onDown for why the first event
                // must be consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });

        galleryPptcontrol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gallery positions equal image keys, so a tap selects that slide; the gallery
                // already shows the selection, hence fromTeacher is false.
                showImage(position, false);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Used by the close button and by the list fragment's closePpt; unlike an incoming
     * ClosePptOrder, this path also informs the remote side.
     */
    public void dismiss(){
        if(mListener!=null){
            mListener.onDismiss();
        }
        //退出PPT控制界面的时候发送消息
        TCPClient.getInstance(activity).sendMessage(new ClosePptOrder(id));
    }

    /**
     * position must be a key in images. Otherwise the counter still updates and the order is still
     * sent, but loadImage finds no entry and loads nothing.
     */
    private void showImage(int position,boolean fromTeacher){

        // Picks the animation direction: going back slides in from the left, going forward from
        // the right; when position equals curIndex the animations from the previous call stay in
        // place.
        if(curIndex>position){
            isPptcontrol.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));
            isPptcontrol.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
        }else {
            if(curIndex<position) {
                isPptcontrol.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
                isPptcontrol.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
            }
        }

        curIndex = position;

        // Counter text, e.g. position 2 of 10 slides shows 3/10.
        tvNum.setText(curIndex + 1 + "/" + images.size());

        // Only changes that come from the remote side need to move the gallery; a local tap has
        // already selected the item.
        if(fromTeacher){
            galleryPptcontrol.setSelection(curIndex);
        }

        //给控制端发消息
        TCPClient.getInstance(activity).sendMessage(new ChoosePptOrder(curIndex+1));
        // ChoosePptOrder above is sent on every call, including calls driven by an incoming
        // ChoosePptOrder; loadImage reads curIndex, so it must run after curIndex is updated.
        loadImage();
    }


    /**
     * Adds the current slide to the JSON list kept under the preferences key imageSave, leaving
     * the list unchanged when an entry with the same save path is already stored.
     */
    public void saveImage(){

        ImageInfo imageInfo = images.get(curIndex);
        Gson gson = new Gson();

        SPUtils.remove(activity, "imageSave");
        String temp = (String) SPUtils.get(activity, "imageSave", "");

        List<ImageInfo> allImage;

        // An empty or absent string starts a new list; otherwise the JSON is parsed through a
        // TypeToken, because a plain class literal cannot carry the ImageInfo element type.
        if(TextUtils.isEmpty(temp)) {
            allImage = new ArrayList<>();
        }else {
            Type type = new TypeToken<ArrayList<ImageInfo>>() {}.getType();
            allImage = gson.fromJson(temp,type);

        }

        for (int i = 0; i <allImage.size() ; i++) {
            // Entries are matched by save path; the first match returns before anything is
            // written.
            if (allImage.get(i).getSavePath().equals(imageInfo.getSavePath())) {
            return;
            }
        }

        allImage.add(imageInfo);
        String json = gson.toJson(allImage);
        SPUtils.put(activity,"imageSave",json);
    }

    /**
     * Loads the slide twice: once as a full-size Bitmap to size the switcher and write a cache
     * file, then as a drawable for display. The file and saved path are those of the slide asked
     * for here, even if the shown slide has changed by the time the save runs.
     */
    private void  loadImage(){
        // The entry and its index are captured before the asynchronous load starts, because
        // curIndex can change before the callbacks run.
        final ImageInfo imageInfo = images.get(curIndex);
        final int index = curIndex;
        if(imageInfo!=null&&imageInfo.getImagePath()!=null) {
            // Loads at original size as a Bitmap so the real pixel dimensions are known; the
            // placeholder and the error drawable are both the play icon.
            Glide.with(activity).load(images.get(curIndex).getImagePath()).asBitmap().placeholder(R.drawable.icon_play).error(R.drawable.icon_play).animate(R.anim.popshow_anim).into(
                new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        // Height that keeps the slide's aspect ratio at full screen width, in
                        // integer math with the multiply done first: a 1280x720 slide on a
                        // 1080-pixel-wide screen gives 1080*720/1280 = 607.
                        int height = DensityUtil.getScreenWidth() * imageHeight / imageWidth;
                        ViewGroup.LayoutParams params = isPptcontrol.getLayoutParams();
                        params.height = height;
                        isPptcontrol.setLayoutParams(params);
                        images.get(curIndex).getImagePath();
                        // The file write runs on a plain thread, off the main thread; setSavePath
                        // runs only after saveImageToSD returns without an IOException, so a
                        // failed write leaves the previous path.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The cache file is named by the zero-based slide index, e.g.
                                    // the third slide goes to .../image/2, written with quality
                                    // 100.
                                    ImageUtils.saveImageToSD(activity,
                                            FileUtils.getCachePath().getAbsolutePath()+"/image/"+index,
                                            resource, 100);
                                    LSUtil.Ld("保存：" + FileUtils.getCachePath().getAbsolutePath()+"/image/"+index);
                                    imageInfo.setSavePath(FileUtils.getCachePath().getAbsolutePath()+"/image/"+index);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // A second, separate request fetches a drawable for the switcher; only
                        // this success dismisses the loading dialog shown by load.
                        Glide.with(activity).load(images.get(curIndex).getImagePath()).animate(R.anim.popshow_anim).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                isPptcontrol.setImageDrawable(resource);
                                ProgressbarUtil.dismissProgressDialog();
                            }
                        });
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Tries again a second later, not at once, while the fragment is attached.
                        isPptcontrol.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    loadImage();
                                }
                            }
                        }, 1000);
                    }
                });
        }

    }

    /**
     * Called by the ImageSwitcher for each child view it needs; a white background and CENTER_CROP
     * fill the whole view, cropping any part of the slide that does not match its shape.
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundColor(0xFFFFFFFF);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Turns touches on the large slide into remote orders: horizontal flings ask for the next or
     * previous slide, single taps report the click position.
     */
    public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Minimum horizontal travel in pixels between the fling's down and up points.
            int minMove = 20;
            boolean change = false;

            // Finger moved left by more than 20 pixels, e.g. from x=300 to x=250: request the next
            // slide (1), unless the last slide is shown.
            if (e1.getX() - e2.getX() > minMove) {
                if(curIndex<images.size()-1) {
                    TCPClient.getInstance(activity).sendMessage(new NextOrPrePptOrder(1));//手势左滑，下一页PPT
                }
            } else if (e2.getX() - e1.getX() > minMove) {
                if(curIndex>0) {
                    TCPClient.getInstance(activity).sendMessage(new NextOrPrePptOrder(0));//手势右滑上一页PPT
                }
            } else {
                // Returns true only when the horizontal travel is 20 pixels or less; a recognised
                // swipe returns false, also at either end of the deck.
                change = true;
            }

            return change;
        }

        //发送点击坐标
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Raw screen coordinates minus the view's screen position give a point inside the
            // view, divided by the visible size to get fractions. Example: a view at (0,200) with
            // a visible area of 1080x607 and a tap at raw (540,503.5) sends 0.5 and 0.5 for page
            // curIndex + 1.
            float x = e.getRawX();
            float y = e.getRawY();
            // 获取ImageView在当前屏幕的位置
            int[] location = new int[2];
            isPptcontrol.getLocationOnScreen(location);
            // 获取Image的可视区域（最大只能是ImageView的大小）
            Rect rect = new Rect();
            isPptcontrol.getLocalVisibleRect(rect);

            LSUtil.Ld(TAG, x + "==>" + y + "==>" + location[0] + "===>" + location[1] + "==>" + rect.left + "==>" + rect.top + "==>" + rect.right + "===>" + rect.bottom);
            //点击坐标相对位置，发送点击事件
            TCPClient.getInstance(UdpClient.mContext).sendMessage(new PptMouseClickOrder(new PptMouseClickOrder.DataBean(curIndex + 1, (x - location[0]) / rect.width(), (y - location[1]) / rect.height())));
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Consuming the down event lets the touch listener, which returns the detector's
            // result, keep receiving the moves and the up event needed to detect flings and taps.
            return true;
        }
    }

    //创建适配器
    class ImageAdapter extends BaseAdapter {

        /**
         * Thumbnails read the same images map, so the count follows setCurrentPpt's rebuild once
         * notifyDataSetChanged is called.
         */
        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new 180x160 pixel ImageView is built on every call and convertView is not reused, so
         * each call also starts its own Glide load.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ImageView imageView = new ImageView(getActivity());
            Gallery.LayoutParams params = new Gallery.LayoutParams(180, 160);
            imageView.setLayoutParams(params);
            loadGalleryImage(position, imageView);
            return imageView;
        }

        private void loadGalleryImage(final int position, final ImageView imageView){
                    // The gallery position is used directly as the map key to find the slide URL.
                    Glide.with(getActivity()).load(images.get(position).getImagePath()).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(resource);
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Tries again a second later, not at once; a thumbnail the gallery has let go of
                            // stops trying.
                            imageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        loadGalleryImage(position, imageView);
                                    }
                                }
                            }, 1000);
                            super.onLoadFailed(e, errorDrawable);
                        }
                    });
        }
    }

    public void setListener(OnDismissListener listener){
        this.mListener = listener;
    }

    public interface OnDismissListener{
        public void onDismiss();
    }

    /**
     * Called by the list fragment with each OpenPptResp's ID; dismiss sends whatever value is held
     * at that moment.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * A ClosePptOrder from the remote side only notifies the listener and sends nothing back.
     * ChoosePptOrder carries a 1-based slide number, so 5 shows key 4 and moves the gallery, and
     * showImage then sends ChoosePptOrder(5).
     */
    @Override
    @Subscribe
    public void onEventMainThread(Order event) {
        if(event instanceof ClosePptOrder){
            if(mListener!=null){
                mListener.onDismiss();
            }
        }
        if(event instanceof ChoosePptOrder){
            showImage(((ChoosePptOrder)event).getData()-1,true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
