/*
 * Sends HTTP requests for the app and returns response bodies as strings, after first checking
 * that the device reports a usable network. Form posts and GET text go through Apache HttpClient:
 * createPost or createGet builds the request, execute adds the token, gzip and sign headers, reads
 * the body and then shuts the client down. JSON, multipart and raw byte posts use
 * HttpURLConnection from openConnection instead. For plain http URLs, every builder asks
 * HostMapper for an address to put in place of the host name and keeps the name in a Host header.
 */
package com.cysanor.common.network;

import android.net.Uri;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.AppPaths;
import com.cysanor.common.dns.HostMapper;
import com.cysanor.common.utils.NetworkUtils;
import com.cysanor.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Http请求工具类
 */

public class HttpUtil {

    /**
     * Simple class name used as the log tag for request URLs, status codes and encoding notes.
     */
    private static final String logTag = HttpUtil.class.getSimpleName();

    /**
     * Private because every member is static and no instance is ever needed.
     */
    private HttpUtil() {

    }

    /**
     * 检查网络是否连接
     *
     * @throws NetErrorException
     */
    private static void checkNetwork() throws NetErrorException {
        // Uses the application context, so CommonApp must be set up before any request method
        // runs; each public request path calls this first and throws NetErrorException when no
        // network is reported.
        boolean hasNet = NetworkUtils.isNetworkAvailable(CommonApp.getAppContext());
        if (!hasNet) {
            throw new NetErrorException("网络不可用，请检查网络状态");
        }
    }

    /**
     * http post请求
     *
     * @param url
     * @param params
     * @param withToken 是否需要加入token
     * @return
     */
    public static String postForm(String url, Map<String, String> params, boolean withToken, boolean gzip) throws NetErrorException {
        // Passes addChannel as false, so the client built in the five-argument overload gets an
        // empty user agent.
        return postForm(url, params, withToken, gzip, false);
    }

    /**
     * 创建post请求
     * 本方法包含hostMapper机制
     * @param url
     * @return
     */
    private static HttpPost createPost(String url){
        boolean isHostMapped = false;
        String host = null;
        Uri uri = Uri.parse(url);
        // Only the http scheme is remapped; https URLs and URLs without a scheme go out unchanged
        // with no extra Host header.
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("http")){ //if the url's schema is http, we try using hostmapper to replace it
            host = uri.getHost();
            String resvoledIp = HostMapper.getInstance().resolve(host);
            if (resvoledIp != null){
                // replaceFirst treats the host as a regular expression and swaps only its first
                // match, which in a well-formed URL is the authority just after the scheme.
                url = url.replaceFirst(host, resvoledIp);
                isHostMapped = true;
            }
        }
        HttpPost post = new HttpPost(url);
        // Once the URL names an IP, the Host header still tells the server which name was
        // requested; it is added only when HostMapper returned a value.
        if (isHostMapped){ //Add host to HTTP's Headers if the url has been mapped.
            post.addHeader("Host", host);
        }
        return post;
    }

    /**
     * http post 请求
     *
     * @param url
     * @param params    post参数
     * @param withToken 是否需要加入Token
     * @return
     */
    public static String postForm(String url, Map<String, String> params, boolean withToken, boolean gzip, boolean addChannel)
            throws NetErrorException {
        checkNetwork();
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // A null params map gives an empty form body rather than an error.
        if (params != null) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                BasicNameValuePair p = new BasicNameValuePair(key, val);
                form.add(p);
            }
        }
        HttpPost post = null;
        try {
            post = createPost(url);
            // UTF-8 is always supported, so the encoding exception below does not occur in
            // practice, and the request has been created before setEntity runs.
            post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
        }
        // The addChannel flag picks createClient(true), which takes the user agent from CommonApp,
        // or createClient(false), which uses an empty user agent.
        return execute(createClient(addChannel), post, withToken, gzip, null);
    }

    /**
     * 获取get请求Text内容
     *
     * @param url
     * @param withToken 是否需要加入token
     * @return
     */
    public static String getText(String url, boolean withToken, boolean gzip) throws NetErrorException, IOException {
        return getText(url, withToken, gzip, null);
    }

    /**
     * Same host mapping as createPost, but the final URL is trimmed before HttpGet parses it.
     */
    private static HttpGet createGet(String url){
        boolean hostMapped = false;
        String host = null;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("http")){
            host = uri.getHost();
            String resvoledIp = HostMapper.getInstance().resolve(host);
            if (resvoledIp != null){
                url = url.replaceFirst(host, resvoledIp);
                hostMapped = true;
            }
        }
        HttpGet get = new HttpGet(url.trim());
        if (hostMapped) {
            get.addHeader("Host", host);
        }

        return get;
    }

    private static String getText(String url, boolean withToken, boolean gzip, String sign) throws NetErrorException, IOException {
        checkNetwork();
        String resp = "";
        try {
            HttpGet get = createGet(url);
            // Uses the four-argument execute, so a default client from createClient() is used and
            // shut down after this single request.
            resp = execute(get, withToken, gzip, sign);
            // A null or empty body is reported as NetErrorException, so successful callers always
            // receive a non-empty string.
            if (resp != null && resp.length() != 0) {
                return resp;
            } else {
                throw new NetErrorException("无法获取数据");
            }
        } catch (NetErrorException e) {
            // NetErrorException is rethrown as it is; any other exception, such as a malformed URL
            // rejected by HttpGet, is only printed, and the method then returns the initial empty
            // string.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    public static String getText(String url) throws NetErrorException, IOException {
        // Shorthand that sends the token header and asks for gzip, with no sign header.
        return getText(url, true, true);
    }

    public static String getText(String url, String sign) throws NetErrorException, IOException {
        return getText(url, true, true, sign);
    }

    /**
     * Decodes with the platform default charset and appends "\n" after every line, so a body of
     * "a\r\nb" comes back as "a\nb\n"; the input stream is closed even when reading fails.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Performs the request on the given client, returns the body of a 200 response and turns
     * network and I/O failures into NetErrorException; the client cannot be reused afterwards
     * because its connection manager is shut down.
     */
    private static String execute(HttpClient client, HttpUriRequest request, boolean withToken, boolean gzip, String sign) throws NetErrorException {
        checkNetwork();
        String resp = null;
        InputStream is = null;
        try {
            if (withToken) {
                String uid = ((CommonApp) CommonApp.getAppContext()).getUid();
                if (uid == null || uid.length() <= 0) {
                    // With no user id yet, the tokenId header carries the AppPaths constant
                    // instead, so the header is sent whenever withToken is set.
                    uid = AppPaths.ENCODED_VALUE;
                }
                // setHeader replaces any tokenId already on the request, while the gzip and sign
                // headers below are added with addHeader.
                request.setHeader("tokenId", uid);
            }

            if (gzip) {
                request.addHeader("Accept-Encoding", "gzip");
            }

            // A null or empty sign adds no header.
            if (!TextUtils.isEmpty(sign)) {
                request.addHeader("sign", sign);
            }
            HttpResponse response = client.execute(request);

            if (response != null && response.getStatusLine() != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                LogUtils.info(logTag, request.getURI().toString() + ", statusCode = " + statusCode);
                HttpEntity entity = response.getEntity();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // Any status other than 200, including other 2xx codes, and a response with no
                // entity both become NetErrorException with an empty message.
                if (entity == null || statusCode != 200) {
                    throw new NetErrorException("");
                }
                is = entity.getContent();
                // Decompression depends only on the response's Content-Encoding header, not on the
                // gzip flag, so a gzip reply is decoded even when it was not requested.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    LogUtils.info(logTag, "it is gzip mode = " + contentEncoding.getValue());
                    is = new GZIPInputStream(is);
                } else if(contentEncoding == null){
                    LogUtils.info(logTag, "contentEncoding == null");
                }else{
                    LogUtils.info(logTag, "equalsIgnoreCase isn't gzip mode ");
                }
                // readStream closes the stream itself; the finally block below closes it again
                // when it is non-null.
                resp = readStream(is);
            } else {
                throw new NetErrorException("");
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new NetErrorException("");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each caller hands in a fresh client, so it is shut down once answered.
            client.getConnectionManager().shutdown();
        }

        return resp;
    }

    private static String execute(HttpUriRequest request, boolean withToken, boolean gzip, String sign) throws NetErrorException {
        // Builds a client with no user agent set explicitly and UTF-8 as the content charset.
        HttpClient client = createClient();
        return execute(client, request, withToken, gzip, sign);
    }


    /**
     * 构造一个http客户端
     *
     * @return
     */
    public static DefaultHttpClient createClient(boolean addUserAgent) {

        HttpParams httpparams = new BasicHttpParams();
        // Connection timeout is 100000 ms, or 100 s, and the read timeout is 10 * 60 * 1000 =
        // 600000 ms, or 10 minutes.
        HttpConnectionParams.setConnectionTimeout(httpparams, 100000);
        HttpConnectionParams.setSoTimeout(httpparams, 10 * 60 * 1000);
        HttpConnectionParams.setSocketBufferSize(httpparams, 8192);
        HttpClientParams.setRedirecting(httpparams, true);
        String userAgent = "";
        // When addUserAgent is false, the user agent is set to an empty string rather than left at
        // the library default.
        if (addUserAgent){
            userAgent = ((CommonApp) CommonApp.getAppContext()).getUserAgent();
        }

        LogUtils.debug("user-agent", "" + userAgent);
        HttpProtocolParams.setUserAgent(httpparams, userAgent);

        return new DefaultHttpClient(httpparams);
    }

    /**
     * 获取http客户端
     *
     * @return
     */
    public static DefaultHttpClient createClient() {
        // Uses the same timeouts and buffer size as createClient(boolean) but leaves redirect
        // handling and the user agent at the library defaults.
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 100000);
        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10 * 60 * 1000);
        client.getParams().setParameter(HttpConnectionParams.SOCKET_BUFFER_SIZE, 8192);
        client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        return client;
    }

    /**
     * 创建 HttpUrlConnection
     * @param url
     * @return
     * @throws java.io.IOException
     */
    private static HttpURLConnection openConnection(String url) throws IOException{
        String host = null;
        Uri uri = Uri.parse(url);
        // Unlike createPost and createGet, an empty resolved value is treated the same as no
        // mapping.
        if (!TextUtils.isEmpty(uri.getScheme()) && "http".equalsIgnoreCase(uri.getScheme())){
            host = uri.getHost();
            String hostName = HostMapper.getInstance().resolve(host);
            if (!TextUtils.isEmpty(hostName)){
                url = url.replaceFirst(host, hostName);
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // host is set whenever the scheme is http, so the Host header is sent even when HostMapper
        // returned nothing and the URL kept its name.
        if (host != null) conn.setRequestProperty("Host", host);
        return conn;
    }
    /**
     * post json数据
     *
     * @param url
     * @param json
     * @throws ErrorMsgException
     * @describe
     */
    public static String postJson(String url, String json) throws ErrorMsgException {
        // checkNetwork runs outside the try, so its exception is not wrapped by the handlers
        // below.
        checkNetwork();
        try {
            HttpURLConnection conn = openConnection(url);
            LogUtils.info(logTag, conn.getURL().toString());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The body is always encoded as UTF-8, matching the Charset header above.
            dos.write(json.getBytes("utf-8"));
            dos.flush();
            // Reading the response code completes the request; the response body is never read.
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                // Returns an empty string on 200 and null for any other status;
                // UnknownHostException gets a message of its own and every other failure is
                // rethrown as ErrorMsgException with an empty message.
                return "";
            }
        }catch(UnknownHostException e){
            e.printStackTrace();
            throw new ErrorMsgException("无法连接服务器");
        }catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        }
        return null;
    }

    /**
     * 文件上传
     *
     * @param url
     * @param data
     * @param files
     * @return
     * @describe
     */
    public static String postMultipart(String url, Map<String, String> data,
                                       Map<String, String> files) throws ErrorMsgException {
        checkNetwork();
        // The current time in milliseconds serves as the boundary, so with boundary B each part
        // opens with "--B" and endTag is "--B--\r\n".
        String boundary = "" + System.currentTimeMillis();
        String newLine = "\r\n";
        String prefix = "--";
        String endTag = prefix + boundary + prefix + newLine;
        String resp = null;
        try {
            HttpURLConnection conn = openConnection(url);

            LogUtils.info(logTag, conn.getURL().toString());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            String twoHyphens = "--";
            StringBuilder sbuf = new StringBuilder();
            // data and files must be non-null; a null map throws here, and the catch below then
            // makes the method return null.
            Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                sbuf.append(twoHyphens);
                sbuf.append(boundary);
                sbuf.append("\r\n");
                sbuf.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                sbuf.append(entry.getValue());
                sbuf.append("\r\n");
            }
            // All text fields are written as one block before any file part, using the platform
            // default charset.
            dos.write(sbuf.toString().getBytes());
            for (Map.Entry<String, String> f : files.entrySet()) {
                StringBuilder fileHeader = new StringBuilder();
                fileHeader.append(twoHyphens);
                fileHeader.append(boundary);
                File file = new File(f.getValue());
                // A path that does not exist is skipped without error, and nothing for that part
                // has been written yet.
                if (!file.exists()) {
                    continue;
                }
                fileHeader.append("\r\n");
                fileHeader.append("Content-Disposition: form-data;name=\"" + f.getKey() + "\";filename=\"" + file.getName() + "\"\r\n");
                fileHeader.append("Content-Type: application/octet-stream\r\n\r\n");
                dos.write(fileHeader.toString().getBytes());
                sbuf.append(fileHeader.toString());
                FileInputStream fis = new FileInputStream(f.getValue());
                int bytes;
                byte[] buffer = new byte[1024];
                try {
                    // Copies the file in 1024-byte chunks straight into the request, so the whole
                    // file is never held in memory.
                    while ((bytes = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, bytes);
                    }
                } finally {
                    fis.close();
                }
                sbuf.append("byte data");
                sbuf.append(newLine);
                // The CRLF after the file bytes separates this part from the next boundary line.
                dos.write(newLine.getBytes());
            }
            // 请求结束标志
            sbuf.append(endTag);
            dos.write(endTag.getBytes());
            dos.flush();

            // getInputStream sends the request and throws for an error status; like every
            // exception here, that is only printed and the method returns null.
            InputStream is = conn.getInputStream();
            resp = readStream(is);
            if (is != null) {
                is.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * 二进制数据上传
     *
     * @param url
     * @param data
     * @throws ErrorMsgException
     * @describe
     */
    public static String postBytes(String url, byte[] data) throws ErrorMsgException {
        checkNetwork();
        try {
            HttpURLConnection conn = openConnection(url);
            LogUtils.info(logTag, conn.getURL().toString());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // As in postJson, reading the response code sends the request, returns an empty string
            // only on 200 and leaves the body unread.
            dos.write(data);
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                return "";
            }
        }catch(UnknownHostException e){
            e.printStackTrace();
            throw new ErrorMsgException("无法连接服务器");
        }catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorMsgException("");
        }
        return null;
    }
}
