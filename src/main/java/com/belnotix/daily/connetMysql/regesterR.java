/*
 * Registers a new account by posting the full name, email, password, phone and mac_time string to
 * the regester endpoint, and the reply is delivered as a string.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class regesterR extends StringRequest {
    private Map<String, String> params;
    public regesterR(String fullName, String emailSign, String passwordSign, String tel, String mac_time,
                     Response.Listener<String> listener , Context context,String security_url)
    {
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.regester)+"?value="+security_url, listener, null);

        params = new HashMap<>();
        params.put("fullName", fullName);
        // Concatenating with "" turns a null email or password into the text null, so these two
        // keys never hold a Java null. fullName, tel and mac_time get no such conversion.
        params.put("emailSign", ""+emailSign);
        params.put("passwordSign", ""+passwordSign);
        params.put("tel",tel);
        params.put("mac_time",mac_time);

    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
