/*
 * Error listener for the server-time request that does nothing, so the stored offset keeps its
 * earlier value, which defaults to 0.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ServerTimeErrorListener
    implements Response.ErrorListener
{

    ServerTimeErrorListener(GetServerTimeTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
    }

    final GetServerTimeTask task;
}
