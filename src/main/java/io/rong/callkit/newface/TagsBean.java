/*
 * Holds a tag's text, fixed at construction, and a checked flag that setIs_check can change later.
 */
package io.rong.callkit.newface;

/**
 * One evaluation tag with its selection state.
 */
public class TagsBean {

    private String content;
    private boolean is_check;

    public TagsBean(String content, boolean is_check) {
        this.content = content;
        this.is_check = is_check;
    }

    public String getContent() {
        return content;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }
}
