/*
 * Exposes audio effect controls implemented in a native library to Java. Every public method
 * either is itself a native method or forwards its arguments unchanged to a private native
 * counterpart and returns that call's result unchanged. The class has no Java fields, so any
 * settings live only on the native side. No call order is enforced here. The library is loaded
 * once when the class is initialized, before any method can run.
 */
package com.zalletia.android.qfx;

@SuppressWarnings("unused")
public final class QfxControl
{
	/**
	 * Runs on first initialization of the class. If the library cannot be found, loadLibrary
	 * throws UnsatisfiedLinkError, and because that is an Error it propagates as-is, after which
	 * further uses of the class fail with NoClassDefFoundError.
	 */
	static
	{
		System.loadLibrary("qfx_control_jni");
	}
	
	// Native functions
	private native int jniSetOutputType(int outputType);
	private native boolean jniSetQXpander(boolean enable);
	private native boolean jniSetQRumble(boolean enable);
	private native boolean jniSetQSizzle(boolean enable);
	private native boolean jniSetQEqualizer(boolean enable);
	private native boolean jniSetQXtremeVolume(boolean enable);
	
	private native int jniToggleOutputType();
	private native boolean jniToggleQXpander();
	private native boolean jniToggleQRumble();
	private native boolean jniToggleQSizzle();
	private native boolean jniToggleQEqualizer();
	private native boolean jniToggleQXtremeVolume();

	private native int jniGetOutputType();
	private native boolean jniGetQXpander();
	private native boolean jniGetQRumble();
	private native boolean jniGetQSizzle();
	private native boolean jniGetQEqualizer();
	private native int jniGetQEqualizerPreset();
	private native boolean jniGetQXtremeVolume();

	private native int jniGetQXVLevel();
	private native boolean jniSetQXVLevel(int qxvLevel);

	private native int jniGetQRumbleFreq();
	private native boolean jniSetQRumbleFreq(int rumbleFrequency);
	private native int jniGetQRumbleLevel();
	private native boolean jniSetQRumbleLevel(int rumbleEffectLevel);

	private native int jniGetQSizzleFreq();
	private native boolean jniSetQSizzleFreq(int sizzleFrequency);
	private native int jniGetQSizzleLevel();
	private native boolean jniSetQSizzleLevel(int sizzleEffectLevel);

	/**
	 * These equalizer methods are public natives called directly, with no Java wrapper, so band
	 * indices, presets and levels reach native code without any check here.
	 */
	public native int getQEqualizerBands();
	public native boolean setQEqualizerBands(int bandCount);
	public native boolean setQEqualizerPreset(int preset);
	public native String getQEqualizerCurrentPresetName();
	public native boolean setQEqualizerBandLevel(int band, int level);
	public native int getQEqualizerBandLevel(int band);
	public native int getQEqualizerBandFreq(int band);
	public native int getQEqualizerBandFilterType(int band);
	public native int getQEqualizerBandQ(int band);
	public native boolean setQEqualizerBandConfig(int band, int filterType, int freq, int q, int level);
	
    // QFX
    public boolean setQXpander(boolean enable)
    {
    	// Each setter passes the flag straight through and returns whatever boolean the native
    	// code reports. Nothing is cached on the Java side.
    	return jniSetQXpander(enable);
    }

	public boolean setQSizzle(boolean enable)
	{
		return jniSetQSizzle(enable);
	}
	
	public boolean setQRumble(boolean enable)
	{
		return jniSetQRumble(enable);
	}
	
	public boolean setQEqualizer(boolean enable)
	{
		return jniSetQEqualizer(enable);
	}

	public boolean setQXtremeVolume(boolean enable)
	{
		return jniSetQXtremeVolume(enable);
	}

	// Output Type
	public int toggleOutputType()
	{
		// Unlike the boolean toggles, the output type toggle and setter return an int from native
		// code, whose values are not interpreted here.
		return jniToggleOutputType();
	}
	
    public int getOutputType()
    {
	    return jniGetOutputType();
    }

    public int setOutputType(int outputType)
    {
    	// The output type is not range-checked in Java; any int is handed to native code as given.
    	return jniSetOutputType(outputType);
    }
    
    public boolean toggleQXpander()
    {
		return jniToggleQXpander();
	}

    public boolean toggleQSizzle()
    {
    	return jniToggleQSizzle();
    }
    
    public boolean toggleQRumble()
    {
    	return jniToggleQRumble();
    }
    
	public boolean toggleQEqualizer()
	{
		return jniToggleQEqualizer();
	}

	public boolean toggleQXtremeVolume()
	{
		return jniToggleQXtremeVolume();
	}
	
    public boolean getQXpander()
    {
    	// Each getter asks native code on every call, so it reflects changes made through toggles
    	// or setters immediately, with no stale Java copy.
    	return jniGetQXpander();
    }

    public boolean getQSizzle()
    {
    	return jniGetQSizzle();
    }
    
    public boolean getQRumble()
    {
    	return jniGetQRumble();
    }
    
	public boolean getQEqualizer()
	{
		return jniGetQEqualizer();
	}

	public int getQEqualizerPreset()
	{
		return jniGetQEqualizerPreset();
	}

	public boolean getQXtremeVolume()
	{
		return jniGetQXtremeVolume();
	}

	public int getQXVLevel()
	{
		return jniGetQXVLevel();
	}
	
	public boolean setQXVLevel(int qxvLevel)
	{
		// The level is forwarded without clamping, so valid bounds depend entirely on the native
		// implementation.
		return jniSetQXVLevel(qxvLevel);		
	}
	
    public int getQRumbleFreq()
    {
    	return jniGetQRumbleFreq();
    }
    
    public boolean setQRumbleFreq(int freq)
    {
    	// The frequency and level setters for rumble and sizzle forward their int argument
    	// unchanged and return the native boolean result.
    	return jniSetQRumbleFreq(freq);
    }

    public int getQRumbleLevel()
    {
    	return jniGetQRumbleLevel();
    }
    
    public boolean setQRumbleLevel(int level)
    {
    	return jniSetQRumbleLevel(level);
    }

    public int getQSizzleFreq()
    {
    	return jniGetQSizzleFreq();
    }

    public boolean setQSizzleFreq(int freq)
    {
    	return jniSetQSizzleFreq(freq);
    }
    
    public int getQSizzleLevel()
    {
    	return jniGetQSizzleLevel();
    }

    public boolean setQSizzleLevel(int level)
    {
    	return jniSetQSizzleLevel(level);
    }
}
