/*
 * Converts between ints and four-byte syncsafe form, where each byte carries 7 value bits and
 * keeps its top bit clear, and checks bytes for that form.
 */
package com.almero.parser.id3.utils;

public class SyncSafeInteger {

	/**
	 * Returns -1 when any byte has its top bit set; otherwise joins the four 7-bit groups, so 00
	 * 00 02 01 gives 2*128+1 = 257. The array needs at least four bytes.
	 */
	public static int convertFromByteToInteger( byte[] b )
	{
		int result = -1;

		if(checkSyncSafaIntegerValid(b)) {
			result = (b[0] & 0xFF) << 21 
					| (b[1] & 0xFF) << 14
					| (b[2] & 0xFF) <<  7
					| (b[3] & 0xFF);
		} 

		return result;
	}

	/**
	 * Splits the low 28 bits into four 7-bit groups, most significant first; 257 gives 00 00 02
	 * 01, and higher bits are dropped.
	 */
	public static byte[] convertFromIntegerToByte( int value )
	{
		byte[] buffer = new byte[] {
				(byte) ( (value & 0xFE00000) >> 21 ),
				(byte) ( (value & 0x01FC000) >> 14 ),
				(byte) ( (value & 0x0003F80) >>  7 ),
				(byte) ( (value & 0x000007F) )
		};

		return buffer;
	}

	
	
	/**
	 * Gives true for an empty array and false as soon as one byte has bit 7 set.
	 */
	public static boolean checkSyncSafaIntegerValid(byte[] byteValue)
	{
		boolean result = true;
		
		for(int i=0; i< byteValue.length; i++) {
            if ( (byteValue[i] & 0x80) > 0) {
            	result = false;
            	break;
            }
		}
		return result;
	}

    /**
     * Clears bit 7 of every input byte in the caller's array, then rebuilds the value from the
     * binary string by dropping the first bit of each 8-bit group; e.g. {0x02, 0x01} gives 0000010
     * plus 0000001, which is 257. Null or empty input gives -1.
     */
    public static int convertSyncSafeIntegerByte(byte[] preByte )
    {
		int result = -1;
        try{
            String temp1 = "";
            String temp2 = "";

    		if(preByte != null)
    		{
    			int preByteLength = preByte.length;
				for(int i=0;i<preByteLength;i++){
					preByte[i] = (byte)(preByte[i]&0x7F);
				}
    			temp1 = ByteOperation.convertFromIntToBinaryString(ByteOperation.convertToInt(preByte), preByteLength);
    			for(int j=0;j<preByteLength;j++){
    				temp2 = temp2+ temp1.substring(1+8*j,8+8*j);
    			}
    			if(!temp2.equals("")){
    				result = Integer.parseInt(temp2,2);
    			}
    		}
        }catch(NumberFormatException ne){
        	ne.printStackTrace();
        }
        return result;
	}
}
