/*
 * Scales layouts drawn for a 720-pixel-wide reference screen to the device, and answers screen,
 * size and position questions about views. getScreenRate sets one factor, the shorter screen side
 * over 720. resize, rPadding, rView and resizeView multiply that factor into sizes, margins,
 * padding, text and spacing, and adjustView with the onAdjustView overloads pushes resizeView
 * through a whole view tree, parent before children. getWidth, getHeight and getViewSize1 resolve
 * MATCH sizes by climbing parents up to the screen, and getViewRectSize and rsListView build on
 * them. onRecycleView walks a tree to hand bitmap-backed drawables to AImg.recycleBitmap and
 * detach children, while getRawX, getRawY, getRectF and the isRectFin overloads test whether a
 * point falls inside a view.
 */
package valtania.android.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lets calls above the minimum API level, such as getX, getY and the TextView min/max getters,
 * pass lint; resizeView guards the min/max getters with SDK_INT checks.
 */
@SuppressLint("NewApi")
public class AUi {
	/**
	 * MATCH and WRAP equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so layout-param
	 * values compare with them directly, and every scaling step skips them so they stay sentinels.
	 */
	public static final int MATCH								= -1;
	public static final int WRAP								= -2;
	public static final int TEXTURE_MAX_WIDTH					= 4096;
	public static final int TEXTURE_MAX_HEIGHT					= 4096;
	/**
	 * Reference design size: layout params of exactly 720 wide or 1280 high are read by rView and
	 * resizeView as full-screen rather than scaled.
	 */
	public static final int DEFAULT_WIDTH						= 720;
	public static final int DEFAULT_HEIGHT						= 1280;
	public static final String THUMB_NAIL_TAG					= "_thumb";
	
	/**
	 * Compares the default display's pixel width and height, so 1080x1920 gives
	 * ORIENTATION_PORTRAIT and equal sides give ORIENTATION_SQUARE.
	 */
	public static int getScreenOrientation(Context context){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation;
        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else { 
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else { 
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
	}
	
	/**
	 * Same width-over-height test as getScreenOrientation but through getScreenSize; a square
	 * display counts as not landscape.
	 */
	public static boolean isLandscape(Context context){
		boolean is = false;
		AImg.RectSize rectSize = getScreenSize(context);
		if(rectSize.width > rectSize.height){
			is = true;
		}
		return is;
	}
	
	/**
	 * Returns the density scale (1.0 at 160 dpi, 2.0 at 320 dpi), the same factor TypedValue
	 * applies for dp.
	 */
	public static float getScreenDp(Context context){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.density;
	}
	
	/**
	 * Display size in pixels for the current rotation; isLandscape and getScreenRate read it.
	 */
	public static AImg.RectSize getScreenSize(Context context){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		AImg.RectSize rectSize = new AImg.RectSize();
		rectSize.width  = display.getWidth();
		rectSize.height = display.getHeight();
		return rectSize;
	}
	
	/**
	 * Scale factor for all resizing in this class: the shorter screen side over DEFAULT_WIDTH. A
	 * 1080x1920 portrait screen gives 1080/720 = 1.5, and the same screen in landscape takes its
	 * height 1080 and also gives 1.5, so rotation does not change it; equal sides use the height.
	 */
	public static float getScreenRate(Context context){
		AImg.RectSize rectSize = getScreenSize(context);
		float wRate;
		if(rectSize.height > rectSize.width){
			wRate = rectSize.width/(float)DEFAULT_WIDTH;
		}else{
			wRate = rectSize.height/(float)DEFAULT_WIDTH;
		}
		return wRate;
	}
	
	/**
	 * Converts dp to pixels by density and truncates toward zero: 16 dp at density 2.0 gives 32,
	 * 10 dp at 1.5 gives 15.
	 */
	public static int PixelFromDP(Context context, int DP) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, displayMetrics);
	}
	
	/**
	 * inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
	 * outHeight, so no pixel memory is allocated for the size query.
	 */
	public static AImg.RectSize getImgFileSize(String path){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		AImg.RectSize rSize = new AImg.RectSize();
		rSize.width     = opt.outWidth;
		rSize.height    = opt.outHeight;
		AImg.recycleBitmap(bitmap);
		return rSize;
	}
	
	public static int getScreenWidth(Context context){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}
	
	public static int getScreenHeight(Context context){
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}
	
	/**
	 * Right edge within the root view: the summed left of the view and its View ancestors plus its
	 * own width; scroll offsets are not subtracted, unlike getRawX.
	 */
	public static int getAbsolutRight(View v){
		int pLeft = getAbsolutLeft(v);
		return pLeft+v.getWidth();
	}
	
	/**
	 * Recurses to the topmost View ancestor first and adds each level's getLeft on the way back,
	 * giving the left offset within the root view; every level also writes a log line.
	 */
	public static int getAbsolutLeft(View v){
		ALog.p("getLeft left : "+v.getLeft()+" / right : "+v.getRight());
		int pLeft = 0;
		ViewParent p = v.getParent();
		if(p != null && p instanceof View){
			pLeft = getAbsolutLeft((View)p);
		}
		return pLeft+v.getLeft();
	}
	
	/**
	 * Inner left inset: left padding plus left margin when the params carry margins; a null view
	 * gives 0. getRight below does the same for the right side.
	 */
	public static int getLeft(View v){
		int pLeft = 0;
		if(v != null){
			pLeft += v.getPaddingLeft();
			if(v.getLayoutParams() != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				if(params != null){
					pLeft += params.leftMargin;
				}
			}
		}
		return pLeft;
	}
	
	public static int getRight(View v){
		int pRight = 0;
		if(v != null){
			pRight += v.getPaddingRight();
			if(v.getLayoutParams() != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				if(params != null){
					pRight += params.rightMargin;
				}
			}
		}
		return pRight;
	}
	
	/**
	 * Adds getLeft and getTop of the view and each ancestor up to, but not including, the root, so
	 * the result is relative to the root and ignores scroll and translation. The loop stops only
	 * when the parent equals the root, so passing the root itself steps past it and fails with an
	 * exception.
	 */
	public static int[] getViewRawXY(View view){
		View parentView = view.getRootView();
		
		int sumX  = 0;
		int sumY  = 0;
		int[] arrayXY = new int[2];
		
		boolean chk = false;
		while(!chk){
			sumX += view.getLeft();
			sumY += view.getTop();
			
			view = (View)view.getParent();
			if(parentView == view){
				chk = true;
			}
		}
		arrayXY[0] = sumX;
		arrayXY[1] = sumY;
		return arrayXY;
	}
	
	/**
	 * Scales a design-size value and truncates: at rate 1.5, 40 becomes 60.
	 */
	public static int resize(Context context, float srcSize){
		return (int)(getScreenRate(context)*srcSize);
	} 
	
	/**
	 * Acts only below API 16, where resizeView cannot read min/max sizes back, so the caller
	 * supplies design values; limits of 0 or below stay unset. Line spacing becomes lineSpace
	 * times the rate in extra pixels with the multiplier reset to 1.0. On API 16 and above nothing
	 * happens.
	 */
	public static void resizeMaxMinLineSpace(Activity activity, View v, int minW, int minH, int maxW, int maxH, float lineSpace){
		if(v != null){
			if(Build.VERSION.SDK_INT < 16){
				float rate = getScreenRate(activity);
				if(v instanceof TextView || v instanceof EditText){
					((TextView)v).setLineSpacing(lineSpace*rate, 1.0f);
					if(minW > 0)((TextView)v).setMinWidth((int)(minW*rate));
					if(minH > 0)((TextView)v).setMinHeight((int)(minH*rate));
					if(maxW > 0)((TextView)v).setMaxWidth((int)(maxW*rate));
					if(maxH > 0)((TextView)v).setMaxHeight((int)(maxH*rate));
				}else if(v instanceof Button){
					((Button)v).setLineSpacing(lineSpace*rate, 1.0f);
					if(minW > 0)((Button)v).setMinWidth((int)(minW*rate));
					if(minH > 0)((Button)v).setMinHeight((int)(minH*rate));
					if(maxW > 0)((Button)v).setMaxWidth((int)(maxW*rate));
					if(maxH > 0)((Button)v).setMaxHeight((int)(maxH*rate));
				}else if(v instanceof ListView){
					if(minW > 0)((ListView)v).setMinimumWidth((int)(minW*rate));
					if(minH > 0)((ListView)v).setMinimumHeight((int)(minH*rate));
				}
			}
		}
	}
	
	/**
	 * Replaces all four paddings with the given design values times the rate, rather than scaling
	 * current padding as resizeView does.
	 */
	public static void rPadding(Activity activity, View v, int pl, int pt, int pr, int pb){
		float rate = getScreenRate(activity);
		v.setPadding((int)(pl*rate), (int)(pt*rate), (int)(pr*rate), (int)(pb*rate));
	}
	
	/**
	 * Sets fixed sides from the w and h arguments, not from current params, and leaves MATCH and
	 * WRAP sides alone. A side of exactly DEFAULT_WIDTH or DEFAULT_HEIGHT is first turned into
	 * MATCH, so it is not sized. The params are changed in place and no layout pass is requested
	 * here.
	 */
	public static void rView(View v, int w, int h){
		if (v.getLayoutParams() != null) {
			float rate = getScreenRate(v.getContext());
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if (params.width == DEFAULT_WIDTH) params.width = MATCH;
			if (params.height == DEFAULT_HEIGHT) params.height = MATCH;
			int vWidth = params.width;
			int vHeight = params.height;
			if (vWidth != MATCH && vWidth != WRAP) {
				params.width = (int) (w * rate);
			} 
			if (vHeight != MATCH && vHeight != WRAP) {
				params.height = (int) (h * rate);
			} 
		}
	}
	
	/**
	 * Multiplies the view's current values by the rate, so each call scales again: at rate 1.5 a
	 * 100-pixel width becomes 150, and a second call makes it 225. Apply it once per view.
	 */
	public static void resizeView(View v, boolean isTxt) {
		if (v != null) {
			float rate = getScreenRate(v.getContext());
			
			if (v.getLayoutParams() != null) {
				if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
					// In the margin branch only the height sentinel turns into MATCH; a width of
					// DEFAULT_WIDTH is handled below.
					if (params.height == DEFAULT_HEIGHT) params.height = MATCH;
					int vWidth = params.width;
					int vHeight = params.height;
					if (vWidth != MATCH && vWidth != WRAP) {
						// A design width of 720 means full width: in portrait it takes the real
						// screen width, in landscape it is scaled like any fixed width (720 at 1.5
						// gives 1080).
						if (vWidth == DEFAULT_WIDTH && !isLandscape(v.getContext())) {
							params.width = getScreenWidth(v.getContext());
						} else {
							params.width = (int) (vWidth * rate);
						}
					}
					if (vHeight != MATCH && vHeight != WRAP) {
						params.height = (int) (vHeight * rate);
					}
					// Margins scale in the same pass, e.g. 10 pixels at rate 1.5 become 15.
					params.setMargins(
							(int) (params.leftMargin * rate), 
							(int) (params.topMargin * rate), 
							(int) (params.rightMargin * rate), 
							(int) (params.bottomMargin * rate)
					);
				} else if (v.getLayoutParams() instanceof ViewGroup.LayoutParams) {
					ViewGroup.LayoutParams params = v.getLayoutParams();
					if (params.width == DEFAULT_WIDTH) params.width = MATCH;
					if (params.height == DEFAULT_HEIGHT) params.height = MATCH;
					int vWidth = params.width;
					int vHeight = params.height;
					if (vWidth != MATCH && vWidth != WRAP) {
						params.width = (int) (vWidth * rate);
					}
					if (vHeight != MATCH && vHeight != WRAP) {
						params.height = (int) (vHeight * rate);
					}
				}
			}
			// Padding scales from its current values, so padding already set by rPadding would be
			// scaled a second time.
			v.setPadding((int)(v.getPaddingLeft()*rate), (int) (v.getPaddingTop() * rate), 
					(int) (v.getPaddingRight() * rate), (int) (v.getPaddingBottom() * rate));
			// Text size is read in pixels and written back with COMPLEX_UNIT_PX, keeping units
			// consistent; with isTxt false, text and line spacing keep their size while bounds
			// still scale.
			if (v instanceof TextView || v instanceof EditText) {
				if (isTxt) ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						((TextView) v).getTextSize() * rate);
				// The min/max getters exist from API 16, so older versions rely on
				// resizeMaxMinLineSpace instead; values of 0 or below mean no limit and are kept.
				if (Build.VERSION.SDK_INT >= 16) {
					if (isTxt) ((TextView) v).setLineSpacing(
							((TextView) v).getLineSpacingExtra() * rate,
							((TextView) v).getLineSpacingMultiplier());
					int minW = ((TextView) v).getMinWidth();
					int minH = ((TextView) v).getMinHeight();
					int maxW = ((TextView) v).getMaxWidth();
					int maxH = ((TextView) v).getMaxHeight();
					if (minW > 0) ((TextView) v).setMinWidth((int) (minW * rate));
					if (minH > 0) ((TextView) v).setMinHeight((int) (minH * rate));
					if (maxW > 0) ((TextView) v).setMaxWidth((int) (maxW * rate));
					if (maxH > 0) ((TextView) v).setMaxHeight((int) (maxH * rate));
				}
			} else if (v instanceof Button) {
				if (isTxt) ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						((TextView) v).getTextSize() * rate);
				if (Build.VERSION.SDK_INT >= 16) {
					if (isTxt) ((Button) v).setLineSpacing(
							((Button) v).getLineSpacingExtra() * rate,
							((Button) v).getLineSpacingMultiplier());
					int minW = ((Button) v).getMinWidth();
					int minH = ((Button) v).getMinHeight();
					int maxW = ((Button) v).getMaxWidth();
					int maxH = ((Button) v).getMaxHeight();
					if (minW > 0) ((Button) v).setMinWidth((int) (minW * rate));
					if (minH > 0) ((Button) v).setMinHeight((int) (minH * rate));
					if (maxW > 0) ((Button) v).setMaxWidth((int) (maxW * rate));
					if (maxH > 0) ((Button) v).setMaxHeight((int) (maxH * rate));
				}
			} else if (v instanceof ListView) {
				((ListView) v).setDividerHeight((int) (((ListView) v).getDividerHeight() * rate));
				// The divider height above scales on every API level; only the minimum sizes wait
				// for API 16.
				if (Build.VERSION.SDK_INT >= 16) {
					int minW = ((ListView) v).getMinimumWidth();
					int minH = ((ListView) v).getMinimumHeight();
					if (minW > 0) ((ListView) v).setMinimumWidth((int) (minW * rate));
					if (minH > 0) ((ListView) v).setMinimumHeight((int) (minH * rate));
				}
			} else if (v instanceof GridView) {
				// GridView spacing and minimum sizes scale only from API 16; older versions keep
				// their design values.
				if (Build.VERSION.SDK_INT >= 16) {
					((GridView) v).setHorizontalSpacing((int) (((GridView) v).getHorizontalSpacing() * rate));
					((GridView) v).setVerticalSpacing((int) (((GridView) v).getVerticalSpacing() * rate));
					int minW = ((GridView) v).getMinimumWidth();
					int minH = ((GridView) v).getMinimumHeight();
					if (minW > 0) ((GridView) v).setMinimumWidth((int) (minW * rate));
					if (minH > 0) ((GridView) v).setMinimumHeight((int) (minH * rate));
				}
			}

		}
	}
	
	/**
	 * Each overload scales text as well as layout; the Activity and Dialog forms start at the
	 * window's decor view, so the whole window, decor included, is scaled.
	 */
	public static void onAdjustView(View inflatedView) {
		adjustView(inflatedView, true);
	}
	
	public static void onAdjustView(Activity activity) {
		adjustView(activity.getWindow().getDecorView().getRootView(), true);
	}

	public static void onAdjustView(Dialog dialog) {
		adjustView(dialog.getWindow().getDecorView().getRootView(), true);
	}
	
	/**
	 * Pre-order walk: the view is resized, then each child recursively, so each view in the tree
	 * is scaled once per call; a null root is ignored.
	 */
	public static void adjustView(View rootv, boolean isTxt){
		if(rootv != null){
			resizeView(rootv, isTxt);
			if(rootv instanceof ViewGroup){
				ViewGroup group = (ViewGroup)rootv;
				final int count = group.getChildCount();
				for(int i=0;i<count;i++){
					View v = group.getChildAt(i);
					adjustView(v, isTxt);	
				}
			}
		}
	}
	
	/**
	 * The context must be an Activity; any other Context fails the cast.
	 */
	public static void onRecycleView(Context context){
		onRecycleView((((Activity) context).getWindow().getDecorView()));
	}
	
	/**
	 * Depth-first: each view's bitmaps are released before its children are visited, then the
	 * children are detached. AdapterView is skipped for removeAllViews because it throws
	 * UnsupportedOperationException there, though its rows are still visited. A garbage collection
	 * is requested at every non-null node.
	 */
	public static void onRecycleView(View root){
		if(root != null){
			recycleView(root);
			if(root instanceof ViewGroup){
				ViewGroup group = (ViewGroup)root;
				final int count = group.getChildCount();
				for(int i=0;i<count;i++){
					onRecycleView(group.getChildAt(i));
				}
				if(!(root instanceof AdapterView)){
					group.removeAllViews();
				}
			}
			System.gc();
		}
	}
	
	/**
	 * The background is captured before being cleared so its bitmap goes to AImg.recycleBitmap
	 * only after the view stops referencing it; only BitmapDrawable sources are recycled, other
	 * drawables are just detached.
	 */
	public static void recycleView(View view){
		Drawable drawable = view.getBackground();
		view.setBackgroundDrawable(null);
		
        if(drawable != null && drawable instanceof BitmapDrawable){
        	Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        	if(bitmap != null){
        		AImg.recycleBitmap(bitmap);
        	}
        }
        
        // ImageButton extends ImageView, so an ImageButton also enters this block.
        if(view instanceof ImageView){
        	ImageView imgv = (ImageView)view;
        	Drawable drawable1 = imgv.getDrawable();
        	imgv.setImageBitmap(null);
        	if(drawable1 != null && drawable1 instanceof BitmapDrawable){
	           	Bitmap bitmap = ((BitmapDrawable)drawable1).getBitmap();
	        	if(bitmap != null){
	        		AImg.recycleBitmap(bitmap);
	        	}
	        }
        }
        
        if(view instanceof ImageButton){
        	ImageButton imgb = (ImageButton)view;
        	Drawable drawable1 = imgb.getDrawable();
        	imgb.setImageBitmap(null);
        	if(drawable1 != null && drawable1 instanceof BitmapDrawable){
	           	Bitmap bitmap = ((BitmapDrawable)drawable1).getBitmap();
	        	if(bitmap != null){
	        		AImg.recycleBitmap(bitmap);
	        	}
	        }
        }
	}
	
	/**
	 * Prefers the measured size and falls back to layout params for a side that is 0 or below, so
	 * before layout the result may be MATCH (-1) or WRAP (-2) rather than pixels.
	 */
	public static AImg.RectSize getViewSize(View v){
		AImg.RectSize rSize = new AImg.RectSize();
		rSize.width = v.getWidth();
		rSize.height = v.getHeight();
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if(params != null){
			if(rSize.width<=0)rSize.width = params.width;
			if(rSize.height<=0)rSize.height = params.height;
		}
		return rSize;
	}
	
	/**
	 * Gives the space inside the view's padding when a side is MATCH: under a parent resolved to
	 * 1080, a MATCH view with 16+16 padding gives 1048, and the parent's step also removes this
	 * view's margins when the parent itself matches. With no params, or at the top of the tree,
	 * the screen size is used; sizes with no MATCH side are returned as they stand.
	 */
	public static AImg.RectSize getViewSize1(View view, View child){
		AImg.RectSize rSize = new AImg.RectSize();
		if(view.getLayoutParams() != null){
			rSize.width = view.getLayoutParams().width;
			rSize.height = view.getLayoutParams().height;
			if (rSize.width == MATCH || rSize.height == MATCH) {
				View root = (View) view.getParent();
				if(root != null){
					rSize = getViewSize1(root, view);
				}else{
					rSize.width = getScreenWidth(view.getContext());
					rSize.height = getScreenHeight(view.getContext());
				}
				// The view's own layout params tell which sides match the parent; rSize now holds
				// the resolved parent size.
				if(view.getLayoutParams().width == MATCH){
					rSize.width -= (view.getPaddingLeft()+view.getPaddingRight());
					if(child != null && child.getLayoutParams() != null && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
						rSize.width -= (params.leftMargin+params.rightMargin);
					}
				}
				if(view.getLayoutParams().height == MATCH){
					rSize.height -= (view.getPaddingTop()+view.getPaddingBottom());
					if(child != null && child.getLayoutParams() != null && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
						rSize.height -= (params.topMargin+params.bottomMargin);
					}
				}
			} 
		}else{
			rSize.width = getScreenWidth(view.getContext());
			rSize.height = getScreenHeight(view.getContext());
		}
		return rSize;
	}
	
	/**
	 * A side that is 0 before layout is resolved through getWidth or getHeight; negative results,
	 * such as WRAP's -2, become 0.
	 */
	public static AImg.RectSize getViewRectSize(View view){
		AImg.RectSize rSize = new AImg.RectSize();
		rSize.width = view.getWidth();
		if(rSize.width == 0){
			rSize.width = getWidth(view, null);
			if(rSize.width<0){
				rSize.width = 0;
			}
		}
		rSize.height = view.getHeight();
		if(rSize.height == 0){
			rSize.height = getHeight(view, null);
			if(rSize.height<0){
				rSize.height = 0;
			}
		}
		return rSize;
	}
	
	/**
	 * Fills or updates rSize in place; when null it starts from the layout params, or the screen
	 * size if there are none. A negative side takes the measured size when above 0, else a MATCH
	 * side is resolved by getWidth/getHeight; any other negative side, such as WRAP, ends as the
	 * measured value, which is 0 before layout.
	 */
	public static AImg.RectSize getViewRectSize(View view, AImg.RectSize rSize){
		if(rSize == null){
			if(view.getLayoutParams() == null){
				rSize = getScreenSize(view.getContext());
			}else{
				rSize = new AImg.RectSize();
				rSize.width = view.getLayoutParams().width;
				rSize.height = view.getLayoutParams().height;
			}
		}
		int w,h;
		if(rSize.width<0){
			w = view.getWidth();
			if(w>0){
				rSize.width = w;
			}else if(rSize.width == MATCH){
				w = getWidth(view, null);
			}
			rSize.width = w;
		}
		if(rSize.height<0){
			h = view.getHeight();
			if(h>0){
				rSize.height = h;
			}else if(rSize.height == MATCH){
				h = getHeight(view, null);
			}
			rSize.height = h;
		}
		ALog.p("l_55", "getViewRectSize_2 rSize.width : "+rSize.width+" / rSize.height : "+rSize.height);
		return rSize;
	}
	
	/**
	 * Resolves a MATCH width by walking up the parents, subtracting each parent's padding and the
	 * view's own margins. For example, a 1080 parent with 20+20 padding and a child with 10+10
	 * margins gives 1020. A fixed width is returned as is, WRAP returns -2, and missing layout
	 * params give the screen width. Each parent must be a View.
	 */
	public static int getWidth(View view, View child){
		int width;
		if(view.getLayoutParams() == null){
			width = getScreenWidth(view.getContext());
		}else{
			width = view.getLayoutParams().width;
			if (width == MATCH) {
				// The recursion stops at a parent with a fixed or WRAP width, no params or no
				// parent, so subtractions accumulate only across consecutive MATCH levels.
				View parent = (View) view.getParent();
				if(parent != null){
					width = getWidth(parent, view);
					width -= (parent.getPaddingLeft()+parent.getPaddingRight());
					if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
						width -= (params.leftMargin+params.rightMargin);
					}
				}else{
					width = getScreenWidth(view.getContext());
				}
			}
		}
		return width;
	}
	
	/**
	 * Height counterpart of getWidth: a MATCH height under a 1920 parent with 24+24 padding and
	 * 8+8 margins gives 1856; WRAP returns -2 and missing params give the screen height.
	 */
	public static int getHeight(View view, View child){
		int height;
		if(view.getLayoutParams() == null){
			height = getScreenHeight(view.getContext());
		}else{
			height = view.getLayoutParams().height;
			if (height == MATCH) {
				View parent = (View) view.getParent();
				if(parent != null){
					height = getHeight(parent, view);
					height -= (parent.getPaddingTop()+parent.getPaddingBottom());
					if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
						height -= (params.topMargin+params.bottomMargin);
					}
				}else{
					height= getScreenHeight(view.getContext());
				}
			}
		} 
		return height;
	}
	
	/**
	 * Sets the list's height param so every row shows without scrolling, taking each row to be as
	 * tall as the first: (row height + divider) * count, so 100-pixel rows, a 2-pixel divider and
	 * 5 rows give 510. The first row is built by the adapter without being attached, so its height
	 * usually comes from layout params via getViewRectSize. rowParentResId must name a view inside
	 * that row and the list must have layout params; an empty or missing adapter leaves the list
	 * unchanged.
	 */
	public static void rsListView(Activity activity, ListView listView, int rowParentResId){
		final ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter != null){
			if(listAdapter.isEmpty())return;
			int dividerHeight = listView.getDividerHeight();
			int rowCount    = listAdapter.getCount();
			int resizeheight;
			View row = listAdapter.getView(0, null, listView);
			row = row.findViewById(rowParentResId);
			AImg.RectSize rectSize = getViewRectSize(row);
			ALog.p("l_tutu", "rectSize_w"+rectSize.width);
			ALog.p("l_tutu", "rectSize_h"+rectSize.height);
			ALog.p("l_tutu", "dividerHeight"+dividerHeight);
			ALog.p("l_tutu", "rowCount"+rowCount);
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			resizeheight = (rectSize.height+dividerHeight)*rowCount;
			params.height = resizeheight;
		}
	}
	
	/**
	 * Bounds are inclusive on all four edges: with left 0 and right 100, x of 100 is inside and
	 * 100.5 is not. A miss writes a debug log line with the rectangle and point.
	 */
	public static boolean isRectFin(RectF rectF, float x, float y){
		boolean isIn;
		
		if(x>=rectF.left && x<=rectF.right && y>=rectF.top && y<=rectF.bottom){
			isIn = true;
		}else{
			isIn = false;
			Log.d("lplp", 
					" / rectF.left : "+rectF.left+" / x : "+x+" / rectF.right : "+rectF.right+" / rectF.top : "+rectF.top+" / y : "+y+" / rectF.bottom : "+rectF.bottom);
		}
		return isIn;
	}
	
	/**
	 * Uses getRawX/getRawY for the corner and current width and height for the size, so a view not
	 * yet laid out gives a zero-size rectangle at its position.
	 */
	public static RectF getRectF(View view){
		RectF rectF = new RectF();
		rectF.left   = getRawX(view);
		rectF.right  = rectF.left+view.getWidth();
		rectF.top    = getRawY(view);
		rectF.bottom = rectF.top+view.getHeight();
		return rectF;
	}
	
	/**
	 * Adds getX of the view and every View ancestor, less each ancestor's scroll, so translation
	 * and scrolling are included but window offsets are not.
	 */
	public static float getRawX(View view){
		boolean is;
		float x = 0;
		do{
			x+= view.getX();
			ViewParent vp = view.getParent();
			if(vp != null && vp instanceof View){
				view = (View)vp;
				// Scroll is taken off at the parent because a scrolled parent shifts its children
				// on screen by that amount.
				x-= view.getScrollX();
				is = true;
			}else{
				is = false;
			}
		} while(is);
		
		return x;
	}
	
	/**
	 * Vertical counterpart of getRawX: a view at getY 300 inside a parent scrolled by 120
	 * contributes 180 plus the ancestors' own offsets.
	 */
	public static float getRawY(View view){
		boolean is;
		float y = 0;
		do{
			y+= view.getY();
			ViewParent vp = view.getParent();
			if(vp != null && vp instanceof View){
				view = (View)vp;
				y-= view.getScrollY();
				is = true;
			}else{
				is = false;
			}
		} while(is);
		
		return y;
	}
	
	/**
	 * Hit-tests a touch using the event's getRawX and getRawY against the rectangle from getRectF.
	 */
	public static boolean isRectFin(MotionEvent event, View view){
		return isRectFin(getRectF(view), event.getRawX(), event.getRawY());
	}
	
}
