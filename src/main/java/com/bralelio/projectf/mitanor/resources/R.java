package com.bralelio.projectf.mitanor.resources;

/**
 * 默认生成.用于指定资源,类似于csharp的静态变量.
 */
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
		 */
        public static final int unity_static_splash=0x7f020002;
        
    }
    /**
     * 字符串类.
     * 
     */
    public static final class string{
    	public static final int app_name = 0x7f040000;
    }
    public static final class style {
        /**
		 * Application theme.
		 */
        public static final int UnityThemeSelector=0x7f050000;
        /**
		 *  支持半透明的应用主题.
		 */
        public static final int UnityThemeSelector_Translucent=0x7f050001;
    }
    public static final class xml {
        /**
		 * 配置文件提供者.
		 */
        public static final int file_paths=0x7f030000;
    }
}
