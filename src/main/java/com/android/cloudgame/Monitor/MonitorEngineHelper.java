/*
 * Both reportRecordState overloads start from the stage and capture-type object that recordState
 * builds, and both finish in report. The longer overload also adds the result code, message and
 * duration. A failed JSON put is logged under the same tag and never stops the event: the line is
 * still written with whatever keys were set.
 */
package com.android.cloudgame.Monitor;

import com.android.cloudgame.utils.log.ALogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the pod's monitoring events and reports each one as a line in the log: the event name,
 * then its parameters as JSON. Uploading the events is the monitoring service's part and is not
 * done here.
 */
public final class MonitorEngineHelper {
    private static final String TAG = "MonitorEngineHelper";

    private MonitorEngineHelper() {
    }

    public static void reportRecordState(String stage, String inputType) {
        report(MonitorConstant.EVENT_RECORD_STATE, recordState(stage, inputType));
    }

    /**
     * The extra fields go into the same object recordState returns, so the event still carries its
     * stage and capture type. The tests read code 0 as success and -1 as failure.
     */
    public static void reportRecordState(String stage, int code, String msg, long duration,
            String inputType) {
        JSONObject params = recordState(stage, inputType);
        try {
            params.put(MonitorConstant.KEY_CODE, code);
            params.put(MonitorConstant.KEY_MSG, msg);
            params.put(MonitorConstant.KEY_DURATION_TIME, duration);
        } catch (JSONException e) {
            ALogUtil.e(TAG, "reportRecordState", e);
        }
        report(MonitorConstant.EVENT_RECORD_STATE, params);
    }

    private static JSONObject recordState(String stage, String inputType) {
        JSONObject params = new JSONObject();
        try {
            params.put(MonitorConstant.KEY_STAGE, stage);
            params.put(MonitorConstant.KEY_CAPTURE_VIDEO_TYPE, inputType);
        } catch (JSONException e) {
            ALogUtil.e(TAG, "reportRecordState", e);
        }
        return params;
    }

    private static void report(String event, JSONObject params) {
        // JSONObject's toString gives JSON without line breaks, so each event is one log line: the
        // name, a space, then the object.
        ALogUtil.i(TAG, event + " " + params);
    }
}
