package valtania.android.sdk;

/**
 * Holds custom permission names as string constants.
 */
public final class Manifest {

    public final static class permission {
        /**
         * Allows an application to receive Google Maps v2 tiles
         */
        public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
        
        /**
         * C2DM
         */
        public static final String C2D_MESSAGE = "valtania.android.sdk.permission.C2D_MESSAGE";

    }

}
