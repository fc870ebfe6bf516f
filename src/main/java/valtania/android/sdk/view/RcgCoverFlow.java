/*
 * Gallery that draws its children through static transformations: each ImageView child fades with
 * its distance from the content center, and each child gets a camera matrix shifted about a pivot.
 * Horizontal drags are scaled by a ratio built from a resized width, the cached center and the
 * spacing, and drags toward earlier items are dropped near the start. The shared Camera is saved
 * and restored around each use, so one child's camera changes do not reach the next. Touch, down,
 * intercept and key events are logged and passed to Gallery, while flings never reach Gallery's
 * own fling.
 */
package valtania.android.sdk.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.AUi;

public class RcgCoverFlow extends Gallery implements View.OnClickListener {

	private Camera mCamera = new Camera();

	private int mMaxRotationAngle = 60;

	/**
	 * Base camera depth for the zoom in transformImageBitmap: rotation 20 gives -120 + 20 * 1.5 =
	 * -90.
	 */
	private int mMaxZoom = -120;

	private int mSpacing = 0;

	private int mCoveflowCenter;

	private float mCenterZoom = 1000.0f;

	/**
	 * Added to the alpha rate before it is capped at 1; at 0 the alpha falls linearly from 255 at
	 * the center to 0 at the edge distance.
	 */
	private float mAlphaWeight = 0.0f;

	private Context mContext;

	MotionEvent eventDown = null;
	MotionEvent eventUp = null;
	float downX = -1;

	public RcgCoverFlow(Context context) {
		this(context, null);
	}

	public RcgCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RcgCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without this, Gallery does not call getChildStaticTransformation, so no child would fade
		// or get the matrix.
		this.setStaticTransformationsEnabled(true);

		mContext = context;

		mCamera = new Camera();

		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ALog.p("cc", "onItemSelected : " + position + " = " + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ALog.p("cc", "onItemClick : " + position + " = " + position);
			}
		});
	}

	public void setSpacing(int spacing) {
		this.mSpacing = spacing;
		super.setSpacing(spacing);
	}

	public int getMaxRotationAngle() {
		return mMaxRotationAngle;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		mMaxZoom = maxZoom;
	}

	/**
	 * Middle of the area inside the padding: width 720 with paddings 20 and 40 gives 660 / 2 + 20
	 * = 350.
	 */
	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	/**
	 * Alpha example with a center of 350: a child centered at 175 is 175 away, so rate 1 - 0.5 =
	 * 0.5 and alpha (int) 127.5 = 127; a gap above 350 gives 0. Returning true makes Gallery apply
	 * t.
	 */
	protected boolean getChildStaticTransformation(View child, Transformation t) {

//		Get the center of the gallery
		int mCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		// Get the center of the child
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// Get the width of the child
		int childWidth = child.getWidth();

		// Reset the Transformation
		t.clear();
		// Only the matrix is carried by t; the fade goes through ImageView.setAlpha instead, so
		// children that are not ImageViews never fade.
		t.setTransformationType(Transformation.TYPE_MATRIX);

//		Setup camera
		mCamera.save();
//		This will hold our matrix
		final Matrix matrix = t.getMatrix();

		ImageView imgv = (child instanceof ImageView) ? (ImageView) child : null;

//		Fade the child out with its distance from the center
		int alpha = -1;

		int widthGab = Math.abs(mCenter - childCenter);

		if (widthGab == 0) {
			alpha = 0xff;
		} else if (widthGab > mCenter) {
			alpha = 0x00;
		} else {
			float rate = widthGab / (float) mCenter;

			rate = 1 - rate; // 1-0 -> 0-1
			rate = rate + mAlphaWeight;

			if (rate > 1.0f) {
				rate = 1.0f;
			}

			alpha = (int) (0xff * rate);
		}

		if (imgv != null) {
			imgv.setAlpha(alpha);
		}

		float sublerp = Math.abs((float) (mCenter - childCenter) / (float) childWidth);
		float lerp = sublerp * mCenterZoom;

		// Copies the camera state into t's matrix; the save and restore around this keep the
		// shared camera unchanged between children.
		mCamera.getMatrix(matrix);

		// Center image
		matrix.preTranslate(-(childWidth / 2), -(childWidth / 2));
		// The pre and post translations make the camera matrix act about (childWidth / 2,
		// childWidth / 2) instead of the top-left corner.
		matrix.postTranslate(childWidth / 2, childWidth / 2);

		// Restore Camera
		mCamera.restore();

		if (Build.VERSION.SDK_INT >= 16) {
			child.invalidate();
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Pushes the camera 100 back, adds the zoom only while the absolute angle is under
	 * mMaxRotationAngle, rotates about Y and pivots on half the sizes from the layout params.
	 */
	private void transformImageBitmap(ImageView child, Transformation t, int rotationAngle) {
		mCamera.save();

		final Matrix imageMatrix = t.getMatrix();
		int imageHeight = child.getLayoutParams().height;
		int imageWidth = child.getLayoutParams().width;

		int rotation = Math.abs(rotationAngle);

		mCamera.translate(0.0f, 0.0f, 100.0f);

		// As the angle of the view gets less, zoom in
		if (rotation < mMaxRotationAngle) {
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}

		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// If AUi.resize returns 446, a center of 350, spacing 0 and width 720 give d = 573 and
		// rate 0.796, so distanceX 50 becomes (int) 39.79 = 39.
		float d = AUi.resize(mContext, 446.0f) / 2 + mCoveflowCenter + mSpacing;
		float rate = d / getWidth();
		ALog.p("cc", "onScroll() : getSelectedItemPosition = " + getSelectedItemPosition() + " / distanceX = " + distanceX);
		// Block scrolling back past the first items
		return getSelectedItemPosition() <= 1 && distanceX < 0 ? false : 
			super.onScroll(e1, e2, (int)(distanceX * rate), distanceY);
	}

	public boolean onTouchEvent(MotionEvent event) {
		ALog.p("cc", "onTouchEvent() ");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// downX is read at ACTION_UP only to log the drag distance.
			downX = event.getX();
			eventDown = event;
			ALog.p("cc", "onTouchEvent() ACTION_DOWN downX : " + downX);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			float distX = downX - upX;
			ALog.p("cc", "onTouchEvent() ACTION_UP downX = " + downX + " / upX = " + upX + " /  distX = " + distX + " / getSelectedItemPosition() = " + getSelectedItemPosition());
			// Every UP, short drags included, reaches the Gallery, so it settles and clicks.
			break;

		case MotionEvent.ACTION_MOVE:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		ALog.p("cc", "onClick ");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		float distanceX = e1.getX() - e2.getX();

		ALog.p("cc", "onFling() : getSelectedItemPosition = " + getSelectedItemPosition() + " / distanceX = " + distanceX);

		// The int cast truncates before abs: -123.7 becomes 123.
		float distX = Math.abs((int) distanceX);
		// getWidth() / 2 is integer division: with width 720 a fling of 360 or more returns false
		// and shorter ones return true; neither branch calls super.onFling.
		if (distX >= getWidth() / 2) {
			ALog.p("cc", "이미 한칸 진행 상태 ok 이다");
			return false;
		}

		Log.d("l_yiyi", "[ " + (distX) + " ]");
		if (e2.getX() > e1.getX()) {
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		ALog.p("cc", "onDown() ");
		return super.onDown(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean is = super.onInterceptTouchEvent(ev);
		ALog.p("cc", "onInterceptTouchEvent() is = " + is);
		return is;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALog.p("cc", "onKeyDown() : ");
		return super.onKeyDown(keyCode, event);
	}
}
