// Stand-in for the OpenTok Android SDK's Publisher (com.opentok.android): only the members the app calls.
// No camera or microphone is opened: the camera's view is a plain dark view, and the audio and video
// switches are only what the other side sees on the Stream. See stubs/README.md.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Publisher {
    private final View view;
    boolean publishAudio = true;
    boolean publishVideo = true;
    private boolean frontCamera = true;

    private Publisher(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public View getView() {
        return view;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    /** Switches between the front and the back camera. */
    public void cycleCamera() {
        frontCamera = !frontCamera;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }
}
