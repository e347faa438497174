/*
 * Builds the intent for a push notification's full-screen display through a single shared manager
 * that hands the work to a replaceable provider. Call setIntentProvider before getIntent; until a
 * provider is set, getIntent returns an empty Intent.
 */
package com.minovex.push.normalfloat;

import android.content.Context;
import android.content.Intent;

import com.minovex.push.notification.PushNotification;

public class FullScreenIntentManager {
    private FullScreenIntentProvider mFullScreenIntentProvider;
    /**
     * The JVM creates the singleton when Holder is first used, and class initialisation runs only
     * once even across threads.
     */
    private static class  Holder{
        static FullScreenIntentManager get(){
            return singleton;
        }
        private final static FullScreenIntentManager singleton = new FullScreenIntentManager();
    }
    private FullScreenIntentManager(){
    }

    public static FullScreenIntentManager get() {
        return Holder.get();
    }


    public Intent getIntent(Context context, Intent sourceIntent, PushNotification notification)
    {
       // The field is read once into a local, so the null check and the call use the same
       // provider.
       FullScreenIntentProvider provider = mFullScreenIntentProvider;
       if(provider != null)
       {
          return  provider.getIntent(context, sourceIntent, notification);
       }
       return new Intent();
    }
    public void setIntentProvider(FullScreenIntentProvider provider)
    {
        mFullScreenIntentProvider = provider;
    }
}
