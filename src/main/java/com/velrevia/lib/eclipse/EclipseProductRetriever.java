package com.velrevia.lib.eclipse;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Tells the id of the running Eclipse product.
 */
public class EclipseProductRetriever {

	/**
	 * Thrown when no Eclipse product is defined, for example in a plain OSGi or IDE launch.
	 */
	public static class UnableToRetrieveEclipseProduct extends Exception {

		private static final long serialVersionUID = 1L;

		public UnableToRetrieveEclipseProduct(final String message) {
			super(message);
		}
	}

	private EclipseProductRetriever() {
	}

	/**
	 * @return the id of the running product, else the system property <code>eclipse.product</code>
	 * @throws UnableToRetrieveEclipseProduct if no product is defined
	 */
	public static String getEclipseProduct() throws UnableToRetrieveEclipseProduct {
		if (Platform.isRunning()) {
			final IProduct product = Platform.getProduct();
			if (product != null && product.getId() != null) {
				return product.getId();
			}
		}
		final String productID = System.getProperty("eclipse.product"); //$NON-NLS-1$
		if (productID != null) {
			return productID;
		}
		throw new UnableToRetrieveEclipseProduct("No Eclipse product is defined."); //$NON-NLS-1$
	}
}
