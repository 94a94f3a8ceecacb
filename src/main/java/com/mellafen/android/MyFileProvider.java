package com.mellafen.android;

import android.support.v4.content.FileProvider;

/**
 * 自定义FileProvider
 */
public class MyFileProvider extends FileProvider {
}
