/*
 * Keeps the last successfully loaded message list and host in memory, keyed by document url, and
 * answers requests from them synchronously on the calling thread.
 */
package com.pelvador.business.data.source.local;

import com.pelvador.business.data.MessageInfo;
import com.pelvador.business.data.source.MessageInfoDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地（内存）保存的消息列表，按文档地址存放
 */
public class MessageInfoLocalDataSource implements MessageInfoDataSource {
    private static MessageInfoLocalDataSource INSTANCE;
    /**
     * hosts and lists share their keys; saveMessageList writes both under one lock so a reader
     * never sees one without the other.
     */
    private final Map<String, String> hosts = new HashMap<String, String>();
    private final Map<String, List<MessageInfo>> lists = new HashMap<String, List<MessageInfo>>();

    public static synchronized MessageInfoLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MessageInfoLocalDataSource();
        }
        return INSTANCE;
    }

    public synchronized void saveMessageList(String url, String ppt_host, List<MessageInfo> list) {
        hosts.put(url, ppt_host);
        // Stores a copy, so later changes to the caller's list do not alter what is kept.
        lists.put(url, new ArrayList<MessageInfo>(list));
    }

    @Override
    public void getMessageInfoList(String url, LoadMessageListCallback callback) {
        List<MessageInfo> list;
        String host;
        // The lock covers only the two lookups; the callback runs outside it, so a callback that
        // saves again cannot deadlock.
        synchronized (this) {
            list = lists.get(url);
            host = hosts.get(url);
        }
        // Only the list decides availability; a stored null host is passed on as null.
        if (list == null) {
            callback.onDataNotAvailable("no message list of " + url);
        } else {
            // Each caller gets its own copy and cannot change the stored list.
            callback.onMessageLoaded(host, new ArrayList<MessageInfo>(list));
        }
    }
}
