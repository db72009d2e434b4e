package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;
import java.util.List;

/**
 * question/public/question_details: stems and analyses by uuid.
 */
public class QuestionDetailsModel implements Serializable {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private String uuid;
        private String content;
        private String analysis;

        public String getUuid() {
            return uuid;
        }

        public String getContent() {
            return content;
        }

        public String getAnalysis() {
            return analysis;
        }
    }
}
