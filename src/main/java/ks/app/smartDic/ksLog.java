/*
 * Sends debug messages to Android's log under one fixed tag, each wrapped in markers named by its
 * header.
 */
package ks.app.smartDic;

import android.util.Log;

public class ksLog {

	/**
	 * Uses the message as its own header, so d("x") logs "<x>x</x>".
	 */
	public static void d(String pString)
	{
		Log.d("LKS", "<"+pString+">" + pString + "</"+pString+">");
	}
	
	public static void d(String header, Object pString)
	{
		Log.d("LKS", "<"+header+">" + pString + "</"+header+">");
	}
}
