package com.pelvador.business.data;

import java.util.List;

/**
 * 直播（webinar）信息：拉流地址、各清晰度、消息服务器和文档（PPT）地址
 */
public class WebinarInfo {
    public String msg_server;//消息服务器（socket.io）地址
    public String msg_token;//消息服务器令牌
    public String host;//PPT图片地址前缀
    public String docurl;//PPT翻页消息列表地址
    public String rtmp_video;//默认拉流地址
    /**
     * SD, HD and UHD keep upper case to match the JSON keys Gson reads.
     */
    public Definition SD;//标清
    public Definition HD;//高清
    public Definition UHD;//超清
    public List<Stream> streams;//各线路拉流地址模板，如 rtmp://host/live/room{definition}

    public static class Definition {
        public int valid;//1 可用
        public String value;//拼在地址后的清晰度后缀
    }

    /**
     * src holds the {definition} template to be filled with a definition value.
     */
    public static class Stream {
        public String src;
    }
}
