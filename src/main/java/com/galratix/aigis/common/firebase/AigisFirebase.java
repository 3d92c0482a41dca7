package com.galratix.aigis.common.firebase;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class AigisFirebase {
    public AigisFirebase(Context context) {
        // Firebase must be initialized with this context before FirebaseMessaging.getInstance() is
        // used.
        FirebaseApp.initializeApp(context);
    }

    public String getFcmToken() {
        // The caller polls: the token once the task has succeeded, an empty string until then.
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        return task.isSuccessful() ? task.getResult() : "";
    }
}
