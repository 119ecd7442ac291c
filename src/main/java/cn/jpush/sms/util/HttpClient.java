/*
 * Sends one request synchronously and turns the reply, or any URL or I/O failure, into a Response
 * instead of throwing. execute opens the connection and, for HTTPS, builds an SSLContext from the
 * platform's default trust store. It then sets two default headers followed by the caller's
 * headers and timeouts through setHeaders, writes the raw body and reads the stream that matches
 * the status line by line. The SSL objects live in public static fields that every HTTPS call
 * overwrites. All fixed header names, values and messages come from the strings table that decode
 * fills when the class loads.
 */
package cn.jpush.sms.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import cn.jpush.sms.model.RequestConfig;
import cn.jpush.sms.model.Response;

public final class HttpClient {
    /**
     * Replaced on each HTTPS call to execute, so readers elsewhere see whatever the latest call
     * built.
     */
    public static SSLContext sslContext = null;
    public static TrustManager trustManager = null;
    private static final String[] strings=
        {decode(""),decode(""),decode(""),decode(""),decode("")
        ,decode(""),decode(""),decode(""),decode(""),decode("")
        ,decode(""),decode(""),decode(""),decode(""),decode("")};

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(strings[14], Locale.ENGLISH);
    
    /**
     * 这是一个blocking方法
     */
    public static Response execute(RequestConfig conf, String raw) {
        OutputStream out = null;
        BufferedReader in = null;
        Response response = new Response(conf.getUrl());
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(conf.getUrl());

            urlConnection =(HttpURLConnection) url.openConnection();

            if(urlConnection instanceof HttpsURLConnection)
            {
                try
                {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the system's default trusted
                    // certificates.
                    factory.init((KeyStore) null);
                    // Only the first trust manager the factory returns is used.
                    trustManager = factory.getTrustManagers()[0];
                    sslContext = SSLContext.getInstance(strings[9]);
                    sslContext.init(null,new TrustManager[]{trustManager},null);
                    
                }catch(NoSuchAlgorithmException e){
                    e.printStackTrace();
                }catch(KeyManagementException e){
                    e.printStackTrace();
                }catch(KeyStoreException e){
                    e.printStackTrace();
                }
                // The custom socket factory is installed only when both static fields are set;
                // otherwise the connection keeps its default one.
                if(sslContext != null && trustManager != null)
                {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
            }

            urlConnection.setRequestProperty(strings[11], strings[8]);
            urlConnection.setRequestProperty(strings[13], strings[0]);
            // Caller headers are applied after the two defaults, and setRequestProperty replaces a
            // value with the same name, so conf can override them. A negative timeout leaves the
            // connection's default, and zero means wait indefinitely.
            if(conf != null && urlConnection != null)
            {
                setHeaders(conf.getHeaders(), urlConnection);
                if(conf.getConnectTimeout() >= 0){
                    urlConnection.setConnectTimeout(conf.getConnectTimeout());
                }
                if(conf.getReadTimeout() >= 0){
                    urlConnection.setReadTimeout(conf.getReadTimeout());
                }                
            }
            urlConnection.setRequestMethod(strings[5]);
            // Needed before getOutputStream, which throws when output is not enabled.
            urlConnection.setDoOutput(true);

            out = urlConnection.getOutputStream();
            // getBytes with no charset encodes with the platform default charset.
            out.write(raw.getBytes());

            // Status 200 reads the normal stream and any other status reads the error stream; if
            // there is no error stream the reader stays null and the body becomes an empty string.
            if(urlConnection.getResponseCode() == 200)
            {
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), strings[8]));    
            }else if(urlConnection.getErrorStream() != null) in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), strings[8]));
            
            StringBuilder builder = new StringBuilder();
            String line = null;

            // readLine drops line terminators and each line gets a "\n" appended, so "a\r\nb"
            // becomes "a\nb\n".
            while(in != null && (line = in.readLine()) != null)
            {
                builder.append(line);
                builder.append("\n");
            }
            response.setBody(builder.toString());
            response.setCode(urlConnection.getResponseCode());
            response.setHeader(strings[7], urlConnection.getHeaderField(strings[4]));
            response.setHeader(strings[2], urlConnection.getHeaderField(strings[12]));
            
            
        }catch(MalformedURLException e)
        {
            e.printStackTrace();
            // Client-side failures get their own codes instead of an HTTP status: 3004 for a bad
            // URL, 2998 for other I/O errors, 3001 for a timeout and 3003 for an unknown host.
            response.setCode(3004);
            response.setBody(strings[6]);
        }catch(IOException e)
        {
            e.printStackTrace();
            response.setCode(2998);
            response.setBody(strings[10]);
            // Both subclasses are checked inside the IOException handler, so they overwrite the
            // generic 2998 code and body set just above.
            if(e instanceof SocketTimeoutException){
                response.setCode(3001);
                response.setBody(strings[3]);
            }else if(e instanceof UnknownHostException)
            {
                response.setCode(3003);
                response.setBody(strings[1]);
            }
        }finally{     
           
            // Closing the reader and disconnecting run on every path; a failure to close is only
            // printed.
            if(in != null)
            {
                try
                {
                    in.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            if(urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        return response;

    }
    
    private static void setHeaders(Map<String, String> headers, HttpURLConnection conn){
        // A null or empty map, or a null connection, does nothing. Entries whose key
        // StringUtils.isEmpty flags are skipped, and values are passed through unchanged.
        if(headers == null || headers.size() == 0) return;
        if(conn == null) return;
        Set<Entry<String, String>> ent = headers.entrySet();
        for(Entry<String, String> entry : ent){
            if(!StringUtils.isEmpty(entry.getKey())){
                conn.setRequestProperty(entry.getKey(),  entry.getValue());
            }
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is one of five values chosen by i % 5, so indexes 0, 5 and 10 all use 78;
            // XOR with the same key twice restores the original char.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one object.
        return new String(chars).intern();
    }
}
