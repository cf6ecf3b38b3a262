/*
 * Takes the resultStatus entry from a result map; a null map or a missing key leaves it null.
 */
package com.pellara.ss.api2.response;

import java.util.Map;

public class AlipayResult {

    private final String resultStatus;

    public AlipayResult(Map<String, String> result) {
        resultStatus = result == null ? null : result.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
