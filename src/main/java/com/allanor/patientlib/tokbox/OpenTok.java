/*
 * Runs one OpenTok video visit for VideoCallingActivity. initializeSession connects, and
 * onConnected then publishes the local camera. onStreamReceived subscribes to the first remote
 * stream, whose video stats feed the quality bar. The audio and video toggles are stored in
 * fields, so a choice made before the publisher or subscriber exists is applied when it is built.
 * DestroySession takes things down in the reverse order: subscriber, publisher, then disconnect.
 */
package com.allanor.patientlib.tokbox;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.VideoCallingActivity;

/**
 * One video visit through the OpenTok SDK: connects the session, publishes the camera into the
 * publisher container, puts the other side's stream in the subscriber container when it arrives
 * and shows the connection's quality in the bandwidth bar and label. Every method is safe before a
 * session exists and when repeated.
 */
public class OpenTok implements Session.SessionListener, Subscriber.VideoStatsListener {
    private static final String LOG_TAG = OpenTok.class.getSimpleName();

    private final VideoCallingActivity mActivity;
    private final FrameLayout mPublisherViewContainer;
    private final FrameLayout mSubscriberViewContainer;
    private final ProgressBar mBandwidthBar;
    private final TextView mBandwidthText;
    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;
    private boolean isConnected;
    // Wanted before the publisher or the subscriber exists, applied when they are made.
    private boolean mPublishAudio = true, mPublishVideo = true, mSubscribeAudio = true;
    // The previous video statistics, to measure the rate between two reports.
    private double mPrevTime = -1;
    private long mPrevBytes, mPrevLost, mPrevReceived;

    public OpenTok(VideoCallingActivity activity, FrameLayout publisherContainer, FrameLayout subscriberContainer,
                   ProgressBar bandwidthBar, TextView bandwidthText) {
        mActivity = activity;
        mPublisherViewContainer = publisherContainer;
        mSubscriberViewContainer = subscriberContainer;
        mBandwidthBar = bandwidthBar;
        mBandwidthText = bandwidthText;
    }

    public void initializeSession(String apiKey, String sessionId, String token) {
        // Calling this again replaces mSession without disconnecting the previous one.
        mSession = new Session.Builder(mActivity, apiKey, sessionId).build();
        mSession.setSessionListener(this);
        mSession.connect(token);
    }

    public Session GetSession() {
        return mSession;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void SwapCamera() {
        if (mPublisher != null) {
            mPublisher.cycleCamera();
        }
    }

    /** Publishes the microphone (true) or mutes it (false). */
    public void Audio(boolean publish) {
        mPublishAudio = publish;
        if (mPublisher != null) {
            mPublisher.setPublishAudio(publish);
        }
    }

    /** Publishes the camera (true) or stops its video (false). */
    public void Video(boolean publish) {
        mPublishVideo = publish;
        if (mPublisher != null) {
            mPublisher.setPublishVideo(publish);
        }
    }

    /** Plays the other side's audio (true) or silences it (false). */
    public void SubscribeAudio(boolean subscribe) {
        mSubscribeAudio = subscribe;
        if (mSubscriber != null) {
            mSubscriber.setSubscribeToAudio(subscribe);
        }
    }

    public void PauseSession() {
        // Forwarded to the SDK only once a session has been built; before that the call does
        // nothing.
        if (mSession != null) {
            mSession.onPause();
        }
    }

    public void ResumeSession() {
        if (mSession != null) {
            mSession.onResume();
        }
    }

    public void DestroySession() {
        if (mSession == null) {
            return;
        }
        // The subscriber is removed and the publisher unpublished before disconnect, so both views
        // leave their containers while the session is still open.
        removeSubscriber();
        if (mPublisher != null) {
            mSession.unpublish(mPublisher);
            mPublisherViewContainer.removeView(mPublisher.getView());
            mPublisher = null;
        }
        mSession.disconnect();
        isConnected = false;
    }

    @Override
    public void onConnected(Session session) {
        Log.d(LOG_TAG, "onConnected: " + session.getSessionId());
        isConnected = true;
        // The publisher is built only after the session connects, with the audio and video wishes
        // stored so far.
        mPublisher = new Publisher.Builder(mActivity).build();
        mPublisher.setPublishAudio(mPublishAudio);
        mPublisher.setPublishVideo(mPublishVideo);
        mPublisherViewContainer.addView(mPublisher.getView());
        session.publish(mPublisher);
    }

    @Override
    public void onDisconnected(Session session) {
        Log.d(LOG_TAG, "onDisconnected");
        isConnected = false;
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Only the first remote stream is shown; later streams are ignored while a subscriber
        // exists.
        if (mSubscriber != null) {
            return;
        }
        mSubscriber = new Subscriber.Builder(mActivity, stream).build();
        mSubscriber.setSubscribeToAudio(mSubscribeAudio);
        mSubscriber.setVideoStatsListener(this);
        session.subscribe(mSubscriber);
        mSubscriberViewContainer.addView(mSubscriber.getView());
        // Hides the waiting view once the other side's video is in place.
        mActivity.ll_wait.setVisibility(View.GONE);
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Reacts only when the dropped stream is the one subscribed to, and shows the waiting view
        // again.
        if (mSubscriber != null && mSubscriber.getStream() == stream) {
            removeSubscriber();
            mActivity.ll_wait.setVisibility(View.VISIBLE);
        }
    }

    private void removeSubscriber() {
        if (mSubscriber != null) {
            mSession.unsubscribe(mSubscriber);
            mSubscriberViewContainer.removeView(mSubscriber.getView());
            mSubscriber = null;
        }
        // Resetting mPrevTime makes the next subscriber's first report only set a baseline, so no
        // rate is computed across two streams.
        mPrevTime = -1;
        mBandwidthBar.setProgress(0);
        mBandwidthText.setText(R.string.quality_none);
    }

    /** Shows the received video rate (the bar is full at 1000 kbps) and a quality word. */
    @Override
    public void onVideoStats(Subscriber subscriber, Subscriber.SubscriberVideoStats stats) {
        if (mPrevTime >= 0 && stats.timeStamp > mPrevTime) {
            // Bytes become bits by * 8, and dividing by the time gap gives the rate. For example,
            // 75000 bytes over a 1000 gap gives 600000 / 1000 = 600, and the bar shows min(100,
            // 600 / 10) = 60.
            long kbps = Math.round((stats.videoBytesReceived - mPrevBytes) * 8 / (stats.timeStamp - mPrevTime));
            long lost = stats.videoPacketsLost - mPrevLost;
            long all = lost + stats.videoPacketsReceived - mPrevReceived;
            // Losses are measured against all packets in the gap. For example, 2 lost and 398
            // received gives 2 / 400 = 0.005. That is not below 0.005, so 600 kbps rates good, not
            // excellent.
            double lossRatio = all > 0 ? (double) lost / all : 0;
            int quality;
            if (kbps >= 600 && lossRatio < 0.005) {
                quality = R.string.quality_excellent;
            } else if (kbps >= 300 && lossRatio < 0.03) {
                quality = R.string.quality_good;
            } else if (kbps >= 150 && lossRatio < 0.1) {
                quality = R.string.quality_fair;
            } else {
                quality = R.string.quality_poor;
            }
            mBandwidthBar.setProgress((int) Math.min(100, kbps / 10));
            mBandwidthText.setText(mActivity.getString(R.string.quality_kbps, mActivity.getString(quality), kbps));
        }
        // Stored even on the first report or when the timestamp did not advance, so the next
        // report measures from here.
        mPrevTime = stats.timeStamp;
        mPrevBytes = stats.videoBytesReceived;
        mPrevLost = stats.videoPacketsLost;
        mPrevReceived = stats.videoPacketsReceived;
    }
}
