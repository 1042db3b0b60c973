/*
 * Sends one HTTPS request with JSON Content-Type and Accept headers and returns its status code
 * and body text. getJSON yields a RestRequestResponse only for status 200, 201 and 400; any other
 * status, and any exception, ends in null after the connection is disconnected, so callers must
 * check for null.
 */
package renmezo.qclassMA.ws;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import renmezo.qclassMA.util.CrashLog;

public class RestRequest {

    /**
     * Plain holder for a status code and the body text, in which each line ends with a newline.
     */
    public static class RestRequestResponse {
        public int status;
        public String content;

        public RestRequestResponse(int responseCode, String content) {
            this.status = responseCode;
            this.content = content;
        }
    }


    /**
     * timeout is in milliseconds and applies to both connect and read; requestType goes straight
     * to setRequestMethod; headerProperties may be null. A URL that does not open an
     * HttpsURLConnection, such as an http one, fails the cast and returns null through the generic
     * catch.
     */
    public static RestRequestResponse getJSON(String encodedUrl, String data, int timeout, String requestType, HashMap<String, String> headerProperties) {
        HttpsURLConnection urlConnection = null;


        try {
            // the platform's certificate and host name checks stay in force
            urlConnection = (HttpsURLConnection) (new URL(encodedUrl).openConnection());
            urlConnection.setRequestMethod(requestType);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            if (headerProperties!=null)
            {
                for (Map.Entry<String, String> headerProperty :
                        headerProperties.entrySet()) {
                    // Set after the JSON defaults, so a caller entry with the same name replaces
                    // Content-Type or Accept.
                    urlConnection.setRequestProperty(headerProperty.getKey(),headerProperty.getValue());
                    CrashLog.d("WS", "Setou propriedade" + headerProperty.getKey() + " " + headerProperty.getValue());
                }
            }

            urlConnection.setAllowUserInteraction(false);
            /* set the timeout */
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            // Null data sends no body; otherwise the UTF-8 bytes are written before connect(), and
            // getOutputStream has already connected, so the later connect() changes nothing in
            // that case.
            if (data != null) {
                urlConnection.setRequestProperty("Content-length", "" + data.getBytes().length);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                /* Send the POST out */

                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(data.getBytes("UTF-8"));
                outputStream.close();
            }

            urlConnection.connect();

            String replyMessage;

            // getResponseCode sends the request if needed and blocks until the status line arrives
            // or the read timeout passes.
            int status = urlConnection.getResponseCode();

            CrashLog.i("HTTP Client", "HTTP status code : " + status + " " + urlConnection.getResponseMessage());

            // 200 and 201 read the normal stream, while 400 has to read getErrorStream because
            // getInputStream throws for error codes.
            switch (status) {
                case 200:
                case 201: {
                    String responseLine;
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();

                    // readLine strips line endings, so each line is given a \n again; an empty
                    // body gives empty content.
                    while ((responseLine = br.readLine()) != null) {

                        sb.append(responseLine + "\n");
                    }

                    br.close();
                    replyMessage = sb.toString();
                    CrashLog.i("HTTP Client", "Received String : " + replyMessage);
                    return new RestRequestResponse(status, replyMessage);

                }
                case 400:

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));

                    StringBuilder sb = new StringBuilder();

                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {

                        sb.append(responseLine + "\n");
                    }
                    br.close();
                    replyMessage = sb.toString();
                    CrashLog.i("HTTP Client", "Received String : " + replyMessage);

                    return new RestRequestResponse(status, replyMessage);

                // Any other status, e.g. 404 or 500, returns null just as a failure does.
                default:
                    return null;

            }
        } catch (MalformedURLException e) {
            CrashLog.e("HTTP Client URL", "Error in http connection" + e.toString());
        } catch (IOException e) {
            CrashLog.e("HTTP Client IO", "Error in http connection" + e.toString());
        } catch (Exception e) {
            CrashLog.e("HTTP Client Other", "Error in http connection" + e.toString());
        } finally {
            // Runs after the return value is built, so the body is fully read before disconnect.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    CrashLog.e("HTTP Client", "Error in http connection" + e.toString());
                }
            }
        }
        return null;
    }

    public static void trustEveryone() {
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
