/*
 * Runs cut, copy, paste, delete and share on placemarks and folders on the IntentService worker
 * thread, one intent at a time. onHandleIntent checks the action and the parallel ids and types
 * arrays, turns them into id-and-type RowItems, and dispatches to one action method; each branch
 * reports a result code through serviceFinish, with share also passing a file Uri string. Cut,
 * copy and share concatenate one header-less KML fragment per row and wrap the result in document
 * headers once. Delete removes placemarks directly and folders through the recursive
 * deleteByParent, and cut reuses delete after the clipboard write.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.gmail.qkzoo1978.library.AltClipboardManager;
import com.gmail.qkzoo1978.library.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ServiceModifyPlacemarks handles the deleting, copying, cutting, pasting and sharing of KML features.
 */
public class ServiceModifyPlacemarks extends IntentService {
	
	public static final String ACTION_RESPONSE = "com.example.devuser.intent.action.reverse_geocoder_done";
	
	private String action;
	
	/**
	 * Label set on every clip this service writes.
	 */
	private final String CLIPBOARD_LABEL = "KML";
	
	public ServiceModifyPlacemarks() {
		super("ServiceModifyPlacemarks");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("ServiceModifyPlacemarks Started.");
		
		action = intent.getAction();
		if(action==null){
			System.out.println("No action in intent!");
			serviceFinish(G.RESPONSE_NO_ACTION, null);
			return;
		}
		
		// Both arrays are required even for paste, which ignores them, because this check runs
		// before the action is chosen.
		if(!intent.hasExtra("ids") || !intent.hasExtra("types")) {
			System.out.println("Missing ids or types array!");
			serviceFinish(G.RESPONSE_IDS_TYPES_MISSING_ARRAY, null);
			return;
		}
		
		int[] ids = intent.getIntArrayExtra("ids");
		int[] types = intent.getIntArrayExtra("types");

		// ids[i] pairs with types[i]; for example ids {5, 9} with types {1002, 1001} become place
		// 5 and folder 9.
		if(!(ids.length==types.length)) {
			System.out.println("ids and types arrays not the same length!");
			serviceFinish(G.RESPONSE_IDS_TYPES_INVALID_LENGTH, null);
			return;
		}

		ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
		System.out.println(rowItems.size() + " items in buffer.");
		
		// Only id and type are filled in, since the actions read nothing else from a row.
		for(int i = 0; i < ids.length; i ++) {
			RowItem row = new RowItem();
			row.setId(ids[i]);
			row.setType(types[i]);
			rowItems.add(row);
		}
		
		if("cut".equals(action)){
			serviceFinish(actionCut(rowItems), null);
		}
		else if("copy".equals(action)){
			serviceFinish(actionCopy(rowItems), null);
		}
		else if("paste".equals(action)){
			// The -1 default is never returned, because the extra's presence was checked just
			// above.
			if (intent.hasExtra("root_folder")){
				serviceFinish(actionPaste(intent.getIntExtra("root_folder", -1)), null);
			}
			else {
				serviceFinish(G.RESPONSE_PASTE_FAIL_NO_ROOT_GIVEN, null);
			}
		}
		else if("delete".equals(action)){
			serviceFinish(actionDelete(rowItems), null);
		}
		else if("share".equals(action)) {
			Response r = actionShare(rowItems);
			serviceFinish(r.getResponse(), r.getUri());
		}
		else {
			serviceFinish(G.RESPONSE_NO_ACTION, null);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Receivers must match the action "finished" with the default category; the code is under
	 * "result", and "uri" is added only when non-null.
	 */
	private void serviceFinish(int response, String uri){
		Intent intent = new Intent();
		intent.setAction("finished");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("result", response);
		if(uri!=null){
			intent.putExtra("uri", uri);
		}
		System.out.println("ServiceModifyPlacemarks Finished.");
		this.sendBroadcast(intent);
	}
	
	/**
	 * Any type other than place or folder, such as TYPE_BACK, yields an empty string and adds
	 * nothing to the document.
	 */
	private String convertToKML(int id, int type){
		String kml = "";
		if(type==RowItem.TYPE_PLACE){
			PlacemarkDatabase pdb = new PlacemarkDatabase(this);
			Placemark p = pdb.getPlacemark(id);
			pdb.close();
			KML k = new KML();
			kml = k.getPlacemarkNoKMLHeaders(this, p);
		}
		else if(type==RowItem.TYPE_FOLDER){
			KML k = new KML();
			kml = k.getFoldersNoKMLHeaders(this, id, true);
		}
		return kml;
	}
	
	/**
	 * Cuts features to the clipboard.
	 *  
	 * @param mRowItems
	 */
	private int actionCut(ArrayList<RowItem> mRowItems){
		// Fragments are appended in row order, and headers are added once around the whole set so
		// several rows form one document.
		StringBuilder sb = new StringBuilder("");
		
		for(RowItem row : mRowItems){
			sb.append(convertToKML(row.getId(), row.getType())); 
		}
		
		// Add the document headers to the KML output
		KML kml = new KML();
		String mCut = kml.addKMLHeaders(this, sb.toString());
		
		// DEBUG
		Log.d("com.example.devuser.placemark_manager",mCut);
		
		try{
			AltClipboardManager mClip = new AltClipboardManager(this);
			String[] mimeTypes = {"application/vnd.google-earth.kml+xml"};
			mClip.setLabel(CLIPBOARD_LABEL);
			mClip.setMIME(mimeTypes);
			mClip.copyToClipboard(mCut);
			
			// Remove the original rows, as a cut clipboard entry is available now
			int mDeleteResponse = actionDelete(mRowItems);
			if(G.RESPONSE_DELETE_OK!=mDeleteResponse){
				return G.RESPONSE_DELETE_FROM_CUT_FAIL;
			}
			else {
				return G.RESPONSE_CUT_OK;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return G.RESPONSE_CUT_FAIL;
		}
	}
	
	/**
	 * Copies features to the clipboard.
	 *  
	 * @param mRowItems
	 */
	private int actionCopy(ArrayList<RowItem> mRowItems){
		StringBuilder sb = new StringBuilder("");
		
		for(RowItem row : mRowItems){
			sb.append(convertToKML(row.getId(), row.getType())); 
		}
		
		// Add the document headers to the KML output
		KML kml = new KML();
		String mCopy = kml.addKMLHeaders(this, sb.toString());
		
		// DEBUG
		Log.d("com.example.devuser.placemark_manager",mCopy);
		
		try{
			AltClipboardManager mClip = new AltClipboardManager(this);
			String[] mimeTypes = {"application/vnd.google-earth.kml+xml"};
			mClip.setLabel(CLIPBOARD_LABEL);
			mClip.setMIME(mimeTypes);
			mClip.copyToClipboard(mCopy);
			return G.RESPONSE_COPY_OK;
		}
		catch(Exception e){
			e.printStackTrace();
			return G.RESPONSE_COPY_FAIL;
		}
	}
	
	/**
	 * Pastes features from the clipboard.
	 * 
	 * @param mFolder The current folder ID.
	 */
	private int actionPaste(int mFolder){
		try{
			AltClipboardManager mClip = new AltClipboardManager(this);
			// An empty clipboard, or text with neither the KML MIME type nor the quoted KML 2.2
			// namespace (matched case-insensitively), imports nothing but still returns
			// RESPONSE_PASTE_OK; only an exception gives RESPONSE_PASTE_FAIL.
			if(mClip.hasData()==true){
				String mClipText = mClip.readFromClipboard();
				if(mClip.hasMIMEType("application/vnd.google-earth.kml+xml") ||
						mClipText.toLowerCase().contains("\"http://www.opengis.net/kml/2.2\"".toLowerCase())){
					KML kml = new KML();
					kml.importKML(this, mClipText, mFolder);
				}		
			}
			return G.RESPONSE_PASTE_OK;
		}
		catch(Exception e){
			e.printStackTrace();
			return G.RESPONSE_PASTE_FAIL;
		}
	}
	
	/**
	 * Deletes features
	 * 
	 * @param mRowItems An ArrayList of RowItem objects to delete
	 */
	private int actionDelete (ArrayList<RowItem> mRowItems){
		try{
			PlacemarkDatabase pDb; 
			// Rows of other types are skipped. An exception stops the loop, leaves rows already
			// deleted gone, and returns RESPONSE_DELETE_FAIL.
			for(RowItem row : mRowItems) {
				if (row.getType()==RowItem.TYPE_PLACE){
					pDb = new PlacemarkDatabase(getApplicationContext());
					// The placemark passed for deletion carries only the row's id.
					Placemark mPlacemark = new Placemark();
					mPlacemark.setId(row.getId());
					pDb.deletePlacemark(mPlacemark);
					pDb.close();
				}
				else if (row.getType()==RowItem.TYPE_FOLDER) {
					deleteByParent(row.getId());
				}
			}
			return G.RESPONSE_DELETE_OK;
		}
		catch(Exception e){
			e.printStackTrace();
			return G.RESPONSE_DELETE_FAIL;
		}
	}
	
	/**
	 * Saves a KML file of the given features to the external cache to be shared.
	 * 
	 * @param mRowItems An ArrayList of RowItem objects to be stored and shared.
	 */
	private Response actionShare(ArrayList<RowItem> mRowItems) {
		Uri uri = null;
		// The two try levels split the failure codes: errors while building the KML give
		// RESPONSE_SHARE_FAIL, and errors while writing the file give
		// RESPONSE_SHARE_FAIL_WRITE_ERROR.
		try{
			StringBuilder sb = new StringBuilder("");
			
			for(RowItem row : mRowItems){
				sb.append(convertToKML(row.getId(), row.getType())); 
			}
			
			// Add the document headers to the KML output
			KML kml = new KML();
			String mShare = kml.addKMLHeaders(this, sb.toString());
			
			// DEBUG
			Log.d("com.example.devuser.placemark_manager",mShare);

			try{
				if(!FileUtils.isExternalStorageWritable()){
					return new Response(G.RESPONSE_SHARE_FAIL_WRITE_ERROR, null);
				}
				File cDir = this.getExternalCacheDir();
				if(cDir==null){
					return new Response(G.RESPONSE_SHARE_FAIL_WRITE_ERROR, null);
				}
				// The file goes in the app's external cache under a timestamped name,
				// pmShare_<stamp>.kml, and is not removed here.
				File tempFile = new File(cDir.getPath() + "/pmShare_" + FileUtils.simpleDateTimeFilenameStamp() + ".kml");
				if(!FileUtils.writeFile(tempFile, mShare)){
					return new Response(G.RESPONSE_SHARE_FAIL_WRITE_ERROR, null);
				}
				uri = Uri.fromFile(tempFile);
			}
			catch(Exception e){
				e.printStackTrace();
				return new Response(G.RESPONSE_SHARE_FAIL_WRITE_ERROR, null);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return new Response(G.RESPONSE_SHARE_FAIL, null);
		}
		// uri is set at this point, since every inner path that leaves it null returns earlier.
		return new Response(G.RESPONSE_SHARE_OK, uri.toString());
	}
	
	/**
	 * Deletes all sub folders and contents of given folderId
	 * 
	 * @param folderId ID of the folder to match for deleting
	 */
	private void deleteByParent(int folderId){
		// Deletes the folder's placemarks first, then for each child folder deletes its whole
		// subtree recursively and passes the child to deleteFolder, and finally deletes the folder
		// itself. Child lists are read before anything is deleted, and recursion goes as deep as
		// the folders are nested.
		FolderDatabase fdb = new FolderDatabase(this);
		List<Folder> folders = fdb.getAllFoldersByParent(folderId);
		PlacemarkDatabase pdb = new PlacemarkDatabase(this);
		List<Placemark> placemarks = pdb.getAllPlacemarksByFolder(folderId);
		
		if(placemarks.size()>0){
			for(int i = 0; i < placemarks.size(); i++){
				pdb.deletePlacemark(placemarks.get(i)); // Delete placemark
			}
		}
		
		if(folders.size()>0){
			for(int i = 0; i < folders.size(); i++){
				deleteByParent(folders.get(i).getId()); // Recursion
				fdb.deleteFolder(folders.get(i)); // Delete folder
			}
		}
		
		// Delete original folder
		Folder mFolder = fdb.getFolder(folderId); // Get folder from its ID
		fdb.deleteFolder(mFolder); // Delete folder
		
		fdb.close();
		pdb.close();
	}

	/**
	 * Pairs a result code with the optional Uri string, which only share fills in.
	 */
	private class Response {
		private int response = 0;
		private String uri = null;
		
		public Response(int response, String uri) {
			this.response = response;
			this.uri = uri;
		}
		
		public void setResponse(int response){
			this.response = response;
		}
		
		public int getResponse(){
			return this.response;
		}
		
		public void setUri(String uri){
			this.uri = uri;
		}
		
		public String getUri(){
			return this.uri;
		}
	}
}
