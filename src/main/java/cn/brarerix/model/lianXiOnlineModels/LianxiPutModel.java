/*
 * Carries one answer submission for a question item: its id, a number string, the answer text, and
 * the key and size of a voice recording. All values arrive through the single five-argument
 * constructor and can be replaced later through setters; there is no no-argument constructor.
 */
package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;

public class LianxiPutModel implements Serializable{
    private int question_item_id;
    private String number;
    private String answer;
    private String voice_key;
    private int voice_size;

    /**
     * Arguments are stored exactly as given with no checks, so null strings and zero or negative
     * sizes pass through unchanged.
     */
    public LianxiPutModel(int question_item_id, String number, String answer, String voice_key, int voice_size) {
        this.question_item_id = question_item_id;
        this.number = number;
        this.answer = answer;
        this.voice_key = voice_key;
        this.voice_size = voice_size;
    }

    public int getQuestion_item_id() {
        return question_item_id;
    }

    public void setQuestion_item_id(int question_item_id) {
        this.question_item_id = question_item_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getVoice_key() {
        return voice_key;
    }

    public void setVoice_key(String voice_key) {
        this.voice_key = voice_key;
    }

    public int getVoice_size() {
        return voice_size;
    }

    public void setVoice_size(int voice_size) {
        this.voice_size = voice_size;
    }
}
