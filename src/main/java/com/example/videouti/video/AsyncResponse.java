/*
 * One-method callback interface that hands a boolean success flag to its implementer.
 */
package com.example.videouti.video;

public interface AsyncResponse {
    void onDataReceivedSuccess(boolean success);

}
