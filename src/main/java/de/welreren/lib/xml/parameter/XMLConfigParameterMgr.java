/*
 * Manages a parameter file. readParameters decodes the file through a shared decoder, using this
 * object as the factory. createEncodableObject then hands each element to the factory registered
 * for its name. commitParameters rebuilds the root's children from the registered subtree roots,
 * writes the root to the file and then notifies listeners. The file and the root element must be
 * set before reading or committing.
 */
package de.welreren.lib.xml.parameter;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.IEncodableObjectFactory;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.encoding.XMLDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLConfigParameterMgr implements IEncodableObjectFactory {
	/**
	 * Maps element names to factories; only the first registration for a name is kept.
	 */
	private final Map factories = new HashMap();
	
	private final List subtreeRootElements = new ArrayList();
	private EOParameterSetRoot rootElement;
	
	private final List listeners = new ArrayList();
	
	private static XMLDecoder decoder = new XMLDecoder();
	
	private File parameterFile;
	
	public void setParameterFile(File f) {
		this.parameterFile = f;
	}
	
	/**
	 * When the name is already registered, returns false and keeps the existing factory.
	 */
	public boolean registerEncodableObjectFactory(String elementName, IEncodableObjectFactory factory) {
		if(factories.containsKey(elementName))
			return false;
		
		factories.put(elementName, factory);
		return true;
	}
	
	public void addSubtreeRootElement(EOParameterSet subTreeRootElement) {
		if (!this.subtreeRootElements.contains(subTreeRootElement))
			this.subtreeRootElements.add(subTreeRootElement);
	}
	
	/**
	 * Returns the first registered subtree whose tag equals the name, or null when none matches.
	 */
	public EOParameterSet getSubtree(String rootElementName) {
		for (int i = 0; i < this.subtreeRootElements.size(); i++) {
			EOParameterSet eo = (EOParameterSet)subtreeRootElements.get(i);
			if(eo.getTag().equals(rootElementName))
				return eo;
		}
		
		return null;
	}
	
	public void setRootElement(EOParameterSetRoot rootElement) {
		this.rootElement = rootElement;
	}
	
	public EOParameterSetRoot getRootElement() {
		return this.rootElement;
	}
	
	public void readParameters() throws FileNotFoundException, EXDecoderException {
		BufferedInputStream b_in = null;
		try {
			b_in = new BufferedInputStream(new FileInputStream(this.parameterFile));
		} catch (FileNotFoundException e) {
			throw e;
		}
		// The decoder is static and shared by all managers, so decoding is serialized on it.
		synchronized (decoder) {
			decoder.decodeXML(b_in, this, true);
		}
	}	
	
	/**
	 * Writes the parameters to the parameter file and notifies the listeners.
	 * 
	 */
	public void commitParameters() throws IOException {
		writeParameters();
		// Runs only if the write did not throw, so listeners are not told about a failed write.
		parametersChanged();
	}
	
	private void writeParameters() throws IOException {
		// Clears children left from a previous read or commit, then re-adds the subtree roots in
		// registration order.
		rootElement.detachChildNodes();
		for (int i = 0; i < subtreeRootElements.size(); i++) {
			EOParameterSet pset = (EOParameterSet)this.subtreeRootElements.get(i);
			rootElement.addChild(pset);
		}
		
		// FileOutputStream replaces the existing file contents before encoding starts.
		BufferedOutputStream b_out = new BufferedOutputStream(new FileOutputStream(this.parameterFile));
		try {
			synchronized (this) {
				rootElement.writeToXMLStream(b_out, false);
			}
		} catch (EXEncoderException e) {
			// An encoder failure is rethrown as an IOException whose message names the target
			// file.
			IOException newIOException = e.toNewIOException("Unable to write Parameters to file "+this.parameterFile);
			throw newIOException;
		} finally {
			// The stream is closed whether encoding succeeded or failed.
			b_out.close();
		}
	}
	
	private void parametersChanged() {
		// Listeners are called in the order they were added, so one added twice is called twice.
		for(int i = 0; i < this.listeners.size(); i++) {
			((XMLParameterChangeListenerIF)this.listeners.get(i)).parametersChanged();
		}
	}
	
	public void addParameterChangedListener(XMLParameterChangeListenerIF listener) {
		this.listeners.add(listener);
	}
		
	public void removeParameterChangedListener(XMLParameterChangeListenerIF listener) {
		// Removes only the first matching registration of the listener.
		this.listeners.remove(listener);
	}

	/**
	 * The factory receives the same element name and context that the decoder supplied.
	 */
	public EncodableObjectBase createEncodableObject(String elementName, XMLContext context) throws EXDecoderException {
		if(this.factories.containsKey(elementName)) {
			IEncodableObjectFactory factory = (IEncodableObjectFactory)this.factories.get(elementName);
			return factory.createEncodableObject(elementName, context);
		} else {
			// elements without a registered factory are ignored
			return null;
		}
	}
}
