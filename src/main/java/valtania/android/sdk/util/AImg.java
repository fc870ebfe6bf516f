/*
 * Static helpers that decode, scale, rotate, recolor and round Android bitmaps, and write them
 * back out as JPEG files. Most transforms build a new bitmap, recycle the input when the result is
 * a different object, and return the result, so callers must drop their old reference and keep the
 * return value. Decoding first reads only the bounds, then picks a power-of-two inSampleSize from
 * the target side, the 4096 texture limit and an optional file weight. It then rotates by EXIF
 * orientation and resizes to a size derived from the ImageView. File output goes through FileCache
 * at JPEG quality 100, and the source bitmap is recycled afterwards.
 */
package valtania.android.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import valtania.android.sdk.Image.RcgBitmap;
import valtania.android.sdk.cache.FileCache;

/**
 * 이미지 관련된 유틸리티 메소드 모음.
 */
@SuppressLint("NewApi")
public class AImg
{
	/**
	 * Upper bound for the longer side of a decoded bitmap. The sample factor is the power of two
	 * nearest the ratio, not the next one above it, so a decoded side can still exceed this by up
	 * to about 1.41x.
	 */
	public static final int TEXTURE_MAX_SIZE = 4096;
	public static final int TEXTURE_MAX_WIDTH = TEXTURE_MAX_SIZE;
	public static final int TEXTURE_MAX_HEIGHT = TEXTURE_MAX_SIZE;
	
	/**
	 * 비트맵을 회수한다.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		// Skips bitmaps that are already recycled; the argument must not be null, since isRecycled
		// is called on it.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	/**
	 * 새로운 비트맵과 원 비트맵이 다르고 원 비트맵이 아직 회수되지 않았을 때만 원 비트맵을 회수하고 새로운 비트맵을 리턴한다.
	 */
	public static Bitmap recycleBitmap(Bitmap src, Bitmap dst) {
		// When src and dst are the same object, or src is already recycled, src itself is returned
		// and dst is not.
		if (src != dst && !src.isRecycled()) {
			src.recycle(); src = null;
			src = dst;
		}
		return src;
	}
	
	/**
	 * Bitmap을 리사이즈 한다.
	 */
	public static Bitmap resize(Bitmap bitmap, int w, int h) {
		try {
			// With filtering on, createScaledBitmap can return the same object when the size
			// already matches; in that case nothing is recycled. On OutOfMemoryError the input
			// comes back at its original size and is not recycled.
			Bitmap converted = Bitmap.createScaledBitmap(bitmap, w, h, true);
			if (bitmap != converted) {
				bitmap.recycle(); bitmap = null;
				bitmap = converted;
			}
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}
	
	/**
	 * 비트맵의 비율만큼 사이즈 조정한다.
	 */
	public static Bitmap rsBitmap(Bitmap bitmap, float rate) {
		ALog.e("rsBitmapByRate : [ " + bitmap.getWidth() + " / " + bitmap.getHeight() + " ] rate : " + rate + " / hashCode : " + bitmap.hashCode());
		// Dimensions are truncated. For example, 1000x750 at rate 0.333 gives 333x249, because
		// 249.75 becomes 249.
		if (rate != 1.0) {
			return resize(bitmap, (int) (bitmap.getWidth() * rate), (int) (bitmap.getHeight() * rate));
		} else {
			return bitmap;
		}
	}
	
	/**
	 * 비트맵을 회전한다.
	 */
	public static Bitmap rotateToBitmap(Bitmap bitmap, int degrees) {
		// A zero angle or a null bitmap returns the input unchanged. The rotation pivots on the
		// centre, and createBitmap grows the bounds to fit, so a 400x300 bitmap rotated 90 degrees
		// becomes 300x400.
		if ((degrees != 0) && (bitmap != null)) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted) {
						bitmap.recycle(); bitmap = null; 
						bitmap = converted;
				}
			} catch (OutOfMemoryError ex) {
			}
		}
		return bitmap;
	}
	
	/**
	 * 테두리를 추가한 비트맵을 가져옵니다.
	 */
	public static Bitmap getAddedBorderBitmap(Bitmap bitmap) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		
		final int borderW = 2;
		
		// The output is 2 pixels larger in each direction and filled dark grey. The source is
		// scaled into (2,2)-(w,h), so 100x80 becomes 102x82 with a 98x78 image and a 2-pixel frame
		// on every side. RGB_565 has no alpha, and the input is not recycled.
		Bitmap dst = Bitmap.createBitmap(w + borderW, h + borderW, Bitmap.Config.RGB_565);
		
		Canvas c = new Canvas(dst);
		c.drawColor(0xff444444);
		
		RectF destRect = new RectF(borderW, borderW, w + 0.f, h + 0.f);
		c.drawBitmap(bitmap, null, destRect, null);
		
		return dst;
	}
	
	/**
	 * 알파값을 설정한 비트맵을 가져옵니다.
	 * @param alpha 0 ~ 255까지.
	 */
	public static Bitmap getAddedAlphaBitmap(Bitmap bitmap, int alpha) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		
		// The result is RGB_565 on white, so the paint alpha blends the image toward white instead
		// of making it transparent. Alpha 0 gives plain white and 255 gives an opaque copy. The
		// input is not recycled.
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		
		Canvas c = new Canvas(dst);
		c.drawColor(0xffffffff);
		
		Paint p = new Paint();
		p.setAlpha(alpha);
		
		RectF destRect = new RectF(0.f, 0.f, w + 0.f, h + 0.f);
		c.drawBitmap(bitmap, null, destRect, p);
		
		return dst;
	}
	
	/**
	 * ImageView의 Rect Size 내에 ScaleTypeFitXY의 방식으로 bitmap을 사이즈 조절한다.
	 */
	public static Bitmap rsFitXY1(final ImageView imgv, Bitmap bitmap) {
		// 이미지뷰의 Rect Size.
		RectSize rectSize = AUi.getViewRectSize(imgv);
		// ImageView의 Rect Size가 없을경우 bitmap과 동일한 Size를 사용한다.
		int rw = (rectSize.width == 0) ? bitmap.getWidth() : rectSize.width;
		int rh = (rectSize.height == 0) ? bitmap.getHeight() : rectSize.height;
		
		ALog.e("rsBitmapByRate lo : [ " + rw + " / " + rh + "] / bitmap : [ " + bitmap.getWidth() + " / " + bitmap.getHeight() + "]");
		
		// When the view size already equals the bitmap size, the input is returned with no copy.
		if (rw == bitmap.getWidth() && rh == bitmap.getHeight()) {	
			ALog.e("rsBitmapByRate rw == bitmap.getWidth() && rh == bitmap.getHeight()");
			return bitmap;
		}
		
		// RectSize Src / Dst
		Rect rectSrc = new Rect(0, 0, rw, rh);
		
		// Dst Bitmap & Canvas
		Bitmap bitmapBg = Bitmap.createBitmap(rectSrc.width(), rectSrc.height(), Bitmap.Config.ARGB_8888);
		Canvas canvasBg = new Canvas(bitmapBg);
		canvasBg.drawARGB(0, 0, 0, 0);
		
		// Dst Bitmap의 white.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// Fills the whole view-sized canvas white, so any area the image does not cover stays
		// white.
		canvasBg.drawRect(rectSrc, paint);
		
		// Src Bitmap의 설정.
		Paint paintImg = new Paint();
		paintImg.setAntiAlias(true);
		paintImg.setColor(0xff424242);
		
		// mode 설정
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		// RectSize Src / Dst
		float w = (rw - bitmap.getWidth()) / 2.f;
		float h = (rh - bitmap.getHeight()) / 2.f;
		RectF rectDst = new RectF(w, h, rectSrc.width() - w, rectSrc.height() - h);
		
		ALog.e("rsBitmapByRate wh : [ " + w + " / " + h + "] / rectDst : [ " + rectDst.width() + " / " + rectDst.height() + "]");
		
		// 그림.
		canvasBg.drawBitmap(bitmap, null, rectDst, paintImg);
		
		// 교체 및 회수
		bitmap = recycleBitmap(bitmap, bitmapBg);
		
		// The input bitmap has been recycled by recycleBitmap; the white-backed canvas bitmap is
		// returned.
		return bitmap;
	}
	
	/**
	 * 라운딩 보더 비트맵을 리턴한다.
	 */
	public static Bitmap roundBoarder(final ImageView imgv, Bitmap bitmap, float radius, int width, int colorResId) {
		
		// Bitmap을 fitXY 방식으로 리사이즈 한다.
		Bitmap bitmap1 = rsFitXY1(imgv, bitmap);
		
		// Src Rect
		Rect rectSrc = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
		
		// 라운딩 테두리 Rect
		Rect boarderedRect = new Rect(width, width, rectSrc.width() - width, rectSrc.height() - width);
		
		// Dst Bitmap & Canvas
		Bitmap bitmapBg = Bitmap.createBitmap(rectSrc.width(), rectSrc.height(), Bitmap.Config.ARGB_8888);
		// bitmapBg is the frame layer: the whole rect drawn as a rounded rect of radius
		// width+radius in the border colour.
		Canvas canvasBg = new Canvas(bitmapBg);
		canvasBg.drawARGB(0, 0, 0, 0); // 투명한 색으로 채운다.
		
		
		// 라운딩 테두리의 컬러 설정.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// colorResId must be a colour resource id, because it is resolved through
		// Resources.getColor.
		paint.setColor(imgv.getContext().getResources().getColor(colorResId));
		
		// 라운딩 테두리 비트맵 그림.
		canvasBg.drawRoundRect(new RectF(rectSrc), width + radius, width + radius, paint);
		
		// Src Bitmap & Canvas
		Bitmap bitmapImg = Bitmap.createBitmap(rectSrc.width(), rectSrc.height(), Bitmap.Config.ARGB_8888);
		// bitmapImg is the content layer: a rounded mask of the given radius. The fitted image is
		// drawn on it with SRC_IN, so only the pixels inside the mask remain.
		Canvas canvasImg = new Canvas(bitmapImg);
		canvasImg.drawARGB(0, 0, 0, 0);
		
		// Src Bitmap의 설정.
		Paint paintImg = new Paint();
		paintImg.setAntiAlias(true);
		paintImg.setColor(0xff424242);
		
		// Src Rect Bitmap
		canvasImg.drawRoundRect(new RectF(rectSrc), radius, radius, paintImg);
		
		// mode 설정
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 그림.
		canvasImg.drawBitmap(bitmap1, null, rectSrc, paint);
		
		// From here on, bitmap1 refers to the masked layer, and the fitted bitmap from rsFitXY1
		// has been recycled.
		bitmap1 = recycleBitmap(bitmap1, bitmapImg);
		
		// 보더가 쳐진 이미지를 배경 비트맵에 그린다.
		canvasBg.drawBitmap(bitmap1, null, boarderedRect, paintImg);
		
		// The masked image was scaled into a rect inset by width on every side, so the frame
		// colour shows as a border. For a 200x100 canvas and width 4, the image fills
		// (4,4,196,96). The masked layer is then recycled, and bitmapBg is returned.
		bitmapImg = recycleBitmap(bitmap1, bitmapBg);
		
		return bitmapImg;
	}
	
	/**
	 * 라운딩 비트맵을 리턴한다.
	 */
	public static Bitmap getRoundedCornerBitmap1(Context context, Bitmap bitmap, float radius, float boarder) {
		ALog.p(context, "l_toto", "bitmap.getWidth() : " + bitmap.getWidth() + " / bitmap.getHeight() : " + bitmap.getHeight());
		// The output has the input's size in ARGB_8888 and starts fully transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = radius;

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		canvas.drawARGB(0, 0, 0, 0);
		// The grey rounded rect acts only as an opaque mask; its colour does not reach the result.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the bitmap's pixels only where the mask is opaque, so the corners outside
		// the radius stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// The input is recycled here, so callers must use only the returned bitmap.
		recycleBitmap(bitmap); bitmap = null;
		
		return output;
	}
	
	/**
	 * 회전시킨 비트맵을 리턴합니다.
	 */
	public static Bitmap rotateToDecodedBitmap(Bitmap bitmap, File file) {
		// The rotation matrix comes from the file's EXIF orientation and pivots on the bitmap
		// centre.
		Matrix m = RcgBitmap.getExifMatrix("rotateToDecodedBitmap", RcgBitmap.getExifOrientationAtFile(file.getAbsolutePath()), (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
		
		try {
			// If rotation throws OutOfMemoryError, the unrotated input is returned and not
			// recycled.
			Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			if (bitmap != converted) {
				bitmap.recycle();
				bitmap = converted;
			}
		} catch (OutOfMemoryError ex) {
		}
		return bitmap;
	}
	
	public static enum ScaleTypeForDecode {
		NONE,
		FIT_XY,
		FIT_X, 
		FIT_Y, 
		FIT_CENTER, 
		FIT_CENTER_INSIDE, 
		FIT_CENTER_CROP
	}
	
	public static enum DecodResizeType {
		NONE,
		VIEW,
		BITMAP_FITXY,
		BITMAP_CENTER_CROP,
		BITMAP_CENTER_INCR
	}
	
	/**
	 * Mutable width/height pair. decodeFile treats zero or negative values as a side with no
	 * target size.
	 */
	public static class RectSize {
		public int width;
		public int height;
	}
	
	/**
	 * Returns round(log2(src/trg)), clamped at 0 so that it never asks for upsampling. For
	 * example, src 3000 and trg 1000 give 1.58, rounded to 2, for a factor of 4.
	 */
	private static int getJisuForInSampleSize(float src, float trg) {
		int jisu = (int)Math.round((Math.log((double) trg/src) / Math.log(0.5)));
		if (jisu < 0) jisu = 0;
		
		return jisu;
	}
	
	/**
	 * The exponent is built up over three passes, each working on the value already divided by the
	 * current scale, so the exponents add. Example: srcSize 4000 and trgSize 1000 give jisu 2 and
	 * scale 4. Max side 4000/4=1000 is within 4096, adding 0. Weight 2000 KB/4=500 against
	 * trgWeight 250 adds 1, for a final scale of 8.
	 */
	private static int getInSampleSizeForDecode(long srcWeight, float trgWeight, float srcSize, float srcMaxSize, float trgSize) {
		int jisu = 0;
		int scale = 1;
		
		// 1차적으로 Size설정
		if (trgSize > 0) {
			jisu += getJisuForInSampleSize(srcSize, trgSize);
			scale = (int)Math.pow(2, jisu);
		}
		Log.d("l_0b0b", "trgSize jisu : " + jisu + " / scale : " + scale + " / srcSize : " + srcSize);
		
		// 2차적으로 MAX_WH설정
		jisu += getJisuForInSampleSize(srcMaxSize / scale, TEXTURE_MAX_SIZE);
		scale = (int)Math.pow(2, jisu);
		Log.d("l_0b0b", "maxWH jisu : " + jisu + " / scale : " + scale + " / maxSize : " + srcMaxSize / scale);
		
		// 3차적으로 Weight설정
		if (trgWeight > 0) {
			// srcWeight is a long, so srcWeight / scale is integer division before it is passed as
			// a float.
			jisu += getJisuForInSampleSize(srcWeight / scale, trgWeight);
			scale = (int)Math.pow(2, jisu);
		}
		Log.d("l_0b0b", "trgWeight jisu : " + jisu + " / scale : " + scale + " / weight : " + srcWeight / scale);
		
		Log.d("l_0b0b", "jisu : " + jisu + " / scale : " + scale + " / Weight : " + srcWeight / scale + " / Size : " + srcSize / scale + " / maxSize : " + srcMaxSize / scale);
		
		return scale;
	}
	
	/**
	 * 비트맵을 인코딩하여 파일 리턴한다.
	 */
	public static File encodeFile(Context context, Bitmap bitmap, String trgPath) {
		// 지정된 경로의 파일 이름으로 캐시 파일을 가져온다.
		String fileName = trgPath.substring(trgPath.lastIndexOf('/') + 1);
		// The cache file name is the text after the last '/'; a path with no slash is used whole.
		File file = FileCache.getInstance(context).getFile(fileName);
		// If a cache file with that name already exists, it is returned as is without encoding
		// again.
		if (!file.exists()) {
			OutputStream os = null;
			try {
				file.createNewFile();
				os = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			} catch (IOException e) {
				e.printStackTrace();
				
				// On an IOException the partial file is deleted, but the same File object is still
				// returned.
				file.delete();
				
			} finally {
				try {
					if (os != null) { os.close(); }
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The bitmap is recycled on every path, including when an existing file is reused.
		recycleBitmap(bitmap);
		return file;
	}
	
	/**
	 * 지정된 뷰의 사이즈에 맞춰서 디코딩된 비트맵을 리턴합니다.
	 */
	public static Bitmap decodeFile(File file, ImageView imgv, int defLayoutWidth, int defLayoutHeight, float reqWeight) {
		// Returns null unless the file exists and the view already has layout params.
		if (file.exists() && imgv.getLayoutParams() != null) {
			Bitmap bitmap;
			
			float screenRate = AUi.getScreenRate(imgv.getContext());
			
			ALog.p("l_i6", "defLayWidthHeight [ " + defLayoutWidth + " / " + defLayoutHeight + " ]");
			
			try {
				
				float isLoWidth;
				float isLoHeight;
				
				// 0 means take the layout param width, which can be a negative Android constant
				// such as MATCH_PARENT. A positive value is scaled by the screen rate, and a
				// negative value passes through.
				if (defLayoutWidth == 0) { // 뷰의 크기를 얻어온다.
					isLoWidth = imgv.getLayoutParams().width;
				} else if (defLayoutWidth > 0) { // 설정된 디폴트를 scale시켜서 얻어온다.
					isLoWidth = (defLayoutWidth * screenRate);
				} else {
					isLoWidth = defLayoutWidth;
				}
				
				if (defLayoutHeight == 0) { // 뷰의 크기를 얻어온다.
					isLoHeight = imgv.getLayoutParams().height;
				} else if (defLayoutHeight > 0) { // 설정된 디폴트를 scale시켜서 얻어온다.
					isLoHeight = (defLayoutHeight * screenRate);
				} else {
					isLoHeight = defLayoutHeight;
				}
				
				// 레이아웃 사이즈
				RectSize rectSizeLoParent = new RectSize();
				rectSizeLoParent.width = (int) isLoWidth;
				rectSizeLoParent.height = (int) isLoHeight;
				
				// Lo의 RectSize
				rectSizeLoParent = AUi.getViewRectSize(imgv, rectSizeLoParent);
				
				ALog.p("l_i6", "rectSizeWidthHeight 1 [ " + rectSizeLoParent.width + " / " + rectSizeLoParent.height + " ]");
				
				// inSampleSize를 위한 실제 bitmap의 w / h
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This pass reads only the dimensions into options; no pixels are allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				
				float src_w, src_h;
				// For a vertical EXIF orientation the raw width and height are swapped, so the src
				// sizes describe the image as it will be displayed.
				if (RcgBitmap.exifOrientationVertical(file)) { // 세로비율
					src_w = options.outHeight;
					src_h = options.outWidth;
				} else { // 가로비율이거나 회전이 안된 사진.
					src_w = options.outWidth;
					src_h = options.outHeight;
				}
				
				ALog.p("l_i6", "srcWidthHeight [ " + src_w + " / " + src_h + " ]");
				
				// Kilobytes computed with 1000; this is the weight the third sampling pass
				// compares against reqWeight.
				long src_weight = file.length() / 1000; // Kb
				float src_size = 0; // 기준이 되는 원본 가로 또는 세로 사이즈
				float src_max_size = Math.max(src_w, src_h);
				float trg_size = 0; // 디코드된 이미지를 리사이즈할 가로/세로 키사이즈
				
				RectSize rectSizeLo = rectSizeLoParent;
				
				float rw = 0.f, rh = 0.f; // 리사이즈 w/h
				float multifly_rate = 0.f; // 가로대 세로 or 세로대 가로 형식일 때 src 비율 승수
				boolean is_h = false; // 세로 기준 여부
				
				// rectSizeLo is the same object as rectSizeLoParent, so in landscape the swap
				// changes both.
				boolean isLandscape = (imgv.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
				if (isLandscape) {
					int temp = rectSizeLo.width;
					rectSizeLo.width = rectSizeLo.height;
					rectSizeLo.height = temp;
				}
				
				// With neither side known, the target is the source times the screen rate.
				// src_size and trg_size stay 0, so the first sampling pass is skipped.
				if ((rectSizeLo.width <= 0) && (rectSizeLo.height <= 0)) { // src비율대로 처리.
					
					is_h = false;
					multifly_rate = screenRate;
					rw = src_w * multifly_rate;
					rh = src_h* multifly_rate;
					
				} else {
					if (rectSizeLo.width > 0 && rectSizeLo.height > 0) { // 가로/세로 모두 설정된 경우 ScaleType에 따라 처리
						
						// The target is exactly the view size, without keeping the aspect ratio.
						// Sampling follows the side with the smaller source-to-view ratio, so the
						// other side stays at least its target. For 4000x3000 into 1000x500, the
						// ratios are 4 and 6, so sampling is by width.
						if (imgv.getScaleType() == ScaleType.FIT_XY) {
							is_h = (src_w / rectSizeLo.width < src_h / rectSizeLo.height) ? false : true;
							rw = rectSizeLo.width; rh = rectSizeLo.height;
						} else if (imgv.getScaleType() == ScaleType.CENTER_CROP) {
							is_h = (src_w / rectSizeLo.width < src_h / rectSizeLo.height) ? false : true;
							multifly_rate = screenRate;
							rw = src_w * multifly_rate;
							rh = src_h * multifly_rate;
						} else if (imgv.getScaleType() == ScaleType.CENTER) {
							is_h = (src_w / rectSizeLo.width < src_h / rectSizeLo.height) ? false : true;
							multifly_rate = screenRate;
							rw = src_w * multifly_rate;
							rh = src_h * multifly_rate;
						} else {
							// For other scale types the comparison is reversed, so the aspect
							// ratio is kept and the result fits inside the view. For 4000x3000
							// into 1000x500, is_h is true, giving rw=500*1.333=666.7 and rh=500.
							is_h = (src_w / rectSizeLo.width > src_h / rectSizeLo.height) ? false : true;
							if (is_h) {
								multifly_rate = src_w / src_h;
								rw = rectSizeLo.height * multifly_rate; rh = rectSizeLo.height;
							} else {
								multifly_rate = src_h / src_w;
								rw = rectSizeLo.width; rh = rectSizeLo.width * multifly_rate;
							}
						}
						
					} else if (rectSizeLo.width > 0) { // FIT_X
						
						is_h = false;
						multifly_rate = src_h / src_w;
						rw = rectSizeLo.width; rh = rectSizeLo.width * multifly_rate;
					} else if (rectSizeLo.height > 0) { // FIT_Y
						
						is_h = true;
						multifly_rate = src_w / src_h;
						rw = rectSizeLo.height * multifly_rate; rh = rectSizeLo.height;
						
					}
					// The chosen side supplies the source and target sizes for the first
					// inSampleSize pass.
					if (is_h) {
						src_size = src_h; trg_size = rectSizeLo.height;
					} else {
						src_size = src_w; trg_size = rectSizeLo.width;
					}
				}
				
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A reqWeight of 0 or less skips the weight pass.
				options.inSampleSize = getInSampleSizeForDecode(src_weight, reqWeight, src_size, src_max_size, trg_size);
				
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				if (bitmap != null) {
					
					ALog.p("l_i6", "rectSizeWidthHeight 2 [ " + rectSizeLo.width + " / " + rectSizeLo.height + " ]");
					ALog.p("l_i6", "bitmapWidthHeight [ " + bitmap.getWidth() + " / " + bitmap.getHeight() + " ]");
					
					ALog.p("l_i6", "--------------------------------");
					ALog.p("l_i6", "decoded_inSampleSize_bitmap_wh [ " + bitmap.getWidth() + " / " + bitmap.getHeight() + " / " + getExifOrientationDegreesAtFile(file.getAbsolutePath()) + " ]");
					
					// rotate
					Bitmap bitmap1 = rotateToDecodedBitmap(bitmap, file);
					
					ALog.p("l_i6", "================================");
					ALog.p("l_i6", "isLandscape : " + isLandscape + " / isHeight : " + is_h + " / rate : " + multifly_rate + " / isSrc rWidthHeight [ " + rw + " / " + rh + " ]");
					bitmap = resize(bitmap1, Math.round(rw), Math.round(rh));
					
					ALog.p("l_i6", "see_wh [ " + bitmap.getWidth() + " / " + bitmap.getHeight() + " / inSampleSize : " + options.inSampleSize + " ]");
					
				}
				
			} catch (Exception e) {
				// Only Exception is caught; an OutOfMemoryError from decoding propagates to the
				// caller.
				e.printStackTrace();
				bitmap = null;
				ALog.p("l_i6", "see_wh [ Exception bitmap = null ]");
			}
			
			return bitmap;
		} else {
			return null;
		}
	}
	
	/**
	 * 서버전송용으로 해상도를 낮추어서 디코딩 해옵니다.
	 */
	public static Bitmap decodeFileForUploadFile(final Context context, File file) {
		Bitmap bitmap;
		
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(file)) {
				BitmapFactory.decodeStream(in, null, o);
			}
			
			int reqWidth = o.outWidth;
			int reqHeight = o.outHeight;
			
			RectSize rectSizeScreen = AUi.getScreenSize(context);
			int a = 0, b = 0;
			// For a vertical EXIF orientation, the raw width is compared with the screen height;
			// otherwise, the raw height is compared with the screen width.
			if (RcgBitmap.exifOrientationVertical(file)) { // 세로비율
				ALog.p("l_decodeFileByUpload", "decoded_rs_wh [ 세로 비율 ]");
				a = reqWidth;
				b = rectSizeScreen.height;
			} else { // 가로비율이거나 회전이 안된 사진.
				ALog.p("l_decodeFileByUpload", "decoded_rs_wh [ 가로비율 ]");
				a = reqHeight;
				b = rectSizeScreen.width;
			}
			
			// 원본 길이와 스크린 길이의 비율로 inSampleSize를 정한다.
			float rate = (float) a / b;
			int scale = 1;
			
			ALog.p("l_decodeFileByUpload", "real_wh [ " + reqWidth + " / " + reqHeight + " ]rate b/a [ " + a + " / " + b + " ]");
			
			// Picks the smallest power of two that is at least rate, up to 64; a rate above 64
			// leaves scale at 1. For example, a=3024 and b=1080 give 2.8, so scale 4.
			if (rate <= 1.f) {
				scale = 1;
			} else if (rate <= 2.f) {
				scale = 2;
			} else if (rate <= 4.f) {
				scale = 4;
			} else if (rate <= 8.f) {
				scale = 8;
			} else if (rate <= 16.f) {
				scale = 16;
			} else if (rate <= 32.f) {
				scale = 32;
			} else if (rate <= 64.f) {
				scale = 64;
			}
			
			o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			o.inSampleSize = scale;
			
			// The decode opens a new stream, because the first one was read and closed by the
			// bounds pass.
			try (FileInputStream in = new FileInputStream(file)) {
				bitmap = BitmapFactory.decodeStream(in, null, o);
			}
			if (bitmap != null) {
				// 원본 비율대로 회전처리한다.
				ALog.p("l_decodeFileByUpload", "--------------------------------");
				ALog.p("l_decodeFileByUpload", "decoded_inSampleSize_bitmap_wh [ " + bitmap.getWidth() + " / " + bitmap.getHeight() + " / " + getExifOrientationDegreesAtFile(file.getAbsolutePath()) + " ]");
				bitmap = rotateToDecodedBitmap(bitmap, file);
				
				ALog.p("l_decodeFileByUpload", "================================");
			}
			
			// If decoding returned null, getWidth throws a NullPointerException, and the catch
			// turns that into a null result.
			ALog.p("l_decodeFileByUpload", "upload_wh [ " + bitmap.getWidth() + " / " + bitmap.getHeight() + " / inSampleSize : " + scale + " / rate : " + rate + " ]");
			
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
			ALog.p("l_decodeFileByUpload", "upload_wh [ Exception bitmap = null ]");
		}
		
		return bitmap;
	}
	
	/**
	 * 디코딩된 이미지 파일의 exif orientation 정보를 가져와서 처리한다. 즉, 디코딩된 이미지의 제대로 된 방향을 가져온다.
	 */
	public static File getImgFileWithExifOrientation(Context context, File srcFile) {
		int degrees = getExifOrientationDegreesAtFile(srcFile.getAbsolutePath());
		// The original file is returned when there is no rotation, when decoding yields null, or
		// when writing the temp file fails.
		if (degrees != 0) {
 			Bitmap bitmap = decodeFile(srcFile);
			if (bitmap != null) {
				try {
					// getTempFileAtBitmap recycles the rotated bitmap after writing it.
					File tmpFile = getTempFileAtBitmap(context, bitmap);
					srcFile = tmpFile;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return srcFile;
	}
	
	/**
	 * 임시 디렉토리에 넣을 파일을 비트맵 포맷으로 가져옵니다.
	 * 비트맵을 temp 폴더에 jpg 로 저장하고 리턴합니다. 비트맵은 회수
	 */
	public static File getTempFileAtBitmap(Context context, Bitmap bitmap) {
		File temp = null;
		
		OutputStream os = null;
		try {
			temp = FileCache.getInstance(context).createTmpFile("img_", ".jpg");
			os = new FileOutputStream(temp);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			// The bitmap is recycled only after compress succeeds. If an exception occurs, it is
			// not recycled, and temp may be null or a partly written file.
			bitmap.recycle(); bitmap = null;
			
		} catch (Exception oom) {
			oom.printStackTrace();
		} finally {
			try {
				if (os != null) { os.close(); }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return temp;
	}
	
	
	/**
	 * exif를 이용해서 회전된 비트맵
	 */
	public static Bitmap decodeFile(File srcFile) {
		Bitmap bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		
		boolean isSuccessfulDecoded = false;
		
		int sampleSize = 1;
		// Retries at sample sizes 1, 2, 4 and so on after each OutOfMemoryError. The loop stops at
		// the first call that does not throw, even if it returns null, and rotate then passes that
		// null through.
		while(!isSuccessfulDecoded) {
			try {
				options.inSampleSize = sampleSize;
				
				ALog.p("ttt", "inSampleSize : " + sampleSize + " / options.inSampleSize : " + options.inSampleSize);
				
				bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
				
				isSuccessfulDecoded = true;
			} catch (OutOfMemoryError e) {
				isSuccessfulDecoded = false;
				
				ALog.p("ttt", "OutOfMemoryError : " + e.getMessage());
			}
			
			// The size also doubles after a successful decode, but the loop has ended by then, so
			// that value goes unused.
			sampleSize *= 2;
		}
		
		return getBitmapWithExifOrientation(bitmap, srcFile.getAbsolutePath());
	}
	
	/**
	 * 디코딩된 비트맵을 exif orientation 정보를 가져와서 처리한다. 즉, 디코딩된 이미지의 제대로 된 방향을 가져온다.
	 */
	public static Bitmap getBitmapWithExifOrientation(Bitmap bitmap, String filePath)
	{
		return rotate(bitmap, getExifOrientationDegreesAtFile(filePath));
	}
	
	/**
	 * exif 정보를 이용해서 회전처리해준다.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees)
	{
		// Same rule as rotateToBitmap: a zero angle or a null bitmap returns the input, and the
		// input is recycled only when a new bitmap is produced.
		if ((degrees != 0) && (bitmap != null))
		{
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try
			{
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted)
				{
					bitmap.recycle();
					bitmap = converted;
				}
			}
			catch (OutOfMemoryError ex)
			{
			}
		}
		return bitmap;
	}
	
	/**
	 * exif 회전 부분.
	 */
	public static int getExifOrientationDegreesAtFile(String filePath) {
		int degrees = 0;

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
			// A missing orientation tag defaults to NORMAL, which maps to 0 degrees. An
			// IOException also leaves 0.
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degrees = getDegreesAtExifOrientation(exifOrientation);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degrees;
	}
	
	/**
	 * exif 회전 정도를 가져온다.
	 */
	public static int getDegreesAtExifOrientation(int exifOrientation) {
		int degrees = 0;
		// Only the three pure rotations map to an angle; flips, transpose, transverse, undefined
		// and unknown values all give 0.
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_UNDEFINED:
		case ExifInterface.ORIENTATION_NORMAL:
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
		case ExifInterface.ORIENTATION_TRANSPOSE:
		case ExifInterface.ORIENTATION_TRANSVERSE:
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		}
		return degrees;
	}
}
