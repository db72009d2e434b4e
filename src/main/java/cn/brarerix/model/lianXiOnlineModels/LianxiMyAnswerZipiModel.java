package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;
import java.util.List;

/**
 * exercise_new/my_answers: the student's answers with the self-marking choices.
 */
public class LianxiMyAnswerZipiModel implements Serializable {
    private int status;
    private int size;
    private int question_count;
    private int right_count;
    private int err_count;
    private int is_score;
    private String percentage;
    private String student_score;
    private String score;
    private List<String> correct;
    private SubjectBean subject;
    private List<QuestionBean> question;

    public int getStatus() {
        return status;
    }

    public int getSize() {
        return size;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getRight_count() {
        return right_count;
    }

    public int getErr_count() {
        return err_count;
    }

    public int getIs_score() {
        return is_score;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getStudent_score() {
        return student_score;
    }

    public String getScore() {
        return score;
    }

    public List<String> getCorrect() {
        return correct;
    }

    public SubjectBean getSubject() {
        return subject;
    }

    public List<QuestionBean> getQuestion() {
        return question;
    }

    public static class SubjectBean implements Serializable {
        private List<AnswerBean> answer;

        public List<AnswerBean> getAnswer() {
            return answer;
        }

        public static class AnswerBean implements Serializable {
            private String postil;
            private String original;

            public String getPostil() {
                return postil;
            }

            public String getOriginal() {
                return original;
            }
        }
    }

    public static class QuestionBean implements Serializable {
        private int type_id;
        private List<DetailsBean> details;

        public int getType_id() {
            return type_id;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        public static class DetailsBean implements Serializable {
            private List<ZipiList> zipiLists;
            private List<Answer_List> answer_list;
            private int typeid;
            private int question_item_id;
            private String number;
            private String uuid;
            private String option;
            private String answer;
            private String my_answer;
            private String is_right;
            private String voice_key;
            private String voice_size;
            private String if_evaluate;
            private String my_score;
            private String score;
            private String weike;
            private List<ChildBean> child;

            public DetailsBean() {
            }

            public DetailsBean(List<ZipiList> zipiLists, List<Answer_List> answer_list, int typeid, int question_item_id, String number, String uuid, String option, String answer, String my_answer, String is_right, String voice_key, String voice_size, String if_evaluate, String my_score, String score, String weike, List<ChildBean> child) {
                this.zipiLists = zipiLists;
                this.answer_list = answer_list;
                this.typeid = typeid;
                this.question_item_id = question_item_id;
                this.number = number;
                this.uuid = uuid;
                this.option = option;
                this.answer = answer;
                this.my_answer = my_answer;
                this.is_right = is_right;
                this.voice_key = voice_key;
                this.voice_size = voice_size;
                this.if_evaluate = if_evaluate;
                this.my_score = my_score;
                this.score = score;
                this.weike = weike;
                this.child = child;
            }

            public List<ZipiList> getZipiLists() {
                return zipiLists;
            }

            public List<Answer_List> getAnswer_list() {
                return answer_list;
            }

            public int getTypeid() {
                return typeid;
            }

            public int getQuestion_item_id() {
                return question_item_id;
            }

            public String getNumber() {
                return number;
            }

            public String getUuid() {
                return uuid;
            }

            public String getOption() {
                return option;
            }

            public String getAnswer() {
                return answer;
            }

            public String getMy_answer() {
                return my_answer;
            }

            public String getIs_right() {
                return is_right;
            }

            public void setIs_right(String is_right) {
                this.is_right = is_right;
            }

            public String getVoice_key() {
                return voice_key;
            }

            public String getVoice_size() {
                return voice_size;
            }

            public String getIf_evaluate() {
                return if_evaluate;
            }

            public String getMy_score() {
                return my_score;
            }

            public void setMy_score(String my_score) {
                this.my_score = my_score;
            }

            public String getScore() {
                return score;
            }

            public String getWeike() {
                return weike;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            public static class ChildBean implements Serializable {
                private int question_item_id;
                private String number;
                private String uuid;
                private String option;
                private String answer;
                private String my_answer;
                private String is_right;
                private String voice_key;
                private String voice_size;
                private String if_evaluate;
                private String my_score;
                private String score;
                private String weike;

                public int getQuestion_item_id() {
                    return question_item_id;
                }

                public String getNumber() {
                    return number;
                }

                public String getUuid() {
                    return uuid;
                }

                public String getOption() {
                    return option;
                }

                public String getAnswer() {
                    return answer;
                }

                public String getMy_answer() {
                    return my_answer;
                }

                public String getIs_right() {
                    return is_right;
                }

                public String getVoice_key() {
                    return voice_key;
                }

                public String getVoice_size() {
                    return voice_size;
                }

                public String getIf_evaluate() {
                    return if_evaluate;
                }

                public String getMy_score() {
                    return my_score;
                }

                public String getScore() {
                    return score;
                }

                public String getWeike() {
                    return weike;
                }
            }

            public static class ZipiList implements Serializable {
                private int color;
                private String colortex;
                private boolean select;

                public ZipiList() {
                }

                public ZipiList(int color, String colortex, boolean select) {
                    this.color = color;
                    this.colortex = colortex;
                    this.select = select;
                }

                public int getColor() {
                    return color;
                }

                public String getColortex() {
                    return colortex;
                }

                public boolean isSelect() {
                    return select;
                }

                public void setSelect(boolean select) {
                    this.select = select;
                }
            }

            public static class Answer_List implements Serializable {
                private String text;
                private boolean is_select;

                public Answer_List() {
                }

                public Answer_List(String text, boolean is_select) {
                    this.text = text;
                    this.is_select = is_select;
                }

                public String getText() {
                    return text;
                }

                public boolean isIs_select() {
                    return is_select;
                }

                public void setIs_select(boolean is_select) {
                    this.is_select = is_select;
                }
            }
        }
    }
}
