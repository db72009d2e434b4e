/*
 * Keeps the list of backend environments in SpUtils under one key, falling back to a built-in
 * two-entry list when nothing is stored. The chosen environment is marked by each model's checked
 * flag. The selected region is also cached in memory after selectRegion or after the first lookup.
 * HttpRequests reads that region's router address for its requests.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;

import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.response.RegionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 环境管理工具类
 */
public class RegionManager {

    private static RegionManager instance;

    /**
     * In-memory copy of the chosen region. Once set, it is not reloaded from preferences.
     */
    private RegionModel selectedRegion;

    /**
     * 单例
     * @return RegionManager
     */
    public static RegionManager getInstance() {
        synchronized (RegionManager.class) {
            if (instance == null) {
                instance = new RegionManager();
            }
        }
        return instance;
    }

    private RegionManager() {}

    /**
     * 保存环境信息
     * @param context 上下文
     * @param regions 环境model
     */
    public void saveRegions(Context context, List<RegionModel> regions) {
        SpUtils.putObject(context, "region_info_const_key", regions);
    }

    /**
     * 获取环境信息
     * @param context 上下文
     * @return RegionModel
     */
    public List<RegionModel> getRegions(Context context) {
        // The stored object is cast without checking. Anything other than a list of RegionModel
        // fails when elements are used, not here.
        List<RegionModel> regions = (List<RegionModel>) SpUtils
                .getObject(context, "region_info_const_key");
        if (regions == null || regions.isEmpty()) {
            regions = defaultRegions();
        }
        // Saves on every call, even when nothing changed, so the first call persists the default
        // list.
        saveRegions(context, regions);
        return regions;
    }

    /**
     * 选择环境
     * @param context 上下文
     * @param regionName 环境名称
     */
    public void selectRegion(Context context, String regionName) {
        List<RegionModel> regions = getRegions(context);
        if (regions == null || regions.size() == 0) {
            return;
        }
        for (int i = 0; i < regions.size(); i++) {
            // Every entry with a matching name is checked, and the last one becomes
            // selectedRegion. With no match, every entry is unchecked and selectedRegion keeps its
            // old value.
            if (regions.get(i).getRegionName().equals(regionName)) {
                regions.get(i).setChecked(true);
                selectedRegion = regions.get(i);
            } else {
                regions.get(i).setChecked(false);
            }
        }
        // Persisting the checked flags lets findSelectedRegion restore the choice after a restart.
        saveRegions(context, regions);
    }

    /**
     * 获取选择的环境
     * @param context 上下文
     * @return RegionModel
     */
    public RegionModel getSelectedRegion(Context context) {
        // Only the first call without a prior selectRegion goes to preferences.
        if (selectedRegion == null) {
            selectedRegion = findSelectedRegion(context);
        }
        return selectedRegion;
    }

    /**
     * 获取查询选择的环境
     * @param context 上下文
     * @return RegionModel
     */
    private RegionModel findSelectedRegion(Context context) {
        List<RegionModel> regions = getRegions(context);
        if (regions == null || regions.size() == 0) {
            regions = defaultRegions();
            saveRegions(context, regions);
        } else {
            // Returns the first checked entry. If none is checked, falls through to index 0, which
            // for the defaults (both unchecked) is the "dev" entry.
            for (int i = 0; i < regions.size(); i++) {
                if (regions.get(i).isChecked()) {
                    return regions.get(i);
                }
            }
        }
        return regions.get(0);
    }

    /**
     * 默认环境
     * @return List<RegionModel>
     */
    public static List<RegionModel> defaultRegions() {
        // Builds two entries, both unchecked, with router addresses passed through
        // AppConfig.cloudUrl. A new list is built on every call.
        List<RegionModel> regions = new ArrayList<>();
        regions.add(new RegionModel("dev(debug显示)", AppConfig.cloudUrl("http://dev.router.example/api/route"), "http://dev.portal.example/", false));
        regions.add(new RegionModel("test(debug显示)", AppConfig.cloudUrl("http://test.router.example/api/route"), "http://test.portal.example/", false));
        return regions;
    }
}
