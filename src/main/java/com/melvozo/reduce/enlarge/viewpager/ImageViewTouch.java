package com.melvozo.reduce.enlarge.viewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片。基础矩阵把图片缩放到适应控件并居中，用户的缩放和拖动记在附加矩阵里，
 * getScale() 是附加矩阵的缩放倍数（1 为适应控件）
 */
public class ImageViewTouch extends ImageView {

	public RotateBitmap mBitmapDisplayed = new RotateBitmap();// 当前显示的图片
	public float mBaseZoom = 1f;// 适应控件时图片的缩放比例，小于 1 表示图片被缩小了
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private ValueAnimator mAnimator;

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageBitmapResetBase(bm, true);
	}

	/**
	 * 换图片并重算基础矩阵；resetSupp 为 true 时同时清掉用户的缩放和拖动
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		super.setImageBitmap(bitmap);
		mBitmapDisplayed.setBitmap(bitmap);
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setBaseMatrix();
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void setBaseMatrix() {
		mBaseMatrix.reset();
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mBaseZoom = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		mBaseMatrix.setScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((getWidth() - bitmap.getWidth() * mBaseZoom) / 2,
				(getHeight() - bitmap.getHeight() * mBaseZoom) / 2);
	}

	/** 图片实际使用的矩阵：基础矩阵加附加矩阵 **/
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 图片比控件小的方向居中，比控件大的方向不留空边
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		panBy(horizontal ? centerOffset(rect.left, rect.right, getWidth()) : 0,
				vertical ? centerOffset(rect.top, rect.bottom, getHeight()) : 0);
	}

	private static float centerOffset(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/** 以控件中心缩放到 scale 倍 **/
	public void zoomTo(float scale) {
		zoomToNoCenter(scale, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/** 以 (x, y) 为中心缩放到 scale 倍，再居中 **/
	public void zoomToPoint(float scale, float x, float y) {
		zoomToNoCenter(scale, x, y);
		center(true, true);
	}

	/** 以 (x, y) 为中心缩放到 scale 倍，不居中 **/
	public void zoomToNoCenter(float scale, float x, float y) {
		zoomToNoCenterValue(scale, x, y);
		setImageMatrix(getImageViewMatrix());
	}

	/** 只改缩放倍数，不刷新显示 **/
	public void zoomToNoCenterValue(float scale, float x, float y) {
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, x, y);
	}

	/**
	 * 动画：在当前矩阵之上再叠加一个以 (x, y) 为中心、从 fromScale 变到 toScale 的缩放，
	 * 回弹时先把缩放倍数设成目标值，再让叠加的比例回到 1
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, final float x, final float y) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(fromScale, toScale);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (Float) animation.getAnimatedValue();
				Matrix matrix = new Matrix(getImageViewMatrix());
				matrix.postScale(scale, scale, x, y);
				setImageMatrix(matrix);
			}
		});
		mAnimator.start();
	}

	/** 停掉动画，清掉用户的缩放和拖动 **/
	public void clear() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mSuppMatrix.reset();
	}
}
