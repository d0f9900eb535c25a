/*
 * One-method callback; success is false when the download or the save failed.
 */
package unnamed;

/**
 * Told whether a download finished and was saved.
 */
public abstract interface DownloadCallback
{
    public abstract void onFinished(boolean success);
}
