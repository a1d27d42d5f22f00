package com.lorrivia.xiaozufan.task;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GetServerTimeTaskClosure2
    implements Response.ErrorListener
{

    GetServerTimeTaskClosure2(GetServerTimeTask gettimetask)
    {
        super();
        task = gettimetask;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
    }

    final GetServerTimeTask task;
}
