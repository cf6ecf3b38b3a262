/*
 * Configuration as string key-value pairs; null when the reply has no confMap.
 */
package com.pellara.ss.api2.response;

import java.util.Map;

public class ConfData {

    private Map<String, String> confMap;

    public Map<String, String> getConfMap() {
        return confMap;
    }
}
