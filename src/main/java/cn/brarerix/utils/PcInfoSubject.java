package cn.brarerix.utils;

import cn.brarerix.model.PcInfoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.List;

/**
 * PC列表：UdpService 每收到一次广播就发出当前列表，界面在主线程收到
 */
public class PcInfoSubject {

    private static Subject<List<PcInfoModel>> subject;

    public static synchronized Subject<List<PcInfoModel>> getInstance() {
        if (subject == null) {
            subject = PublishSubject.<List<PcInfoModel>>create().toSerialized();
        }
        return subject;
    }

    /**
     * 上次释放后重新创建
     */
    public static synchronized void prepare() {
        getInstance();
    }

    public static Disposable subscribe(Consumer<? super List<PcInfoModel>> consumer) {
        return getInstance().observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }

    public static synchronized void release() {
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
    }
}
