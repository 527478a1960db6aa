/*
 * Posts an account update to the send_update endpoint as form fields: the login pair, the new
 * point total, a log point value, the mac_time string and a typeA tag.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class UpdateMysql extends StringRequest{
    private Map<String, String> params;
    public UpdateMysql(String emailLogIn,String passwordLogIn,int point, int logPoint,String mac_time,
                       String typeA,Response.Listener<String>listener,Context context,String security_url){
        super(Request.Method.POST,context.getResources().getString(R.string.site)+context.getResources().getString(R.string.send_update)+"?value="+security_url,listener,null);
        params=new HashMap<>();
        params.put("emailLogIn",emailLogIn);
        params.put("passwordLogIn",passwordLogIn);
        // Both ints become decimal strings, so a negative value such as -5 goes out as "-5".
        params.put("point",point+"");
        params.put("log_point",logPoint+"");
        params.put("mac_time",mac_time);
        params.put("typeA",typeA);
    }
    @Override
    public Map<String, String> getParams() {
        // Volley calls this while building the POST body and form-encodes the map that was filled
        // once in the constructor.
        return params;
    }
}
