/*
 * Serves the message list from the remote source first and keeps every successful result in the
 * local store. When the remote call fails, the same request is answered from the local copy. Both
 * sources report through the caller's callback.
 */
package com.pelvador.business.data.source;

import com.pelvador.business.data.MessageInfo;
import com.pelvador.business.data.source.local.MessageInfoLocalDataSource;

import java.util.List;

/**
 * 消息列表仓库：先取远端，取到后存入本地；远端不可用时用本地保存的列表
 */
public class MessageInfoRepository implements MessageInfoDataSource {
    private static MessageInfoRepository INSTANCE;
    private final MessageInfoLocalDataSource local;
    private final MessageInfoDataSource remote;

    private MessageInfoRepository(MessageInfoLocalDataSource local, MessageInfoDataSource remote) {
        this.local = local;
        this.remote = remote;
    }

    /**
     * The sources are used only by the first call; later calls return the existing instance and
     * ignore their arguments.
     */
    public static synchronized MessageInfoRepository getInstance(MessageInfoLocalDataSource local, MessageInfoDataSource remote) {
        if (INSTANCE == null) {
            INSTANCE = new MessageInfoRepository(local, remote);
        }
        return INSTANCE;
    }

    @Override
    public void getMessageInfoList(final String url, final LoadMessageListCallback callback) {
        remote.getMessageInfoList(url, new LoadMessageListCallback() {
            @Override
            public void onMessageLoaded(String ppt_host, List<MessageInfo> list) {
                // Saved before the caller is told, so a later remote failure for the same url can
                // be answered from this copy.
                local.saveMessageList(url, ppt_host, list);
                callback.onMessageLoaded(ppt_host, list);
            }

            @Override
            public void onDataNotAvailable(String error) {
                // The local source answers the caller's own callback directly; if it has nothing
                // either, the caller sees the local error, not the remote one.
                local.getMessageInfoList(url, callback);
            }
        });
    }
}
