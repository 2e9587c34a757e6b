/*
 * Static text helpers: one reads a single digit from a string of bits, the other tidies lyrics by
 * decoding HTML, turning br tags into line breaks and making every line ending a newline.
 */
package com.almero.parser.id3.utils;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*******************************************************************************
 * [Util Class] Reads a single bit from a binary string and cleans up lyrics text
 ******************************************************************************/
public class Util {
	/**
	 * Returns the character at index order parsed as an int, or -1 when the string is null or
	 * order is out of range. A non-digit character throws NumberFormatException to the caller.
	 */
	public static int getBinaryCodeFromString(String binaryString, int order){

		String temp = null;

		try{
			if(binaryString!=null){
				temp = binaryString.substring(order, order+1);
			}
			if(temp!=null){
				return Integer.parseInt(temp);
			}
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return (-1);
	}

	public static String alignLyrics(String strData) {

		String data = strData;
		String beforeData;

		// Only the first 100 characters are checked for entities and tags; a match there changes
		// the whole string.
		if(strData.length() > 100)
			beforeData = strData.substring(0, 100);
		else
			beforeData = strData;

		// remove tag
		if (beforeData.contains("&lt") || beforeData.contains("&gt")) {
			data = Html.fromHtml(strData).toString();
		}

		// change br to newline
		if (beforeData.contains("<br>") || beforeData.contains("</br>") || beforeData.contains("<br/>") 
				|| (beforeData.contains("<BR>") || beforeData.contains("</BR>") || beforeData.contains("<BR/>"))) {
			data = data.replaceAll("<br>", "\n");
			data = data.replaceAll("</br>", "");
			data = data.replaceAll("<br/>", "\n");
			data = data.replaceAll("<BR>", "\n");
			data = data.replaceAll("</BR>", "");
			data = data.replaceAll("<BR/>", "\n");
		}

		// CRLF first becomes CR, then each CR becomes LF, so "a\r\nb\rc" ends as "a\nb\nc" with no
		// doubled breaks.
		Pattern p = Pattern.compile("\r\n");
		Matcher m = p.matcher(data);
		if (m != null) {
			data = m.replaceAll("\r");
		}

		p = Pattern.compile("\r");
		m = p.matcher(data);
		if (m != null) {
			data = m.replaceAll("\n");
		}

		return data;

	}

}
