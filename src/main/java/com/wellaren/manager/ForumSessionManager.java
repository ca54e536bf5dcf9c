/*
 * Keeps the forum modules by id and talks to their servers through call(), which POSTs a JSON body
 * to the module URL plus an action name and parses the JSON answer. One pair of credentials and
 * one session string serve all modules: signIn sets the session, every later call sends it and
 * signOut drops it. Answers are stored on the ForumModule as config and account, or returned as a
 * ServiceResult.
 */
package com.wellaren.manager;

import com.wellaren.common.ErrorLogger;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the forum modules' servers: JSON answers of the form {"success", "message", "data"}
 * to POSTs at the module URL + "/config", "/signin", "/signout" and "/statistics". The session
 * a sign-in gives is sent with later calls.
 */
public final class ForumSessionManager {

    public static final class ServiceResult<T> {
        public boolean success;
        public String message;
        public T data;
    }

    public String userName;
    public String password;
    /**
     * Sent as X-Forum-Session with every call to any module until signOut clears it.
     */
    private String session;
    private final Map<Long, ForumModule> modules = new LinkedHashMap<>();

    public void addModule(ForumModule module) {
        modules.put(module.id, module);
    }

    public ForumModule getModule(long moduleId) {
        return modules.get(moduleId);
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        // An unregistered id gives a null module and the call fails; a refused answer keeps any
        // earlier config.
        ForumModule module = getModule(moduleId);
        JSONObject answer = call(module, "config", new JSONObject());
        if (answer.optBoolean("success")) {
            module.config = new ForumConfig(answer.getJSONObject("data"));
        }
    }

    /**
     * Signs in with the held credentials. A refused sign-in leaves no account and drops the
     * credentials, so the next attempt takes the saved ones again.
     */
    public boolean signIn(long moduleId) throws IOException, JSONException {
        ForumModule module = getModule(moduleId);
        // Cleared first, so a refusal or an exception leaves the module signed out.
        module.account = null;
        if (hasCredentials()) {
            JSONObject params = new JSONObject().put("userName", userName).put("password", password);
            JSONObject answer = call(module, "signin", params);
            if (answer.optBoolean("success")) {
                session = answer.getString("session");
                module.account = new ForumAccount(answer.getJSONObject("data"));
                return true;
            }
        }
        // Refusal or missing credentials end here; an exception from call skips this line, so a
        // dead server keeps the credentials.
        setCredentials(null, null);
        return false;
    }

    /**
     * Ends the session on the server; true when the server ended it.
     */
    public boolean signOut(long moduleId) {
        try {
            // Errors are logged and give false; the account and the credentials are not touched
            // here.
            return call(getModule(moduleId), "signout", new JSONObject()).optBoolean("success");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        } finally {
            // Runs on every path, so the local session ends even if the server was unreachable.
            session = null;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject answer = call(getModule(moduleId), "statistics", new JSONObject());
        ServiceResult<ForumStatistics> result = new ServiceResult<>();
        result.success = answer.optBoolean("success");
        result.message = answer.optString("message", null);
        JSONObject data = answer.optJSONObject("data");
        // A missing "data" object leaves result.data null, even on success.
        if (data != null) {
            result.data = new ForumStatistics(data);
        }
        return result;
    }

    private JSONObject call(ForumModule module, String action, JSONObject params) throws IOException, JSONException {
        // A module URL ending in "/forum" with action "config" gives ".../forum/config".
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + action).openConnection();
        try {
            // Connecting and reading each wait at most 10 seconds; a timeout reaches the caller as
            // an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Enabling output makes the request a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (session != null) {
                connection.setRequestProperty("X-Forum-Session", session);
            }
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            // Status 400 and above is read from the error stream, so the server's JSON error
            // answer is still parsed.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
