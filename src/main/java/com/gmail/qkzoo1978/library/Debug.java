package com.gmail.qkzoo1978.library;

import android.content.Context;
import android.util.Log;

/**
 * Wrapper over android.util.Log. Every write method does nothing unless debugMode is true.
 */
public class Debug {
	
	private String tag;
	private Context context;
	private boolean debugMode;
	
	/*
	 * Debug class constructor
	 */
	public Debug( Context ctx, String package_name, boolean debug_mode ) {
		
		context 	= ctx;
		debugMode 	= debug_mode;		
		tag			= package_name;
	
	}
	
	/*
	 * Debug class constructor, set both tag and debug mode at one dispose.
	 */
	public Debug( String TAG, boolean debug_mode ) {
		
		// This constructor leaves context null.
		tag 		= TAG;
		debugMode	= debug_mode;
	
	}
		
	/*
	 * Write a message to LogCat, for information purpose.
	 */
	public void log( String message ) {
		
		if ( debugMode ) {
			Log.d ( tag, message );
		}
		
	}
	
	/* 
	 * Write an error message to LogCat
	 */
	public void e( String errorMessage ) {
		
		if ( debugMode ) {
			Log.e( tag, errorMessage );
		}
	}
	
	/*
	 * Write an information message to LogCat
	 */
	public void i( String infoMessage ) {
		
		if ( debugMode ) {
			Log.i( tag, infoMessage );
		}
		
	}
	
	/*
	 * Write a verbose message to LogCat
	 */
	public void v( String verboseMessage ) {

		
		if ( debugMode ) {
			Log.v( tag, verboseMessage );
		}
		
	}
	
	/*
	 * Write a warning message to LogCat
	 */
	public void w( String warningMessage ) {
		
		if ( debugMode ) {
			Log.w( tag, warningMessage );
		}
		
	}
	
	/*
	 * Write a "what a terrible failure" message to LogCat
	 */
	public void wtf( String wtfMessage ) {
		
		if ( debugMode ) {
			Log.wtf( tag, wtfMessage );
		}
		
	}
	
	/*
	 * Pasting stack traces, mostly for debugging purpose
	 */
	public void pst() {
		
		if ( debugMode ) {
			// The new Exception only captures the current call stack, which is logged at debug
			// level; nothing is thrown.
			Log.d( tag, Log.getStackTraceString( new Exception() ) );
		}
		
	}
	
	/*
	 * Assign a TAG for class, it helps to categorize LogCat messages and
	 * get them easily.
	 */
	public void setTag( String tagName ) {
		
		tag = tagName;
		
	}
	
	/*
	 * @return String
	 * Return the TAG of Debug class
	 */
	public String getTag() {
		
		return tag;
		
	}
	
	/*
	 * Set debug message state of the class.
	 * Call setDebugMode(true) in your application to activate all the debug
	 * messages and call setDebugMode(false) to put the Debug class in silent mode.
	 */
	public void setDebugMode( boolean stateDebugMode ) {

		// Applies from the next call on. Messages skipped while silent are not kept or replayed.
		debugMode = stateDebugMode;
		
	}
	
	/*
	 * @return boolean
	 * Get debug message state set by setDebugMode(boolean value) .
	 */
	public boolean isDebugMode() {
		
		return debugMode;
		
	}

}
