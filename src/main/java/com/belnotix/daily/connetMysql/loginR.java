/*
 * Posts the login email and password to the login endpoint and hands the server's string reply to
 * the listener. Several other requests in this package send the same emailLogIn and passwordLogIn
 * keys.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class loginR extends StringRequest {

    private Map<String, String> params;

    public loginR(String emailLogIn, String passwordLogIn, Response.Listener<String> listener,
                  Context context, String security_url )
    {
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.login)+"?value="+security_url, listener, null);

        params = new HashMap<>();
        params.put("emailLogIn", emailLogIn);
        params.put("passwordLogIn", passwordLogIn);

    }

    @Override
    public Map<String, String> getParams() {
        // Returns the map built in the constructor, which Volley form-encodes as the POST body
        // when the request is sent.
        return params;
    }

}
