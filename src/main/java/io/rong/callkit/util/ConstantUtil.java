package io.rong.callkit.util;

/**
 * Shared constants of the call and order screens.
 */
public class ConstantUtil {

    /** Seconds a user has to pay after choosing a model (15 minutes). */
    public static final long CountDownTimer = 15 * 60;

    /** Seconds a user has to pay after choosing an agent (30 minutes). */
    public static final long AgentCountDownTimer = 30 * 60;

    private ConstantUtil() {
    }
}
