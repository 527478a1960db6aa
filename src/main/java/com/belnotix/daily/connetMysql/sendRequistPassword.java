/*
 * Sends a password request for an email address to the order_pass endpoint, posting the email and
 * an orderPassword value as form fields.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class sendRequistPassword extends StringRequest {
    private Map<String, String> params;

    public sendRequistPassword(String emailSign, String orderPassword, Response.Listener<String> listener,
                  Response.ErrorListener errorListener, Context context, String security_url )
    {
        // Unlike the other requests in this package, this one passes the caller's error listener
        // on, so network and server failures are reported back instead of being dropped.
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.order_pass)+"?value="+security_url, listener, errorListener);

        params = new HashMap<>();
        params.put("emailSign", emailSign);
        params.put("orderPassword", orderPassword);

    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
