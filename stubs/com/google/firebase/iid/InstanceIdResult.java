// Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase:firebase-iid; needs a cloud project's
// keys): the id and token of this app instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
