package de.welreren.psc.shared.message;

/**
 * Relative file paths. The mandatory and recommended sets use the same file names in separate
 * folders, and the message of the day sits at the top level.
 */
public interface IEclipseClientUpdateConstants {
	/** file-path for the mandatory compatibility constraints file */
	public final static String MandatoryCompatibilityConstraintsFilepath = "mandatory/compatibilityconstraints.xml"; 
	/** file-path for the mandatory html-message file */	
	public final static String MandatoryCompatibilityConstraintsHtmlMessageFilepath = "mandatory/message.html"; 
	
	/** file-path for the recommended compatibility constraints file */
	public final static String RecommendedCompatibilityConstraintsFilepath = "recommended/compatibilityconstraints.xml"; 
	/** file-path for the recommended html-message file */	
	public final static String RecommendedCompatibilityConstraintsHtmlMessageFilepath = "recommended/message.html"; 
	
	/** file-path for the message of the day html-message file */
	public final static String MessageOfTheDayHtmlMessageFilepath = "message.html"; 
	
}
