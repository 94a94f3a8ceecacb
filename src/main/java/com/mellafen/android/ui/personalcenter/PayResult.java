package com.mellafen.android.ui.personalcenter;

import java.util.Map;

/**
 * Result of an Alipay PayTask.payV2 call, read from the map the SDK returns: resultStatus
 * ("9000" means paid) and result.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
