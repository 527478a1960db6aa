/*
 * Posts an offer update to the update_offer endpoint with the login pair, the numeric offer id,
 * the mac_time string and the td value.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class update_offer extends StringRequest{
    private Map<String, String> params;
    public update_offer(String emailLogIn,String passwordLogIn,int id_offer,String mac_time,
                        String td,final Response.Listener<String> listener,final Context context,final String security_url){
        // Success goes to listener. The null error listener means failures produce no callback.
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.update_offer)+"?value="+security_url,
                listener, null);
        params=new HashMap<>();
        params.put("emailLogIn",emailLogIn);
        params.put("passwordLogIn",passwordLogIn);
        // The offer id is sent as its decimal string, so offer 7 is posted as id_offer=7.
        params.put("id_offer",id_offer+"");
        params.put("mac_time",mac_time);
        params.put("td",td);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
