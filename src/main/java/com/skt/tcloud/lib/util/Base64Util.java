package com.skt.tcloud.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64에 대한 Encoding, Decoding을 지원하는 클래스 .<br>
 */
public class Base64Util {
	private static final String LOG_TAG = "Base64Util";

	/**
	 * Image byte array를 Base64 string data로 변환해주는 함수
	 * @param image 변환할 이미지 byte array파일
	 * @return 변환된 base64 string data
	 */
	public static String byteArrayToBase64String(byte[] image) {

		if (image == null) {
			return null;
		}

		return new String(Base64.encodeBase64(image));
	}

	/**
	 * String data를 base64 string 포맷으로 encoding 해주는 함수
	 * @param data 인코딩할 데이터
	 * @return 변환된 데이터
	 */
	public static String base64EncodeingToString(String data) {
		return new String(Base64.encodeBase64(data.getBytes()));
	}
	
	/**
	 * base64 string data를 string포맷으로 decoding 해주는 함수
	 * @param data 디코딩할 데이터
	 * @return 변환된 데이터
	 */
	public static String base64DecodeingToString(String data) {
		try {
			data = new String(Base64.decodeBase64(data.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LOG_TAG, e.getMessage());
		}
		return data;
	}
	
	/**
	 * base64 string data를 string포맷으로 decoding 해주는 함수 (한글 EUC-KR로 BASE64 Decode됨)
	 * @param data 디코딩할 데이터
	 * @return 변환된 데이터
	 */
	public static String Base64EUCKR_Decode(String data) {
		String temp = "";
		try {
			temp = new String(Base64.decodeBase64(data.getBytes()),"euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * base64 byte array 포맷으로 encoding해주는 함수 <br>
	 * 
	 * @param data 인코딩할 데이터
	 * @return 변환된 데이터
	 */
	public static byte[] base64EncodeingToByteArray(String data) {
		return Base64.encodeBase64(data.getBytes());
	}

	/**
	 * base64 byte array 포맷을 byte array 포맷으로 decoding해주는 함수 <br>
	 * EX) base64로 encoding된 이미지를 decoding하기 위해서 이 함수를 사용하여 decoding한다.
	 * @param data 디코딩할 데이터
	 * @return 변환된 데이터
	 */
	public static byte[] base64DecodeingToByteArray(String data) {
		return Base64.decodeBase64(data.getBytes());
	}

	/**
	 * base64 String 포맷의 이미지를 BufferedInputStream 타입으로 변환하는 함수<br>
	 * BufferedInputStream로 변환된 이미지는 BitmapFactory.decodeStream 함수를 
	 * 이용해서 간단히 BitMap객체로 변경을 할 수 있다.
	 * 
	 * @param data 변환할 이미지
	 * @return 변환된 이미지
	 */
	public static BufferedInputStream convertBase64StringToBufferedInputSream(String data){
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new ByteArrayInputStream( Base64.decodeBase64(data.getBytes())));
		} catch (Exception e) {
		}
		return bis;
	}
	
	/**
	 * BufferedInputStream 포맷의 이미지를 Bitmap 타입으로 변환하는 함수<br>
	 * 
	 * @param image 변환할 이미지
	 * @return 변환된 이미지
	 */
	public static Bitmap generateBufferedInputStreamToBitmap(BufferedInputStream image){
		Bitmap decodedImageB = null;
		try {
			decodedImageB = BitmapFactory.decodeStream(image);
		} catch (Exception e) {}
		
		return decodedImageB;
	}
	
	/**
	 * base64 String 포맷의 이미지를 Bitmap 타입으로 변환하는 함수<br>
	 * 
	 * @param image 변환할 이미지
	 * @return 변환된 이미지 (실패 시 null)
	 */
	public static Bitmap generateBase64StringToBitmap(String image){
		Bitmap decodedImageB = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream( Base64.decodeBase64(image.getBytes())));
			decodedImageB = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {}
		
		return decodedImageB;
	}
	
	/**
	 * base64 String 포맷의 이미지를 Bitmap 타입으로 변환하는 함수 (예외를 그대로 전달)<br>
	 * 
	 * @param image 변환할 이미지
	 * @return 변환된 이미지
	 */
	public static Bitmap generateBase64StringToBitmap2(String image){
		BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream( Base64.decodeBase64(image.getBytes())));
		return BitmapFactory.decodeStream(bis);
	}

	
	/**
	 * base64 byte array 포맷의 이미지를 Bitmap 타입으로 변환하는 함수<br>
	 * 
	 * @param image 변환할 이미지
	 * @return 변환된 이미지
	 */
	public static Bitmap generateBase64ByteArrayToBitmap(byte[] image) {
		Bitmap decodedImageB = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(
					new ByteArrayInputStream(Base64.decodeBase64(image)));
			decodedImageB = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
		}

		return decodedImageB;
	}
	
	/**
	 * Bitmap data를 JPEG byte array 타입으로 변환하는 함수 <br>
	 * @param b 변환할 이미지
	 * @return 변환된 이미지
	 */
	public static byte[] getBitmapToByteArray(Bitmap b) {
		
		if (b==null) {
			return null;
		}
		
		ByteArrayOutputStream buffer = null;
		try {
			buffer = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
		}catch(Exception e) {
			e.printStackTrace();
			LogUtil.e(LOG_TAG, "getBitmapToByteArray failed");
		}
		
		byte[] result = null; 
		if (buffer != null) {
			result = buffer.toByteArray();
		}
		
		return result;
	}

	/**
	 * Bitmap data를 base64 byte array 타입으로 변환하는 함수 <br>
	 * @param b 변환할 이미지
	 * @return 변환된 이미지
	 */
	public static byte[] getBitmapToBase64ByteArray(Bitmap b) {
		
		if (b==null) {
			return null;
		}
		
		ByteArrayOutputStream buffer = null;
		
		try {
			buffer = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
		}catch(Exception e) {
		}
		
		byte[] base64EncodedImage = Base64.encodeBase64(buffer.toByteArray());
		return base64EncodedImage;
	}
	
	/**
	 * byte array를 base64 byte array로 encoding하는 함수 <br>
	 * @param binaryData 인코딩할 데이터
	 * @return 변환된 데이터 (실패 시 null)
	 */
	public static byte[] encodeBase64(byte[] binaryData) {
		byte[] buf = (byte[])null;
		try {
			buf = Base64.encodeBase64(binaryData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf;
	}
	
	/**
	 * base64 byte array를 byte array로 decoding하는 함수 <br>
	 * @param base64Data 디코딩할 데이터
	 * @return 변환된 데이터 (실패 시 null)
	 */
	public static byte[] decodeBase64(byte[] base64Data) {
		byte[] buf = (byte[])null;
		try {
			buf = Base64.decodeBase64(base64Data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buf;
	}

	/**
	 * Bitmap 이미지를 base64 String 타입으로 변환하는 함수<br>
	 * 
	 * @param thumbnail 변환할 이미지
	 * @return 변환된 문자열
	 */
	public static String bitmapToStringByBase64(Bitmap thumbnail) {
		String resultString = null;

		byte[] array = getBitmapToBase64ByteArray(thumbnail);
		if (array != null) {
			resultString = new String(array);
		}
		return resultString;
	}
}
