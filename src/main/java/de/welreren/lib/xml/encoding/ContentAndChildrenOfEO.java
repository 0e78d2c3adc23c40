/*
 * Keeps text content and child objects in one list in the order they are added, so forEach replays
 * them interleaved exactly as received. Separate flags record whether any text or any child was
 * ever added; nothing removes entries, so each flag stays true once set.
 */
package de.welreren.lib.xml.encoding;

import java.util.ArrayList;
import java.util.List;

public class ContentAndChildrenOfEO <ChildType extends EncodableObjectBase> implements IContentAndChildrenOfEO<ChildType >{
	private final List<IContentOrChildOfEO<ChildType>> contentAndChildren = new ArrayList<IContentOrChildOfEO<ChildType>>();
	private boolean hasContent = false;
	private boolean hasChildren = false;

	@Override
	public void addContent(final String content) {
		// Empty text is skipped, so it takes no slot in the list and leaves hasContent false.
		if (content.length()>0){
			final IContentOrChildOfEO<ChildType> contentOrChild = new ContentOfEO<ChildType>(content);
			contentAndChildren.add(contentOrChild);

			hasContent = true;
		}
	}

	@Override
	public void addChild(final ChildType child) {
		final IContentOrChildOfEO<ChildType> contentOrChild = new ChildOfEO<ChildType>(child);
		contentAndChildren.add(contentOrChild);

		hasChildren = true;
	}

	@Override
	public void forEach(final IContentOrChildOfEOCastProcessor<ChildType> processor) throws EXEncoderException {
		// Each entry calls back the matching processor method, so the processor sees text and
		// children in their original order.
		for (final IContentOrChildOfEO<ChildType> contentOrChild : contentAndChildren){
			contentOrChild.cast(processor);
		}
	}

	@Override
	public boolean hasContent() {
		return hasContent;
	}

	@Override
	public boolean hasChildren() {
		return hasChildren;
	}

}
