/*
 * Writes a week container holding two day containers element by element, then reads it back
 * through two chained processors that record every event they receive. The writer needs a strict
 * order: a sub container is begun, its children are written, and it is ended before the next one
 * is begun, with the outer end last. On reading, the outer processor gets each day only after that
 * day's own events.
 */
package de.welreren.lib.xml.encoding.sequential.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.MessageDataFactoryForBasicEOs;
import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.lib.xml.encoding.sequential.write.EOContainerBodyWriter;
import de.welreren.lib.xml.encoding.sequential.write.EOContainerWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A container of containers written element by element and read back element by element.
 */
class EOConcatenatingContainerReaderTest {

	/**
	 * Builds a processor that adds a line for each begin, element and end, prefixed by the given
	 * name, to the shared event list.
	 */
	private static <C extends EncodableObjectBase, E extends EncodableObjectBase> IEOContainerProcessor<C, E> recorder(
			final String name, final List<String> events) {
		return new IEOContainerProcessor<C, E>() {
			@Override
			public void beginContainer(final C emptyContainer) {
				// Only lists are used as containers in this test, so the cast holds.
				events.add(name + " begin " + ((EOList<?>) emptyContainer).getRole());
			}

			@Override
			public void processEO(final E encodableObject) {
				// Day elements are values; week elements are the day lists themselves.
				if (encodableObject instanceof EOValue) {
					events.add(name + " " + ((EOValue) encodableObject).getValue());
				} else {
					final EOList<?> list = (EOList<?>) encodableObject;
					events.add(name + " " + list.getRole() + " with " + list.size());
				}
			}

			@Override
			public void endContainer() {
				events.add(name + " end");
			}
		};
	}

	@Test
	void nestedContainersAreWrittenAndReadSequentially() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final EOContainerWriter<EOList<EncodableObjectBase>, EOList<EncodableObjectBase>> week =
				new EOContainerWriter<>(new EOList<>("week"), out, true);
		final EOContainerBodyWriter<EOList<EncodableObjectBase>, EncodableObjectBase> monday = week.beginSubContainer(new EOList<>("mon"));
		monday.writeChildToXML(new EOValue("a"));
		monday.writeChildToXML(new EOValue("b"));
		monday.end();
		final EOContainerBodyWriter<EOList<EncodableObjectBase>, EncodableObjectBase> tuesday = week.beginSubContainer(new EOList<>("tue"));
		tuesday.writeChildToXML(new EOValue("c"));
		tuesday.end();
		week.end();

		final List<String> events = new ArrayList<>();
		final EOConcatenatingContainerReader<EOList<EncodableObjectBase>, EOList<EncodableObjectBase>> weekReader =
				new EOConcatenatingContainerReader<>(recorder("week", events));
		// The day reader is chained under the week reader, so reading from it drives both
		// processors.
		final EOConcatenatingContainerReader<EOList<EncodableObjectBase>, EOValue> dayReader =
				weekReader.createChildProcessor(recorder("day", events));
		dayReader.readContainer(new ByteArrayInputStream(out.toByteArray()), new XMLDecoder(), MessageDataFactoryForBasicEOs.getDefault());

		// Each day list reaches the week processor with 0 elements, because its children were
		// already handed to the day processor one by one.
		assertEquals(List.of(
				"week begin week",
				"day begin mon", "day a", "day b", "day end", "week mon with 0",
				"day begin tue", "day c", "day end", "week tue with 0",
				"week end"), events);
	}
}
