/*
 * Immutable carrier of four link values, returned unchanged through the ILink getters.
 */
package de.welreren.lib.svg;

public class SVGLinkExchange implements ILink {
	private final String href; // URL
	private final String title;
	private final String show;
	private final String target; 

	/**
	 * All four values must be non-null, so callers of the getters never receive null.
	 */
	public SVGLinkExchange(final String href, final String title, final String show, final String target) {
		assert href != null;
		assert title != null;
		assert show != null; 
		assert target != null;
		this.href = href;
		this.title = title;
		this.show = show;
		this.target = target;
	}
	
	public String getHRef() {
		return this.href;
	}

	public String getTitle() {
		return this.title;
	}

	public String getShow() {
		return this.show;
	}

	public String getTarget() {
		return this.target;
	}
}
