package com.gmail.qkzoo1978.placemark_manager;

import android.content.Context;
import android.text.TextUtils;

import com.gmail.qkzoo1978.library.Debug;
import com.gmail.qkzoo1978.library.FileUtils;
import com.gmail.qkzoo1978.library.SimpleText;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KML {
	
	public static final String KML_MIME = "application/vnd.google-earth.kml+xml";
	public static final String KMZ_MIME = "application/vnd.google-earth.kmz";
	
	public static final String N = "\n";
	public static final String T = "\t";

	public static final String XML_DEFINITION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final String KML_NS = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:xal=\"urn:oasis:names:tc:ciq:xsdschema:xAL:2.0\">";
	public static final String KML_21_XMLNS = "\"http://www.opengis.net/kml/2.1\"";
	public static final String KML_22_XMLNS = "\"http://www.opengis.net/kml/2.2\"";
	public static final String KML_NS_CLOSE = "</kml>";
	
	public static final String KML_ROOT = "kml";
	public static final String KML_DOCUMENT = "Document";
	public static final String KML_FOLDER = "Folder";
	public static final String KML_PLACEMARK = "Placemark";
	public static final String KML_FEATURE = "Feature";
	public static final String KML_POINT = "Point";
	public static final String KML_COORDINATES = "coordinates";
	public static final String KML_ADDRESS_DETAILS = "AddressDetails";
	public static final String KML_COUNTRY = "Country";
	public static final String KML_COUNTRY_NAME = "CountryName";
	public static final String KML_COUNTRY_NAME_CODE = "CountryNameCode";
	public static final String KML_ADMINISTRATIVE_AREA = "AdministrativeArea";
	public static final String KML_ADMINISTRATIVE_AREA_NAME = "AdministrativeAreaName";
	public static final String KML_LOCALITY = "Locality";
	public static final String KML_LOCALITY_NAME = "LocalityName";
	public static final String KML_THOROUGHFARE = "Thoroughfare";
	public static final String KML_THOROUGHFARE_NUMBER = "ThoroughfareNumber";
	public static final String KML_THOROUGHFARE_NAME = "ThoroughfareName";
	public static final String KML_POSTAL_CODE = "PostalCode";
	public static final String KML_POSTAL_CODE_NUMBER = "PostalCodeNumber";
	public static final String KML_EXTENDED_DATA = "ExtendedData";
	public static final String KML_DATA = "Data";
	public static final String KML_VALUE = "value";
	public static final String KML_SNIPPET = "Snippet";
	public static final String KML_PHONE_NUMBER = "phoneNumber";
	public static final String KML_ADDRESS = "address";
	public static final String KML_NAME = "name";
	public static final String KML_DESCRIPTION = "description";

	public static final String XAL = "xal:";

	public static final String KML_ATTR_MAX_LINES = "maxLines";
	public static final String KML_ATTR_TARGET_ID = "targetId";

	public static final String KML_DATA_ATTR_ADDRESS_LINE_1 = "address1";
	public static final String KML_DATA_ATTR_ADDRESS_LINE_2 = "address2";
	public static final String KML_DATA_ATTR_ADDRESS = "address";
	public static final String KML_DATA_ATTR_PARENT = "parent";
	public static final String KML_DATA_ATTR_STREET = "street";
	public static final String KML_DATA_ATTR_CITY = "city";
	public static final String KML_DATA_ATTR_COUNTY = "county";
	public static final String KML_DATA_ATTR_TOWNSHIP = "township";
	public static final String KML_DATA_ATTR_STATE = "state";
	public static final String KML_DATA_ATTR_POSTAL_CODE = "postalCode";
	public static final String KML_DATA_ATTR_COUNTRY = "country";
	public static final String KML_DATA_ATTR_COUNTRY_CODE = "countryCode";
	public static final String KML_DATA_ATTR_COUNTRY_NAME = "countryName";
	public static final String KML_DATA_ATTR_PHONE_1 = "phone_1";
	public static final String KML_DATA_ATTR_PHONE_2 = "phone_2";
	public static final String KML_DATA_ATTR_EXTENSION_1 = "extension1";
	public static final String KML_DATA_ATTR_EXTENSION_2 = "extension2";
	public static final String KML_DATA_ATTR_MEMO = "memo";

	/**
	 * IMPORT/EXPORT VARIABLES
	 */
	private static Debug debug;
	/**
	 * All parse and export state is static, so every KML instance shares it and only one parse or
	 * export can run at a time. tagDepth is never reset; it returns to its starting value only
	 * when every open is matched by a close.
	 */
	private static int tagDepth = 0;
	private static int folderIndex; // For assigning new folder ids during
									// importing, (firstFolder == 0).
	private static int folderDepth; // The current folder depth while parsing
	private static int currentFolder; // The last folder parsed
	private static List<Placemark> placemarks;
	private static List<Folder> folders;
	private static Folder reuseableFolder; // Folder object used when parsing the XML tree
	private static Placemark reuseablePlacemark; // Placemark object used when parsing the XML tree
	private static StringBuilder export;
	
	/**
	 * XML parsing listener object.
	 * Supports two callback methods, onItemAdded, onParseStatusUpdate.
	 */
	public interface OnParseListener
	{
		public void onParseStatusUpdate(boolean success, String message);
		public void onItemAdded(boolean success, String message);
	}
	//Variable reference for listener.
	private OnParseListener parseListener;
	
	/* Allow Activity to set a listener. */
	public void setOnParseListener(OnParseListener listener)
    {
		// The listener is stored on this instance, while all parse state is static and shared.
		parseListener = listener;
    }

	/**
	 * Creates a document builder that refuses external entities where the
	 * underlying parser supports it.
	 */
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// setFeature throws ParserConfigurationException for an unsupported feature. The catch
			// lets parsing continue with the parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features
		}
		return factory.newDocumentBuilder();
	}
	
	/**
	 *  Parses a KML or KMZ file into Placemark and Folder lists
	 *  Returns a KMLObject containing both lists
	 *  --
	 * 	File type is checked:
	 *      - If mimeType for the file is null, then look at file extension
	 *      - if KMZ, then look for kml file and then parse
	 *  Uses DocumentBuilderFactory to parse the KML document
	 *  Two methods are used to recursively find Placemark and Folder tags.
	 *  getPlacemark parses Placemark data within a Placemark node
	 *  getFolder parses Folder data within a Folder node
	 * 
	 *  @param context
	 *  @param xmlFile - KML file as java.io.File object
	 *  @return KMLObject data
	 */
	public KMLObject parseKML(Context context, File xmlFile) {
				
		placemarks = new ArrayList<Placemark>();
		folders = new ArrayList<Folder>();
		// These are reset on every call because the fields are static. With -1 meaning no folder
		// yet, the first folder gets index 0 and items outside any folder get parent -1.
		folderIndex = -1;
		currentFolder = -1;
		folderDepth = -1;
	
		debug = new Debug(context, "com.example.placemark_manager", true);
		debug.log("Parsing XML from: " + xmlFile.getAbsolutePath());
		KMLObject result;
		String mPath = "";
		String mime = "";

		try {
		        mPath = xmlFile.getAbsolutePath().toLowerCase();
		        // The MIME lookup uses the lowercased path, so extension case does not matter.
		        mime = FileUtils.getMimeType(mPath);
		        
				/* Check for kml from extension because KML mime type is not
	        	 * consistently reliable. If mime still not found, finish import
	        	 */
		        if (mime==null) {
		        	// Only the last three characters of the path, already lowercased, are
		        	// compared, so "trip.KML" matches. A path of three characters or fewer returns
		        	// empty lists.
		        	if (mPath.length()>3) {
		        		String mExt = mPath.substring(mPath.length()-3);        		
		        		if (mExt.equals("kml")) {
		        			mime = KML_MIME;
		        		}				
		        		if (mExt.equals("kmz")) {
		        			mime = KMZ_MIME;
		        		}
		        	} else {
		        		debug.w("MIME type was null");
		        		return new KMLObject(placemarks, folders); // No headers, return blank folder
		        	}
		        }
		        System.out.println("MIME Type: " + mime);

	        if (mime.equals(KML_MIME)) {
	        	DocumentBuilder dBuilder = newDocumentBuilder();
				FileInputStream fileInputStream = new FileInputStream(xmlFile);										
				
				Document doc = dBuilder.parse(fileInputStream);
				fileInputStream.close();

				if(doc.hasChildNodes()){
					
					NodeList nodeList = doc.getChildNodes();
					getKML(nodeList);
					
				} else {
					return new KMLObject(); // return blank folder 
				}

	        } else if(mime.equals(KMZ_MIME)) {
	        	
	        	int kml = 0;
	        	
	        	ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(xmlFile));

				ZipEntry zipentry = zipinputstream.getNextEntry();

			          while (zipentry != null) { 
			        	  
			        	  if ( (kml == 0) && (!zipentry.isDirectory()) ) {
			        		  // Only the first non-directory entry whose name maps to the KML MIME
			        		  // type is parsed; a name of no known type maps to null and is passed
			        		  // over. The loop still walks the remaining entries but skips them.
			        		  if (KML_MIME.equalsIgnoreCase(FileUtils.getMimeType(zipentry.getName()))) {
			        			  
			        			  /* Only read the first entry with the KML mime type. */
			        			  kml++;
			        			  
			        			     DocumentBuilder dBuilder = newDocumentBuilder();
									 // The parser reads from the zip stream, which yields only the
									 // bytes of the current entry.
									 Document doc = dBuilder.parse(zipinputstream);

									if(doc.hasChildNodes()){									
										NodeList nodeList = doc.getChildNodes();
										getKML(nodeList);									
									} else {
										return new KMLObject(); // return blank folder 
									}
									// closeEntry skips whatever remains of this entry so
									// getNextEntry continues from the next one.
									zipinputstream.closeEntry(); // Used instead of closing the zip-stream
								}		  
			        	  }
			        	  zipentry = zipinputstream.getNextEntry();
			          }
			          zipinputstream.close();
				} else {
					throw new Exception("Unrecognizable format.");
				}
	        
			debug.log("XML Import Summary ---");
			debug.log("Placemarks: " + placemarks.size() + " Folders: " + folders.size());
			result = new KMLObject(placemarks, folders);
			
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, the lists hold whatever was parsed before the exception, so a partial
			// result is returned instead of nothing.
			result = new KMLObject(placemarks, folders); // return whatever was parsed before the failure
		}
		return result;
	}
		
	/**
	 *  Imports an XML string into the passed folderId
	 * 	Uses DocumentBuilderFactory to parse the KML document
	 *  Two methods are used to recursively find Placemark and Folder tags
	 *  The Placemark method parses Placemark data within a Placemark node
	 *  The Folder method parses Folder data within a Folder node
	 * 
	 *  @param context
	 *  @param XMLString - KML as string
	 *  @param folderId - folder to write imported data to
	 */
	public void importKML(Context context, String XMLString, int folderId) {
				
		placemarks = new ArrayList<Placemark>();
		folders = new ArrayList<Folder>();
		// For assigning new folder ids during importing, (firstFolder == 0).
		folderIndex = -1;
		// The last folder parsed
		currentFolder = -1;
		// The current folder depth while parsing
		folderDepth = -1;
		debug = new Debug(context, "com.example.placemark_manager", true);

		try {

			DocumentBuilder dBuilder = newDocumentBuilder();
			// A character stream is parsed, so the encoding named in the XML declaration does not
			// change how the string is read.
			Document doc = dBuilder.parse(new InputSource(new StringReader(XMLString)));
			
			if(doc.hasChildNodes()){
				
				NodeList nodeList = doc.getChildNodes();
				getKML(nodeList);
				
				debug.log("XML Import Summary ---");
				debug.log("Placemarks: " + placemarks.size() + " Folders: " + folders.size());
				
				/* Add each folder to the DB. tempId maps the folder's
				 * position in the KML to the id assigned by the database.
				 */

				int[] tempId = new int[folders.size()];

				if ( folders.size()>0 ) {
					
					debug.log("Adding folders.");

					FolderDatabase fdb = new FolderDatabase(context);
					
					for (int i = 0; i < folders.size(); i++) {
					
						/* Imported folder IDs will not match the IDs
						 * within the database. The parent id reported
						 * by a folder during import is the parent's
						 * position in the KML, so it is looked up in
						 * tempId to find the parent's database id.
						 */
						int oldId = folders.get(i).getParentId();

						// -1 marks a folder that was top level in the KML. Any other value is the
						// parent's list position, and because parents are listed before their
						// children, tempId at that position was filled on an earlier pass.
						// Example: folders A(parent -1) and B(parent 0). A goes under folderId and
						// gets, say, database id 57, and B's parent 0 then becomes tempId[0] = 57.
						if (oldId == -1) {

							/* All top level folders are inserted
							 * into the target folder.
							 */
							folders.get(i).setParentId(folderId);

						} else {

							/* Parent was inserted earlier; use its
							 * database id
							 */
							folders.get(i).setParentId(tempId[oldId]);

						}
						
						// The database id is kept at the folder's list position, which is the
						// index its children and placemarks refer to.
						int newId = (int) fdb.addFolder(folders.get(i));
						
						// Add new id to list for possible future use
						tempId[i] = newId;

					}

					// clean up
					fdb.close();

				}

				/* Imported placemarks parentIds will not match the IDs
				 * within the database either, so they are mapped
				 * through tempId as well.
				 */
				List<Placemark> mPlacemarks = placemarks;

				PlacemarkDatabase pdb = new PlacemarkDatabase(context);
					
				debug.log("Adding Placemarks.");

				for (int i = 0; i < mPlacemarks.size(); i++) {
					
					int nParentId;
					int mParentId = mPlacemarks.get(i).getParentId();
					
									
					// With no folders, every placemark's parent id is -1 and tempId is empty, so
					// tempId is not indexed.
					if(folders.size()>0) {
						
						// A placemark's parent id is also a position in the folders list, so it is
						// mapped through tempId just like the folders' parents; -1 means it sat
						// outside any folder.
						if(mParentId>-1) {
							
							// get the host folder id
							nParentId = tempId[mParentId];
							
						} else {
							
							// top-level placemark from kml
							nParentId = folderId;
						}
						
					} else {
						
						// No folders were imported, everything goes into the target folder
						nParentId = folderId;
						
					}

					// Set the correct DB folder id
					mPlacemarks.get(i).setParentId(nParentId);
									
					// Add placemark to db
					pdb.addPlacemark(mPlacemarks.get(i));
				}

				// close placemark database
				pdb.close();

			}
		
		} catch (Exception e){
			// Any failure only prints the message. Folders and placemarks already written stay in
			// the database.
			System.out.println(e.getMessage());
		}
		
	}

	/**
	 *  This function iterates over all the xml elements in a node list 
	 *  and looks for kml elements;<Placemark>, <Document>, and <Folder>, 
	 * 
	 *  <Placemark> elements are sent to the KML placemark parsing method
	 *  <Folder> elements are sent to the KML folder parsing method
	 *  <Document> elements are simply iterated for other elements
	 *  Also manages the folder depth and current folder handling
	 * 
	 *  @param nodeList - The node list to iterate
	 */
	private void getKML(NodeList nodeList) {
	
		for (int count = 0; count < nodeList.getLength(); count++) {

			// Store node element
			Node tempNode = nodeList.item(count);
			
			// Make sure node is an element and not text.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
				
				// Folder found directly inside the kml root, a Document or another Folder
				if(tempNode.getNodeName().equalsIgnoreCase(KML_FOLDER)
						&& (tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_ROOT)
							|| tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_DOCUMENT)
							|| tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_FOLDER))) {

						// new folder found, create object and increase folder depth
						folderIndex++;
						folderDepth++;

						reuseableFolder = new Folder();

						// search for elements (name, description)
						getFolder(tempNode.getChildNodes());
						
						// store index for id reference
						reuseableFolder.setId(folderIndex);
						// The current folder becomes the parent
						reuseableFolder.setParentId(currentFolder);
						// Keep track of the last parsed folder
						currentFolder = folderIndex;
						
						// add folder to list
						folders.add(reuseableFolder);						
						if (parseListener != null) parseListener.onParseStatusUpdate(false, reuseableFolder.getName());
					}

					// Placemark is found. Also handles the kml <Feature> tag, which should have the same element details
					if(tempNode.getNodeName().equalsIgnoreCase(KML_PLACEMARK)
						|| tempNode.getNodeName().equalsIgnoreCase(KML_FEATURE)) {

						/* Elements carrying a targetId attribute only
						 * reference another placemark and are skipped.
						 */
						boolean isTruePlacemark = true;
						
						// Any attribute named targetId, in any letter case, excludes the element.
						if ( tempNode.hasAttributes()) { // look for attributes
							
							// get attributes names and values
							NamedNodeMap nodeMap = tempNode.getAttributes();
							
							for ( int i = 0; i < nodeMap.getLength(); i++ ) {
								// The name is compared without regard to case, and one match is
								// enough to mark the element.
								if ( nodeMap.item(i).getNodeName().equalsIgnoreCase(KML_ATTR_TARGET_ID) ) {
									isTruePlacemark = false;
								}
							}
						}
						
						if (isTruePlacemark) { // placemark was found and isn't excluded via targetId (checked above)

							//create placemark	
							if (tempNode.hasChildNodes()) {
								reuseablePlacemark = new Placemark();
								reuseablePlacemark.setParentId(currentFolder);
								getPlacemark(tempNode.getChildNodes());
								placemarks.add(reuseablePlacemark);
								if (parseListener != null) parseListener.onParseStatusUpdate(true, reuseablePlacemark.getName());
							}
						}
					}
	                
					// Placemark and Feature subtrees are read only by getPlacemark, so a Folder
					// nested inside one is never treated as a folder here.
					if (tempNode.hasChildNodes() == true) {
												
						/* Recurse into child elements, but not into <Placemark> nodes, which were handled above */
						if( !tempNode.getNodeName().equalsIgnoreCase(KML_PLACEMARK)
								&& !tempNode.getNodeName().equalsIgnoreCase(KML_FEATURE) ) {
							getKML(tempNode.getChildNodes());
						}
					}
					
					if(tempNode.getNodeName().equalsIgnoreCase(KML_FOLDER)) {
						
						// finished with current folder
						folderDepth--;
						/* Return to the parent folder of this folder so
						 * subsequently parsed items are placed there. A
						 * top-level folder has parent id -1.
						 */
						if( currentFolder > -1 ) {
							// Folder ids are their position in the folders list (folderIndex
							// starts at -1, so the first folder is 0). That is why the current
							// folder's id can be used directly as a list index here. Walking up
							// one level restores the parent, or -1 once a top-level folder closes.
							currentFolder = folders.get(currentFolder).getParentId();
						} else {
							currentFolder = -1;
						}
					}
				}			
			}

	}
	
	/**
	 *  Parsing method for the KML folder data.
	 * 
	 *  Retrieves Folder name and description from the node's child nodes.
	 *  Folder reuseableFolder is initialized prior to this call.
	 *  
	 *  @param nodeList 
	 */
	private void getFolder(NodeList nodeList) {
		
		for (int count = 0; count < nodeList.getLength(); count++) {

			// Store node element
			Node tempNode = nodeList.item(count);
			
			// Make sure node is an element and not text.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {

				/* Currently only NAME elements and DESCRIPTION elements are saved */

				if(tempNode.getNodeName().equalsIgnoreCase(KML_NAME)
						&& tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_FOLDER)) {
					
					/* If two name tags are found in this folder node, the
					 * last one is used.
					 */
					reuseableFolder.setName(tempNode.getTextContent());
				
				  }

				if(tempNode.getNodeName().equalsIgnoreCase(KML_DESCRIPTION)
						&& tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_FOLDER)) {
					
					reuseableFolder.setDescription(tempNode.getTextContent());
				
				  }
			}
		}
	}
	
	/**
	 *  Parsing method for the KML placemark data. 
	 *  Retrieves placemark data name and address from the
	 *  node & child nodes. The placemark object is initialized prior to this call. 
	 *  
	 *  @param nodeList 
	 */
	private void getPlacemark(NodeList nodeList) {
	
		for (int count = 0; count < nodeList.getLength(); count++) {
			
			// Store node element
			Node tempNode = nodeList.item(count);
			
			// Make sure node is an element and not text.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
				
				/********
				 * NAME
				 * 
				 *  Base elements
				 */	
				if(tempNode.getNodeName().equalsIgnoreCase(KML_NAME)) {
					
					reuseablePlacemark.setName(tempNode.getTextContent());
				
				  }
				
				/***********
				 *   ADDRESS
				 * 
				 *  If this address is directly within the placemark, then it is
				 *  the unformatted address for the placemark. Otherwise it is ignored.
				 */
				if(tempNode.getNodeName().equalsIgnoreCase(KML_ADDRESS)) { 
					
					// Only an address directly under the Placemark or Feature counts; one nested
					// deeper is ignored.
					if ( (tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_PLACEMARK))
							|| (tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_FEATURE)) ) {
					
						reuseablePlacemark.setUnformattedAddress(tempNode.getTextContent());
					
					}
				  }
				
				/*************
				 * COORDINATES
				 * 
				 */
				if(tempNode.getNodeName().equalsIgnoreCase(KML_COORDINATES)
					&& tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_POINT)) {
					
					// Expects "lon,lat" or "lon,lat,alt". For example, "-122.08,37.42,0" gives
					// longitude -122.08, latitude 37.42 and altitude 0. Any other count, such as
					// "1,2,0 3,4,0" splitting into five parts, leaves the coordinates unset. The
					// parts are stored untrimmed.
					String coor[] = tempNode.getTextContent().split(",");
										
					if (coor.length == 3) {
						reuseablePlacemark.setLongitude(coor[0]);
						reuseablePlacemark.setLatitude(coor[1]);
						reuseablePlacemark.setAltitude(coor[2]);
					}
					
					if (coor.length == 2) {
						reuseablePlacemark.setLongitude(coor[0]);
						reuseablePlacemark.setLatitude(coor[1]);						
					}					
				}
				
				/**************
				 * DESCRIPTION 
				 * 
				 */
				if(tempNode.getNodeName().equalsIgnoreCase(KML_DESCRIPTION)) {
					
					reuseablePlacemark.setMemo(tempNode.getTextContent());
				  }
				
				/**********
				 * SNIPPET
				 * 
				 */
				if(tempNode.getNodeName().equalsIgnoreCase(KML_SNIPPET)) {
					
					reuseablePlacemark.setSnippet(tempNode.getTextContent());
				
				  }				
				
				/**********************
				 * PHONE NUMBER HANDLER
				 * 2 slots only.
				 */
				if(tempNode.getNodeName().equalsIgnoreCase(KML_PHONE_NUMBER)) {

					
					/* If the first field is still empty, fill it
					* Else fill the secondary if there is one
					* Else discard
					*/
					
					if (reuseablePlacemark.getPhone1().length()==0) {
						
						// A third or later phoneNumber is dropped. ExtendedData phone_1 and
						// phone_2 values set the slots directly and overwrite whatever is there.
						reuseablePlacemark.setPhone1(tempNode.getTextContent());
						
					} else {
						
						if (reuseablePlacemark.getPhone2().length()==0) {
							
							reuseablePlacemark.setPhone2(tempNode.getTextContent());
							
						}
					}
				
				  }
				/*******************
				 * ADDRESS ELEMENTS
				 * 
				 */
				if(tempNode.getNodeName().equalsIgnoreCase(KML_THOROUGHFARE_NUMBER)
						|| tempNode.getNodeName().equalsIgnoreCase(XAL+KML_THOROUGHFARE_NUMBER)) {
					
					reuseablePlacemark.setStreetNumber(tempNode.getTextContent());
				
				  }
				
				if(tempNode.getNodeName().equalsIgnoreCase(KML_THOROUGHFARE_NAME)
						|| tempNode.getNodeName().equalsIgnoreCase(XAL+KML_THOROUGHFARE_NAME)) {
				
					reuseablePlacemark.setStreetName(tempNode.getTextContent());

				  }
				
				if(tempNode.getNodeName().equalsIgnoreCase(KML_LOCALITY_NAME)
						|| tempNode.getNodeName().equalsIgnoreCase(XAL+KML_LOCALITY_NAME)) {
					
					reuseablePlacemark.setCity(tempNode.getTextContent());
									  
				  }
				
				
				if(tempNode.getNodeName().equalsIgnoreCase(KML_ADMINISTRATIVE_AREA_NAME)
						|| tempNode.getNodeName().equalsIgnoreCase(XAL+KML_ADMINISTRATIVE_AREA_NAME)) {					

					// state
					reuseablePlacemark.setState(tempNode.getTextContent());
									  
				  }
				
				if(tempNode.getNodeName().equalsIgnoreCase(KML_COUNTRY_NAME_CODE)
						|| tempNode.getNodeName().equalsIgnoreCase(XAL+KML_COUNTRY_NAME_CODE)) {					

					// Country Code
					reuseablePlacemark.setCountryCode(tempNode.getTextContent());
									  
				  }
				
				if(tempNode.getNodeName().equalsIgnoreCase(KML_COUNTRY_NAME)
						|| tempNode.getNodeName().equalsIgnoreCase(XAL+KML_COUNTRY_NAME)) {					

					// Country Name
					reuseablePlacemark.setCountryName(tempNode.getTextContent());
									  
				  }
				
				
				if(tempNode.getNodeName().equalsIgnoreCase(KML_POSTAL_CODE_NUMBER)
						|| tempNode.getNodeName().equalsIgnoreCase(XAL+KML_POSTAL_CODE_NUMBER) ) {
					
					// Zip Code
					reuseablePlacemark.setPostalCode(tempNode.getTextContent());
									  
				  }

				/***************
				 * ExtendedData/Data handler
				 */
				
				if(tempNode.getNodeName().equalsIgnoreCase(KML_VALUE)
						&& tempNode.getParentNode().getNodeName().equalsIgnoreCase(KML_DATA)
						&& (tempNode.getParentNode().hasAttributes()) ) {
					
					NamedNodeMap nodeMap = tempNode.getParentNode().getAttributes();
					
					for (int i = 0; i < nodeMap.getLength(); i++) {

						// Matches on the value of any attribute of the enclosing Data element,
						// normally its name, compared without regard to case.
						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_ADDRESS)) {
							reuseablePlacemark.setStreetNumber(tempNode.getTextContent());												
						}
						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_STREET)) {
							reuseablePlacemark.setStreetName(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_CITY)) {
							reuseablePlacemark.setCity(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_STATE)) {
							reuseablePlacemark.setState(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_POSTAL_CODE)) {
							reuseablePlacemark.setPostalCode(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_PHONE_1)) {
							reuseablePlacemark.setPhone1(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_PHONE_2)) {
							reuseablePlacemark.setPhone2(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_EXTENSION_1)) {
							reuseablePlacemark.setExtension1(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_EXTENSION_2)) {
							reuseablePlacemark.setExtension2(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_MEMO)) {
							reuseablePlacemark.setMemo(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_COUNTRY_CODE)) {
							reuseablePlacemark.setCountryCode(tempNode.getTextContent());							
						}

						// Both the "country" and "countryName" keys fill the country name.
						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_COUNTRY)) {
							reuseablePlacemark.setCountryName(tempNode.getTextContent());							
						}

						if(nodeMap.item(i).getNodeValue().equalsIgnoreCase(KML_DATA_ATTR_COUNTRY_NAME)) {
							reuseablePlacemark.setCountryName(tempNode.getTextContent());							
						}

					}
				}				
				
				// Because of this recursion, nested elements are read too, and every setter keeps
				// the last value seen in document order. For example, a description followed by an
				// ExtendedData memo leaves the memo's text.
				if (tempNode.hasChildNodes() == true) {
					
				  /********
				  * Finally, recurse embedded elements
				  */
					
					getPlacemark(tempNode.getChildNodes());
				}
			}
		
		}
		
	}
	
	
	/**
	 *  Exports the contents of the specified folder as a KML document.
	 *  
	 *  @param context
	 *  @param id - folder to export, -1 for the top level
	 *  @param includeRoot - wrap the output in the folder's own <Folder> element
	 */
	public  String exportKML(Context context, int id, boolean includeRoot) {

		debug = new Debug(context, "com.example.placemark_manager", true);

		debug.log("exportPlacemarks(context, " + id);
		export = new StringBuilder("");

		StringBuilder sb = new StringBuilder("");
				
		sb.append(XML_DEFINITION+N);		

		// Stays a blank Folder when id is -1, and is only read when id is not -1.
		Folder mFolder = new Folder(); // Naive instantiation

		if( id != -1 ) {
			FolderDatabase fdb = new FolderDatabase(context);
			mFolder = fdb.getFolder(id);
			fdb.close();
		}
		
		sb.append(KML_NS+N); // kml xmlns header/document
		// The kml element is written as raw text rather than through openTag, so the depth is
		// raised by hand to indent Document one level, and lowered again after KML_NS_CLOSE.
		tagDepth++;
		sb.append(openTag(KML_DOCUMENT)+N);

		// -1 is the top level, which has no folder element of its own, so includeRoot has no
		// effect there.
		if ( (id != -1) && (includeRoot) ) {
			debug.log("Adding folder: <"+mFolder.getName()+">");

			sb.append(openTag(KML_FOLDER)+N);			
			sb.append(openTag(KML_NAME));
			sb.append(TextUtils.htmlEncode(mFolder.getName()));
			sb.append(closeTag(KML_NAME)+N);
			sb.append(openTag(KML_DESCRIPTION));
			sb.append(TextUtils.htmlEncode(mFolder.getDescription()));
			sb.append(closeTag(KML_DESCRIPTION)+N);

		}
		// the placemark/folders are saved as this objects member var export. 
		createEntries(context, id);
		
		sb.append(export.toString());

		if ( (id != -1) && (includeRoot) ) {
			sb.append(closeTag(KML_FOLDER)+N);
		}

		sb.append(closeTag(KML_DOCUMENT)+N);
		sb.append(KML_NS_CLOSE+N);
		tagDepth--;
		
		debug.log("Writing KML to file.");
		
		return sb.toString();
	
	}

	/**
	 * Builds a complete KML document containing a single placemark.
	 *  
	 * @param context
	 * @param placemark placemark data object
	 * @return the KML document text
	 */
	public String exportPlacemark(Context context, Placemark placemark) {
				
				debug = new Debug(context, "com.example.placemark_manager", true);
		
				export = new StringBuilder("");

				// Built before appendPlacemark so the Document tag's depth increase applies to the
				// placemark body, and the close is built after it to bring the depth back.
				// Reordering these three lines changes the indentation of the output.
				String documentOpen = T+openTag(KML_DOCUMENT)+N;
				String placemarkXml = appendPlacemark(placemark);
				String documentClose = T+closeTag(KML_DOCUMENT)+N;
				
				debug.log("Writing KML to destination.");
				
				/* Wrap placemark data with required headers/footer and return */
				return XML_DEFINITION+N+KML_NS+N+documentOpen+placemarkXml+documentClose+KML_NS_CLOSE+N;
	}
	
	/**
	 * Converts a placemark to XML text, (as would be exported) but does
	 * not include headers, header tags, and footer tags.
	 * @param context
	 * @param placemark
	 */
	public String getPlacemarkNoKMLHeaders(Context context, Placemark placemark) {
		
		// The output is indented from the current shared tagDepth and leaves it unchanged when
		// done.
		return appendPlacemark(placemark);
		
	}
	
	/**
	 *  Exports the contents of the specified folder, but does not include
	 *  headers or footers (or document, kml tags).
	 *  @param context
	 *  @param id - folder to export, -1 for the top level
	 *  @param includeRoot - wrap the output in the folder's own <Folder> element
	 */
	public String getFoldersNoKMLHeaders(Context context, int id, boolean includeRoot) {

		debug = new Debug(context, "com.example.placemark_manager", true);

		export = new StringBuilder("");

		// Unlike exportKML, no XML declaration, kml or Document tag is written; addKMLHeaders can
		// wrap the result.
		StringBuilder sb = new StringBuilder("");

		Folder mFolder = new Folder(); // Naive instantiation
		
		if( id != -1 ) {
			FolderDatabase fdb = new FolderDatabase(context);
			mFolder = fdb.getFolder(id);
			fdb.close();
		}
					
		// Without a Document wrapper, indentation starts at whatever tagDepth currently holds.
		if( (id != -1) && (includeRoot) ) {
			debug.log("Adding folder: <"+mFolder.getName()+">");
			sb.append(openTag(KML_FOLDER)+N);			
			sb.append(openTag(KML_NAME));
			sb.append(TextUtils.htmlEncode(mFolder.getName()));
			sb.append(closeTag(KML_NAME)+N);
			sb.append(openTag(KML_DESCRIPTION));
			sb.append(TextUtils.htmlEncode(mFolder.getDescription()));
			sb.append(closeTag(KML_DESCRIPTION)+N);
		}
		// the placemark/folders are saved as this objects member var export. 

		createEntries(context, id);
		
		sb.append(export.toString());

		if ( (id != -1) && (includeRoot) ) {
			sb.append(closeTag(KML_FOLDER)+N);
		}
		
		return sb.toString();
	
	}
	
	/**
	 * Wraps the passed xml text with the KML header and footer elements
	 * @param context
	 * @param xmlText
	 * @return	xml body included with KML header elements
	 */
	public String addKMLHeaders(Context context, String xmlText) {
		
		// The body is already built, so only the Document tag's own indentation comes from
		// tagDepth. The open and close calls still raise and lower the shared depth, keeping it
		// balanced.
		String documentOpen = T+openTag(KML_DOCUMENT)+N;
		String body = xmlText;
		String documentClose = T+closeTag(KML_DOCUMENT)+N;
		
		/* Wrap placemark data with required headers/footer and 
		 * return formatted document text
		 */
		return XML_DEFINITION+N+KML_NS+N+documentOpen+body+documentClose+KML_NS_CLOSE+N;
		
	}
	
	/** 
	 * Contains the creation and global property updates for open xml element tags
	 * @param tag - the label for the tag (exclude open and closing tag chars)
	 */
	private String openTag(String tag) {
	
		// Every openTag must be matched by exactly one closeTag, or all later output from any
		// export method is indented at the wrong depth.
		String s = "";
		
		// indent to the current depth, then go one level deeper
		s += SimpleText.repeat(T, tagDepth)+"<"+tag+">";
		tagDepth++;
		
		return s;
	
	}
	
	/** 
	 * Contains the creation and global property updates for open xml element tags
	 * Adds attributes to the tag
	 * @param tag - the label for the tag (exclude open and closing tag chars)
	 */
	private String openTagAttr(String tag, String attr, String value) {
	
		String s = "";
		
		// indent to the current depth, then go one level deeper
		s += SimpleText.repeat(T, tagDepth)+"<"+tag+" "+attr+"=\""+value+"\">";
		tagDepth++;
		
		return s;
	
	}
	
	/** 
	 * Contains the creation and global property updates for closing xml element tags
	 * @param tag - the label for the tag (exclude open and closing tag chars)
	 */
	private String closeTag(String tag) {
	
		String s = "";
		// Depth drops before indenting so the closing tag lines up with its opening tag. Example:
		// a Placemark opened at depth 2 moves depth to 3; closing returns it to 2 and indents with
		// two tabs.
		tagDepth--;
		
		// container tags are closed on their own indented line, other tags close inline
		if(
			tag.equalsIgnoreCase(KML_ROOT)
			|| tag.equalsIgnoreCase(KML_DOCUMENT)
			|| tag.equalsIgnoreCase(KML_FOLDER)
			|| tag.equalsIgnoreCase(KML_PLACEMARK)
			|| tag.equalsIgnoreCase(KML_POINT)
			|| tag.equalsIgnoreCase(KML_ADDRESS_DETAILS)
			|| tag.equalsIgnoreCase(KML_COUNTRY)
			|| tag.equalsIgnoreCase(KML_ADMINISTRATIVE_AREA)
			|| tag.equalsIgnoreCase(KML_LOCALITY)
			|| tag.equalsIgnoreCase(KML_POSTAL_CODE)
			|| tag.equalsIgnoreCase(KML_THOROUGHFARE)
					
			|| tag.equalsIgnoreCase(XAL+KML_ADDRESS_DETAILS)
			|| tag.equalsIgnoreCase(XAL+KML_COUNTRY)
			|| tag.equalsIgnoreCase(XAL+KML_ADMINISTRATIVE_AREA)
			|| tag.equalsIgnoreCase(XAL+KML_LOCALITY)
			|| tag.equalsIgnoreCase(XAL+KML_POSTAL_CODE)
			|| tag.equalsIgnoreCase(XAL+KML_THOROUGHFARE)	
			|| tag.equalsIgnoreCase(KML_EXTENDED_DATA)
			|| tag.equalsIgnoreCase(KML_DATA)		
		) {
			
			// Tags in this list close on a line of their own with indentation; any other tag
			// closes directly after its text on the same line.
			s += SimpleText.repeat(T, tagDepth)+"</"+tag+">";

		} else {
			
			s += "</"+tag+">";
			
		}
		
		return s;
			
	}
	
	/**
	 *  This method is called recursively to build a hierarchy
	 * 	of placemarks and folders starting at the current level
	 *  defined by the parent id.
	 *  
	 *  Folders are stored in a database with a parent
	 *  id, this allows for us to work on one level at a time
	 * 	recursively.
	 *  
	 *  The export (string builder) variable keeps track of the XML string of the placemark(s)
	 * 
	 *  @param context
	 *  @param mParent
	 */
	private void createEntries(Context context, int mParent) {
		
		FolderDatabase fdb;
		int thisFolder = mParent;
		
		fdb = new FolderDatabase(context);
		// At every level, folders are written before placemarks, and each folder is followed depth
		// first by its own contents. The database is closed before recursing, so only one folder
		// handle is open at a time.
		List<Folder> mFolders = fdb.getAllFoldersByParent(thisFolder);
		fdb.close();
		
		debug.log("Read " + mFolders.size() + " folders from db.");

		if( mFolders.size() > 0 ) {
			
		    for (int i = 0; i < mFolders.size(); i++) {

		    	//start folder object
		    	debug.log("Adding folder: <"+mFolders.get(i).getName()+">");			
				export.append(openTag(KML_FOLDER)+N);			
				export.append(openTag(KML_NAME));
				export.append(TextUtils.htmlEncode(mFolders.get(i).getName()));
				export.append(closeTag(KML_NAME)+N);
				export.append(openTag(KML_DESCRIPTION));
				export.append(TextUtils.htmlEncode(mFolders.get(i).getDescription()));
				export.append(closeTag(KML_DESCRIPTION)+N);
				
		    	createEntries(context, mFolders.get(i).getId());
		    	
		    	//end folder object
		    	export.append(closeTag(KML_FOLDER)+N);

		    }
		}
		
		//process placemarks
		PlacemarkDatabase pdb = new PlacemarkDatabase(context);
		// mParent is -1 for the top level, as with the folder lookup above.
		List<Placemark> mPlacemarks = pdb.getAllPlacemarksByFolder(mParent);

		// close placemark database
		pdb.close();
	
		debug.log("Read " + mPlacemarks.size() + " Placemark from db.");
	    
		if( mPlacemarks.size() > 0 ) {
			
		    for (int r = 0; r < mPlacemarks.size(); r++) {

		    	debug.log("Adding Placemark: <"+mPlacemarks.get(r).getName()+">");
		    	
				// add placemark
		    	export.append(appendPlacemark(mPlacemarks.get(r)));

		    }
		}
		
		
	}
	 
	/**
	 * Builds the <Placemark> element text for a single placemark.
	 * @param placemark
	 */
	private String appendPlacemark(Placemark placemark) {
		
		StringBuilder sb = new StringBuilder("");
		
		// All indentation comes from the shared tagDepth, so the result depends on the depth at
		// the time of the call; exportPlacemark raises it by one through the Document tag first.
		sb.append(openTag(KML_PLACEMARK)+N); 					// placemark
		// Name and description are always written, even when they are empty.
		sb.append(openTag(KML_NAME));					// name
		// TextUtils.htmlEncode escapes &, <, > and quotes, so stored text cannot end the element
		// early or break the markup.
		sb.append(TextUtils.htmlEncode(placemark.getName()));
		sb.append(closeTag(KML_NAME)+N);						
		sb.append(openTag(KML_SNIPPET));				// snippet
		sb.append(TextUtils.htmlEncode(placemark.getSnippet()));
		sb.append(closeTag(KML_SNIPPET)+N);
		sb.append(openTag(KML_DESCRIPTION)); 			// description
		sb.append(TextUtils.htmlEncode(placemark.getMemo()));
		sb.append(closeTag(KML_DESCRIPTION)+N);					
		sb.append(openTag(KML_POINT)+N); 						// point
		sb.append(openTag(KML_COORDINATES)); 			// coordinates
		sb.append(placemark.getLongitude()+",");
		sb.append(placemark.getLatitude());	
		// With no altitude, the pair "lon,lat" is written, which import reads through its two-part
		// branch.
		if (placemark.getAltitude().length()>0) {
			sb.append(","+placemark.getAltitude());
		}
		sb.append(closeTag(KML_COORDINATES)+N);					
		sb.append(closeTag(KML_POINT)+N);						
		// The address is nested Country > AdministrativeArea > Locality, with Thoroughfare and
		// PostalCode inside Locality. Import matches these names at any depth, so the nesting is
		// not needed to read them back.
		sb.append(openTag(XAL+KML_ADDRESS_DETAILS)+N); 			// addressDetails
		sb.append(openTag(XAL+KML_COUNTRY)+N); 					// country
		
		sb.append(openTag(XAL+KML_COUNTRY_NAME));	// country name
		sb.append(TextUtils.htmlEncode(placemark.getCountryName()));
		sb.append(closeTag(XAL+KML_COUNTRY_NAME)+N);	
		
		sb.append(openTag(XAL+KML_COUNTRY_NAME_CODE));	// country code
		sb.append(TextUtils.htmlEncode(placemark.getCountryCode()));
		sb.append(closeTag(XAL+KML_COUNTRY_NAME_CODE)+N);					
		
		sb.append(openTag(XAL+KML_ADMINISTRATIVE_AREA)+N); 	// administrative area
		sb.append(openTag(XAL+KML_ADMINISTRATIVE_AREA_NAME));
		sb.append(TextUtils.htmlEncode(placemark.getState()));
		sb.append(closeTag(XAL+KML_ADMINISTRATIVE_AREA_NAME)+N);					
		sb.append(openTag(XAL+KML_LOCALITY)+N); 				// locality
		sb.append(openTag(XAL+KML_LOCALITY_NAME));			// locality name
		sb.append(TextUtils.htmlEncode(placemark.getCity()));
		sb.append(closeTag(XAL+KML_LOCALITY_NAME)+N);					
		sb.append(openTag(XAL+KML_THOROUGHFARE)+N); 			// street
		sb.append(openTag(XAL+KML_THOROUGHFARE_NUMBER));		// street number
		sb.append(TextUtils.htmlEncode(placemark.getStreetNumber()));
		sb.append(closeTag(XAL+KML_THOROUGHFARE_NUMBER)+N);					
		sb.append(openTag(XAL+KML_THOROUGHFARE_NAME));		// street name
		sb.append(TextUtils.htmlEncode(placemark.getStreetName()));
		sb.append(closeTag(XAL+KML_THOROUGHFARE_NAME)+N);							
		sb.append(closeTag(XAL+KML_THOROUGHFARE)+N);
		sb.append(openTag(XAL+KML_POSTAL_CODE)+N); 			// postal code
		sb.append(openTag(XAL+KML_POSTAL_CODE_NUMBER));	// postal code number
		sb.append(TextUtils.htmlEncode(placemark.getPostalCode()));
		sb.append(closeTag(XAL+KML_POSTAL_CODE_NUMBER)+N);	
		sb.append(closeTag(XAL+KML_POSTAL_CODE)+N);						
		sb.append(closeTag(XAL+KML_LOCALITY)+N);
		sb.append(closeTag(XAL+KML_ADMINISTRATIVE_AREA)+N);	
		sb.append(closeTag(XAL+KML_COUNTRY)+N);	
		sb.append(closeTag(XAL+KML_ADDRESS_DETAILS)+N);					
		// Only the phone and extension slots go to ExtendedData. On import, their Data name values
		// route back to the same setters.
		sb.append(openTag(KML_EXTENDED_DATA)+N);	
		sb.append(openTagAttr(KML_DATA, KML_NAME, KML_DATA_ATTR_PHONE_1)+N);					
		sb.append(openTag(KML_VALUE));
		sb.append(TextUtils.htmlEncode(placemark.getPhone1()));
		sb.append(closeTag(KML_VALUE)+N);					
		sb.append(closeTag(KML_DATA)+N);					
		sb.append(openTagAttr(KML_DATA, KML_NAME, KML_DATA_ATTR_EXTENSION_1)+N);					
		sb.append(openTag(KML_VALUE));
		sb.append(TextUtils.htmlEncode(placemark.getExtension1()));
		sb.append(closeTag(KML_VALUE)+N);					
		sb.append(closeTag(KML_DATA)+N);
		sb.append(openTagAttr(KML_DATA, KML_NAME, KML_DATA_ATTR_PHONE_2)+N);					
		sb.append(openTag(KML_VALUE));
		sb.append(TextUtils.htmlEncode(placemark.getPhone2()));
		sb.append(closeTag(KML_VALUE)+N);					
		sb.append(closeTag(KML_DATA)+N);					
		sb.append(openTagAttr(KML_DATA, KML_NAME, KML_DATA_ATTR_EXTENSION_2)+N);					
		sb.append(openTag(KML_VALUE));
		sb.append(TextUtils.htmlEncode(placemark.getExtension2()));
		sb.append(closeTag(KML_VALUE)+N);					
		sb.append(closeTag(KML_DATA)+N);
		sb.append(closeTag(KML_EXTENDED_DATA)+N);
		sb.append(closeTag(KML_PLACEMARK)+N);
		
		return sb.toString();
		
	}
	
}
