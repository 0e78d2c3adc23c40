/*
 * Fronts two worker threads for a client talking to one server: login, snoop, disconnect and
 * notification-enquiry work goes to a ControlAndUpdateEnquiryThread, while general requests and
 * file uploads and downloads go to a WorkloadTransmissionThread. Each public method forwards to
 * one of the two and returns its job handle unchanged. The control thread receives a reference to
 * this processor. The package-private delegation method lets Fetch and LoginPhase2 requests be
 * placed on the workload thread's queue.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.client.PSCApplicationIdentifier;
import de.welreren.psc.client.PSCClientLicenseInfo;
import de.welreren.psc.client.communication.IDataTransferRequestJob;
import de.welreren.psc.client.communication.IRequestJob;
import de.welreren.psc.client.communication.ISnoopRequestJob;
import de.welreren.psc.client.communication.PSCAuthenticator;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;

import java.io.File;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.List;

public class RequestTransmissionAndUpdateEnquiryProcessor {
    
    private final WorkloadTransmissionThread workloadTransmissionThread;
    private final ControlAndUpdateEnquiryThread controlAndUpdateEnquiryThread;

    public RequestTransmissionAndUpdateEnquiryProcessor(
            String serverName, 
            URL serverURL,
            int updateNotificationEnquiryIntervalInMillisecs,
            PSCAbstractMessageDataFactory messageDataFactory,
            INotificationEnquiryResponseConsumer notificationConsumer) {
        // The control thread is built first because the workload thread's constructor takes it as
        // an argument. It also receives this object, so if it calls back during construction,
        // workloadTransmissionThread is still unassigned.
        this.controlAndUpdateEnquiryThread = new ControlAndUpdateEnquiryThread(this, serverName, serverURL, updateNotificationEnquiryIntervalInMillisecs, messageDataFactory, notificationConsumer);
        this.workloadTransmissionThread = new WorkloadTransmissionThread(serverName, messageDataFactory, this.controlAndUpdateEnquiryThread);
    }
    
    /**
     * Call once, when the processor is no longer needed. Later charge calls go to threads that
     * have already been asked to stop.
     */
    public void shutdownAndFreeResources() {
        this.workloadTransmissionThread.stopProcessor();
        this.controlAndUpdateEnquiryThread.stopProcessor();
    }

    
    /*
     * Public API: Requests to ControlAndUpdateEnquiryThread
     */
    
    public IRequestJob chargeLoginRequest(
            PSCApplicationIdentifier applicationIdentifier,
            PSCClientLicenseInfo clientLicenseInfo,
            PasswordAuthentication passwordAuthentication,
            PSCAuthenticator.RequestorInfo requestorInfo,
            String username,
            String password2) {
        // password2 is passed through unchanged alongside passwordAuthentication. The returned job
        // is the control thread's handle for following the login.
        return this.controlAndUpdateEnquiryThread.chargeLoginRequest(applicationIdentifier, clientLicenseInfo, passwordAuthentication, requestorInfo, username, password2);
    }
    
    public ISnoopRequestJob chargeSnoopRequest() {
        return this.controlAndUpdateEnquiryThread.chargeSnoopRequest();
    }
    
    public IRequestJob chargeDisconnectRequest() {
        return this.controlAndUpdateEnquiryThread.chargeDisconnectRequest();
    }
    
    
    /*
     * Public API: Requests to WorkloadTransmissionThread
     */
    
    public IRequestJob chargeRequest(EOClientRequest clientRequest) {
        return this.workloadTransmissionThread.chargeRequest(clientRequest);
    }
    
    /**
     * Charges a request delegated by the ControlAndUpdateEnquiryThread to the WorkloadTransmissionThread.
     * Only "Fetch" and "LoginPhase2" requests are expected here.
     */
    StepAbstractStandardRequestJob chargeControlProcessorDelegatedRequestJob(EOClientRequest clientRequest) {
        // These checks run only when assertions are enabled with -ea. Without them, any request
        // sub-ID is forwarded. The method keeps the narrower StepAbstractStandardRequestJob type
        // that the workload thread's chargeRequest returns, which the public chargeRequest widens
        // to IRequestJob.
        assert clientRequest.getReqSubID().equals("Fetch") || 
        clientRequest.getReqSubID().equals("LoginPhase2");

        return this.workloadTransmissionThread.chargeRequest(clientRequest);
    }
    
    /**
     * Both lists are handed to the workload thread as given; no pairing or size check happens
     * here.
     */
    public IDataTransferRequestJob chargeFileUploadRequest(List<String> fileRepIDs, List<File> files) {
        return this.workloadTransmissionThread.chargeFileUploadRequest(fileRepIDs, files);
    }

    public IDataTransferRequestJob chargeFileDownloadRequest(List<String> fileRepIDs, List<File> files) {
        return this.workloadTransmissionThread.chargeFileDownloadRequest(fileRepIDs, files);
    }
    
    
    /*
     * Public API: Configuration changes.
     */
    public void updateServerURL(URL serverURL) {
        this.controlAndUpdateEnquiryThread.updateServerURL(serverURL);
    }

    /*
     * Public API: Configuration changes.
     */
    public void setNotificationEnquiryInterval(long interval) {
        // The interval is a long here, while the constructor takes an int in milliseconds. The
        // value is forwarded without conversion.
        this.controlAndUpdateEnquiryThread.updateNotificationEnquiryInterval(interval);
    }

    /*
     * Public API: Stop NotificationEnquiry.
     */
    public void stopNotificationEnquiry() {
        // This pauses only the periodic enquiry. It is separate from shutdownAndFreeResources and
        // can be undone with startNotificationEnquiry.
        this.controlAndUpdateEnquiryThread.stopNotificationEnquiry();
    }
    
    /*
     * Public API: Resume NotificationEnquiry.
     */
    public void startNotificationEnquiry() {
        this.controlAndUpdateEnquiryThread.startNotificationEnquiry();
    }
    
    /**
     * Callback supplied at construction and handed to the control thread. It receives the request
     * job of a notification enquiry response.
     */
    public interface INotificationEnquiryResponseConsumer {
        public void processNotificationEnquiryResponse(IRequestJob requestJob);
    }

}
