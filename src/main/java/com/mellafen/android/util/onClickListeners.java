package com.mellafen.android.util;

import android.content.DialogInterface;

/**
 * payType is 1 from wechat_zhifu and 0 from alipay_zhifu.
 */
public interface onClickListeners {
    void onClicks(DialogInterface dialog, int payType,String id);
}
