package de.welreren.lib.util.incrementalsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Typing a search criterion into the incremental search: results, narrowing, changed input and the history.
 */
class IncrementalSearchProcessorTest {

	/**
	 * Results come from the search thread. The queue hands them over and the 10 s poll fails the
	 * test rather than letting it hang.
	 */
	private final BlockingQueue<Collection<?>> results = new LinkedBlockingQueue<>();

	private Collection<?> nextResult() throws InterruptedException {
		final Collection<?> result = this.results.poll(10, TimeUnit.SECONDS);
		assertNotNull(result, "no search result delivered");
		return result;
	}

	@Test
	void searchResultsFollowTheCriterionAndTheInput() throws Exception {
		// The history holds 2, so only the two latest criteria are kept.
		final IncrementalSearchProcessor<String> search = new IncrementalSearchProcessor<>(this.results::add, "test",
				SearchStringNormalizer::normalizeString, 2, new JavaStdRegexSearch(), Thread.NORM_PRIORITY);
		search.setNewSearchInput(List.of("Apple", "Banana", "Cherry (red)", "Mango"), null);
		// Before any criterion the result is the shared SEARCH_RESULT_ALL instance, hence
		// assertSame.
		assertSame(ISearchCallback.SEARCH_RESULT_ALL, nextResult());

		// Matching ignores case.
		search.updateSearchCriterion("AN");
		assertEquals(Set.of("Banana", "Mango"), nextResult());
		// The bracket is matched as plain text, and the spaces around it do not stop the match.
		search.updateSearchCriterion(" (red ");
		assertEquals(Set.of("Cherry (red)"), nextResult());

		// the input changes while a search is in effect
		search.updateDeltas(List.of("Red Berry (red)", "Orange"), null, List.of("Mango"));
		// Mango drops out and the added item is matched against the criterion already in effect.
		assertEquals(Set.of("Cherry (red)", "Red Berry (red)"), nextResult());

		// most recent first, as many earlier searches as the history holds
		assertEquals(List.of(" (red ", "AN"), search.getQueryHistory());

		// an earlier search is taken from the history and has followed the changed input too
		search.updateSearchCriterion("an");
		// Orange, added after "AN" was searched, is found too.
		assertEquals(Set.of("Banana", "Orange"), nextResult());
		search.updateSearchCriterion("ana");
		assertEquals(Set.of("Banana"), nextResult());
		assertEquals(List.of("ana", "an"), search.getQueryHistory());

		search.dispose();
		// Once disposed, every update throws.
		assertThrows(SearchProcessorIsDisposedException.class, () -> search.updateSearchCriterion("x"));
	}
}
