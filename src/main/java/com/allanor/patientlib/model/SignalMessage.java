/*
 * Holds a message text and a remote flag in private fields; the one-argument constructor marks the
 * message as not remote.
 */
package com.allanor.patientlib.model;

public class SignalMessage {
    private String mMessageText;
    private Boolean remote;

    public SignalMessage(String messageText) {
        mMessageText = messageText;
        remote = false;
    }

    public SignalMessage(String messageText, Boolean remote) {
        mMessageText = messageText;
        this.remote = remote;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public void setMessageText(String mMessageText) {
        this.mMessageText = mMessageText;
    }

    /**
     * Returns a boxed Boolean, which is null if null was passed in, and unboxing it then throws
     * NullPointerException.
     */
    public Boolean isRemote() {
        return remote;
    }

    public void setRemote(Boolean remote) {
        this.remote = remote;
    }
}
