/*
 * Provides the shared request cycle for the SDK's HTTP API calls. execute checks the
 * privacy-control flag, calls the subclass's fetchResponse, then passes the parsed result to
 * handleResult for storage. Subclasses build a URL and call the public GET or POST helpers. These
 * open an instrumented HttpURLConnection with common headers, timeouts and caching turned off,
 * send the request, and read the body only for HTTP 200. The JSON helpers then unwrap the
 * envelope: they return the "result" object when "status" is "OK", and otherwise throw
 * ApiErrorException with the server's error code and localized message.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.exception.ApiErrorException;
import jp.quavalor.popinfo.sdk.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIリクエストの共通実装クラス
 */
public abstract class BaseApiRequest {

    /**
     * Used by execute, buildUserAgent and subclasses to read preferences, resources and package
     * data; when called through execute, the context passed to fetchResponse and handleResult is
     * this same object.
     */
    protected Context context;

    public BaseApiRequest(Context context) {
        this.context = context;
    }

    /**
     * Hook that sendGet calls after the common headers are set and before connect, so subclasses
     * can add headers such as If-Modified-Since; it is not called for POST requests.
     */
    public void configureRequest(HttpURLConnection pConn) {
    }

    /**
     * Hook that readResponse calls only on HTTP 200, before the body is read and before
     * disconnect, so response headers can still be read here.
     */
    public void onResponseReceived(HttpURLConnection pConn) {
    }

    /**
     * 応答をローカルDBに格納する
     *
     * @param context コンテキスト
     * @param object  API応答(fetchResponseの返値)
     * @throws ApiException 応答が不正な場合
     */
    public void handleResult(Context context, Object object) throws ApiException {
    }

    /**
     * API実行
     *
     * @return 応答のパース内容
     * @throws IOException ネット接続エラー
     */
    public Object execute() throws IOException {
        // Popinfo SDKの共通処理
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            // Thrown before any network access, so no request is sent and handleResult does not
            // run while the privacy control is pending.
            throw new ApiException("Privacy Control Denied");
        }
        // A failure in fetchResponse propagates and skips handleResult, so nothing is stored.
        Object object = fetchResponse(context);
        // Storage runs before the return, so a caller that gets the object back knows the subclass
        // has already saved it.
        handleResult(context, object);
        return object;
    }

    /**
     * 応答を取得
     *
     * @param context コンテキスト
     * @return 応答のパース内容
     * @throws IOException ネット接続エラー
     */
    public abstract Object fetchResponse(Context context) throws IOException;

    /**
     * User-Agent生成
     *
     * @return User-Agent
     */
    private String buildUserAgent() {
        String userAgent;
        String packageName = context.getPackageName();
        int length = packageName.length();
        // Caps the package name at 32 characters: a 40-character package name keeps only its first
        // 32.
        if (length > 32) {
            packageName = packageName.substring(0, 32);
        }
        // The result has the form package/appVersion (popinfo SDK Android/sdkVersion)
        // model;Android/osVersion, with model and OS version read from stored preferences.
        userAgent = packageName + "/" + PopinfoCommonUtils.getAppVersionName(context)
                + " (popinfo SDK Android/" + Popinfo.getVersionName() + ") "
                + PopinfoPrefs.getString(context, "popinfo_model") + ";Android/"
                + PopinfoPrefs.getString(context, "popinfo_os_version");
        return userAgent;
    }

    /**
     * HttpURLConnection作成・共通セットアップ
     *
     * @param pUrlStr HTTPアクセスするURL
     * @return セットアップ済みのHttpURLConnection
     * @throws IOException URLが不正な場合
     */
    private HttpURLConnection openConnection(String pUrlStr, int connectionTimeout, int readTimeout)
            throws IOException {
        // Wraps the connection with Firebase Performance instrumentation before the cast, which
        // assumes an http or https URL.
        HttpURLConnection conn = ((HttpURLConnection) FirebasePerfUrlConnection
                .instrument(new URL(pUrlStr).openConnection()));
        // HTTPヘッダ插入
        conn.setRequestProperty("User-Agent", buildUserAgent());
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        // タイムアウト設定
        conn.setConnectTimeout(connectionTimeout);
        // Both timeouts are in milliseconds; the public helpers pass 20000 by default, or a value
        // chosen by the subclass.
        conn.setReadTimeout(readTimeout);
        // キャッシュは使用しない（無効）
        conn.setUseCaches(false);
        return conn;
    }

    private String readResponse(HttpURLConnection pConn) throws IOException {
        InputStream is = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            // getResponseCode sends the request if it has not been sent yet, then blocks until the
            // status line arrives or the read timeout expires.
            int stCode = pConn.getResponseCode();
            // Only 200 counts as success: a Not Modified answer to If-Modified-Since, or any other
            // code, ends in the ApiException below without reading the body.
            if (stCode == HttpURLConnection.HTTP_OK) {
                onResponseReceived(pConn);
                is = new BufferedInputStream(pConn.getInputStream());
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators, so a multi-line body is joined into one
                    // string without newlines.
                    sb.append(line);
                }
                line = sb.toString();
                // Replaces the escaped text \r\n with \n; real line breaks are already gone at
                // this point.
                line = line.replace("\\r\\n", "\\n");
                // Logs at most the first 256 characters to keep verbose logs short.
                if (line.length() > 256) {
                    PLog.v("response" + line.substring(0, 256));
                } else {
                    PLog.v("response" + line);
                }
                return line;
            }
            throw new ApiException("Error StatusCode:" + stCode);
        } finally {
            // Runs on success and on every throw, so each connection that reaches readResponse is
            // released.
            pConn.disconnect();
        }
    }

    /**
     * URLにGETアクセス
     *
     * @param pUrlStr アクセスURL
     * @return 応答データ
     * @throws IOException
     */
    private String sendGet(String pUrlStr, int connectionTimeout, int readTimeout)
            throws IOException {
        PLog.d("GET: " + pUrlStr);
        HttpURLConnection conn = openConnection(pUrlStr, connectionTimeout, readTimeout);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/json");
        // Called after the common headers are set, so a subclass can override them for GET
        // requests.
        configureRequest(conn);
        conn.setDoOutput(false);
        conn.connect();
        return readResponse(conn);
    }

    /**
     * URLへPostアクセス
     *
     * @param pUrlStr 　URL
     * @param pParams JSONParams
     * @return 応答データ
     * @throws IOException
     */
    private String sendPost(String pUrlStr, JSONObject pParams, int connectionTimeout, int readTimeout)
            throws IOException {
        PLog.d("POST: " + pUrlStr);
        HttpURLConnection conn = openConnection(pUrlStr, connectionTimeout, readTimeout);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        // Enables the request body; getOutputStream connects implicitly, so no explicit connect
        // call is needed here.
        conn.setDoOutput(true);
        try {
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // A null pParams sends an empty body.
            if (pParams != null) {
                PLog.v("params: " + pParams.toString());
                writer.write(pParams.toString());
            }
            // Closing the writer flushes the buffered JSON, so the body is complete before
            // readResponse asks for the status.
            writer.close();
            os.close();
        } catch (IOException e) {
            // readResponse is not reached, so the connection is released here.
            conn.disconnect();
            throw e;
        }
        return readResponse(conn);
    }

    /**
     * 応答データをパース
     *
     * @param pDataStr 応答データ
     * @return パースしたJSON
     * @throws ApiException 発生しうる例外(応答のステータス次第で発生)
     */
    private JSONObject parseResponse(String pDataStr) throws
            ApiErrorException, ApiException {
        try {
            JSONObject json = new JSONObject(pDataStr);
            // getString throws JSONException if "status" is missing, and that becomes ApiException
            // below; on OK, a missing "result" yields null, which the callers check.
            if (json.getString("status").equals("OK")) {
                return json.optJSONObject("result");
            } else {
                // Error応答
                JSONObject result = json.getJSONObject("result");
                String ecode = result.getString("ecode");
                String errStr =
                        result.getJSONObject("error").optString(
                                Locale.getDefault().getLanguage());
                if (errStr.length() == 0) {
                    // Falls back to English; if "en" is missing too, the JSONException is turned
                    // into ApiException.
                    errStr = result.getJSONObject("error").getString("en");
                }
                // For example, ecode "E100" and message "Invalid id" give the text "E100 Invalid
                // id".
                errStr = ecode + " " + errStr;
                throw new ApiErrorException(ecode, errStr);
            }
        } catch (JSONException e) {
            // ApiErrorException is not a JSONException, so it passes through this catch unchanged.
            throw new ApiException(e);
        }
    }

    public String getTimestamp() {
        // Formats the current time in the Asia/Tokyo zone, whatever zone the device uses.
        return (android.text.format.DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")))).toString();
    }

    /**
     * GETアクセス
     *
     * @param pUrlStr アクセスURL
     * @return 応答データ
     * @throws IOException ネット接続エラー
     */
    public String getText(String pUrlStr) throws IOException {
        // Uses 20-second connect and read timeouts.
        return getTextOrThrow(pUrlStr, 20000, 20000);
    }

    public String getTextOrThrow(String urlString, int connectionTimeout, int readTimeout)
            throws IOException {
        // Returns the raw body text, without the status envelope that the JSON helpers check.
        String result = sendGet(urlString, connectionTimeout, readTimeout);
        if (result == null) {
            throw new ApiException("Api response does not contain result");
        }
        return result;
    }

    /**
     * GETアクセス（JSON）
     *
     * @param pUrlStr 　URL
     * @return 応答データ
     * @throws IOException ネット接続エラー
     */
    public JSONObject getJson(String pUrlStr, int connectionTimeout, int readTimeout)
            throws IOException {
        String resultStr = getTextOrThrow(pUrlStr, connectionTimeout, readTimeout);
        // parseResponse may throw ApiErrorException for an error envelope, or return null when an
        // OK envelope lacks "result".
        JSONObject result = parseResponse(resultStr);
        if (result == null) {
            throw new ApiException("Api response does not contain result");
        }
        return result;
    }

    /**
     * POSTアクセス（JSON）
     *
     * @param pUrlStr 　URL
     * @param pParams JSONParams
     * @return 応答データ
     * @throws IOException ネット接続エラー
     */
    public JSONObject postJson(String pUrlStr, JSONObject pParams)
            throws IOException {
        return postJsonOrThrow(pUrlStr, pParams, 20000, 20000);
    }

    public JSONObject postJsonOrThrow(String urlString, JSONObject pParams, int connectionTimeout, int readTimeout)
            throws IOException {
        // Null here means an OK envelope without a "result" object; this variant turns that into
        // ApiException.
        JSONObject result = postJsonWithTimeout(urlString, pParams, connectionTimeout, readTimeout);
        if (result == null) {
            throw new ApiException("Api response does not contain result");
        }
        return result;
    }

    public JSONObject getJsonWithDefaultTimeout(String url) throws IOException {
        return getJson(url, 20000, 20000);
    }

    public JSONObject postJsonWithDefaultTimeout(String url, JSONObject payload) throws IOException {
        // Unlike postJson, a missing result is returned as null instead of throwing.
        return postJsonWithTimeout(url, payload, 20000, 20000);
    }

    public JSONObject postJsonWithTimeout(String url, JSONObject payload, int connectionTimeout, int readTimeout) throws IOException {
        // Unlike the GET path, configureRequest is not applied here.
        String raw = sendPost(url, payload, connectionTimeout, readTimeout);
        return parseResponse(raw);
    }
}
