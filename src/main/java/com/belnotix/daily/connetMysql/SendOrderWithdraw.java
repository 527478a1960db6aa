/*
 * Builds a Volley POST request that places a withdrawal order. The URL is the site resource, then
 * the order_withdraw path, then a value query parameter. The form body carries the login pair, the
 * point amount and the order text.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class SendOrderWithdraw extends StringRequest{
    private Map<String, String> params;
    public SendOrderWithdraw(String emailLogIn, String passwordLogIn, int point_w, String orders,
                             Response.Listener<String> listener, Context context, String security_url )
    {
        // No error listener is given, so only successful responses reach the caller.
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.order_withdraw)+"?value="+security_url, listener, null);

        params = new HashMap<>();
        params.put("emailLogIn", emailLogIn);
        params.put("passwordLogIn", passwordLogIn);
        // The int is sent as its decimal string, so 150 goes out as "150".
        params.put("point_w", point_w+"");
        params.put("orders", orders);
    }
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
