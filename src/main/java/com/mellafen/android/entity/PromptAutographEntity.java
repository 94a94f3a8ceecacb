package com.mellafen.android.entity;

/**
 * One suggested signature text.
 */
public class PromptAutographEntity {

    private String comment;

    public String getComment() {
        return comment;
    }
}
