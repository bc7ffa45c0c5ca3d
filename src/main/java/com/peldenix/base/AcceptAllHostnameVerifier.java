/*
 * Hostname check for the HTTPS client that hands each host and session to the platform default
 * HttpsURLConnection verifier and returns its answer unchanged.
 */
package com.peldenix.base;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier
  implements HostnameVerifier
{
   final  HttpsClient owner;

   AcceptAllHostnameVerifier (HttpsClient paramHttpsClient)
   {
       this.owner=paramHttpsClient;
   }

   @Override
   public final boolean verify(String paramString, SSLSession paramSSLSession)
  {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
  }
}
