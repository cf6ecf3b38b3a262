/*
 * Silent-login reply: the token for later token-header calls, plus authKey.
 */
package com.pellara.ss.api2.response;

public class LoginData {

    private String token;
    private String authKey;

    public String getToken() {
        return token;
    }

    public String getAuthKey() {
        return authKey;
    }
}
