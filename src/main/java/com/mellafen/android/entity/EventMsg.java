package com.mellafen.android.entity;

/**
 * Event posted on Rong's EventBus: a tag (msg) naming what happened, and an optional payload
 * (obj) such as a network answer, an entity, a list or a code. Receivers compare the tag and cast
 * the payload.
 */
public class EventMsg {

    private String msg;
    private Object obj;

    public EventMsg(String msg) {
        this.msg = msg;
    }

    public EventMsg(String msg, Object obj) {
        this.msg = msg;
        this.obj = obj;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObj() {
        return obj;
    }
}
