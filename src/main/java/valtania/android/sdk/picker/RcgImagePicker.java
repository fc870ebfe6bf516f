/*
 * Picks an image from the camera or gallery, optionally sends it through the system crop screen,
 * and hands the resulting file to a CallBack. A single shared instance keeps the Activity from
 * init, the crop size, the receiver kind, the callback and one temp file across the trips through
 * startActivityForResult. For that reason the host Activity must forward its onActivityResult
 * here. Camera and gallery results go to crop when both crop sizes are positive, otherwise
 * straight to onComplete, which resolves the file, MIME type and optional Base64 data off the UI
 * thread.
 */
package valtania.android.sdk.picker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import valtania.android.sdk.Image.RcgBitmap;
import valtania.android.sdk.cache.FileCache;
import valtania.android.sdk.fragment.RcgFragmentActivity;
import valtania.android.sdk.util.AUtil;

/**
 * 카메라 또는 갤러리에서 이미지를 가져오고, 크롭 사이즈가 설정되어 있으면 크롭한 뒤
 * 결과를 CallBack 으로 전달한다.
 */
public class RcgImagePicker{
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * every thread.
	 */
	private static volatile RcgImagePicker rcgImagePicker ;
	private static final String TAG = "RcgImagePicker"; 
	/**
	 * onActivityResult 의 requestCode 값 설명 
	 **/  
	public static final int REQ_CAMERA = 111;
	public static final int REQ_GALLERY = 112;
	public static final int REQ_CROP = 113;
	/**
	 * Result string handed to the callback when the receiver is not WEB_VIEW.
	 */
	public static final String SUCCESS = "ok" ;
	public static enum RECEIVER{ // 결과 전달 방식
										VIEW ,WEB_VIEW // base64	
	} 
	
	private static final String JPEG_FILE_PREFIX = "pick_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	private WebView mWebView ;
	private Activity mActivity ;
	private int mCropWidth  = 0 ;
	private int mCropHeight = 0 ; 
	private String mReceivedObjId;
	private View mReceivedView ; 
	private RECEIVER mReceiver = null ;
	private CallBack mCallBack ; 
	/**
	 * Holds the camera output file, is replaced by the crop output file in callCrop, and may be
	 * replaced again by the path resolved from a returned Uri.
	 */
	private  File mTempFile ; // 공통으로 사용되는 tempFile
	
	public static RcgImagePicker getInstance(){
	    if(rcgImagePicker==null){
	        synchronized (RcgImagePicker.class) {
	            if(rcgImagePicker==null){
	                rcgImagePicker = new RcgImagePicker();
	            }
	        }
	    }
	    return rcgImagePicker;
	}
	private RcgImagePicker(){}
	/**
	 * 메인 엑티비티에서 최초 1회 셋팅을 해주어야 한다.
	 * Activity 의 onActivityResult 에서 이 클래스의 onActivityResult 를 호출해 주어야 한다.
	 * 
	 * @param activity
	 */
	public RcgImagePicker init(Activity activity){
		// Each later call replaces the stored Activity, whose startActivityForResult launches
		// every picker screen.
		this.mActivity = activity ;
		return this ;
	}
	
	/**
	 * 크롭 사이즈 설정 
	 **/
	public RcgImagePicker setCropSize(int cropWidth , int cropHeight){
		// Values above zero on both sides turn on cropping for following camera or gallery
		// results; they stay set until changed.
		mCropWidth = cropWidth ;
		mCropHeight = cropHeight ;
		return this ;
	}
	
	private void clear(){
		mCropWidth  = 0 ;
		mCropHeight = 0 ;
		mReceiver     = null ;
		mCallBack  = null ;
	}
	
	private void log(String str){
		Log.d(TAG, str);
	}
	
	/**
	 * Returns true only for a RESULT_OK result with one of the three request codes, so the caller
	 * can tell whether the result was consumed; a null intent gives a null Uri.
	 */
	public final boolean onActivityResult(  int requestCode, int resultCode, Intent intent ){
		boolean isOnActivityResultProc = false ;
        if (resultCode == Activity.RESULT_OK) {
        	Uri uri = ( intent == null ) ? null : intent.getData();
            switch (requestCode) { 
                 case REQ_CAMERA :
                	 // When the camera returns no Uri, callCrop and onComplete fall back to
                	 // mTempFile, where EXTRA_OUTPUT asked the camera to write.
                	 if( mCropWidth > 0 && mCropHeight > 0){
	                	 callCrop(uri);
                	}else {
                		onComplete(uri);
                	}
                	isOnActivityResultProc = true ;
                	break;
            	 case REQ_GALLERY :  
                 	if( mCropWidth > 0 && mCropHeight > 0){
		               	 callCrop(uri);
                 	}else{
                 		onComplete(uri);
                 	}
                 	isOnActivityResultProc = true ;
                    break;
            	 case REQ_CROP : 
            		 onComplete(uri);
            		 isOnActivityResultProc = true ;
            		 break ;
            }
        }
		return isOnActivityResultProc;
	}
	
	/**
	 * Without init or a callback it only logs and returns; otherwise it stores the receiver and
	 * callback for onComplete and opens a chooser for image content.
	 */
	public final void callGallery(RECEIVER receiver, CallBack callBack){
		if(mActivity == null ){ 
			log("초기화 후 사용 가능함~");
		} else if( callBack == null ){
			log("콜백 필수~");
		}else{
			mReceiver = receiver ;
			mCallBack = callBack ;
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_PICK);
	        intent.setType("image/*");
	        mActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQ_GALLERY );
		}
	}
	
	public final void callCamera(RECEIVER receiver, CallBack callBack){
		if(mActivity == null ){ 
			log("초기화 후 사용 가능함~");
		} else if( callBack == null ){
			log("콜백 필수~");
		}else{
			mReceiver = receiver ;
			mCallBack = callBack ;
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The current millisecond clock value names the file, giving pick_<millis>.jpg as the
			// name requested from FileCache.
			String fileName = String.valueOf(new Date().getTime());
			Log.d("yyy", fileName);
			
			mTempFile = FileCache.getInstance(mActivity).getFile(JPEG_FILE_PREFIX+fileName + JPEG_FILE_SUFFIX);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
	        mActivity.startActivityForResult(intent, REQ_CAMERA);
		}
	}
	
	/**
	 * A null Uri means the source is the camera file in mTempFile; on success mTempFile points to
	 * the crop output, while an IOException leaves it unchanged and shows a toast.
	 */
	public final boolean  callCrop(Uri uri ){
		if(uri==null){
			uri = Uri.fromFile(mTempFile);
		}
		boolean isSuccess = false ;
		try {
			mTempFile = callCrop(uri ,mCropWidth , mCropHeight);
			isSuccess = true ;
		} catch (IOException e) { 
			e.printStackTrace(); 
			showToastMsg(mActivity , "크롭 실패") ;
		}
		return isSuccess ;
	}
	
	/**
	 * 크롭 화면을 호출하고, 크롭 결과가 저장될 임시파일을 돌려준다.
	 * @throws IOException 
	 */
	private final File callCrop( Uri srcUri , int width , int height) throws IOException {
		File tempFile = FileCache.getInstance(mActivity).createTmpFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX);
		Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType( srcUri , "image/*");
	    // Example: a crop size of 300 by 200 asks for 300x200 output with a 300:200, that is 3:2,
	    // aspect ratio, written as JPEG into tempFile rather than returned as data.
	    intent.putExtra("outputX", width );
	    intent.putExtra("outputY", height );
	    intent.putExtra("aspectX",width );
	    intent.putExtra("aspectY",height );
	    intent.putExtra("scale", true);
	    intent.putExtra("return-data", false);
	    intent.putExtra( MediaStore.EXTRA_OUTPUT , Uri.fromFile( tempFile));
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
	    mActivity.startActivityForResult(intent, REQ_CROP);
	    return tempFile;
	}
	
	private final void updateTempFile(Uri uri){
		// A null Uri means the image was written to mTempFile, so a media scan broadcast is sent
		// for it; otherwise mTempFile is replaced by the path resolved from the Uri.
		if(uri==null){
			Log.d("yyy" , mTempFile.getAbsolutePath() );
			Uri fileUri = Uri.fromFile(mTempFile);
			Log.d("yyy" , fileUri.getPath() );
			mActivity.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , fileUri));
		}else{
			 mTempFile = new File( AUtil.getFilePathAtUri(mActivity,uri));
		}
	}
	
	public final void onComplete(Uri uri){
		Log.d("ttt", "onComplete(final Uri uri)");
		   
	   // The file path, MIME type and optional Base64 encoding are computed on the background
	   // thread; the progress dialog is shown only when the Activity is an RcgFragmentActivity.
	   new AsyncTask<Void, Void, String>(){
		   String mimeType = "";
		   @Override
		   protected void onPreExecute() {
			   super.onPreExecute();  
			   if(mActivity != null && mActivity instanceof RcgFragmentActivity){
				   ((RcgFragmentActivity)mActivity) .getRcgApp().showProgressDialog();
			   } 
		    }

		   @Override
		    protected String doInBackground(Void... params) {
		       updateTempFile(uri); 
		       mimeType = getMimeTypeFromFile( mTempFile.getAbsolutePath() );
		       String webViewResult = SUCCESS ;
		       if(mTempFile == null ){
		    	   log("mTempFile == null");
		       }else{
		    	   log("mTempFile : "+mTempFile.getAbsolutePath() );
		       }
		       // For WEB_VIEW the callback receives the file as a Base64 string; for VIEW it
		       // receives SUCCESS.
		       if(mReceiver == RECEIVER.WEB_VIEW){
		    	   webViewResult =  FileCache.fileToStringAtBase64(mTempFile) ;
		       }
		       return  webViewResult ;
		    }

		   @Override
		    protected void onPostExecute(String result) { 
		      super.onPostExecute(result); 
		      if(mActivity != null && mActivity instanceof RcgFragmentActivity){
				   ((RcgFragmentActivity)mActivity) .getRcgApp().dismissProgressDialog();
			   } 
		      // The EXIF orientation is read here on the UI thread and passed to the callback as a
		      // string.
		      mCallBack.onComplete(mActivity, mReceiver, mTempFile, String.valueOf( RcgBitmap.getExifOrientation(mTempFile) ) , mimeType , result);
		    }
	   }.execute();
	}
	
	/**
	 * The type comes from the extension in the path; an unknown extension gives null from
	 * MimeTypeMap, and an exception gives an empty string.
	 */
	public static String getMimeTypeFromFile(String path){
		String strType = "";
		try{
			MimeTypeMap type = MimeTypeMap.getSingleton();
			strType = type.getMimeTypeFromExtension( MimeTypeMap.getFileExtensionFromUrl(path));
		}catch(Exception e){
		}
		return strType ;
	}
	
	private final String getMimeType(Uri uri){
		ContentResolver cR = mActivity.getContentResolver();
        if(cR == null){
        	Log.d("yyy","cR == null");
        }else{
        	Log.d("yyy","cR ok");
        }
        String type = cR.getType(uri);
		return type ;
	}
	
	public static abstract class CallBack {
		public abstract void onComplete(Activity activity ,RECEIVER receiver, File targetFile, String exifOrientation, String resourceType, String resouceData ) ;
	}
	/**
	 * Resolves a content Uri to the DATA column of the first row of its query, and any other
	 * scheme to the Uri path; if the query returns no row the path stays empty.
	 */
	@SuppressLint("NewApi")
	public static String getFilePathAtUri(Context context , Uri uri) {
		String path = "" ;
		log(TAG, uri);
		// 경로에 ':' 가 들어있으면 빈 문자열을 돌려준다.
		if (!uri.getPath().contains(":") ){
			String[] projection = { MediaStore.Images.Media.DATA };
			if( uri.getScheme().equalsIgnoreCase("content")){
				Cursor imageCursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (imageCursor.moveToFirst()) {
				    int columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				    path = imageCursor.getString(columnIndex);
				}
				imageCursor.close();
			}else{
				path = uri.getPath();
			}
		}
		return path;
	}
	
	public static void showToastMsg(Context context , String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Logs the main parts of a Uri under the given tag, or a single line when it is null.
	 */
	public static void log(String TAG,Uri uri) {
		Log.d(TAG, "******************** Uri **************************");
		if(uri!=null){
			Log.d(TAG, "getPath = "+uri.getPath());
			Log.d(TAG, "getScheme = "+uri.getScheme());
			Log.d(TAG, "getHost = "+uri.getHost());
			Log.d(TAG, "getLastPathSegment = "+uri.getLastPathSegment());
			Log.d(TAG, "getQuery = "+uri.getQuery());
		}else{
			Log.d(TAG, "Uri = null");
		} 
		Log.d(TAG, "***************************************************");
	}
}
