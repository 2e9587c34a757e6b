/*
 * Maps device class codes from the protocol onto enum constants and back.
 */
package com.pelridor.lib.common.devicemanager;

/**
 * 디바이스 종류를 나타내기 위한 값
 */
public enum DeviceType
{
	ALL 	("" ), 
	TCLOUD 	("0"), 
	HOME_PC	("1"), 
	PHONE	("2"), 
	PAD		("3");
	
	public final String protocolString;
	
	DeviceType(String v)
	{
		protocolString = v;
	}
	
	public static DeviceType valueOfProtocolString(String protocolString)
	{
		// Input that matches no code, including null, falls through to ALL.
		DeviceType resultType = ALL;
		
		for (DeviceType compareType : DeviceType.values())
		{
			if (compareType.protocolString.equals(protocolString))
			{
				resultType = compareType;
			}
		}
		
		return resultType;
	}

	/**
	 * 파라미터로 넘어오는 디바이스 종류를 프로토콜 문자열로 변경하여 리턴
	 */
	public static String getTypeString(DeviceType type)
	{
		// Gives the same code as protocolString for each of the four concrete types; ALL keeps the
		// initial value.
		String stringtype = "";

		if (type.equals(TCLOUD))		
			stringtype ="0";
		else if (type.equals(HOME_PC))	
			stringtype ="1";
		else if (type.equals(PHONE))	
			stringtype = "2";
		else if (type.equals(PAD))		
			stringtype = "3";
		
		return stringtype;
	}
}
