/*
 * Sends one HTTP request with retries and writes the response body to memory, to a file, or to
 * both. request() is the entry point. It alternates between going direct and going through a
 * carrier HTTP proxy, and sends each attempt through either OkHttp or, on very old SDK levels,
 * HttpURLConnection. Both transports share the same per-instance state: the original URL, the
 * resume offset, the result file path, the error log and the cancel flag. Both hand the response
 * stream to readBodyData. Callers may also set header and response callbacks before calling
 * request(), and may read bufferedCached() afterwards.
 */
package com.oblarix.loginlib.network;

import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.oblarix.loginlib.utils.FileUtils;
import com.oblarix.loginlib.utils.GlobalEnvirment;
import com.oblarix.loginlib.utils.HardwareParameter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.ByteString;

public class HttpRequest {

    /**
     * Both timeouts are in milliseconds (30 s). They configure the shared OkHttp client and give
     * the starting read timeout of each instance.
     */
    static final int HTTPREADINGTIMEOUT = 30000;
    static final int HTTPCONNECTIONTIMEOUT = 30000;

    static final int KDEFUALT_READ_BUFFERSIZE_MIN = 4096;
    /**
     * 64 KiB (65536 bytes). initReadBuffer turns it into the chunk size for every file copy and
     * body read.
     */
    static final int KDEFUALT_READ_BUFFERSIZE_MAX = 1024 * 64;
    /**
     * Built once by okHttpCilent and shared by every instance, so later changes to the instance
     * timeout fields never reach it.
     */
    private static OkHttpClient yOkHttpClient;
    private static final YiMarketProxySelector yProxySelecor = new YiMarketProxySelector();


    /**
     * Only request_httpURLConnection reads this. request() resets it to 4000 ms and doubles it
     * after each failed attempt.
     */
    public int yConnectTimout = HTTPCONNECTIONTIMEOUT;;
    public int yReadTimeOut = HTTPREADINGTIMEOUT;
    /**
     * Set from the Location header of a 301 or 302 response. request() reads it to retry at the
     * new address on the HttpURLConnection path.
     */
    private String yMovedUrl;
    /**
     * Static and shared by all instances. It stays 0 until the first constructor runs
     * initReadBuffer, which sets it to 65536.
     */
    static int HTTPDEFAULTREADDATALENGTH;

    private static final String KBUNDARY = "eoe------------------------20130101a";
    /**
     * Opening multipart delimiter: "--", the boundary, then CRLF.
     */
    private static final String KFILE_BEIGN = "--" + KBUNDARY + "\r\n";

    /**
     * Part header template for the "data" field; %d takes the byte length of bodyDataArray.
     */
    private static final String KFILE_BUNDAEY_DATA = "Content-Disposition: form-data; name=\"data\"\r\n" +
            "Content-Length:%d\r\n\r\n";

    /**
     * Part header template for the image file. For example, "image/png" and 2048 produce
     * "Content-Type:image/png\r\nContent-Length:2048\r\n\r\n".
     */
    private static final String KFILE_BUNDARY_BODY = "Content-Disposition: form-data; name=\"image\";filename=\"log.png\"\r\n" +
            "Content-Type:%s\r\n" +
            "Content-Length:%d\r\n\r\n";

    /**
     * Ends the image bytes with CRLF and opens the next part with the same boundary.
     */
    private static final String KSECOND_FILE_BEGINE = "\r\n--" + KBUNDARY + "\r\n";
    /**
     * Closing delimiter; the trailing "--" after the boundary marks the end of the multipart body.
     */
    private static final String KFILE_END = "\r\n--" + KBUNDARY + "--\r\n";
    private static final String KOKHTTP_POSTBODY_MEDIATYPE_STRING = "application/json; charset=utf-8";
    private static final MediaType KOKHTTP_POSTBODY_MEDIATYPE = MediaType.parse(KOKHTTP_POSTBODY_MEDIATYPE_STRING);



    /**
     * Number of attempts request() makes. Redirects followed on the HttpURLConnection path do not
     * use one up.
     */
    public int yRetryTimes = 4;
    public boolean yUseProxy = true;
    public boolean yCachedInmem = true;
    /**
     * Byte offset to resume from. When nonzero, a "Range: bytes=N-" header is sent and
     * readBodyData opens the result file in append mode.
     */
    public long yResuming = 0L;
    /**
     * Volatile so that a cancel() from another thread stops the read loop in readBodyData. Nothing
     * sets it back to true, so a cancelled instance stays cancelled.
     */
    private volatile boolean yContinue = true;
    /**
     * When non-empty, readBodyData writes the body here.
     */
    public String yRequestResultFilePath = null;
    private String yTestResponse;

    /**
     * URL passed to request(), kept unchanged across redirects. It is handed to the callbacks and
     * checked by getProxy, so it must be set before either transport method runs.
     */
    private String yOrgDesUrl = null;

    public HttpHeaderSetter yHttpHeaderSetter = null;
    public HttpResponseHeaderGetter yHttpResponseHeaderGetter = null;

    private byte[] yByteArrayCacheInmem = null; // yCachedInmem = true时的缓存数据
    /**
     * Diagnostic text rebuilt by each request() call; each attempt adds its retry count, status or
     * exception text and proxy flag.
     */
    private String yErrStr = null;

    public HttpRequest(){
        initReadBuffer();
    }

    public  HttpRequest(String requestResultFilePath){
        initReadBuffer();
        yRequestResultFilePath = requestResultFilePath;
    }

    /**
     *
     * @param cachedInmem             是否把返回的数据缓存后返回
     * @param requestResultFilePath   保存请求返回结果的文件路径
     */
    public  HttpRequest(boolean cachedInmem, String requestResultFilePath){
        yCachedInmem = cachedInmem;
        yRequestResultFilePath = requestResultFilePath;
        initReadBuffer();
    }


    /**
     * The buffer length is only set when still 0, so a value assigned to the static field before
     * the first construction is kept.
     */
    private void initReadBuffer(){
        if (HTTPDEFAULTREADDATALENGTH == 0) {
            // 单块内存最大值限制
            HTTPDEFAULTREADDATALENGTH = KDEFUALT_READ_BUFFERSIZE_MAX;
        }
    }

    /**
     * Returns the bytes of the last body read completely or cancelled while yCachedInmem was true,
     * or null if none. It is not cleared between requests.
     */
    public byte[] bufferedCached(){
        return yByteArrayCacheInmem;
    }

    /**
     * Takes effect at the next chunk boundary of readBodyData. Data read up to then is still kept,
     * and no error code is returned for it.
     */
    public void cancel(){
        yContinue = false;
    }


    // 格式化时间 返回 yyyy-MM-dd_HH:mm:ss 这种形式的字符串
    String formatTime(long currentTime){
        // Uses the device default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        return format.format(new Date(currentTime));
    }

    /**
     * Tries up to yRetryTimes times and returns the last status or error code. Only 200 and 206
     * end the loop early.
     */
    public int request(String desUrl, String uploadImgPath, String uploadFiltMediaType,
                       byte[] bodyDataArray)  {
        int res = 200;
        yOrgDesUrl = desUrl; // 保存原始请求地址
        // Resets the error log for this call, starting with the target URL.
        yErrStr = desUrl + "\n";

        yConnectTimout = 4000;
        int retryTimes = yRetryTimes;
        // With the default of 4 tries, the loop body sees retryTimes 3, 2, 1, 0. It therefore goes
        // direct, proxied, direct, proxied, with connect timeouts of 4000, 8000, 16000 and 32000
        // ms on the HttpURLConnection path.
        while (retryTimes-- > 0){

            if (retryTimes % 2 == 0) {
                yUseProxy = true;
            } else {
                yUseProxy = false;
            }
            yErrStr += "exTryTimes = " + retryTimes + "\n";

            // The HttpURLConnection path is used only below Gingerbread. It does not follow
            // redirects itself, so a 3xx with a Location is retried here at the new URL.
            if (HardwareParameter.sdkLevel() < Build.VERSION_CODES.GINGERBREAD) {
                res =  request_httpURLConnection(desUrl, uploadImgPath, uploadFiltMediaType, bodyDataArray);
                if (res > 300 && res < 400 && yMovedUrl != null && yMovedUrl.length() != 0) {
                    desUrl = yMovedUrl;
                    // Adds back the attempt the loop condition just used, so following a redirect
                    // costs no retry.
                    ++retryTimes;
                    continue;
                }
            } else {
                res =  request_okHttp(desUrl, uploadImgPath, uploadFiltMediaType, bodyDataArray);
            }

            if (res == HttpURLConnection.HTTP_OK || res == HttpURLConnection.HTTP_PARTIAL) {
                break;
            }
            yErrStr += "\n";

            yConnectTimout = yConnectTimout * 2;
        }

        return res;
    }



    /**
     * Creates the shared client on first call. Its TLS setup trusts only the certificate loaded
     * from the app asset, held in an in-memory key store. If any step of that throws, the stack
     * trace is printed and the builder keeps OkHttp's default TLS settings.
     */
    public static OkHttpClient okHttpCilent(){
        if (yOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                String certificateAlias = Integer.toString(0);
                keyStore.setCertificateEntry(certificateAlias,
                        certificateFactory.generateCertificate(GlobalEnvirment.gAppContext.getAssets().open("oblarix.crt")));

                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory());
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        // Hostname checking is delegated to OkHttp's standard verifier.
                        return OkHostnameVerifier.INSTANCE.verify(hostname, sslSession);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            yOkHttpClient =
                    builder.connectTimeout(HTTPCONNECTIONTIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(HTTPREADINGTIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(HTTPCONNECTIONTIMEOUT, TimeUnit.MILLISECONDS).build();
        }
        return yOkHttpClient;
    }

    /**
     * Builds an OkHttp request and runs it synchronously. The body is multipart when a file path
     * is given, raw form-encoded bytes when only body data is given, and empty otherwise, in which
     * case OkHttp sends a GET. It returns the HTTP status or one of the HttpRequestErrorCode
     * values.
     */
    public int request_okHttp(String desUrl, String updateLoadImgpath, String uploadImgMediaType,
                               byte[] bodyDataArray)  {
        okhttp3.Request.Builder requestBuilder = new Request.Builder().url(desUrl);

        if(updateLoadImgpath!=null && updateLoadImgpath.length()!=0){

            String fMediaType = uploadImgMediaType;
            if(fMediaType==null||fMediaType.length()==0){
                // Same default as MediaTypeConstantDeclare.KMEDIATYPE_DEFAULT.
                fMediaType = "text/html;charset=utf-8";
            }
            MultipartBody.Builder mpBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("image", "logo-square.png",
                            RequestBody.create(MediaType.parse(fMediaType),
                                    new File(updateLoadImgpath)));
            if(bodyDataArray!=null){
                // new String uses the platform default charset to turn the bytes into the text of
                // the "data" field.
                mpBuilder.addFormDataPart("data",new String(bodyDataArray)).build();
            }
            RequestBody requestBody = mpBuilder.build();
            requestBuilder = requestBuilder.post(requestBody);
            this.yReadTimeOut *= 10;
        }else{
            if(bodyDataArray!=null) {
                ByteString postByte = ByteString.of(bodyDataArray);
                RequestBody formBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),postByte);

                requestBuilder = requestBuilder.post(formBody);
            }
        }

        // OkHttp only unzips transparently when it adds this header itself. Because it is added
        // here, the body arrives compressed and is wrapped in a GZIPInputStream further down.
        requestBuilder = requestBuilder.addHeader("Accept-Encoding","gzip");
        if(yHttpHeaderSetter!=null){
            // The callback gets the original URL, not a redirect target.
            yHttpHeaderSetter.setHttpHeader(yOrgDesUrl,requestBuilder);
        }
        if( yResuming != 0 ){
            requestBuilder = requestBuilder.addHeader("Range","bytes="+yResuming+"-");
        }

        final OkHttpClient okClient  = okHttpCilent();
        final Proxy proxy = getProxy();
        try {
            Response response = okClient.newCall(requestBuilder.build()).execute();
            int result = response.code();
            yTestResponse = response.toString();
            // A resume that gets neither 206 nor 200 yields ERR_RSUMFL (5), so a file already
            // partly written is not appended with the wrong bytes.
            if( (yResuming != 0) && ((result != HttpURLConnection.HTTP_PARTIAL)&&(result != HttpURLConnection.HTTP_OK)) ){
                result = HttpRequestErrorCode.ERR_RSUMFL;
            }else if(result<300){

                if( yResuming != 0 ){
                    // A 200 here means the whole file was sent, not the rest. Resetting yResuming
                    // makes readBodyData open the file in overwrite mode instead of append mode.
                    if( result != HttpURLConnection.HTTP_PARTIAL ){
                        if( yRequestResultFilePath != null ){
                            // The server sent the whole file, not the rest: write it anew.
                            yResuming = 0;
                        }
                    }
                }
                // The host of the final request differs from the requested URL when OkHttp
                // followed a redirect to another host. On a mobile network with the proxy flag
                // set, the final URL is requested again with yUseProxy false. Because the flag is
                // now false, this branch cannot be taken again inside the recursive call.
                if(yUseProxy&&(NetworkStatus.getNetworkStatusInstance(GlobalEnvirment.gAppContext).networkType() == ConnectivityManager.TYPE_MOBILE)&&(!desUrl.contains(response.request().url().host()))) {
                    yUseProxy = false;
                    Log.e("", "isRedirect = no Proxy");

                    result = request_okHttp(response.request().url().url().toString(),updateLoadImgpath,uploadImgMediaType,bodyDataArray);
                }else {
                    // When the callback says the body is not needed and a result file exists, that
                    // file is read back in place of the body. The path is cleared first so
                    // readBodyData does not open the same file for writing, which would truncate
                    // it before it is read.
                    if(yHttpResponseHeaderGetter!=null&&!yHttpResponseHeaderGetter.needGetBodydata(response,yOrgDesUrl,yRequestResultFilePath)&&yRequestResultFilePath!=null&&yRequestResultFilePath.length()!=0){
                        FileInputStream finStream = new FileInputStream(yRequestResultFilePath);
                        yRequestResultFilePath = null;
                        readBodyData( finStream );
                        finStream.close();
                    }else{
                        InputStream inFromConnection = response.body().byteStream();
                        String contentEncoding = response.header("Content-Encoding");
                        if( contentEncoding != null ){
                            // The header value is compared without regard to case.
                            if( contentEncoding.equalsIgnoreCase("gzip")){
                                inFromConnection = new GZIPInputStream( new BufferedInputStream(inFromConnection) );
                            }
                        }
                        readBodyData( inFromConnection );
                        inFromConnection.close();
                    }
                }

            }else { // 错误请求
                // Status codes of 300 and above are only logged and then returned unchanged.
                yErrStr += "\nerrorcode = " + result + " proxy = " + yUseProxy + " ";
            }
            return result;
        }catch (Exception e) {
            yErrStr += "\n proxy = " + yUseProxy + " " + e.toString();
            return HttpRequestErrorCode.ERR_UNKONWN;
        }

    }


    /**
     * Performs one attempt with HttpURLConnection. GET or POST is chosen by whether bodyDataArray
     * is null. 301 and 302 are not followed here but recorded in yMovedUrl for request(). The
     * connection is always disconnected in finally.
     */
    public int request_httpURLConnection(String desUrl, String uploadImgPath, String uploadFiltMediaType,
                                         byte[] bodyDataArray)  {

        HttpURLConnection conn = null;
        int result;
        yErrStr += "http1:";

        try {


            URL url = new URL (desUrl);
            Proxy proxy = getProxy();
            if (yUseProxy && (proxy == null)) {
                proxy = null;
            }

            if (proxy == null) {
                conn = (HttpURLConnection) (url.openConnection());
            } else {
                conn = (HttpURLConnection) (url.openConnection(proxy));
            }
            // Redirects are left to request(), which retries at the Location and does not count
            // that as an attempt.
            conn.setInstanceFollowRedirects(false);
            conn.setReadTimeout(yReadTimeOut);
            conn.setConnectTimeout( yConnectTimout );
            conn.setDoInput(true);
            conn.setRequestProperty("Accept-Encoding","gzip");

            if(yHttpHeaderSetter!=null){
                yHttpHeaderSetter.setHttpHeader(new URL(yOrgDesUrl),conn);
            }
            if(bodyDataArray==null){
                setHttpGetProperty(conn,uploadImgPath,uploadFiltMediaType);
            }else{
                setHttpPostProperty(conn,uploadImgPath,uploadFiltMediaType,bodyDataArray);
            }

            if( yResuming != 0 ){
                conn.setRequestProperty("Range", "bytes=" + yResuming + "-" );
            }
            // The request body, if any, has already been written by the property setters above.
            conn.connect();
            result =  conn.getResponseCode();
            yErrStr += " " + result + " ";

            if(result==HttpURLConnection.HTTP_MOVED_PERM||result==HttpURLConnection.HTTP_MOVED_TEMP){
                // A 301 or 302 skips body reading and returns the status, so request() can retry
                // at this Location.
                yMovedUrl = conn.getHeaderField("Location");
            }else{
                if( (yResuming != 0) && ((result != HttpURLConnection.HTTP_PARTIAL)&&(result != HttpURLConnection.HTTP_OK)) ){
                    result = HttpRequestErrorCode.ERR_RSUMFL;
                } else if(result<300){

                    if( yResuming != 0 ){
                        if( result != HttpURLConnection.HTTP_PARTIAL ){
                            if( yRequestResultFilePath != null ){
                                // The server sent the whole file, not the rest: write it anew.
                                yResuming = 0;
                            }
                        }
                    }
                    if(yHttpResponseHeaderGetter!=null&&!yHttpResponseHeaderGetter.needGetBodydata(new URL(yOrgDesUrl),conn,yRequestResultFilePath)&&yRequestResultFilePath!=null&&yRequestResultFilePath.length()!=0){
                        FileInputStream finStream = new FileInputStream(yRequestResultFilePath);
                        yRequestResultFilePath = null;
                        readBodyData( finStream );
                        finStream.close();
                    }else{
                        InputStream inFromConnection = conn.getInputStream();

                        String contentEncoding = conn.getHeaderField("Content-Encoding");
                        if( contentEncoding != null) {
                            if( contentEncoding.equalsIgnoreCase("gzip")){
                                inFromConnection = new GZIPInputStream( new BufferedInputStream(inFromConnection) );
                            }
                        }

                        readBodyData( inFromConnection );
                        inFromConnection.close();
                    }
                } else { // 错误请求
                    yErrStr += "\nerrorcode = " + result;
                }
            }
        } catch (Exception e) {
            // Exceptions here are not added to yErrStr; the finally block still disconnects.
            return HttpRequestErrorCode.ERR_UNKONWN;
        } finally {
            if( conn != null ){
                conn.disconnect();
            }
        }


        return result;

    }

    /**
     * Returns an HTTP proxy on port 80 chosen by the current NetworkStatus proxy type, or null for
     * a direct connection. It returns null for URLs containing the fixed test host, when no
     * NetworkStatus instance is returned, and for proxy types not listed.
     */
    private Proxy getProxy(){
        Proxy proxy = null;

        if(!yOrgDesUrl.contains("test.user.appstore.example")) {

            NetworkStatus networkStatus = NetworkStatus.getNetworkStatusInstance(null);
            if (networkStatus != null ) {
                switch (networkStatus.proxyType()) {
                    case NetworkStatus.NETWORKSTATUS_PROXY_MOBILE:
                    case NetworkStatus.NETWORKSTATUS_PROXY_UNICOM:
                        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
                        break;
                    case NetworkStatus.NETWORKSTATUS_PROXY_TELECOM:
                        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
                        break;
                }
            }
        }
        return proxy;
    }


    /**
     * Writes the opening boundary and the image part header with no Content-Type line. It then
     * copies the file in chunks of HTTPDEFAULTREADDATALENGTH bytes and ends the part with CRLF.
     * The stream is left open so the caller can write the closing boundary.
     */
    private void doUploadFile(HttpURLConnection connection, String uploadImgPath, String uploadFiltMediaType) throws IOException{

        if( uploadFiltMediaType == null || uploadFiltMediaType.length() == 0 ) {
            connection.setRequestProperty("Accept", "text/html;charset=utf-8");
        }
        else{
            connection.setRequestProperty("Accept", uploadFiltMediaType );
        }

        connection.setRequestProperty("Content-type", "multipart/form-data;   boundary=" + KBUNDARY);
        connection.setDoOutput(true);
        connection.setUseCaches(true);
        FileInputStream inStream = new FileInputStream(uploadImgPath);
        OutputStream outStream = connection.getOutputStream();
        outStream.write(KFILE_BEIGN.getBytes());
        byte[] fileBtypes = new byte [HTTPDEFAULTREADDATALENGTH];
        outStream.write("Content-Disposition: form-data; name=\"image\";".getBytes());
        outStream.write("filename=\"log.png\"\r\n\r\n".getBytes());
        int readLength = 0;
        try {
            while((readLength = inStream.read(fileBtypes)) > 0) {
                outStream.write(fileBtypes, 0, readLength);
            }
        } finally {
            inStream.close();
        }

        outStream.write("\r\n".getBytes());
        outStream.flush();
    }


    /**
     * With no file path, it only sets GET. With a file, doUploadFile writes the multipart body,
     * and this method closes it with KFILE_END before closing the stream.
     */
    private void setHttpGetProperty( HttpURLConnection connection , String uploadImgPath , String uploadFiltMediaType ) throws IOException{
        if (uploadImgPath == null || uploadImgPath.length() == 0) {
            connection.setRequestMethod("GET");
        }else {
            connection.setDoOutput(true);
            doUploadFile(connection,uploadImgPath,uploadFiltMediaType);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(KFILE_END.getBytes());
            outputStream.flush();
            outputStream.close();
        }
    }


    /**
     * Without a file, bodyDataArray is the whole POST body. With a file, the body has two parts:
     * the image with its type and size, then a "data" part holding bodyDataArray with its byte
     * length.
     */
    private void setHttpPostProperty( HttpURLConnection connection , String uploadImgPath , String uploadFiltMediaType , byte[] bodyDataArray ) throws  IOException{
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if( uploadImgPath == null || uploadImgPath.length() == 0 ) {
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(bodyDataArray);
            outputStream.flush();
            outputStream.close();
        }else{
            connection.setRequestProperty("Accept", uploadFiltMediaType);
            connection.setRequestProperty("Content-type", "multipart/form-data;   boundary=" + KBUNDARY);
            connection.setDoOutput(true);
            connection.setUseCaches(true);

            OutputStream outputStream = connection.getOutputStream();
            FileInputStream inStream = new FileInputStream(uploadImgPath);
            outputStream.write(KFILE_BEIGN.getBytes());
            // FileUtils.getFileSize supplies the image size for the Content-Length line of the
            // part header.
            outputStream.write(String.format(KFILE_BUNDARY_BODY, uploadFiltMediaType, FileUtils.getFileSize(uploadImgPath)).getBytes());
            byte[] fileBtypes = new byte[HTTPDEFAULTREADDATALENGTH];
            int readLength = 0;
            try {
                while ((readLength = inStream.read(fileBtypes)) > 0) {
                    outputStream.write(fileBtypes, 0, readLength);
                }
            } finally {
                inStream.close();
            }
            outputStream.write(KSECOND_FILE_BEGINE.getBytes());
            outputStream.write(String.format(KFILE_BUNDAEY_DATA, bodyDataArray.length).getBytes());
            outputStream.write(bodyDataArray);
            outputStream.write("\r\n".getBytes());
            outputStream.write(KFILE_END.getBytes());
            outputStream.flush();
            outputStream.close();
        }

    }

    /**
     * Copies the stream in chunks to the in-memory cache, to the result file, or to both; with
     * neither, the data is read and dropped. The loop ends at end of stream or after cancel().
     * Only a completed or cancelled read replaces yByteArrayCacheInmem.
     */
    private void readBodyData(InputStream stream) throws  IOException {

        BufferedInputStream inFromConnection = new BufferedInputStream( stream );
        byte[] readingBuf = new byte[HTTPDEFAULTREADDATALENGTH];

        BufferedOutputStream outputFile = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        if( yCachedInmem ){
            // The initial capacity is two chunks (128 KiB); ByteArrayOutputStream grows beyond it
            // as needed.
            byteArrayOutputStream = new ByteArrayOutputStream(HTTPDEFAULTREADDATALENGTH * 2);
        }
        if( yRequestResultFilePath != null && yRequestResultFilePath.length()!= 0 ){
            // Appends only when resuming, so a fresh request replaces any earlier file.
            outputFile = new BufferedOutputStream(new FileOutputStream( yRequestResultFilePath , yResuming != 0));
        }

        int rLen = 0;
        try {
            while (yContinue && (rLen = inFromConnection.read(readingBuf)) > 0) {
                if( byteArrayOutputStream != null ) {
                    byteArrayOutputStream.write(readingBuf, 0, rLen);
                }
                if( outputFile != null ) {
                    outputFile.write(readingBuf,0,rLen);
                }
            }
        } catch (IOException e) {
            // What was read stays in the file, so a later request can resume after it.
            if( outputFile != null ) {
                outputFile.close();
            }
            // The memory cache is left untouched, so bufferedCached still returns the previous
            // body.
            throw e;
        }

        if (byteArrayOutputStream != null) {
            byteArrayOutputStream.flush();
            yByteArrayCacheInmem = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        }

        if( outputFile != null ) {
            outputFile.flush();
            outputFile.close();
        }

    }

	/**
	 * Each transport calls its own overload before sending, so implementations must handle both.
	 */
	public interface HttpHeaderSetter {
        public void setHttpHeader(String url, Request.Builder requestBuilder);
		public void setHttpHeader(URL url, HttpURLConnection conn);
	}

	/**
	 * Returning false, when a result file path is set, makes the transports read that existing
	 * file instead of the response body.
	 */
	public interface HttpResponseHeaderGetter {
		public boolean needGetBodydata(URL url, HttpURLConnection conn, String requestResultFilePath);
        public boolean needGetBodydata(Response response, String oriDesUrl, String requestResultFile);
	}


    /**
     * The socket is static, so all instances share the last one opened. The constructor ignores
     * its arguments, so init must be called before sendMsg or closeSocket.
     */
    static class SocketClient{
        static Socket client = null;
        public SocketClient(String site, int port) {
        }

        /**
         * Returns null when the socket opens, or the exception text otherwise.
         */
        public String init(String site, int port) {
            String res = null;
            try {
                client = new Socket(site, port);
                System.out.println("Client is created! site:" + site + " port:" + port);
            } catch (UnknownHostException e) {
                res = e.toString();
            } catch (IOException e) {
                res = e.toString();
            } catch (Exception e) {
                res = e.toString();
            }
            return res;
        }

        /**
         * Sends msg as one line and blocks until one line of reply arrives. The reply is returned,
         * or the exception text on an I/O error.
         */
        public String sendMsg(String msg) {
            BufferedReader in;
            try {
                // 产生一个可以从外界接收字符的管道
                in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                PrintWriter out = new PrintWriter(client.getOutputStream());
                out.println(msg);
                out.flush();
                return in.readLine();

            } catch (IOException e) {
                return e.toString();
            }
        }

        public void closeSocket() {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
