package cn.quarelor.host;

import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup for android-async-http 1.4.4: its reply handler reaches the app's callback through a
 * weak reference. Robolectric's main thread can be busy for seconds (class loading during an
 * activity's start) while a reply waits in the queue, and a collection then drops the callback;
 * this shadow keeps the reference strong so every reply reaches the app.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler")
public class StrongResponder {

    private Object responder;

    @Implementation
    protected void __constructor__(com.loopj.android.http.AsyncHttpResponseHandler service) {
        responder = service;
    }

    @Implementation
    protected void handleMessage(Message msg) {
        ReflectionHelpers.callInstanceMethod(responder, "handleMessage",
                ReflectionHelpers.ClassParameter.from(Message.class, msg));
    }
}
