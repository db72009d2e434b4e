package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;

/**
 * weike_new/details: where a micro-lesson is played from.
 */
public class WeiKeiDetailResponseModel implements Serializable {
    private int source;
    private String local_key;
    private String file_url;

    public int getSource() {
        return source;
    }

    public String getLocal_key() {
        return local_key;
    }

    public String getFile_url() {
        return file_url;
    }
}
