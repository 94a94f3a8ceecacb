// Part of the server stand-in: an answer with a non-zero code.
package server;

/** Ends a request with {"code": code}; the codes are those of the app's ErrorCodeHandle. */
public final class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiException(int code) {
        super("code " + code);
        this.code = code;
    }
}
