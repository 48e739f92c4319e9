/*
 * Records video and audio with MediaCodec encoders into a temporary MP4 written by MediaMuxer, and
 * streams that file out in numbered chunks while recording is still going on. Video arrives either
 * as OES textures that a renderer draws onto the codec's input surface, or as YUV byte buffers
 * copied into codec input buffers whose indices the codec callback queues; audio PCM is posted to
 * the audio callback thread and queued the same way. Each codec's output callback writes samples
 * to the muxer, which starts only after both tracks are added. A single-thread scheduled executor
 * polls the file and hands each full bufferSize chunk to EncodedDataCallback. stop() sends EOS to
 * both codecs, waits on a two-count latch, releases codecs and muxer, then on that same executor
 * re-sends the chunk(s) holding the first mdat size and sends the rest of the file.
 */
package com.android.streamingengine.StreamManager

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGLContext
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.android.cloudgame.Monitor.MonitorConstant
import com.android.cloudgame.Monitor.MonitorEngineHelper
import com.android.cloudgame.utils.MP4Util
import com.android.cloudgame.utils.YuvUtils
import com.android.cloudgame.utils.log.ALogUtil
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The two callback HandlerThreads are fields started in the init methods and quit in stopInternal;
 * a Thread can be started only once, so each init method runs once per instance.
 */
class AvcHevcEncoder {
    companion object {
        private const val TAG = "AvcHevcEncoder"
        /**
         * Used both as the initial delay and as the gap after each run ends, so runs of
         * checkAndSendFileData on the single executor thread never overlap.
         */
        private const val FILE_CHECK_INTERVAL_MS = 500L
    }

    private var mediaMuxer: MediaMuxer? = null
    private var videoCodec: MediaCodec? = null
    private var audioCodec: MediaCodec? = null
    private var inputSurface: Surface? = null
    private var oesRenderer: OESTextureRenderer? = null
    private var encodedDataCallback: EncodedDataCallback? = null
    /**
     * isStarted is true from start() until stopInternal; isStopping blocks new data frames and
     * repeated stop() calls while the stop sequence runs.
     */
    private val isStarted = AtomicBoolean(false)
    private val isStopping = AtomicBoolean(false)
    private var tempOutputPath: String = ""
    /**
     * Both indices stay -1 until the matching codec reports its output format and the track is
     * added.
     */
    private var videoTrackIndex = -1
    private var audioTrackIndex = -1
    private var startRecordTime = 0L
    private var oesInitResult = false

    /**
     * Guards addTrack and writeSampleData, which run on two different callback threads.
     */
    private val muxerLock = Object()
    /**
     * Counts down once per codec when its EOS buffer comes out; stop() waits for both, with a 10
     * second limit.
     */
    @Volatile private var stopLatch: CountDownLatch? = null
    @Volatile private var isMuxerStarted = false
    @Volatile private var videoFormatAdded = false
    @Volatile private var audioFormatAdded = false

    /**
     * fixMdatSize maps a file offset to a chunk index by dividing by this size, so chunk n is
     * taken to cover bytes (n-1)*bufferSize up to n*bufferSize.
     */
    @Volatile
    private var bufferSize = 0  // 缓冲区大小，用于边录边传
    @Volatile
    private var startRecordTimeNano = 0L
    /**
     * Advanced by one audio frame's duration for every input buffer queued, EOS included.
     */
    @Volatile
    private var audioPts = 0L
    /**
     * Index of the last chunk sent; it is incremented before each callback, so the first chunk has
     * index 1.
     */
    @Volatile
    private var dataIndex = 0  // 数据包序号
    /**
     * Free input buffer indices offered by onInputBufferAvailable and polled by the encode
     * methods.
     */
    private val availableVideoInputIndices = ConcurrentLinkedQueue<Int>()
    private val availableAudioInputIndices = ConcurrentLinkedQueue<Int>()
    // Set when an EOS found no free input buffer; the next buffer the codec frees takes it.
    private var videoEosPending = false  // guarded by availableVideoInputIndices
    private var audioEosPending = false  // only used on the audio callback thread
    private val videoCodecCallbackThread = HandlerThread("VideoCodecCallbackThread")
    private val audioCodecCallbackThread = HandlerThread("AudioCodecCallbackThread")
    /**
     * Set to null in stop() right after the audio EOS is posted, so later audio frames are no
     * longer posted.
     */
    private var audioCodecHandler: Handler? = null
    private lateinit var audioConfig: AudioConfig
    private lateinit var videoConfig: VideoConfig

    // 边录边传相关
    private var encoderCallbackExecutor: ScheduledExecutorService? = null
    private var fileMonitorFuture: ScheduledFuture<*>? = null
    /**
     * File offset up to which bytes have already been handed to the callback.
     */
    private var lastReadPosition = AtomicLong(0)  // 最后读取的文件位置
    private val totalSentBytes = AtomicLong(0) // 总发送字节数，用于调试

    /**
     * Runs on VideoCodecCallbackThread through the Handler set in initVideoEncoder.
     */
    private val videoCodecCallback = object : MediaCodec.Callback() {
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            if (videoConfig.inputType != InputType.OES_TEXTURE) {
                // The offer and the take-and-clear of the flag share one lock with the poll in
                // encodeVideoFrame. An EOS that found the queue empty therefore either sees this
                // index or has already set the flag that is read here.
                val eosPending = synchronized(availableVideoInputIndices) {
                    availableVideoInputIndices.offer(index)   // OES纹理模式通过Surface输入，不使用输入缓冲区
                    videoEosPending.also { videoEosPending = false }
                }
                // Called outside the lock because encodeVideoFrame takes the same lock to poll the
                // index just offered.
                if (eosPending) encodeVideoFrame(null, 0, 0, 0)
            }
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            try {
                val outputBuffer = codec.getOutputBuffer(index) ?: return
                // Samples that come before the muxer starts, empty buffers such as the EOS-only
                // one, and negative timestamps are not written, but the buffer is still released
                // below.
                if (isMuxerStarted && info.size > 0 && info.presentationTimeUs >= 0) {
                    synchronized(muxerLock) {
                        mediaMuxer?.writeSampleData(videoTrackIndex, outputBuffer, info)
                    }
                }
                codec.releaseOutputBuffer(index, false)
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    ALogUtil.i(TAG, "Video EOS received on output.")
                    // The latch is counted down only after the buffer has been released.
                    stopLatch?.countDown()
                }
            } catch (e: Exception) {
                ALogUtil.e(TAG, "Error in video onOutputBufferAvailable", e)
            }
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            ALogUtil.i(TAG, "Video output format changed: $format")
            synchronized(muxerLock) {
                // addTrack returns the index that writeSampleData needs; it falls back to -1 if
                // start() has not created a muxer.
                videoTrackIndex = mediaMuxer?.addTrack(format) ?: -1
                videoFormatAdded = true
                // Only the second of the two format changes finds both flags set and starts the
                // muxer.
                checkAndStartMuxer()
            }
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            ALogUtil.e(TAG, "VideoCodec error: ${e.diagnosticInfo}", e)
            encodedDataCallback?.onEncodingError("Video codec error: ${e.diagnosticInfo}")
            // After reporting the error, the full stop sequence runs, including the final send and
            // the end-state report.
            stop()
        }
    }

    private val audioCodecCallback = object : MediaCodec.Callback() {
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            // A pending EOS takes this freed buffer and is stamped one frame after the last
            // timestamp. With sample 1024 at 44100 Hz, 1024 * 1000000 / 44100 adds 23219 µs.
            if (audioEosPending) {
                audioEosPending = false
                audioPts += audioConfig.sample * 1000000 / audioConfig.sampleRate
                codec.queueInputBuffer(index, 0, 0, audioPts, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                ALogUtil.i(TAG, "Audio EOS signal sent.")
                return
            }
            // This callback and the tasks posted by encodeAudioFrame share one looper, so the
            // queue and audioEosPending are never touched at the same moment.
            availableAudioInputIndices.offer(index)
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            try {
                val outputBuffer = codec.getOutputBuffer(index) ?: return
                // Unlike the video path, a timestamp of exactly 0 is not written here; it is
                // logged instead.
                if (isMuxerStarted && info.size > 0 && info.presentationTimeUs > 0) {
                    synchronized(muxerLock) {
                        mediaMuxer?.writeSampleData(audioTrackIndex, outputBuffer, info)
                    }
                }
                else {
                    ALogUtil.e(TAG,"onOutputBufferAvailable but info.size ${info.size} info.presentationTimeUs ${info.presentationTimeUs} isMuxerStarted $isMuxerStarted")
                }
                // Here the latch is counted down before the buffer is released.
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    ALogUtil.i(TAG, "Audio EOS received on output.")
                    stopLatch?.countDown()
                }
                codec.releaseOutputBuffer(index, false)
            } catch (e: Exception) {
                ALogUtil.e(TAG, "Error in audio onOutputBufferAvailable", e)
            }
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            ALogUtil.i(TAG, "Audio output format changed: $format")
            synchronized(muxerLock) {
                audioTrackIndex = mediaMuxer?.addTrack(format) ?: -1
                audioFormatAdded = true
                checkAndStartMuxer()
            }
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            ALogUtil.e(TAG, "AudioCodec error: ${e.diagnosticInfo}", e)
            encodedDataCallback?.onEncodingError("Audio codec error: ${e.diagnosticInfo}")
            stop()
        }
    }

    /**
     * Must run before any video encode method and before stop(), because videoConfig is lateinit
     * and those methods read it.
     */
    fun startVideoCodec(config: VideoConfig, sharedContext: EGLContext?) {
        videoConfig = config
        initVideoEncoder(config, sharedContext)
    }

    fun startAudioCodec(config: AudioConfig) {
        audioConfig = config
        initAudioEncoder(config)
    }

    /**
     * A second call while started returns true and keeps the first callback and buffer size.
     */
    fun start(context: Context, bufferSize: Int, callback: EncodedDataCallback): Boolean {
        if (isStarted.get()) {
            ALogUtil.w(TAG, "Encoder is already started.")
            return true
        }
        encodedDataCallback = callback
        this.bufferSize = bufferSize
        try {
            // 创建一个临时输出文件
            val tmpMp4File = File(context.filesDir, "record_${System.currentTimeMillis()}.mp4")
            if (tmpMp4File.exists()) {
                tmpMp4File.delete()
            }
            tempOutputPath = tmpMp4File.absolutePath
            mediaMuxer = MediaMuxer(tempOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            isStopping.set(false)
            isStarted.set(true)
            // One count for each codec's EOS output, so both codecs must finish before stop()
            // moves on.
            stopLatch = CountDownLatch(2)
            // Audio timestamps start over from 0, and the chunk index restarts with this
            // recording.
            startRecordTimeNano = System.nanoTime()
            audioPts = 0L
            dataIndex = 0

            // 重置边录边传相关状态
            lastReadPosition.set(0L)
            totalSentBytes.set(0L)

            // 启动文件监控线程
            encoderCallbackExecutor = Executors.newSingleThreadScheduledExecutor()
            // The first check runs 500 ms after start; each later one runs 500 ms after the
            // previous one ends.
            fileMonitorFuture = encoderCallbackExecutor?.scheduleWithFixedDelay({
                checkAndSendFileData()
            }, FILE_CHECK_INTERVAL_MS, FILE_CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS)

            ALogUtil.i(TAG, "========== 编码器启动（边录边传模式）==========")
            ALogUtil.i(TAG, "输出文件: $tempOutputPath")

            return true
        } catch (e: Throwable) {
            ALogUtil.e(TAG, "Failed to start encoder", e)
            encodedDataCallback?.onEncodingError("Failed to start encoder: ${e.message}")
            // Releases anything already created, including codecs started earlier, and clears the
            // started state.
            stopInternal()
            return false
        }
    }

    private fun initVideoEncoder(config: VideoConfig, sharedContext: EGLContext?) {
        // Used by stop() to work out the recording duration in whole seconds.
        startRecordTime = System.currentTimeMillis()
        // 根据配置确定实际的MP4尺寸
        val format = MediaFormat.createVideoFormat(config.mimeType, config.mp4Width, config.mp4Height)
        // 根据输入类型设置颜色格式
        if (config.inputType == InputType.OES_TEXTURE) {
            // With surface input, the codec takes frames from its input surface, so no byte-level
            // colour format applies.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        } else {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, config.colorFormat)
        }
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.fps)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval)
        // The slice height equals the frame height, matching the tightly packed frame size that
        // encodeVideoFrame queues.
        format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, config.mp4Height)

        videoCodec = MediaCodec.createEncoderByType(config.mimeType)
        ALogUtil.i(TAG, "Selected video codec name: ${videoCodec!!.codecInfo.name}")
        // The thread must run before its looper can back the Handler, and setCallback comes before
        // configure so the codec runs in asynchronous mode.
        videoCodecCallbackThread.start()
        videoCodec?.setCallback(videoCodecCallback, Handler(videoCodecCallbackThread.looper))
        videoCodec?.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

        if (config.inputType == InputType.OES_TEXTURE) {
            // OES纹理输入模式：需要创建Surface和渲染器
            if (sharedContext == null) {
                ALogUtil.e(TAG, "sharedContext == null!")
                // Returning here leaves the codec configured but never started and no renderer.
                return
            }
            oesRenderer = OESTextureRenderer()
            // The input surface is created after configure and before start, as MediaCodec
            // requires.
            inputSurface = videoCodec?.createInputSurface()
            inputSurface?.let {
                // The result is kept so that stop() reports failure when the renderer did not
                // initialize.
                oesInitResult =  oesRenderer?.initialize(it, sharedContext, videoConfig.mp4Width, videoConfig.mp4Height) ?: false
                ALogUtil.i(TAG, "OES模式：渲染器初始化完成")
            }
        }
        videoCodec?.start()
        MonitorEngineHelper.reportRecordState(MonitorConstant.STAGE_RECORD_START, config.inputType.name)
        ALogUtil.i(TAG, "initVideoEncoder")
    }

    /**
     * Sets up an AAC-LC encoder with the configured sample rate, channel count and bitrate.
     */
    private fun initAudioEncoder(config: AudioConfig) {
        val format = MediaFormat.createAudioFormat(config.mimeType, config.sampleRate, config.channelCount)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate)
        audioCodec = MediaCodec.createEncoderByType(config.mimeType)
        audioCodecCallbackThread.start()
        // This Handler uses the same looper as the codec callback, so posted encode tasks run in
        // order with the callbacks.
        audioCodecHandler = Handler(audioCodecCallbackThread.looper)
        audioCodec?.setCallback(audioCodecCallback, Handler(audioCodecCallbackThread.looper))
        audioCodec?.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        audioCodec?.start()
    }

    /**
     * Only the first caller runs the sequence: EOS to both codecs, a wait for both EOS outputs,
     * release, the final send, deleting the temp file, and a monitor report.
     */
    fun stop() {
        if (!isStarted.get() || isStopping.get()) {
            return
        }
        ALogUtil.i(TAG, "stop")
        isStopping.set(true)
        // 停止文件监控 stop 不一定在同一个线程调用
        fileMonitorFuture?.cancel(false)
        fileMonitorFuture = null

        var isSuccess = false
        var errorInfo: String = ""

        // With no supported video frame there is no video config and no input type.
        val inputType = if (::videoConfig.isInitialized) videoConfig.inputType else null
        // 根据输入模式发送EOS信号
        if (inputType == InputType.OES_TEXTURE) {
            // encodeOESTextureFrame treats id -1 as a request to signal end of input on the
            // surface.
            encodeOESTextureFrame(-1, 0, 0) // OES模式发送-1触发EOS
        } else {
            // A null buffer passes encodeVideoFrame's stopping guard, which only blocks frames
            // that carry data.
            encodeVideoFrame(null, 0,0, 0)  // 传统模式发送null
        }

        // The audio EOS is posted before the handler is cleared on the next line, so it still
        // reaches the audio thread.
        encodeAudioFrame(null)
        audioCodecHandler = null

        try {
            // 等待编码完成
            val latchTimeout = 10L
            // True only if both EOS buffers came out within 10 seconds; a timeout or a null latch
            // gives false.
            isSuccess = stopLatch?.await(latchTimeout, TimeUnit.SECONDS) == true
            // stopInternal runs even after a timeout, so codecs and muxer are released either way;
            // its result is combined with the latch result.
            isSuccess = stopInternal() && isSuccess
        } catch (e: Throwable) {
            errorInfo = e.message ?: ""
            ALogUtil.e(TAG, "stop() was interrupted", e)
        }

        // 发送最终数据
        try {
            if (isSuccess) {
                // This runs on the same single executor thread as the file monitor, so the final
                // sends never interleave with a monitor run. get() blocks stop() until it is done,
                // and the remaining data is sent only if fixMdatSize succeeded.
                isSuccess = encoderCallbackExecutor?.submit<Boolean> {
                    fixMdatSize() && sendRemainingData()
                }?.get() ?: false
                if (!isSuccess) {
                    errorInfo = "Failed to send the recorded data"
                    encodedDataCallback?.onEncodingError(errorInfo)
                }
            } else {
                errorInfo = "Encoding timeout or failed"
                encodedDataCallback?.onEncodingError(errorInfo)
            }

            // 删除临时文件
            if (tempOutputPath.isNotEmpty()) {
                File(tempOutputPath).delete()
                ALogUtil.i(TAG, "Temp file deleted: $tempOutputPath")
            }
        } catch (e: Throwable) {
            isSuccess = false
            errorInfo = e.message ?: ""
            ALogUtil.e(TAG, "stop", e)
        }

        // 清理资源
        encoderCallbackExecutor?.shutdown()
        encoderCallbackExecutor = null
        encodedDataCallback = null
        tempOutputPath = ""
        dataIndex = 0

        // OES模式需要确保渲染器初始化成功
        if (inputType == InputType.OES_TEXTURE) {
            // In OES mode, a renderer that failed to initialize marks the whole recording as
            // failed.
            isSuccess = isSuccess && oesInitResult
        }
        val status  = if(isSuccess){MonitorConstant.VALUE_ERROR_CODE_SUCCESS}else{MonitorConstant.VALUE_ERROR_CODE_FAIL}

        val duration = (System.currentTimeMillis() - startRecordTime)/1000
        MonitorEngineHelper.reportRecordState(MonitorConstant.STAGE_RECORD_END, status, errorInfo, duration, inputType?.name ?: "")
        ALogUtil.i(TAG, "Encoder stop sequence complete success $isSuccess")
    }

    // 检查文件新数据并发送（边录边传核心逻辑）
    private fun checkAndSendFileData() {
        if (!isStarted.get() || isStopping.get()) {
            return
        }
        try {
            val file = File(tempOutputPath)
            if (!file.exists()) {
                return
            }
            val currentFileSize = file.length()
            val lastPos = lastReadPosition.get()

            // 计算可用数据大小
            val availableData = (currentFileSize - lastPos).toInt()
            if (availableData < bufferSize) {
                return // 数据不足，等待下次检查
            }
            val chunkBuffer = ByteArray(bufferSize)
            RandomAccessFile(file, "r").use { raf ->
                raf.seek(lastPos)
                val actualRead = raf.read(chunkBuffer)
                // The read position advances by the bytes actually read.
                lastReadPosition.addAndGet(actualRead.toLong())
                ALogUtil.i(TAG, "准备发送数据块 index=${dataIndex + 1}")
                // The index is incremented only when a callback is set.
                encodedDataCallback?.let {
                    dataIndex++
                    it.onMp4DataEncoded(chunkBuffer, dataIndex, false)
                }
                ALogUtil.i(TAG, "onMp4DataEncoded,actualRead ${actualRead}length ${chunkBuffer.size} index = $dataIndex")
            }
        } catch (e: Exception) {
            ALogUtil.e(TAG, "File monitor error", e)
        }
    }

    //修正mdat的size
    private fun fixMdatSize():Boolean {
        val offset = MP4Util.findFirstMdatSizeOffset(tempOutputPath)
        ALogUtil.i(TAG, "fixMdatSize offset $offset")
        // A missing field or an offset of 0 returns false, and stop() then skips sending the
        // remaining data.
        if (offset <= 0) return false

        val startIndex = offset / bufferSize + 1L
        val endIndex = (offset + 4) / bufferSize + 1L

        val mp4File = File(tempOutputPath)
        return RandomAccessFile(mp4File, "r").use { raf ->
            raf.seek((startIndex - 1) * bufferSize)
            // Capped at the file length, so a file shorter than one chunk is re-sent whole.
            val fixDataLength = Math.min(mp4File.length(), bufferSize.toLong())
            var chunkBuffer = ByteArray(fixDataLength.toInt())
            raf.read(chunkBuffer)
            encodedDataCallback?.onMp4DataEncoded(chunkBuffer, startIndex.toInt(), false)
            if (endIndex != startIndex) {
                raf.seek((endIndex - 1) * bufferSize)
                chunkBuffer = ByteArray(bufferSize)
                raf.read(chunkBuffer)
                // The block's result is the callback's answer for the second chunk, or false if
                // there is no callback.
                encodedDataCallback?.onMp4DataEncoded(chunkBuffer, endIndex.toInt(), false) ?: false
            } else {
                true
            }
        }
    }

    fun hasStart(): Boolean {
        return isStarted.get()
    }

    // 发送剩余的数据
    private fun sendRemainingData(): Boolean {
        if (tempOutputPath.isEmpty()) {
            return false
        }
        val file = File(tempOutputPath)
        if (!file.exists()) {
            ALogUtil.e(TAG, "Output file does not exist")
            encodedDataCallback?.onEncodingError("Output file is invalid")
            return false
        }
        try {
            val currentFileSize = file.length()
            val alreadySent = lastReadPosition.get()
            ALogUtil.i(TAG, "发送剩余数据 文件总大小: ${currentFileSize} bytes 已发送大小: ${alreadySent} bytes")
            // 检查是否还有剩余数据未发送
            if (alreadySent < currentFileSize) {
                RandomAccessFile(file, "r").use { raf ->
                    var currentPosition = alreadySent
                    raf.seek(currentPosition)
                    while (currentPosition < currentFileSize) {
                        ALogUtil.i(TAG, "准备发送数据块 index=${dataIndex + 1}")
                        val bytesToRead = minOf(bufferSize, (currentFileSize - currentPosition).toInt())
                        val chunkBuffer = ByteArray(bytesToRead)

                        val actualRead = raf.read(chunkBuffer)
                        // A read of 0 or -1 ends the loop early, and the method still returns
                        // true.
                        if (actualRead > 0) {
                            currentPosition += actualRead
                            lastReadPosition.set(currentPosition)
                            totalSentBytes.addAndGet(actualRead.toLong())

                            val isLastChunk = currentPosition >= currentFileSize
                            val success = encodedDataCallback?.let {
                                dataIndex++
                                it.onMp4DataEncoded(chunkBuffer, dataIndex, isLastChunk)
                            } == true

                            // A callback that returns false, or a missing callback, stops the send
                            // and fails it.
                            if (!success) {
                                return false
                            }

                            ALogUtil.i(TAG, "发送数据块 index=$dataIndex, size=$actualRead, isLast=$isLastChunk")
                        } else {
                            break
                        }
                    }
                }
            } else {
                // 没有剩余数据，发送完成信号
                encodedDataCallback?.let {
                    dataIndex++
                    it.onMp4DataEncoded(byteArrayOf(), dataIndex, true)
                }
                ALogUtil.i(TAG, "无剩余数据，发送完成标记")
            }
            val finalTotal = totalSentBytes.get()
            ALogUtil.i(TAG, "文件实际大小: $currentFileSize bytes (${currentFileSize/1024} KB) 发送总字节数: $finalTotal bytes (${finalTotal/1024} KB)")
            return true
        } catch (e: Exception) {
            ALogUtil.e(TAG, "Error sending remaining data", e)
            encodedDataCallback?.onEncodingError("Failed to send remaining data: ${e.message}")
            return false
        }
    }

    /**
     * Each release has its own try, so one failure does not skip the rest; the result is false if
     * any step threw.
     */
    private fun stopInternal(): Boolean {
        var isSuccess = true
        try {
            videoCodec?.stop()
        } catch (e: Exception) {
            ALogUtil.e(TAG, "Error stop VideoCodec", e)
            isSuccess = false
        }
        try {
            videoCodec?.release()
        } catch (e: Exception) {
            ALogUtil.e(TAG, "Error release VideoCodec", e)
            isSuccess = false
        }
        videoCodec = null

        try {
            audioCodec?.stop()
        } catch (e: Exception) {
            ALogUtil.e(TAG, "Error stop AudioCodec", e)
            isSuccess = false
        }
        try {
            audioCodec?.release()
        } catch (e: Exception) {
            ALogUtil.e(TAG, "Error release AudioCodec", e)
            isSuccess = false
        }
        inputSurface = null
        audioCodec = null

        try {
            oesRenderer?.release()
        } catch (e: Exception) {
            ALogUtil.e(TAG, "Error release oesRenderer", e)
            isSuccess = false
        }
        oesRenderer = null

        try {
            mediaMuxer?.release()
        } catch (e: Exception) {
            ALogUtil.e(TAG, "Error release mediaMuxer", e)
            isSuccess = false
        }
        mediaMuxer = null

        // quitSafely lets callbacks already queued on the loopers run before the threads end.
        videoCodecCallbackThread.quitSafely()
        audioCodecCallbackThread.quitSafely()
        audioPts = 0L
        // Clears the started, track and muxer flags and both index queues.
        isStarted.set(false)
        isStopping.set(false)
        videoFormatAdded = false
        audioFormatAdded = false
        isMuxerStarted = false
        availableVideoInputIndices.clear()
        availableAudioInputIndices.clear()

        return isSuccess
    }

    /**
     * Needs startVideoCodec first, since reading the lateinit videoConfig before that throws.
     */
    fun encodeOESTextureFrame(oesTextureId: Int, oesWidth: Int, oesHeight: Int, transformMatrix: FloatArray? = null) {
        if(!isStarted.get() || videoConfig.inputType != InputType.OES_TEXTURE){
            ALogUtil.e(TAG,"编码器未启动或不是OES模式")
            return
        }
        // During stop, any texture frame that arrives is turned into another end-of-input signal
        // instead of being drawn.
        if(oesTextureId == -1 || isStopping.get()) {
            try {
                videoCodec?.signalEndOfInputStream()
                ALogUtil.i(TAG, "OES模式：发送EOS信号")
            } catch (e: Exception) {
                // A codec left unstarted (no shared context) takes no EOS, so the stop times out.
                ALogUtil.e(TAG, "OES模式：发送EOS信号失败", e)
            }
            return
        }
        // Frames that arrive before start() has set the time base are dropped.
        if(startRecordTimeNano <= 0){
            return
        }
        try {
            // The renderer gets a nanosecond timestamp measured from start().
            val timestampNs = System.nanoTime() - startRecordTimeNano
            oesRenderer?.drawFrame(oesTextureId, oesWidth, oesHeight, transformMatrix, timestampNs)
        } catch (e: Exception) {
            ALogUtil.e(TAG, "编码OES纹理帧失败", e)
        }
    }

    /**
     * Byte-buffer input path: copies a YUV frame into a free codec input buffer, scaling it if
     * needed, or sends EOS when the data is null.
     */
    fun encodeVideoFrame(originData: ByteBuffer?, width: Int, height: Int, stride: Int) {
        // Rewinding makes the copy start at position 0 even if the caller has already read the
        // buffer.
        originData?.rewind()
        if (!isStarted.get() || originData != null && isStopping.get()) {return}
        if(startRecordTimeNano <= 0){return}
        // An input index is taken before the EOS check. With none free the EOS is left pending,
        // and onInputBufferAvailable queues it on the next buffer the codec frees.
        val inputIndex = synchronized(availableVideoInputIndices) {
            // A data frame that finds no free index is dropped; only a null EOS request sets the
            // pending flag.
            availableVideoInputIndices.poll().also { if (it == null && originData == null) videoEosPending = true }
        } ?: return
        try {
            val codec = videoCodec ?: return
            val inputBuffer = codec.getInputBuffer(inputIndex) ?: return
            // A frame that races with stop() is queued as EOS instead of as data.
            if (originData == null || isStopping.get()) {
                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                ALogUtil.i(TAG, "Video EOS signal sent.")
                return
            }
            // Size of a tightly packed 4:2:0 frame at the output size, for example 1280 × 720 × 3
            // / 2 = 1382400 bytes.
            val limit = videoConfig.mp4Width * videoConfig.mp4Height * 3 / 2
            // Scaling happens only without rotation; with rotation, the frame is stride-copied at
            // the output size.
            if (!videoConfig.hasRotation) {
                //没有rotate
                if (width != videoConfig.mp4Width || height != videoConfig.mp4Height) {
                    modifyStrideAndScale(inputBuffer, originData, width, height, stride)
                    ALogUtil.i(TAG, "should scale")
                } else {
                    modifyStride(inputBuffer, originData, stride)
                }
            } else {
                modifyStride(inputBuffer, originData, stride)
            }
            // Presentation time in microseconds since start().
            val ptsUs = (System.nanoTime() - startRecordTimeNano) / 1000
            codec.queueInputBuffer(inputIndex, 0, limit, ptsUs, 0)
        } catch (e: Throwable) {
            ALogUtil.e(TAG, "Error in encodeVideoFrame", e)
        }
    }

    /**
     * Takes one PCM frame, or null for EOS; the copy, timestamp and queueing run later on the
     * audio callback thread.
     */
    fun encodeAudioFrame(originPcmData: ByteArray?) {
        if (!isStarted.get() || originPcmData != null && isStopping.get() || startRecordTimeNano <= 0) {
            ALogUtil.e(TAG,"encodeAudioFrame return")
            return
        }

        // 复制数据以避免竞态条件
        val pcmData = originPcmData?.copyOf()

        // Once stop() has cleared the handler, nothing is posted and the frame is dropped.
        audioCodecHandler?.post {
            val inputIndex = availableAudioInputIndices.poll()
            // With no free input buffer the frame is dropped. The EOS is left pending instead, and
            // onInputBufferAvailable queues it on the next buffer the codec frees.
            if (inputIndex == null) {
                ALogUtil.e(TAG,"lost in encodeAudioFrame")
                if (pcmData == null) audioEosPending = true
                return@post
            }
            val codec = audioCodec ?: return@post

            try {
                val inputBuffer = codec.getInputBuffer(inputIndex) ?: return@post
                // The timestamp advances before each queue, so the first audio frame is stamped
                // one frame's duration, not 0.
                audioPts += audioConfig.sample * 1000000 / audioConfig.sampleRate

                if (pcmData == null || isStopping.get()) {
                    codec.queueInputBuffer(inputIndex, 0, 0, audioPts, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    ALogUtil.i(TAG, "Audio EOS signal sent.")
                    return@post
                }

                inputBuffer.clear()
                inputBuffer.put(pcmData)
                codec.queueInputBuffer(inputIndex, 0, pcmData.size, audioPts, 0)
            } catch (e: Exception) {
                ALogUtil.e(TAG, "Error in encodeAudioFrame", e)
            }
        }
    }

    /**
     * Copies rows of the given source stride into rows packed at mp4Width, for planar or
     * semi-planar layouts only; any other format returns false and copies nothing.
     */
    private fun modifyStride(dstBuffer: ByteBuffer, srcBuffer: ByteBuffer, stride: Int): Boolean {
        when (videoConfig.colorFormat) {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar -> {
                YuvUtils.copyPlanarData(dstBuffer, srcBuffer, videoConfig.mp4Width, videoConfig.mp4Height, stride, videoConfig.mp4Width)
            }

            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar -> {
                YuvUtils.copySemiPlanarData(dstBuffer, srcBuffer, videoConfig.mp4Width, videoConfig.mp4Height, stride, videoConfig.mp4Width)
            }

            else -> {
                ALogUtil.e(TAG, "not support color format ${videoConfig.colorFormat}")
                return false
            }
        }
        return true
    }

    /**
     * Scales a semi-planar source of any size and stride into the output size packed at mp4Width;
     * other formats return false.
     */
    private fun modifyStrideAndScale(
        dstBuffer: ByteBuffer,
        srcBuffer: ByteBuffer,
        srcWidth: Int,
        srcHeight: Int,
        srcStride: Int
    ): Boolean {
        when (videoConfig.colorFormat) {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar -> {
                YuvUtils.scaleSemiPlanarData(
                    dstBuffer, srcBuffer,
                    srcWidth, srcHeight, srcStride,
                    videoConfig.mp4Width, videoConfig.mp4Height, videoConfig.mp4Width
                )
            }

            else -> {
                ALogUtil.e(TAG, "not support color format ${videoConfig.colorFormat}")
                return false
            }
        }
        return true
    }

    /**
     * Locks on the encoder instance and is entered while muxerLock is held. The rotation hint is
     * set before start, as MediaMuxer requires.
     */
    @Synchronized
    private fun checkAndStartMuxer() {
        if (videoFormatAdded && audioFormatAdded && !isMuxerStarted) {
            if(videoConfig.hasRotation && videoConfig.rotation != 0){
                mediaMuxer?.setOrientationHint(videoConfig.rotation)
            }
            mediaMuxer?.start()
            isMuxerStarted = true
            ALogUtil.i(TAG, "MediaMuxer started.")
        }
    }
}
