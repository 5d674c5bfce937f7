// Stand-in for the OpenTok Android SDK's Session (com.opentok.android, not served by any registry this
// project reaches): only the members the app calls. The video service is not rebuilt: connecting always
// succeeds, and the sessions of one session id that are connected in this process stand for its
// participants. A published stream is received by the others; a signal is delivered to every connected
// session of the id, the sender's own included, with the sender's Connection. Listeners are called on the
// main thread, as the SDK's are. See stubs/README.md.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    /** The connected sessions of each session id. Used on the main thread only. */
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();

    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private Connection connection;
    private Stream stream;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** This side's connection, or null when not connected. */
    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    /** Connects with the token (any token is accepted here); SessionListener.onConnected follows. */
    public void connect(String token) {
        if (connection != null) {
            return;
        }
        connection = new Connection();
        List<Session> others = new ArrayList<>(participants());
        participants().add(this);
        post(() -> sessionListener.onConnected(this));
        for (Session other : others) {
            if (other.stream != null) {
                Stream theirs = other.stream;
                post(() -> sessionListener.onStreamReceived(this, theirs));
            }
        }
    }

    public void disconnect() {
        if (connection == null) {
            return;
        }
        if (stream != null) {
            dropStream();
        }
        participants().remove(this);
        connection = null;
        post(() -> sessionListener.onDisconnected(this));
    }

    /** Publishes the camera: the other participants receive its stream. */
    public void publish(Publisher publisher) {
        if (connection == null || stream != null) {
            return;
        }
        stream = new Stream(connection, publisher);
        Stream mine = stream;
        for (Session other : participants()) {
            if (other != this) {
                other.post(() -> other.sessionListener.onStreamReceived(other, mine));
            }
        }
    }

    public void unpublish(Publisher publisher) {
        if (stream != null) {
            dropStream();
        }
    }

    public void subscribe(Subscriber subscriber) {
        subscriber.setSubscribed(true);
    }

    public void unsubscribe(Subscriber subscriber) {
        subscriber.setSubscribed(false);
    }

    /** Sends a signal of this type to every participant, this one included. */
    public void sendSignal(String type, String data) {
        if (connection == null) {
            throw new IllegalStateException("the session is not connected");
        }
        Connection from = connection;
        for (Session to : participants()) {
            to.handler.post(() -> {
                if (to.connection != null && to.signalListener != null) {
                    to.signalListener.onSignalReceived(to, type, data, from);
                }
            });
        }
    }

    /** Called when the app goes to the background; no media flows here, so nothing is held back. */
    public void onPause() {
    }

    public void onResume() {
    }

    private void dropStream() {
        Stream mine = stream;
        stream = null;
        for (Session other : participants()) {
            if (other != this) {
                other.post(() -> other.sessionListener.onStreamDropped(other, mine));
            }
        }
    }

    private List<Session> participants() {
        return CONNECTED.computeIfAbsent(sessionId, id -> new ArrayList<>());
    }

    /** Runs a listener call on the main thread while this session is still connected. */
    private void post(Runnable call) {
        Connection at = connection;
        handler.post(() -> {
            if (connection == at && sessionListener != null) {
                call.run();
            }
        });
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public static class Builder {
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }
}
