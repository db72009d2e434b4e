/*
 * Records microphone audio as 16 kHz mono 16-bit PCM and turns it into a WAV file. The calls must
 * come in order: prepare creates the AudioRecord and sets READY, then startRecord spawns a thread
 * that runs recordLoop and writes raw samples to a temp file. A Handler runnable ticks once per
 * second meanwhile. stopRecord halts capture, waits for that thread, and calls release, which
 * merges the accumulated PCM files into one WAV on another thread, deletes the sources and frees
 * the AudioRecord. The volatile status is the only signal between the caller thread and the
 * recording thread.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils.audio_utils

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.text.TextUtils
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileManager
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger
import cn.seldevex.smart.k12cloud.commonmodule.utils.ToastUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 录音简单封装类：录制PCM文件，结束时合并为wav文件
 */
class AudioRecorder {
    private val audioSource = MediaRecorder.AudioSource.MIC
    // 采样率
    private val mSampleRate = 16000
    //CHANNEL_IN_MONO是单声道，CHANNEL_IN_STEREO是双声道
    private val mChannelConfig = AudioFormat.CHANNEL_IN_MONO
    // 音频数据格式
    private val mAudioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Set by prepare from getMinBufferSize; recordLoop uses it both as its byte array size and as
     * the read length.
     */
    private var mBufferSize: Int = 0//最小缓冲区
    private var mAudioRecord: AudioRecord? = null//录音对象
    private var mRecordThread: Thread? = null
    /**
     * Holds bare file names inside "/k12cloud_record_temp/", in recording order; release turns
     * them into full paths and clears the list.
     */
    private val pcmFileNames: MutableList<String?> = ArrayList() //累计录音的文件名集合
    var fileName: String? = null
    val status: Status//录音状态
        get() = mStatus
    /**
     * 录音状态
     */
    enum class Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        STATUS_PAUSE,
        //录音结束
        STATUS_STOP
    }

    /**
     * Volatile because recordLoop polls it on its own thread while startRecord, stopRecord and
     * release change it from the caller's thread.
     */
    @Volatile
    private var mStatus = Status.STATUS_NO_READY
    /**
     * 录音计时
     */
    var recordedSeconds: Int = 0
    var timeText: String = ""
    /**
     * In seconds. The tick shows 0 first, so the tick that shows 300 raises the count to 301,
     * which is over the limit and stops recording.
     */
    val maxDuration = 300                 //最长录音时间，默认5min
    var timerListener: TimerListener? = null
        private set

    fun setOnTimerListener(iTimerListener: TimerListener) {
        timerListener = iTimerListener
    }

    /**
     * Every recorder's instance returns the same SingletonHolder.recorder, not the receiver.
     */
    val instance: AudioRecorder
        get() = SingletonHolder.recorder

    /**
     * Must run before startRecord, which refuses while the status is NO_READY or fileName is
     * empty.
     */
    fun prepare(fileName: String) {
        //根据录音参数算出最小缓冲区,缓冲区字节大小
        mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat)
        // 音频源可以是麦克风
        mAudioRecord = AudioRecord(
            audioSource, mSampleRate, mChannelConfig, mAudioFormat, mBufferSize
        )
        this.fileName = fileName
        mStatus = Status.STATUS_READY
    }

    /**
     * 录音计时器
     */
    val handler = Handler()
    /**
     * Runs on the looper of the thread that built the handler; each tick reports the formatted
     * time and then reschedules itself or stops.
     */
    val timerRunnable: Runnable = Runnable {
        timeText = AppUtils.formatDuration(recordedSeconds)
        timerListener?.onTick(timeText)
        recordedSeconds++

        //超过上限自动停止录音,并取消定时任务
        if (recordedSeconds > maxDuration) {
            // stopRecord joins the recording thread and then merges, so this blocks the handler's
            // thread until that work is done.
            stopRecord()
            handler.removeCallbacks(timerRunnable)

        } else {
            //重复定时器,间隔1s
            handler.postDelayed(timerRunnable, 1000)
        }
    }

    fun startRecord() {
        if ((mStatus == Status.STATUS_NO_READY) || TextUtils.isEmpty(fileName)) {
            ToastUtils.showToast("录音尚未初始化,请检查是否禁止了录音权限~")
            return
        }

        if (mStatus == Status.STATUS_START) {
            ToastUtils.showToast("正在录音")
            return
        }

        Logger.logInfo("===startRecord===" + mAudioRecord!!.state)
        mAudioRecord!!.startRecording()
        mStatus = Status.STATUS_START//设置为录音状态
        // The status is already START here, so the new thread's loop starts reading at once.
        mRecordThread = Thread { recordLoop() }
        mRecordThread!!.start()
    }


    /**
     * The steps go in order: stop capture, set STOP so recordLoop's while ends, then join so its
     * file is closed before release reads it.
     */
    fun stopRecord() {
        Logger.logInfo("===stopRecord===")
        if (mStatus == Status.STATUS_NO_READY || mStatus == Status.STATUS_READY) {
            return
        }

        mAudioRecord!!.stop()
        mStatus = Status.STATUS_STOP
        mRecordThread?.join()
        handler.removeCallbacks(timerRunnable)
        recordedSeconds = 0

        release()
    }

    fun release() {
        Logger.logInfo("===release===")
        //录音间隔录音结束时，合并文件
        try {
            // If no PCM file was recorded, nothing is merged and only the AudioRecord is freed.
            if (pcmFileNames.size > 0) {
                var filePaths: MutableList<String> = ArrayList()
                for (pcmFileName in pcmFileNames) {
                    // Builds the same path that recordLoop opened for this name.
                    var fileName = FileManager.getInstance().getFolder("/k12cloud_record_temp/", false).toString() + "/" + pcmFileName
                    filePaths.add(fileName)
                }
                pcmFileNames.clear()
                mergePcmFiles(filePaths)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        //释放AudioRecord资源
        if (null != mAudioRecord) {
            mAudioRecord!!.release()
            mAudioRecord = null
        }
        //恢复录音状态
        mStatus = Status.STATUS_NO_READY
    }

    /**
     * 录音循环
     */
    private fun recordLoop() {
        val audiodata = ByteArray(mBufferSize)
        var fos: FileOutputStream? = null// 录音文件
        try {
            var pcmFileName = fileName
            //暂停再次录音，以重命名文件保存
            if (mStatus ===Status.STATUS_PAUSE) {
                // When the status is PAUSE, a timestamp name is used so an earlier segment is not
                // overwritten.
                pcmFileName = System.currentTimeMillis().toString() + ".pcm"
            }
            // The name is listed before the file is opened, so it is merged later even if the open
            // fails.
            pcmFileNames.add(pcmFileName)
            val file = File(FileManager.getInstance().getFolder("/k12cloud_record_temp/", false).toString() + "/" + pcmFileName)
            if (file.exists()) {
                file.delete()
            }
            fos = FileOutputStream(file)// 建立一个可存取字节的文件

        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // Each recording session posts the timer once; it then keeps itself going through
        // postDelayed.
        handler.post(timerRunnable)//提交计时

        // Only startRecord sets STATUS_START, so this loop runs until stopRecord or release changes
        // the status from another thread.
        while (mStatus === Status.STATUS_START) {
            // read blocks until data arrives and returns the byte count; a value of zero or less
            // writes nothing.
            val bufferReadResult = mAudioRecord!!.read(audiodata, 0, mBufferSize)
            if (bufferReadResult > 0) {
                if (null != fos) {
                    try {
                        fos!!.write(audiodata, 0, bufferReadResult)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }//end while

        // Closing here, after the loop, is what stopRecord's join waits for before merging.
        if (null != fos) {
            try {
                fos!!.close()// 关闭写入流
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 单例持有者
     */
    object SingletonHolder {
        val recorder = AudioRecorder()
    }

    fun mergePcmFiles(filePaths: List<String>) {
        // Captured now so the background merge and the later null check use this name even if
        // prepare sets a new one.
        val wavName = fileName
        Thread {
            if (!mergePcmToWav(filePaths, FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + wavName)) {
                Logger.logInfo("mergePCMFilesToWAVFile fail")
            }
            // fileName is cleared after merging (RecordPopupWindow waits for that), unless a later
            // prepare has set a new one; startRecord refuses to run until prepare is called again.
            if (this@AudioRecorder.fileName == wavName) {
                this@AudioRecorder.fileName = null
            }
        }.start()
    }

    interface TimerListener {
        fun onTick(s: String)
    }


    fun mergePcmToWav(filePathList: List<String>, outPutFilePath: String): Boolean {
        val fileCount = filePathList.size
        val files = arrayOfNulls<File>(fileCount)
        var pcmAudioByteCount = 0 //不包括头文件的音频数据总大小，单位是字节
        for (i in 0 until fileCount) {
            files[i] = File(filePathList[i])
            // The PCM payload size is the sum of the source file lengths, for example two files of
            // 32000 bytes give 64000.
            pcmAudioByteCount += files[i]!!.length().toInt()
        }

        //给头文件字节数组中的各个属性赋值
        val header = WavHeader()
        // 36 is the 44-byte header minus the 8 bytes of the RIFF id and size fields, so a
        // 64000-byte payload gives 64036.
        header.chunkSize = pcmAudioByteCount + 36
        header.subChunk1Size = 16
        header.bitsPerSample = 16 //量化位数
        header.numChannels = 1 //单声道，与录音的 mChannelConfig 一致
        // 1 is the PCM format tag in the WAV header.
        header.audioFormat = 1
        header.sampleRate = mSampleRate
        // The header derives bytes per frame and bytes per second from its own fields. 1 channel
        // * 16 bits / 8 = 2, and 2 * 16000 = 32000 per second.
        header.blockAlign = (header.numChannels * header.bitsPerSample / 8).toShort()
        header.byteRate = header.blockAlign * header.sampleRate //传输速率
        header.subChunk2Size = pcmAudioByteCount
        //将头文转换成字节数组
        var headerBytes: ByteArray? = null
        try {
            headerBytes = header.toBytes()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        // Only a 44-byte header is accepted; any other size aborts before the output file is
        // touched.
        if (headerBytes!!.size != 44) {
            return false
        }
        val outPutFile = File(outPutFilePath)
        if (outPutFile.exists()) {
            outPutFile.delete()
        }
        try {
            val mByte = ByteArray(1024 * 4)

            val outputStream = BufferedOutputStream(FileOutputStream(outPutFilePath))
            //先写头文件
            outputStream.write(headerBytes, 0, headerBytes.size)
            //再写PCM文件中的音频数据
            for (i in 0 until fileCount) {
                // Segments are appended in list order, so the WAV plays them in the order they
                // were recorded.
                val inputStream = BufferedInputStream(FileInputStream(files[i]!!))
                var len = inputStream.read(mByte)
                while (-1 != len) {
                    outputStream.write(mByte, 0, len)
                    len = inputStream.read(mByte)
                }

                inputStream.close()
            }
            outputStream.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        //刪除源文件
        deleteFiles(filePathList)

        return true

    }

    /**
     * Paths that do not exist are skipped.
     */
    private fun deleteFiles(filePathList: List<String>) {
        val fileCount = filePathList.size
        for (i in 0 until fileCount) {
            val file = File(filePathList[i])
            if (file.exists()) {
                file.delete()
            }
        }
    }
}
