// Stand-in for the OpenTok Android SDK's Stream (com.opentok.android): only the members the app calls.
// A stream is what a connected Session publishes; the other sessions of the same session id receive it.
// See stubs/README.md.
package com.opentok.android;

public class Stream {
    private final Connection connection;
    private final Publisher publisher;

    Stream(Connection connection, Publisher publisher) {
        this.connection = connection;
        this.publisher = publisher;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Whether its publisher sends audio now. */
    public boolean hasAudio() {
        return publisher.publishAudio;
    }

    /** Whether its publisher sends video now. */
    public boolean hasVideo() {
        return publisher.publishVideo;
    }
}
