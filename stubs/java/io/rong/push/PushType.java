// Stand-in for Rong push's PushType (io.rong.push), written from the app's calls.
package io.rong.push;

/** Which push channel delivered a notification. */
public enum PushType {
    RONG
}
