package de.welreren.lib.util.incrementalsearch;

/**
 * Checked exception, so callers must handle or declare it.
 */
public class SearchProcessorIsDisposedException extends Exception {}
