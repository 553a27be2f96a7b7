package com.ebay.app.abTesting.firebase.model;

/**
 * The configuration of a test that is not configured: off, with no channel id and no label.
 */
public class DefaultFirebaseTestConfig extends FirebaseTestConfig {
    public DefaultFirebaseTestConfig() {
        status = TestStatus.OFF;
        channelId = "";
        abLabel = "";
    }
}
