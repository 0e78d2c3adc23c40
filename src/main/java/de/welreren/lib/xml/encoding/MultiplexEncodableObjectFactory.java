/*
 * Combines several factories into one by asking them in list order and returning the first result
 * that is not null. It returns null when every factory declines or the list is empty. An
 * EXDecoderException from any factory ends the search at once.
 */
package de.welreren.lib.xml.encoding;

import com.velrevia.lib.codec.EXDecoderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MultiplexEncodableObjectFactory implements IEncodableObjectFactory {
	
	private final List<IEncodableObjectFactory> eoFactories;

	public MultiplexEncodableObjectFactory(final IEncodableObjectFactory... eoFactories_) {
		// Copies the arguments, so later changes to the caller's array or collection do not change
		// the search order.
		this.eoFactories = new ArrayList<IEncodableObjectFactory>(Arrays.asList(eoFactories_));
	}

	public MultiplexEncodableObjectFactory(final Collection<IEncodableObjectFactory> eoFactories_) {
		this.eoFactories = new ArrayList<IEncodableObjectFactory>(eoFactories_);
	}

	public EncodableObjectBase createEncodableObject(final String name, final XMLContext context)
			throws EXDecoderException {
		for (final IEncodableObjectFactory eoFactory : this.eoFactories) {
			final EncodableObjectBase eo = eoFactory.createEncodableObject(name, context);

			if (eo != null) {
				return eo;
			}
		}

		return null;
	}

}
