/*
 * Reads the device's model and device names from Android system properties, using reflection on
 * android.os.SystemProperties, and caches each in a static field. It then looks the names up in a
 * static table of ModelInfo entries, each giving a vendor code and an allowed log level.
 * getModelInfo resolves the entry once and caches it, trying the model name, then the device name,
 * then the UNKNOWN entry. getVendor, getAllowLogLevel and checkVendor read that cached entry, and
 * changeModelInfo replaces it with a copy whose log level can be forced to ALL_LOG_LEVEL.
 */
package com.almero.parser.id3.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Global {
	private static String mModelName = "";
	private static String mDeviceName = "";
	private static String mDeviceLocale = "";

	/**
	 * Log level that changeModelInfo(true) substitutes for the table value.
	 */
	public static final int ALL_LOG_LEVEL = 0x1F;
	/**
	 * Vendor codes stored in ModelInfo and compared by checkVendor.
	 */
	public static final int DEVELOPER = 5;
	public static final int KDDI = 4;
	public static final int LGUPlus = 3;
	public static final int OllehKT = 2;
	public static final int SKTelecom = 1;
	public static final int UnknownVendor = 6;
	/**
	 * Entry cached by getModelInfo; it is null until the first call and is replaced by
	 * changeModelInfo.
	 */
	private static ModelInfo mModelInfo = null;
	/**
	 * Keys are upper-case, matching lookups, which upper-case the property value before calling
	 * get.
	 */
	private static HashMap<String, ModelInfo> mModelTable = new HashMap<String, ModelInfo>();

	static {
		// Every model entry shares one log level and the UNKNOWN entry has another; names with no
		// match fall back to UNKNOWN.
		mModelTable.put("UNKNOWN", new ModelInfo(UnknownVendor, "UNKNOWN", 0x10));
		mModelTable.put("IM-A830S", new ModelInfo(SKTelecom, "IM-A830S", 0x18));
		mModelTable.put("IM-A830K", new ModelInfo(OllehKT, "IM-A830K", 0x18));
		mModelTable.put("IM-A830L", new ModelInfo(DEVELOPER, "IM-A830L", 0x18));
		mModelTable.put("IM-A840S", new ModelInfo(SKTelecom, "IM-A840S", 0x18));
		mModelTable.put("IM-A840SP", new ModelInfo(SKTelecom, "IM-A840SP", 0x18));
		mModelTable.put("IM-A850S", new ModelInfo(SKTelecom, "IM-A850S", 0x18));
		mModelTable.put("IM-A850K", new ModelInfo(OllehKT, "IM-A850K", 0x18));
		mModelTable.put("IM-A850L", new ModelInfo(LGUPlus, "IM-A850L", 0x18));
		mModelTable.put("IM-A860S", new ModelInfo(SKTelecom, "IM-A860S", 0x18));
		mModelTable.put("IM-A860K", new ModelInfo(OllehKT, "IM-A860K", 0x18));
		mModelTable.put("IM-A860L", new ModelInfo(LGUPlus, "IM-A860L", 0x18));
		mModelTable.put("IM-A870S", new ModelInfo(SKTelecom, "IM-A870S", 0x18));
		mModelTable.put("IM-A870K", new ModelInfo(OllehKT, "IM-A870K", 0x18));
		mModelTable.put("IM-A870L", new ModelInfo(LGUPlus, "IM-A870L", 0x18));
		mModelTable.put("IM-A880S", new ModelInfo(SKTelecom, "IM-A880S", 0x18));
		mModelTable.put("IM-A890S", new ModelInfo(SKTelecom, "IM-A890S", 0x18));
		mModelTable.put("IM-A890K", new ModelInfo(OllehKT, "IM-A890K", 0x18));
		mModelTable.put("IM-A890L", new ModelInfo(LGUPlus, "IM-A890L", 0x18));
		
	}

	/**
	 * Reads ro.product.model on the first call, and again whenever the cached value is empty or
	 * null. On a reflection failure the stack trace is printed and the previous value, initially
	 * empty, is returned.
	 */
	public static String getModelID() {
		if(TextUtils.isEmpty(mModelName)){
			Class SysProp = null;
			try {
				SysProp = Class.forName("android.os.SystemProperties");
				Class ParamTypes[] = new Class[1];
				ParamTypes[0] = String.class;
				Method get = SysProp.getMethod("get", ParamTypes);
				Object params[] = new Object[1];
				params[0] = new String("ro.product.model");
				// SystemProperties.get is static, so invoke ignores the Class object passed as the
				// receiver.
				mModelName = (String) get.invoke(SysProp, params);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mModelName;
	}

	/**
	 * Works like getModelID, but reads ro.product.device and caches it in mDeviceName.
	 */
	public static String getDeviceID() {
		if(TextUtils.isEmpty(mDeviceName)){
			Class SysProp = null;
			try {
				SysProp = Class.forName("android.os.SystemProperties");
				Class ParamTypes[] = new Class[1];
				ParamTypes[0] = String.class;
				Method get = SysProp.getMethod("get", ParamTypes);
				Object params[] = new Object[1];
				params[0] = new String("ro.product.device");
				mDeviceName = (String) get.invoke(SysProp, params);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mDeviceName;
	}
	
	/**
	 * Unlike the two getters above, this re-reads ro.product.locale.language on every call and
	 * only stores the result in mDeviceLocale.
	 */
	public static String getSystemLocale()
	{
		Class SysProp = null;
		try {
			SysProp = Class.forName("android.os.SystemProperties");
			Class ParamTypes[] = new Class[1];
			ParamTypes[0] = String.class;
			Method get = SysProp.getMethod("get", ParamTypes);
			Object params[] = new Object[1];
			params[0] = new String("ro.product.locale.language");
			mDeviceLocale = (String) get.invoke(SysProp, params);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mDeviceLocale;
	}

	/**
	 * The model name is read on every call but only matters the first time; once mModelInfo is
	 * set, the cached entry is returned as is. If neither name matches, modelID in the log message
	 * holds the device name.
	 */
	public static ModelInfo getModelInfo() {
		ModelInfo result;
		String modelID = Global.getModelID();

		if(Global.mModelInfo == null) {

			if (!TextUtils.isEmpty(modelID)) {
				Global.mModelInfo = Global.mModelTable.get(modelID.toUpperCase());
			}

			// Falls back to the device name when the model name is empty or absent from the table.
			if(Global.mModelInfo == null){
				modelID = Global.getDeviceID();

				if (!TextUtils.isEmpty(modelID)) {
					Global.mModelInfo = Global.mModelTable.get(modelID.toUpperCase());
				}
			}

			if(Global.mModelInfo == null) {
				Log.e("ID3_PARSER", "there are no model info, check your model info in source. (" + modelID + ")");
				Global.mModelInfo = Global.mModelTable.get("UNKNOWN");
			}
		}
		result = Global.mModelInfo;

		return result;
	}

	public static int getVendor() {
		return Global.getModelInfo().mVendor;
	}

	public static int getAllowLogLevel() {
		return Global.getModelInfo().mAllowLogLevel;
	}

	public static boolean checkVendor(int vendor) {
		return Global.getVendor() == vendor;
	}

	/**
	 * Rebuilds the cached entry from the table entry with the same model name, keeping vendor and
	 * name. The log level is ALL_LOG_LEVEL when debugging is true and the table level otherwise,
	 * so a later call with false restores the table level.
	 */
	public static void changeModelInfo(boolean debugging)
	{
		ModelInfo cfg = getModelInfo();
		String id = cfg.mModelName;
		cfg = mModelTable.get(id);
		if(cfg != null)
			mModelInfo = new ModelInfo(cfg.mVendor, cfg.mModelName, debugging? ALL_LOG_LEVEL : cfg.mAllowLogLevel);
	}

	/**
	 * Value holder with final fields; changeModelInfo makes a new instance instead of altering
	 * one.
	 */
	public static class ModelInfo {
		public final int mVendor;
		public final String mModelName;
		public final int mAllowLogLevel;

		public ModelInfo(int vendor, String modelName, int allowLogLevel) {
			mVendor = vendor;
			mModelName = modelName;
			mAllowLogLevel = allowLogLevel;
		}
	}
}
