package cn.brarerix.utils;

/**
 * Callbacks from the page in AnalysisReportWebView. The web view reports the page's calls
 * (onJsLoadComplete, onGetUuid, ...); the screens override the names they handle, which these
 * forward to.
 */
public abstract class AnalysisCallback {
    public void onReady() {
    }

    public void onShowWeike(String uuid) {
    }

    public void onWeikeClick(String uuid) {
    }

    public void onEvent(String json) {
    }

    public void onMessage(String message) {
    }

    public void onWarning(String message) {
    }

    public void onJsLoadComplete() {
        onReady();
    }

    public void onGetUuid(String uuid) {
        onShowWeike(uuid);
        onWeikeClick(uuid);
    }

    public void onGetAns(String ans) {
        onEvent(ans);
    }

    public void onAnalysisClick() {
    }

    public void onViewCompleted() {
    }

    public void onViewFailed() {
        onWarning("view failed");
    }

    public void onViewCapture(String[] capture) {
    }
}
