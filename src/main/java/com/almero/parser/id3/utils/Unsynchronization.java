package com.almero.parser.id3.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Unsynchronization {

	/**
	 * Removes the additional zero bytes from ID3 data: every 0x00 that directly
	 * follows a 0xFF byte is dropped.
	 */
	public static byte[] removeUnsynchronization(byte[] byteData) {
		LLog.i("removeUnsynchronization");
		int size = byteData.length;
		
		byte[] testByte = new byte[size + 1];
		System.arraycopy(byteData, 0,testByte, 0, size);
		
		int cursor = 0;
		boolean prev00 = false;
		// Compacts in place, which works because cursor never passes i and no unread byte is
		// overwritten.
		for (int i = 0; i < size;) {
			byte value = testByte[i++];
		    if (prev00 && value == 0) {
		    	// skip the zero byte following 0xFF
		    } else {
		        testByte[cursor++] = value;
		    }
		    // After a skipped zero the flag is cleared, so FF 00 00 becomes FF 00, and FF 00 E0
		    // becomes FF E0.
		    prev00 = false;
		    if ((value & 0xFF) == 0xFF) {
		    	prev00 = true;
		    }
		}
		
		byte[] bReturn = new byte[cursor];
		System.arraycopy(testByte, 0, bReturn, 0, bReturn.length);

		testByte = null;
		return bReturn;
	}
	
	/**
	 * Only 0xFF followed by a byte with the top three bits set counts. FF 00 and a trailing FF are
	 * not reported, although insertUnsynchronization pads them.
	 */
	public static boolean isRequiresUnsynchronization(byte[] byteData) {
		LLog.i("isRequiresUnsynchronization()");
		
		for (int i = 0; i<byteData.length-1; i++) {
			if (((byteData[i] & 0xFF) == 0xFF) && ((byteData[i+1] & 0xE0) == 0xE0)) {
				LLog.e("Require Unsynchronization");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Insert Additional Bytes to ID3 data Write Unsynchronisation to ID3 has to store additional zero byte 
	 * Only when byte 0xFF followed by
	 * -Any byte with the top 3 bits set, or a 0x00 byte
	 * -The end of the data
	 */
	public static byte[] insertUnsynchronization(byte[] byteData) {
		LLog.i("insertUnsynchronization()");
		ByteArrayInputStream bis = new ByteArrayInputStream(byteData);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(byteData.length);
		int c=0,i=0;
		while(bis.available() > 0)
		{
			i = bis.read();
			c++;
			bos.write(i);
			if((i & 0xFF) == 0xFF && bis.available() > 0 )
			{
				// The mark and reset pair peeks at the following byte without consuming it, so
				// that byte is still copied on the next pass. For example, FF E0 becomes FF 00 E0.
				bis.mark(1);
				i = bis.read();
				if((i & 0xE0) == 0xE0 )
				{
					LLog.w("Unsynchronizaion! postion: "+c);
					bos.write(0);
				}
					
				else if( i == 0x0)
				{
					LLog.w("Inserting zero unsynchronisation bit! postion: "+ c);
					bos.write(0);
				}
				bis.reset();
			}
			
		}
		// The length check keeps empty input from indexing -1.
		if (byteData.length > 0 && (byteData[byteData.length - 1] &0xFF) == 0xFF){
			LLog.w("Adding unsynchronisation bit at end of File");
			bos.write(0);
		}
		return bos.toByteArray();	
	}
	
	/**
	 * Previous Unsynchronization removing
	 */
	public static byte[] OldremoveUnsynchronization(byte[] byteData) {
		LLog.i("removeUnsynchronization");
		int size = byteData.length;
		byte[] bReturn = byteData.clone();

		for (int i = 0; i < size - 1; i++) {
			if (byteData[i] == 255
					&& byteData[i + 1] == 0x00) {
				System.arraycopy(byteData, byteData[i + 2], bReturn,
						byteData[i + 1], size - i - 2);
				size--;
			}
		}

		byte[] bReturn2 = new byte[size];
		System.arraycopy(bReturn, 0, bReturn2, 0, bReturn2.length);
		bReturn = null;

		return bReturn2;
	}	
}
