/*
 * Holds one question's id, type, text and answer list. setIs_answer is the only setter, so outside
 * code can mark or clear a choice while the other fields only hold what was read in.
 */
package com.mellafen.android.entity;

import java.util.List;

/**
 * One question with its answer choices. is_answer is 1 for a chosen answer.
 */
public class AnswerDetailsEntity {

    private String id;
    private String type;
    private String content;
    /**
     * Null unless filled in; nothing here creates the list.
     */
    private List<AnswerBean> answer;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public List<AnswerBean> getAnswer() {
        return answer;
    }

    public static class AnswerBean {

        private String answer_id;
        private String answer_content;
        private int is_answer;

        public String getAnswer_id() {
            return answer_id;
        }

        public String getAnswer_content() {
            return answer_content;
        }

        public int getIs_answer() {
            return is_answer;
        }

        public void setIs_answer(int is_answer) {
            this.is_answer = is_answer;
        }
    }
}
