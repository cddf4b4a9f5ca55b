package com.gmail.qkzoo1978.library;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ExternalStorage {
	
	private Context _context;
	
	public ExternalStorage( Context ctx ) {
		
		_context = ctx;
		
	}
	
	/*
	 * @return boolean
	 * Checks if external storage is available for read and write
	 */
	public static boolean isExternalMediaMounted() {
		
		// Only MEDIA_MOUNTED counts, so read-only media return false.
		return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
		
	}
	
	/*
	 * Checks if external storage is available for read and write
	 */
	public static boolean isExternalStorageWritable() {
		
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	
	        return true;
	        
	    }
	    
	    return false;
	    
	}
	
	/*
	 * Checks if external storage is available to at least read
	 */
	public static boolean isExternalStorageReadable() {
		
	    String state = Environment.getExternalStorageState();
	    // A read-only mount also counts as readable.
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    	
	        return true;
	        
	    }
	    
	    return false;
	    
	}
	
	/*
	 * Remove a file from external storage
	 */
	public boolean deleteExternalStoragePrivateFile( String fileName ) {
		
		// True only when delete() removed the file.
		Boolean success = false;
		
	    // Get path for the file on external storage.
		
	    File file = new File( _context.getExternalFilesDir( null ), fileName );
		
	    if ( file != null ) {
	    	
	        success = file.delete();
	        
	    }
	    
	    return success;
	    
	}
	
	/*
	 * Checks if a file exists in external storage
	 */
	public boolean hasExternalStoragePrivateFile( String fileName ) {
		
	    // Get path for the file on external storage.
		
	    File file = new File( _context.getExternalFilesDir( null ), fileName );
		
	    if ( file != null ) {
	    	
	        return file.exists();
	        
	    }
	    
	    return false;
	    
	}
	
	/*
	 * Copy file, used by copyAsset
	 */
	private void copyFile( InputStream in, OutputStream out ) throws IOException {
		
	    byte[] buffer = new byte[1024];
	    int read;
	    
	    // read returns -1 only at end of stream.
	    while ( ( read = in.read( buffer ) ) != -1 ) {
	    	
	      out.write( buffer, 0, read );
	      
	    }
	    
	}
	
	/*
	 * Copies an asset file from assets folder
	 * to a new file in external storage folder
	 */
	public void copyAsset( String assetFile, String newFile ) {
		
		AssetManager assetManager = _context.getAssets();

		try {
			
			InputStream in = assetManager.open( assetFile );
			// The path is built by plain concatenation with no separator, so newFile needs a
			// leading "/", e.g. "/a.txt", to land inside the files directory.
			OutputStream out = new FileOutputStream( _context.getExternalFilesDir( null ) + newFile );
	    
			this.copyFile( in, out );
	    
			in.close();
	     
			out.flush();
			out.close();
	     
			} catch ( IOException e ) {
				
				// Failures are only printed; the caller is not told.
				e.printStackTrace();
	     
			}
		
	} 
	
	/*
	 * Merges split geonames file into a new file
	 */
	public void geonameSplitsToOneFile( String destinationFile ) throws IOException {
		
		// Here a separator is added, so destinationFile should not start with "/".
		String newFileName = _context.getExternalFilesDir( null ) + "/" + destinationFile;
		AssetManager assetManager = _context.getAssets();

        OutputStream outstream = new FileOutputStream( newFileName );

        byte[] b = new byte[ 1024 ];
        int r;
              
        String[] assetfiles = assetManager.list( "geonames" );
        
        // binarySearch below needs the names sorted.
        Arrays.sort( assetfiles );
        
        for ( int i = 0; i < assetfiles.length; i++ ) {
        	
        }
             
        // Parts are named geo00 to geo79 and appended in numeric order. The first missing number
        // stops the merge, so with geo00, geo01 and geo03 only the first two are written.
        for ( int i = 0; i < 80; i++ ) {

        	// Pads to two digits: 7 gives "07", 12 gives "12".
        	String zeroed = (i < 10) ? "0" + String.valueOf( i ) : String.valueOf( i );
        	String partname = "geo" + zeroed;

        	int x = Arrays.binarySearch( assetfiles, partname );
        	
        	if ( x >= 0 ) {
 
        		InputStream instream = assetManager.open( "geonames/" + partname );
        		while ( ( r = instream.read( b ) ) != -1 ) {
        			
        			outstream.write( b, 0, r );
               
        		}
               
        		instream.close();
               
        	} else {
        		
        		break;
        		
        	}
        	
        }
              
        outstream.close();
		
	}

}
