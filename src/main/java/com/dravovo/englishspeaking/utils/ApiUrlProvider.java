/*
 * Gives the address that app requests are posted to. decrypt reads R.string.api_server from the
 * context's resources on every call, so DetailsActivity's POST goes to whatever address that
 * resource holds.
 */
package com.dravovo.englishspeaking.utils;

import android.content.Context;

import com.dravovo.englishspeaking.R;

/**
 * STAND-IN. The real class opens the sealed server addresses that the app ships and receives. This
 * one opens nothing: whatever sealed value it is given, it returns the server address that the
 * setting R.string.api_server names (the server stand-in on this machine). The server tells the
 * requests apart by their body.
 */
public class ApiUrlProvider {

    public String decrypt(Context context, String sealed) {
        return context.getString(R.string.api_server);
    }
}
