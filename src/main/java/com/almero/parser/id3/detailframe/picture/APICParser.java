/*
 * Parses an attached-picture frame into an Android Bitmap. doParseProcess reads the encoding byte,
 * then the MIME type through the subclass's getMimeType, then a picture-type byte and a
 * description. Whatever frame length is left after those header parts is taken as image bytes, and
 * makeFile decodes them into mBitmap. mVersion (2, 3 or 4) selects which MIME strings
 * checkMimeType accepts, and only version 4 remaps encoding byte 3. Status codes run from -2001 to
 * -2004 for each stage, and 0 means success. An image that BitmapFactory cannot decode still
 * yields 0, with getPicture returning whatever mBitmap held before, null on a fresh parser.
 */
package com.almero.parser.id3.detailframe.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.almero.parser.id3.detailframe.ParseInterface;
import com.almero.parser.id3.frame.FrameData;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.TextDecoding;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class APICParser implements ParseInterface {
	
	protected static final int APIC_HEADER_ENCODING_LENGTH = 1;
	protected static final int APIC_HEADER_PICTURE_LENGTH = 1;

	private static final String MIME_TYPE_IMAGE_JPEG_V22 = "JPG";
	private static final String MIME_TYPE_IMAGE_JPEG_V23 = "image/jpeg";
	private static final String MIME_TYPE_IMAGE_JPEG_V24 = "image/jpg";

	private static final String MIME_TYPE_IMAGE_PNG_V22 = "PNG";
	private static final String MIME_TYPE_IMAGE_PNG_V23 = "image/png";
	private static final String MIME_TYPE_IMAGE_PNG_V24 = "image/png";

	/**
	 * Codes returned by checkMimeType; doParseProcess only checks whether the result is negative.
	 */
	private static final int MIME_TYPE_JPEG = 10;
	private static final int MIME_TYPE_PNG = 11;

	protected byte[] mDescriptionByte;
	protected byte[] mMimeTypeByte;
	protected String mMimeTypeStr;
	protected int mFrameLength;
	protected byte[] mFrameFlagByte;

	private int mWidth;
	private int mHeight;

	protected int mEncodingType = 0;

	protected Bitmap mBitmap = null;

	protected int mVersion;
	
	public APICParser(int version, FrameData data) {
		mVersion = version;
		mFrameLength = data.mFrameLen;
		mFrameFlagByte = data.mFrameFlag;
	}

	public abstract String getMimeType(ByteBuffer byteBuffer) throws IOException;

	@Override
	public int doParseProcess(ByteBuffer buffer) throws Exception {
		// encoding type (v2.4's 3 is UTF-8, which TextDecoding reads as type 5)
		mEncodingType = buffer.get();
		if (mVersion == 4 && mEncodingType == 3) {
			mEncodingType = 5;
		}
		// buffer.get() returns a signed byte, so an encoding byte of 0x80 or above arrives
		// negative and is rejected here.
		if (mEncodingType < 0) {
			return -2001;
		}

		LLog.i("encoding type: " + mEncodingType);

		int type = -1;
		// MIME TYPE
		mMimeTypeStr = getMimeType(buffer);
		LLog.i("mime type: " + mMimeTypeStr);
		if (mMimeTypeStr != null) {
			type = checkMimeType(mMimeTypeStr);
		}
		if (type < 0) {
			LLog.e("Error: APICParser doProcess>> Mime type Error string: " + mMimeTypeStr + " type: " + type);
			return -2002;
		}

		// picture type
		int pictureType = buffer.get();
		LLog.i("picture type=" + pictureType);
		// Description Size 64로 제한
		mDescriptionByte = TextDecoding.getStringByte(buffer, mEncodingType, mFrameLength);
		if (mDescriptionByte == null || mDescriptionByte.length > 64) {
			LLog.e("Error: APICParser doProcess>> Description is null or size over");
			// An over-long or missing description stops parsing before any image bytes are read.
			return -2003;
		}

		LLog.i("Description: " + ByteOperation.convertToString(mDescriptionByte));

		// picture size
		// encoding 길이, JPEG, PNG 등 Mime 타입 길이, 이미지 타입을 가리키는 길이 length 길이, description length
		int picutureFrameSize = mFrameLength - APIC_HEADER_ENCODING_LENGTH - APIC_HEADER_PICTURE_LENGTH;
		if (mMimeTypeStr != null) {
			picutureFrameSize -= mMimeTypeStr.length();
		}
		if (mDescriptionByte != null) {
			picutureFrameSize -= mDescriptionByte.length;
		}

		LLog.i("Get Picture Data >> size: " + picutureFrameSize);
		// This guard keeps a corrupt length from reading past the buffer, which would throw
		// BufferUnderflowException, or from allocating a zero or negative array.
		if (picutureFrameSize <= 0 || picutureFrameSize > buffer.remaining()) {
			LLog.e("Error: APICParser doProcess>> Picture size is out of range: " + picutureFrameSize);
			return -2004;
		}

		// picture data
		byte[] tempArray = new byte[picutureFrameSize];
		buffer.get(tempArray, 0, picutureFrameSize);

		// byte -> bitmap
		makeFile(tempArray);

		return 0;
	}

	/**
	 * Comparison is done after trim(). Version 4 accepts both "image/jpg" and "image/jpeg" for
	 * JPEG. A version other than 2, 3 or 4 always gives -1.
	 */
	protected int checkMimeType(String mimeTypeString) {
		switch (mVersion) {
		case 2 :
			if (mimeTypeString.trim().equals(MIME_TYPE_IMAGE_JPEG_V22)) {
				return MIME_TYPE_JPEG;
			} else if (mimeTypeString.trim().equals(MIME_TYPE_IMAGE_PNG_V22)) {
				return MIME_TYPE_PNG;
			}
			break;
		case 3 :
			if (mimeTypeString.trim().equals(MIME_TYPE_IMAGE_JPEG_V23)) {
				return MIME_TYPE_JPEG;
			} else if (mimeTypeString.trim().equals(MIME_TYPE_IMAGE_PNG_V23)) {
				return MIME_TYPE_PNG;
			}
			break;
		case 4 :
			if (mimeTypeString.trim().equals(MIME_TYPE_IMAGE_JPEG_V24) || mimeTypeString.trim().equals(MIME_TYPE_IMAGE_JPEG_V23)) {
				return MIME_TYPE_JPEG;
			} else if (mimeTypeString.trim().equals(MIME_TYPE_IMAGE_PNG_V24)) {
				return MIME_TYPE_PNG;
			}
			break;
		}			
		return -1;
	}
	
	public Bitmap getPicture() {
		return mBitmap;
	}

	/**
	 * Decodes the bytes in memory with BitmapFactory, copies the pixels into a new ARGB_8888
	 * bitmap and recycles the decoded one. Nothing is written to storage.
	 */
	protected void makeFile(byte[] resultbyte) throws FileNotFoundException {

        ByteArrayInputStream in = new ByteArrayInputStream(resultbyte);
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 1;
        mOptions.inPurgeable = true;
        mOptions.inDither = true;
		
        Bitmap temp = BitmapFactory.decodeStream(in, null, mOptions);
        if (temp == null) {
          LLog.e("Error: APICParser makeFile>> Picture data could not be decoded");
          return;
        }
        int[] colors = createColors(temp);
        
        // mWidth and mHeight are set inside createColors, so it must run before this line.
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBitmap.setPixels(colors, 0, mWidth, 0, 0, mWidth, mHeight);

        // Free resource
        if (temp != null) {
          temp.recycle();
        }
    }
	
	/**
	 * Also records the bitmap size in mWidth and mHeight. The pixel array holds width × height
	 * ints, so a 300×300 image takes 90,000 ints, or 360,000 bytes.
	 */
	private int[] createColors(Bitmap bmp) {
        
        mWidth = bmp.getWidth();
        mHeight = bmp.getHeight();
        int[] colors = new int[mWidth * mHeight];
        bmp.getPixels(colors, 0, mWidth, 0, 0, mWidth, mHeight);

        return colors;
    }
}
