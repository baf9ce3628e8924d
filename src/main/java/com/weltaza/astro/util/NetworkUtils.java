/*
 * Builds and runs HTTP requests through the google-api-client transport from HttpConstants, and
 * reports the type of the active network. JSON parameters are sent either as a query string (GET)
 * or as a JSON body (POST). Every request built here carries the same User-Agent, computed once at
 * class load from the device info JSON.
 */
package com.weltaza.astro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.weltaza.astro.ASTRO;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;

public final class NetworkUtils
{
   final static Class<NetworkUtils> logTag = NetworkUtils.class;

   static final HttpTransport transport = HttpConstants.httpTransport;

   /**
    * Initialized when the class loads, so the device info is read only once, from the application
    * context.
    */
   static final String USER_AGENT = getUserAgent();

   private static String getUserAgent() {
      final JSONObject json = new JSONObject( AppInfoUtil.getDeviceInfo( ASTRO.getAppContext() ) );

      // The "mac address" entry is removed before the device info becomes the header value.
      json.remove( "mac address" );

      return json.toString();
   }

   /**
    * Each key becomes one query parameter carrying its value's toString(). A key whose value
    * cannot be read is logged and skipped, and the remaining keys are still appended.
    */
   public static Uri appendParams( Uri uri, JSONObject params )
   {
      Uri.Builder builder = uri.buildUpon();
      Iterator<String> it = params.keys();

      String name = null;

      while ( it.hasNext() ) {
         name = it.next();

         try {
            builder.appendQueryParameter( name, params.get( name ).toString() );
         }
         catch ( JSONException e ) {
            AppLog.error( logTag, e );
         }
      }

      return builder.build();
   }

   public static HttpResponse execute(Uri url, JSONObject params, boolean usePost)
                                       throws IOException {
     return buildRequest(url, params, usePost).execute();
   }

   public static HttpRequest buildRequest(Uri url, JSONObject params, boolean usePost)
                                       throws IOException {
      final HttpRequest req;

      // A GET request carries the params in the URL. A POST request sends params.toString() as a
      // UTF-8 JSON body to the bare URL.
      if (!usePost) {
         /**
          * attach params and do a get query
          */
         GenericUrl getgeneric = new GenericUrl(appendParams( url, params).toString());

         req = transport.createRequestFactory().buildGetRequest(getgeneric);
      } else {
         /**
          * post url
          *
          */
         ByteArrayContent json = new ByteArrayContent( "application/json; charset=utf-8",
                                                       params.toString().getBytes( "UTF-8" ) );
         GenericUrl posturl = new GenericUrl(url.toString());

         req = transport.createRequestFactory().buildPostRequest(posturl, json);
      }
      req.getHeaders().setUserAgent( USER_AGENT );

      return req;
   }

   /**
    * Returns false when the connectivity service is missing, no network is active, or the active
    * network is not connected. Otherwise it compares the network's type with a constant such as
    * ConnectivityManager.TYPE_WIFI.
    */
   public static boolean isNetworkType(Context context, int type) {
      boolean matches = false;
      final ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);

      if (cm != null) {
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
          matches = info.getType() == type;
        }
      }
      return matches;
   }
}
