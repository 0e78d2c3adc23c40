/*
 * Runs incremental text searches over a changing set of domain objects on one dedicated daemon
 * worker thread. Public methods never touch search state directly: they queue Runnable steps under
 * the object's monitor. The run loop takes these steps one at a time and runs each outside the
 * lock. Between requests it debounces keystrokes, sets up the active search and feeds it input in
 * delta packets of at most 200 objects. Finished searches are kept in a bounded history and reused
 * as starting sets for longer queries, and input changes are broadcast to the active search and to
 * every kept search. Results go to the callback once the active search has consumed all its
 * packets.
 */
package de.welreren.lib.util.incrementalsearch;

import com.velrevia.lib.concurrent.Future;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class IncrementalSearchProcessor <DT> implements Runnable {
	
	private static final String               EMPTY_SEARCH_CRITERION             = "";
	
	private static final String               THREAD_NAME                        = "IncrementalSearchProcessor";
	/**
	 * Quiet period after the last keystroke before a search is set up; a keystroke at t=1000
	 * starts its search only once the clock passes 1100.
	 */
	private static final long                 SEARCH_START_DELAY                 = 100;               // in ms
	/**
	 * Upper bound on adds plus mods per packet, so one loop step never matches more than this many
	 * objects and queued requests are served in between.
	 */
	private static final int                  MAX_DELTA_PACKET_SIZE              = 200;
	
	private static final ILogger logger = Logger.getLogger(IncrementalSearchProcessor.class);
	
	private ISearchAlgorithm              searchAlgorithm;
	private ISearchCallback               callback;
	private ISearchStringGenerator<DT>    searchStringGenerator;
	private Collection<ISearchHistoryListener>
		searchHistoryListeners;
	
	
	
	/**
	 * Capacity of outdatedSearches; trimming keeps one slot free for the active search when it is
	 * pushed into the history.
	 */
	private int                           outdatedSearchesHistorySize;
	
	/**
	 * Request queue guarded by this object's monitor; it is filled by caller threads and drained
	 * in FIFO order by the worker.
	 */
	private LinkedList<Runnable>          asynchronouslyDeliveredRequests;
	private boolean                       searchProcessorIsDisposed;
	private boolean                       searchProcessorMainLoopStopped;
	
	private String								  storedKeystrokes;			//if null, no new input to be processed
	/**
	 * Time at which the latest keystroke request was created on the caller thread, not when it was
	 * applied.
	 */
	private long                          lastKeystrokeUpdate;
	
	/**
	 * Search currently being computed or shown; it is always served before any outdated search.
	 */
	private Search<DT>                    effectiveSearch;
	/**
	 * Becomes true once the active search has consumed all its packets; only such a search enters
	 * the history list or is pushed into outdatedSearches.
	 */
	private boolean                       effectiveSearchEverCompleted;
	/**
	 * Kept searches, most recent first because the active search is added with addFirst; they
	 * still receive input deltas so they stay reusable.
	 */
	private LinkedList<Search<DT>>        outdatedSearches;
	private ArrayList<String>			  searchHistory;
	
	/**
	 * All current input objects, used as the full starting set for searches that cannot build on a
	 * narrower result.
	 */
	private HashSet<SearchableObject<DT>> cummulatedSearchInput;
	/**
	 * Packets broadcast to every search, in the order they arrived; the worker walks this list to
	 * decide which outdated search to advance next.
	 */
	private List<DeltaPacket<DT>>         regularSearchInputDeltaPacketArrivalOrder;
	/**
	 * Same packets as the arrival list, held in a set for fast membership tests when choosing an
	 * outdated search.
	 */
	private Set<DeltaPacket<DT>>          regularSearchInputDeltaPacketsToBeProcessed;
	
	/**
	 * Used after a wait so the loop re-evaluates its conditions without doing any work.
	 */
	private final Runnable                stepNOP                            = new Runnable () { public void run() { }};
	/**
	 * Runs on the worker; it drops all references and sets the flag that ends the run loop after
	 * this step returns.
	 */
	private final Runnable                stepDisposeSearchProcessor         = new Runnable () {
		public void run() {
			searchAlgorithm = null;
			callback = null;
			searchStringGenerator = null;
			searchHistoryListeners = null;
			outdatedSearchesHistorySize = 0;
			asynchronouslyDeliveredRequests = null;
			resetSearchInputRelatedStateOfSearchProcessor ();
			
			searchProcessorMainLoopStopped = true;
		}
	};

	/**
	 * Creates the processor and starts its daemon worker thread.
	 * @param callback receives search results - must not be null
	 */
	public IncrementalSearchProcessor (ISearchCallback callback, String threadName, 
			ISearchStringGenerator<DT> searchStringGenerator, int historySize, ISearchAlgorithm algorithm, int threadPriority) {
		// Checks only fire when assertions are enabled; otherwise null arguments are stored as
		// given.
		assert (callback != null) : "callback must not be null";
		assert (algorithm != null) : "algorithm must not be null";
		assert (searchStringGenerator != null) : "searchStringGenerator must not be null";
		
		searchAlgorithm       = algorithm;
		this.callback         = callback;
		this.searchStringGenerator = searchStringGenerator;
		searchHistoryListeners = new ArrayList<ISearchHistoryListener>();
		outdatedSearchesHistorySize = historySize;
		asynchronouslyDeliveredRequests     = new LinkedList<Runnable>();
		searchProcessorIsDisposed = false;
		searchProcessorMainLoopStopped = false;
		
		// Search state starts empty, so the worker idles in wait() until setNewSearchInput
		// delivers input.
		resetSearchInputRelatedStateOfSearchProcessor ();
		
		// The thread starts last, so every field it reads in run() is already initialised.
		Thread t = new Thread(this, THREAD_NAME + " -- " + threadName) ;
		// Daemon status keeps this worker from holding the JVM open after the application's other
		// threads end.
		t.setDaemon(true);
		t.setPriority(threadPriority);
		t.start();
	}
	
	/**
	 * Clears everything derived from the current input and queries; callers must rebuild the
	 * collections before any search step runs.
	 */
	private void resetSearchInputRelatedStateOfSearchProcessor () {
		storedKeystrokes         = null;
		lastKeystrokeUpdate      = 0;
		effectiveSearch          = null;
		effectiveSearchEverCompleted = false;
		outdatedSearches         = null;
		searchHistory			 = null;
		cummulatedSearchInput    = null;
		
		regularSearchInputDeltaPacketArrivalOrder  = null;
		regularSearchInputDeltaPacketsToBeProcessed = null;
	}
	
	/**
	 * Chooses the next step under the lock, then runs it unlocked so callers can keep queueing
	 * requests while a packet is matched.
	 */
	public void run () {
		while (!searchProcessorMainLoopStopped) {
			Runnable nextStep = null;
			
			synchronized (this) {
				// The dispose step is run without being removed; it nulls the queue and stops the
				// loop, so no further request is taken.
				if (!asynchronouslyDeliveredRequests.isEmpty() && asynchronouslyDeliveredRequests.getFirst() == stepDisposeSearchProcessor) {
					nextStep = stepDisposeSearchProcessor;
				} else if (!asynchronouslyDeliveredRequests.isEmpty()) {
					nextStep = asynchronouslyDeliveredRequests.removeFirst();					
				} else if (storedKeystrokes != null && lastKeystrokeUpdate + SEARCH_START_DELAY < System.currentTimeMillis()) {
					nextStep = new StepSetupNewSearch(storedKeystrokes);
					// Cleared before the step runs, so a keystroke stored later starts its own
					// debounce.
					storedKeystrokes = null;
				} else if ((effectiveSearch != null && effectiveSearch.getUnconsideredSearchInputDeltaPackets() != null && !effectiveSearch.getUnconsideredSearchInputDeltaPackets().isEmpty()) || 
						   areThereOudatedSearchesWhichNeedProcessing() ||
						   (regularSearchInputDeltaPacketArrivalOrder != null && !regularSearchInputDeltaPacketArrivalOrder.isEmpty()) ||
						   (regularSearchInputDeltaPacketsToBeProcessed != null && !regularSearchInputDeltaPacketsToBeProcessed.isEmpty())) {
					nextStep = stepProcessDeltaPacket;
				} else {
					if (storedKeystrokes != null) {
						// Example: lastKeystrokeUpdate 1000 at time 1040 gives 60 ms; notifyAll
						// from a new request can end the wait early.
						long remaingWaitTime = lastKeystrokeUpdate + SEARCH_START_DELAY - System.currentTimeMillis();
						if (remaingWaitTime > 0) {
							try { wait(remaingWaitTime); } catch (InterruptedException e) {}
						}
					} else {
						try { wait(); } catch (InterruptedException e) {}
					}

					// After any wait the loop runs a no-op and re-checks, because the wake-up may
					// come from a new request or from the timer.
					nextStep = stepNOP;
				}
			}
			try {
				nextStep.run();
			} catch (Throwable throwable) {
				logger.error("IncrementalSearchProcessor: An Exception was encountered.", throwable);
			}
		}
	}
	
	/**
	 * Returns true as soon as one kept search still has unconsidered packets; without any kept
	 * searches it returns false.
	 */
	private boolean areThereOudatedSearchesWhichNeedProcessing () {
		boolean processingNeeded = false;
		
		if (outdatedSearches != null) {
			ListIterator<Search<DT>> it = outdatedSearches.listIterator();
			
			while (!processingNeeded && it.hasNext()) {
				Search<DT> outdatedSearch = it.next();
				if (! outdatedSearch.getUnconsideredSearchInputDeltaPackets().isEmpty()) {
					processingNeeded = true;
				}
			}
		}
		
		return processingNeeded;
	}
	
	/**
	 * Example: 450 adds and no mods exceed 200, giving packets of 200, 200 and 50 adds, then one
	 * packet with all deletions if present. With 150 adds and 50 mods the total is 200, so a
	 * single packet carries adds, mods and deletions together. Even empty or null inputs yield one
	 * packet, because 0 is within the limit.
	 */
	private static <DT> LinkedList<DeltaPacket<DT>> splitIntoDeltaPackets (Collection<SearchableObject<DT>> addedSOs, Collection<SearchableObject<DT>> modifiedSOs, Collection<SearchableObject<DT>> deletedSOs) {
		LinkedList<DeltaPacket<DT>> listOfDeltaPackets = new LinkedList<DeltaPacket<DT>>();

		int nrAddedSOs    = (addedSOs == null)    ? 0 : addedSOs.size();
		int nrModifiedSOs = (modifiedSOs == null) ? 0 : modifiedSOs.size();
		
		if (nrAddedSOs + nrModifiedSOs <= MAX_DELTA_PACKET_SIZE) {
			listOfDeltaPackets .add(new DeltaPacket<DT> (addedSOs, modifiedSOs, deletedSOs));
		} else {
			
			if (addedSOs != null) {
				Iterator<SearchableObject<DT>> addedSOsIt = addedSOs.iterator();
				while (addedSOsIt.hasNext()) {
					Collection<SearchableObject<DT>> newDPadds = new ArrayList<SearchableObject<DT>> (MAX_DELTA_PACKET_SIZE);
					
					for (int i = 0; i < MAX_DELTA_PACKET_SIZE && addedSOsIt.hasNext(); i++) {
						newDPadds.add(addedSOsIt.next());
					}
					
					listOfDeltaPackets.add(new DeltaPacket<DT>(newDPadds, null, null));
				}
			}
			
			if (modifiedSOs != null) {
				Iterator<SearchableObject<DT>> modifiedSOsIt = modifiedSOs.iterator();
				while (modifiedSOsIt.hasNext()) {
					Collection<SearchableObject<DT>> newDPmods = new ArrayList<SearchableObject<DT>> (MAX_DELTA_PACKET_SIZE);
					
					for (int i = 0; i < MAX_DELTA_PACKET_SIZE && modifiedSOsIt.hasNext(); i++) {
						newDPmods.add(modifiedSOsIt.next());
					}
					
					listOfDeltaPackets.add(new DeltaPacket<DT> (null, newDPmods, null));
				}
			}
			
			if (deletedSOs != null) {
				listOfDeltaPackets.add(new DeltaPacket<DT> (null,null,deletedSOs));
			}
		}
		
		return listOfDeltaPackets;
	}
	
	/**
	 * Gives the same packet objects to the active search, each kept search and both regular
	 * collections; later identity and set checks depend on this sharing.
	 */
	void scheduleDeltaPacketsInAllDeltaLists (List<DeltaPacket<DT>> deltaPacketList) {
		effectiveSearch.getUnconsideredSearchInputDeltaPackets().addAll(deltaPacketList);
		ListIterator<Search<DT>> outdatedSearchesIterator = outdatedSearches.listIterator();
		while (outdatedSearchesIterator.hasNext()) {
			Search<DT> outdatedSearch = outdatedSearchesIterator.next();
			
			outdatedSearch.getUnconsideredSearchInputDeltaPackets().addAll(deltaPacketList);
		}
		regularSearchInputDeltaPacketArrivalOrder.addAll(deltaPacketList);
		regularSearchInputDeltaPacketsToBeProcessed.addAll(deltaPacketList);
	}

	/**
	 * The list holds the active query first, only after it completed once, then the kept queries
	 * from most recent to oldest.
	 */
	private void updateSearchHistory() {
		ArrayList<String> oldSearchHistory = searchHistory;
		ArrayList<String> newSearchHistory = new ArrayList<String>();
		
		if(effectiveSearch != null && effectiveSearchEverCompleted)
			newSearchHistory.add(effectiveSearch.getPlainQueryString());
		
		if (outdatedSearches != null) {
			Iterator <Search<DT>>outdatedSearchesIt = outdatedSearches.iterator();
			while (outdatedSearchesIt.hasNext()) {
				Search<DT> outdatedSearch = outdatedSearchesIt.next();
				
				newSearchHistory.add(outdatedSearch.getPlainQueryString());
			}
		}
		
		// Listeners hear only real changes: a rebuilt list equal to the previous one, e.g.
		// ["abc","ab"] twice, triggers no call.
		if ((oldSearchHistory == null || !oldSearchHistory.equals(newSearchHistory)) && searchHistoryListeners != null) {
			Iterator<ISearchHistoryListener> searchHistoryListenerIt = searchHistoryListeners.iterator();
			while (searchHistoryListenerIt.hasNext()) {
				ISearchHistoryListener searchHistoryListener = searchHistoryListenerIt.next();
				searchHistoryListener.searchHistoryChanged(newSearchHistory);
			}
		}
		searchHistory = newSearchHistory;
	}
	
	/**
	 * notifyAll wakes the worker from either wait() or wait(timeout) in run().
	 */
	private synchronized void queueNewRequest (Runnable newRequest) throws SearchProcessorIsDisposedException {
		if (searchProcessorIsDisposed) {
			throw new SearchProcessorIsDisposedException();
		} else {
			asynchronouslyDeliveredRequests.add(newRequest);
			notifyAll();
		}
	}
	
	public void setNewSearchInput (Collection<DT> searchInput, List<String> queryStrings) throws SearchProcessorIsDisposedException {
		assert searchInput != null;
		
		List<String> queries;
		// A null or empty query list is replaced by one empty criterion, so the step always has a
		// first query for the active search.
		if (queryStrings != null && !queryStrings.isEmpty())
			queries = queryStrings;
		else {
			queries = new ArrayList<String>();
			queries.add(EMPTY_SEARCH_CRITERION);
		}
		
		Runnable newRequest = new StepNewSearchInput (searchInput, queries);
		queueNewRequest (newRequest);
	}
	
	
	/**
	 * Replaces the whole input: the first query becomes the active search and the others are kept,
	 * each normalized query at most once.
	 */
	class StepNewSearchInput implements Runnable {

		private final Collection<DT>   searchInput;
		private final List<String> queries;
		
		public StepNewSearchInput (Collection<DT> si, List<String> queries) {
			searchInput = si;
			this.queries = queries;
		}
		
		public void run() {
			resetSearchInputRelatedStateOfSearchProcessor ();
			// SearchableObject wrappers go into a HashSet, so objects that compare equal are kept
			// only once.
			cummulatedSearchInput = new HashSet<SearchableObject<DT>>();
			cummulatedSearchInput.addAll(SearchableObject.createSearchableObjects(searchInput));
			
			regularSearchInputDeltaPacketArrivalOrder = new ArrayList<DeltaPacket<DT>>();
			regularSearchInputDeltaPacketsToBeProcessed = new HashSet<DeltaPacket<DT>>();
			Iterator<String> queryIt = queries.iterator();
			// Both searches start without a result set; they are filled only as packets are
			// processed.
			effectiveSearch = new Search <DT>(queryIt.next(),null);
			
			
			outdatedSearches = new LinkedList<Search<DT>>();
			//Add all searches to list unless they are already in execution or already in the outdated list
			while(queryIt.hasNext()) {
				
				boolean addSearch = true;
				
				Search<DT> newOutdatedSearch = new Search<DT> (queryIt.next(),null);
				
				if(newOutdatedSearch.getNormalizedQueryString().equals(effectiveSearch.getPlainQueryString()))
					addSearch = false;
				
					Iterator<Search<DT>> iterator = outdatedSearches.iterator();
					while(iterator.hasNext()){
						Search<DT> search = iterator.next();
						if(search.getNormalizedQueryString().equals(newOutdatedSearch.getNormalizedQueryString()))
							addSearch = false;
					}
					
					if(addSearch)
						outdatedSearches.add(newOutdatedSearch);
			}
			
			// The full input is split into packets and broadcast, so every search, kept ones
			// included, is computed from scratch.
			scheduleDeltaPacketsInAllDeltaLists (splitIntoDeltaPackets(cummulatedSearchInput,null,null));
			// The active search has not completed here, so the history lists only the kept
			// queries.
			updateSearchHistory();
		}
	}
	

	public void updateDeltas (Collection<DT> adds, Collection<DT> mods, Collection<DT> dels) throws SearchProcessorIsDisposedException {
		if (searchProcessorIsDisposed) {
			throw new SearchProcessorIsDisposedException();
		} else {
			// Empty or null collections in all three positions queue nothing at all.
			if ((adds != null && !adds.isEmpty()) || (mods != null && !mods.isEmpty()) || (dels != null && !dels.isEmpty())) {			
				Runnable newRequest = new StepMergeDeliveredDeltaPacket (new DeltaPacket<DT> ((adds != null) ? SearchableObject.createSearchableObjects(adds) : null, (mods != null) ? SearchableObject.createSearchableObjects(mods) : null , (dels != null) ? SearchableObject.createSearchableObjects(dels) : null));
				queueNewRequest (newRequest);
			}
		}
	}
	
	/**
	 * Applies a change set to the cumulative input and then broadcasts it, split into packets, to
	 * every search.
	 */
	class StepMergeDeliveredDeltaPacket implements Runnable {
		private final DeltaPacket<DT> deliveredDeltaPacket;
		
		public StepMergeDeliveredDeltaPacket (DeltaPacket<DT> deliveredDeltaPacket) {
			this.deliveredDeltaPacket = deliveredDeltaPacket;
		}
		
		public void run() {
			assert deliveredDeltaPacket != null;
			
			Collection<SearchableObject<DT>> adds = deliveredDeltaPacket.getAdds();
			if (adds != null) {
				// HashSet.add leaves an existing equal element in place, so removing first makes
				// the set hold the newly delivered instance.
				cummulatedSearchInput.removeAll(adds);
				cummulatedSearchInput.addAll(adds);
			}
			
			
			Collection<SearchableObject<DT>> mods = deliveredDeltaPacket.getMods();
			if (mods != null) {
				cummulatedSearchInput.removeAll(mods);
				cummulatedSearchInput.addAll(mods);
			}
			
			
			Collection<SearchableObject<DT>> dels = deliveredDeltaPacket.getDels();
			if (dels != null) {
				cummulatedSearchInput.removeAll(dels);
			}
			
			
			scheduleDeltaPacketsInAllDeltaLists(splitIntoDeltaPackets(deliveredDeltaPacket.getAdds(), deliveredDeltaPacket.getMods(), deliveredDeltaPacket.getDels()));
		}
	}
	
	/**
	 * A null criterion becomes the empty criterion, which later produces SEARCH_RESULT_ALL.
	 */
	public void updateSearchCriterion (String searchCriterion) throws SearchProcessorIsDisposedException {
		String keystrokes = (searchCriterion == null) ? EMPTY_SEARCH_CRITERION : searchCriterion;

		Runnable newRequest = new StepStoreNewKeystrokes (keystrokes);
		queueNewRequest (newRequest);
	}
		
	class StepStoreNewKeystrokes implements Runnable {
		/**
		 * Timestamp taken on the caller thread at creation, so debouncing measures from the
		 * keystroke, not from when the worker applies it.
		 */
		private final long   newKeystrokeDeliveryTime = System.currentTimeMillis();
		private final String newKeystrokes;

		public StepStoreNewKeystrokes (String newKeystrokes) {
			this.newKeystrokes = newKeystrokes;
		}
		
		/**
		 * Only the latest keystrokes survive; a newer request overwrites these and restarts the
		 * quiet period.
		 */
		public void run () {
			storedKeystrokes    = newKeystrokes;
			
			lastKeystrokeUpdate = newKeystrokeDeliveryTime; 
		}
	}


	/**
	 * Turns debounced keystrokes into the active search, preferring reuse of kept searches over
	 * recomputation.
	 */
	class StepSetupNewSearch implements Runnable {
		private final String newStoredKeystrokes;
		
		public StepSetupNewSearch (String keystrokes) {
			newStoredKeystrokes = keystrokes;
		}
		
		public void run() {
			String normalizedKeystrokes = SearchStringNormalizer.normalizeString(newStoredKeystrokes);
			
			// A query differing only in its plain text, with the same normalized text, keeps the
			// running search and just updates the shown string.
			if (effectiveSearch != null && effectiveSearch.getNormalizedQueryString().equals(normalizedKeystrokes)) {
				effectiveSearch.setPlainQueryString(newStoredKeystrokes);
			} else {
							
				// An unfinished active search is discarded instead of being kept.
				if (effectiveSearchEverCompleted) {
					while(outdatedSearches.size() >= outdatedSearchesHistorySize) {
						assert (outdatedSearches.size() < outdatedSearchesHistorySize);
						outdatedSearches.removeLast();
					}
					outdatedSearches.addFirst(effectiveSearch);
				}
				
				effectiveSearch = null;
				effectiveSearchEverCompleted = false;
				
				//if search is in history ... use this search
				if (effectiveSearch == null) {
					// A kept search with the same normalized query becomes active again, already
					// complete, and leaves the history list.
					Iterator<Search<DT>> outdatedSearchesIt = outdatedSearches.iterator();
					while (effectiveSearch == null && outdatedSearchesIt.hasNext()) {
						Search<DT> outdatedSearch = outdatedSearchesIt.next();
						
						if (normalizedKeystrokes.equals(outdatedSearch.getNormalizedQueryString())) {
							effectiveSearch = outdatedSearch;
							outdatedSearch.setPlainQueryString(newStoredKeystrokes);
							effectiveSearchEverCompleted = true;
							outdatedSearchesIt.remove();
						}
					}
				}
				
				if (effectiveSearch == null) {
					effectiveSearch = new Search<DT> (newStoredKeystrokes,null);
					
					effectiveSearchEverCompleted = false;
					
					// Picks the kept search whose query is contained in the new one and needs the
					// fewest matches; the empty criterion counts the whole input.
					int genericSearchIndex         = -1;
					int genericSearchIndexSNeededMatches  = 0;
					// Runs from oldest to newest with a strict comparison, so ties keep the older
					// search. Example: kept ["ab" with 10 results, "a" with 40] and new "abc": "a"
					// is seen first at 40, then "ab" at 10 replaces it.
					for (int i = outdatedSearches.size() - 1; i >= 0; i--) {
						Search<DT> outdatedSearch = outdatedSearches.get(i);
				
						if (normalizedKeystrokes.indexOf(outdatedSearch.getNormalizedQueryString()) != -1) {
							int outdatedSearchSNeededMatches;
							if(outdatedSearch.getNormalizedQueryString().equals(EMPTY_SEARCH_CRITERION)) {
								outdatedSearchSNeededMatches = cummulatedSearchInput.size();
							} else {
								// The chosen search's current results plus what pendingMatches()
								// reports give the size used to compare candidates.
								outdatedSearchSNeededMatches = outdatedSearch.pendingMatches() + outdatedSearch.getSearchResult().size();
							}
							if (genericSearchIndex == -1 || genericSearchIndexSNeededMatches > outdatedSearchSNeededMatches) {
								genericSearchIndex         = i;
								genericSearchIndexSNeededMatches  = outdatedSearchSNeededMatches;
							}
						}
					}

					
					
					if (genericSearchIndex == -1 || (genericSearchIndex != -1 && outdatedSearches.get(genericSearchIndex).getNormalizedQueryString().equals(EMPTY_SEARCH_CRITERION))) {
						// No narrower outdated search to build on: search the complete input
						effectiveSearch.getUnconsideredSearchInputDeltaPackets().addAll(splitIntoDeltaPackets(cummulatedSearchInput,null,null));
					} else {
						Search<DT> outdatedSearch = outdatedSearches.get(genericSearchIndex);
						// Starts from the base's results and then its still-pending packets, so
						// deltas the base has not yet applied also reach the new search.
						effectiveSearch.getUnconsideredSearchInputDeltaPackets().addAll(splitIntoDeltaPackets(outdatedSearch.getSearchResult(),null,null));
						effectiveSearch.getUnconsideredSearchInputDeltaPackets().addAll(outdatedSearch.getUnconsideredSearchInputDeltaPackets());
					}
				}
				
				// An empty placeholder packet makes the loop run one step for this search, so
				// completion, history update and callback still happen.
				if (effectiveSearch.getUnconsideredSearchInputDeltaPackets().isEmpty()) {
					effectiveSearch.getUnconsideredSearchInputDeltaPackets().add(new DeltaPacket<DT> (null,null,null));
				}
				
				updateSearchHistory();
			}
		}
	}
	
	private final Runnable stepProcessDeltaPacket = new Runnable() {
		public void run() {
			// Only when the active search runs out of packets is it marked complete and its result
			// delivered.
			if (effectiveSearch != null && !effectiveSearch.getUnconsideredSearchInputDeltaPackets().isEmpty()){				
				processNextSearchInputDeltaPacket (effectiveSearch);
				
				if (effectiveSearch.getUnconsideredSearchInputDeltaPackets().isEmpty()) {
					effectiveSearchEverCompleted = true;			
					
					assert (outdatedSearches.size() <= outdatedSearchesHistorySize);
					// Trims the history to capacity minus one, leaving room for this search once
					// the next query pushes it in.
					while(outdatedSearches.size() >= outdatedSearchesHistorySize) {
						outdatedSearches.removeLast();
					}
					
					updateSearchHistory();
					
					// The empty criterion reports every object through a marker instead of a
					// result list.
					if(effectiveSearch.getNormalizedQueryString().equals(EMPTY_SEARCH_CRITERION)) {
						callback.setSearchResult(ISearchCallback.SEARCH_RESULT_ALL);
					} else {
						callback.setSearchResult(SearchableObject.getDomainItems(effectiveSearch.getSearchResult()));
					}
				}
				
			} else if (areThereOudatedSearchesWhichNeedProcessing()) {
				
				Search<DT> selectedOutdatedSearch = null;
				
				ListIterator <Search<DT>> outdatedSearchesIterator = outdatedSearches.listIterator(); 
				while (outdatedSearchesIterator.hasNext()) {
					Search<DT> outdatedSearch = outdatedSearchesIterator.next();
					
					// First choice: the kept search with the most pending packets whose next
					// packet is not a broadcast one still waiting in the regular set.
					if (!outdatedSearch.getUnconsideredSearchInputDeltaPackets().isEmpty() &&        // prefer all searches which still need one or more packets
							!regularSearchInputDeltaPacketsToBeProcessed.contains(outdatedSearch.getUnconsideredSearchInputDeltaPackets().get(0))) { // ...but not those, which just need an inactive packet
						
						if (selectedOutdatedSearch == null || outdatedSearch.getUnconsideredSearchInputDeltaPackets().size() > selectedOutdatedSearch.getUnconsideredSearchInputDeltaPackets().size()) {
							selectedOutdatedSearch = outdatedSearch;
						}
					}				
				}
				
				if (selectedOutdatedSearch == null) {
					// Second choice: walk broadcast packets in arrival order and take the first
					// kept search whose next packet is that packet. Packets no search waits on at
					// its head are dropped from both regular collections.
					Iterator<DeltaPacket<DT>> regularDeltaPacketListIterator = regularSearchInputDeltaPacketArrivalOrder.iterator();
					
					while (selectedOutdatedSearch == null && regularDeltaPacketListIterator.hasNext()) {
						DeltaPacket<DT> regularDeltaPacket = regularDeltaPacketListIterator.next();
						
						
						ListIterator <Search<DT>> outdatedSearchesIterator1 = outdatedSearches.listIterator(); 
						while (selectedOutdatedSearch == null && outdatedSearchesIterator1.hasNext()) {
							Search<DT> outdatedSearch = outdatedSearchesIterator1.next();
							
							if (!outdatedSearch.getUnconsideredSearchInputDeltaPackets().isEmpty() &&
									regularDeltaPacket == outdatedSearch.getUnconsideredSearchInputDeltaPackets().get(0)) {
								selectedOutdatedSearch = outdatedSearch;
							}
						}
						if (selectedOutdatedSearch == null) {
							regularDeltaPacketListIterator.remove();
							regularSearchInputDeltaPacketsToBeProcessed.remove(regularDeltaPacket);
						}
					}
				}
				
				// Fallback: any kept search with pending packets; one exists because
				// areThereOudatedSearchesWhichNeedProcessing returned true.
				if (selectedOutdatedSearch == null) {
					ListIterator <Search<DT>> outdatedSearchesIterator1 = outdatedSearches.listIterator(); 
					while (selectedOutdatedSearch == null && outdatedSearchesIterator1.hasNext()) {
						Search<DT> outdatedSearch = outdatedSearchesIterator1.next();
						
						if (!outdatedSearch.getUnconsideredSearchInputDeltaPackets().isEmpty()) {
							selectedOutdatedSearch = outdatedSearch;
						}
					}
				}
				
				
				processNextSearchInputDeltaPacket(selectedOutdatedSearch);
			} else {
				// With no search pending, leftover regular entries are cleared so the run loop
				// stops selecting this step.
				if (!regularSearchInputDeltaPacketArrivalOrder.isEmpty() || !regularSearchInputDeltaPacketsToBeProcessed.isEmpty()) {
					regularSearchInputDeltaPacketArrivalOrder.clear();
					regularSearchInputDeltaPacketsToBeProcessed.clear();
				} else {
					assert false : "stepProcessDeltaPacket called although no processing needed";
				}
			}
		}
		
		// Consumes the head packet of the given search, computing the algorithm's preprocessed
		// query once and caching it on the search.
		private void processNextSearchInputDeltaPacket (Search<DT> search) {
			assert (search != null);
			
			if (search.getPreprocessedQueryString() == null) {
				search.setPreprocessedQueryString(searchAlgorithm.processString(search.getNormalizedQueryString()));
			}
			
			if (!search.getUnconsideredSearchInputDeltaPackets().isEmpty()) {
				DeltaPacket<DT> currentDeltaPacket = search.getUnconsideredSearchInputDeltaPackets().get(0);
				
				if (search.getNormalizedQueryString().equals(EMPTY_SEARCH_CRITERION)) {
					// The empty criterion keeps no per-object result, since it is reported as
					// SEARCH_RESULT_ALL.
					search.getSearchResult().clear();
				} else {
	
					Collection<SearchableObject<DT>> adds = currentDeltaPacket.getAdds();
					if (adds != null) {
						Iterator<SearchableObject<DT>> addsIt = adds.iterator();
						while (addsIt.hasNext()) {
							SearchableObject<DT> searchableObject = addsIt.next();
							
							if (-1 != searchAlgorithm.matchSubstring(searchableObject.getAndCacheSearchStringRepresentation(searchStringGenerator), search.getNormalizedQueryString(), search.getPreprocessedQueryString())) {
								// Remove then add replaces an equal entry with the new instance
								// instead of keeping the old one.
								search.getSearchResult().remove(searchableObject);
								search.getSearchResult().add(searchableObject);								
							}
						}
					}
					
					
					Collection<SearchableObject<DT>> mods = currentDeltaPacket.getMods();
					if (mods != null) {
						Iterator<SearchableObject<DT>> modsIt = mods.iterator();
						while (modsIt.hasNext()) {
							SearchableObject<DT> searchableObject = modsIt.next();
							
							if (-1 != searchAlgorithm.matchSubstring(searchableObject.getAndCacheSearchStringRepresentation(searchStringGenerator), search.getNormalizedQueryString(), search.getPreprocessedQueryString())) {
								search.getSearchResult().remove(searchableObject);
								search.getSearchResult().add(searchableObject);
							} else {
								// A modified object that no longer matches leaves the result; an
								// added one that does not match is simply skipped.
								search.getSearchResult().remove(searchableObject);
							}
						}
					}
					
					
					Collection<SearchableObject<DT>> dels = currentDeltaPacket.getDels();
					if (dels != null) search.getSearchResult().removeAll(dels);				
				}
				
				// The packet is removed only after it is fully applied, so an exception during
				// matching leaves it at the head.
				search.getUnconsideredSearchInputDeltaPackets().remove(currentDeltaPacket);
			}
		}
	};
	  
	/**
	 * The step is queued before the flag is set, so only this first call succeeds and later
	 * requests throw. Requests queued earlier still run before the worker stops.
	 */
	public synchronized void dispose () throws SearchProcessorIsDisposedException {
		queueNewRequest (stepDisposeSearchProcessor);
		
		searchProcessorIsDisposed = true;
	}

	public List<String> getQueryHistory () throws SearchProcessorIsDisposedException {
		// Blocks the caller until the worker has rebuilt the history and stored it in the one-slot
		// array.
		final Future future = new Future();
		final List[] resultContainer = new List[1];
		
		Runnable newRequest = new Runnable() {
			public void run() {
				updateSearchHistory();
				// Returns the list instance just built; the worker builds a new list on each
				// update instead of changing this one.
				resultContainer[0] = searchHistory;
				future.triggerWaitingThreads();
			}
		};
		
		queueNewRequest (newRequest);
		future.waitUntilTriggered();
		
		return resultContainer[0];
	}
	
	/**
	 * Listener changes go through the queue, so the listener collection is only touched on the
	 * worker thread.
	 */
	public void addSearchHistoryListener(ISearchHistoryListener listener) throws SearchProcessorIsDisposedException {
		final ISearchHistoryListener listenerToBeAdded = listener;
		
		Runnable newRequest = new Runnable() {
			public void run() {
				searchHistoryListeners.add(listenerToBeAdded);
			}
		};
		
		queueNewRequest (newRequest);
	}
	
	/**
	 * Removal is queued like addition, so a history change already queued ahead of it can still
	 * reach this listener.
	 */
	public void removeSearchHistoryListener(ISearchHistoryListener listener) throws SearchProcessorIsDisposedException {
		final ISearchHistoryListener listenerToBeRemoved = listener;
		
		Runnable newRequest = new Runnable() {
			public void run() {
				searchHistoryListeners.remove(listenerToBeRemoved);
			}
		};
		
		queueNewRequest (newRequest);
	}
	
}
