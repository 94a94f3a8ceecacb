/*
 * Serializable type with no fields or methods of its own.
 */
package com.mellafen.android.entity;

import java.io.Serializable;

public class HotRecommendEntity implements Serializable {
}
