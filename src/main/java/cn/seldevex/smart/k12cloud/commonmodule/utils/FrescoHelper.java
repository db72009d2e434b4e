package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;

import com.facebook.cache.disk.b_2;
import com.facebook.common.internal.i;
import com.facebook.imagepipeline.c.s;
import com.facebook.imagepipeline.d.h;

/**
 * Fresco初始化工具类
 */
public class FrescoHelper {

    /**
     * The maximum heap the VM will grant, narrowed to int. A quarter of it becomes cacheSize, so a
     * 256 MB heap gives 64 MB.
     */
    private static final int maxHeapSize = (int) Runtime.getRuntime().maxMemory();
    public static final int cacheSize = maxHeapSize / 4;
    private static h pipeline;

    /**
     * 配置单例
     * @param context 上下文
     * @return h
     */
    public static h getImagePipeline(Context context) {
        // Built on the first call and reused afterwards. Later calls ignore the context they pass.
        if (pipeline == null) {
            h.a_2 builder = h.a(context)
                    .a(true);
            configurePipeline(builder, context);
            enableDownsampling(builder);
            pipeline = builder.a();
        }
        return pipeline;
    }

    private static void configurePipeline(h.a_2 builder, Context context) {
        // cacheSize fills the first and third slots, and the other three limits are left at
        // Integer.MAX_VALUE.
        final s params =
                new s(cacheSize, Integer.MAX_VALUE, cacheSize,
                                    Integer.MAX_VALUE, Integer.MAX_VALUE);

        final i paramsSupplier = new i() {
            @Override
            public Object b() {
                return params;
            }
        };
        // 磁盘缓存 40MB
        builder.a(paramsSupplier)
                .a(b_2.a(context)
                        .a(context.getApplicationContext().getCacheDir())
                        .a("imagepipeline_cache")
                        .a(41943040L)
                        .a());
    }

    private static void enableDownsampling(h.a_2 builder) {
        builder.a(true);
    }

}
