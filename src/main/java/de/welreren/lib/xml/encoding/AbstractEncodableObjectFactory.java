package de.welreren.lib.xml.encoding;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;

/**
 * Maps XML tag names to factories. An unregistered tag yields null rather than an exception.
 */
public abstract class AbstractEncodableObjectFactory implements IEncodableObjectFactory {
	private static final ILogger logger = Logger.getLogger(AbstractEncodableObjectFactory.class);

	public static interface IFactory {
		EncodableObjectBase createEO(XMLContext xmlContext);
	}

    /** Factories for creating encodable objects, keyed by XML tag name.
     * Registering a tag name again keeps the first registered factory.
     */
    private final Hashtable<String,IFactory> eoClassConstructors = new Hashtable<String,IFactory>(50, 0.4F);
    /**
     * Live read-only view of the registered tag names: later registrations show up in it, and
     * callers cannot add or remove through it. With capacity 50 and load factor 0.4, the table
     * above rehashes once it holds more than 20 tags.
     */
    private final Set<String> xmlTagNames = Collections.unmodifiableSet(eoClassConstructors.keySet());

	public Set<String> getXMLTagNames(){
		return xmlTagNames;
	}

	/**
	 * Hashtable rejects null keys and values, so a null xmlName or eoClass throws
	 * NullPointerException here.
	 */
	public void addConstructor(String xmlName, IFactory eoClass){
		try {
			if (!eoClassConstructors.containsKey(xmlName))
				eoClassConstructors.put(xmlName, eoClass);
		}
		catch (SecurityException e) {
			logger.fatal("AbstractEncodableObjectFactory() - SecurityException when setting up message constructors.", e);   //$NON-NLS-1$
		}
	}

	/** Creates an instance of the respective sub-class of <CODE>EncodableObjectBase</CODE>
	 * as specified by <CODE>xmlName</CODE>.
	 * @param xmlName The XML tag of the <CODE>EncodableObjectBase</CODE> to create.
	 * @param xmlContext The XML context passed to the registered factory.
	 * @return A new instance of the instantiation described or <CODE>null</CODE>.
	 * If <CODE>xmlName</CODE> has no constructor registered or the creation fails,
	 * the created object will be <CODE>null</CODE> too.
	 */
	@Override
	public EncodableObjectBase createEncodableObject(String xmlName, XMLContext xmlContext){
		// A null xmlName throws NullPointerException from Hashtable.get rather than counting as
		// unregistered.
		IFactory eoClassConstructor = eoClassConstructors.get(xmlName);

		EncodableObjectBase result = null;
		if (eoClassConstructor != null) {
			// Only SecurityException and IllegalArgumentException become null; other runtime
			// exceptions from the factory propagate. The factory may also return null itself.
			try {
				result = eoClassConstructor.createEO(xmlContext);
			}
			catch (SecurityException e) {
				logger.error("createEncodableObject(name = " + xmlName + ") - Security Exception when creating encodable object. ", e);  //$NON-NLS-1$//$NON-NLS-2$
				result = null;
			}
			catch (IllegalArgumentException e) {
				logger.error("createEncodableObject(name = " + xmlName + ") - IllegalArgumentException when creating encodable object. ", e);  //$NON-NLS-1$//$NON-NLS-2$
				result = null;
			}
		}


		return result;
	}


}
