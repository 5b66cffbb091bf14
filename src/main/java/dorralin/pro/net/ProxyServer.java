/*
 * Answers each request the AbstractDownloader base passes to serve() by fetching the same path
 * from the host of the uri given at construction and streaming that body back. The constructor
 * splits the uri into baseUrl and hostName. fetch() resolves request paths against baseUrl, goes
 * through an HTTP proxy when one is given, follows 301 and 302 redirects, and falls back to a
 * not-found page built by notFound().
 */
package dorralin.pro.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import dorralin.pro.Strings;
import dorralin.pro.net.server.AbstractDownloader;

public class ProxyServer extends AbstractDownloader {
    private static final String TAG = Strings.decode("");
    private String baseUrl;
    private String proxyHost;
    private int proxyPort;
    private String rawUrl;
    private String hostName;

    public ProxyServer(String uri, String host, int port) {
        super(Strings.decode(""), 5555);
        this.rawUrl = uri;
        this.proxyHost = host;
        this.proxyPort = port;

        Strings.decode("");
        String startLog = Strings.decode("") + uri + Strings.decode("") + host + Strings.decode("") + port;

        // baseUrl is uri up to the first match of the second marker found at least three
        // characters past the first marker; hostName is what follows the last match of the third
        // marker within baseUrl. A uri lacking these markers makes substring throw.
        int index = uri.indexOf(Strings.decode("")) + 3;
        int baseUrlLastIndex = uri.indexOf(Strings.decode(""), index);
        this.baseUrl = uri.substring(0, baseUrlLastIndex);
        index = baseUrl.lastIndexOf(Strings.decode(""));
        this.hostName = baseUrl.substring(index + 1);

        Strings.decode("");
        String baseUrlLog = Strings.decode("") + baseUrl + Strings.decode("") + hostName;
    }

    public Response fetch(String uri) {
        try{
            //首先设置http代理并拼接初始路径（转跳给出的绝对地址保持不变）
            URL url = new URL(new URL(baseUrl), uri);
            HttpURLConnection conn = null;
            // A null or empty proxy host connects directly; otherwise the request goes through an
            // HTTP proxy at proxyHost:proxyPort.
            if(proxyHost == null || proxyHost.equals("")){
                conn = (HttpURLConnection) url.openConnection();
            }else{
                InetSocketAddress inetSocketAddress = new InetSocketAddress(proxyHost, proxyPort);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                conn = (HttpURLConnection) url.openConnection(proxy);
            }
            if(conn != null){
                //如果状态码是发生了转跳
                if(conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    return fetch(conn.getHeaderField(Strings.decode("")));
                }else {
                    // Any other status is answered as OK with the body, type and length from the
                    // connection; for error statuses getInputStream throws, which ends in the
                    // not-found page below.
                    return newStreamResponse(Response.Status.OK,
                            conn.getContentType(),
                            conn.getInputStream(),
                            conn.getContentLength());
                }
            }
            return null;
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception; the page names rawUrl, not the path that failed.
        return notFound(rawUrl);
    }

    public Response notFound(String uri) {
        String head = Strings.decode("");
        String message = Strings.decode("") + uri + Strings.decode("");
        String tail = Strings.decode("");
        return newTextResponse(Response.Status.NOT_FOUND,
                Strings.decode(""),
                head + message + tail);
    }


    @Override
    public Response serve(Request request) {
        String url = Strings.decode("") + request.getUri();
        return fetch(request.getUri());
    }

    public String getOriginUrl() {
        // String.replace swaps every occurrence of hostName in rawUrl, not only the host part.
        String realUrl = rawUrl.replace(hostName, Strings.decode(""));
        String figOutUrl = Strings.decode("") + realUrl;
        return realUrl;
    }
}
