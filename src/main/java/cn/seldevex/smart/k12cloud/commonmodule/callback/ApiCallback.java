/*
 * Gives empty bodies for the before, after, no-data and finish-response hooks of HttpCallBack, so
 * a subclass overrides just the ones it needs.
 */
package cn.seldevex.smart.k12cloud.commonmodule.callback;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class ApiCallback<Z> extends HttpCallBack<Z> {

    @Override
    public void onBefore() {

    }

    @Override
    public void onAfter() {

    }

    @Override
    public void onNoData(ws_ret result) {

    }

    @Override
    public void onFinishResponse(Response response) {

    }
}
