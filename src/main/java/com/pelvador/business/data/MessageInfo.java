package com.pelvador.business.data;

/**
 * 一条PPT翻页消息：从 created_at 起显示 ppt 所指的页
 */
public class MessageInfo {
    /**
     * Field names match the JSON keys because Gson maps them by name.
     */
    public long created_at;
    public PPT ppt;

    public static class PPT {
        public String doc;
        public int page;
    }
}
