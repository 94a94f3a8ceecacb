/*
 * Holds custom permission names as string constants for the JPush, Xiaomi, C2D and push-provider
 * components. All but MESSAGE use the com.mellafen.android.permission. prefix, while MESSAGE uses
 * com.mellafen.android.push.permission.
 */
package com.mellafen.android;

public final class Manifest {

	
	
    /**
     * The nested class name is lower-case, so the constants are referenced as
     * Manifest.permission.NAME.
     */
    public static final class permission {

		public static final String JPUSH_MESSAGE = "com.mellafen.android.permission.JPUSH_MESSAGE";
        
        public static final String MIPUSH_RECEIVE = "com.mellafen.android.permission.MIPUSH_RECEIVE";
        
        public static final String C2D_MESSAGE = "com.mellafen.android.permission.C2D_MESSAGE";
        
        public static final String MESSAGE = "com.mellafen.android.push.permission.MESSAGE";
        
        public static final String PUSH_PROVIDER = "com.mellafen.android.permission.PUSH_PROVIDER";
        
        public static final String PUSH_WRITE_PROVIDER = "com.mellafen.android.permission.PUSH_WRITE_PROVIDER";
        
        public static final String PROCESS_PUSH_MSG = "com.mellafen.android.permission.PROCESS_PUSH_MSG";
    }
    
   
}
