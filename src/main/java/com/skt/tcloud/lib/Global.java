/*
 * A lazily created singleton holding process-wide state for the cloud library: account name and
 * type, server contact flag and count, duplicate contact groups, normal-start and alarm-wake
 * flags, and MAC and IP addresses. Callers use only the static getters and setters, each of which
 * goes through getInstance. The values live only in memory fields, so they return to their
 * defaults whenever a new instance is created in a new process.
 */
package com.skt.tcloud.lib;

import com.skt.tcloud.lib.contact.DupContactData;

import java.util.Vector;

/**
 * 
 * 전사 동안 유지하는 상태값
 */
public class Global {

	public static final int CYWORLD_AUTH = 1;

	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static Global theOne = null;

	private String accountName;
	private String accountType;

	private int serverContactCount = 0;
	private boolean isServerContacts;

	private boolean isNormalStart = false;
	/**
	 * Null until setDupList is called. The getter returns this same Vector, so changes made by one
	 * caller are seen by all.
	 */
	private Vector<Vector<DupContactData>> dupList = null;
	private boolean isAlarmWake = false;

	private String macAddress;
	private String ipAddress;

	/**
	 * Sets the same values Java would give these fields by default.
	 */
	private Global() {
		serverContactCount = 0;
		isServerContacts = false;
	}

	/**
	 * Private: outside code reaches the state only through the static accessors.
	 */
	private static Global getInstance() {
		if (theOne == null) {
			theOne = new Global();
		}

		return theOne;
	}

	public static boolean isNormalStart() {
		return getInstance().isNormalStart;
	}

	public static void setNormalStart(boolean _isNoramlCommand) {
		getInstance().isNormalStart = _isNoramlCommand;
	}

	public static Vector<Vector<DupContactData>> getDupList() {
		return getInstance().dupList;
	}

	public static void setDupList(Vector<Vector<DupContactData>> _dupList) {
		getInstance().dupList = _dupList;
	}

	public static boolean isAlarmWake() {
		return getInstance().isAlarmWake;
	}

	public static void setAlarmWake(boolean _isAlarmWake) {
		getInstance().isAlarmWake = _isAlarmWake;
	}

	public static int getServerContactCount() {
		return getInstance().serverContactCount;
	}

	public static void setServerContactCount(int _count) {
		getInstance().serverContactCount = _count;
	}

	/** 사용자 계졍 이름 */
	public static String getAccountName() {
		// Null until setAccountName is called, like the other String fields here.
		return getInstance().accountName;
	}

	/** 사용자 계졍 이름 */
	public static void setAccountName(String acountName) {
		getInstance().accountName = acountName;
	}

	/** 현재 사용자 계졍 타입 */
	public static String getAccountType() {
		return getInstance().accountType;
	}

	/** 사용자 계졍 타입 저장 */
	public static void setAccountType(String acountType) {
		getInstance().accountType = acountType;
	}

	/** 서버의 연락처가 있는 경우 */
	public static boolean isServerContacts() {
		return getInstance().isServerContacts;
	}

	/** 서버의 연락처가 있을 경우 */
	public static void setIsServerContacts(boolean isServerContacts) {
		getInstance().isServerContacts = isServerContacts;
	}

	public static String getMacAddress() {
		return getInstance().macAddress;
	}

	public static void setMacAddress(String mac) {
		getInstance().macAddress = mac;
	}

	public static String getIpAddress() {
		return getInstance().ipAddress;
	}

	public static void setIpAddress(String ip) {
		getInstance().ipAddress = ip;
	}
}
