/*
 * Base callback whose lifecycle, error and progress hooks all do nothing, so subclasses override
 * only the events they need.
 */
package app.download;

/**
 * 回调基类，所有方法默认为空实现
 */
public abstract class PlaybackCallback {
    public void onStart() { }

    public void onStop() { }

    public void onError(int errorCode, String message) { }

    public void onProgress(int segmentIndex, long totalDownloadedBytes) { }

    public void onComplete() { }
}
