// Stand-in for Rong IMLib 2.x's MessageTag (io.rong.imlib), written from the app's calls.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a message content type ("RC:TxtMsg") and says whether it is stored and counted as unread; a status
 * message (STATUS) is neither, only told to the receive listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Stored in the local message store. */
    int ISPERSISTED = 1;
    /** Counted as unread while not read (only together with ISPERSISTED). */
    int ISCOUNTED = 2;
    /** A status message: neither stored nor counted. */
    int STATUS = 16;

    String value();

    int flag() default ISPERSISTED | ISCOUNTED;
}
