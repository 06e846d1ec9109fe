// Stand-in for the Live SDK's operation result (obfuscated; named q here): the JSON answer a_4 of
// a GET, either {"data":[...]} or {"error":{...}}.
package com.b.a;

import org.json.JSONObject;

public class q {
    public final JSONObject a_4;

    q(JSONObject result) {
        a_4 = result;
    }
}
