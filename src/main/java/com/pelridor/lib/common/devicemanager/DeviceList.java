/*
 * Keeps the process-wide device list in one shared instance: a Vector guarded by a read-write
 * lock, so lookups can run together while a loader replaces the contents. Loaders fill it through
 * the protected add methods, which put the shared all-devices entry ahead of the downloaded ones.
 * Lookups search by id, name or type and return null when nothing matches, and the current device
 * is the entry whose id matches the one WifiUtil reports for the context.
 */
package com.pelridor.lib.common.devicemanager;

import android.content.Context;
import android.util.Log;

import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.util.WifiUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 현재 디바이스 정보를 저장하고 있음
 */
public class DeviceList implements Iterable<DeviceInfo>
{
	/**
	 * Single shared list that DeviceListLoader fills.
	 */
	public static DeviceList INSTANCE = new DeviceList();
	
	public void clear()
	{
		lockForWrite();
		
		try
		{
			deviceInfos.clear();
		}
		finally
		{
			unLockForWrite();
		}
	}

	protected void add(DeviceInfo newDeviceInfo)
	{
		lockForWrite();
		try
		{
			deviceInfos.add(newDeviceInfo);
		}
		finally
		{
			unLockForWrite();
		}
	}
	
	protected void add(List<DeviceInfo> newDeviceInfos)
	{
		add(newDeviceInfos, true);
	}
	
	/**
	 * One write lock covers clear and refill, so readers never see an emptied list without its new
	 * entries; with isClear false the old entries stay and the all-devices entry and new ones are
	 * appended after them.
	 */
	protected void add(List<DeviceInfo> newDeviceInfos,boolean isClear)
	{
		lockForWrite();
		
		try
		{
			if (isClear)
			{
				deviceInfos.clear();
			}
			
			deviceInfos.add(DeviceInfo.allDeviceInfo);

			for (DeviceInfo newDeviceInfo : newDeviceInfos)
			{
				deviceInfos.add(newDeviceInfo);
			}
		}
		finally
		{
			unLockForWrite();
		}
	}

	/**
	 * Vector.get throws for an index outside 0..count-1; the finally still releases the read lock.
	 */
	public DeviceInfo getAt(int index)
	{
		lockForRead();
		
		try
		{
			return deviceInfos.get(index);
		}
		finally
		{
			unLockForRead();
		}
	}
	
	public int getCount()
	{
		lockForRead();
		
		try
		{
			return deviceInfos.size();
		}
		finally
		{
			unLockForRead();
		}
	}
	
	public boolean isEmpty()
	{
		lockForRead();
		
		try
		{
			return deviceInfos.isEmpty();
		}
		finally
		{
			unLockForRead();
		}
	}
	
	public DeviceInfo getMyDeviceInfo()
	{
		return getMyDeviceInfo(MainApplication.getContext());
	}

	public DeviceInfo getMyDeviceInfo(Context context)
	{
		// Null when this device's id is null, empty or not in the list.
		return find(WifiUtil.getDeviceID(context));
	}
	
	/**
	 * 디바이스 아이디로 디바이스 정보 검색
	 * @return 없으면 null, 있으면 DeviceInfo 리턴
	 */
	public DeviceInfo find(String deviceId)
	{
		lockForRead();
		
		try
		{
			DeviceInfo findDevice = null;
			
			// Null or empty ids skip the scan; otherwise the loop has no break, so the last entry
			// whose id matches ignoring case is returned.
			if ( deviceId != null && deviceId.length() > 0 )
			{
				for (DeviceInfo compareDeviceInfo : deviceInfos)
				{
					if (compareDeviceInfo.getId().equalsIgnoreCase(deviceId))
					{
						findDevice = compareDeviceInfo;
					}
				}
			}
			
			return findDevice;
		}
		finally
		{
			unLockForRead();
		}
	}
	
	/**
	 * 디바이스 이름으로 디바이스 정보 검색
	 */
	public DeviceInfo findByName(String name)
	{
		lockForRead();
		
		try
		{
			DeviceInfo findDevice = null;
			
			// No break, so the last name match ignoring case wins; a null name matches nothing.
			for(DeviceInfo compareDeivceInfo : deviceInfos)
			{
				if(compareDeivceInfo.getName().equalsIgnoreCase(name))
				{
					findDevice = compareDeivceInfo;
				}
			}
			
			return findDevice;
		}
		finally
		{
			unLockForRead();
		}
	}

	public boolean existMyDeviceInfo(Context context)
	{
		return getMyDeviceInfo(context) != null;
	}

	@Override
	public Iterator<DeviceInfo> iterator()
	{
		return deviceInfos.iterator();
	}
	
	public void writeLog(String tag)
	{
		for (int i = 0; i < deviceInfos.size(); i++)
		{
			DeviceInfo deviceInfo = deviceInfos.get(i);
			
			Log.i(tag, "#" + i + ", device id : " + deviceInfo.getId());
		}
	}
	
	public DeviceInfo getCloudDeviceInfo()
	{
		lockForRead();
		
		try
		{
			DeviceInfo cloudDeviceInfo = null;
			
			for(DeviceInfo compareDeivceInfo : deviceInfos)
			{
				// Stops at the first TCLOUD entry, unlike find and findByName.
				if(compareDeivceInfo.getType().equals(DeviceType.TCLOUD))
				{
					cloudDeviceInfo = compareDeivceInfo;
					break;
				}
			}
			
			return cloudDeviceInfo;
		}
		finally
		{
			unLockForRead();
		}
	}

	private void lockForRead()
	{
		lock.readLock().lock();
	}

	private void unLockForRead()
	{
		lock.readLock().unlock();
	}

	private void lockForWrite()
	{
		lock.writeLock().lock();
	}

	private void unLockForWrite()
	{
		lock.writeLock().unlock();
	}

	private Vector<DeviceInfo> deviceInfos = new Vector<DeviceInfo>();
	private ReadWriteLock lock = new ReentrantReadWriteLock();
}
