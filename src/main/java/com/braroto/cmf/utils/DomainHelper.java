/*
 * Builds CMF endpoint URLs from a base chosen on every call, so a change to app.server at runtime
 * affects the next URL built.
 */
package com.braroto.cmf.utils;

import java.net.URI;

/**
 * CMF 服务器地址。系统属性 app.server(如 http://127.0.0.1:8765)设置时,
 * 各主机换成它,路径和参数不变。
 */
public class DomainHelper {

    private static final String G3_HOST = "g3.cmf.example";

    private static final String LOG_HOST = "log.cmf.example";

    private static final String CRASH_HOST = "crash.cmf.example";

    private static final DomainHelper sInstance = new DomainHelper();

    public static DomainHelper getInstance() {
        return sInstance;
    }

    /**
     * With app.server set, the host argument is ignored and every endpoint points at that one
     * server; trailing slashes are stripped, so "X/" plus "/geo" gives "X/geo", not "X//geo".
     */
    private static String base(String host) {
        final String server = System.getProperty("app.server");
        if (server == null || server.length() == 0) {
            return "http://" + host;
        }
        return server.replaceAll("/+$", "");
    }

    /**
     * 查询用户所在区域,回复 {geo, desc}
     */
    public String getG3CnRUrl() {
        return base(G3_HOST) + "/geo";
    }

    /**
     * 查询日志上报任务;以 ? 结尾,调用方直接接参数
     */
    public String getLogTaskUrl() {
        return base(LOG_HOST) + "/log/task?";
    }

    /**
     * 请求服务码(help number)
     */
    public String getLogConnectionUrl() {
        return base(LOG_HOST) + "/log/connection";
    }

    /**
     * 把地址的协议和主机换成 G3 主机,路径和参数不变
     */
    public String replaceG3Domain(String url) {
        // URI.create throws IllegalArgumentException on a malformed URL; the raw path and raw
        // query keep their percent-escapes unchanged, and any fragment is dropped.
        final URI uri = URI.create(url);
        final String query = uri.getRawQuery();
        return base(G3_HOST) + uri.getRawPath() + (query == null ? "" : "?" + query);
    }

    public String getLogUploadUrl() {
        return base(LOG_HOST) + "/log/upload";
    }

    /**
     * 崩溃转储上传;以 ? 结尾,调用方直接接参数
     */
    public String getCmfCrashUrl() {
        return base(CRASH_HOST) + "/crash/upload?";
    }
}
