// Part of the server stand-in: the push registration of a device.
package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * addregistrationid: the push service's registration id of a device (by its mark), kept so that
 * pushes can be addressed to the device and, once someone logs in there, to that user.
 */
public final class PushOps {

    /** A device's push registration. */
    public static final class Registration {
        public String device_mark;
        public String client_type;
        public String registration_id;
        /** The user logged in when it was sent, or "". */
        public String user_id;
    }

    private static final Map<State, PushOps> BY_STATE = new WeakHashMap<>();

    /** By device mark; a new id from the same device replaces the old one. Lock the state to read it. */
    public final Map<String, Registration> registrations = new LinkedHashMap<>();

    PushOps(State state) {
        synchronized (BY_STATE) {
            BY_STATE.put(state, this);
        }
    }

    /** The push registrations of the server that holds this state. */
    public static PushOps of(State state) {
        synchronized (BY_STATE) {
            return BY_STATE.get(state);
        }
    }

    void register(Api api) {
        api.add("addregistrationid", false, this::addRegistrationId);
    }

    private Object addRegistrationId(Request r) throws ApiException {
        String mark = r.text("device_mark");
        String id = r.text("registration_id");
        if (mark.isEmpty() || id.isEmpty()) {
            throw new ApiException(11);
        }
        Registration reg = new Registration();
        reg.device_mark = mark;
        reg.client_type = r.text("client_type");
        reg.registration_id = id;
        reg.user_id = r.user == null ? "" : r.user.id;
        registrations.put(mark, reg);
        return Api.obj("registration_id", id);
    }
}
