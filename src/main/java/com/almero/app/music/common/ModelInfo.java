/*
 * Maps the running device to a fixed profile of vendor, theme, screen class, navigation style, log
 * level and feature bits, and answers capability questions from it. getModelInfo reads the model
 * system property, then the device property, upper-cases each, and looks it up in a static table,
 * falling back to the "UNKNOWN" entry. The chosen entry is cached in a static field, and every
 * getter below reads through it. The change* methods rebuild the cached entry with new values and
 * write it back into the table, so later lookups and later changes start from the altered profile.
 */
package com.almero.app.music.common;

import android.os.Build;
import android.os.SystemProperties;
import android.app.ActionBar;
import android.text.TextUtils;

import com.almero.app.music.utils.Log;

import java.util.HashMap;

public class ModelInfo{
	/**
	 * Both name caches start empty; an empty value counts as "not read yet", so an empty property
	 * result leaves the cache empty and the property is read again on the next call.
	 */
	private static String mModelNameCache = "";
	private static String mDeviceNameCache = "";
	public static boolean mTABIsChanged = false;
    /**
     * The resolved profile, shared by all getters; null until the first getModelInfo call, then
     * replaced only by the change* methods.
     */
    private static ModelInfoType mModelInfo = null;
    
    /**
     * Returns the cached model property, reading it from system properties only while the cache is
     * still empty.
     */
    public static String getModelID(){
    	if(TextUtils.isEmpty(mModelNameCache)){
    		mModelNameCache = SystemProperties.get("ro.product.model");
    	}
    	return mModelNameCache;
    }

    /**
     * Same lazy caching as getModelID, but for the device property, which getModelInfo uses only
     * as a second lookup key.
     */
    public static String getDeviceID(){
    	if(TextUtils.isEmpty(mDeviceNameCache)){
    		mDeviceNameCache = SystemProperties.get("ro.product.device");
    	}
    	
    	return mDeviceNameCache;
    }
    
	/**
	 * Resolution runs once; after that the cached profile is returned even if the properties
	 * change. The "UNKNOWN" fallback is cached too, so a device missing from the table keeps the
	 * unknown profile for the life of the process unless a change* method replaces it.
	 */
	public static ModelInfoType getModelInfo(){
		String strDevice = getModelID();
		String strModel = strDevice;
		// A null check on the cached field is the only guard, and nothing here synchronizes it, so
		// concurrent first calls may each run the lookup; each would store an entry taken from the
		// same table.
		if ( mModelInfo == null){
	    	// Table keys are upper-case, so a reported model "im-a830s" is looked up as
	    	// "IM-A830S"; an empty model skips straight to the device lookup.
	    	if(!TextUtils.isEmpty(strDevice)){
	    		// Warning!!! Model Name is uppercase at table. usually uppercase.
	    		mModelInfo = mModelTable.get(strDevice.toUpperCase());
	    	}
	    	
	    	// Falls back to the device property only when the model property gave no table hit, so
	    	// a model match always wins over a device match.
	    	if(mModelInfo == null){
	    		// strDevice is reassigned here, so the log line below prints the device value
	    		// first and the model value second.
	    		strDevice = getDeviceID();
	    		if(!TextUtils.isEmpty(strDevice)){
	    			mModelInfo = mModelTable.get(strDevice.toUpperCase());
	    		}
	    	}
	    	
	    	if ( mModelInfo == null ){
	    		Log.e("VMusic", "there are no model info, check your model info in source. ("+strDevice+"/"+strModel+")");
	    		// The "UNKNOWN" entry is put in the static block below, so this lookup finds it;
	    		// its profile has no feature bits, LCD_HD and the holo theme.
	    		mModelInfo = mModelTable.get("UNKNOWN");
	    	}
	    	return mModelInfo;
		}else{
			return mModelInfo;
		}
	}
	/**
	 * Each one-line getter below calls getModelInfo, so the first one called triggers the property
	 * lookup.
	 */
	public static int getVendor(){ return getModelInfo().mVendor; }
	/**
	 * True when the DBTYPE_CUSTOM bit (0x1) is set in the profile's database type.
	 */
	public static boolean isSKYCustomDB(){ return (getModelInfo().mCustomDBType & DBTYPE_CUSTOM) > 0; }
	public static int getAllowLogLevel(){ return getModelInfo().mAllowLogLevel; }
	public static boolean isReleaseModel(){ return getModelInfo().mIsRelease; }
	public static boolean isDeviceDefaultTheme(){ return getModelInfo().mThemeType==THEME_DEVICE_DEFAULT; }
	public static boolean isHoloUI(){ return getModelInfo().mThemeType==THEME_ANDROID_HOLO; }
	public static boolean isWhiteOldTheme(){ return getModelInfo().mThemeType==THEME_WHITE_PT_OLD; }
	/**
	 * Counts both white themes, so a profile using THEME_WHITE_PT_OLD makes both isWhiteOldTheme
	 * and this method true.
	 */
	public static boolean isWhiteTheme(){ return (getModelInfo().mThemeType==THEME_WHITE_PT || getModelInfo().mThemeType==THEME_WHITE_PT_OLD); }
	public static boolean isBlackTheme(){ return getModelInfo().mThemeType==THEME_BLACK_PT; }
	/**
	 * The DEVELOPER vendor also makes isOlleh true, so a developer profile passes both carrier
	 * checks but not isSKTelecom.
	 */
	public static boolean isLGUPlus(){ return getVendor()==LGUPlus || getVendor()==DEVELOPER ? true : false; }
	public static boolean isOlleh(){ return getVendor()==OllehKT || getVendor()==DEVELOPER ? true : false; }
	public static boolean isSKTelecom(){ return getVendor()==SKTelecom ? true: false; }
	/**
	 * Depends only on the platform API level: on API 21 (LOLLIPOP) or later it is true whatever
	 * the model.
	 */
	public static boolean isHigherThanLOS(){ return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false; }
	/**
	 * The navigation value is a bit set: 0x2 marks an always visible overflow menu and 0x8 a
	 * hardware key, so "0x2|0x8" passes both this check and isHWNavi.
	 */
	public static boolean isOverflowMenuAlwaysVisible(){ return (getModelInfo().mNavigationKeyType & MENU_ACTIONBAR_OVERLOWMENU_VISIBLE) == MENU_ACTIONBAR_OVERLOWMENU_VISIBLE ? true:false; }
	public static boolean isHWNavi(){ return (getModelInfo().mNavigationKeyType & MENU_HW_KEY) == MENU_HW_KEY ? true:false; }
	/**
	 * For a single-bit mask the "> 0" and "== mask" tests used in these getters give the same
	 * answer.
	 */
	public static boolean isRearTouchSupport(){ return (getModelInfo().mFunction & USE_REARTOUCH)>0; }
	public static boolean isAccelSensorSupport(){ return (getModelInfo().mFunction & USE_ACCELEROMETOR) == USE_ACCELEROMETOR; }
	public static boolean isMotionUpsidedownSupport(){ return (getModelInfo().mFunction & USE_MOTION_UPSIDEDOWN) == USE_MOTION_UPSIDEDOWN; }
	public static boolean isLEDSupport(){ return (getModelInfo().mFunction & USE_LED_3)!=0; }
	public static boolean isLEDType3(){ return (getModelInfo().mFunction & USE_LED_3)!=0; }
	public static boolean isLocalVoiceSupport(){ return (getModelInfo().mFunction & USE_LOCALVOICE) == USE_LOCALVOICE; }
	public static boolean isDragMultiSelect(){ return (getModelInfo().mFunction & USE_DRAG_MULTI_SELECT) == USE_DRAG_MULTI_SELECT; }
	public static boolean isUplusBoxUse(){ return (getModelInfo().mFunction & USE_UPLUS_BOX_ENABLE) == USE_UPLUS_BOX_ENABLE; }
	public static boolean isLGUPluscall(){ return (getModelInfo().mFunction & USE_LGU_PLUSCALL) == USE_LGU_PLUSCALL; }
	public static boolean isIRmotion(){ return (getModelInfo().mFunction & USE_IR_MOTION) == USE_IR_MOTION; }
	public static boolean isCamMotion21(){ return (getModelInfo().mFunction & USE_CAM_MOTION_2_1) == USE_CAM_MOTION_2_1; }
	public static boolean isVisualizerEffect(){ return (getModelInfo().mFunction & USE_VISUALIZER) == USE_VISUALIZER; }
	/**
	 * Requires every bit of value to be set: with value = USE_HIFI_AUDIO|USE_REARTOUCH (0x4800) a
	 * mask holding only 0x800 returns false. A value of 0 always returns true.
	 */
	public static boolean isSupport(long value){
		return (getModelInfo().mFunction & value) == value;
	}
	public static boolean isSpecificDialog(){ return (getModelInfo().mFunction & USE_SPECIFIC_DIALOG) == USE_SPECIFIC_DIALOG; }
	public static boolean isNXPSolution(){ return (getModelInfo().mFunction & USE_NXP_SOLUTION) == USE_NXP_SOLUTION; }
	public static boolean isZalleTiaSolution(){ return (getModelInfo().mFunction & USE_ZALLETIA_SOLUTION) == USE_ZALLETIA_SOLUTION; }
	public static boolean isSAPlusSolution(){ return (getModelInfo().mFunction & USE_SAPLUS_SOLUTION) == USE_SAPLUS_SOLUTION; }
	
	public static boolean isUseHifiAudio() { return (getModelInfo().mFunction & USE_HIFI_AUDIO) == USE_HIFI_AUDIO; }
	public static boolean isAudioEffectPauseRelease(){ return (getModelInfo().mFunction & USE_AUDIOEFFECT_PAUSE_RELEASE) == USE_AUDIOEFFECT_PAUSE_RELEASE; }
	public static boolean isEntryPointPlayback(){ return (getModelInfo().mFunction & USE_ENTRYPOINT_PLAYBACK) == USE_ENTRYPOINT_PLAYBACK; }
	public static boolean isUseFingerBumper(){ return (getModelInfo().mFunction & USE_FINGER_BUMPER) == USE_FINGER_BUMPER; }
	public static boolean isWidgetLyrics(){ return (getModelInfo().mFunction & USE_WIDGET_LYRICS) == USE_WIDGET_LYRICS; }
	public static boolean isNavigationDrawerUsed(){ return (getModelInfo().mFunction & USE_NAVIGATION_DRAWER) == USE_NAVIGATION_DRAWER; }
	
	//Using whether ActionBarSmallTabMode
    public static boolean isSupportedActionBarSmallTabMode(ActionBar aActionBar) {
    	// Checks by reflection whether the given ActionBar's runtime class declares a field named
    	// mSmallTabMode; getDeclaredField sees only fields of that exact class, not inherited
    	// ones. A null argument throws NullPointerException, and a missing field prints its stack
    	// trace and returns false.
    	boolean bRet = false;
    	try {
    		aActionBar.getClass()
    		.getDeclaredField("mSmallTabMode");
    		bRet = true;
    	} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
    	return bRet;
    }

	public static String getModelName(){ return getModelInfo().mModelName; }
	public static int getLCDFactor(){ return getModelInfo().mLCDFactor; }
	public static int getDBType(){ return getModelInfo().mCustomDBType; } 
	/**
	 * The size in bytes chosen from the LCD factor in the ModelInfoType constructor, such as 48 MB
	 * for LCD_FHD.
	 */
	public static int getMaxCacheSize(){ return getModelInfo().mBitmapCacheMemorySize; }
	public static long getFunctionMask(){ return getModelInfo().mFunction; }
	public static int getThemeType(){ return getModelInfo().mThemeType; }
    /**
     * Only the MODEL_100 model type answers true, and every table key using that type shares it.
     */
    public static boolean isWheelKey() { return getModelInfo().mModelID==ModelType.MODEL_100; }

	/**
	 * These four answers are fixed and do not depend on the resolved profile.
	 */
	public static boolean useLastConnection(){ return true; }
    public static boolean useStopAOTServicesWhenOnePlayerShowing(){ return true; }
	public static boolean useSystemPropertiesAtOnePlayer(){ return false; }
	public static boolean useDefaultMediaVolumeControl(){ return true; }

	/**
	 * Rebuilds the profile from its table entry, keyed by its model name; every shown key equals
	 * the entry's own model name, so the lookup finds it. The new object keeps vendor, type,
	 * theme, LCD, navigation and feature bits but takes the given log level. It replaces both the
	 * cached profile and the table entry, so later calls see the new level.
	 */
	public static void changeDebugLevel(int level){
		String modelname = getModelInfo().mModelName;
		ModelInfoType target = mModelTable.get(modelname);
		if(target != null){
			mModelInfo = new ModelInfoType(target.mVendor, target.mModelID, target.mModelName, target.mCustomDBType,
					target.mThemeType, target.mLCDFactor, target.mNavigationKeyType, target.mFunction);
			mModelInfo.changeLogLevel( level );
			mModelTable.put(modelname, mModelInfo);
		}
	}
	
	/**
	 * Replaces the whole feature mask rather than adding bits. Because a fresh ModelInfoType is
	 * built, the log level is reset to the model type default, and an earlier changeDebugLevel
	 * value is lost.
	 */
	public static void changeModelFunction(long function){
		String modelname = getModelInfo().mModelName;
		ModelInfoType target = mModelTable.get(modelname);
		if(target != null){
			mModelInfo = new ModelInfoType(target.mVendor, target.mModelID, target.mModelName, target.mCustomDBType,
					target.mThemeType, target.mLCDFactor, target.mNavigationKeyType, function);
			mModelTable.put(modelname, mModelInfo);
		}
	}

	/**
	 * Sets vendor and log level outright but ORs the feature bits into the existing mask, so this
	 * call can only add features: 0x407 | 0x8 gives 0x40F. A vendor of DEVELOPER makes both
	 * isLGUPlus and isOlleh true afterwards.
	 */
	public static void changeDeviceInfo(int vendor, int level, long function){
		String modelname = getModelInfo().mModelName;
		ModelInfoType target = mModelTable.get(modelname);
		if(target != null){
			mModelInfo = new ModelInfoType(vendor, target.mModelID, target.mModelName, target.mCustomDBType,
					target.mThemeType, target.mLCDFactor, target.mNavigationKeyType, target.mFunction | function);
			mModelInfo.changeLogLevel( level );
			mModelTable.put(modelname, mModelInfo);
		}
	}

    //============================
	//===== ModelInfoType
    //============================
	static final int MB = 1024*1024;
	
	// vendor
	public final static int SKTelecom	= 1;
	public final static int OllehKT		= 2;
	public final static int LGUPlus		= 3;
	public final static int KDDI		= 4;
	public final static int DEVELOPER	= 5;
	/**
	 * Vendor codes compared by the is* carrier checks; the UnknownVendor code is used only by the
	 * "UNKNOWN" profile.
	 */
	public final static int UnknownVendor	= 6;
	
	// lcd type
	public final static int LCD_HD 	= 0;
	/**
	 * LCD factors pick the bitmap cache size in the ModelInfoType constructor: 0 and 1 give 36 MB,
	 * 2 and 3 give 48 MB, and any other value 24 MB.
	 */
	public final static int LCD_WHD	= 1;
	public final static int LCD_FHD	= 2;
	public final static int LCD_QHD	= 3;
	
	// theme type
	public final static int THEME_DEVICE_DEFAULT	= 0;
	/**
	 * Theme codes are compared for equality, not as bits, so a profile has exactly one theme.
	 */
	public final static int THEME_WHITE_PT_OLD		= 1;
	public final static int THEME_WHITE_PT			= 2;
	public final static int THEME_BLACK_PT			= 3;
	public final static int THEME_ANDROID_HOLO		= 4;
	
	public final static int DBTYPE_ORIGINAL	=0x0;
	public final static int DBTYPE_CUSTOM	=0x1;

	/**
	 * Navigation flags are private bit values combined with "|" in the table entries and tested by
	 * isOverflowMenuAlwaysVisible and isHWNavi.
	 */
	private final static int MENU_ACTIONBAR_SIMPLE_STYLE = 0x1;
	private final static int MENU_ACTIONBAR_OVERLOWMENU_VISIBLE = 0x2;
	private final static int MENU_SW_KEY = 0x4;
	private final static int MENU_HW_KEY = 0x8;

	/**
	 * Feature flags each take one distinct bit of a long mask, so they can be ORed together and
	 * tested with isSupport.
	 */
	public final static long USE_NONE		= 0x0;
	public final static long USE_ACCELEROMETOR = 0x1;
	public final static long USE_LOCALVOICE    = 0x2;
	public final static long USE_DRAG_MULTI_SELECT = 0x4;
	public final static long USE_UPLUS_BOX_ENABLE	= 0x8;
	public final static long USE_MOTION_UPSIDEDOWN = 0x10;
	public final static long USE_SAFEBOX_ENABLE = 0x20;
	public final static long USE_IR_MOTION = 0x40;
	public final static long USE_VISUALIZER = 0x80;
	public final static long USE_SPECIFIC_DIALOG = 0x100;
	public final static long USE_NXP_SOLUTION = 0x200;
	public final static long USE_ZALLETIA_SOLUTION = 0x400;
	public final static long USE_HIFI_AUDIO = 0x800;
	public final static long USE_LGU_PLUSCALL = 0x1000;
	public final static long USE_LED_3 = 0x2000;
	public final static long USE_REARTOUCH = 0x4000;
	public final static long USE_ENTRYPOINT_PLAYBACK = 0x8000;
	public final static long USE_AUDIOEFFECT_PAUSE_RELEASE = 0x10000;
	public final static long USE_FINGER_BUMPER = 0x20000;
	public final static long USE_CAM_MOTION_2_1 = 0x40000;
	public final static long USE_WIDGET_LYRICS = 0x80000;
	public final static long USE_NAVIGATION_DRAWER = 0x100000;
	public final static long USE_SAPLUS_SOLUTION = 0x200000;

    /**
     * 31 is binary 11111, five low bits set; ModelType.getLogLevel returns it for the models
     * allowed every level.
     */
    public final static int ALL_LOG_LEVEL = 31;
    
	/**
	 * Preset masks reused by several table entries; for example this one is 0x2|0x1|0x4|0x400 =
	 * 0x407, and entries append bits such as USE_UPLUS_BOX_ENABLE with "|".
	 */
	public final static long DEFAULT_FUNC_EF52 = (USE_LOCALVOICE | USE_ACCELEROMETOR | USE_DRAG_MULTI_SELECT | USE_ZALLETIA_SOLUTION);
	public final static long DEFAULT_FUNC_EF56 = (USE_SAFEBOX_ENABLE|USE_LOCALVOICE|USE_ACCELEROMETOR|USE_DRAG_MULTI_SELECT|USE_IR_MOTION|USE_SPECIFIC_DIALOG|USE_NXP_SOLUTION|USE_HIFI_AUDIO|USE_REARTOUCH);
	public final static long DEFAULT_FUNC_EF59 = (USE_LOCALVOICE | USE_ACCELEROMETOR | USE_DRAG_MULTI_SELECT | USE_SAFEBOX_ENABLE | USE_SPECIFIC_DIALOG | USE_NXP_SOLUTION | USE_HIFI_AUDIO | USE_REARTOUCH);
	public final static long DEFAULT_FUNC_EF60 = (USE_LOCALVOICE | USE_ACCELEROMETOR | USE_DRAG_MULTI_SELECT | USE_SAFEBOX_ENABLE | USE_SPECIFIC_DIALOG | USE_NXP_SOLUTION | USE_HIFI_AUDIO | USE_REARTOUCH);
	public final static long DEFAULT_FUNC_EF63 = (USE_ACCELEROMETOR|USE_LOCALVOICE|USE_DRAG_MULTI_SELECT|USE_SAFEBOX_ENABLE|USE_SPECIFIC_DIALOG|USE_NXP_SOLUTION|USE_HIFI_AUDIO|USE_REARTOUCH|USE_FINGER_BUMPER);
	/**
	 * Differs from DEFAULT_FUNC_EF63 by dropping USE_LOCALVOICE, USE_NXP_SOLUTION and adding
	 * USE_SAPLUS_SOLUTION; the table picks between the two with isHigherThanLOS.
	 */
	public final static long DEFAULT_FUNC_EF63_LP = (USE_ACCELEROMETOR|USE_DRAG_MULTI_SELECT|USE_SAFEBOX_ENABLE|USE_SPECIFIC_DIALOG|USE_HIFI_AUDIO|USE_REARTOUCH|USE_FINGER_BUMPER|USE_SAPLUS_SOLUTION);
	public final static long DEFAULT_FUNC_EF71 = (USE_ACCELEROMETOR | USE_DRAG_MULTI_SELECT | USE_SPECIFIC_DIALOG | USE_HIFI_AUDIO | USE_SAPLUS_SOLUTION);
	public final static long DEFAULT_FUNC_EF65 = (USE_ACCELEROMETOR|USE_LOCALVOICE|USE_DRAG_MULTI_SELECT|USE_SAFEBOX_ENABLE|USE_SPECIFIC_DIALOG|USE_NXP_SOLUTION|USE_HIFI_AUDIO);
	public final static long DEFAULT_FUNC_EF67 = USE_ACCELEROMETOR|USE_LOCALVOICE|USE_DRAG_MULTI_SELECT|USE_SAFEBOX_ENABLE|USE_SPECIFIC_DIALOG|USE_NXP_SOLUTION|USE_HIFI_AUDIO|USE_CAM_MOTION_2_1|USE_WIDGET_LYRICS;

    /**
     * One device profile. Apart from the log level, which changeLogLevel can alter, its values are
     * fixed at construction, which is why the change* methods build a new instance instead of
     * editing one.
     */
    public static class ModelInfoType {
		private final int mVendor;
		public final ModelType mModelID;
		private  int mCustomDBType;
		private final String mModelName;
		private final int mBitmapCacheMemorySize;
		private final int mThemeType;
		private final int mLCDFactor;
		private final int mNavigationKeyType;
		private long mFunction;
		private int mAllowLogLevel;
		public final boolean mIsRelease;
		
		public ModelInfoType(int vendor, ModelType modelID, final String modelName, int customDB, int themeType, final int lcd_factor, int naviBarType, long funtion){
			this.mFunction = (long)0;
			mVendor = vendor;
			mModelID = modelID;
			mCustomDBType = customDB;
			mModelName = modelName;

			// The cache size is derived here, not passed in, so a profile rebuilt from another
			// with the same LCD factor gets the same size: LCD_FHD gives 48*1048576 = 50331648
			// bytes.
			switch(lcd_factor){
			case LCD_HD : case LCD_WHD :
				mBitmapCacheMemorySize = 36*MB;
				break;
			case LCD_FHD : case LCD_QHD :
				mBitmapCacheMemorySize = 48*MB;
				break;
			default : 
				mBitmapCacheMemorySize = 24*MB;
				break;
			}
			mThemeType = themeType;
			mLCDFactor = lcd_factor;
			mNavigationKeyType = naviBarType;
			mFunction = funtion;
			// Log level and release flag come from the model type, not from the table entry, so
			// every entry with the same ModelType starts with the same values.
			mAllowLogLevel = ModelType.getLogLevel(modelID);
			mIsRelease = ModelType.isReleaseModel(modelID);
		}

		/**
		 * Changes only this instance; it does not write the table or the cached field.
		 */
		public void changeLogLevel(int level){
			mAllowLogLevel = level;
		}

		@Override
		public String toString(){
			// Prints the cache size in kilobytes, so 48 MB appears as "49152kb", and the log level
			// and mask in binary, such as 31 as "11111".
			return "model:"+mModelName+" mBitmapCacheMemorySize:"+mBitmapCacheMemorySize/1024 + "kb"
					+ " logLevel:"+Long.toBinaryString(mAllowLogLevel)+" mCustomDB:"+mCustomDBType
					+" mFunction:"+Long.toBinaryString(mFunction)
					+" mThemeType:"+mThemeType;
		}
	}
    
	/**
	 * Filled by the static block below during class initialization, before any static method can
	 * run; keys are upper-case model names and the change* methods overwrite entries in place.
	 */
	private static HashMap<String, ModelInfoType> mModelTable = new HashMap<String, ModelInfoType>();
	static{
		mModelTable.put(
			"LG-F350S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_LG, "LG-F350S", DBTYPE_ORIGINAL, THEME_ANDROID_HOLO, LCD_FHD,
				MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_SW_KEY, USE_ACCELEROMETOR|USE_DRAG_MULTI_SELECT|USE_HIFI_AUDIO)
		);

		// The fallback entry required by getModelInfo; without it a device not in the table would
		// leave the cached profile null and every getter would throw NullPointerException.
		mModelTable.put("UNKNOWN",
			new ModelInfoType(UnknownVendor, ModelType.MODEL_UNKNOWN, "UNKNOWN", DBTYPE_ORIGINAL, THEME_ANDROID_HOLO, LCD_HD,
				MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A830S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A830, "IM-A830S", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
				MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));

		mModelTable.put("IM-A830K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A830, "IM-A830K", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
			MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));		
		
		mModelTable.put("IM-A830L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A830, "IM-A830L", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
			MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A840S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A840, "IM-A840S", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
			MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A850S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A850, "IM-A850S", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
			MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A850K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A850, "IM-A850K", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
			MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A850L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A850, "IM-A850L", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A860S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A860, "IM-A860S", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A860K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A860, "IM-A860K", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_FHD,
			MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A860L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A860, "IM-A860L", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, USE_NONE));
		
		mModelTable.put("IM-A870S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A870, "IM-A870S", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, DEFAULT_FUNC_EF52));

		mModelTable.put("IM-A870K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A870, "IM-A870K", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, DEFAULT_FUNC_EF52));

		mModelTable.put("IM-A870L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A870, "IM-A870L", DBTYPE_CUSTOM, THEME_WHITE_PT_OLD, LCD_HD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_SW_KEY, DEFAULT_FUNC_EF52|USE_UPLUS_BOX_ENABLE));

		mModelTable.put("IM-A880S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A880, "IM-A880S", DBTYPE_CUSTOM, THEME_WHITE_PT, LCD_HD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_HW_KEY, DEFAULT_FUNC_EF56));
		
		mModelTable.put("IM-A890S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A890, "IM-A890S", DBTYPE_CUSTOM, THEME_WHITE_PT, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_HW_KEY, DEFAULT_FUNC_EF59));

		mModelTable.put("IM-A890K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A890, "IM-A890K", DBTYPE_CUSTOM, THEME_WHITE_PT, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_HW_KEY, DEFAULT_FUNC_EF59));

		mModelTable.put("IM-A890L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A890, "IM-A890L", DBTYPE_CUSTOM, THEME_WHITE_PT, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_HW_KEY, DEFAULT_FUNC_EF59 | USE_LGU_PLUSCALL | USE_UPLUS_BOX_ENABLE));

		mModelTable.put("IM-A900S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A900, "IM-A900S", DBTYPE_CUSTOM, THEME_WHITE_PT, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_HW_KEY, DEFAULT_FUNC_EF60));
		
		mModelTable.put("IM-A900K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A900, "IM-A900K", DBTYPE_CUSTOM, THEME_WHITE_PT, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_HW_KEY, DEFAULT_FUNC_EF60));
		
		mModelTable.put("IM-A900L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A900, "IM-A900L", DBTYPE_CUSTOM, THEME_WHITE_PT, LCD_FHD,
		    MENU_ACTIONBAR_SIMPLE_STYLE|MENU_HW_KEY, DEFAULT_FUNC_EF60 | USE_LGU_PLUSCALL | USE_UPLUS_BOX_ENABLE));		

		// The mask for this and the next two entries is chosen once, when the class is
		// initialized, from the platform API level.
		mModelTable.put("IM-A910S",
            new ModelInfoType(SKTelecom, ModelType.MODEL_A910, "IM-A910S", DBTYPE_ORIGINAL, THEME_BLACK_PT, LCD_FHD,
                MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, isHigherThanLOS() ? DEFAULT_FUNC_EF63_LP: DEFAULT_FUNC_EF63));

		mModelTable.put("IM-A910K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A910, "IM-A910K", DBTYPE_ORIGINAL, THEME_BLACK_PT, LCD_FHD,
                MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, isHigherThanLOS() ? DEFAULT_FUNC_EF63_LP: DEFAULT_FUNC_EF63));

		mModelTable.put("IM-A910L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A910, "IM-A910L", DBTYPE_ORIGINAL, THEME_BLACK_PT, LCD_FHD,
                MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, (isHigherThanLOS() ? DEFAULT_FUNC_EF63_LP: DEFAULT_FUNC_EF63) | USE_LGU_PLUSCALL | USE_UPLUS_BOX_ENABLE));

		mModelTable.put("IM-A920S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A920, "IM-A920S", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_FHD,
		    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF65));

		mModelTable.put("IM-A930S",
			new ModelInfoType(SKTelecom, ModelType.MODEL_A930, "IM-A930S", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_QHD,
		    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF67));

		mModelTable.put("IM-A930K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A930, "IM-A930K", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_QHD,
		    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF67));

		mModelTable.put("IM-A930L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A930, "IM-A930L", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_QHD,
		    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF67 | USE_LGU_PLUSCALL | USE_UPLUS_BOX_ENABLE));
		
		mModelTable.put("IM-A940K",
			new ModelInfoType(OllehKT, ModelType.MODEL_A940, "IM-A940K", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_FHD,
		    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF65));

		mModelTable.put("IM-A940L",
			new ModelInfoType(LGUPlus, ModelType.MODEL_A940, "IM-A940L", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_FHD,
		    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF65 | USE_LGU_PLUSCALL | USE_UPLUS_BOX_ENABLE));

		mModelTable.put("IM-100S",
				new ModelInfoType(SKTelecom, ModelType.MODEL_100, "IM-100S", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_FHD,
			    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF71));

		mModelTable.put("IM-100K",
				new ModelInfoType(OllehKT, ModelType.MODEL_100, "IM-100K", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_FHD,
			    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF71));

		mModelTable.put("IM-100IE",
                new ModelInfoType(SKTelecom, ModelType.MODEL_100, "IM-100IE", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_FHD,
                    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF71));

		// This entry uses the MODEL_A910 type, so its log level and release flag follow that type
		// even though its mask is DEFAULT_FUNC_EF71.
		mModelTable.put("EF71S",
				new ModelInfoType(SKTelecom, ModelType.MODEL_A910, "EF71S", DBTYPE_CUSTOM, THEME_BLACK_PT, LCD_FHD,
			    MENU_ACTIONBAR_OVERLOWMENU_VISIBLE|MENU_HW_KEY, DEFAULT_FUNC_EF71));
	}

    /**
     * Model types group table entries that share a default log level and release flag.
     */
    public enum ModelType {
    	MODEL_SAMSUNG,
    	MODEL_LG,
    	MODEL_UNKNOWN,
    	MODEL_A830,
    	MODEL_A840,
    	MODEL_A850,
    	MODEL_A860,
    	MODEL_A870,
    	MODEL_A880,
    	MODEL_A890,
    	MODEL_A900,
    	MODEL_A910,
    	MODEL_A920,
    	MODEL_A930,
    	MODEL_A940,
    	MODEL_100;

    	// default log level allowed for each model
    	public static int getLogLevel(ModelType model){
    		// Starts at 31 so that the first case group, which only breaks, keeps every level
    		// enabled.
    		int level = ALL_LOG_LEVEL;
    		switch(model){
    		case MODEL_A860: case MODEL_A910: case MODEL_A930: case MODEL_A940:
    			break;
    		case MODEL_A920:
    			// 16 is binary 10000, only the highest of the five bits; 24 below is 11000, the
    			// two highest.
    			level = 16;
    			break;
    		case MODEL_100:
    			level = 24;
    			break;
    		// Every type not listed, including MODEL_UNKNOWN and MODEL_LG, gets level 0, no bits
    		// set.
    		default:
    			level = 0;
    			break;
    		}
    		return level;
    	}

    	/**
    	 * Only MODEL_A940 is marked as not a release model; every other type, including
    	 * MODEL_UNKNOWN, returns true.
    	 */
    	public static boolean isReleaseModel(ModelType model){
    		boolean bRelease;
    		switch(model){
    		case MODEL_A940:
    			bRelease = false;
    			break;
    		default:
    			bRelease = true;
    			break;
    		}
    		return bRelease;
    	}
    }
}
