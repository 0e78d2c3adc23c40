/*
 * Holds a file type string and a map from module ID to integer version, and writes and reads them
 * as XML under the element name "moduleversions". The XMLContext constructor starts empty and is
 * filled as the decoder hands children to addChildFromXML. writeChildrenToXML emits the same two
 * kinds of child, an EOString tagged with the file-type role and one EOInteger per module whose
 * role is the module ID, so both values round-trip. The two comparison methods run on one instance
 * with another as argument, and check only the modules present in the argument.
 */
package de.welreren.psc.shared.message;

import com.velrevia.lib.java.Assert;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.primitiveTypes.EOInteger;
import de.welreren.lib.xml.primitiveTypes.EOString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class EOVersionFileContent extends EOEncodableObject {
	
	/**
	 * Element name passed to the base class by both constructors.
	 */
	public static final String XML_NAME="moduleversions";
	/**
	 * Role that marks the one string child carrying the file type, keeping it apart from version
	 * children, whose roles are module IDs.
	 */
	private static final String ROLE_FILETYPE="file-type";
	
	/**
	 * Keys are module IDs and values are version numbers; the keys are also the roles of the
	 * EOInteger children in XML.
	 */
	private final Map<String, Integer> moduleVersions; //contains VERSIONS
	/**
	 * Null until given by the constructor or read from a file-type child; stays null if the XML
	 * has none.
	 */
	private String fileType;
	
	public EOVersionFileContent(String fileType, Map<String, Integer> moduleVersions) {
		super(XML_NAME);
		Assert.checkArgumentBeeingNotNull(moduleVersions);
		Assert.checkArgumentBeeingNotNull(fileType);
		this.fileType=fileType;
		// The caller's map is copied, so its later changes don't reach this object and the put
		// methods never alter it.
		this.moduleVersions=new HashMap<String, Integer>(moduleVersions);
	}
	
	public EOVersionFileContent(XMLContext xmlContext) {
		super(XML_NAME, xmlContext);
		// Empty state that decoding fills through addChildFromXML.
		this.fileType=null;
		this.moduleVersions=new HashMap<String, Integer>();
	}
	
	public String getFileType() {
		return this.fileType;
	}
	
	public void clearVersions() {
		this.moduleVersions.clear();
	}
	
	public void putVersion(String key, Integer versionNr) {
		this.moduleVersions.put(key, versionNr);
	}
	
	public void putAllVersions(EOVersionFileContent versionInformation) {
		// Entries of the argument overwrite ones with the same module ID; all others are kept.
		this.moduleVersions.putAll(versionInformation.moduleVersions);
	}
	
	public Integer getVersion(String key) {
		// Null for a module ID that has no entry.
		return this.moduleVersions.get(key);
	}
	
	/**
	 * returns true only if every module found in the data ('versionsFoundInData')
	 * is known to this program and its version is not newer than the program's version
	 */
	public boolean isDataFormatOlderThanThis(EOVersionFileContent versionsFoundInData) {
		final Map<String, Integer> programModuleVersions=this.moduleVersions;
		final Map<String, Integer> dataModuleVersions=versionsFoundInData.moduleVersions;
		
		boolean isSupported=true;
		Iterator<Entry<String, Integer>> dataModuleVersionsIterator=dataModuleVersions.entrySet().iterator();
		// Only modules in the data are checked, modules known only to the program are ignored, and
		// empty data gives true; the loop runs on after a mismatch but the result stays false.
		while (dataModuleVersionsIterator.hasNext()) {
			Entry<String, Integer> dataModuleVersion=dataModuleVersionsIterator.next();
			String currentModuleID=dataModuleVersion.getKey();
			Integer currentDataModuleVersion=dataModuleVersion.getValue();
	
			Integer currentProgramModuleVersion=programModuleVersions.get(currentModuleID);
			if (currentProgramModuleVersion==null) {
				isSupported=false;
			}else{
				int currentDataModuleVersionAsInt=currentDataModuleVersion.intValue();
				int currentProgramModuleVersionInt=currentProgramModuleVersion.intValue();
				
				// Example: with program {a=3}, data {a=2} or {a=3} stays true, while {a=4} or
				// {b=1} gives false.
				if (currentDataModuleVersionAsInt > currentProgramModuleVersionInt) {
					isSupported=false;
				}
			}
		}
		return isSupported;
	}
	
	/**
	 * Same walk as isDataFormatOlderThanThis but demands equal versions: data {a=3} against
	 * program {a=3, b=5} gives true because b is absent from the data, while {a=2} gives false.
	 */
	public boolean isDataFormatTheSameAsThis(EOVersionFileContent versionsFoundInData) {
		final Map<String, Integer> programModuleVersions=this.moduleVersions;
		final Map<String, Integer> dataModuleVersions=versionsFoundInData.moduleVersions;
		
		boolean isSupported=true;
		Iterator<Entry<String, Integer>> dataModuleVersionsIterator=dataModuleVersions.entrySet().iterator();
		while (dataModuleVersionsIterator.hasNext()) {
			Entry<String, Integer> dataModuleVersion=dataModuleVersionsIterator.next();
			String currentModuleID=dataModuleVersion.getKey();
			Integer currentDataModuleVersion=dataModuleVersion.getValue();
	
			Integer currentProgramModuleVersion=programModuleVersions.get(currentModuleID);
			if (currentProgramModuleVersion==null) {
				isSupported=false;
			}else{
				int currentDataModuleVersionAsInt=currentDataModuleVersion.intValue();
				int currentProgramModuleVersionInt=currentProgramModuleVersion.intValue();
				
				if (currentDataModuleVersionAsInt != currentProgramModuleVersionInt) {
					isSupported=false;
				}
			}
		}
		return isSupported;
	}

	@Override
	protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
		//no attributes
	}

	@Override
	protected boolean hasChildren() {
		// Empty only with no versions and no file type, the state right after the XMLContext
		// constructor.
		if (this.moduleVersions.size()<=0 && this.fileType==null) {
			return false;
		}else{
			return true;
		}
	}

	@Override
	protected boolean setAttributeFromXML(String name, String value) {
		return false;
	}

	@Override
	protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
		EOString eoString;
		// The file type is written first, and only when set.
		if (this.fileType!=null) {
			eoString = new EOString(this.fileType, ROLE_FILETYPE);
			eoString.writeXMLBody(writeContext, depth);
		}
		
		// One integer child per module; HashMap iteration order decides their sequence, so it is
		// not fixed between writes.
		Iterator<Entry<String, Integer>> moduleVersionsIterator=this.moduleVersions.entrySet().iterator();
		while (moduleVersionsIterator.hasNext()) {
			Entry<String, Integer> entry=moduleVersionsIterator.next();
			EOInteger eoInteger = new EOInteger(entry.getValue(), entry.getKey());
			eoInteger.writeXMLBody(writeContext, depth);
		}
	}

	@Override
	protected boolean addChildFromXML(EncodableObjectBase newChild) {
		// An integer child of any role is taken as a version, its role becoming the module ID; a
		// later child with the same role replaces the earlier value.
		if (newChild instanceof EOInteger) {
			EOInteger eoInteger=(EOInteger) newChild;
			
			this.moduleVersions.put(eoInteger.getRole(), eoInteger.getInteger());
			
			return true;
		} else if (newChild instanceof EOString) {
			EOString eoString=(EOString) newChild;
			
			// String children with any other role are refused by returning false.
			if (ROLE_FILETYPE.equals(eoString.getRole())) {
				this.fileType=eoString.getString();
				return true;
			}else{
				return false;
			}
		} else {
			return false;
		}
	}
	
}
