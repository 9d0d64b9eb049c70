package com.mitanor.speed.util;

import android.content.Intent;
import android.net.Uri;

public class Intents {

    /**
     * A view intent for the URL. It starts a new task, so it can start from an application context.
     */
    public static Intent openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
