// Stand-in for OkHttpTaskUtils (android.jiang.com.library), which is not served: the callback of a
// file download, on the main thread. onProgress gets the percentage, onSuccess the saved java.io.File.
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

public abstract class DownLoadCallBack<T> {

    public abstract void onBefore();

    public abstract void onProgress(long progress);

    public abstract void onSuccess(T file);

    public abstract void onFail(ws_ret ret);
}
