/*
 * Wraps one child object so that cast hands it to the processor's processChild callback.
 */
package de.welreren.lib.xml.encoding;

public class ChildOfEO <ChildType extends EncodableObjectBase> extends AbstractContentOrChildOfEO<ChildType> {
	private final ChildType child;

	public ChildOfEO(final ChildType child) {
		this.child = child;
	}

	@Override
	public void cast(final IContentOrChildOfEOCastProcessor<ChildType> processor) throws EXEncoderException {
		processor.processChild(child);
	}
}
