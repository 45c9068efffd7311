package com.payu.india.Tasks;

import com.payu.india.Model.DeviceIdRequest;

import java.util.HashMap;

/** Stand-in for the core payment SDK's API task; its member a goes on with a request once its signature is made. */
public class V2ApiTask {
    public DeviceIdRequest request;
    public HashMap signature;

    public static void a(V2ApiTask task, DeviceIdRequest request, HashMap signature) {
        task.request = request;
        task.signature = signature;
    }
}
