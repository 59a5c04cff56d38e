/*
 * Turns a completed HttpURLConnection into a result: status, headers and body are read and logged,
 * the body is parsed as a JSON object, and its boolean "result" field decides the outcome. When it
 * is false, the "error" field selects UnauthorizedException or ErrorCodeRetrievedException. When
 * it is true, the JSON and the headers go to the caller's SuccessResultProcessor. IOException
 * becomes ConnectionFailedException and JSONException becomes InvalidResponseException.
 */
package ru.briredor.client.network.tools;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.network.exception.ConnectionFailedException;
import ru.briredor.client.network.exception.ErrorCodeRetrievedException;
import ru.briredor.client.network.exception.InvalidResponseException;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.exception.UnauthorizedException;
import ru.ixtalia.tools.json.JsonHelper;
import ru.ixtalia.tools.string.StringHelper;

public class ResponseProcessor<TResult> {

    public TResult processResponse(Context appContext, PResponse response, SuccessResultProcessor<TResult> successResultProcessor) throws NetworkException {

        JSONObject jsonContent;
        List<PHeader> headers;
        try {
            NLog.logFullLevel("------RESPONSE");
            HttpURLConnection connection = response.getConnection();

            // getResponseCode sends the request if it has not been sent yet, so for GET and DELETE
            // this is where the network exchange takes place.
            int actualStatusCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            NLog.logShortLevel("Status: " + actualStatusCode + " " + responseMessage);

            headers = convertHeaders (connection.getHeaderFields());
            for (PHeader header: headers) {
                NLog.logFullLevel("Header: %s = %s", header.getName(), header.getValue());
            }

            // The body is read whatever the status, because error statuses also carry the JSON
            // with the error code.
            String strContent = silentlyGetContentOrEmpty(connection);

            jsonContent = parseResponseContent(appContext, strContent);

            boolean result = JsonHelper.getBoolean(jsonContent, "result");
            if (!result) {
                String errorCode = JsonHelper.getString(jsonContent, "error");
                // Only the exact string "Unauthorized" maps to UnauthorizedException; every other
                // code goes to ErrorCodeRetrievedException.
                if ("Unauthorized".equals(errorCode)) {
                    throw new UnauthorizedException(appContext, jsonContent);
                }
                String errorMessage = JsonHelper.getStringOrEmptyString(jsonContent, "error");
                throw new ErrorCodeRetrievedException(appContext, errorCode, errorMessage, jsonContent);
            }


            // A JSONException thrown by processResult is also mapped to InvalidResponseException
            // below.
            return successResultProcessor.processResult(jsonContent, headers);

        } catch (IOException e) {
            throw new ConnectionFailedException(appContext, e);
        } catch (JSONException e) {
            throw new InvalidResponseException(appContext, e);
        } finally {
            NLog.logFullLevel("------RESPONSE END");
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы для обработки результатов соединений
    //-----------------------------------------------------------------------------------------------------

    private String silentlyGetContentOrEmpty(HttpURLConnection conn) throws IOException {
        InputStream is;
        // HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, and the body is
        // then on the error stream; that may be null when there is no body, which yields "".
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            is = conn.getErrorStream();
        }
        if (is == null) {
            return "";
        }
        String strContent;
        try {
            strContent = convertBody(is);
        } finally {
            is.close();
        }
        NLog.logShortLevel("Content: " + strContent);
        // This length counts chars, while convertBody logs bytes, so the two differ for multibyte
        // UTF-8 text.
        NLog.logShortLevel("Content size " + strContent.length());
        return strContent;
    }

    @NonNull
    private JSONObject parseResponseContent(Context appContext, String strContent) throws InvalidResponseException {
        // Whitespace-only content passes this check but trims to "", which then fails parsing and
        // also ends in InvalidResponseException.
        if (StringHelper.isNullOrEmpty(strContent)) {
            throw new InvalidResponseException(appContext, "Empty response");
        }
        // Обрезаем пробелы по краям перед разбором
        String trimmedContent = strContent.trim();
        try {
            return JsonHelper.toJsonObject(trimmedContent);
        } catch (JSONException e) {
            throw  new InvalidResponseException(appContext, e);
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // Приватные методы разбора ответов сервера
    //-----------------------------------------------------------------------------------------------------

    public static String convertBody(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        int bytesTotal = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // All bytes are collected before one UTF-8 decode, so a multibyte character split across
        // two reads stays intact.
        while ((bytesRead = in.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
            bytesTotal += bytesRead;
        }
        NLog.logFullLevel("Content size " + bytesTotal);
        return new String(baos.toByteArray(), "utf-8");
    }

    private List<PHeader> convertHeaders(Map<String, List<String>> fields) {
        List<PHeader> headers = new ArrayList<>(fields.size());
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            String key = entry.getKey();
            // HttpURLConnection lists the status line under a null key; skipping it keeps only
            // real headers.
            if (key != null) {
                // Repeated values of one header are joined with a comma into a single PHeader.
                String strValue = StringHelper.join(entry.getValue(), ",");
                headers.add(new PHeader(key, strValue));
            }
        }
        return headers;
    }
}
