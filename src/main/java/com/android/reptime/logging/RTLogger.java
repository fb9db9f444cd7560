/*
 * Sends messages to Android logcat and, for errors and warnings, also appends them to one log file
 * per day in an RT_Log folder on external storage. writeToLogFile picks the day's file name,
 * creates the folder, starts a new file with a device description line and appends each message on
 * its own line. emailLog and emailData hand the day's log file or the last edited order text to
 * EmailUtil.
 */
package com.android.reptime.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.reptime.util.EmailUtil;
import com.android.reptime.util.RT_DateFormater;
import com.google.common.io.PatternFilenameFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

public class RTLogger {
	/**
	 * Master switch: while false, the logcat calls and writeToLogFile all do nothing.
	 */
	static final boolean LOG = true;
	static final String FILE_BASE_NAME = "RT_LOG";
	static final String FILE_TYPE = ".log";

	/**
	 * Opens the file in append mode, writes the message and then a newline, and closes the stream
	 * in finally even when a write fails.
	 */
	private static void appendMessage(String filename,String message) throws IOException {
		File file = new File(filename);
		if (!file.exists()) {
			writeMessage(filename, message);
		}
		FileOutputStream fOut = new FileOutputStream(file,true);
		try {
			fOut.write(message.getBytes());
			message="\n";
			fOut.write(message.getBytes());
			fOut.flush();
		} finally {
			fOut.close();
		}
	}

	/**
	 * d, i and v go to logcat only, while e and w also reach the log file.
	 */
	public static void d(String tag, String msg) {
		if(LOG)
			Log.d(tag, msg);
	}
	public static void d(Class c, String msg) {
		d (c.getSimpleName(),msg);
	}


	public static void e(String tag, String msg) {
		if(LOG)
			Log.e(tag, msg);
		writeToLogFile(tag+":"+msg);
	}
	public static void e(Class c, String msg) {
		e(c.getSimpleName(),msg);
	}

	public static void e(Class c, String msg, Exception ex) {
		e(c.getSimpleName(),msg, ex);
	}
	/**
	 * Only this overload stamps the file line with the current date and time. The stamp is
	 * followed by the exception message and its full stack trace, captured through a StringWriter.
	 */
	public static void e(String tag, String msg, Exception ex) {
		if(LOG)
			Log.e(tag, msg,ex);
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		
		writeToLogFile(RT_DateFormater.formatWithTime(Calendar.getInstance().getTime())+" -- "+tag+":"+msg + " --- " +ex.getMessage()+"-"+  writer.toString());
		try {
			writer.close();
		} catch (IOException e) {
			Log.e(tag, msg,ex);
		}
		printWriter.close();
	}
	public static void i(String tag, String msg) {
		if(LOG)
			Log.i(tag, msg);
	}


	public static void v(String tag, String msg) {
		if(LOG)
			Log.v(tag, msg);
	}
	public static void w(String tag, String msg) {
		if(LOG)
			Log.w(tag, msg);
		writeToLogFile(tag+":"+msg);
	}

	public static void w(Class c, String msg) {
		if(LOG)
			Log.w(c.getSimpleName(), msg);
		writeToLogFile(c.getSimpleName()+":"+msg);
	}

	/**
	 * Truncates any existing content and writes the message without adding a newline.
	 */
	private static void writeMessage(String filename,String message) throws IOException {
		File file = new File(filename);
		FileOutputStream fOut = new FileOutputStream(file,false);
		try {
			fOut.write(message.getBytes());
			fOut.flush();
		} finally {
			fOut.close();
		}
	}
	/**
	 * Logs at warning level to logcat only and writes nothing to the file.
	 */
	public static void wtf(String tag, String msg) {
		if(LOG)
			Log.w(tag,msg);
	}

	@NonNull
	private static String getLogFileName() {
		String dateString = "";
		// Builds RT_LOG plus a two-digit month, a two-digit day and the year, using Calendar's
		// zero-based month. For example, month value 2 and day 5 give RT_LOG0205, followed by the
		// year and .log.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		dateString+=(month < 10 ? "0" : "") + month;
		dateString+=(day < 10 ? "0" : "") + day;
		dateString+=(Calendar.getInstance().get(Calendar.YEAR));


		String fileName = FILE_BASE_NAME+dateString+".log";
		return fileName;
	}

	public static void emailLog(Context context){
		String fileNameBase = getLogFileName();
		// The day's file name is used as a PatternFilenameFilter pattern and the first matching
		// file is mailed. When none exists, nothing is sent.
		File[] filesFound = getLogDirectory().listFiles(new PatternFilenameFilter(fileNameBase));
		if(filesFound == null || filesFound.length == 0){

		} else {
			EmailUtil.emailLogFile(context, filesFound[0]);
		}
	}

	@NonNull
	public static File getLogDirectory() {
		File sdCard = Environment.getExternalStorageDirectory();
		// Falls back to a root-level /RT_Log path when external storage gives no directory.
		if(sdCard == null){
			return new File("/RT_Log");
		} else {
			String logFilePath = sdCard.getPath();
			logFilePath += "/RT_Log";
			return new File(logFilePath);
		}
	}

	public static void writeToLogFile(String message) {
		if(!LOG)
			return;
		String fileName = getLogFileName();
		File dir = getLogDirectory();
		if(!dir.exists()){
			dir.mkdirs();
		}
		File[] matchingFiles = dir.listFiles(new PatternFilenameFilter(fileName));
		try {
			if(matchingFiles == null || matchingFiles.length == 0){
				// a new log file starts with a line describing the device
				writeMessage(dir+"/"+fileName,Build.MANUFACTURER + " -- " + Build.MODEL + " -- SDK Version " + Build.VERSION.SDK_INT + "/"+Build.VERSION.RELEASE  +"\n");
				appendMessage(dir+"/"+fileName,message);
			} else {
				appendMessage(dir + "/" + fileName, message);
			}
		} catch (IOException e) {
			Log.e("RTLogger","Error writing to log file",e);
		}
	}



	public static void emailData(Context context) {
		// Sends the stored prefLastEditedOrder text, or an empty string when that preference is
		// unset.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.d("RTLogger",prefs.getString("prefLastEditedOrder","").toString());
		EmailUtil.emailData(context,prefs.getString("prefLastEditedOrder","").toString());
	}
}
