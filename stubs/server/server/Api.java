// Part of the server stand-in: /1.0/index.php, a map from the operate field to its handler.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's API: checks the Authorization header and, for logged-in operations, the token; then
 * runs the handler of the request's {@code operate} and answers {"code": 0, "body": ...} or
 * {"code": n, "body": ""}. Handlers run one at a time, holding the state's lock.
 */
public final class Api {

    /** One operation: returns the body, or throws {@link ApiException} with the error code. */
    public interface Operation {
        Object run(Request request) throws ApiException;
    }

    private final State state;
    private final Auth auth;
    private final Map<String, Operation> operations = new HashMap<>();
    private final Set<String> loginRequired = new HashSet<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    Api(State state, Auth auth) {
        this.state = state;
        this.auth = auth;
        new AccountOps(state).register(this);
        new ImOps().register(this);
        new BookingOps(state).register(this);
        new ProviderSideOps(state).register(this);
        new ChatOps(state).register(this);
        new PushOps(state).register(this);
        new BrowseOps(state).register(this);
        new ProviderOps(state).register(this);
        new WalletOps(state).register(this);
        new OrderOps(state).register(this);
    }

    /** Adds an operation; {@code needsLogin} makes a missing or stale token an error (108/109/110). */
    public void add(String operate, boolean needsLogin, Operation operation) {
        if (operations.put(operate, operation) != null) {
            throw new IllegalStateException("operate registered twice: " + operate);
        }
        if (needsLogin) {
            loginRequired.add(operate);
        }
    }

    Server.Reply handle(Request request) {
        String operate = request.text("operate");
        int code = 0;
        Object body;
        synchronized (state) {
            try {
                Auth.Header header = auth.check(request);
                request.token = header.token;
                Operation operation = operations.get(operate);
                if (operation == null) {
                    throw new ApiException(14);
                }
                request.user = sessionUser(header.token, loginRequired.contains(operate));
                body = operation.run(request);
            } catch (ApiException e) {
                code = e.code;
                body = "";
            }
        }
        System.out.println("[server] " + request.method + " " + operate + " -> " + code);
        return Server.Reply.json(gson.toJson(obj("code", code, "body", body)));
    }

    private State.User sessionUser(String token, boolean required) throws ApiException {
        State.Session session = token.isEmpty() ? null : state.sessions.get(token);
        State.User user = session == null ? null : state.users.get(session.user_id);
        if (!required) {
            return user;
        }
        if (token.isEmpty()) {
            throw new ApiException(108);
        }
        if (state.replacedTokens.contains(token)) {
            throw new ApiException(110);
        }
        if (user == null) {
            throw new ApiException(109);
        }
        if ("1".equals(user.status)) {
            throw new ApiException(111);
        }
        if ("2".equals(user.status)) {
            throw new ApiException(112);
        }
        return user;
    }

    /** An ordered JSON object from name/value pairs. */
    public static Map<String, Object> obj(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            m.put((String) nameValues[i], nameValues[i + 1]);
        }
        return m;
    }
}
