package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;
import java.util.List;

/**
 * exercise_new/info: one exercise. Times are in seconds.
 */
public class LianXiDetaileModel implements Serializable {
    private int type;
    private int status;
    private int status_student;
    private int answer_show;
    private int question_type;
    private int exist_subject;
    private int exist_objective;
    private int question_num;
    private long start_time;
    private long end_time;
    private String content;
    private String course_name;
    private String teacher_name;
    private String score;
    private List<String> answer;
    private List<ResourceBean> resource;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus_student() {
        return status_student;
    }

    public int getAnswer_show() {
        return answer_show;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public int getExist_subject() {
        return exist_subject;
    }

    public int getExist_objective() {
        return exist_objective;
    }

    public int getQuestion_num() {
        return question_num;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getContent() {
        return content;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getScore() {
        return score;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public List<ResourceBean> getResource() {
        return resource;
    }

    public static class ResourceBean implements Serializable {
        private String file_type;
        private String file_key;
        private String title;
        private String sha1;
        private long file_size;

        public String getFile_type() {
            return file_type;
        }

        public String getFile_key() {
            return file_key;
        }

        public String getTitle() {
            return title;
        }

        public String getSha1() {
            return sha1;
        }

        public long getFile_size() {
            return file_size;
        }
    }
}
