/*
 * Custom permission names under the app's package, one for C2D messages and one for map receiving.
 */
package valtania.android.isecard;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="valtania.android.isecard.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="valtania.android.isecard.permission.MAPS_RECEIVE";
    } 
}
