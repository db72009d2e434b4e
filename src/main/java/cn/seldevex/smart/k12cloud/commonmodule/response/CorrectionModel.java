/*
 * Holds a marking record: a total score, mode flags, image paths, a list of per-item DetailBean
 * entries, a local key and an attached CollectAnswerModel. Every field, in DetailBean too, carries
 * @Expose, so a Gson instance requiring the annotation handles the whole tree. Being Serializable
 * lets the record also travel through Java serialization. The accessors are plain get/set pairs
 * with no validation, so any mix of flags and modes can be stored.
 */
package cn.seldevex.smart.k12cloud.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CorrectionModel implements Serializable {

    /**
     * Kept as text, so arithmetic on it needs parsing first.
     */
    @Expose
    private String totalScore; //试卷总分
    /**
     * Gson maps fields rather than accessors, so under default naming the JSON key is isOnline,
     * not online; the same holds for isCorrection, isCommit, isDownload, isCheck, isClickCorrect,
     * isTuya and isKaoShi.
     */
    @Expose
    private boolean isOnline;  //是否在线批改
    @Expose
    private List<String> points_filePath; // 标题下面的图片
    @Expose
    private boolean isCorrection;
    @Expose
    private ArrayList<DetailBean> detailBeans;
    @Expose
    private String kid ;
    @Expose
    private String name;
    @Expose
    private ArrayList<String> imagePaths;
    @Expose
    private boolean isCommit;
    @Expose
    private boolean isDownload;
    @Expose
    private boolean isCheck;
    /**
     * With no initializer, a record never given a mode holds 0, which is none of the listed
     * values.
     */
    @Expose
    private int correct_mode;// 1 + - ; 2 半对半错 ；3 打分
    @Expose
    private String prikey ; //本地数据库主键
    /**
     * The explicit false equals Java's default; a JSON value overrides it on load.
     */
    @Expose
    private boolean isClickCorrect = false ;// 当前批改界面是否点击批改
    @Expose
    private boolean isTuya = false ;// 当前批改界面是否是涂鸦
    @Expose
    private boolean isKaoShi;// 是否为考试组卷模式
    /**
     * Java serialization of this record succeeds only if CollectAnswerModel is Serializable
     * whenever this field is non-null.
     */
    @Expose
    private CollectAnswerModel collectAnswerModel;


    public CollectAnswerModel getCollectAnswerModel() {
        return collectAnswerModel;
    }

    public void setCollectAnswerModel(CollectAnswerModel collectAnswerModel) {
        this.collectAnswerModel = collectAnswerModel;
    }

    public int getCorrect_mode() {
        return correct_mode;
    }

    public void setCorrect_mode(int correct_mode) {
        this.correct_mode = correct_mode;
    }

    /**
     * Returns the stored list, not a copy, so edits through it change this record; getImagePaths
     * and getDetailBeans behave the same way.
     */
    public List<String> getPoints_filePath() {
        return points_filePath;
    }

    public void setPoints_filePath(List<String> points_filePath) {
        this.points_filePath = points_filePath;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isTuya() {
        return isTuya;
    }

    public void setTuya(boolean tuya) {
        isTuya = tuya;
    }

    public boolean isClickCorrect() {

        return isClickCorrect;
    }

    public void setClickCorrect(boolean clickCorrect) {
        isClickCorrect = clickCorrect;
    }

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean isCommit) {
        this.isCommit = isCommit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public boolean isCorrection() {
        return isCorrection;
    }

    public void setCorrection(boolean correction) {
        isCorrection = correction;
    }

    public boolean isKaoShi() {
        return isKaoShi;
    }

    public void setKaoShi(boolean kaoShi) {
        isKaoShi = kaoShi;
    }

    public ArrayList<DetailBean> getDetailBeans() {
        return detailBeans;
    }

    public void setDetailBeans(ArrayList<DetailBean> detailBeans) {
        this.detailBeans = detailBeans;
    }

    /**
     * One per-item entry in detailBeans. Its implicit no-arg constructor lets Gson run the field
     * initializers, so keys missing from JSON keep right at 2, score_index at -1 and
     * half_score_index at false.
     */
    public static class DetailBean implements Serializable {
        @Expose
        private String uuid;
        @Expose
        private boolean isItemCorrection;
        @Expose
        private String number;
        @Expose
        private String title ;
        @Expose
        private String itemScore;
        @Expose
        private int type;
        /**
         * New items start at 2 rather than Java's default 0.
         */
        @Expose
        private int right = 2; // 1 + 2 -
        @Expose
        private String stuScore;
        /**
         * Starts at -1 until set, a value no zero-based index can take.
         */
        @Expose
        private int score_index = -1;
        @Expose
        private boolean half_score_index = false ;
        @Expose
        private int position ;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean getHalf_score_index() {
            return half_score_index;
        }

        public void setHalf_score_index(boolean half_score_index) {
            this.half_score_index = half_score_index;
        }

        public int getScore_index() {
            return score_index;
        }

        public void setScore_index(int score_index) {
            this.score_index = score_index;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isItemCorrection() {
            return isItemCorrection;
        }

        public void setItemCorrection(boolean itemCorrection) {
            isItemCorrection = itemCorrection;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getItemScore() {
            return itemScore;
        }

        public void setItemScore(String itemScore) {
            this.itemScore = itemScore;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public String getStuScore() {
            return stuScore;
        }

        public void setStuScore(String stuScore) {
            this.stuScore = stuScore;
        }
    }
}
