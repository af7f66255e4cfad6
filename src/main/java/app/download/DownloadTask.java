/*
 * Contract for a single download that can be started, paused, resumed and stopped, and that
 * reports its state, progress, source and origin URLs, referer, title, duration, identifier,
 * length and local file.
 */
package app.download;

import java.io.File;

public interface DownloadTask {
    void setState(int state);

    int getState();

    void resume();

    void setResumable(boolean resumable);

    void stop();

    void start();

    void pause();

    String getReferer();

    String getUrl();

    String getOriginUrl();

    String getTitle();

    String getDuration();

    String getIdentifier();

    String getLength();

    boolean isCompleted();

    boolean isRunning();

    boolean isPaused();

    boolean isComplete();

    int getProgress();

    File getFile();

    int getId();
}
