/*
 * Holds the fixed names used by monitoring reports. Event names (EVENT_ prefix) say what happened,
 * and key names (KEY_ prefix) name the fields attached to an event. Stage strings (STAGE_ prefix)
 * mark forwarding and recording progress, and integers give error and launch results. The class
 * has no behavior: other code picks one event name and fills chosen keys with values, and nothing
 * here ties a key to a particular event. Every member is static final and set from a literal, so
 * each is a compile-time constant that Java copies into every class reading it; after a value
 * changes, those classes must be recompiled or they keep the old text.
 */
package com.android.cloudgame.Monitor;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance holds no state, and every member is read through the
 * class name. Renaming a field changes only Java source, while editing its string changes the text
 * that callers pass on.
 */
public final class MonitorConstant {
    /**
     * 纯粹的sdk错误事件
     */
    public static final String EVENT_SDK_ERROR = "stream_sdk_error";
    /**
     * Event name for capture statistics. Its string shares the stream_ prefix with
     * EVENT_SDK_ERROR, but the two pod and ROM statistics events next to it do not have that
     * prefix.
     */
    public static final String EVENT_CAPTURE_STATISTICS = "stream_capture_statistics";
    /**
     * Event name for pod statistics. The string has no stream_ prefix, unlike the two events above
     * it, so any grouping of events by that prefix would leave it out.
     */
    public static final String EVENT_POD_STATISTICS = "pod_statistics";

    /**
     * rom 包信息上报
     */
    public static final String EVENT_ROM_STATISTICS = "rom_statistics";
    /**
     * 事件的发生时间
     */
    public static final String KEY_EVENT_TIME = "event_time";

    /**
     * 状态信息、错误信息
     */
    public static final String KEY_MESSAGE = "message";

    /**
     * Key for an error field. Three keys look alike here: KEY_MESSAGE is "message", this one is
     * "error", and KEY_MSG, declared with the forwarding keys, is "msg". The strings differ, so a
     * value stored under one is not found under another.
     */
    public static final String KEY_ERROR = "error";

    /**
     * ROM状态上报类型，ex: sd, memory, cpu...
     */
    public static final String KEY_TYPE = "type";

    /**
     * 事件发生的时间戳
     */
    public static final String KEY_TIME_STAMP = "time_stamp_ms";

    /**
     * Key for longer message text, reported under "long_message". It is a different string from
     * KEY_MESSAGE, so a short and a long message can both be set on one report as separate
     * entries.
     */
    public static final String KEY_LONG_MSG = "long_message";

    /**
     * Key for a URL attached to a report, reported as the plain string "url".
     */
    public static final String KEY_URL = "url";

    /**
     * SDK版本号
     */
    public static final String KEY_STREAM_SDK_VERSION = "stream_sdk_version";

    /**
     * Engine类型
     */
    public static final String KEY_STREAM_ENGINE_TYPE = "stream_engine_type";

    /**
     * Engine版本号
     */
    public static final String KEY_STREAM_ENGINE_VERSION = "stream_engine_version";

    /**
     * OS版本
     */
    public static final String KEY_OS = "os";

    /**
     * 后台Log ID
     */
    public static final String KEY_LOG_ID = "log_id";

    /**
     * Pod ID
     */
    public static final String KEY_POD_ID = "pod_id";

    /**
     * 设备序列号
     */
    public static final String KEY_DEVICE_SN = "device_sn";

    /**
     * 设备Vendor ID
     */
    public static final String KEY_VENDOR_ID = "vendor_id";

    /**
     * GPU信息
     */
    public static final String KEY_GPU_INFO = "gpuinfo";

    /**
     * 供应商名称
     */
    public static final String KEY_SUPPLIER_NAME = "supplier_name";

    /**
     * 游戏ID
     */
    public static final String KEY_GAME_ID = "game_id";

    /**
     * 游戏名称
     */
    public static final String KEY_GAME_NAME = "game_name";

    /**
     * 环境
     */
    public static final String KEY_ENV = "env";

    /**
     * 端到端耗时，单位ms
     */
    public static final String KEY_TOTOL_ELAESPED = "totol_elaesped";

    /**
     * 拉流耗时，单位ms
     */
    public static final String KEY_LAUNCH_ELAESPED = "launch_elapsed";

    /**
     * 账号ID，拉流请求账号
     */
    public static final String KEY_ACCOUNT_ID = "account_id";

    /**
     * 镜像ID
     */
    public static final String KEY_GAME_IMAGEID = "game_image";

    /**
     * 套餐ID
     */
    public static final String KEY_PACKAGE_ID = "package_id";

    /**
     * 账号预订ID
     */
    public static final String KEY_RID = "reserve_id";

    /**
     * pod DC
     */
    public static final String KEY_POD_DC = "pod_dc";

    /**
     * Pod版本
     */
    public static final String KEY_GS_VERSION = "gs_version";

    /**
     * 设备OS版本，通过Build.VERSION.INCREMENTAL获取
     */
    public static final String KEY_OS_VERSION = "build_incremental";

    /**
     * 设备型号，通过Build.MODEL获取
     */
    public static final String KEY_DEVICE_MODEL = "device_model";

    /**
     * 　音视频通话的房间
     */
    public static final String KEY_ROOM_ID = "room_id";

    /**
     * Key for an app id. It is distinct from KEY_ENGINE_APP_ID, whose string is "engine_appp_id",
     * so the two identifiers travel under separate keys and are not interchangeable.
     */
    public static final String KEY_APP_ID = "app_id";

    /**
     * Key for a trace id, reported under "gamecp_trace_id". The string matches the constant name
     * in lower case.
     */
    public static final String KEY_GAMECP_TRACE_ID = "gamecp_trace_id";

    /**
     * 边缘的NODE ID
     * */
    public static final String KEY_NODE_ID = "node_id";

    /**
     * 用户ANDROID_ID，唯一标识
     * */
    public static final String KEY_ANDROID_ID = "android_id";

    /**
     * 用户pod的出口地址
     */
    public static final String KEY_POD_EIP = "pod_eip";

    /**
     * Key for the pod's uptime. No unit is fixed in the name or the string, unlike KEY_TIME_STAMP,
     * whose string ends in _ms.
     */
    public static final String KEY_POD_UPTIME = "pod_uptime";

    /* stream 事件上报*/
    /** 创建Stream **/
    public static final String EVENT_STREAM_CREATE="stream_create";

    /**
     * Key for the video capture type, reported under "capture_video_type". The audio counterpart
     * follows on the next line with the same naming pattern.
     */
    public static final String KEY_CAPTURE_VIDEO_TYPE = "capture_video_type";
    /**
     * Key for the audio capture type, paired with the video key above it.
     */
    public static final String KEY_CAPTURE_AUDIO_TYPE = "capture_audio_type";
    /**
     * Generic key for extra data, reported as "extra". KEY_PAAS_EXTRA ("paas_extra") and the event
     * name EVENT_FUSE_EXTRA ("fuse_extra") are different strings, so a value set under this key
     * never shows up under either of them.
     */
    public static final String KEY_EXTRA = "extra";

    /** 开始流播 **/
    public static final String EVENT_STREAM_START = "stream_start";

    /** 创建Engine **/
    public static final String EVENT_CREATE_ENGINE= "stream_create_engine";
    /** 创建Engine完成 **/
    public static final String EVENT_CREATE_ENGINE_COMPLETED= "stream_create_engine_completed";

    /** 加入房间 **/
    public static final String EVENT_JOIN_ROOM= "stream_join_room";

    /** Pod join **/
    public static final String EVENT_POD_JOINED= "stream_pod_joined";

    /** User join **/
    public static final String EVENT_USER_JOINED= "stream_user_joined";

    /** push first video frame **/
    public static final String EVENT_PUSH_FIR_VF= "stream_push_first_video_frame";

    /** push first audio frame **/
    public static final String EVENT_PUSH_FIR_AF= "stream_push_first_audio_frame";

    /** first video frame success**/
    public static final String EVENT_PUSH_FIR_VS= "stream_push_first_video_success";

    /** first audio frame success **/
    public static final String EVENT_PUSH_FIR_AS= "stream_push_first_audio_success";

    /** user start up **/
    public static final String EVENT_USER_START_UP= "stream_user_start_up";

    /** user leave **/
    public static final String EVENT_USER_LEAVE= "stream_user_leave";

    /** pod join failed**/
    public static final String EVENT_POD_JOIN_FAILED= "stream_pod_join_failed";

    /** user join failed **/
    public static final String EVENT_USER_JOIN_FAILED= "streaming_user_join_failed";

    /** user no action **/
    public static final String EVENT_USER_NO_ACTION= "streaming_user_no_action";

    /** engine error**/
    public static final String EVENT_ENGINE_ERROR= "stream_engine_error";

    /** 转发状态 **/
    public static final String EVENT_FORWARD_STATE = "forward_state";
    /** create plugin fail **/
    public static final String EVENT_CREAT_PLUGIN_FAIL = "create_plugin_fail";
    /** plugin list get empty **/
    public static final String EVENT_PLUGIN_GET_IS_EMPTY = "plugin_list_get_empty";
    /** 转发sdk版本 **/
    public static final String KEY_PLUGIN_VERSION = "plugin_version";
    /** 转发状态阶段 **/
    public static final String KEY_STAGE = "stage";
    /** 错误码 **/
    public static final String KEY_CODE = "code";
    /** 错误信息 **/
    public static final String KEY_MSG = "msg";
    /** 转发rtc类型 **/
    public static final String KEY_RTC_TYPE = "forward_rtc_type";
    /** 转推流id **/
    public static final String KEY_WTN_STREAM_ID = "wtn_stream_id";
    /** 录屏状态 **/
    public static final String EVENT_RECORD_STATE = "record_state";
    /** 录制时长 **/
    public static final String KEY_DURATION_TIME = "duration";
    /** 转发状态阶段 **/
    /** 收到转发指令 **/
    public static final String STAGE_RECEIVE_FORWARD_CMD = "receive_forward_cmd";
    /** 转发节点初始化完成 **/
    public static final String STAGE_FORWARD_NODE_INIT = "node_init";
    /** 创建引擎 **/
    public static final String STAGE_CREATE_ENGINE = "create_engine";
    /** 加入RTC **/
    public static final String STAGE_JOIN_ROOM = "join_room";
    /** 发推流 **/
    public static final String STAGE_PUBLISH_WTN = "publish_wtn";
    /** 加入RTC结果 **/
    public static final String STAGE_JOIN_ROOM_RESULT = "join_room_result";
    /** 发推流结果 **/
    public static final String STAGE_PUBLISH_WTN_RESULT = "publish_wtn_result";
    /** 推第一帧 **/
    public static final String STAGE_PUSH_FIRST_FRAME = "push_first_frame";
    /** 错误码成功 **/
    public static final int VALUE_ERROR_CODE_SUCCESS = 0;
    /** 错误码失败 **/
    public static final int VALUE_ERROR_CODE_FAIL = -1;
    /** 录屏 **/
    public static final String STAGE_RECORD_START = "start";
    /**
     * Recording stage value paired with STAGE_RECORD_START, the pair being "start" and "end".
     * EVENT_RECORD_STATE names the recording event and KEY_DURATION_TIME names its length field.
     * These two stage strings are short and generic compared with the forwarding stage names above
     * them.
     */
    public static final String STAGE_RECORD_END = "end";
    /** Engine appp id **/
    public static final String KEY_ENGINE_APP_ID = "engine_appp_id";

    /** Engine room id **/
    public static final String KEY_ENGINE_ROOM_ID = "engine_room_id";

    /** Engine user id **/
    public static final String KEY_ENGINE_USER_ID = "pod_user_id";

    /**
     * Elapsed-time key for the engine step, reported under "engine_elaesped". The Java name does
     * not predict the text here: KEY_LAUNCH_ELAESPED has a similar name but its string is
     * "launch_elapsed". Read the string before relying on it.
     */
    public static final String KEY_ENGINE_ELAESPED = "engine_elaesped";

    /**
     * Elapsed-time key for the join step, reported under "joined_elaesped" exactly as written.
     */
    public static final String KEY_JOINED_ELAESPED = "joined_elaesped";

    /**
     * Key for the client user's id. It differs from KEY_ENGINE_USER_ID, whose string is
     * "pod_user_id" and does not contain the word engine.
     */
    public static final String KEY_CLIENT_USER_ID = "client_user_id";

    /**
     * Key for why the client user left, reported under "client_user_exit_reason". It is a separate
     * key from KEY_STREAM_EXIT, whose string is the shorter "exit_reason".
     */
    public static final String KEY_CLIENT_USER_EXIT_REASON = "client_user_exit_reason";

    /**
     * Key for the code returned when a join fails. It is kept apart from the generic KEY_CODE
     * ("code") and from KEY_ENGINE_ERROR_CODE, so the three codes can be set on one report without
     * sharing a field.
     */
    public static final String KEY_JOIN_FAILED_CODE = "join_failed_code";

    /** user join time out**/
    public static final String KEY_USER_JOIN_TIMEOUT = "user_join_timeout";

    /** user no action time out**/
    public static final String KEY_USER_NO_ACTION_TIMEOUT = "user_no_action_timeout";

    /** engine error code**/
    public static final String KEY_ENGINE_ERROR_CODE = "engine_error_code";

    /** stream销毁 **/
    public static final String EVENT_STREAM_DESTORY = "stream_destory";
    /** paas退出原因 **/
    public static final String KEY_STREAM_EXIT = "exit_reason";

    /** paas开始 **/
    public static final String EVENT_PAAS_START = "paas_start";

    /** paas结束 **/
    public static final String EVENT_PAAS_STOP = "paas_stop";
    /** paas开始/退出的上下文信息 **/
    public static final String KEY_PAAS_EXTRA = "paas_extra";

    /** 开始接收包 **/
    public static final String EVENT_STARTUP_RECEIVE_START = "startup_pod_receive_start";

    /**
     * Event name for fuse metrics. It is declared among the startup events, but its string
     * "fuse_metrics" has no startup_ prefix.
     */
    public static final String EVENT_FUSE_METRICS = "fuse_metrics";

    /** 解包结束 **/
    public static final String EVENT_STARTUP_PARSE_START_END = "startup_pod_parse_start_end";

    /** 拉起耗时 **/
    public static final String EVENT_STARTUP_LAUNCH = "startup_launch_start";

    /** 拉起耗时End**/
    public static final String EVENT_STARTUP_LAUNCH_END = "startup_launch_end";

    /** 拉起结果value**/
    public static final String EVENT_KEY_RESULT = "result";

    /** 拉起结果**/
    //拉起成功
    public static final int LAUNCH_RESULT_SUCCESS= 0;
    //复用模式
    public static final int LAUNCH_RESULT_KEEPALIVE= 1;
    //开启复用失败切换非复用模式
    public static final int LAUNCH_RESULT_SKIP_GAME_SUCCESS= 2;
    //游戏镜像不存在
    public static final int LAUNCH_RESULT_GAME_IMAGE_NOT_EXIST= -1;
    //中间镜像解析失败
    public static final int LAUNCH_RESULT_MID_PARSE_FAIL= -2;
    //中间镜像不存在
    public static final int LAUNCH_RESULT_MID_IMAGE_NOT_EXIST= -3;
    //中间镜像拉起失败
    public static final int LAUNCH_RESULT_MID_LAUNCH_FAIL= -4;
    //中间镜像拉起超时
    public static final int LAUNCH_RESULT_MID_LAUNCH_TIMEOUT= -5;
    //创建流传输CERA_ENGINE失败
    public static final int LAUNCH_RESULT_STREAM_ENGINE_CREATE_FAIL= -6;
    //复用用户存档失败
    public static final int LAUNCH_RESULT_RESTORE_FAIL= -7;
    //游戏拉起失败
    public static final int LAUNCH_RESULT_GAME_FAIL= -8;
    //游戏拉起超时
    public static final int LAUNCH_RESULT_GAME_TIMEOUT= -9;
    //校验镜像id失败
    public static final int LAUNCH_RESULT_CHECK_IMAGE_ID_FAILED= -10;

    //APP安装
    public static final String EVENT_APP_PREINSTALL= "app_preinstall";
    //APP启动或游戏进程退出
    public static final String EVENT_APP_START = "app_start";
    //APP预热
    public static final String EVENT_APP_PREHEAT = "app_preheat";
    //APP预启动
    public static final String EVENT_APP_PRELAUNCH = "app_prelaunch";
    //进程拉起
    public static final String EVENT_APP_LAUNCHED = "app_launched";
    //APP拉起失败上报用户存档
    public static final String EVENT_APP_LAUNCH_FAILED = "app_launch_failed";
    //存档成功
    public static final String EVENT_RESTORE_SUCCESS = "app_restore_succeed";
    //存档失败
    public static final String EVENT_RESTORE_FAILED = "app_restore_failed";
    //备分文档成功
    public static final String EVENT_BACKUP_SUCCESS = "app_backup_succeed";
    //备分文档失败
    public static final String EVENT_BACKUP_FAILED = "app_backup_failed";
    //APP拉起失败上报用户存档校验
    public static final String EVENT_APP_RESTORE_CHECK = "app_restore_check";
    //APP拉起失败上报用户备分文档校验
    public static final String EVENT_APP_BACKUP_CHECK = "app_backup_check";

    /**
     * Event name for the first captured video frame. Its string begins with startup_, like the
     * startup events, not with stream_. It is also a different event from EVENT_PUSH_FIR_VF
     * ("stream_push_first_video_frame").
     */
    public static final String EVENT_FIRST_CAPTURE_VIDEO_FRAME = "startup_first_video_frame_ready";

    //应用app 崩溃
    public static final String EVENT_APP_CRASH= "app_crash";
    //应用app anr
    public static final String EVENT_APP_NOT_RESPONDING= "app_not_responding";
    //GS crash
    public static final String EVENT_GS_CRASH= "service_crash";

    // 插件
    public static final String EVENT_PLUGIN_LIST = "install_plugin_list";
    //插件结果信息
    public static final String KEY_PLUGIN_INFO = "plugin_info";
    //是否在gs init接口中
    public static final String KEY_IS_INIT = "is_init";

    /** 耗时 **/
    public static final String KEY_APP_ELAPSED = "elapsed";

    /** 拉起来源 **/
    public static final String KEY_APP_LAUNCH_FROM = "app_launch_from";

    /** 拉起包名 **/
    public static final String KEY_APP_PACKAGE_NAME = "app_package_name";

    /**
     * Key for the app's process id, reported under "app_pid". KEY_THREAD_ID on the following lines
     * carries the thread.
     */
    public static final String KEY_APP_PID = "app_pid";

    /** 线程ID**/
    public static final String KEY_THREAD_ID = "thread_id";

    /**
     * Key for crash details, reported under "crash_info". The three crash and not-responding event
     * names sit a few lines below it in the source.
     */
    public static final String KEY_CRASH_INFO = "crash_info";

    /** 会话 id **/
    public static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    /** 会话 路径 **/
    public static final String KEY_APP_PATH = "app_path";

    /** 会话 md5 值**/
    public static final String KEY_APP_MD5 = "app_md5";

    /** 应用 是否校验成功**/
    public static final String KEY_APP_CHECK_SUCCESS = "app_check_success";

    /** 应用 是否命中prelaunch**/
    public static final String KEY_APP_HIT_PRELAUNCH = "app_hit_prelaunch";

    /** 会话超时 **/
    public static final String EVENT_APP_SESSION_TIMEOUT = "app_session_timeout";

    /** 会话出错 **/
    public static final String EVENT_APP_ERROR = "app_error";


    /**
     * Event name "fuse_extra", separate from EVENT_FUSE_METRICS ("fuse_metrics"). The throughput,
     * GPU, CPU, memory and storage keys below follow it in the source, but nothing in this class
     * links them to this event or to any other.
     */
    public static final String EVENT_FUSE_EXTRA = "fuse_extra";

    /** 上行吞吐 **/
    public static final String KEY_TX_BPS = "tx_bps";
    /** 下行吞吐 **/
    public static final String KEY_RX_BPS = "rx_bps";
    /** 上行总流量 **/
    public static final String KEY_TX_BYTES = "tx_bytes";
    /** 下行总流量 **/
    public static final String KEY_RX_BYTES = "rx_bytes";

    /** gpu功耗 **/
    public static final String KEY_GPU_PWR = "gpu_pwr";

    /** gpu温度 **/
    public static final String KEY_GPU_GTEMP = "gpu_gtemp";

    /** gpu 显存使用  **/
    public static final String KEY_GPU_FB = "gpu_fb";

    /** gpu bar1 使用  **/
    public static final String KEY_GPU_BAR1 = "gpu_bar1";

    /** shader使用率  **/
    public static final String KEY_GPU_SM = "gpu_sm";

    /** memcopy使用率  **/
    public static final String KEY_GPU_MEMCOPY = "mgpu_emcopy";

    /** gpu 编码  **/
    public static final String KEY_GPU_ENC = "gpu_enc";

    /** gpu 解码  **/
    public static final String KEY_GPU_DEC = "gpu_dec";

    /** gpu 总显存  **/
    public static final String KEY_GPU_FB_TOTAL = "gpu_fb_total";

    /** gpu psnr buffer状态  **/
    public static final String KEY_GPU_PSNR_STATE = "gpu_psnr_state";

    /** CPU System利用率, 百分比 */
    public static final String KEY_PAAS_CPU_SYSTEM = "cpu_system";
    /** CPU Nice利用率, 百分比 */
    public static final String KEY_PAAS_CPU_NICE = "cpu_nice";
    /** CPU User利用率, 百分比 */
    public static final String KEY_PAAS_CPU_USER = "cpu_user";
    /** CPU Irq利用率, 百分比 */
    public static final String KEY_PAAS_CPU_IRQ = "cpu_irq";
    /** CPU Softirq利用率, 百分比 */
    public static final String KEY_PAAS_CPU_SOFTIRQ = "cpu_softirq";
    /** CPU Idle利用率, 百分比 */
    public static final String KEY_PAAS_CPU_IDLE = "cpu_idle";
    /** CPU Iowait利用率, 百分比 */
    public static final String KEY_PAAS_CPU_IOWAIT = "cpu_iowait";
    /** CPU 小核心频率, MHZ */
    public static final String KEY_PAAS_CPU_FREQ0 = "cpu_freq0";
    /** CPU 中核心频率, MHZ */
    public static final String KEY_PAAS_CPU_FREQ4 = "cpu_freq4";
    /** CPU 大核心频率, MHZ */
    public static final String KEY_PAAS_CPU_FREQ7 = "cpu_freq7";
    /** CPU 小核心温度 */
    public static final String KEY_PAAS_CPU_TEMP0 = "cpu_temp0";
    /** CPU 中核心温度 */
    public static final String KEY_PAAS_CPU_TEMP4 = "cpu_temp4";
    /** CPU 大核心温度 */
    public static final String KEY_PAAS_CPU_TEMP7 = "cpu_temp7";
    /** 内存top进程和pss */
    public static final String KEY_MEM_TOP_N = "process_pss";
    /** 总内存, KB */
    public static final String KEY_MEM_TOTAL = "mem_total";
    /** 空闲内存, KB */
    public static final String KEY_MEM_FREE = "mem_free";
    /** 可用内存, KB */
    public static final String KEY_MEM_AVAILABLE = "mem_available";

    /** gpu 频率 **/
    public static final String KEY_GPU_FREQ = "gpu_freq";
    /** gpu governor **/
    public static final String KEY_GPU_GOVERNOR = "gpu_governor";
    /** gpu usage **/
    public static final String KEY_GPU_USAGE = "gpu_usage";
    /** gpu temps0 **/
    public static final String KEY_GPU_TEMPS0 = "gpu_temps0";
    /** gpu temps1 **/
    public static final String KEY_GPU_TEMPS1 = "gpu_temps1";

    /* comm llama */
    /** llama server 上报**/
    public static final String EVENT_LLAMA_SERVER = "llama_server";
    /** 系统CPU占用**/
    public static final String KEY_CPU_GS = "cpu_gs_usage";
    /** 游戏CPU占用**/
    public static final String KEY_CPU_GAME = "cpu_game_usage";
    /** NFS读速率**/
    public static final String KEY_NFS_READ_BPS = "nfs_read_bps";
    /** NFS写速率**/
    public static final String KEY_NFS_WRITE_BPS = "nfs_write_bps";
    /** /vendor/file_shared/首次读取失败 **/
    public static final String KEY_NFS_READ_ERROR = "nfs_read_error";
    /** /vendor/file_shared/首次写失败 **/
    public static final String KEY_NFS_WRITE_ERROR = "nfs_write_error";
    /** /data可用百分比 **/
    public static final String KEY_DATA_AVAILABLE_RATE = "data_available_rate";
    /** /data挂载只读情况 **/
    public static final String KEY_DATA_REMOUNT_RO = "data_remount_ro";
    /** /data inode可用率 **/
    public static final String KEY_INODE_AVAILABLE_RATE = "inode_available_rate";
    // 视频上传
    public static final String EVENT_VIDEO_UPLOAD = "local_file_upload";
}
