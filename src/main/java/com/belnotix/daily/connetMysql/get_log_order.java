/*
 * Requests the order log for one user by posting only the user id to the get_log_order endpoint,
 * with no login credentials in the body.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class get_log_order extends StringRequest{
    private Map<String, String> params;
    public get_log_order(int user_id, Response.Listener<String> listener, Context context, String security_url){
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.get_log_order)+"?value="+security_url, listener, null);

        params=new HashMap<>();
        // The id travels as a decimal string, so 42 is posted as user_id=42.
        params.put("user_id", user_id+"");
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
