/*
 * Loads the PPT page-turn message list for a document address and reports it asynchronously.
 */
package com.pelvador.business.data.source;

import com.pelvador.business.data.MessageInfo;

import java.util.List;

/**
 * PPT翻页消息列表的数据源
 */
public interface MessageInfoDataSource {

    /**
     * Exactly one of these is expected per request: the host and list, or an error text.
     */
    interface LoadMessageListCallback {
        void onMessageLoaded(String ppt_host, List<MessageInfo> list);

        void onDataNotAvailable(String error);
    }

    void getMessageInfoList(String url, LoadMessageListCallback callback);
}
