/*
 * Empty interface with no methods, only a type for views.
 */
package com.mellafen.android.ui.imchat.immessagetype;

public interface MvpView {
}
