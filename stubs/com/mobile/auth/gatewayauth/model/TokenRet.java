// Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth), not the real library:
// the JSON result the helper passes to its listener (code, token, msg).
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private final String code;
    private final String token;
    private final String msg;

    public TokenRet(String code, String token, String msg) {
        this.code = code;
        this.token = token;
        this.msg = msg;
    }

    /** Parses a result string; answers null when it is not a JSON object. */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new TokenRet(o.optString("code", null), o.optString("token", null), o.optString("msg", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("token", token);
            o.put("msg", msg);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "TokenRet" + toJson();
    }
}
