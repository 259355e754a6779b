/*
 * Writes timestamped log records through a shared LogWriter, but only while external storage is
 * mounted. setTag stores the tag and initialises the writer. writeLog fills the static params
 * array with the tag, device model, time and message, then writes it as a "btreader_log" record.
 */
package com.renletro.reader;

import android.os.Environment;

import com.renletro.bl.LogRecord;
import com.renletro.bl.LogWriter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReaderLog
{
	static String[] params = new String[4];//存放要记录的字段
	static String rootPath = null;
	static LogWriter writer = new LogWriter();
	static String TAG = null;
	
	/**
	 * Returns null when external storage is not mounted.
	 */
	public static String getStoragePath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//检查是否有外部存储
			return Environment.getExternalStorageDirectory().toString();
		} else {
			return null;
		}
		
	}
	
	/**
	 * TAG stays null in records until this is called.
	 */
	public static void setTag(String TAG) {
		ReaderLog.TAG = TAG;
		writer.init();
	}
	
	public static void writeLog(String msg) {
		try {
			// Without mounted storage the message is dropped.
			if (ReaderLog.getStoragePath() == null) {
				return;
			}

			Date date = new Date(System.currentTimeMillis());
			// "hh" is a 12-hour clock with no date, so 13:05:09.250 is written as 01:05:09.250.
			SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss.SSS");
			String time = dateFormat.format(date);
				
			String deviceName = android.os.Build.MODEL;
			// Every call overwrites the same static array before writing.
			params[0] = TAG;
			params[1] = deviceName;
			params[2] = time;
			params[3] = msg;
			LogRecord record = new LogRecord("btreader_log", params);
	    	writer.write(record);
		}
		catch (Exception ex) {
			// Failures are printed and never reach the caller.
			ex.printStackTrace();
		}
	}
	
}
