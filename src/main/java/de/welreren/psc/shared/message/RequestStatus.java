package de.welreren.psc.shared.message;

/**
 * Processing state of a request as the server reports it in the segment header; the constant names
 * are the values on the wire.
 */
public enum RequestStatus {
	ReceivingRequestData,
	WaitingForProcessor,
	InProgress,
	ResponseDataAvailable,
	FailedDueToInternalServerError,
	Historic
}
