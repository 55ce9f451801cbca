/*
 * Runs a log report as a chain of network steps in the background: a region lookup, a log task
 * query for internal requests, a request for a session id (the "help number") that may be repeated
 * once at a redirect address, a loopback call that opens support mode on the local CDE port, and
 * the upload of the log directories. Each outcome reaches the caller's UploadStatusListener under
 * the request's uploadId, and cancellation is checked between steps and reported through
 * onCancelled. Parsing a log task also schedules or cancels an alarm-driven re-query based on the
 * server's rit value. mRedirectToUrl is state shared between parseLogConnectionData and
 * runInBackground.
 */
package com.braroto.cmf.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.lecloud.uploadservice.LogUploadRequest;
import com.lecloud.uploadservice.UploadStatusListener;
import com.braroto.cmf.CmfHelper;
import com.braroto.cmf.common.SilentTask;
import com.braroto.cmf.log.LogReportRequest;
import com.braroto.cmf.log.LogReporter;
import com.braroto.cmf.utils.DeviceUtils;
import com.braroto.cmf.utils.DomainHelper;
import com.braroto.cmf.utils.Logger;
import com.braroto.cmf.utils.NetworkUtils;
import com.braroto.cmf.utils.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 *
 * 日志上报
 *
 */
public class LogReportTask extends SilentTask {

    /**
     * Filled by notifyCdeReportLog in order: port, duration, frequency, task id, session id,
     * contact, remarks.
     */
    private static final String FORMAT_SUPPORT_OPEN_URL =
            "http://127.0.0.1:%s/support/open?duration=%s&frequency=%s&taskid=%s&sessionId=%s&contact=%s&remarks=%s";

    private final LogReportRequest mRequest;
    private final UploadStatusListener mListener;

    /**
     * Reset and then set by each parseLogConnectionData call; runInBackground reads it right after
     * parsing to decide whether to repeat the connection request.
     */
    private String mRedirectToUrl;

    public LogReportTask(LogReportRequest request, UploadStatusListener listener) {

        mRequest = request;
        mListener = listener;
    }

    /**
     * Every return after isRequestCanceled has already reported onCancelled. Failures report
     * onError with code 19 (no log task response) or 20 (no session id); an internal request with
     * no task or a nonzero errorcode ends with onCompleted and uploads nothing.
     */
    @Override
    public void runInBackground() {

        if (isRequestCanceled()) {

            return;
        }

        // Both stay null when the lookup fails; later steps then send empty strings or omit geo
        // instead of stopping.
        String geo = null;
        String geoDesc = null;

        final String g3cnrUrl = DomainHelper.getInstance().getG3CnRUrl();

        // 查询用户所在区域
        final String g3cnrResult = NetworkUtils.doHttpGet(g3cnrUrl, true, 5, 5, 20);

        Logger.d("json request g3cn r(%s)", g3cnrResult);

        if (!StringUtils.isEmpty(g3cnrResult)) {

            try {
                final JSONObject jsonObject = new JSONObject(g3cnrResult);
                geo = jsonObject.optString("geo");
                geoDesc = jsonObject.optString("desc");
            } catch (Exception e) {
                // NOP
            }
        }

        if (isRequestCanceled()) {

            return;
        }

        // Stays null for non-internal requests, so the connection data and the CDE call send zero
        // for task id, frequency and duration.
        LogTask logTask = null;

        // 内部包先获取日志上报任务
        if (mRequest.internal) {

            final String logTaskUrl = getLogTaskUrl(geo);
            final String logTaskResult = NetworkUtils.doHttpGet(logTaskUrl, true, 5, 5, 30);

            Logger.i("json request log task(%s)", logTaskResult);

            if (StringUtils.isEmpty(logTaskResult)) {

                mListener.onError(mRequest.uploadId, 19, "请求查询日志上报任务失败");

                return;

            } else {

                logTask = parseLogTaskData(logTaskResult);

                // 服务端返回结果出错或无任务时直接结束,不报错
                if (logTask == null || logTask.errorcode != 0) {

                    mListener.onCompleted(mRequest.uploadId);

                    return;
                }
            }

            if (isRequestCanceled()) {

                return;
            }
        }

        // 通知服务端上报日志
        final String logConUrl = DomainHelper.getInstance().getLogConnectionUrl();
        // Body built from the task, device and app details plus the request's contact and remarks.
        final String logConData = getLogConnectionData(logTask, geo, geoDesc);
        final String logConResult = NetworkUtils.doHttpPost(logConUrl, logConData, false);

        Logger.i("json request log connection(%s)", logConResult);

        // Null when the response is empty or not JSON; the call also updates mRedirectToUrl from
        // the same response.
        String helpNumber = parseLogConnectionData(logConResult);

        if (isRequestCanceled()) {

            return;
        }

        // 服务端要求重定向时,再次请求服务端生成服务码
        if (!StringUtils.isEmpty(mRedirectToUrl)) {

            // Only one redirect is followed: the second parse resets mRedirectToUrl, but it is not
            // checked again.
            mRedirectToUrl = DomainHelper.getInstance().replaceG3Domain(mRedirectToUrl);

            // Rebuilt rather than reused, so clientTime reflects the second request.
            final String redirectLogConData = getLogConnectionData(logTask, geo, geoDesc);
            final String redirectLogConResult = NetworkUtils.doHttpPost(mRedirectToUrl, redirectLogConData, false);

            Logger.i("json redirect request log connection(%s)", redirectLogConResult);

            helpNumber = parseLogConnectionData(redirectLogConResult);

            if (isRequestCanceled()) {

                return;
            }
        }

        // Checks the session id from the last response, which is the redirected one when a
        // redirect happened.
        if (StringUtils.isEmpty(helpNumber)) {

            mListener.onError(mRequest.uploadId, 20, "请求获取服务码失败");

            return;
        }

        mListener.onGetHelpNumber(mRequest.uploadId, helpNumber);

        // 反馈服务码给CDE并上传log
        notifyCdeReportLog(helpNumber, logTask);

        // The returned task id is not used; upload progress and results reach mListener through
        // the request.
        startUploadLog(helpNumber, logTask, geo);
    }

    /**
     * Fires onCancelled every time it finds the request canceled, so each caller returns right
     * after a true result so that it is reported once.
     */
    public boolean isRequestCanceled() {

        if (mRequest.isCanceled()) {

            mListener.onCancelled(mRequest.uploadId);

            return true;
        }

        return false;
    }

    /**
     * errorcode starts at -1, so a task whose errorcode could not be read counts as a failure and
     * runInBackground finishes with onCompleted.
     */
    public class LogTask {

        public int errorcode = -1;

        public long taskid;
        public long frequency;
        public long duration;
    }

    /**
     * appid is always appended; mac joins Ethernet and Wi-Fi addresses with a comma when both
     * exist, e.g. "E" and "W" give "E,W", encoded as "E%2CW". ip, imei, uid, cdever and geo are
     * added only when non-empty.
     */
    private String getLogTaskUrl(String geo) {

        final StringBuilder strBuilder = new StringBuilder(DomainHelper.getInstance().getLogTaskUrl());

        final LogReporter logReporter = LogReporter.getInstance();

        strBuilder.append("appid=");
        strBuilder.append(URLEncoder.encode(logReporter.getAppid()));

        final String ethMac = NetworkUtils.getEthMac("-");
        final String wlanMac = NetworkUtils.getWlanMac("-");
        String mac = null;

        if (!StringUtils.isEmpty(ethMac)) {
            mac = ethMac;
        }

        if (!StringUtils.isEmpty(wlanMac)) {
            if (mac == null) {
                mac = wlanMac;
            } else {
                mac += "," + wlanMac;
            }
        }

        if (!StringUtils.isEmpty(mac)) {
            strBuilder.append("&mac=");
            strBuilder.append(URLEncoder.encode(mac));
        }

        final String ipAddr = NetworkUtils.getIP();
        if (!StringUtils.isEmpty(ipAddr)) {
            strBuilder.append("&ip=");
            strBuilder.append(URLEncoder.encode(ipAddr));
        }

        final String imei = DeviceUtils.getIMEI(CmfHelper.getInstance().getContext());
        if (!StringUtils.isEmpty(imei)) {
            strBuilder.append("&imei=");
            strBuilder.append(URLEncoder.encode(imei));
        }

        if (!StringUtils.isEmpty(logReporter.getUid())) {
            strBuilder.append("&uid=");
            strBuilder.append(URLEncoder.encode(logReporter.getUid()));
        }

        final String cdeVer = CmfHelper.getInstance().getCdeVersion();
        if (!StringUtils.isEmpty(cdeVer)) {
            strBuilder.append("&cdever=");
            strBuilder.append(URLEncoder.encode(cdeVer));
        }

        if (!StringUtils.isEmpty(geo)) {
            strBuilder.append("&geo=");
            strBuilder.append(URLEncoder.encode(geo));
        }

        return strBuilder.toString();
    }

    /**
     *
     * 解析日志上报任务:
     * errorcode 为0时读取 data 中的 taskid、frequency、duration
     * rit: 多久之后再次轮询(单位:s),不大于0时不再轮询服务端
     *
     */
    private LogTask parseLogTaskData(String json) {

        // Stays null only when the text is not a JSON object; any later parse error returns the
        // task with whatever fields were already set.
        LogTask logTask = null;

        try {

            final JSONObject rootJsonObject = new JSONObject(json);

            logTask = new LogTask();

            // Scheduled before errorcode is read, so re-query timing follows rit even for error
            // responses; a missing rit reads as 0 and unregisters the receiver.
            startLogTaskAlarm(rootJsonObject.optLong("rit"));

            logTask.errorcode = rootJsonObject.getInt("errorcode");

            if (logTask.errorcode == 0) {

                final JSONObject dataJonObject = rootJsonObject.getJSONObject("data");

                logTask.taskid = dataJonObject.getLong("taskid");
                logTask.frequency = dataJonObject.getLong("frequency");
                logTask.duration = dataJonObject.getLong("duration");
            }

        } catch (Exception e) {

            Logger.e(e.toString());
        }

        return logTask;
    }

    /**
     * A positive rit registers the receiver and sets one broadcast alarm rit seconds ahead on the
     * elapsed-realtime wake-up clock, e.g. rit 600 fires 600000 ms later.
     */
    private void startLogTaskAlarm(long rit) {

        // 不再轮询时注销接收器
        if (rit <= 0) {

            LogReporter.getInstance().unregisterLogTaskReceiver();

            return;
        }

        LogReporter.getInstance().registerLogTaskReceiver();

        try {

            Logger.i("request interval time(%s)", StringUtils.formatTime2(rit * 1000));

            final Intent intent = new Intent("com.letv.pp.action.QUERY_LOG_TASK");

            final Context context = CmfHelper.getInstance().getContext();

            // Tags the broadcast with this app's package name.
            intent.putExtra("broadcast_flag", context.getPackageName());

            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);

            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            final long elapsedRealtime = SystemClock.elapsedRealtime();

            // 轮询的间隔时间 rit 的单位是: s
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    elapsedRealtime + rit * 1000, pendingIntent);

        } catch (Exception e) {

            Logger.e(e.toString());
        }
    }

    /**
     *
     * 生成请求服务码的 JSON 数据
     *
     */
    private String getLogConnectionData(LogTask logTask, String geo, String geoDesc) {

        // taskid, frequency and duration are always written, as zeros without a task, and null
        // strings are replaced by "" so every key has a value.
        final JSONStringer json = new JSONStringer();

        try {

            json.object();

            if (logTask != null) {

                json.key("taskid").value(logTask.taskid);
                json.key("frequency").value(logTask.frequency);
                json.key("duration").value(logTask.duration);

            } else {

                json.key("taskid").value(0);
                json.key("frequency").value(0);
                json.key("duration").value(0);
            }

            json.key("action").value("createSessionRequest");

            String str;

            // Prefers the Ethernet MAC and falls back to Wi-Fi only when it is empty.
            str = NetworkUtils.getEthMac("-");
            if (StringUtils.isEmpty(str)) {
                str = NetworkUtils.getWlanMac("-");
            }
            json.key("deviceMac").value(str == null ? "" : str);

            str = NetworkUtils.getIP();
            json.key("deviceIp").value(str == null ? "" : str);

            json.key("clientTime").value(System.currentTimeMillis());

            str = CmfHelper.getInstance().getCdeVersion();
            json.key("clientVersion").value(str == null ? "" : str);

            final LogReporter logReporter = LogReporter.getInstance();
            json.key("appId").value(logReporter.getAppid());

            final Context context = CmfHelper.getInstance().getContext();

            // 客户包APK版本号
            String version = "";

            // A failed package lookup leaves appVersion as "".
            try {

                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            } catch (PackageManager.NameNotFoundException e) {

                Logger.e(e.toString());
            }

            json.key("appVersion").value(version);

            str = logReporter.getAppChannel();
            json.key("appChannel").value(str == null ? "" : str);

            json.key("appPackageName").value(context.getPackageName());

            json.key("hardwareType").value(DeviceUtils.getDeviceName());
            json.key("softwareType").value(DeviceUtils.getOsVersion());

            json.key("geo").value(geo == null ? "" : geo);
            json.key("geoName").value(geoDesc == null ? "" : geoDesc);

            json.key("contact").value(mRequest.contact);
            json.key("remarks").value(mRequest.remarks);

            json.endObject();

        } catch (Exception e) {

            Logger.e(e.toString());
        }

        return json.toString();
    }

    /**
     * Returns the sessionId string, "" when the key is missing, and null when the input is empty
     * or not JSON. A missing redirectTo gives "", which runInBackground treats as no redirect.
     */
    private String parseLogConnectionData(String jsonObj) {

        String sessionId = null;
        mRedirectToUrl = null;

        if (StringUtils.isEmpty(jsonObj)) {

            return sessionId;
        }

        try {

            final JSONObject rootJsonObject = new JSONObject(jsonObj);

            mRedirectToUrl = rootJsonObject.optString("redirectTo");

            sessionId = rootJsonObject.optString("sessionId");

        } catch (Exception e) {

            Logger.e(e.toString());
        }

        return sessionId;
    }

    /**
     * Skipped when the port is not positive; an empty help number is sent as "0", and the response
     * is ignored.
     */
    private void notifyCdeReportLog(String helpNumber, LogTask logTask) {

        // 通过本地 CDE 端口打开 support 模式
        final long cdePort = CmfHelper.getInstance().getCdePort();
        if (cdePort <= 0) {

            Logger.i("CDE port is invalid(%s)", cdePort);

            return;
        }

        long taskid = 0;
        long duration = 0;
        long frequency = 0;

        if (logTask != null) {

            taskid = logTask.taskid;
            duration = logTask.duration;
            frequency = logTask.frequency;
        }

        if (StringUtils.isEmpty(helpNumber)) {

            helpNumber = "0";
        }

        // Contact and remarks are URL-encoded here; the help number is inserted as it is.
        final String url = String.format(FORMAT_SUPPORT_OPEN_URL,
                cdePort, duration, frequency, taskid, helpNumber,
                URLEncoder.encode(mRequest.contact), URLEncoder.encode(mRequest.remarks));

        NetworkUtils.doHttpGet(url, false, 5, 30, 0);
    }

    /**
     * The notification id is a millisecond timestamp plus "_" and the help number and "_" and the
     * task id when present. Uploaded files are deleted after success, and the request reuses
     * mRequest.uploadId, so callbacks carry the same id as onGetHelpNumber.
     */
    private String startUploadLog(String helpNumber, LogTask logTask, String geo) {

        final LogUploadRequest request = new LogUploadRequest(mRequest.uploadId, DomainHelper.getInstance().getLogUploadUrl());

        request.setUploadStatusListener(mListener);
        request.setAutoDeleteFilesAfterSuccessfulUpload(true);

        String notificationId = String.valueOf(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));

        if (!StringUtils.isEmpty(helpNumber)) {
            notificationId += "_" + helpNumber;
        }

        if (logTask != null) {
            notificationId += "_" + logTask.taskid;
        }

        return request.startUpload(LogReporter.getInstance().getLogDirs(),
                getUploadParams(helpNumber, logTask, geo), notificationId);
    }

    /**
     * Unlike PostParams.convertToMap, every key is put even when its value is null or empty; type
     * is fixed to "player", sessionid is the help number, and mac is the Ethernet address or else
     * the Wi-Fi one.
     */
    private Map<String, String> getUploadParams(String helpNumber, LogTask logTask, String geo) {

        final Map<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put("type", "player");
        fieldMap.put("sessionid", helpNumber);

        final String ethMac = NetworkUtils.getEthMac("-");
        fieldMap.put("mac", StringUtils.isEmpty(ethMac) ? NetworkUtils.getWlanMac("-") : ethMac);

        fieldMap.put("ip", NetworkUtils.getIP());
        fieldMap.put("imei", DeviceUtils.getIMEI(CmfHelper.getInstance().getContext()));

        final LogReporter logReporter = LogReporter.getInstance();
        fieldMap.put("uid", logReporter.getUid());

        fieldMap.put("appid", logReporter.getAppid());

        final String cdeVer = CmfHelper.getInstance().getCdeVersion();
        fieldMap.put("cdever", cdeVer);

        fieldMap.put("geo", geo);

        return fieldMap;
    }
}
