// Stand-in for OkHttpTaskUtils (android.jiang.com.library), which is not served: the callback of a
// request. Every method runs on the main thread: onBefore, then onFinishResponse (when a response came),
// then one of onSuccess / onNoData (code 200 with an empty data) / onFail, then onAfter.
// onSuccess gets the whole response body converted to the callback's type argument, e.g.
// new ApiCallback<BaseModel<UserModel>>() {...}; a callback without one gets the envelope as ws_ret.
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Response;

public abstract class HttpCallBack<Z> {

    public abstract void onBefore();

    public abstract void onAfter();

    public abstract void onSuccess(Z data);

    public abstract void onFail(ws_ret ret);

    public abstract void onNoData(ws_ret ret);

    public abstract void onFinishResponse(Response response);

    public Type resultType() {
        for (Class<?> c = getClass(); c != null && c != HttpCallBack.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (!(arg instanceof TypeVariable)) {
                    return arg;
                }
            }
        }
        return ws_ret.class;
    }
}
