/*
 * Holds one device entry as typed values: the string constructor turns the server's protocol codes
 * into DeviceType and DeviceState and replaces null name, id and mdn with empty strings. The
 * shared allDeviceInfo stands for the "all devices" choice, and the type predicates compare
 * against DeviceType constants.
 */
package com.pelridor.lib.common.devicemanager;

public class DeviceInfo
{
	private static final String TAG = DeviceInfo.class.getSimpleName();
	/**
	 * 선택된 디바이스가 전체일때
	 */
	public static DeviceInfo allDeviceInfo = new DeviceInfo("0", DeviceType.ALL, "모든 디바이스", DeviceState.CONNECT);

	/**
	 * 디바이스 정보
	 * @param id : 디바이스 아이디
	 * @param type : 디바이스 구분 코드 ( 0 : tcloud, 1 : pc, 2 : phone, 3 : pad )
	 * @param name : 디바이스 이름
	 * @param state : 디바이스 상태 코드 ( 0 : 오프라인, 1 : 접속 중 )
	 */
	public DeviceInfo(String id, DeviceType type, String name, DeviceState state)
	{
		// Converts the enums to protocol strings, which the lookups map straight back, so both
		// constructors share one path.
		this(type.protocolString, name, state.protocolValue, id, null, null);
	}

	public DeviceInfo(String type, String name, String state, String id, String metaVersion, String mdn)
	{
		this.type = DeviceType.valueOfProtocolString(type);
		this.name = name == null ? "" : name;
		this.state = DeviceState.valueOfString(state);
		this.id = id == null ? "" : id;
		// Unlike the other text fields, a null metaVersion is kept, so getMetaVersion can return
		// null.
		this.metaVersion = metaVersion;
		this.mdn = mdn == null ? "" : mdn;
	}
	
	public DeviceType getType()
	{
		return type;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getMetaVersion()
	{
		return metaVersion;
	}
	
	public DeviceState getState()
	{
		return state;
	}
	
	public String getMdn()
	{
		return mdn;
	}
	
	public String getName()
	{
		return name;
	}

	public boolean isAllDevice()
	{
		return type.equals(DeviceType.ALL);
	}

	public boolean isNotAllDevice()
	{
		return !isAllDevice();
	}

	public boolean isTcloudDevice()
	{
		return type.equals(DeviceType.TCLOUD);
	}

	public boolean isNotTcloudDevice()
	{
		return !isTcloudDevice();
	}

	public boolean isPocDevice()
	{
		// True for HOME_PC, PHONE and PAD, the types that are neither ALL nor TCLOUD.
		return !isAllDevice() && !isTcloudDevice(); 
	}

	public boolean isPCDevice()
	{
		return type.equals(DeviceType.HOME_PC);
	}
	
	public boolean isPadDevice()
	{
		return type.equals(DeviceType.PAD);
	}

	public boolean equals(DeviceInfo otherDeviceInfo)
	{
		// Matches on id alone, ignoring case; being an overload, it is chosen only when the
		// argument's static type is DeviceInfo.
		return id.equalsIgnoreCase(otherDeviceInfo.id);
	}
	
	/**
	 * 클라우드 디바이스 여부
	 */
	public boolean isCloudDevice()
	{
		return this.type.equals(DeviceType.TCLOUD);
	}

	private DeviceType type;
	private String id;
	private String metaVersion;
	private DeviceState state;
	private String mdn;
	private String name;
}
