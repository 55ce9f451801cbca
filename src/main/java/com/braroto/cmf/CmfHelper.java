package com.braroto.cmf;

import android.content.Context;

import java.net.URI;

/**
 * CMF 的全局信息: 应用 Context 与本地播放内核(CDE)的版本和端口。
 * CDE 是另一个程序,本工程不含它: 系统属性 app.server 设置时,由它所指的服务器
 * 代替 CDE(端口取其端口);未设置时没有 CDE 在运行,端口为 0。
 */
public class CmfHelper {

    /**
     * Eager singleton. The context stays null until setContext is called.
     */
    private static final CmfHelper sInstance = new CmfHelper();

    private Context mContext;

    public static CmfHelper getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        // Prefer the application context so the singleton does not hold an Activity. Fall back to
        // the given one when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * @return CDE 的版本;没有 CDE 可问时为 ""
     */
    public String getCdeVersion() {
        return "";
    }

    /**
     * @return CDE 的本地服务端口,没有时为 0
     */
    public int getCdePort() {
        final String server = System.getProperty("app.server");
        if (server == null || server.length() == 0) {
            return 0;
        }
        final int port = URI.create(server).getPort();
        return port > 0 ? port : 80;
    }
}
