package com.wellaren.manager;

/**
 * The stream that the media player plays next.
 */
public final class MediaManager {
    public String streamUrl;
    public String streamTitle;
    public boolean video;

    public void setStream(String url, String title) {
        streamUrl = url;
        streamTitle = title;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
