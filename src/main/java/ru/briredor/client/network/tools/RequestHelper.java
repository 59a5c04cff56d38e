/*
 * Builds HTTP requests to the API server on top of HttpURLConnection and wraps each prepared
 * connection in a PRequest. The public overloads only turn their arguments into lists and pass
 * them to one of three builders. The first sends no body and puts the parameters in the query
 * string (GET, DELETE). The second sends an application/x-www-form-urlencoded body (POST, PUT).
 * The third sends a multipart/form-data body with an optional file (POST). Each builder merges
 * headers, opens and configures the connection through createConnection, and for body requests
 * writes the whole body before returning. Static helpers expose the server URL parts,
 * percent-encoding and array-style parameter names.
 */
package ru.briredor.client.network.tools;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ru.briredor.client.network.exception.ConnectionFailedException;
import ru.briredor.client.network.exception.NetworkException;
import ru.ixtalia.tools.byteutils.ByteHelper;

public class RequestHelper {

    /**
     * Scheme plus host with no trailing slash; getFullUrlFromServerRelativeUrl appends
     * server-relative paths directly to it.
     */
    private static final String serverUrl = ServerCredentials.protocolPrefix +
            ServerCredentials.hostName;
    /**
     * serverUrl followed by the API prefix, so it ends with "/api/v1/"; createConnection builds
     * the same prefix itself from serverUrl and apiPrefix.
     */
    private static final String apiUrl = ServerCredentials.protocolPrefix +
            ServerCredentials.hostName +
            ServerCredentials.apiPrefix;
    /**
     * Host plus API prefix with the scheme left off.
     */
    private static final String apiUrlWithoutProtocol =
            ServerCredentials.hostName +
            ServerCredentials.apiPrefix;

    /**
     * Serves both as the copy buffer size in writeBodyToRequest and as the chunk length passed to
     * setChunkedStreamingMode.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Only instance state; it is handed to ConnectionFailedException when opening or writing a
     * connection throws IOException.
     */
    private Context appContext;

    public RequestHelper(Context appContext) {
        this.appContext = appContext;
    }

    //-----------------------------------------------------------------------------------------------------
    // Публичные методы
    //-----------------------------------------------------------------------------------------------------

    public PRequest createGetRequest(String uri, PParam... params) throws NetworkException {
        // Arrays.asList wraps the varargs array; a call with no params gives an empty list, which
        // adds no query string.
        return createNoBodyRequest("GET", uri, new ArrayList<PHeader>(), Arrays.asList(params));
    }

    /**
     * The GET overloads differ only in argument shape; without a headers argument a new empty list
     * is passed, so only the common Accept header is sent.
     */
    public PRequest createGetRequest(String uri, List<PParam> params) throws NetworkException {
        return createNoBodyRequest("GET", uri, new ArrayList<PHeader>(), params);
    }

    public PRequest createGetRequest(String uri, List<PHeader> headers, PParam... params) throws NetworkException {
        return createNoBodyRequest("GET", uri, headers, Arrays.asList(params));
    }

    public PRequest createGetRequest(String uri, List<PHeader> headers, List<PParam> params) throws NetworkException {
        return createNoBodyRequest("GET", uri, headers, params);
    }

    public PRequest createXWwwUrlFormEncodedPostRequest(String uri, PParam... params)
            throws NetworkException {
        // POST sends the params as a URL-encoded body instead of a query string, and the uri is
        // used unchanged.
        return createXWwwUrlFormEncodedBodyRequest("POST", uri, new ArrayList<PHeader>(), Arrays.asList(params));
    }

    public PRequest createXWwwUrlFormEncodedPostRequest(String uri, List<PParam> params)
            throws NetworkException {
        return createXWwwUrlFormEncodedBodyRequest("POST", uri, new ArrayList<PHeader>(), params);
    }

    public PRequest createXWwwUrlFormEncodedPostRequest(String uri, List<PHeader> headers, PParam... params)
            throws NetworkException {
        return createXWwwUrlFormEncodedBodyRequest("POST", uri, headers, Arrays.asList(params));
    }

    public PRequest createXWwwUrlFormEncodedPostRequest(String uri, List<PHeader> headers, List<PParam> params)
            throws NetworkException {
        return createXWwwUrlFormEncodedBodyRequest("POST", uri, headers, params);
    }

    public PRequest createMultipartFormDataPostRequest(String uri, PParam... params)
            throws NetworkException {
        // A null FileParam makes the multipart body contain only the text parts and the closing
        // delimiter.
        return createMultipartFormDataBodyRequest("POST", uri, new ArrayList<PHeader>(), null, Arrays.asList(params));
    }

    public PRequest createMultipartFormDataPostRequest(String uri, List<PParam> params)
            throws NetworkException {
        return createMultipartFormDataBodyRequest("POST", uri, new ArrayList<PHeader>(), null, params);
    }

    public PRequest createMultipartFormDataPostRequest(String uri, List<PHeader> headers, PParam... params)
            throws NetworkException {
        return createMultipartFormDataBodyRequest("POST", uri, headers, null, Arrays.asList(params));
    }

    public PRequest createMultipartFormDataPostRequest(String uri, List<PHeader> headers, List<PParam> params)
            throws NetworkException {
        return createMultipartFormDataBodyRequest("POST", uri, headers, null, params);
    }

    public PRequest createMultipartFormDataPostRequest(String uri, FileParam fileParameter, PParam... params)
            throws NetworkException {
        // With a FileParam the file part comes before all text parts; a missing, non-regular or
        // over 5,000,000-byte file makes the build throw NetworkException.
        return createMultipartFormDataBodyRequest("POST", uri, new ArrayList<PHeader>(), fileParameter, Arrays.asList(params));
    }

    public PRequest createMultipartFormDataPostRequest(String uri, FileParam fileParameter, List<PParam> params)
            throws NetworkException {
        return createMultipartFormDataBodyRequest("POST", uri, new ArrayList<PHeader>(), fileParameter, params);
    }

    public PRequest createMultipartFormDataPostRequest(String uri, List<PHeader> headers, FileParam fileParameter, PParam... params)
            throws NetworkException {
        return createMultipartFormDataBodyRequest("POST", uri, headers, fileParameter, Arrays.asList(params));
    }

    public PRequest createMultipartFormDataPostRequest(String uri, List<PHeader> headers, FileParam fileParameter, List<PParam> params)
            throws NetworkException {
        return createMultipartFormDataBodyRequest("POST", uri, headers, fileParameter, params);
    }

    public PRequest createXWwwUrlFormEncodedPutRequest(String uri, PParam... params)
            throws NetworkException {
        // PUT goes through the same URL-encoded body builder as POST; only the method string
        // differs.
        return createXWwwUrlFormEncodedBodyRequest("PUT", uri, new ArrayList<PHeader>(), Arrays.asList(params));
    }

    public PRequest createXWwwUrlFormEncodedPutRequest(String uri, List<PParam> params)
            throws NetworkException {
        return createXWwwUrlFormEncodedBodyRequest("PUT", uri, new ArrayList<PHeader>(), params);
    }

    public PRequest createXWwwUrlFormEncodedPutRequest(String uri, List<PHeader> headers, PParam... params)
            throws NetworkException {
        return createXWwwUrlFormEncodedBodyRequest("PUT", uri, headers, Arrays.asList(params));
    }

    public PRequest createXWwwUrlFormEncodedPutRequest(String uri, List<PHeader> headers, List<PParam> params)
            throws NetworkException {
        return createXWwwUrlFormEncodedBodyRequest("PUT", uri, headers, params);
    }

    public PRequest createDeleteRequest(String uri, PParam... params) throws NetworkException {
        // DELETE, like GET, sends no body; params are appended to the uri as a query string.
        return createNoBodyRequest("DELETE", uri, new ArrayList<PHeader>(), Arrays.asList(params));
    }

    public PRequest createDeleteRequest(String uri, List<PParam> params) throws NetworkException {
        return createNoBodyRequest("DELETE", uri, new ArrayList<PHeader>(), params);
    }

    public PRequest createDeleteRequest(String uri, List<PHeader> headers, PParam... params) throws NetworkException {
        return createNoBodyRequest("DELETE", uri, headers, Arrays.asList(params));
    }

    public PRequest createDeleteRequest(String uri, List<PHeader> headers, List<PParam> params) throws NetworkException {
        return createNoBodyRequest("DELETE", uri, headers, params);
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы для создания запросов
    //-----------------------------------------------------------------------------------------------------

    private PRequest createNoBodyRequest(String method, String uri, List<PHeader> customHeaders, List<PParam> params) throws NetworkException {
        NLog.logFullLevel("------REQUEST");
        // Common headers come first and custom ones after, so a custom header with the same name,
        // such as Accept, replaces the default through setRequestProperty.
        List<PHeader> allHeaders = generateCommonHeaders();
        allHeaders.addAll(customHeaders);
        // The query string is appended to the relative uri before createConnection adds the server
        // and API prefix, e.g. uri "items" with ("q","a b") becomes serverUrl +
        // "/api/v1/items?q=a%20b". Nothing is written here, so the network exchange starts only
        // when the response is first requested.
        HttpURLConnection connection = createConnection(uri + createParamsStringForHttpGetRequest(params), method, allHeaders);
        NLog.logFullLevel("------REQUEST END");
        return new PRequest(connection);
    }

    private PRequest createXWwwUrlFormEncodedBodyRequest(String method, String uri, List<PHeader> customHeaders, List<PParam> params) throws NetworkException {
        NLog.logFullLevel("------REQUEST");
        List<PHeader> allHeaders = generateCommonHeaders();
        allHeaders.addAll(customHeaders);
        // Added after the custom headers, so this Content-Type replaces any custom one of the same
        // name.
        allHeaders.add(new PHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"));
        HttpURLConnection connection = createConnection(uri, method, allHeaders);
        // Output must be enabled before writeBodyToRequest calls getOutputStream; the body is
        // fully sent before the PRequest is returned.
        connection.setDoOutput(true);
        writeXWwwUrlFormEncodedBodyToRequest(connection, params);
        NLog.logFullLevel("------REQUEST END");
        return new PRequest(connection);
    }

    private PRequest createMultipartFormDataBodyRequest(String method, String uri, List<PHeader> customHeaders, FileParam fileParameter, List<PParam> params) throws NetworkException {
        NLog.logFullLevel("------REQUEST");
        List<PHeader> allHeaders = generateCommonHeaders();
        allHeaders.addAll(customHeaders);
        // A random UUID without hyphens gives 32 hex characters, new for each request; the same
        // string goes into the header and into every delimiter of the body.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        allHeaders.add(new PHeader("Content-Type", "multipart/form-data; boundary=" + boundary));
        HttpURLConnection connection = createConnection(uri, method, allHeaders);
        connection.setDoOutput(true);
        // A NetworkException for a bad file is thrown here before getOutputStream is called, so
        // nothing has been sent yet.
        writeMultipartFormDataBodyToRequest(connection, fileParameter, params, boundary);
        NLog.logFullLevel("------REQUEST END");
        return new PRequest(connection);
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы для создания заголовков
    //-----------------------------------------------------------------------------------------------------

    private static List<PHeader> generateCommonHeaders() {
        // Returns a new mutable list on each call because every builder appends custom and
        // content-type headers to it.
        List<PHeader> res = new ArrayList<>(1);
        res.add(new PHeader("Accept", "application/json"));
        return res;
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы для создания соединений
    //-----------------------------------------------------------------------------------------------------

    private HttpURLConnection createConnection(String url, String method, List<PHeader> headers) throws NetworkException {
        try {
            // For url "users" this gives serverUrl + "/api/v1/users"; since apiPrefix already ends
            // with "/", a leading slash in url produces a double slash.
            String urlWithPrefix = serverUrl + ServerCredentials.apiPrefix + url;
            // openConnection only creates the connection object; no network I/O happens until
            // output or a response is requested.
            HttpURLConnection conn = (HttpURLConnection) new URL(urlWithPrefix).openConnection();
            conn.setRequestMethod(method);
            // A 3xx status is handed back as the response instead of being followed.
            conn.setInstanceFollowRedirects(false);
            NLog.logShortLevel(method + " " + urlWithPrefix);
            // Both timeouts are 60,000 ms: one minute to connect and one minute for each read.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            // Chunked mode streams the body without buffering it to compute Content-Length; it has
            // to be set before the connection is made.
            conn.setChunkedStreamingMode(BUFFER_SIZE);
            for (PHeader header : headers) {
                // Headers are applied in list order, so for duplicate names the later entry wins.
                writeHeaderToRequest(conn, header);
            }
            return conn;
        } catch (IOException e) {
            // Every IOException here, including MalformedURLException for a bad URL and
            // ProtocolException for a rejected method, becomes ConnectionFailedException.
            throw new ConnectionFailedException(appContext, e);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы для добавления части заголовков
    //-----------------------------------------------------------------------------------------------------

    private static void writeHeaderToRequest(HttpURLConnection conn, PHeader header) throws NetworkException {
        // setRequestProperty replaces an earlier value for the same name instead of adding a
        // second header line.
        conn.setRequestProperty(header.getName(), header.getValue());
        NLog.logFullLevel("Header: %s = %s", header.getName(), header.getValue());
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы для создания тела запроса
    //-----------------------------------------------------------------------------------------------------

    private void writeXWwwUrlFormEncodedBodyToRequest(HttpURLConnection httpURLConnection, List<PParam> params)
            throws NetworkException {
        // The whole form string is built in memory first, then copied into the connection.
        writeBodyToRequest(httpURLConnection, createUrlEncodedStreamForHttpPostRequest(params));
    }

    /**
     * Gets the multipart body stream from createMultipartFormDataStreamForHttpPostRequest and
     * copies it through writeBodyToRequest; a NetworkException from the builder is not caught and
     * passes to the caller.
     */
    private void writeMultipartFormDataBodyToRequest(HttpURLConnection httpURLConnection, FileParam fileParameterPath, List<PParam> params, String boundary)
            throws NetworkException {
        InputStream stream;
        while (true) {
            try {
                stream = createMultipartFormDataStreamForHttpPostRequest(fileParameterPath, params, boundary);
                break;
            } catch (ParamContainsBoundaryException e) {
                continue;
            }
        }
        writeBodyToRequest(httpURLConnection, stream);
    }

    /**
     * getOutputStream opens the connection, so this copy is the point where a body request is
     * actually sent.
     */
    private void writeBodyToRequest(HttpURLConnection httpURLConnection, InputStream input) throws NetworkException {
        try {
            // Уровень 2 - логирование вместе с содержимым запроса
            if (NLog.getCurrentLogLevel() == 2) {
                // At full log level the stream is wrapped so the bytes passing through can be
                // logged after the copy.
                input = new LoggableInputStream(input);
            }

            OutputStream connectionStream = httpURLConnection.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            int bytesWritten = 0;
            try {
                // read returns -1 at end and may fill only part of the buffer, so only bytesRead
                // bytes are written; a 2,500-byte body goes out as 1024, 1024 and 452.
                while ((bytesRead = input.read(buffer)) != -1) {
                    connectionStream.write(buffer, 0, bytesRead);
                    bytesWritten += bytesRead;
                }
                connectionStream.flush();
            } finally {
                // Closing in finally releases the stream even when a write fails; the IOException
                // still reaches the outer catch.
                connectionStream.close();
            }

            if (NLog.getCurrentLogLevel() == 2) {
                NLog.logFullLevel("Content: ");
                // The cast relies on the input having been wrapped under the same log-level check
                // above.
                NLog.logFullLevel(((LoggableInputStream) input).getLogAsString());
                NLog.logFullLevel("Bytes written " + bytesWritten);
            }

        } catch (IOException e) {
            throw new ConnectionFailedException(appContext, e);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы для создания стрима тела запроса
    //-----------------------------------------------------------------------------------------------------

    private static String createParamsStringForHttpGetRequest(List<PParam> params) {
        String paramsString;
        // Null and empty lists both give "", so the uri is used as it is.
        if (params == null || params.size() == 0) {
            paramsString = "";
        } else {
            // For [("q","a b"), ("n",5)] this yields "?q=a%20b&n=5"; names and values are
            // percent-encoded, and each value must be non-null because toString is called on it.
            StringBuilder sb = new StringBuilder("?");
            for (int i = 0; i < params.size(); i++) {
                PParam param = params.get(i);
                sb.append(encodeURL(param.getName()));
                sb.append("=");
                sb.append(encodeURL(param.getValue().toString()));
                // "&" goes only between pairs, so there is no trailing separator.
                if (i < params.size() - 1) {
                    sb.append("&");
                }
            }
            paramsString = sb.toString();
        }
        return paramsString;
    }

    /**
     * Same pairs as the query builder but without the leading "?", returned as UTF-8 bytes; an
     * empty or null list gives a zero-byte body.
     */
    private static InputStream createUrlEncodedStreamForHttpPostRequest(List<PParam> params) {
        try {
            String paramsString;
            if (params == null || params.size() == 0) {
                paramsString = "";
            } else {
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < params.size(); i++) {
                    PParam param = params.get(i);
                    sb.append(encodeURL(param.getName()));
                    sb.append("=");
                    sb.append(encodeURL(param.getValue().toString()));
                    if (i < params.size() - 1) {
                        sb.append("&");
                    }
                }
                paramsString = sb.toString();
            }
            return new ByteArrayInputStream(paramsString.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            throw new RuntimeException("WTF?", e);
        }
    }

    /**
     * Assembles the multipart body as one stream: optional file part, then text parts, then the
     * closing delimiter, all lines ended with "\n". ParamContainsBoundaryException is thrown when
     * the boundary occurs in the file bytes or in any param name or value.
     */
    private static InputStream createMultipartFormDataStreamForHttpPostRequest(FileParam fileParameter, List<PParam> params, String boundary)
            throws ParamContainsBoundaryException, NetworkException {
        try {
            String charsetName = "utf-8";
            InputStream fileParameterInputStream;
            // 1. Формирование InputStream для заголовочной части, содержимого файла, и подвальной части запроса
            if (fileParameter == null) {
                // An empty stream keeps the later concatenation the same whether or not a file is
                // sent.
                fileParameterInputStream = new ByteArrayInputStream(new byte[0]);
            } else {
                String fileParamEncodedName = fileParameter.getParamName();
                String fileNameTuBeUsedInHeaderEncoded = fileParameter.getFileNameToBeUserInMultipartHeader();
                StringBuilder sb = new StringBuilder();
                sb.append("--").append(boundary);
                sb.append("\n");
                // The param name and file name are placed inside the quotes as given, without
                // escaping.
                sb.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\n", fileParamEncodedName, fileNameTuBeUsedInHeaderEncoded));
                sb.append(String.format("Content-Type: %s\n", fileParameter.getMimeType()));
                sb.append("\n");
                String fileParamHeader = sb.toString();

                File file = new File(fileParameter.getFilePath());
                // A missing path or a directory gives NetworkException naming the path.
                if (!file.exists() || !file.isFile()) {
                    throw new NetworkException(fileParameter.getFilePath() + " is not a file");
                }
                long fileLen = file.length();
                // Файлы больше 5 000 000 байт не отправляются
                if (fileLen > 5000000) {
                    // Because of this limit, the later int cast of the length cannot overflow.
                    throw new NetworkException(String.format("%s is too large (%s bytes)", fileParameter.getFilePath(), fileLen));
                }

                FileInputStream fileInputStream = new FileInputStream(file);
                // The whole file is held in memory, at most 5,000,000 bytes.
                byte[] fileContent = new byte[(int) fileLen];
                //noinspection ResultOfMethodCallIgnored
                fileInputStream.read(fileContent);
                fileInputStream.close();
                // Searches the file bytes for the boundary's UTF-8 bytes; a match would let the
                // delimiter end the part early.
                if (ByteHelper.indexOf(fileContent, boundary.getBytes(charsetName)) >= 0) {
                    throw new ParamContainsBoundaryException();
                }

                // A newline separates the file bytes from the next delimiter.
                String fileParamFooter = "\n";
                InputStream fileParamHeaderStream = new ByteArrayInputStream(fileParamHeader.getBytes(charsetName));
                InputStream fileContentStream = new ByteArrayInputStream(fileContent);
                InputStream fileParamFooterStream = new ByteArrayInputStream(fileParamFooter.getBytes(charsetName));
                // Header, content and footer are read one after another as a single stream.
                fileParameterInputStream = new SequenceInputStream(
                        Collections.enumeration(
                                Arrays.asList(
                                        fileParamHeaderStream,
                                        fileContentStream,
                                        fileParamFooterStream
                                )
                        )
                );
            }
            // 2. Формирование InputStream для списка параметров
            String paramsString;
            if (params == null || params.size() == 0) {
                paramsString = "";
            } else {
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < params.size(); i++) {
                    PParam param = params.get(i);
                    String paramEncodedName = param.getName();
                    String paramEncodedValue = param.getValue().toString();
                    // A name or value containing the boundary would put a delimiter inside the
                    // part, so it is rejected.
                    if (paramEncodedName.contains(boundary) || paramEncodedValue.contains(boundary)) {
                        throw new ParamContainsBoundaryException();
                    }

                    // For ("id", 7) with boundary B this appends "--B\nContent-Disposition:
                    // form-data; name=\"id\"\n\n7\n".
                    sb.append("--").append(boundary);
                    sb.append("\n");
                    sb.append("Content-Disposition: form-data; name=\"").append(paramEncodedName).append("\"");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append(paramEncodedValue);
                    sb.append("\n");
                }
                paramsString = sb.toString();
            }
            ByteArrayInputStream paramsInputStream = new ByteArrayInputStream(paramsString.getBytes(charsetName));
            // 3. Формирование InputStream для суффикса запроса
            StringBuilder sb = new StringBuilder();
            // The closing delimiter "--B--" followed by two newlines ends the body.
            sb.append("--").append(boundary).append("--");
            sb.append("\n");
            sb.append("\n");
            String finishString = sb.toString();
            ByteArrayInputStream finishInputStream = new ByteArrayInputStream(finishString.getBytes(charsetName));
            // 4. Конкатенация InputStream'ов
            ArrayList<InputStream> allStreams = new ArrayList<>();
            allStreams.add(fileParameterInputStream);
            allStreams.add(paramsInputStream);
            allStreams.add(finishInputStream);
            // SequenceInputStream reads each stream to its end before moving to the next, keeping
            // the file, params, suffix order.
            return new SequenceInputStream(Collections.enumeration(allStreams));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("WTF?", e);
        } catch (IOException e) {
            // An IOException while opening, reading or closing the file becomes NetworkException.
            throw new NetworkException(e);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Служебные методы
    //-----------------------------------------------------------------------------------------------------

    public static <TParam> List<PParam<TParam>> createParamsArray(String paramName, List<TParam> params) {
        // ("ids", [1, 2]) gives two params both named "ids[]", which encodeURL turns into
        // "ids%5B%5D=1&ids%5B%5D=2" in a query; params must be non-null because size() is called.
        List<PParam<TParam>> result = new ArrayList<>(params.size());
        for (TParam param : params) {
            result.add(new PParam<>(paramName + "[]", param));
        }
        return result;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    public static String getApiUrlWithoutProtocol() {
        return apiUrlWithoutProtocol;
    }

    public static String getApiPrefix() {
        return ServerCredentials.apiPrefix;
    }

    public static String getFullUrlFromServerRelativeUrl(String serverRelativeUrl) {
        return serverUrl + serverRelativeUrl;
    }

    public static String encodeURL(String text) {
        // URLEncoder does form encoding, where a space becomes "+", "*" stays and "~" becomes
        // "%7E". A literal "+" is already turned into "%2B", so the "+" replacement affects only
        // spaces. For example, "a+b c" becomes "a%2Bb+c" and then "a%2Bb%20c".
        try {
            // Пробел кодируется как %20, "*" как %2A, "~" остаётся без кодирования
            return URLEncoder.encode(text, "utf-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the Java platform, so this branch is not reached in
            // practice.
            throw new RuntimeException("Why?", e);
        }
    }

    /**
     * A checked exception used only within this class, signalling that the boundary string occurs
     * in the body content.
     */
    private static class ParamContainsBoundaryException extends Exception {
    }
}
