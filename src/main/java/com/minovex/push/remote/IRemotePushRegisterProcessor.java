/*
 * Contract for registering a remote push channel with a callback and unregistering it.
 */
package com.minovex.push.remote;

import pushcallback.RegisterCallback;

public interface IRemotePushRegisterProcessor {
    void register(RegisterCallback callback);
    void unregister();
}
