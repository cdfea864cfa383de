/*
 * Radio button that draws its own indicator: a white 5-pixel ring, then a disc of radius 25 in a
 * color read from XML attributes, plus a checked bitmap when its own isCheck flag is set. That
 * flag is kept apart from RadioButton's checked state; the containing view sets it with setCheck
 * and then calls invalidate so onDraw repaints. Only the two-argument constructor, which
 * LayoutInflater uses, reads the attributes, removes the default button drawable and sets up the
 * paints.
 */
package com.calnora.teachertcp.tagging;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.calnora.R;

import java.io.IOException;
import java.io.InputStream;

public class ColorRadioButton extends RadioButton {

	private int mColor = Color.BLACK;
	@SuppressWarnings("unused")
	private Context mContext = null;
	private boolean isCheck = false;

	Paint mPaint = new Paint();
	Paint mPaintB = new Paint();
	Paint mPaintC = new Paint();

	/**
	 * Field initializers run right after super() in every constructor, so each instance decodes
	 * this bitmap, even one built from code, and then closes the stream.
	 */
	InputStream is = this.getResources().openRawResource(
			R.drawable.icon_checked_pressed);
	Bitmap mBitmap = BitmapFactory.decodeStream(is);
	{
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ColorRadioButton(Context context) {
		super(context);
	}

	public ColorRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 设置画笔
		mPaint.setAntiAlias(true);

		// 设置RadionButton默认的Drawable为null
		this.setButtonDrawable(null);
		// 自定义属性的使用
		TypedArray ty = context.getResources().obtainAttributes(attrs,
				R.styleable.ColorRadioButton);
		// When an attribute is absent, inner_color falls back to black and check to false. recycle
		// must come after both reads, because the TypedArray cannot be read once recycled.
		mColor = ty.getColor(R.styleable.ColorRadioButton_inner_color,
				Color.BLACK);
		isCheck = ty.getBoolean(R.styleable.ColorRadioButton_check, false);
		ty.recycle();
		mPaint.setColor(mColor);
		//设置border
		mPaintB.setColor(Color.WHITE);
		mPaintB.setAntiAlias(true);
		mPaintB.setStrokeWidth(5);
		// A stroke of width 5 is centred on the circle's outline and spreads 2.5 px to each side
		// of radius 25.
		mPaintB.setStyle(Style.STROKE);


	}

	public ColorRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reflects only the custom flag; it does not follow setChecked or isChecked.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is drawn before the disc at the same radius, so the disc covers the inner half
		// of the stroke and leaves a white band about 2.5 px wide outside the color.
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, 25, mPaintB);
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, 25, mPaint);
		if(isCheck){
			// The bitmap's top-left corner is placed at 5/16 of the width and height using integer
			// division; a 96x96 button puts it at (30, 30).
			canvas.drawBitmap(mBitmap,this.getWidth()*5/16,this.getHeight()*5/16,mPaintC);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}

	public int getColor() {
		return mColor;
	}
}
