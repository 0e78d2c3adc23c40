package de.welreren.psc.shared.message;

import java.util.HashMap;

/**
 * Kind of a segment exchange request (a standard request or a file transfer); {@link #toString()}
 * is the value in the segment header. Known families are unique instances and may be compared with
 * {@code ==}.
 */
public class RequestFamily {

	private static final HashMap<String, RequestFamily> requestFamilyMap = new HashMap<String, RequestFamily>();

	public static final RequestFamily REQUEST_FAMILY_StandardRequest = new RequestFamily("StandardRequest");
	public static final RequestFamily REQUEST_FAMILY_FileTransfer = new RequestFamily("FileTransfer");

	private final String name;

	private RequestFamily(final String name) {
		assert !requestFamilyMap.containsKey(name);
		assert name != null;
		assert name.length() > 0;
		this.name = name;
		requestFamilyMap.put(name, this);
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static RequestFamily parseRequestFamily(final String name) {
		assert name != null;
		assert name.length() > 0;
		RequestFamily requestFamily = requestFamilyMap.get(name);
		if (requestFamily == null) {
			requestFamily = new RequestFamily(name);
		}
		return requestFamily;
	}
}
