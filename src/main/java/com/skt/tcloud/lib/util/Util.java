/*
 * Static helpers for the library: reading a whole InputStream into bytes, checking roaming and
 * connection type through ConnectivityManager, timing a block with a TimeStamp, converting between
 * millisecond durations and clock text, parsing 14-digit timestamps, finding generated resource
 * ids by reflection, and splitting a resolution string. The methods share no state and none calls
 * another. The only required order is for the speed check: call stopSpeedCheck on the TimeStamp
 * that startSpeedCheck returned.
 */
package com.skt.tcloud.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class Util {
	/**
	 * Blocks until the stream ends, and the output grows past its first 1024 bytes as needed, so
	 * the whole content is held in memory.
	 */
	public static byte[] inputStreamToBytes(InputStream in) throws IOException {
	    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	    byte[] buffer = new byte[1024];
	    int len;
	    IOException readError = null;
	    try {
	        // Reading stops at end of stream or on the first IOException; either way the caller's
	        // stream is closed here, and a read error is passed on instead of the cut bytes.
	        while((len = in.read(buffer)) >= 0) {
	            out.write(buffer, 0, len);
	        }
	    } catch (IOException e) {
	        readError = e;
	    }
	    try {
	        in.close();
	        out.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    if (readError != null) {
	        throw readError;
	    }
	    return out.toByteArray();
	}

	public static boolean isRoaming(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE) ;
		NetworkInfo network  = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean bRoaming = network != null && network.isRoaming();
		return bRoaming;
	}
	
	/**
	 * MUST execute stopSpeedCheck() right after completing to measuring neworking speed 
	 */
	public static TimeStamp startSpeedCheck() {
		TimeStamp ts = new TimeStamp();
		ts.start();
		return ts;
	}

	/**
	 * Make a pair with startSpeedCheck()
	 * @param ts
	 * @param msg
	 */
	public static void stopSpeedCheck(TimeStamp ts, String msg) {
		ts.stop();
		LogUtil.e("SPEED_CHECK", msg+" : TimeElpased ("+ ts.elapsedMilliSeconds()+") ms");
	}
	
	/**
	 * @param pCurrentPosition
	 * @return Convert to 00:00:00 format by pCurrentPosition
	 */
	public static String getDuration(long pCurrentPosition) {
		// Integer division drops fractions of a second. For example, 3725000 ms gives 3725 s,
		// which is hour 1, min 2, sec 5, printed as "01:02:05". 65000 ms gives "01:05", because
		// hours are left out when zero.
		long position = (pCurrentPosition / 1000);

		long hour = position / (60*60);
		long min = (position % (60*60)) / 60;
		long sec = (position % (60*60)) % 60;

		String resultDuration;

		if (hour <= 0) {
			resultDuration = String.format("%02d:%02d", min, sec);
		} else {
			resultDuration = String.format("%02d:%02d:%02d", hour, min, sec);
		}

		return resultDuration;
	}

	/**
	 * @param duration
	 * @return Convert to millisecond by pattern 00:00:00
	 */
	public static int getDuration(String duration) {
		// A null argument throws NullPointerException here, and an empty string returns 0.
		if (!duration.equals("")) {
			String[] token = duration.split(":");
			int dur = 0;
			int factor = 1;
			
			// Tokens are read from the right with factors 1, 60 and 3600, so "1:02:05" gives 5 +
			// 120 + 3600 = 3725 s, returned as 3725000 ms. A token that is not an integer throws
			// NumberFormatException.
			for (int i = token.length - 1; i >= 0; i--) {
				int value = Integer.valueOf(token[i]);
				dur += factor * value;
				
				factor *= 60;
			}

			return dur * 1000;
		}
		
		return 0;
	}
	
	public static long parseStringToDate(String stringDate) {
	    // Empty text falls back to a fixed default, and the pattern is read in the device's
	    // default time zone.
	    if (stringDate.equals("")) 
		{
			stringDate = "20110101000000";
		}
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentTime_1 = simpleDateFormat.parse(stringDate, new ParsePosition(0));
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentTime_1);

		return (cal.getTimeInMillis());
	}
	
	public static int getNetworkType(Context context) {
	    int networkType = 0;
	    
	    ConnectivityManager cm = (ConnectivityManager) 
	        context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // LTE is tested first and Wi-Fi before mobile, so the result is 2 for LTE, 0 for Wi-Fi, 1
	    // for other mobile and -1 when nothing is connected or connecting.
	    if (NetManager.isLTEConntected()) 
	    {
	    	networkType = 2;
	    } 
	    else if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) 
	    {
	    	Log.d("", "Network type : WIFI");
	    } 
	    else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) 
	    {
	    	Log.d("", "Network type : 3G");
	    	networkType = 1;
	    }
	    else 
	    {
	        networkType = -1;
	    }
		
	    return networkType;
	}
	
	public static int getResourseIdByName(String packageName, String className, String name)
	   {
		   int id = 0;
		   LogUtil.d("util", "getResourceIdByName : "+packageName+":"+className+":"+name);
		    try 
		    {
		    	// Finds the nested class of the package's R, named like R$drawable, whose part
		    	// after '$' equals className, then reads its static int field called name. The
		    	// method returns 0 when that class or field is missing or a caught reflection
		    	// error occurs.
		    	Class<?> r = Class.forName(packageName + ".R");

		    	Class<?>[] classes = r.getClasses();
		    	Class<?> desireClass = null;
		    	LogUtil.d("util", "getResoureIdByname class length11 : "+classes.length); 
		    	for(int i=0; i < classes.length; i++)
		    	{
		    		LogUtil.d("util", "classes name : "+classes[i].getName());   
		    		if(classes[i].getName().split("\\$")[1].equals(className))
		    		{
		    			desireClass = classes[i];
		    			break;
		    		}
		    	}
		    	
		    	if(desireClass != null)
		    		id = desireClass.getField(name).getInt(desireClass);
		    	
		    	Log.d("util", "id : "+id);
		    	
		    } 
		    catch (ClassNotFoundException e) 
		    {
		        e.printStackTrace();
		    } 
		    catch (IllegalArgumentException e) 
		    {
		        e.printStackTrace();
		    } 
		    catch (SecurityException e) 
		    {
		        e.printStackTrace();
		    } 
		    catch (IllegalAccessException e) 
		    {
		        e.printStackTrace();
		    } 
		    catch (NoSuchFieldException e) 
		    {
		        e.printStackTrace();
		    }	
		    
		    return id;
	    }

	
	public static int getStringToWidthOrHeight(String resltn, boolean isWidth)
	{
	
		int result = 0;
		LogUtil.e("wdith&Height", resltn);
	    if (!resltn.equals(""))
		{
			// Text like "720x1280" gives 1280 when isWidth is true and 720 otherwise. Empty text,
			// fewer than two parts or a non-number all give 0.
			String[] size = resltn.split("x");
	        
	        if(size.length >= 2)
	        {
	        	try
	        	{
	        		if(isWidth)
	        			result = Integer.valueOf(size[1]);
	        		else
	        			result = Integer.valueOf(size[0]);
	        	}
	        	catch(Exception ex)
	        	{
	        	
	        	}
	        	
			}
			
		}
	    
	    return result;
	} 
	
}
