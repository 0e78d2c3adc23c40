/*
 * Configures the client log file from a LogFile parameter set. registerParameterSets makes the XML
 * decoder hand back this manager's own parameterSet for the LogFile tag, so values read from the
 * file land in it. setup then applies the path and size limit to LogFileAppender.
 * constructWithDefaults is the fallback when no file could be read.
 */
package de.welreren.psc.client;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.logging.LoggingInitializer;
import de.welreren.lib.util.LogFileAppender;
import de.welreren.lib.util.Logger;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.parameter.EOParameterSet;
import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

import java.io.File;

public class PSCClientLogMgr implements IEncodableObjectFactory {
	
	protected LoggingParameterSet parameterSet = new LoggingParameterSet();
					
	/**
	 * Creating the manager initialises logging before any configuration is read.
	 */
	public PSCClientLogMgr() {  
		LoggingInitializer.setupLog4j();   
	  
		( Logger.getLogger("PSCClient") ).debug("Created PSC Client"); 
	}

	public void constructWithDefaults(PSCApplicationIdentifier applicationIdentifier) {  
		// The defaults are a Cockpit.log file in the Eclipse workspace root and a 1 MiB (1048576
		// byte) limit, replacing any earlier values.
		parameterSet.setLogFilePath( EclipsePlugin.getWorkspace().getRoot().getLocation().toString() + File.separator + "Cockpit.log");
		parameterSet.setMaxFileLength(1024 * 1024);		
		setup();
	}
	
	public void setup() { 
		File logFile = new File(parameterSet.getLogFilePath()); 

		// A bare relative name such as the default logfile.log has no parent, so no directories
		// are created.
		if (logFile.getParentFile() != null && !logFile.getParentFile().exists())           logFile.getParentFile().mkdirs();           
		
		// Non-positive lengths pass through as 0; for example, -5 becomes 0.
		long maxFileSize = 0; 
		if (parameterSet.getMaxFileLength() > 0)                     maxFileSize = parameterSet.getMaxFileLength(); 
		
		LogFileAppender.setLogFileAttributes(logFile.getAbsolutePath(), maxFileSize); 
		
		( Logger.getLogger("PSCClient") ).debug("Configured Log Mgr"); 
	}
	
	public	void	registerParameterSets(XMLConfigParameterMgr	parameterMgr) {
		parameterMgr.registerEncodableObjectFactory(parameterSet.getTag(), this);
	    
		// Adding the set as a subtree root lets it be read and written within the parameter file.
		parameterMgr.addSubtreeRootElement(parameterSet);		    
	}		
	
	public	EncodableObjectBase	createEncodableObject(String encodableObjectTag, XMLContext context)
	throws EXDecoderException {	
			if (parameterSet.getTag().equals(encodableObjectTag))
				return	parameterSet;

		return	null;
	}
	
	public boolean configurationIsLoadedFromFile() {
		return parameterSet.hasBeenReadFromXMLFile();
	}
	
	public LoggingParameterSet getParameterSet() {
		return parameterSet;
	}

	public static class LoggingParameterSet extends EOParameterSet {
		
		public static String XML_NAME = "LogFile";
		/**
		 * These defaults apply until the file or constructWithDefaults overrides them: a relative
		 * logfile.log and 32768 bytes.
		 */
		private String logFilePath = "logfile.log"; 
		private long maxFileLength = 32768; 
		private static final String ATTR_TAG_LOGFILE_PATH = "logFilePath"; 
		private static final String ATTR_TAG_MAX_FILE_LENTGH = "maxFileLength"; 
		private boolean isReadFromFile = false; 
		
		public LoggingParameterSet(XMLContext xmlContext) {     
			super(XML_NAME, xmlContext); 
		} 
		
		public LoggingParameterSet() {     
			super(XML_NAME); 
		} 
		
		protected void appendAttributesToXML(WriteContext writeContext)       throws EXEncoderException {
			
			appendAttrToXML(writeContext, ATTR_TAG_LOGFILE_PATH, logFilePath);
			appendAttrToXML(writeContext, ATTR_TAG_MAX_FILE_LENTGH, maxFileLength); 
		} 
		
		protected boolean setAttributeFromXML(String name, String value) {     
			boolean knownAttribute = true; 
			
			// The flag is set before the name check, so even an unknown attribute marks the set as
			// read from file.
			isReadFromFile = true; 
			
			// A non-numeric maxFileLength value makes Long.parseLong throw NumberFormatException.
			if (name.equals(ATTR_TAG_LOGFILE_PATH))  
				logFilePath = value; 
			else if (name.equals(ATTR_TAG_MAX_FILE_LENTGH)) 
				maxFileLength = Long.parseLong(value); 
			else         
				knownAttribute = false; 
			
			return knownAttribute; 
		} 
		
		protected boolean hasChildren() {     
			return false; 
		} 
		
		protected void writeChildrenToXML(WriteContext writeContext, int depth)       throws EXEncoderException {
			return;
		} 
		
		protected boolean addChildFromXML(EncodableObjectBase newChild) { 
			return false; 
		} 
		
		/**
		 * Does nothing, so values from an earlier read stay in place.
		 */
		public void reset() { 

		} 
		
		public String getLogFilePath() {     
			return logFilePath; 
		} 
		
		public long getMaxFileLength() {     
			return maxFileLength; 
		} 
		
		public void setLogFilePath(String path) { 
			logFilePath = path;
		} 
		
		public void setMaxFileLength(long length) { 
			maxFileLength = length;  
		} 
		
		public boolean hasBeenReadFromXMLFile() { 
			return isReadFromFile; 
		} 
	}  
}
