package com.github.garvavan

import android.app.Application
import com.parse.Parse

/**
 * Initialises Parse, with the local datastore that DataHolder pins the books in, against the server
 * named by the parse_* string resources.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Parse.initialize(Parse.Configuration.Builder(this)
            .applicationId(getString(R.string.parse_app_id))
            .clientKey(getString(R.string.parse_client_key))
            .server(getString(R.string.parse_server_url))
            .enableLocalDataStore()
            .build())
    }
}
