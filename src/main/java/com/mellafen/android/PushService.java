/*
 * Subclasses JPush's JCommonService unchanged, giving the app its own named service class.
 */
package com.mellafen.android;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
