package com.lorsatia.appsupport.versionCheck;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiFactory
{
ApiFactory(String host, String protocol, int port)
    {
        this.host = host;
        this.protocol = protocol;
        this.port = port;
        // The system property "versioncheck.server" (a base URL) points the check at a replacement
        // server (stubs/servers/VersionServer) instead of protocol://host:port.
        String server = System.getProperty("versioncheck.server");
        baseUrl = (server != null ? server : this.protocol + "://" + this.host + ":" + this.port) + "/";
    }

/* Creates a new api instance for the base url with fixed client timeouts */
VersionCheckApi createApi()
{
    // With retries off, one connection failure goes straight to onFailure.
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();

    final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    return retrofit.create(VersionCheckApi.class);
}

private String host;
private String protocol;
private int port;
private String baseUrl;
}
