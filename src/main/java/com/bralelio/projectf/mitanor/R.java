package com.bralelio.projectf.mitanor;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        /** 	SuperSY Banner
		 */
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        /** 
		 *  This is used internally to load the Unity first frame quickly on Android
		 .data/(Unity/Packaged android project)/res/drawable/unity_static_splash.png
		 */
        public static final int unity_static_splash=0x7f020002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        /** Application theme.
		Default Unity theme for Android applications
         */
        public static final int UnityThemeSelector=0x7f050000;
        /** Application theme supporting translucency.
		Default Unity theme for Android applications. 
		This version has been set to support translucency, it will be used the Unity splash is disabled.
         */
        public static final int UnityThemeSelector_Translucent=0x7f050001;
    }
    public static final class xml {
        /** 这个文件是配置fileprovider
         */
        public static final int file_paths=0x7f030000;
    }
}
