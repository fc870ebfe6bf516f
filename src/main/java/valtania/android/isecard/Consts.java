/*
 * Fixed URLs and request parameter names; every page and API URL is concatenated from DOMAIN, so
 * changing DOMAIN moves all endpoints.
 */
package valtania.android.isecard;

public class Consts {
	public static final String URL_GOOGLE_HOST = "https://play.google.com/store/apps/details?id=";
	/**
	 * Store link prefixes; the caller appends the package name, as FmIntro does with the market
	 * prefix.
	 */
	public static final String URL_MARKET_HOST = "market://details?id=";

	public static final String DOMAIN 				= "https://www.service.example/";

	/** 공통 파라미터 */
	public static final String KEY_MB_OS = "mb_os";
	public static final String KEY_MB_PUSH_ID = "push_id";
	
	
	/** URL */
	
	public static final String ROOT 					= DOMAIN + "m";
	public static final String INDEX 					= ROOT +"/";
	/**
	 * INDEX is DOMAIN + "m/", so this resolves to DOMAIN + "m/index.php".
	 */
	public static final String INDEX_01 = INDEX + "index.php";
	public static final String URL_LOGIN 				= INDEX + "login.php";
	public static final String URL_LOGOUT 				= INDEX + "logout.php";

	/** 웹뷰 공통 api */
	public static final String API 							= DOMAIN	+ "api/";
	public static final String API_LOGIN_CHK 					= API + "a_0120_post_login_check.php";
	public static final String API_VERSION_VIEW = API + "_00100_version_view.php"; // 버전
	public static final String API_IMAGE_UPLOAD = API + "common_post_image_write.php";
	
	
	
}
