/*
 * Wraps one piece of text so that cast hands it to the processor's processContent callback, the
 * text counterpart of ChildOfEO.
 */
package de.welreren.lib.xml.encoding;

public class ContentOfEO <ChildType extends EncodableObjectBase> extends AbstractContentOrChildOfEO<ChildType> {

	private final String content;

	public ContentOfEO(final String content) {
		this.content = content;
	}

	@Override
	public void cast(final IContentOrChildOfEOCastProcessor<ChildType> processor) throws EXEncoderException {
		processor.processContent(content);
	}
}
