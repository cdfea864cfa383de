/*
 * Shows one bitmap through a pan, zoom and rotate matrix and records freehand annotations on top
 * of it, keeping them in step with a remote annotator. Every touch goes through onTouch. It clamps
 * the point to the image, converts it to bitmap pixels and undoes the current rotation. Two
 * pointers or photo mode then drive the gesture detectors, which pan or zoom mScaleMatrix. One
 * pointer in stroke mode builds a TaggingRecord through touch_down and touch_move and reports 0..1
 * fractions to OnMoveActionListener. downByTeacher and moveByTeacher turn remote fractions back
 * into points on the same drawing path, and drawState lets only one side draw at a time.
 * setSketchData must supply the TaggingData, which holds the record and redo lists, and
 * calculateInitFactor needs a bitmap from setImage before it can fit the image.
 */
package com.calnora.teachertcp.tagging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.calnora.teachertcp.bean.ChooseImageOrder;
import com.calnora.teachertcp.utils.BitmapUtils;
import com.calnora.teachertcp.utils.LSUtil;
import com.calnora.teachertcp.utils.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own touch, scale, gesture and global-layout listener, so the detectors call back
 * into this object while onTouch is feeding them events.
 */
public class TaggingView extends AppCompatImageView implements View.OnTouchListener,ScaleGestureDetector.OnScaleGestureListener, ViewTreeObserver.OnGlobalLayoutListener,
		  GestureDetector.OnGestureListener{
	final String TAG = this.getClass().getSimpleName();
	
	 //设置默认画笔大小
    public static final int DEFAULT_STROKE_SIZE = 7 ;
	/**
	 * Width for pen, line and shape strokes; touch_down copies it into strokePaint at the start of
	 * each stroke, so a change only affects later strokes.
	 */
	private float strokeSize = DEFAULT_STROKE_SIZE;
	/**
	 * The colour actually painted: strokeColor with strokeAlpha merged in by calculateColor.
	 * Listeners get strokeColor without that alpha.
	 */
	private int strokeRealColor = Color.RED;
    private int strokeColor = Color.RED;
    private int strokeAlpha = 255;
    public static final int DEFAULT_STROKE_ALPHA = 100 ;
    
    
    //定义默认橡皮擦大小
    public static final int DEFAULT_ERASER_SIZE = 50 ;
    /**
     * Width of eraser strokes (type 1), which are painted in white.
     */
    private float eraserSize = DEFAULT_ERASER_SIZE;
    /**
     * Only stored by setSize and returned by getTextSize here.
     */
    private float textSize = DEFAULT_STROKE_SIZE;
    /**
     * Page data holding the record list, the redo list, the background and the thumbnail. It is
     * null until setSketchData; drawRecord checks for that, but touch_down, undo, redo and the
     * counters read it directly.
     */
    TaggingData mCurTaggingData;
    
    public static final int VIEW_PPT = 1 ;
    public static final int VIEW_PHOTO = 2 ;
	/**
	 * Only stored and returned here.
	 */
	private int currentView=VIEW_PPT;
    
	/**
	 * Both are replaced by setBackgroundByPath: the source covers the whole background bitmap and
	 * the destination covers the measured view.
	 */
	Rect backgroundSrcRect = new Rect();
	Rect backgroundDstRect = new Rect();
	/**
	 * Record that the current stroke is growing; touch_down creates it and touch_move reshapes it.
	 */
	TaggingRecord mCurTaggingRecord;
	//原始放大比例
	private float initScale = 1.0f;
	/**
	 * xScale is the fit scale for 0° and 180°, and yScale is the scale the matrix shows after a
	 * quarter turn. setRotate copies one of them into initScale, which is the zoom-out floor in
	 * doScale.
	 */
	private float xScale = 1.0f;
	private float yScale = 1.0f;
	
	
	/**
	 * 读取矩阵数值，用于计算当前缩放比例
	 */
	private final float[] matrixValues = new float[9];
	/**
	 * 只在第一次布局时记录画布区域
	 */
	private boolean once = true;
	/**
	 * 用于对图片进行移动和缩放变换的矩阵
	 */
	private final Matrix mScaleMatrix = new Matrix();
	/**
	 * 捕获用户多点触控缩放
	 */
	private ScaleGestureDetector mScaleGestureDetector = null;
	/**
	 * 捕获用户单指,双击等手势
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * 缩放的最大值
	 */
	private static final float SCALE_MAX = 4.0f;
	
	/**
	 * 要展示的图片
	 */
	private Bitmap mBitmap;
	
	//图片翻转角度
	private int mDegree;
	
	
	public void setCurrentView(int currentView) {
		this.currentView = currentView;
	}
	public int getCurrentView() {
		return currentView;
	}
	
	/**
	 * The view registers itself as its own touch listener, so every event reaches onTouch, which
	 * decides whether to pass it to the two detectors created here.
	 */
	public TaggingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	    setScaleType(ScaleType.MATRIX);
	    mScaleGestureDetector = new ScaleGestureDetector(context, this);
	    mGestureDetector = new GestureDetector(context, this);
	    this.setOnTouchListener(this);
	    initParams(context);
	}
	
	/**
	 * Builds the shared stroke paint. Round joins and caps let the quad segments drawn in
	 * touch_move meet smoothly. touch_down overwrites its colour and width for each stroke.
	 */
	private void initParams(Context context){
	  
	    strokePaint = new Paint();
	    strokePaint.setAntiAlias(true);
	    strokePaint.setDither(true);
	    strokePaint.setColor(strokeRealColor);
	    strokePaint.setStyle(Paint.Style.STROKE);
	    strokePaint.setStrokeJoin(Paint.Join.ROUND);
	    strokePaint.setStrokeCap(Paint.Cap.ROUND);
	    strokePaint.setStrokeWidth(strokeSize);
	    
	  
	}
	
	/**
	 * Number passed back unchanged in onEditDown, onDrawStart and onDrawMove.
	 */
	private int num;
	public void setImage(Bitmap bitmap, int num){
		// Does not reset the matrix; calculateInitFactor fits the new bitmap.
		mBitmap= bitmap;
		LSUtil.Le("设置图片mBitmap="+( mBitmap==null));
		this.num = num;
		invalidate();
	}
	
	
	

	/**
	 * onTouch has already turned curX and curY into bitmap pixels for this event, so the fractions
	 * sent to onEditDown are in bitmap space. The screen focus is kept for onScroll, and bound
	 * checks are switched back on for each new gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		centerX = e.getX();
		centerY = e.getY();
		setNeedCheckBounds();
		changeXYToPercentSize();
		if(mOnMoveActionListener !=null){
			mOnMoveActionListener.onEditDown(num, mTouchPointInBitmapX, mTouchPointInBitmapY);
		}
		return true;
	}
	/**
	 * doScroll clears a flag when the image is narrower or shorter than the view, so
	 * checkMatrixBounds leaves that axis alone until the next onDown.
	 */
	private boolean isCheckLeftAndRight = false, isCheckTopAndBottom = false;;
	public void setNeedCheckBounds() {
		isCheckTopAndBottom =true;
		isCheckLeftAndRight = true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	private float centerX,centerY;
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// GestureDetector reports the previous position minus the current one, so negating gives
		// the direction the finger moved.
		distanceX = -distanceX;
		distanceY = -distanceY;
		if(mOnMoveActionListener !=null){
			mOnMoveActionListener.onEditMove(centerX, centerY,0, 0, distanceX, distanceY);
		}
		doScroll(distanceX, distanceY);
		return false;
	}
	/**
	 * Applies one pan step and then pulls the image back inside the canvas. It returns true early
	 * with no bitmap; otherwise it returns false.
	 */
	public boolean doScroll(float distanceX, float distanceY){
		RectF rect = getMatrixRectF();
		if(mBitmap == null){
			return true;
		}
		if (rect.width() < getWidth()) // 如果宽度小于屏幕宽度，则禁止左右移动
		{
			// When the image is narrower than the view and the finger moves more than 50 px
			// sideways, the parent is allowed to take the gesture.
			if(Math.abs(distanceX)>50){
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			distanceX = 0;
			
			isCheckLeftAndRight = false;
		}
		if (rect.height() < getHeight()) // 如果高度小雨屏幕高度，则禁止上下移动
		{
			distanceY = 0;
			isCheckTopAndBottom = false;
		}
		mScaleMatrix.postTranslate(distanceX, distanceY);
		checkMatrixBounds(distanceX, distanceY);
		invalidate();
		return false;
	}
	/**
	 * Edges are compared with mCanvasRect's origin because getMatrixRectF places the bitmap there.
	 * Example: with canvas left 0 and image rect left 30, deltaX is -30, which closes the gap.
	 * When a shorter axis was locked in doScroll its flag is off, so that axis is skipped.
	 */
	private void checkMatrixBounds(float distanceX, float distanceY) {
		RectF rect = getMatrixRectF();
		float deltaX = 0, deltaY = 0;
		final float viewWidth = getWidth();
		final float viewHeight = getHeight();
		// 判断移动或缩放后，图片显示是否越界
		if (rect.top > mCanvasRect.top && isCheckTopAndBottom) {
			deltaY = mCanvasRect.top - rect.top;
		}
		if (rect.bottom < mCanvasRect.top + viewHeight && isCheckTopAndBottom) {
			deltaY = mCanvasRect.top+viewHeight - rect.bottom;
		}
		if (rect.left > mCanvasRect.left && isCheckLeftAndRight) {
			// distanceX is the negated scroll value, so a value above 50 means a drag to the right
			// while already at the left edge, and the parent may then take over.
			if(distanceX > 50 ){
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			deltaX = mCanvasRect.left - rect.left;
		}
		if (rect.right < mCanvasRect.left + viewWidth && isCheckLeftAndRight) {
			// A drag of more than 50 px to the left at the right edge posts ChooseImageOrder(1) on
			// the EventBus and releases the gesture to the parent. Because doScroll zeroes
			// distanceX for images narrower than the view, this only fires when the image is
			// wider.
			if(distanceX< -50 ){
				EventBus.getDefault().post(new ChooseImageOrder(1));
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			deltaX = mCanvasRect.left + viewWidth - rect.right;
		}
		mScaleMatrix.postTranslate(deltaX, deltaY);
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float centerX = detector.getFocusX();
		float centerY = detector.getFocusY();
		float zoomScale = detector.getScaleFactor();
		if(mOnMoveActionListener !=null){
			// The listener gets the factor minus one as a scale delta, for example 1.05 becomes
			// 0.05, and no translation.
			mOnMoveActionListener.onEditMove(centerX,  centerY, zoomScale-1.f, zoomScale-1.f, 0, 0);
		}
		doScale(centerX, centerY, zoomScale);
		return true;
	}
	/**
	 * Zooms about the focus point and keeps the scale between initScale and SCALE_MAX.
	 */
	public boolean doScale(float centerX, float centerY, float zoomScale){
		final float scale = getScale();
		// Only a zoom-in while below SCALE_MAX, or a zoom-out while above initScale, goes on;
		// anything else returns at once.
		if (mBitmap == null || !(scale < SCALE_MAX && zoomScale > 1.0f) && 
				!(scale > initScale && zoomScale < 1.0f)) {
			return true;
		}
		// 进行极限判断,不能够让放的很大,或很小
		if (scale * zoomScale < initScale) {
			// Clamps the factor so the scale lands exactly on the limit. Example: initScale 0.5,
			// scale 0.6, factor 0.8 gives 0.48, so the factor becomes 0.5/0.6 ≈ 0.833 and the
			// scale ends at 0.5.
			zoomScale = initScale / scale;
		}
		if (scale * zoomScale > SCALE_MAX) {
			zoomScale = SCALE_MAX / scale;
		}
		// 设置缩放比例
		mScaleMatrix.postScale(zoomScale, zoomScale, centerX, centerY);
		
		checkBorderAndCenterWhenScale();

		invalidate();
		return true;
	}
	
	/**
	 * Offset of the canvas in window coordinates, taken at first layout and later replaced by
	 * calculateInitFactor's rect. Image bounds, bound checks and drawn strokes are all offset by
	 * its left and top.
	 */
	private Rect mCanvasRect = new Rect();
	/**
	 * 根据当前图片的Matrix获得图片的范围
	 */
	private RectF getMatrixRectF() {
		// The bitmap is placed at the canvas origin and mapped through the matrix. With no bitmap
		// the rect stays empty.
		Matrix matrix = mScaleMatrix;
		RectF rect = new RectF();
		if (mBitmap != null) {
			rect.set(mCanvasRect.left, mCanvasRect.top, mCanvasRect.left+mBitmap.getWidth(), mCanvasRect.top+mBitmap.getHeight());
			matrix.mapRect(rect);
		}
		return rect;
	}
	/**
	 * 缩放的边界处理
	 */
	private void checkBorderAndCenterWhenScale() {
		// On an axis where the image is at least as large as the view, edge gaps are closed. On an
		// axis where it is smaller, the image is centred instead, overriding the gap fix. Example:
		// canvas 0..1080 and image 100..900 give deltaX (0+1080-100-900)/2 = 40, so the image sits
		// at 140..940 around 540.
		RectF rect = getMatrixRectF();
		float deltaX = 0, deltaY = 0;
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		if (rect.width() >= viewWidth) {
			if (rect.left > mCanvasRect.left) {
				deltaX = mCanvasRect.left - rect.left;
			}
			if (rect.right < viewWidth+mCanvasRect.left) {
				deltaX = viewWidth+mCanvasRect.left - rect.right;
			}
		}
		if (rect.height() >= viewHeight) {
			if (rect.top > mCanvasRect.top) {
				deltaY = mCanvasRect.top- rect.top;
			}
			if (rect.bottom < viewHeight+mCanvasRect.top) {
				deltaY = viewHeight+mCanvasRect.top - rect.bottom;
			}
		}
		
		if (rect.width() < viewWidth) {
			deltaX = (mCanvasRect.left+mCanvasRect.right- rect.left-rect.right)/2f ;
		}
		if (rect.height() < viewHeight) {
			deltaY = (mCanvasRect.top+mCanvasRect.bottom-rect.top-rect.bottom)/2f;
		}
		
		mScaleMatrix.postTranslate(deltaX, deltaY);
	}
	
	/**
	 * 获得当前的缩放比例
	 * 
	 * @return
	 */
	public final float getScale() {
		// After a 90° or 270° rotation the X-scale entry is 0 and the scale is held in the skew
		// entry. Example: rotating 90° at scale 2 gives values [0, -2, ...], so 2 is returned.
		mScaleMatrix.getValues(matrixValues);
		if(matrixValues[0] == 0){
			return Math.abs(matrixValues[1]);
		}else{
			return Math.abs(matrixValues[0]);
		}
		
	}
	
	
	
	// 注册布局监听
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The layout listener is added on attach and removed on detach, so onGlobalLayout stops
		// once the view leaves the window.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	// 取消监听
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	
	
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
	// 首次布局时记录画布在屏幕中的区域
	@Override
	public void onGlobalLayout() {
		// Only the first layout records the rect; later layouts keep it.
		if (once) {
			this.getGlobalVisibleRect(mCanvasRect);

			once = false;
		}
	}
	
	/**
	 * Stores the caller's rect as mCanvasRect and fits the bitmap into viewWidth by viewHeight.
	 * Example: 2000x1000 into 1000x1600 gives 0.5, and 500x400 into the same view gives min(2, 4)
	 * = 2. When one side equals the view and the other is smaller, no branch applies and the scale
	 * stays 1.
	 */
	public void calculateInitFactor(int viewWidth, int viewHeight, Rect rect){
		mCanvasRect = rect;
		if ( mBitmap==null) {
			return;
		}
		// 拿到图片的宽和高
		float dw = mBitmap.getWidth();
		float dh = mBitmap.getHeight();
		float scale = 1.0f;
		// 如果图片的宽或者高大于屏幕，则缩放至屏幕的宽或者高
		if (dw > viewWidth && dh <= viewHeight) {
			scale = viewWidth * 1.0f / dw;
		}
		if (dh > viewHeight && dw <= viewWidth) {
			scale = viewHeight * 1.0f / dh;
		}
		// 如果宽和高都大于屏幕
		if (dw > viewWidth && dh > viewHeight) {
			scale = Math.min(viewWidth * 1.0f / dw, viewHeight * 1.0f / dh);
		}
		// 如果宽和高都小于屏幕，则放大
		if (dw < viewWidth && dh < viewHeight) {
			scale = Math.min(viewWidth / dw, viewHeight / dh);
		}
		initScale = scale;
		xScale = initScale;
		
		// Centres the bitmap in the view, then scales it about the canvas centre.
		mScaleMatrix.postTranslate((viewWidth - dw) / 2, (viewHeight - dh) / 2);
		mScaleMatrix.postScale(initScale, initScale, 
				(mCanvasRect.right+mCanvasRect.left)/2, (mCanvasRect.bottom+mCanvasRect.top)/2);
		invalidate();
		// With mDegree at 0, these two turns add up to a full 360°, but each one also scales by
		// the short/long ratio c. yScale is read halfway through, at the quarter-turn orientation.
		rotateMatrix(90);
		yScale = getScale();
		rotateMatrix(270);
		// Undoes the c·c shrink. Example: a 1600x900 bitmap with initScale 0.5 drops to about
		// 0.158, and a factor of about 3.16 brings it back to 0.5, within the SCALE_MAX clamp.
		doScale(mBitmap.getWidth()/2, mBitmap.getHeight()/2, initScale/getScale());
	}
	
	
	
	
	public float getTextSize(){
    	return this.textSize;
    }
	public int getStrokeColor(){
		return this.strokeColor;
	}
	
	/**
	 * Decodes the file with the stream closed by try-with-resources. On success the background
	 * goes into mCurTaggingData, and the destination rect uses mWidth and mHeight, so this needs
	 * setSketchData and a measure pass first.
	 */
	public void setBackgroundByPath(String path){
		Bitmap background = null;
		if(path!= null){
			try (FileInputStream in = new FileInputStream(new File(path)))
			{  
				background = BitmapFactory.decodeStream(in);  
			} catch (IOException e)  
			{  
				e.printStackTrace();  
			}  
		}
		// 文件不存在或无法解码时同样提示路径有误，背景不变
		if(background != null){
			mCurTaggingData.backgroundBM = background;
			backgroundSrcRect = new Rect(0,0,mCurTaggingData.backgroundBM.getWidth(),mCurTaggingData.backgroundBM.getHeight());
			backgroundDstRect =new Rect(0,0,mWidth,mHeight);
			invalidate();
		}else{
			Toast.makeText(mContext, "图片文件路径有误！", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	private static final int ACTION_NONE = 0;
	private static final int ACTION_DRAG = 1;
	private static final int ACTION_SCALE = 2 ;
	private static final int ACTION_ROTATE = 3;
	
    //初始化编辑模式
    public static final int EDIT_STROKE = 1 ;
    public static final int EDIT_PHOTO = 2 ;
    
    int actionMode ;//记录当前Action类型
    
    /**
     * Stroke shape used by touch_down, touch_move and drawRecord: 1 eraser, 2 smoothed pen, 3
     * straight line, 4 oval, 5 rectangle.
     */
    private int strokeType = 2 ;
    public void setStrokeType(int strokeType){
    	this.strokeType = strokeType;
    }
    public int getStrokeType(){
    	return this.strokeType;
    }
    
    
    /**
     * Keeps the given object itself, so later strokes, undo and redo change the caller's
     * TaggingData.
     */
    public void setSketchData(TaggingData taggingData){
		mCurTaggingData = taggingData;
    }
    /**
     * Recomputes strokeRealColor but leaves strokePaint's colour alone; touch_down applies the new
     * colour when the next stroke starts.
     */
    public void setStrokeAlpha(int mAlpha){
    	strokeAlpha = mAlpha;
    	calculateColor();
    	strokePaint.setStrokeWidth(strokeSize);
    }
    public void setStrokeColor(int color) {
    	strokeColor = color;
    	calculateColor();
		strokePaint.setColor(strokeRealColor);
    }
    /**
     * Example: RED with alpha 100 gives ARGB(100, 255, 0, 0).
     */
    private void calculateColor(){
    	strokeRealColor = Color.argb(strokeAlpha, Color.red(strokeColor), 
    			Color.green(strokeColor), 
    			Color.blue(strokeColor));
    }
    private Rect mViewBitmapRect = new Rect();
    private Rect mShowBitmapRect = new Rect();
  
    public Rect getViewBitmapRect() {
		return mViewBitmapRect;
	}
	public void setViewBitmapRect(Rect mViewBitmapRect) {
		this.mViewBitmapRect = mViewBitmapRect;
	}
	public Rect getShowBitmapRect() {
		return mShowBitmapRect;
	}
	public void setShowBitmapRect(Rect mShowBitmapRect) {
		this.mShowBitmapRect = mShowBitmapRect;
	}
	
    /**
     * curX and curY move through several spaces during one event: screen, then bitmap pixels, then
     * canvas space once touch_move adds the offset. downX and downY are the stroke's start in
     * canvas space.
     */
    public float preX, preY, curX, curY, downX, downY;
   
	/**
	 * Size taken from the measure specs; it sets the size of getResultBitmap and the background
	 * destination rect.
	 */
	private int mWidth, mHeight;

	
	/**
	 * Uses the spec sizes whatever their mode and ignores the drawable, so AT_MOST 1080 gives a
	 * width of 1080.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
	}
	
	/**
	 * Set once the current one-finger drag has created its record; ACTION_UP clears it.
	 */
	private boolean hasRegisterDown = false;
	/**
	 * Set by a second pointer or by photo mode, and cleared only by ACTION_DOWN in stroke mode.
	 * While it is set, MOVE and UP draw nothing.
	 */
	private boolean isMultiTouch = false;
	public OnMoveActionListener mOnMoveActionListener;
	private int drawState = 1;//1：空闲 2：本地触摸中 3：电脑端批注中
	/**
	 * Only short differences are taken, and int subtraction wraps the same way as the cast, so
	 * truncating currentTimeMillis does not spoil them.
	 */
	private int downTime, eventTime;
	/**
	 * Id of the current stroke, set in touch_down and sent with onDrawMove and onDrawUp.
	 */
	private String uuid;
	private Context mContext;
	
    /**
     * Always returns true, so this view consumes every event it gets.
     */
    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	boolean onFlag = true;
    	
    	Log.e("event","event0");
    	this.getParent().requestDisallowInterceptTouchEvent(true);
    	// drawState is 3 during remote annotation, and local touches are then ignored. A local
    	// touch sets it to 2, which blocks the remote calls, until the last finger's ACTION_UP (or
    	// ACTION_CANCEL) puts it back to 1, in either mode.
    	if(drawState != 3){
    		Log.e("event","event1");
    		int action = event.getAction() & MotionEvent.ACTION_MASK;
    		drawState = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? 1 : 2;
    		int pointCount = event.getPointerCount();
    		// The order matters: clamp the screen point to the image, scale it to bitmap pixels,
    		// then undo the rotation. The detectors and the drawing code both read the result.
    		getRealXandY(event);
    		changeXYToBitmapSize();
    		changeXYtoRotateSize();
	    	if (pointCount == 2 || editMode == EDIT_PHOTO){//编辑图片模式
	    		isMultiTouch = true;
	    		 mScaleGestureDetector.onTouchEvent(event);
	 		    mGestureDetector.onTouchEvent(event);
	        }else{//编辑笔画模式
	        	switch(event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					isMultiTouch = false;
					downTime = (int)System.currentTimeMillis();
					this.getParent().requestDisallowInterceptTouchEvent(true);
					break;
	            case MotionEvent.ACTION_POINTER_DOWN:
	                float downDistance = spacing(event) ;
	                // The two pointers must be more than 50 px apart to switch a drag into scale
	                // mode.
	                if(actionMode == ACTION_DRAG && downDistance > 50){
	                	actionMode = ACTION_SCALE;
	                }
	                isMultiTouch = true;
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	if(!isMultiTouch){
		                eventTime = (int)System.currentTimeMillis();
		                // Moves within 50 ms of the down are dropped, so a quick tap starts no
		                // stroke. A move at 30 ms is ignored; one at 60 ms starts drawing.
		                if(eventTime-downTime < 50){
		                	break;
		                }
						if(!hasRegisterDown){
							// The stroke is created on the first accepted move, so it starts at
							// that move's point rather than the down point.
							touch_down(UUID.randomUUID().toString(), false);
							changeXYToPercentSize();
							if(mOnMoveActionListener!=null){
								mOnMoveActionListener.onDrawStart(num, mCurTaggingRecord.uuid,mTouchPointInBitmapX, mTouchPointInBitmapY, strokeColor);
							}
							hasRegisterDown = true;
						}
						if(hasRegisterDown){
							// 发给对方的比例按图片坐标算，在 touch_move 加上画布偏移之前
							changeXYToPercentSize();
							touch_move(false);
							if(mOnMoveActionListener !=null){
								mOnMoveActionListener.onDrawMove(num, mTouchPointInBitmapX, mTouchPointInBitmapY, uuid);
							}
						}
						this.getParent().requestDisallowInterceptTouchEvent(true);
	            	}else{
	            		return true;
	            	}
	                break;
	                
	            case MotionEvent.ACTION_UP:
	            	if(!isMultiTouch){
		            	drawState = 1;
		            	if(mOnMoveActionListener!=null){
		            		Boolean clickTag = false;
		            		eventTime = (int)System.currentTimeMillis();
		            		// An up less than 100 ms after the down is reported as a click.
		            		if(eventTime-downTime <100 ){
		            			clickTag = true;
		            		}
		            		mOnMoveActionListener.onDrawUp(clickTag, uuid);
		            	}
	            		hasRegisterDown = false;
	                	touch_up();
	                	this.getParent().requestDisallowInterceptTouchEvent(false);
		            }else{
		            	return true;
		            }
	            break;
			}
	        Log.e("event","event2");
	        preX = curX ;
	        preY = curY ;
	    }
    	}
		return onFlag ;
	}
    //获取实际X、Y值
    private void getRealXandY(MotionEvent event){
    	curX = event.getRawX() ;
        curY = event.getRawY() ;
        
        float[] f=new float[9];
        mScaleMatrix.getValues(f);
        RectF rect = new RectF();
		if (mBitmap != null) {
			rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
		mScaleMatrix.mapRect(rect);
		
		
		if(curX<rect.left){
			curX =rect.left;
		}
		if(curX>rect.right){
			curX =rect.right;
		}
		if(curY>rect.bottom){
			curY =rect.bottom;
		}
		if(curY<rect.top){
			curY =rect.top;
		}
    }
    
    public void setRotate(int degree) {
    	
		// c is the short side over the long side. For a 1600x900 bitmap c = 0.5625, so a quarter
		// turn shrinks the image until its long side fits where the short side was. Turning back to
		// 0 or 180 it grows by 1/c, about 1.78; a half turn keeps the size. mBitmap must be set.
		float c = 1;
        if(mBitmap.getHeight()>mBitmap.getWidth() ){
        	c = 1.0f * mBitmap.getWidth() / (mBitmap.getHeight());
        }else{
        	c = 1.0f * mBitmap.getHeight() / (mBitmap.getWidth());
        }
        
		if(degree == 0||degree==180){
			c = 1/c;
			// Makes the zoom-out floor in doScale match the new orientation's fit scale.
			initScale = xScale;
		}else{
			initScale = yScale;
		}
		// 0度按360度计算旋转差值；转回较小角度时差值为负，逆时针转回
		int deltaDegree = (degree == 0 ? 360 : degree) - mDegree;
		
		
		
		// Rotates about the view centre in view pixels. Example: going from 90 to 0 turns by
		// 360-90 = 270; going from 270 to 90 turns by -180 and does no scaling.
		mScaleMatrix.postRotate(deltaDegree,getWidth()/2,getHeight()/2);
		// 只有横竖方向改变（转过90或270度）时才按边长比缩放
		if(deltaDegree % 180 != 0){
			mScaleMatrix.postScale(c, c, getWidth()/2,getHeight()/2);
		}
		mDegree = degree;
		invalidate();
	}
    /**
     * Differs from setRotate: it always scales by c, uses the absolute angle difference, and
     * changes neither mDegree nor the screen. calculateInitFactor calls it in a pair to measure
     * yScale.
     */
    public void rotateMatrix(int degree) {
			float c = 1;
	        if(mBitmap.getHeight()>mBitmap.getWidth() ){
	        	c = 1.0f * mBitmap.getWidth() / (mBitmap.getHeight());
	        }else{
	        	c = 1.0f * mBitmap.getHeight() / (mBitmap.getWidth());
	        }
	        
			if(degree == 0||degree==180){
				c = 1/c;
			}
			if(degree == 0){
				degree = 360;
			}
			int deltaDegree = Math.abs(degree - mDegree);
			mScaleMatrix.postRotate(deltaDegree,getWidth()/2,getHeight()/2);
			mScaleMatrix.postScale(c, c, getWidth()/2,getHeight()/2);
	}
	//求两点间的距离
    private float spacing(MotionEvent event) {
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return (float)Math.sqrt(x * x + y * y);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// Replacing the canvas matrix puts the bitmap and all records in the same transformed
		// space; super then draws any ImageView drawable last.
		canvas.setMatrix(mScaleMatrix); // 运用变换矩阵
		drawBackGround(canvas); // 绘制背景图片
		drawRecord(canvas);// 绘制手写笔画
		super.onDraw(canvas);
	}
	
	private void drawBackGround(Canvas canvas)
	{
		if (mBitmap != null)
		{
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
	}
	private  void drawRecord(Canvas canvas) {
		drawRecord(canvas,true);
	}
	/**
	 * 解析画笔信息StrokeRecord并绘制
	 */
	private  void drawRecord(Canvas canvas ,boolean isDrawBoard) {
		if(mCurTaggingData == null){
			return;
		}
		for (TaggingRecord record:mCurTaggingData.mTaggingRecordList) {
				int recordType = record.type ;
				if(recordType == 1 || 
						recordType == 2 || 
						recordType == 3  ){
					canvas.drawPath(record.path, record.paint);
				}else if(recordType == 4){
					canvas.drawOval(record.rect, record.paint);
				}else if(recordType == 5){
					canvas.drawRect(record.rect, record.paint);
				}
		}
	}
    public void addStrokeRecord(TaggingRecord newRecord){
    	mCurTaggingData.mTaggingRecordList.add(newRecord);
    	invalidate();
    }
    
    public TaggingRecord getLastRecord(){
    	// Throws IndexOutOfBoundsException when the list is empty.
    	return mCurTaggingData.mTaggingRecordList.get(mCurTaggingData.mTaggingRecordList.size()-1);
    }
    
    private Paint mPaint = new Paint();                 // 绘制背景图片所用的Paint

    private Path strokePath;
    private Paint strokePaint;

    /**
     * Touch point as a fraction of the bitmap size; for example curX 400 on a 1600-wide bitmap
     * gives 0.25.
     */
    private float mTouchPointInBitmapX;
	private float mTouchPointInBitmapY;
  //Touch——DOWN时调用
    public void touch_down(String uuid, boolean fromTeacher) {

    	// Starts a stroke at curX and curY. Only EDIT_STROKE creates a record.
    	this.uuid = uuid;
        // curX/curY 保持图片坐标（发给对方的比例由它们算），只有画出的起点加上画布偏移
        downX = curX + mCanvasRect.left;
        downY = curY + mCanvasRect.top;
       
        if (editMode == EDIT_STROKE) {// 只有编辑笔触模式，才能绘制图像
        	// A new stroke empties the redo list.
        	mCurTaggingData.strokeRedoList.clear();
        	mCurTaggingRecord = new TaggingRecord(strokeType, uuid);
	        /**
	         * 针对不同的笔的类型进行不同的操作
	         */ 
			if (strokeType == 1) {// 橡皮擦
           
        	strokePath = new Path();

        	strokePath.moveTo(downX, downY);                            // 仅移动轨迹的起点，并未画线
        	
        	strokePaint.setColor(Color.WHITE);
        	strokePaint.setAntiAlias(true);
			strokePaint.setStrokeWidth(eraserSize);

        	// Each record gets its own copy of the shared paint, so later changes to strokePaint
        	// do not repaint it.
        	mCurTaggingRecord.paint = new Paint(strokePaint);
        	mCurTaggingRecord.path = strokePath;
    		
	        }else  if (strokeType == 2) {
				strokePath = new Path();
				strokePath.moveTo(downX, downY);
				// A 2 px curve makes even a stroke that never moves show as a dot.
				strokePath.quadTo(downX, downY, downX
						+ PEN_CORNER_RADIUS, downY
						+ PEN_CORNER_RADIUS);
				mCurTaggingRecord.path = strokePath;
				strokePaint.setColor(strokeRealColor);
				strokePaint.setStrokeWidth(strokeSize);
				mCurTaggingRecord.paint = new Paint(strokePaint);

			} else if (strokeType == 3) {
				strokePath = new Path();
				strokePath.moveTo(downX, downY);
				strokePath.quadTo(downX, downY, downX
						+ PEN_CORNER_RADIUS, downY
						+ PEN_CORNER_RADIUS);
				mCurTaggingRecord.path = strokePath;
				strokePaint.setColor(strokeRealColor);
				strokePaint.setStrokeWidth(strokeSize);
				mCurTaggingRecord.paint = new Paint(strokePaint);

			} else if (strokeType == 4
					|| strokeType == 5) {// 椭圆或矩形
				// Starts as a zero-size rect; touch_move stretches it.
				RectF rect = new RectF(downX, downY, downX, downY);
				mCurTaggingRecord.rect = rect;
				strokePaint.setColor(strokeRealColor);
				strokePaint.setStrokeWidth(strokeSize);
				mCurTaggingRecord.paint = new Paint(strokePaint);

			}
			// The record is appended for any type; drawRecord draws only types 1 to 5.
			mCurTaggingData.mTaggingRecordList.add(mCurTaggingRecord);
        }
        preX = downX;
        preY = downY;
        
        invalidate();
    }
    
    public void moveByTeacher(float x, float y){
    	// Ignored while a local touch holds drawState 2; otherwise the remote side takes the lock.
    	// Example: x 0.25 on an image rect at left 100, width 800, gives 300, which
    	// changeXYToBitmapSize turns into 400 on a 1600-pixel bitmap. No rotation is undone for
    	// remote points.
    	if(drawState != 2){
    		drawState =3;
    		
    		curX = getMatrixRectF().width()*x + getMatrixRectF().left;
    		curY = getMatrixRectF().height()*y + getMatrixRectF().top;
    		
    		
    		
    		changeXYToBitmapSize();
    		touch_move(true);
    	}
    }
    
    /**
     * Releases the remote lock so local touches work again.
     */
    public void upByTeacher(){
		 Log.e("批注","电脑端批注结束1");
    	drawState = 1;
    }
    
    
    
    public void downByTeacher(float x, float y, String guid){
    	// Uses the remote guid as the record's uuid, so undo by that id finds it.
    	if(drawState != 2){
    		drawState =3;
    		curX =  getMatrixRectF().width()*x + getMatrixRectF().left;
    		curY = getMatrixRectF().height()*y + getMatrixRectF().top;

    		changeXYToBitmapSize();
    		touch_down(guid, true);
    	}
    }
    /**
     * Maps a point shown rotated by mDegree back to unrotated bitmap pixels. Example on 1600x900
     * at 180°: (400, 300) becomes (1200, 600). Other angles leave it unchanged, and a bitmap is
     * needed for 90, 180 and 270.
     */
    private void changeXYtoRotateSize(){

	        if(mDegree==90){
	        	float tempc = curX;
	        	curX = (curY/mBitmap.getHeight())*mBitmap.getWidth();
	            curY = ((mBitmap.getWidth() - tempc)/mBitmap.getWidth())*mBitmap.getHeight();
	        }
	        if(mDegree==180){
	        	curX = mBitmap.getWidth()- curX;
	        	curY = mBitmap.getHeight()- curY;
	        }
	        if(mDegree==270){
	        	float tempc = curX;
	        	curX = ((mBitmap.getHeight()-curY)/mBitmap.getHeight())*mBitmap.getWidth();
	            curY = (tempc/mBitmap.getWidth())*mBitmap.getHeight();
	        }
    }
    /**
     * Position inside the on-screen image rect, scaled to bitmap pixels. Example: rect left 100,
     * width 800, bitmap 1600: x 300 gives (200/800)·1600 = 400.
     */
    private void changeXYToBitmapSize(){
    	RectF rect = getMatrixRectF();
		if(mBitmap  != null){
			curX = (curX-rect.left ) / rect.width() *mBitmap.getWidth();
			curY = (curY-rect.top) / rect.height() * mBitmap.getHeight();
			
		
		}
    }
    private void changeXYToPercentSize(){
    	if(mBitmap != null){
    		mTouchPointInBitmapX =  curX/mBitmap.getWidth();
    		mTouchPointInBitmapY = curY/mBitmap.getHeight();
    	}
    }
	private static final float PEN_CORNER_RADIUS = 2.0f;
    //移动TOUCH
    private void touch_move(boolean fromTeacher) {
    	// Moves the point into canvas space to match downX, downY and the drawn path.
    	curX += mCanvasRect.left;
        curY += mCanvasRect.top;
        if (editMode == EDIT_STROKE) {  // 只有编辑笔触模式，才能绘制图像
			if (strokeType == 1) {
				// Curves to the midpoint, with the previous point as the control point, to smooth
				// the stroke. Example: previous (100, 100) and current (120, 110) end at (110,
				// 105).
				strokePath.quadTo(preX, preY, (curX + preX) / 2,
						(curY + preY) / 2);
			} else if (strokeType == 2) {
				strokePath.quadTo(preX, preY, (curX + preX) / 2,
						(curY + preY) / 2);
			} else if (strokeType == 3) {
				// 从起点到当前点画直线
				strokePath.reset();
				strokePath.moveTo(downX, downY);
				strokePath.lineTo(curX, curY);
			} else if (strokeType == 4
					|| strokeType == 5) {
				// Keeps the rect ordered whichever way the finger moves. Example: down (200, 200)
				// and current (150, 260) give (150, 200, 200, 260).
				mCurTaggingRecord.rect.set(downX < curX ? downX: curX, downY < curY? downY : curY, 
						downX > curX? downX: curX, downY > curY? downY : curY);
			}

		}
        
        preX = curX;
        preY = curY;
        
        invalidate();
    }
    
    //UP抬起函数
    private void touch_up() {
    	invalidate();
    }
    
    
    @NonNull
	public Bitmap getResultBitmap() {
    	Bitmap sharedBitmap;
    	
    	try {
    		sharedBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        	Canvas SharedCanvas = new Canvas(sharedBitmap);
        	
        	// 防止锯齿
			PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			SharedCanvas.setDrawFilter(pfd);
				
			if(mCurTaggingData != null){
				drawRecord(SharedCanvas,false);
			}
			
			SharedCanvas.save(Canvas.ALL_SAVE_FLAG);
			SharedCanvas.restore();
		} catch (Exception e) {
			sharedBitmap = null;
		}
		
		return sharedBitmap;
    }
    @NonNull
	public void createCurThumbnailBM() {
		mCurTaggingData.thumbnailBM = getThumbnailResultBitmap();
	}
    @NonNull
	public Bitmap getThumbnailResultBitmap() {
    	// Scales the result into a 200 by 200 dp bound.
    	return BitmapUtils.createBitmapThumbnail(getResultBitmap(), true, ScreenUtils.dip2px(mContext,200 )
    			,ScreenUtils.dip2px(mContext, 200));
	}
  
    /**
     * 撤销：最后一条记录放入重做列表，并删除指定uuid的记录
     */
    public void undo(String uuid) {
		// The last record always goes to the redo list, whichever uuid is removed. Example: [a, b,
		// c] with undo("b") gives redo [c] and records [a, c].
		if (mCurTaggingData.mTaggingRecordList.size() > 0) {
			mCurTaggingData.strokeRedoList
					.add(mCurTaggingData.mTaggingRecordList.get(mCurTaggingData.mTaggingRecordList.size() - 1));
			for (int i=0;i<mCurTaggingData.mTaggingRecordList.size();i++) {
				if(mCurTaggingData.mTaggingRecordList.get(i).uuid.equals(uuid)){
					mCurTaggingData.mTaggingRecordList.remove(i);
				}
			}
			invalidate();
		}
    }
    /**
     * 重做最近撤销的一条记录
     */
    public void redo() {
		// Last in, first out: the most recent redo entry goes back to the end of the record list.
		if (mCurTaggingData.strokeRedoList.size() > 0) {
			mCurTaggingData.mTaggingRecordList
					.add(mCurTaggingData.strokeRedoList.get(mCurTaggingData.strokeRedoList.size() - 1));
			mCurTaggingData.strokeRedoList.remove(mCurTaggingData.strokeRedoList.size() - 1);
		}
		invalidate();
    }
    /**
     * 删除当前场景中所有记录
     */
    public void clearAll() {
		// The redo list is left as it is, unlike erase.
		if (mCurTaggingData.mTaggingRecordList.size() > 0) {
			mCurTaggingData.mTaggingRecordList.clear();
		}
		invalidate();
    }
    
	public int getRedoCount() {
		return mCurTaggingData.strokeRedoList != null ? mCurTaggingData.strokeRedoList.size() : 0;
	}

	public int getRecordCount() {
		return mCurTaggingData.mTaggingRecordList != null ? mCurTaggingData.mTaggingRecordList.size() : 0;
	}
	
	
    /**
     * 获取笔触记录的个数
     * @return
     */
    public int getStrokeRecordCount() {
    	// Returns the same count as getRecordCount.
    	return mCurTaggingData.mTaggingRecordList != null ? mCurTaggingData.mTaggingRecordList.size() : 0 ;
    }
   
	public int getStrokeSize() {
		return Math.round(strokeSize);
	}
   
    /**
     * 设置不同工具的粗细
     */
    public void setSize(int size,final int eraserOrStroke) {
		// Code 1 sets the eraser, 2 the pen, 6 the text size; any other code is ignored. The new
		// width applies from the next touch_down.
		switch (eraserOrStroke) {
		// 橡皮擦
		case 1:
			eraserSize = size;
			break;
		// 画笔
		case 2:
			strokeSize = size;
			break;
		// 文字
		case 6:
			textSize = size;
			break;
		}
    }
   

    /**
     * 清空笔迹
     */
    public void erase() {
		// Empties both lists, so neither undo nor redo has anything left.
		mCurTaggingData.mTaggingRecordList.clear();
		mCurTaggingData.strokeRedoList.clear();
		
		System.gc();
		invalidate();
    }

    /**
     * EDIT_STROKE draws on one-finger drags; EDIT_PHOTO sends every touch to pan and zoom.
     */
    private int editMode = EDIT_STROKE ;

    public void setEditMode(int editMode) {
    	this.editMode = editMode ;   // 设置编辑模式
        invalidate();
    }
    public int getEditMode(){
    	return this.editMode ;
    }
    
    /**
     * Local events reported outward: stroke start, move and end with bitmap fractions and the
     * stroke id, plus pan and zoom through onEditDown and onEditMove.
     */
    public interface OnMoveActionListener{
		void onDrawStart(int num, String guid, float mTouchPointInBitmapX, float mTouchPointInBitmapY, int color);
		void onDrawMove(int num, float mTouchPointInBitmapX, float mTouchPointInBitmapY, String guid);
		void onDrawUp(Boolean clickTag, String guid);
		void onEditDown(int num, float x, float y);
		/**
		 * From onScroll this carries a zero scale and a translation; from onScale it carries the
		 * factor minus one and no translation.
		 */
		void onEditMove(double focusX, double focusY, double scaleFactorX, double scaleFactorY, double translateX, double translateY);
	}
	public void setOnMoveActionListener(OnMoveActionListener listener) {
		mOnMoveActionListener = listener;
	}
	
	/**
	 * True while any record is present, matching undo's own size check.
	 */
	public boolean canUndo() {
		return mCurTaggingData.mTaggingRecordList.size()>0;
	}
	

}
