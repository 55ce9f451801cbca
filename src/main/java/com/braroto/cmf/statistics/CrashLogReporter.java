/*
 * Uploads each regular file in a player plugin's dump-log directory to a crash-report server, one
 * upload request per file, and deletes a file once its upload completes. doInit must run first: it
 * stores the context, initializes the upload service and creates the static map from upload task
 * id to file path that the shared status listener reads. getInstance lazily builds the single
 * reporter, which reads the crash URL and owns one RequestParams (encoded into the URL query
 * string) and one PostParams (sent as form fields) that callers fill before calling
 * startReportTask. stopReportTask clears the map and stops all uploads.
 */
package com.braroto.cmf.statistics;

import android.content.Context;

import com.lecloud.uploadservice.LogUploadRequest;
import com.lecloud.uploadservice.UploadService;
import com.lecloud.uploadservice.UploadStatusListener;
import com.braroto.cmf.plugin.PluginManager;
import com.braroto.cmf.utils.DomainHelper;
import com.braroto.cmf.utils.HttpUtils;
import com.braroto.cmf.utils.Logger;
import com.braroto.cmf.utils.NetworkUtils;
import com.braroto.cmf.utils.SPHelper;
import com.braroto.cmf.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Create the project crashlog report manager.
 */
public class CrashLogReporter {

    /**
     * Set by doInit and used for network detection, the plugin dump path lookup and the shared
     * preferences read in startReportTask.
     */
    private static Context sContext;
    /**
     * Read once at construction; the encoded query string is appended directly, so the value must
     * already end where parameters can follow.
     */
    private final String serverUrl;

    private static CrashLogReporter sInstance;
    /**
     * Lets the static listener find which file a callback concerns, keyed by the task id that
     * startUpload returned; ids with no entry are ignored by every callback.
     */
    private static Map<String, String> sTaskFileMap;

    /**
     * Reused for every file in a run: action, crash time and description are overwritten on each
     * loop pass, while the other fields keep what callers set through getRequestParams.
     */
    private final RequestParams requestParams;
    private final PostParams postParams;

    /**
     * Shared by all crash uploads; callbacks only log, or delete on completion, and do nothing for
     * ids missing from sTaskFileMap.
     */
    private static final UploadStatusListener UPLOAD_STATUS_LISTENER = new UploadStatusListener() {

        @Override
        public void onProgress(String uploadId, int progress) {
        }

        @Override
        public void onGetHelpNumber(String uploadId, String helpNumber) {
        }

        @Override
        public void onError(String uploadId, int type, String message) {
            String path = sTaskFileMap.get(uploadId);
            if (!StringUtils.isEmpty(path)) {
                Logger.i("Dump log file %s upload error due to: %s", path, message);
            }
        }

        @Override
        public void onCompleted(String uploadId) {
            // On completion the local dump file is deleted so a later run does not upload it
            // again; the map entry itself stays.
            String path = sTaskFileMap.get(uploadId);
            if (!StringUtils.isEmpty(path)) {
                Logger.i("Dump log file %s upload success", path);
                File file = new File(path);
                file.delete();
                Logger.i("Delete dump log file: %s", path);
            }
        }

        @Override
        public void onCancelled(String uploadId) {
            String path = sTaskFileMap.get(uploadId);
            if (!StringUtils.isEmpty(path)) {
                Logger.i("Dump log file %s upload canceled", path);
            }
        }
    };

    private CrashLogReporter() {
        serverUrl = DomainHelper.getInstance().getCmfCrashUrl();
        requestParams = new RequestParams();
        postParams = new PostParams();
    }

    /**
     * Each call replaces sTaskFileMap with a new empty map, so ids tracked by an earlier call are
     * dropped.
     */
    public static void doInit(Context context) {
        sContext = context;
        UploadService.doInit(sContext, null);

        sTaskFileMap = new HashMap<String, String>();
        Logger.i("CrashLogReporter init");
    }

    /**
     * The first call creates the instance; later calls return the same object.
     */
    public static CrashLogReporter getInstance() {
        if (sInstance == null) {
            sInstance = new CrashLogReporter();
        }

        return sInstance;
    }

    /**
     * Returns false when there is no Ethernet or Wi-Fi connection, the dump path is empty, or it
     * does not exist; returns true for an empty directory or once uploads were started. True does
     * not mean success: results arrive later through UPLOAD_STATUS_LISTENER.
     */
    public boolean startReportTask() {
        NetworkUtils.detectNetwork(sContext);
        if (!NetworkUtils.isEthernetNetwork() && !NetworkUtils.isWifiNetwork()) {
            Logger.i("Network unavailable, abandon report task");
            return false;
        }

        String dumpLogPath = PluginManager.getLecPlayerDmpLogPath(sContext);
        if (StringUtils.isEmpty(dumpLogPath)) {
            Logger.e("Empty lecplayer dump path");
            return false;
        }

        File dumpLogFile = new File(dumpLogPath);
        if (!dumpLogFile.exists()) {
            Logger.e("Lecplayer dump log path not exist");
            return false;
        }

        // An empty dump directory counts as a finished task, not an error.
        if (dumpLogFile.listFiles().length < 1) {
            Logger.i("Lecplayer dump log not exist, task complete");
            return true;
        }
        // Subdirectories are skipped; only plain files are uploaded.
        for (File file : dumpLogFile.listFiles()) {
            if (!file.isDirectory()) {
                // Action 1 makes getEncodedParams send act=pf.
                requestParams.setAction(1);
                // lastModified is in milliseconds, so 5123 ms becomes 5 s. The description below
                // is the text after the last dot, e.g. "core.dmp" gives "dmp"; a name with no dot
                // makes lastIndexOf return -1, so substring(0) keeps the whole name.
                requestParams.setCrashTs(file.lastModified() / 1000);
                // The file extension is used as the crash description
                requestParams.setCrashDescription(file.getName().substring(file.getName().lastIndexOf(".") + 1));
                // Encoded per file so the query carries this file's crash time and description
                // plus the current time.
                String params = requestParams.getEncodedParams();
                String uploadServerUrl = serverUrl + params;
                Logger.i("Server url: " + uploadServerUrl);
                LogUploadRequest request = new LogUploadRequest(uploadServerUrl);
                request.setUploadStatusListener(UPLOAD_STATUS_LISTENER);
                // Each request sends two paths, the dump file and the directory stored under
                // "log_dir" in shared preferences, with a fresh form-field map from postParams.
                String taskId = request.startUpload(new String[]{file.getAbsolutePath(),
                        SPHelper.getInstance(sContext).getString("log_dir")}, postParams.convertToMap(),
                        null);
                // With an empty task id the file is not tracked, so its callbacks are ignored and
                // it is not deleted on completion.
                if (!StringUtils.isEmpty(taskId)) {
                    sTaskFileMap.put(taskId, file.getAbsolutePath());
                }

                Logger.i("Start upload task, dump log file: " + file.getAbsolutePath());
            }
        }
        return true;
    }

    /**
     * The map is cleared before uploads stop, so callbacks arriving after the clear find no path
     * and are ignored.
     */
    public void stopReportTask() {
        sTaskFileMap.clear();
        UploadService.stopAllUploads();
        Logger.i("Crash report task stopped");
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public PostParams getPostParams() {
        return postParams;
    }

    /**
     * Holds the values sent as URL query parameters; startReportTask sets the per-file fields and
     * getEncodedParams builds the string.
     */
    public static class RequestParams {

        private int action;
        private String p1;
        private String p2;
        private String platId;
        private String splatId;
        private String channel;
        private String customerId;
        private long reportTs;
        private String deviceId;
        private String mac;
        private String appId;
        private String deviceType;
        private String crashDescription;
        private long crashTs;

        /**
         * Kept across calls: every key is overwritten on each encoding, but "act" keeps its
         * earlier value when action is not 1, 2 or 3.
         */
        private final Map<String, String> paramMap = new HashMap<String, String>();

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getP1() {
            return p1;
        }

        public void setP1(String p1) {
            this.p1 = p1;
        }

        public String getP2() {
            return p2;
        }

        public void setP2(String p2) {
            this.p2 = p2;
        }

        public String getPlatId() {
            return platId;
        }

        public void setPlatId(String platId) {
            this.platId = platId;
        }

        public String getSplatId() {
            return splatId;
        }

        public void setSplatId(String splatId) {
            this.splatId = splatId;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public long getReportTs() {
            return reportTs;
        }

        public void setReportTs(long reportTs) {
            this.reportTs = reportTs;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getCrashDescription() {
            return crashDescription;
        }

        public void setCrashDescription(String crashDescription) {
            this.crashDescription = crashDescription;
        }

        public long getCrashTs() {
            return crashTs;
        }

        public void setCrashTs(long crashTs) {
            this.crashTs = crashTs;
        }

        /**
         * Maps action 1, 2 and 3 to act values "pf", "cde" and "pl"; "time" is the clock in
         * seconds at encoding time and "ctime" the stored crash time.
         */
        public String getEncodedParams() {
            if (action == 1) {
                paramMap.put("act", "pf");
            } else if (action == 2) {
                paramMap.put("act", "cde");
            } else if (action == 3) {
                paramMap.put("act", "pl");
            }

            paramMap.put("p1", p1);
            paramMap.put("p2", p2);
            paramMap.put("platid", platId);
            paramMap.put("splatid", splatId);
            paramMap.put("ch", channel);
            paramMap.put("custid", customerId);
            paramMap.put("time", "" + System.currentTimeMillis() / 1000);
            paramMap.put("did", deviceId);
            paramMap.put("mac", mac);
            paramMap.put("appid", appId);
            paramMap.put("dt", deviceType);
            paramMap.put("cdesc", crashDescription);
            paramMap.put("ctime", "" + crashTs);

            // Order follows HashMap iteration, so it is not fixed. Keys are written unencoded,
            // null values become "key=", and "&" is added only when another entry follows, e.g.
            // p1="a", ch=null gives "p1=a&ch=".
            StringBuilder params = new StringBuilder();
            for (Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
                    iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                params.append(entry.getKey()).append("=");
                String paramValue = entry.getValue();
                params.append(paramValue == null ? "" : HttpUtils.getEncodedParam(paramValue));
                params.append(iterator.hasNext() ? "&" : "");
            }

            return params.toString();
        }
    }

    /**
     * Holds the form fields sent with each crash upload; convertToMap is called once per uploaded
     * file.
     */
    public static class PostParams {

        private String type;
        private String sessionId;
        private String mac;
        private String ip;
        private String imei;
        private String uid;
        private String appId;
        private String cdeVersion;
        private String geo;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getCdeVersion() {
            return cdeVersion;
        }

        public void setCdeVersion(String cdeVersion) {
            this.cdeVersion = cdeVersion;
        }

        public String getGeo() {
            return geo;
        }

        public void setGeo(String geo) {
            this.geo = geo;
        }

        /**
         * Builds a new map on each call; type, sessionid, mac, ip, imei and appid are always put,
         * even when null, while uid, cdever and geo are added only when non-empty.
         */
        public Map<String, String> convertToMap() {
            final Map<String, String> fieldMap = new HashMap<String, String>();
            fieldMap.put("type", type);
            fieldMap.put("sessionid", sessionId);
            fieldMap.put("mac", mac);
            fieldMap.put("ip", ip);
            fieldMap.put("imei", imei);
            if (!StringUtils.isEmpty(uid)) {
                fieldMap.put("uid", uid);
            }
            fieldMap.put("appid", appId);
            if (!StringUtils.isEmpty(cdeVersion)) {
                fieldMap.put("cdever", cdeVersion);
            }
            if (!StringUtils.isEmpty(geo)) {
                fieldMap.put("geo", geo);
            }
            return fieldMap;
        }
    }
}
