package de.welreren.lib.svg;

import com.velrevia.lib.geometry.TransformationAffiliate;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

/**
 * Writes a g element whose desc holds the element name, type ID and element ID. Children are
 * written between the start and end tags.
 */
public class SVGGroup extends SVGAbstractConverter {
	
	// Structure of a Group:
	/*
	 * <g class="de.welreren.bci.graphparts.networkgraph.NodeFigureModel">
	 * 			<desc> MethodMLGraphPartNodeImpl, '_2', 'METHODML_NODE_ITEM' </desc>
	 * 			<svg> ... </svg>
	 * 			<svg> ... </svg>
	 * 				 ...    
	 * 			<svg> ... </svg>
	 * 		</g>
	 * */
	
	private final String elementName;
	private final String elementTypeID;
	private final String elementID;
	private final String classID;
	private final TransformationAffiliate optionalTransformation; 
	
	/**
	 * Creates a new SVGGroup object with the name of the class of the application-specific-element and the element itself
	 * in a desc-tag, the unique identifier of this class and an optional transformation-matrix.
	 *  
	 * @param elementName
	 * @param elementTypeID
	 * @param elementID
	 * @param classID
	 * @param optionalTransformation
	 */
	public SVGGroup(String elementName, String elementTypeID, String elementID, String classID, TransformationAffiliate optionalTransformation) {
		this.elementName = elementName;
		this.elementTypeID = elementTypeID;
		this.elementID = elementID;
		this.classID = classID;
		this.optionalTransformation = optionalTransformation;
	}

	public void writeToXML(EncodableObjectBase.WriteContext writeContext, int indention) throws EXEncoderException {
	}
	

	/**
	 * Must be paired with writeToXMLEndTag at the same indention. The desc is indented one level
	 * deeper.
	 */
	public void writeToXMLStartTag(EncodableObjectBase.WriteContext writeContext, int indention) throws EXEncoderException {
		EOSVGG svgG = new EOSVGG();
		svgG.setClassID(classID);
		
		if(optionalTransformation != null){
			// The six values follow SVG matrix(a,b,c,d,e,f) order: M11, M21, M12, M22, Dx, Dy.
			// Without a transformation, no transform is set.
			svgG.setTransform("matrix(" + Double.toString(optionalTransformation.getM11()) + "," + Double.toString(optionalTransformation.getM21()) + "," + Double.toString(optionalTransformation.getM12()) + "," + Double.toString(optionalTransformation.getM22()) + "," + Double.toString(optionalTransformation.getDx()) + "," + Double.toString(optionalTransformation.getDy()) + ")");
		}
		
		EOSVGDesc svgDesc = new EOSVGDesc();
		// For example, name N, type T and ID 7 give "N, T, 7".
		String descValue = this.elementName + ", " + this.elementTypeID + ", " + this.elementID;
		svgDesc.setDescValue(descValue);
		
		// Write the opening g-element
		svgG.writeSplittedToXMLOpenElement(writeContext, indention, false);
		
		// Write the desc-element
		svgDesc.writeXMLBody(writeContext, indention+1);
	}
	
	public void writeToXMLEndTag(EncodableObjectBase.WriteContext writeContext, int indention) throws EXEncoderException {
		// Close g-Element:
		EOSVGG svgG = new EOSVGG();
		svgG.writeSplittedToXMLCloseElement(writeContext, indention, false);
	}

}
