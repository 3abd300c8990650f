/*
 * Callback for handing written message text back to a receiver.
 */
package com.calvovan.features.report_issue;

public interface DataDispatcher {

    void onMessageWritten(String message);
}
