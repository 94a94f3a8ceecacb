package com.mellafen.android.entity;

import java.io.Serializable;

/**
 * One Q&A question with the provider's answer. check and status are UI state set by the list.
 */
public class QuestionEntity implements Serializable {

    private String id;
    private String content;
    private String answer;
    private int is_answer;
    private int check;
    private int status;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getAnswer() {
        return answer;
    }

    public int getIs_answer() {
        return is_answer;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
