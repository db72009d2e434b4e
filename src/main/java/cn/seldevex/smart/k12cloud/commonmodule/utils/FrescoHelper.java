/*
 * Lazily builds one Fresco ImagePipelineConfig and returns the same object on later calls,
 * ignoring the context passed on those calls. The config turns on network resize and rotate plus
 * downsampling. It also limits the bitmap memory cache to a quarter of the maximum heap and uses a
 * 40 MB disk cache in the app's cache directory.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco初始化工具类
 */
public class FrescoHelper {

    private static final int maxHeapSize = (int) Runtime.getRuntime().maxMemory();
    /**
     * A quarter of the VM heap limit. For example, a 256 MB heap gives a 64 MB bitmap cache.
     */
    public static final int cacheSize = maxHeapSize / 4;
    private static ImagePipelineConfig pipeline;

    /**
     * 配置单例
     * @param context 上下文
     * @return ImagePipelineConfig
     */
    public static ImagePipelineConfig getImagePipeline(Context context) {
        if (pipeline == null) {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                    .setResizeAndRotateEnabledForNetwork(true);
            configurePipeline(builder, context);
            enableDownsampling(builder);
            pipeline = builder.build();
        }
        return pipeline;
    }

    private static void configurePipeline(ImagePipelineConfig.Builder builder, Context context) {
        // The total cache bytes and the eviction-queue bytes are both capped at cacheSize. The
        // entry counts and the size of a single entry are left at Integer.MAX_VALUE, so in
        // practice only the byte totals limit the cache.
        final MemoryCacheParams params =
                new MemoryCacheParams(cacheSize, Integer.MAX_VALUE, cacheSize,
                                    Integer.MAX_VALUE, Integer.MAX_VALUE);

        // Always returns the same params object, so the limits are fixed for the life of the
        // process.
        final Supplier<MemoryCacheParams> paramsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return params;
            }
        };
        // 磁盘缓存 40MB
        builder.setBitmapMemoryCacheParamsSupplier(paramsSupplier)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                        .setBaseDirectoryName("imagepipeline_cache")
                        .setMaxCacheSize(41943040L)
                        .build());
    }

    private static void enableDownsampling(ImagePipelineConfig.Builder builder) {
        // Downsampling lets Fresco decode large images at a reduced size, which keeps bitmaps
        // small enough for the memory cache above.
        builder.setDownsampleEnabled(true);
    }

}
