/*
 * Writes a parameter set into a file with one manager and reads it back into fresh objects with a
 * second manager. Each manager is wired to a root element and a server list subtree whose
 * factories hand back those same instances, so decoding fills them in place. A commit notifies the
 * registered change listeners, and a later commit replaces the earlier content of the file.
 */
package de.welreren.lib.xml.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.welreren.lib.xml.encoding.EXEncoderException;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A parameter file written by one manager and read back by another, as the client does with its parameter file.
 */
class XMLConfigParameterMgrTest {

	/**
	 * Root element with no attributes of its own: nothing is written for it, and every attribute
	 * read from XML is refused.
	 */
	private static final class Root extends EOParameterSetRoot {
		Root() {
			super("Params");
		}

		@Override
		protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
			// no attributes
		}

		@Override
		protected boolean setAttributeFromXML(final String name, final String value) {
			return false;
		}
	}

	/**
	 * The file, root and factories must be set before reading or committing.
	 */
	private static XMLConfigParameterMgr manager(final File file, final EOParameterSetList servers) {
		final XMLConfigParameterMgr mgr = new XMLConfigParameterMgr();
		final Root root = new Root();
		mgr.setParameterFile(file);
		mgr.setRootElement(root);
		// The factories return the existing root and list rather than new objects, so what is
		// decoded lands in the objects the test holds.
		mgr.registerEncodableObjectFactory(root.getTag(), (name, context) -> root);
		mgr.registerEncodableObjectFactory(servers.getTag(), (name, context) -> servers);
		mgr.registerEncodableObjectFactory(EOParameter.XML_NAME, (name, context) -> new EOParameter(context));
		mgr.addSubtreeRootElement(servers);
		return mgr;
	}

	@Test
	void parametersAreWrittenAndReadBackAndListenersAreTold(@TempDir final File dir) throws Exception {
		final File file = new File(dir, "client.xml");
		final EOParameterSetList servers = new EOParameterSetList("Servers");
		final XMLConfigParameterMgr writer = manager(file, servers);
		final AtomicInteger told = new AtomicInteger();
		final XMLParameterChangeListenerIF listener = told::incrementAndGet;
		writer.addParameterChangedListener(listener);
		// The host value holds XML special characters, so it also has to survive escaping on the
		// way through the file.
		final List<EOParameter> written = List.of(new EOParameter("host", "a&b <c>"), new EOParameter("port", "8080"));
		servers.setNewElements(written);

		writer.commitParameters();
		// One commit notifies the listener once.
		assertEquals(1, told.get());

		final EOParameterSetList serversRead = new EOParameterSetList("Servers");
		final XMLConfigParameterMgr reader = manager(file, serversRead);
		reader.readParameters();
		assertEquals(written, serversRead.getArrayList());
		// The subtree is found by its tag and is the very list that was registered.
		assertSame(serversRead, reader.getSubtree("Servers"));

		// a second commit rewrites the file instead of adding the subtree again
		servers.setNewElements(List.of(new EOParameter("port", "9090")));
		writer.removeParameterChangedListener(listener);
		writer.commitParameters();
		// The count stays at 1 because the listener was removed before this commit.
		assertEquals(1, told.get());
		final EOParameterSetList serversReread = new EOParameterSetList("Servers");
		manager(file, serversReread).readParameters();
		assertEquals(List.of(new EOParameter("port", "9090")), serversReread.getArrayList());
	}
}
