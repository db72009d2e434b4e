/*
 * Callbacks for a download's progress, completion and error, as DownloadTask invokes them.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils.download;

public interface DownloadListener {
    void onProgress(int progress);
    void onComplete(String filePath);
    void onError(String error);
}
