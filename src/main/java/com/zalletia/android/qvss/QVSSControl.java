/*
 * Binds paired native getters and setters for a set of audio processing parameters, loading the
 * native library when the class is initialized. There is no Java logic or state; each method is
 * declared native and called directly on an instance.
 */
package com.zalletia.android.qvss;

@SuppressWarnings("unused")
public final class QVSSControl
{
	static
	{
		// If this library cannot be loaded, class initialization fails, and then no method of this
		// class can be called.
		System.loadLibrary("qvss_control_jni");
	}

	/**
	 * JNI writes each underscore in a method name as "_1" in the symbol, so get_enable binds to
	 * Java_com_zalletia_android_qvss_QVSSControl_get_1enable.
	 */
	public native boolean get_enable();
	public native boolean set_enable(boolean enable);

	/**
	 * The getters return native values as-is and the setters return a native boolean; no ranges
	 * are enforced in Java.
	 */
	public native int get_outputType();
	public native boolean set_outputType(int outputType);

	public native int get_delay();
	public native boolean set_delay(int delay);

	public native int get_highpassFrequency();
	public native boolean set_highpassFrequency(int highpassFrequency);

	public native int get_highpassLevel();
	public native boolean set_highpassLevel(int highpassLevel);

	public native int get_lowpassFrequency();
	public native boolean set_lowpassFrequency(int lowpassFrequency);

	public native int get_lowpassLevel();
	public native boolean set_lowpassLevel(int lowpassLevel);
	
	public native int get_inputScale();
	public native boolean set_inputScale(int inputScale);

	public native boolean get_qsizzleEnable();
	public native boolean set_qsizzleEnable(boolean qsizzleEnable);
	
	public native int get_qsizzleEffectScale();
	public native boolean set_qsizzleEffectScale(int qsizzleEffectScale);
	
	public native int get_qsizzleFrequency();
	public native boolean set_qsizzleFrequency(int qsizzleFrequency);
	
	public native boolean get_qrumbleEnable();
	public native boolean set_qrumbleEnable(boolean qrumbleEnable);
	
	public native int get_qrumbleEffectScale();
	public native boolean set_qrumbleEffectScale(int qrumbleEffectScale);
	
	public native int get_qrumbleFrequency();
	public native boolean set_qrumbleFrequency(int qrumbleFrequency);
}
