/*
 * Maps the connection-state protocol values onto two constants, each also carrying an index.
 */
package com.pelridor.lib.common.devicemanager;

/**
 * 접속 상태를 나타내기 위한 값
 */
public enum DeviceState
{
	DISCONNECT	(1,"0"), 
	CONNECT		(0,"1");
	
	public final int index;
	public final String protocolValue;
	
	DeviceState(int index, String v)
	{
		this.index = index;
		protocolValue = v;
	}
	
	public static DeviceState valueOfString(String value)
	{
		// Any value that matches neither protocol value, including null, yields DISCONNECT.
		DeviceState resultType = DISCONNECT;
		
		for (DeviceState compareType : DeviceState.values())
		{
			if (compareType.protocolValue.equalsIgnoreCase(value))
			{
				resultType = compareType;
				break;
			}
		}
		
		return resultType;
	}
}
