/*
 * Draws the drawable as a circle that fills the view's smaller side, with an optional ring of
 * border_width pixels in border_color around it. The constructor reads both attributes once: the
 * width defaults to 0 and the colour to black. On every draw, onDraw turns the drawable into a
 * bitmap, scales and centres it to cover the whole view as centre-crop does, and paints it through
 * a shader clipped to the circle.
 */
package com.zalletix.safetybox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalletix.safetybox.R;

/**
 * 圆形头像：图片居中裁剪成圆形，外加border_width宽、border_color色的圆环
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private int mBorderColor;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// There is nothing to draw without an image or before layout, and a zero size would give a
		// zero scale below.
		if (d == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bm;
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			bm = ((BitmapDrawable) d).getBitmap();
		} else {
			// 非位图（如颜色）先画到位图上
			bm = Bitmap.createBitmap(d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w,
					d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h, Bitmap.Config.ARGB_8888);
			// A drawable with no intrinsic size reports a non-positive value, for example a
			// ColorDrawable, so the view's own size is used instead.
			d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
			d.draw(new Canvas(bm));
		}
		// 居中裁剪
		float s = Math.max(w / (float) bm.getWidth(), h / (float) bm.getHeight());
		Matrix m = new Matrix();
		m.setScale(s, s);
		// s is the larger of the two ratios, so the bitmap covers both sides. A 200x100 bitmap in
		// a 100x100 view gives s = max(0.5, 1) = 1, and the x shift (100 - 200) / 2 = -50 centres
		// it.
		m.postTranslate((w - bm.getWidth() * s) / 2, (h - bm.getHeight() * s) / 2);
		// CLAMP would stretch the edge pixels, but after cover scaling the circle never reaches
		// past the bitmap.
		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setShader(shader);
		// The image circle shrinks by the full border width, and the ring is stroked at r -
		// width/2 because a stroke is centred on its path. With r = 50 and a width of 4, the image
		// ends at 46 and the ring spans 46 to 50.
		float r = Math.min(w, h) / 2f;
		canvas.drawCircle(w / 2f, h / 2f, r - mBorderWidth, p);
		if (mBorderWidth > 0) {
			Paint b = new Paint(Paint.ANTI_ALIAS_FLAG);
			b.setStyle(Paint.Style.STROKE);
			b.setStrokeWidth(mBorderWidth);
			b.setColor(mBorderColor);
			canvas.drawCircle(w / 2f, h / 2f, r - mBorderWidth / 2f, b);
		}
	}
}
