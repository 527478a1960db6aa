/*
 * Sends a new offer to the add_offers endpoint as a POST form. The form holds the login pair and
 * the offer's image URL, title, text, point value, link, country and other fields, plus the
 * numeric user id.
 */
package com.belnotix.daily.connetMysql;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belnotix.daily.R;

import java.util.HashMap;
import java.util.Map;

public class connect_add_offer extends StringRequest{
    private Map<String, String> params;
    public connect_add_offer(String emailLogIn,String passwordLogIn,String img_url,String title, String descreption,
                             String mull,String point,String urlOffer,String Pn,String Pr ,String country,String td,
                             int user_id,Response.Listener<String> listener,Context context,String security_url ) {
        super(Request.Method.POST, context.getResources().getString(R.string.site)+context.getResources().getString(R.string.add_offers)+"?value="+security_url, listener, null);

        params = new HashMap<>();
        params.put("emailLogIn", emailLogIn);
        params.put("passwordLogIn", passwordLogIn);
        params.put("img_url", img_url);
        params.put("title", title);
        params.put("descreption", descreption);
        // The mull argument is sent under the time_melliseconde key, so the server field name
        // differs from the constructor parameter.
        params.put("time_melliseconde", mull);
        params.put("point", point);
        params.put("urlOffer", urlOffer);
        params.put("Pn",Pn);
        params.put("Pr",Pr);
        params.put("country",country);
        params.put("td", td);
        // user_id is the only int here and is sent as its decimal string. point is already a
        // String and goes out unchanged.
        params.put("user_id", user_id+"");

    }
    @Override
    public Map<String ,String> getParams(){
        return params;
    }
}
