package com.mellafen.android.entity;

/**
 * One answered question shown on a profile.
 */
public class QuestionShowEntity {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
