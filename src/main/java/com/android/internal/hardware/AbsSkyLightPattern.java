package com.android.internal.hardware;

/**
 * Base class for LED pattern data
 *
 */
public abstract class AbsSkyLightPattern implements ISkyLightPattern {

	/**
	 * variable for patter data
	 */
	protected	int[]				mPattern;


	/**
	 * A pattern that controls the sequence of durations and LED colors as <code>int</code>s.
	 *
	 * @param mPattern an array of ints of the form: <code>{ DURATION(int), COLOR(int), COLOR(int), DURATION(int), COLOR(int), COLOR(int), ...}</code>
	 *
	 */
	public AbsSkyLightPattern(final int[] mPattern) {

		// The array is kept by reference, so subclasses share their static tables.
		this.mPattern				= mPattern;

	}

	/**
	 * Creates a pattern without data; {@link #setPattern(int[])} must be called before use.
	 *
	 */
	public AbsSkyLightPattern() {}

	/**
	 * Replaces the pattern data.
	 * 
	 * @param mPattern an array of ints of the form: <code>{ DURATION(int), COLOR(int), COLOR(int), ...}</code>
	 */
	public void setPattern(final int[] mPattern) {

		this.mPattern		= mPattern;
	}

	@Override
	public int getCount() {
		// Entries are triples, so length 7 gives 2 and the last int is ignored. This throws if no
		// pattern was set.
		return mPattern.length / 3;
	}

	@Override
	public int getData(final int pos, final byte[] mData) {

		// pos must be below getCount() and mData must hold two bytes. Colors are narrowed to byte.
		final int realIndex			= pos * 3;
		final int mDuration			= mPattern[realIndex];
		mData[0]					= (byte)mPattern[realIndex + 1];
		mData[1]					= (byte)mPattern[realIndex + 2];
		
		return mDuration;
	}

	@Override
	public abstract int getAppId();
}
