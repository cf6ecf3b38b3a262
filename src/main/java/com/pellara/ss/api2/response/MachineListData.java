/*
 * Node-list reply with one preferred entry, a list of backups and the ad settings. Each of these
 * is null when its key is absent.
 */
package com.pellara.ss.api2.response;

import java.util.List;

public class MachineListData {

    private String prefer;
    private List<String> backups;
    private AdStrategy adStratergyParam;

    public String getPrefer() {
        return prefer;
    }

    public List<String> getBackups() {
        return backups;
    }

    public AdStrategy getAdStratergyParam() {
        return adStratergyParam;
    }
}
