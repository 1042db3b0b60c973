/*
 * Sends one HTTP request through HttpURLConnection and returns its body as a string. Parameters,
 * when present, are written as a URL-encoded form body. A 200 reply is read from the input stream
 * and any other code from the error stream, and the code is stored for getStatus. A non-empty body
 * is then Base64-decoded and decompressed, and the raw text is returned if that fails.
 */
package renmezo.qclassMA.ws;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import renmezo.qclassMA.util.CompressionUtils;
import renmezo.qclassMA.util.CrashLog;

public class WebRequest {
    // Request methods
    public static final int GETRequest = 1;
    public static final int POSTRequest = 2;

    // Response
    static String response = null;
    private int status;


    public String makeWebServiceCall(String serviceUrl, int method, HashMap<String, String> params, int readTimeout, Boolean isHttps) {
        String response = "";
        try {
            URL url = new URL(serviceUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            if (isHttps) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            }
            CrashLog.d("WEB SERVICE", "URL: " + url);

            urlConnection.setReadTimeout(readTimeout);
            // The read timeout comes from the caller, while the connect timeout is fixed at 20000
            // ms.
            urlConnection.setConnectTimeout(20000);
            boolean first = true;
            if (method == POSTRequest) {
                urlConnection.setRequestMethod("POST");
            } else if (method == GETRequest) {
                urlConnection.setRequestMethod("GET");
            }
            // A body is written whenever params is non-null, even for GET.
            if (params != null) {
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                StringBuilder result = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (first)
                        first = false;
                    else
                        result.append("&");

                    // Example: {"a": "1 2"} becomes a=1+2, with several entries joined by & in
                    // HashMap iteration order.
                    result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    result.append("=");
                    result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }

                writer.write(result.toString());
                writer.flush();
                writer.close();
                os.close();
            }
            int status = urlConnection.getResponseCode();
            CrashLog.d("WEB SERVICE", "CODIGO DE RESPOSTA: " + urlConnection.getResponseCode());
            // If an exception occurs before this line, the field keeps the previous call's code.
            this.status = urlConnection.getResponseCode();


            if (status == HttpsURLConnection.HTTP_OK) {
                //PEGA RESPOSTA COM SUCCESSO
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                response = "";
                String line = "";
                // readLine drops line breaks, so a multi-line body is returned joined into one
                // line.
                while (((line = br.readLine()) != null)) {
                    response += line;
                }
            } else {
                //PEGA RESPOSTA COM ERRO
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                response = "";
                String line = "";
                while (((line = br.readLine()) != null)) {
                    response += line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means either an exception or an empty body, and in both cases no
        // decoding is tried.
        if (!Objects.equals(response, "")) {
            CrashLog.d("WEB SERVICE", "Retorno foi: " + response);
            try {
                response = CompressionUtils.decompress(Base64.decode(response, Base64.DEFAULT));
            } catch (Exception e) {
                // If either step throws, the text is returned as it was read.
                return response;
            }
            CrashLog.w("WEB SERVICE", "CONECTOU");
        } else
            CrashLog.w("WEB SERVICE", "NAO CONECTOU");

        return response;
    }

    /**
     * Returns 0 before any request has reached its response code.
     */
    public int getStatus() {
        return status;
    }
}
