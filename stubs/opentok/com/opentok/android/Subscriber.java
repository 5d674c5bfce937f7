// Stand-in for the OpenTok Android SDK's Subscriber (com.opentok.android): only the members the app calls.
// No media flows: the other side's view is a plain dark view. While subscribed, it reports the video
// statistics of a steady 512 kbps link without loss once a second, as the SDK reports measured ones.
// See stubs/README.md.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class Subscriber {
    private static final int BYTES_PER_SECOND = 64 * 1024;
    private static final int PACKETS_PER_SECOND = 50;

    private final Stream stream;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoStatsListener videoStatsListener;
    private boolean subscribeToAudio = true;
    private boolean subscribed;
    private long seconds;

    private Subscriber(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        videoStatsListener = listener;
    }

    /** Session.subscribe and Session.unsubscribe start and stop it. */
    void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        if (subscribed) {
            handler.postDelayed(this::report, 1000);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void report() {
        if (!subscribed) {
            return;
        }
        seconds++;
        SubscriberVideoStats stats = new SubscriberVideoStats();
        stats.videoBytesReceived = (int) (seconds * BYTES_PER_SECOND);
        stats.videoPacketsReceived = (int) (seconds * PACKETS_PER_SECOND);
        stats.videoPacketsLost = 0;
        stats.timeStamp = SystemClock.uptimeMillis();
        if (videoStatsListener != null) {
            videoStatsListener.onVideoStats(this, stats);
        }
        handler.postDelayed(this::report, 1000);
    }

    /** Totals since subscribing; timeStamp in milliseconds. */
    public static class SubscriberVideoStats {
        public int videoBytesReceived;
        public int videoPacketsLost;
        public int videoPacketsReceived;
        public double timeStamp;
    }

    public interface VideoStatsListener {
        void onVideoStats(Subscriber subscriber, SubscriberVideoStats stats);
    }

    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(context, stream);
        }
    }
}
