/*
 * Turns FFT byte frames into animated visualizer state. updateFFT folds negative bytes to
 * magnitudes and averages five-byte windows into nine clamped band levels. It hands each level to
 * a Spectrum column, then passes a wave average to the Wave animations. Spectrum and GraphBar ease
 * from a previous to a target position, one step per draw call, and draw a peak line that rests
 * for some frames before falling faster. All drawing reads the shared bitmap fields and
 * mPaintBarLine, and reset returns every animator to its rest position.
 */
package com.almero.app.music.playview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class MusicAnalizer {

	private Wave[] 			mWave;
	private Spectrum[] 		mSpectrum;
	private GraphBar[] 		mGraphBar;

	private int mVISUALIZER_X = 0, mVISUALIZER_Y = 0, mSPECTRUM_X = 0, mSPECTRUM_Y = 0;
	private final int GRAPHBAR_MAX 			= 14;
	private final int WAVE_MAX 				= 10;
	private final int SPECTRUM_MAX 			= 9;
	private final int AVERAGE_MAX 			= 6;

	private final int FFT_TUNING_MAX	=	80;
	private final int FFT_TUNING_MIN	=	7;
	private final int	FFT_TUNING_START		= 200;
	private final int	FFT_TUNING_GAP         =	75;
	boolean bSkip = false;

	private byte[] mBytes = null;
	
	private Paint paintBG;
	private Paint mPaintBarLine;
	
	// resource
	private Bitmap[] mBmpWave1_9, mBmpWave2_7, mBmpWave3_8, mBmpWave4_7, mBmpWaveTiny, mBmpBarBig;
	private Bitmap  mBmpSpectumHigh, mBmpSpectumLow, mBmpSpectumReflection;

	MusicAnalizer() {
	
	// paint
		paintBG = new Paint();
		paintBG.setARGB(255,0,0,0);

	// animation obj
		mWave = new Wave[WAVE_MAX+1];
		for(int i=0 ; i<WAVE_MAX ; i++) {
			mWave[i] = new Wave();
		}
		// Only wave 0 may use the tiny bitmaps, for averages of 11 to 20.
		mWave[0].setTinyWave(true);

		mSpectrum = new Spectrum[SPECTRUM_MAX];
		for(int i=0 ; i<SPECTRUM_MAX ; i++) {
			// Each column gets a ceiling of 80, which matches the clamp in updateFFT.
			mSpectrum[i] = new Spectrum(i, FFT_TUNING_MAX);
		}
	}

	public void createRes() {}
	
	public void releaseRes() {}

	public void reset() {
		if(mGraphBar!=null) for(int i=0 ; i<GRAPHBAR_MAX ; i++) mGraphBar[i].reset();

		if(mWave!=null) for(int i=0 ; i<WAVE_MAX ; i++) mWave[i].reset();

		if(mSpectrum!=null) for(int i=0 ; i<SPECTRUM_MAX ; i++) mSpectrum[i].reset();
	}	
	
	public void updateFFT(byte[] bytes) {

		mBytes = bytes;

		// fix negative values
		for (int i = 1; i < (mBytes.length - 1); i++) {
			// The bytes at index 1 through length-2 are negated in place, so the caller's array
			// changes. A value of -128 stays -128 because its negation overflows a byte.
			if (mBytes[i] < 0)
				mBytes[i] = (byte) -mBytes[i];
		}

		///////////////////////////////////////////////////////////////////////////////

		float waveSum = 0, nSpectumVal	= 0;
		// These six slots start at zero on every call, so no history carries over between frames.
		int[] previousWaveVals = new int[AVERAGE_MAX];

		// spectrum
		for (int i = 0; i < SPECTRUM_MAX; i++) {

			// avg
			nSpectumVal = 0;
			// Band i reads bytes 200+75*i through 204+75*i, so band 8 reads index 800 to 804.
			for (int j = (i * FFT_TUNING_GAP + FFT_TUNING_START); j < (i * FFT_TUNING_GAP + FFT_TUNING_START + 5); j++) {
				nSpectumVal += mBytes[j];
			}
			// For example, five bytes summing to 20 give 20/5+1 = 5, then (5*30-45)*2 = 210, which
			// is clamped to 80. A sum of 0 gives 1, then -30, which is clamped to 7.
			nSpectumVal = nSpectumVal / 5 + 1;

			///////////////////////////////////////////////////////////////////////////////

			// can adjust the fft curve
			nSpectumVal = (nSpectumVal * 30 - 45) * 2;


			// check max value
			if (nSpectumVal > FFT_TUNING_MAX) 
				nSpectumVal = FFT_TUNING_MAX;
			else if(nSpectumVal < FFT_TUNING_MIN) 
				nSpectumVal = FFT_TUNING_MIN;

			mSpectrum[i].updateSpectrum((int)nSpectumVal);

			// check wave gap
			for(int z=0 ; z<AVERAGE_MAX ; z++) {
				// A band adds to waveSum when it exceeds any slot, and it replaces the first slot
				// it exceeds. The first six bands always count, since each value is at least 7 and
				// each band fills at most one zero slot.
				if(nSpectumVal > previousWaveVals[z]) { 
					waveSum += nSpectumVal; 
					previousWaveVals[z] = (int)nSpectumVal;
					break; 
				}
			}


		}



		// waves are updated only every other call
		if(!bSkip) {
			// update waves
			for(int i=0 ; i<WAVE_MAX ; i++) { 
				// The loop stops at the first idle wave. bSkip is set only when some wave reports
				// an update.
				if(mWave[i].updateWave((int)waveSum / AVERAGE_MAX)) { bSkip = true; break; }
			}
		} else {
			bSkip = false;
		}

	}

	public void draw(Canvas canvas) {
		
		if(mBytes==null) return;
	}

	class GraphBar {
		private int bmpPosX, bmpPosY, bmpWidth, bmpHeight;
		private int bmpIndex;
		private int prevPos, currPos,livePos, liveStep, linePos, barHeight;
		private int stayCnt;
		private float velocity;

		GraphBar(int index) {
			// Bars sit side by side, each bitmap width plus 3 pixels apart.
			bmpPosX = mVISUALIZER_X+10 + (mBmpBarBig[0].getWidth()+3) * index;
			bmpPosY = mVISUALIZER_Y+10;
			bmpWidth = mBmpBarBig[0].getWidth();
			bmpHeight = mBmpBarBig[0].getHeight() * 15/21;
		}
		public void updateBar(int pos) {
			prevPos 	= currPos;
			livePos 	= currPos;
			currPos 	= pos;
			liveStep 	= 0;
		}
		public void reset() {
			prevPos	 		= 1;
			livePos	 		= 1;
			currPos	 		= 1;
			liveStep 		= 0;
			linePos			= 2;
		}
		public void draw(Canvas canvas) {
			// animation
			liveStep++;
			livePos = (prevPos + AnimationEffect.getValueFromCurveData(liveStep, 5, currPos-prevPos));

			// bar
			bmpIndex = livePos*15/80;
			// A livePos of 0 to 80 maps to bitmap index 0 to 15, so 80*15/80 = 15.
			if(bmpIndex>15) bmpIndex = 15;

			canvas.drawBitmap(mBmpBarBig[bmpIndex], bmpPosX, bmpPosY, null);

			// movingline
			if(stayCnt > 0) { 
				stayCnt--;
			} else {
				velocity += 0.04f;
				// linePos is an int, so the compound subtraction truncates: 10 - 0.04 becomes 9.
				// While it is positive, the line drops at least one unit per frame.
				linePos -= velocity;
			}	
			barHeight = livePos*bmpHeight/80;
			// When the bar reaches the line, the line sits on the bar top for 15 frames and then
			// falls with zero starting speed.
			if(linePos <= barHeight) { 
				linePos = barHeight; 
				stayCnt = 15; 				
				velocity = 0;
			}

			// draw
			canvas.drawLine(bmpPosX, bmpPosY+(bmpHeight-linePos), bmpPosX+bmpWidth, bmpPosY+(bmpHeight-linePos), mPaintBarLine);
		}
	}

	class Spectrum {
		private int bmpPosX, bmpPosY, bmpWidth, bmpHeight;
		private int prevPos, currPos, livePos, liveStep, linePos;
		private int liveIndex,bmpIndex;
		private int mMaxFFT;
		private int stayCnt;
		private float velocity;
		private final int BALL_NUM = 5;
		Spectrum(int index, int maxFFT) {
			// Without the low bitmap the cell size falls back to 0 + 1.
			bmpWidth	= (mBmpSpectumLow != null ? mBmpSpectumLow.getWidth() : 0) + 1;
			bmpHeight	= (mBmpSpectumLow != null ? mBmpSpectumLow.getHeight() : 0) + 1;			
			bmpPosX	= mSPECTRUM_X + bmpWidth*index;
			bmpPosY	= mSPECTRUM_Y;
			mMaxFFT = maxFFT;
			reset();
		}
		public void reset() {
			prevPos 	= 1;
			livePos 	= 1;
			currPos 	= 1;
			liveStep 	= 0;
			linePos		= BALL_NUM;
		}
		public void updateSpectrum(int pos) {
			prevPos = currPos;
			livePos = currPos;
			currPos = pos;
			liveStep = 0;
		}

		public void draw(Canvas canvas) {

			liveStep++;

			// liveStep counts draw calls since the last update, and the curve is given 5 steps and
			// the whole change.
			livePos = (prevPos + AnimationEffect.getValueFromCurveData(liveStep, 5, currPos-prevPos));

			// movingline
			if(stayCnt > 0) { 
				stayCnt--;
			} else {
				velocity += 0.3f;
				linePos -= velocity;
			}	
			if(linePos <= livePos) { 
				linePos = livePos; 
				stayCnt = 7; 
				velocity = 0;
			}

			// draw
			bmpIndex = linePos*BALL_NUM/mMaxFFT;
			// A linePos of 80 gives index 5, so up to six balls, 0 to 5, are stacked upward.
			if(bmpIndex>BALL_NUM) bmpIndex = BALL_NUM;
			liveIndex = livePos*BALL_NUM/mMaxFFT;
			if(liveIndex>BALL_NUM) liveIndex = BALL_NUM;

			for(int i=0 ; i<=bmpIndex ; i++) {
				if( i == bmpIndex) {
					// The top ball fades with its place inside its 16-unit band. For linePos 40,
					// 40%16 = 8, and 8*255/16 gives alpha 127.
					mPaintBarLine.setAlpha( (linePos%(mMaxFFT/BALL_NUM)*255)/(mMaxFFT/BALL_NUM) );
					canvas.drawBitmap(mBmpSpectumHigh, bmpPosX, bmpPosY-bmpHeight*i , mPaintBarLine);
				} else {
					// The ball at the live level is drawn opaque in the high bitmap, except at the
					// bottom position.
					if(i!=0 && i == liveIndex) {
						canvas.drawBitmap(mBmpSpectumHigh, bmpPosX, bmpPosY-bmpHeight*i , null);
					} else {
						mPaintBarLine.setAlpha(255);
						canvas.drawBitmap(mBmpSpectumLow, bmpPosX, bmpPosY-bmpHeight*i , mPaintBarLine);
					}
				}
			}

			// reflection		
			mPaintBarLine.setAlpha( (linePos*255) / mMaxFFT);
			// The reflection is drawn twice at the same spot, at full and then half alpha: for
			// linePos 80 that is 255, then 127.
			canvas.drawBitmap(mBmpSpectumReflection, bmpPosX, bmpPosY+bmpHeight+3 , mPaintBarLine);
			mPaintBarLine.setAlpha( ((linePos*255) / mMaxFFT / 2) );
			canvas.drawBitmap(mBmpSpectumReflection, bmpPosX, bmpPosY+bmpHeight+3 , mPaintBarLine);
		}
	}

	class Wave {
		private final int delayCount = 10;
		private Bitmap[] bmp = null;
		private int bmpCount = 0;
		private int bmpPosX = 0, bmpPosY = 0, bmpIndex = 0, bitValue;
		Random rand = new Random();
		private boolean bTinyWave = false;
		Wave() {
			reset();
		}
		public void setTinyWave(boolean flag) {		bTinyWave = flag;		}
		public int getIndex() {		return bmpIndex;		}
		public void reset() {
			// Putting bmpIndex at the end makes draw skip this wave and lets the next updateWave
			// accept a value.
			bmpIndex = (bmpCount*delayCount);
		}
		public boolean updateWave(int bit) {
			boolean bUpdate = false;
			
			// A new value is taken only after the current animation ends. Each bitmap is shown for
			// 10 draws, so a 9-frame array lasts 90 draws.
			if(bmpIndex >= bmpCount*delayCount) {
			
				bitValue = bit;
				
				if( bitValue > 60 ) {
					bmp = mBmpWave1_9;
				} else if( bitValue > 50 ) {
					bmp = mBmpWave2_7;
				} else if( bitValue > 40 ) {
					bmp = mBmpWave4_7;
				} else if( bitValue > 20 ) {
					bmp = mBmpWave3_8;
				} else if( (bitValue > 10) && bTinyWave ) {
					bmp = mBmpWaveTiny;
				} else {
					bmp = null;
			}
			
			// A new animation starts only if the chosen array has a first bitmap. bUpdate is still
			// true even when nothing was chosen, so an idle wave always takes the value.
			if( !(bmp==null) && bmp[0]!=null ) {
				rand.nextInt();
				rand.nextInt();
				bmpIndex = 0;
				bmpCount = bmp.length;
			}
				bUpdate = true;
				
			}
			return bUpdate;
		}		

		public void draw(Canvas canvas) {
			if( (bmp==null) ) return;
			// Each draw advances one tick, and bmpIndex/10 picks the current bitmap.
			if(bmpIndex >= bmpCount*delayCount) return;

			canvas.drawBitmap(bmp[bmpIndex/delayCount], bmpPosX, bmpPosY, null);
			bmpIndex++;
		}
	}
}
