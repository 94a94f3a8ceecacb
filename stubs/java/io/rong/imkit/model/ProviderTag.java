// Stand-in for Rong IMKit 2.x's ProviderTag (io.rong.imkit.model), written from the app's calls.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Says which content class an item provider draws and how its rows are laid out. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    boolean showPortrait() default true;

    boolean showProgress() default true;

    boolean showSummaryWithName() default true;

    /** Rows are centred instead of left (received) or right (sent). */
    boolean centerInHorizontal() default false;

    boolean showReadState() default false;
}
