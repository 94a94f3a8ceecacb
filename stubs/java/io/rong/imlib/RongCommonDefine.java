// Stand-in for Rong IMLib 2.x's RongCommonDefine (io.rong.imlib), written from the app's calls.
package io.rong.imlib;

/** Shared constants of the IM library. */
public class RongCommonDefine {
    /** Which side of a message id a history query reads. */
    public enum GetMessageDirection {
        /** Older messages (smaller ids), newest first. */
        FRONT,
        /** Newer messages (larger ids), oldest first. */
        BEHIND
    }
}
