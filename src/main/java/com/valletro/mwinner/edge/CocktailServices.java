/*
 * Shared base for the edge-panel background services: subclasses build requests and send them
 * through one dispatcher, passing themselves as the handler of the reply. Binding is refused, so
 * these services only run through start commands.
 */
package com.valletro.mwinner.edge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.common.RequestDispatcher;
import app.common.RequestHandler;

import com.valletro.android.dm.model.Request;

public abstract class CocktailServices extends Service
        implements RequestHandler
{
    protected RequestDispatcher dispatcher = new RequestDispatcher(this, null);

    @Override
    public boolean handles(Request request)
    {
        return true;
    }

    public void sendRequest(Request request, RequestHandler handler)
    {
        this.dispatcher.startTask(request, handler, 3);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
