// Stand-in for the OpenTok Android SDK's Connection (com.opentok.android, not served by any registry this
// project reaches): only the members the app calls. One connection is made per Session.connect; the app
// tells its own signals from the other side's by comparing it with Session.getConnection(). See
// stubs/README.md.
package com.opentok.android;

import java.util.UUID;

public class Connection {
    private final String connectionId = UUID.randomUUID().toString();

    Connection() {
    }

    public String getConnectionId() {
        return connectionId;
    }
}
