package cn.seldevex.smart.k12cloud.commonmodule.response;

import java.util.List;

/**
 * 地区列表(route.json)
 */
public class RegionListModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /** 0: 停用 */
        private int status;
        private String name;
        /** 该地区的路由地址 */
        private String url;

        public int getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
