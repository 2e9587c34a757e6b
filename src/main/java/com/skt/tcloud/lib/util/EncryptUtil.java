package com.skt.tcloud.lib.util;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 암복호화에 관련된 기능을 정의한 클래스
 */
public class EncryptUtil {
	private static final String LOG_TAG = EncryptUtil.class.getSimpleName();
	
	/**
	 * AES 암복화화를 위한 Key문자열 생성하는 함수 <br>
	 * 
	 * @return encryption key
	 */
	public static byte[] getKeySequence() {
		return "ENCRYPT_KEY_PLACEHOLDER".getBytes();
	}

	/**
	 * 입력받은 문자열을 AES알고리즘을 이용해 암호화<br>
	 * 
	 * @param input 암호화할 문자열
	 * @return encrypted String (실패 시 입력 문자열)
     */
	public static String aesEncode(String input) {
		String result = input;

		try {
			byte[] rawKey = getRawKey(getKeySequence());
			result = aesEncode(rawKey, input);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LOG_TAG, e.getMessage());
		}

		return result;
	}

	/**
	 * 입력받은 문자열을 AES알고리즘을 이용해 암호화한 뒤 Base64로 인코딩<br>
	 * 
	 * @param key 암호화에 사용할 키값
	 * @param input 암호화할 문자열
	 * @return 암호화된 문자열
	 * @throws Exception
	 */
	public static String aesEncode(byte[] key, String input) throws Exception {

		Key keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");		
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		
		//한글 처리를 위한 byte[]
		byte[] encodeByte = cipher.doFinal(input.getBytes());
		//한글 처리를 위한 string
		String base64EncString = new String(Base64Util.byteArrayToBase64String(encodeByte));
		
		return base64EncString;
	}

	/**
	 * 입력받은 문자열을 Base64와 AES알고리즘 이용해 복호화<br>
	 * @param input 복호화 할 문자열
	 * @return 복호화된 문자열 (실패 시 입력 문자열)
	 */
	public static String aesDecode(String input) {
		String result = input;

		try {
			byte[] rawKey = getRawKey(getKeySequence());
			result = aesDecode(rawKey, input);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LOG_TAG, e.getMessage());
		}

		return result;
	}
	
	/**
	 * 입력받은 문자열을 Base64와 AES알고리즘 이용해 복호화<br>
	 * @param key 복호화에 사용할 키값
	 * @param base64encoded 복호화 할 문자열
	 * @return 복호화된 문자열
	 * @throws Exception
	 */
	public static String aesDecode(byte[] key, String base64encoded) throws Exception {
		String result = "";

		if (StringUtil.isBlank(base64encoded)) {
			LogUtil.i(LOG_TAG, "encoded data is null string, return");
			return result;
		}

		byte[] encData = Base64Util.base64DecodeingToByteArray(base64encoded); 

		Key keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);

		//한글 처리를 위한 byte[]
		byte[] decodeByte = cipher.doFinal(encData);
		//한글 처리를 위한 string
		result = new String(decodeByte);

		return result;
	}
	
	/**
	 * 키 문자열에서 AES Raw 타입의 키문자열 추출하기 <br>
	 * 
	 * @param seed 키로 만들 문자열
	 * @return 추출된 raw key
	 * @throws Exception
	 */
	public static byte[] getRawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
	}

}
