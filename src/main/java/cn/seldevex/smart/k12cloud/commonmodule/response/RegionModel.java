package cn.seldevex.smart.k12cloud.commonmodule.response;

import java.io.Serializable;

/**
 * 地区(环境): 名称、路由地址、门户地址
 */
public class RegionModel implements Serializable {

    private String regionName;
    private String router;
    private String portal;
    private boolean checked;

    public RegionModel(String regionName, String router, String portal, boolean checked) {
        this.regionName = regionName;
        this.router = router;
        this.portal = portal;
        this.checked = checked;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRouter() {
        return router;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
