/*
 * Builds a set of compatibility constraints from the children of one XML element, acting as the
 * handler the XML decoder calls for child elements and for the element's end. Feature and plugin
 * constraint children are collected in document order while parsing, and endElement turns them
 * into maps keyed by each child's id attribute.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import com.velrevia.lib.codec.xml.EXXMLDecodingFailed;
import com.velrevia.lib.codec.xml.IXMLElementWO;
import com.velrevia.lib.codec.xml.XMLAttribute;
import com.velrevia.lib.codec.xml.XMLAttributeName;
import com.velrevia.lib.codec.xml.XMLElementName;
import com.velrevia.lib.codec.xml.XMLProcessingInstruction;
import com.velrevia.lib.java.collections.IList_;
import com.velrevia.lib.java.maps.IMap_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompatibilityConstraints implements IXMLElementWO {

	private ArrayList<FeatureConstraint> featureConstraintsList = new ArrayList<FeatureConstraint>();
	/**
	 * Null until endElement runs, so getFeatureConstraints and getPluginConstraints return null
	 * before then.
	 */
	private HashMap<String, FeatureConstraint> featureConstraints = null;

	private ArrayList<PluginConstraint> pluginConstraintsList = new ArrayList<PluginConstraint>();
	private HashMap<String, PluginConstraint> pluginConstraints = null;

	public Map<String, FeatureConstraint> getFeatureConstraints() {
		return featureConstraints;
	}

	public Map<String, PluginConstraint> getPluginConstraints() {
		return pluginConstraints;
	}

	public void characters(String characters) throws EXXMLDecodingFailed {
		// ignore characters
	}

	/**
	 * Each recognised child is both recorded and returned as the handler for its own content; any
	 * other element name gets a null handler.
	 */
	public IXMLElementWO createChildElement(XMLElementName elementName, IList_<XMLAttribute> attributes) throws EXXMLDecodingFailed {
		IXMLElementWO childElement = null;

		IMap_<XMLAttributeName, XMLAttribute> attributeMap = XMLAttribute.createAttributeMap(attributes);

		if (FeatureConstraint.XML_ELEMENT_NAME.equals(elementName.getElementName())) {
			FeatureConstraint featureConstraint = new FeatureConstraint(attributeMap);
			featureConstraintsList.add(featureConstraint);
			childElement = featureConstraint;
		}

		if (PluginConstraint.XML_ELEMENT_NAME.equals(elementName.getElementName())) {
			PluginConstraint pluginConstraint = new PluginConstraint(attributeMap);
			pluginConstraintsList.add(pluginConstraint);
			childElement = pluginConstraint;
		}

		return childElement;
	}

	public void endElement() throws EXXMLDecodingFailed {
		// When two constraints share an id, the one read last wins because later puts overwrite
		// earlier ones. The lists are dropped afterwards and only the maps remain.
		this.featureConstraints = new HashMap<String, FeatureConstraint>();
		for (FeatureConstraint fc : this.featureConstraintsList) {
			featureConstraints.put(fc.getId(), fc);
		}
		this.featureConstraintsList = null;
		this.pluginConstraints = new HashMap<String, PluginConstraint>();
		for (PluginConstraint pc : this.pluginConstraintsList) {
			pluginConstraints.put(pc.getId(), pc);
		}
		this.pluginConstraintsList = null;
	}

	public void processingInstruction(XMLProcessingInstruction processingInstruction) throws EXXMLDecodingFailed {
		// ignore processing instructions
	}

}
