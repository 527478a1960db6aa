/*
 * Submits a referral code for the logged-in account as a POST to the send_referal endpoint,
 * carrying the login pair and the shared code.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class referall_R extends StringRequest{
    private Map<String, String> params;

    public referall_R(String emailLogIn, String passwordLogIn, String code_share_referal,
                      Response.Listener<String> listener, Context context, String security_url) {
        // Only a success listener is wired. With a null error listener Volley drops failures, so a
        // timeout or server error gives the caller no callback.
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.send_referal)+"?value="+security_url, listener, null);

        params = new HashMap<>();
        params.put("emailLogIn", emailLogIn);
        params.put("passwordLogIn", passwordLogIn);
        params.put("code_share_referal",code_share_referal);


    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
