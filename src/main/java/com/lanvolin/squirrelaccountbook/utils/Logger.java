/*
 * Appends timestamped text entries to a log file on external storage through the one shared Logger
 * from getInstance. setLogFile fixes the target directory and file, and writeLog then opens that
 * file in append mode for each entry.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Logger {
	
	private static Logger instance = null;
	
	public final static String LOG_DIR = Environment.getExternalStorageDirectory() + File.separator + "/Songshu/Log";
	
	public final static String DEFAULT_TAG = null;
	
	private File logDir = null;
	private File logFile = null;
	
	private Logger() {
	}
	
	/**
	 * The second null check inside the lock stops two threads that both saw null from creating
	 * separate instances.
	 */
	public static Logger getInstance(){
		if(instance == null){
			synchronized(Logger.class){
				if(instance == null){
					instance = new Logger();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * This must run before writeLog, which appends to logFile. A null or empty path selects
	 * LOG_DIR, and mkdirs also creates any missing parent directories. A null or empty name becomes
	 * "SongshuLog.txt".
	 */
	public void setLogFile(final String logDirPath, final String logFileName) {
		if(logDirPath == null || logDirPath.equals("")){
			logDir = new File(Logger.LOG_DIR);
		} else {
			logDir = new File(logDirPath);
		}
		if(logDir != null && !logDir.exists()){
			logDir.mkdirs();
		}
		String mLogFileName = "SongshuLog.txt";
		if(logFileName != null && !logFileName.equals("")){
			mLogFileName = logFileName;
		}
		logFile = new File(logDir, mLogFileName);

		// A failed createNewFile is only printed; writeLog's FileWriter will try to create the
		// file again.
		if(!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeLog(final String logStr){
		FileWriter mfw = null;
		// A new formatter per call means no SimpleDateFormat is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		try {
			mfw=new FileWriter(logFile, true);
			// Each entry is the timestamp line, an empty line, the message, then three empty lines
			// as a separator.
			mfw.write(sdf.format(new Date()) + "\n\n" + logStr +"\n\n\n\n");
			mfw.flush();
		}catch(FileNotFoundException fe) {
			fe.printStackTrace();
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}finally {
			if (mfw!=null) {
				try {
					mfw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
