/*
 * Static bitmap helpers for showing photos in ImageViews. They decode a file at a sample size
 * matched to the view, rotate or mirror it by its EXIF orientation, cut it into a circle and write
 * a corrected copy back to disk as JPEG. The transforming methods create a new bitmap and hand the
 * old one to recycle, which frees it. So getCircledBitmap and createAtBitmap may free the bitmap
 * passed in, and the caller should keep only the returned result.
 */
package valtania.android.sdk.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// 이미지 관련 클래스
public class RcgBitmap
{
    /**
     * Falls back to the layout params while the view is not yet measured (size 0), so a side can
     * be MATCH_PARENT (-1) or WRAP_CONTENT (-2); decodeFile treats non-positive sizes by using the
     * screen width instead.
     */
    public static Rect getViewSize( View v )
    {
        Rect r = new Rect();
        int vWidth = v.getWidth();
        int vHeight = v.getHeight();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if( vWidth == 0 ) vWidth = lp.width;
        if( vHeight == 0 ) vHeight = lp.height;
        r.right = vWidth;
        r.bottom = vHeight;
        return r;
    }

    public static Rect getScreenSize( Context context )
    {
        // Anchored at 0,0, so width() and height() equal the display size in pixels.
        Rect r = new Rect();
        Display d = ((WindowManager) context.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
        r.right = d.getWidth();
        r.bottom = d.getHeight();;
        return r;
    }

    /**
     * The ImageView must already be laid out, because its width and height drive the scaling and
     * the circle; createScaledBitmap throws when either is 0.
     */
    public static Bitmap getCircledBitmap( Bitmap bmp , ImageView imgv )
    {
        // imageView 의 비율로 잘라서 원형으로 뿌려줌
        // FIT_XY 일 때는 자르지 않고 imageView 크기에 맞게 뿌림
        if(android.widget.ImageView.ScaleType.FIT_XY != imgv.getScaleType() )
        {
            int tmp;

            // 가운데를 정사각형으로 잘라내기 위한 한 변의 길이
            // 정사각형은 비트맵의 짧은 변에 맞춘다.
            if ( bmp.getWidth() < bmp.getHeight() )
            {
                tmp = bmp.getWidth();
            }
            else
            {
                tmp = bmp.getHeight();
            }

            // Centre square crop: for a 400x300 bitmap tmp is 300, the x offset is 200 - 150 = 50
            // and the y offset is 150 - 150 = 0, keeping columns 50 to 349.
            Bitmap sbmp = Bitmap.createBitmap( bmp , (bmp.getWidth() / 2) - (tmp / 2),
                                            (bmp.getHeight() / 2) - (tmp / 2),
                                            tmp,
                                            tmp );
            bmp = recycle( bmp , sbmp );
        }

        // After this bmp matches the view's pixel size, so the same rect serves as source and
        // destination and drawBitmap copies 1:1.
        Bitmap sbmp = Bitmap.createScaledBitmap( bmp ,
                                 imgv.getWidth() ,
                                imgv.getHeight(),
                                false );
        bmp = recycle( bmp , sbmp );

        // image process line
        float radius = Math.min( imgv.getWidth() ,  imgv.getHeight() ) / 2;
        Log.d( "popo", "radius : " + radius );
        Log.d( "popo", "getWidth() : " + imgv.getWidth() + " / getHeight() : " + imgv.getHeight());
        Log.d( "popo", "bmp.getWidth() : " + bmp.getWidth() + " / bmp.getHeight() : " + bmp.getHeight() );
        Log.d( "popo", "sbmp.getWidth() : " + sbmp.getWidth() + " / sbmp.getHeight() : " + sbmp.getHeight());

        Bitmap output = Bitmap.createBitmap( bmp.getWidth() , bmp.getHeight() , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( output );

        final int circleColor = 0xffa19774;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, output.getWidth() , output.getHeight() );

        paint.setAntiAlias( true );
        paint.setFilterBitmap( true );
        paint.setDither(true);
        // Clears to fully transparent, so pixels outside the circle stay transparent in the
        // output.
        canvas.drawARGB( 0 , 0, 0, 0 );
        paint.setColor( circleColor );
        canvas.drawCircle( imgv.getWidth() / 2 ,
                           imgv.getHeight() / 2,
                        Math.min( imgv.getWidth() ,  imgv.getHeight() ) / 2, paint);
        // SRC_IN keeps bitmap pixels only where the circle was painted, taking the circle's alpha;
        // the circle colour shows only through the alpha of its antialiased edge.
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
        Log.d( "popo", "bmp.getWidth() : " + bmp.getWidth() + " / bmp.getHeight() : " + bmp.getHeight() );
        canvas.drawBitmap(bmp, rect, rect, paint);
        // Frees the scaled bitmap and returns the masked copy.
        return recycle( bmp , output );
    }

    /**
     * Returns b2 when both are non-null, after recycling b1 unless it is the same object or
     * already recycled; if either is null, b1 comes back unchanged and nothing is freed.
     */
    public static Bitmap recycle( Bitmap b1 , Bitmap b2 )
    {
        // 기존 비트맵(b1)을 해제하고 새 비트맵(b2)을 돌려줌
        if( ( b1 != null ) && ( b2 != null ) )
        {
            if( b1 != b2 )
            {
                Log.d( "popo", "b1.isRecycled() : " + b1.isRecycled());
                if(!b1.isRecycled())
                {
                    b1.recycle();
                    b1 = null;
                }
            }
            b1 = b2;
        }
        return b1;
    }

    public static void recycle( Bitmap b1 )
    {
        if( ( b1 != null ) )
        {
            if(!b1.isRecycled())
            {
                b1.recycle();
                b1 = null;
            }
        }
    }

    /**
     * Returns null when the file is missing, the view is null or the file does not decode.
     */
    public static Bitmap decodeFile( File f , ImageView imgv )
    {
        if( f.exists() )
        {
            if( imgv == null ) return null;

            // 스케일링 사이즈만 얻기
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( f.getAbsolutePath() , opt );

            int srcBitmapWidth  = opt.outWidth;
            int srcBitmapHeight = opt.outHeight;
            Log.d("popo" , "srcBitmapWidth : " + srcBitmapWidth + " / srcBitmapHeight : " + srcBitmapHeight);


            // 세로 촬영일 경우 width 와 height바꿈
            int exifOrientation = RcgBitmap.getExifOrientation( f );
            Log.d("popo" , "exifOrientation : " + exifOrientation );
            switch(exifOrientation)
            {
            // The swap makes the comparison with the view use the sides as they will appear after
            // rotation.
            case ExifInterface.ORIENTATION_ROTATE_90 :
            case ExifInterface.ORIENTATION_ROTATE_270 :
                {
                    Log.d("popo" , "보여질때 가로 세로 전환 되어야 함" );
                    int tmp = srcBitmapWidth;
                    srcBitmapWidth = srcBitmapHeight;
                    srcBitmapHeight = tmp;
                    break;
                }
            }

            // imgageView 의 가로 세로 비율을 가져옴
            Rect r = RcgBitmap.getViewSize( imgv );
            int vWidth  = r.width();
            int vHeight = r.height();

            int inSampleSize = 1;
            int sampleSizeWidth  = vWidth;
            int sampleSizehHeight = vHeight;

            float maxRate;
            // view size 만큼 비율안에 채운다.
            if( (sampleSizeWidth > 0) && ( sampleSizehHeight > 0 ) )
            {
                // maxRate is the larger shrink factor needed; for example, a 3000x4000 photo in a
                // 600x800 view gives max(5, 5) = 5.
                maxRate = Math.max( (float) srcBitmapWidth  / (float)sampleSizeWidth ,  (float) srcBitmapHeight  / (float)sampleSizehHeight );

            }
            else
            {
                // With no positive view size, only the screen width bounds the sample size and the
                // height is ignored.
                sampleSizeWidth = getScreenSize( imgv.getContext() ).width();
                maxRate = (float)srcBitmapWidth  / (float)sampleSizeWidth;
            }

            // When maxRate is at most 1, inSampleSize stays 1, so images are never decoded larger
            // than the file.
            if( maxRate > 1 )
            {
                // Doubles until inSampleSize exceeds maxRate: for 5 it goes 2, 4, 8 and stops at
                // 8.
                do
                {
                    inSampleSize *= 2;
                }while( maxRate >= inSampleSize );

                // 잘라지는 부분을 최소화 하는
                if( Math.abs( maxRate - (inSampleSize / 2)) < Math.abs( maxRate - inSampleSize ) )
                {
                    inSampleSize /= 2;
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inSampleSize = inSampleSize;

            // 회전을 한다.
            Log.d("popo" , "inSampleSize : " + inSampleSize + " / maxRate : " + maxRate);

            Bitmap bmp = BitmapFactory.decodeFile( f.getAbsolutePath() , opt );
            // A file that is no image decodes to null.
            if( bmp == null ) return null;
            // The pivot is the decoded bitmap's centre; createBitmap with a matrix sizes the
            // result to the transformed bounds, so a 90 degree turn swaps width and height.
            Matrix matrix = getExifMatrix("popo", exifOrientation, bmp.getWidth() / 2f, bmp.getHeight() / 2f );

            Log.d("popo" , "inSampleSize : " + inSampleSize + " / maxRate : " + maxRate + "srcBitmapWidth : " + srcBitmapWidth + " / srcBitmapHeight : " + srcBitmapHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp,
                                                       0,
                                                       0,
                                                       bmp.getWidth(),
                                                       bmp.getHeight(),
                                                       matrix,
                                                       true);
            // For ORIENTATION_NORMAL the identity matrix can make createBitmap return bmp itself;
            // recycle then keeps it because b1 == b2.
            resizedBitmap = recycle( bmp , resizedBitmap );
            return resizedBitmap;
        }
        return null;
    }

    /**
     * rotate 전 width 가 더 큰 경우 (세로일 경우는)
     * @param f
     * @return
     */
    public static boolean exifOrientationVertical( File f )
    {
        // 회전 각도에 따라 width 와 height 가 바뀌어야 되는 값은
        // 세로 방향으로 이미지가 위치함을 의미한다.
        int exifOrientation = RcgBitmap.getExifOrientation(f);
        // Only the two plain rotation values count; TRANSPOSE and TRANSVERSE return false here.
        if( ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ) ||
            ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ) )
        {
            return true ;
        }
        else
        {
            return false;
        }
    }

    /**
     * A file that cannot be read, or has no orientation tag, yields ORIENTATION_NORMAL.
     */
    public static int getExifOrientation( File f )
    {
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        try
        {
            ExifInterface exif = new ExifInterface( f.getAbsolutePath() );
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
        }
        catch( IOException e )
        {
            Log.d("l_d44" , "exif = null" );

            e.printStackTrace();
        }
        return exifOrientation;
    }

    public static Matrix getExifMatrix( String TAG , int exifOrientation , float cx , float cy )
    {
        Log.d( TAG , "getExifMatrix - exifOrientation : " + exifOrientation );
        Matrix matrix = new Matrix();

        // NORMAL, UNDEFINED and unlisted values leave scale and degree untouched, giving an
        // identity matrix.
        int degree = 0;
        switch(exifOrientation)
        {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL : // 좌우 반전된 이미지
            {
                Log.d( TAG, "ORIENTATION_FLIP_HORIZONTAL 2" );
                // The mirror is about the origin, not (cx, cy); the negative x range it produces
                // does no harm because createBitmap shifts the result to the transformed bounds.
                matrix.setScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_FLIP_VERTICAL : // 상하 반전된 이미지
            {
                Log.d( TAG, "ORIENTATION_FLIP_VERTICAL 4" );
                // Mirroring left to right and then turning 180 degrees is the same as flipping top
                // to bottom.
                matrix.postScale(-1, 1 );
                degree = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180 : // 180도 회전된 이미지
            {
                Log.d( TAG, "ORIENTATION_ROTATE_180 3" );
                degree = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90 : // 90도 회전된 이미지
            {
                Log.d( TAG, "ORIENTATION_ROTATE_90 6" );
                degree = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: // 270도 회전된 이미지 (반시계 90도 회전)
            {
                Log.d( TAG, "ORIENTATION_ROTATE_270 8" );
                // A -90 degree turn equals a 270 degree clockwise turn.
                degree = -90;
                break;
            }
            case ExifInterface.ORIENTATION_TRANSPOSE : // 좌우반전 + 90도 회전된 이미지
            {
                Log.d( TAG, "ORIENTATION_TRANSPOSE 5" );
                // Because the scale is set before the rotation, the image is mirrored first and
                // then turned.
                matrix.postScale(-1, 1 );
                degree = 90;
                break;
            }
            case ExifInterface.ORIENTATION_TRANSVERSE : // 좌우반전 + 270도(반시계90도) 회전된 이미지
            {
                Log.d( TAG, "ORIENTATION_TRANSVERSE 7" );
                matrix.postScale(-1, 1 );
                degree = -90;
                break;
            }
        }
        // The rotation about (cx, cy) follows any mirroring set above.
        matrix.postRotate( degree , cx , cy );
        return matrix;
    }

    /**
     * Writes bmp as JPEG at quality 100 and recycles it once compress returns; f is returned even
     * when writing failed, so the result alone does not show success.
     */
    public static File createAtBitmap( File f , Bitmap bmp ) {

        OutputStream out = null;
        try {
        try {
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            bmp.recycle();
            bmp = null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (out != null){
                out.close();
            }
        }
        }catch (IOException ee){
            ee.printStackTrace();
        }
        return f;
    }

    /**
     * Only files tagged with a 90 or 270 degree rotation are rewritten into outputFile; any other
     * file is returned as the input file itself.
     */
    public static File getExifOrientationImageFile( File f , File outputFile)
    {
        int exifOrientation = RcgBitmap.getExifOrientation(f);
        Bitmap bmp = null;
        if( ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ) ||
            ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ) )
        {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 1;
            boolean flag = true;
            // 메모리 부족 시 inSampleSize 를 두 배로 늘려 다시 시도
            while( flag )
            {
                try
                {
                    Log.d("RcgImagePicker" , "options.inSampleSize : " + opt.inSampleSize );

                    // Each retry decodes at double the sample size, so a failing 4000x3000 decode
                    // is retried at 2000x1500, then 1000x750, until it fits in memory.
                    bmp = BitmapFactory.decodeFile( f.getAbsolutePath() , opt );
                    Matrix matrix = RcgBitmap.getExifMatrix("popo", exifOrientation, bmp.getWidth() / 2f, bmp.getHeight() / 2f );

                    Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(), matrix, true);
                    bmp = RcgBitmap.recycle( bmp , resizedBitmap );

                    flag = false;
                }
                catch (OutOfMemoryError oom)
                {
                    Log.d( "ttt" , "OutOfMemoryError : " + oom.getMessage() );
                    // Frees a decode that succeeded before the rotated copy ran out of memory, so
                    // the next attempt starts with that memory released.
                    if( bmp != null )
                    {
                        bmp.recycle();
                        bmp = null;
                    }
                    opt.inSampleSize *= 2;
                }
            }

            if( bmp != null )
            {
                try
                {
                    outputFile = RcgBitmap.createAtBitmap( outputFile, bmp );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            outputFile = f;
        }
        return outputFile;
    }

    /**
     * Same lookup as getExifOrientation but takes a path string; read errors also fall back to
     * ORIENTATION_NORMAL.
     */
    public static int getExifOrientationAtFile( String filePath )
    {
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        try
        {
            ExifInterface exif = new ExifInterface( filePath );
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        return exifOrientation;
    }

}
