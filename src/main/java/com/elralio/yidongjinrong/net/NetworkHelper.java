/*
 * Runs every HTTP request through one shared, pooled Apache HttpClient built when the class loads.
 * performGet puts the text params into the query string, performPost sends them as a URL-encoded
 * form, and postFile sends them as a multipart body. All three end in execute, which buffers the
 * body and wraps IOException in NetworkException. https connections go through the TLS factory,
 * which connects a plain socket and then wraps it with the platform's default SSLSocketFactory,
 * checking the host name.
 */
package com.elralio.yidongjinrong.net;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * Sends the HTTP requests of ServerInterface (gzip bodies come back unzipped).
 */
public class NetworkHelper {

    /**
     * Charset for query strings, form bodies and multipart text parts alike.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * In milliseconds; used as the connect timeout, the wait for a pooled connection and the read
     * timeout, so each stage can block for up to 20 s.
     */
    private static final int TIMEOUT = 20000;

    /**
     * TLS from the platform. httpclient's own SSLConnectionSocketFactory can't load on Android: the
     * framework's older org.apache.http.conn.ssl classes come first.
     */
    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) {
            // Unconnected socket; the pool hands it back to connectSocket.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            // TCP connect first, honouring connectTimeout and the local address; TLS is layered on
            // the connected socket afterwards.
            Socket plain = PlainConnectionSocketFactory.getSocketFactory()
                    .connectSocket(connectTimeout, socket, host, remote, local, context);
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain one under it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters checks = ssl.getSSLParameters();
            // Makes the handshake check the certificate against target, the host name, not only
            // the certificate chain.
            checks.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(checks);
            // Handshaking here makes certificate and host-name failures surface as an IOException
            // during connect, which execute turns into NetworkException.
            ssl.startHandshake();
            return ssl;
        }
    };

    private static final CloseableHttpClient client = createClient();

    private static CloseableHttpClient createClient() {
        // Scheme registry: http uses plain sockets, https the TLS factory above.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", TLS).build());
        // At most 20 open connections per host and 40 in all; a request beyond these waits up to
        // TIMEOUT for one to come free.
        connections.setDefaultMaxPerRoute(20);
        connections.setMaxTotal(40);
        return HttpClients.custom().setConnectionManager(connections)
                .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT)
                        .setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build())
                .build();
    }

    public HttpResponse performGet(String url, RequestParams params) throws NetworkException {
        List<NameValuePair> pairs = pairs(params);
        if (!pairs.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, UTF_8);
        }
        return execute(new HttpGet(url));
    }

    public HttpResponse performPost(String url, RequestParams params) throws NetworkException {
        HttpPost post = new HttpPost(url);
        // pairs drops file entries; with no text params the body is empty.
        post.setEntity(new UrlEncodedFormEntity(pairs(params), UTF_8));
        return execute(post);
    }

    /** Multipart POST: the params' files as file parts, the others as text parts. */
    public HttpResponse postFile(String url, RequestParams params) throws NetworkException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
        ContentType text = ContentType.create("text/plain", UTF_8);
        // Keys come in insertion order, so the parts keep the order the params were put in.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (key.startsWith(RequestParams.FILE_PREFIX)) {
                // The part name is the key with the prefix cut off: putFile("avatar", path) is
                // stored as post-file-dataavatar and sent as part avatar.
                builder.addBinaryBody(key.substring(RequestParams.FILE_PREFIX.length()), new File(value));
            } else if (value != null) {
                // Reached only for non-null values; a null text entry sends no part at all.
                builder.addTextBody(key, value, text);
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        return execute(post);
    }

    /** The text params, file entries left out. */
    private static List<NameValuePair> pairs(RequestParams params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            if (!key.startsWith(RequestParams.FILE_PREFIX)) {
                pairs.add(new BasicNameValuePair(key, params.get(key)));
            }
        }
        return pairs;
    }

    /**
     * The body is read into memory at once, so the connection goes back to the pool even when the
     * caller leaves the body unread (ServerInterface does for a status other than 200).
     */
    private static HttpResponse execute(HttpUriRequest request) throws NetworkException {
        try {
            // Only IOException is wrapped; unchecked exceptions pass through to the caller.
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                // Reads the whole body now, so a large response is held in memory in full.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }
}
