/*
 * Runs measurement sessions whose waveforms are computed by a server. startMeasure opens a
 * session, either locally or by sending the device a start command. restartMeasure feeds in wave
 * chunks or triggers a serial-number activation. stopMeasure either uploads the gathered waveform
 * for computation or sends the device a stop command. Session state (computeBean, waveBuffer,
 * processedWaveCount, stopped and the wave cache) is shared through package fields with
 * MeasureStarter, HeartbeatStarter and WaveCmdListener. Wave chunks are merged in submission order
 * on one worker thread under the manager's lock, and a chunk is dropped when it does not belong to
 * the open session. Device replies arrive through CSCmdListener objects registered on
 * DraraLorManager; one reference is kept per flow so each can be removed or replaced.
 */
package com.draralor.measure.server;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.server.CSServerComputeBean;
import com.draralor.bean.protocol.server.CSServerWaveDatas;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.jni.Vitahema;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.measure.format.RangeFormat;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeasureManager implements MeasureOperator {

    /**
     * Log tag, also used by MeasureStarter.
     */
    static final String TAG = "a";

    /**
     * The current device listener of the start flow: first the one waiting for the cmd 16 reply,
     * then the WaveCmdListener installed by HeartbeatStarter. It is removed when the flow errors
     * or completes, or when a stop reply is accepted.
     */
    CSCmdListener measureCmdListener;
    /**
     * Listener for the stop command's reply; it is replaced on each stop request and removed when
     * that stop stream ends.
     */
    CSCmdListener stopCmdListener;

    /**
     * A single worker thread, so chunks submitted by storeWaveData are merged strictly in the
     * order they were submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The open session, or null before the first start. Its sts (start time in ms) doubles as the
     * measure id that every wave chunk must carry, and a new object here marks a new session for
     * queued chunks.
     */
    CSServerComputeBean computeBean = null;

    /**
     * WaveCmdListener gathers this many bytes in waveCache before handing them to storeWaveData as
     * one chunk.
     */
    int frameSize = 1024;

    /**
     * Raw bytes from cmd 173 packets that are waiting to make up a frame. WaveCmdListener grows it
     * when a packet would not fit; it never shrinks.
     */
    byte[] waveCache = new byte[2000];
    /**
     * The number of valid bytes at the start of waveCache. A value of 0 makes the next packet
     * start a new frame.
     */
    int waveCacheLength = 0;
    /**
     * True once a stop or an upload has begun; storeWaveData drops chunks while it is set. Only
     * startLocalMeasure, the start flow, or the end of a stop stream clear it.
     */
    boolean stopped = false;

    int blockSize = 128;

    /**
     * Every raw wave byte of the session, in arrival order. This whole buffer is what gets
     * uploaded, and it is also what the native parser reads.
     */
    byte[] waveBuffer;
    /**
     * How many display bytes have already been delivered to the caller, so that each chunk reports
     * only the new tail.
     */
    int processedWaveCount = 0;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private MeasureManager() {

    }

    /**
     * The holder class is initialised, and the instance built, on the first getInstance call.
     * Class initialisation runs once, so every caller shares one manager and its session state.
     */
    private static class SingletonHolder {
        private static MeasureManager INSTANCE = new MeasureManager();
    }

    public static MeasureManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Handle of the running start flow; it is disposed by a new start or by an accepted stop
     * reply.
     */
    private Disposable measureDisposable = null;
    /**
     * Handle of the pending stop request; a new start disposes it if it is still active.
     */
    private Disposable stopDisposable = null;

    /**
     * Times in ms of the last start and the last stop request. Comparing them tells whether a stop
     * reply still belongs to the current session.
     */
    private long measureStartTime = 0;
    private long stopRequestTime = 0;


    /**
     * 存储波形数据 获取解析好的数据
     *
     * @param measureType 测量类型
     * @param datas       传入数据
     * @param listener    返回数据
     */
    final synchronized void storeWaveData(int measureType, CSServerWaveDatas datas, final CSMeasureListener listener) {
        // These rejections reach the listener synchronously under action 10068; code 3702 is used
        // when no session has ever been started.
        if (computeBean == null) {
            listener.onError(10068, 3702, "未初始化");
            return;
        }

        // A chunk belongs to the open session only if its measure type matches and its measure id
        // equals the session's sts.
        if (computeBean.getMeasureType() != measureType) {
            listener.onError(10068, 101, "传入参数,测量类型不对");
            return;
        }
        if (datas.getMeasureId() != computeBean.getSts()) {
            listener.onError(10068, 101, "传入参数,测量是否同一批次");
            return;
        }


        // After a stop or upload has begun, further chunks are dropped without any callback.
        if (stopped) {
            System.out.println("已经停止 不再储存波形");
            return;
        }

        // 提交
        final CSServerComputeBean session = computeBean;
        // The method returns before the chunk is merged. Parsing happens later on the worker
        // thread, and that is also where every success or error for the chunk reaches the
        // listener.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The lock is taken again because the worker runs after storeWaveData has released
                // it. The start and submit methods change the same fields under this lock.
                synchronized (MeasureManager.this) {
                // A chunk queued before a newer start belongs to the earlier session.
                if (session != computeBean) {
                    return;
                }
                // 保存过的波形和这次传入的波形一起的数据
                byte[] warp = new byte[16];
                Vitahema.getVersion(warp);
                // The first chunk of a session starts the buffer with a copy; later chunks are
                // appended to it.
                if (waveBuffer == null || waveBuffer.length <= 0) {
                    waveBuffer = Arrays.copyOf(datas.getWaveDatas(), datas.getWaveDatas().length);
                } else {
                    waveBuffer = CSHex.mergeBytes(waveBuffer, datas.getWaveDatas());
                }

                // Only buffers larger than 12800 bytes go through the native parser. At or below
                // that size nothing is parsed, and the caller receives filler bytes of value 127
                // instead.
                if (waveBuffer.length > 12800) {

                    waveBuffer = Arrays.copyOf(waveBuffer, waveBuffer.length);
                    // waves_size follows the merged length; submitMeasure and submitMemberMeasure
                    // refuse to upload while it is 0.
                    computeBean.setWaves_size(waveBuffer.length);
                    // Output room is 5 bytes per whole 256 input bytes plus 100 spare, so a
                    // 13000-byte buffer gives 50*5+100 = 350.
                    byte[] parseByte = new byte[waveBuffer.length / 256 * 5 + 100];
                    // 长度
                    int[] parseLen = new int[1];
                    byte[] status = new byte[10];
                    // The whole buffer is passed on every call. parseLen[0] receives the number of
                    // output bytes and status[0] a status value. The output count is used as a
                    // running total, so only bytes past processedWaveCount count as new.
                    Vitahema.getDispDat(waveBuffer, waveBuffer.length, parseByte, parseLen, status);

                    // 新的
                    if (parseLen[0] > processedWaveCount) {

                        // For example, with 200 bytes already delivered and parseLen 250, the
                        // slice parseByte[200..250) is sent as wave type 168 under the session
                        // sts.
                        int previousCount = processedWaveCount;
                        processedWaveCount = parseLen[0];
                        CSServerWaveDatas newWaves = new CSServerWaveDatas(computeBean.getSts(), 168, Arrays.copyOfRange(parseByte, previousCount, processedWaveCount));
                        // The counter has already advanced when status[0] is positive, so that
                        // stretch is reported once as 3705 and never delivered as wave data.
                        if (status[0] > 0) {
                            listener.onError(measureType, 3705, "能解析但是噪声，新传入波形不对[" + status[0] + "]");
                        } else {
                            if (listener != null) {
                                // The int copy is filled in from the byte slice before delivery.
                                newWaves.setWaveIntDatas(CSHex.byteToInts(newWaves.getWaveDatas()));
                                listener.onSuccess(10068, newWaves);
                            }
                        }
                    } else {
                        System.out.println("测试Error：" + "listener=" + listener);
                        if (listener != null) {
                            // parseLen did not grow past what was already delivered. Nothing is
                            // new, and this is reported as 3704 with the status value in the
                            // message.
                            listener.onError(measureType, 3704, "解析不出来波形，新传入波形不对[" + status[0] + "]");
                        }
                    }
                } else {
                    waveBuffer = Arrays.copyOf(waveBuffer, waveBuffer.length);
                    computeBean.setWaves_size(waveBuffer.length);
                    System.out.println("111原始=" + CSHex.bytesToHexString(waveBuffer));
                    // 循环填充波形数据
                    int count = waveBuffer.length / 256 * 5;
                    // 新的
                    if (count > processedWaveCount) {
                        // The filler grows 5 bytes per whole 256 buffered bytes. For example, a
                        // 3000-byte buffer gives 3000/256*5 = 55; with 40 already sent, 15 bytes
                        // of 127 go out. The counter advances only when a listener exists.
                        if (listener != null) {
                            byte[] temp = new byte[count - processedWaveCount];
                            for (int i = 0; i < count - processedWaveCount; i++) {
                                temp[i] = (byte) 127;
                            }
                            CSServerWaveDatas newWaves = new CSServerWaveDatas(computeBean.getSts(), 168, temp);
                            processedWaveCount = count;
                            newWaves.setWaveIntDatas(CSHex.byteToInts(newWaves.getWaveDatas()));
                            listener.onSuccess(10068, newWaves);
                        }


                    } else {
                        // Reached when the buffer did not cross a new 256-byte step. For example,
                        // 1100 and 1200 bytes both give 20.
                        if (listener != null) {
                            listener.onError(measureType, 3704, "新传入波形不对[1111]");
                        }
                    }


                }

                }
            }
        });


    }

    /**
     * 保存上传服务器 前置流程，保存测量波形数据
     *
     * @param measureType
     * @param listener
     */
    private synchronized void startLocalMeasure(int measureType, final CSMeasureListener listener) {
        // Opens a session without contacting the device; the caller then pushes waves through
        // restartMeasure. Replacing the bean makes chunks still queued for the old session drop
        // out in storeWaveData's worker.
        computeBean = new CSServerComputeBean();
        computeBean.setMeasureType(measureType);
        computeBean.setSts(System.currentTimeMillis());
        computeBean.setWaves("");
        computeBean.setWaves_size(0);
        // Clearing the buffer, the counter and the stopped flag lets the new session accept and
        // report waves from zero.
        waveBuffer = null;

        stopped = false;
        processedWaveCount = 0;


        CSServerComputeBean bean = new CSServerComputeBean();
        bean.setMeasureType(measureType);
        bean.setSts(computeBean.getSts());
        // The caller receives the session bean; its sts must be used as the measure id of every
        // later wave chunk.
        if (listener != null) {
            listener.onSuccess(10008, computeBean);
        }

    }

    /**
     * 启动测量
     *
     * @param measureType
     * @param listener
     */
    private void startServerMeasure(final int measureType, final CSMeasureListener listener) {

        // A stop that is still waiting for its device reply is cancelled. Its stream is disposed,
        // its listener removed and stopped cleared, so the new session can take waves.
        if (stopped && null != stopDisposable) {
            if (!stopDisposable.isDisposed()) {
                stopDisposable.dispose();
                stopDisposable = null;
                stopped = false;
                if (stopCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(stopCmdListener);
                }
            }
        }


        // Recorded first so that a stop reply arriving later can be checked against
        // stopRequestTime and dropped if its request came before this start.
        measureStartTime = System.currentTimeMillis();

        // Only one start flow runs at a time; the previous one is disposed before the new one
        // subscribes.
        if (measureDisposable != null) {
            if (!measureDisposable.isDisposed()) {
                measureDisposable.dispose();
            }
        }

        // No subscribeOn is applied, so this body runs on the calling thread during subscribe. The
        // observer's callbacks are delivered on the Android main thread. An exception thrown here,
        // for example by sendCmd, ends up in onError.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {

                // Fails with 3405 when no device is connected; no command is sent in that case.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // Any listener left by an earlier start flow is unregistered before this one is
                // added.
                if (measureCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(measureCmdListener);
                }

                CSLOG.d(TAG, "开始服务器计算12");
                // Reacts only to cmd 16. An error fails the stream, and a success emits one value
                // and completes, which makes flatMap call MeasureStarter. Replies to other
                // commands are ignored.
                measureCmdListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmd, int code, String errorMsg) {
                        if (16 == cmd) {
                            emitter.onError(new CSOkHttpError(code, errorMsg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmd, Object item) {
                        if (16 == cmd) {
                            CSLOG.d(TAG, "开始服务器计算13");
                            emitter.onNext(8);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(measureCmdListener);
                // The session is reset under the lock so the wave worker never sees it half reset.
                // The new bean also makes chunks still queued for the previous session drop out.
                synchronized (MeasureManager.this) {
                computeBean = new CSServerComputeBean();
                computeBean.setMeasureType(measureType);
                computeBean.setSts(System.currentTimeMillis());
                computeBean.setWaves("");
                computeBean.setWaves_size(0);
                waveBuffer = null;
                waveCacheLength = 0;   // a frame the last session left half gathered is not this session's wave

                stopped = false;
                processedWaveCount = 0;
                }


                CSServerComputeBean bean = new CSServerComputeBean();
                bean.setMeasureType(measureType);
                bean.setSts(computeBean.getSts());


                // The listener is already registered when the start command goes out; the timeout
                // is 4000 ms.
                ZFStartMeasureCmd cmd = new ZFStartMeasureCmd(97);
                DraraLorManager.getInstance().sendCmd(cmd, 4 * 1000L);

            }
        }).flatMap(new MeasureStarter(this, listener, measureType)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that a later start or an accepted stop reply can dispose this flow.
                measureDisposable = d;
            }

            // Values are ignored; HeartbeatStarter reports the session to the listener itself.
            @Override
            public void onNext(CSMeasureResponse value) {

            }

            // Receives errors from the connection check, a failed cmd 16 reply, or later stages. A
            // CSOkHttpError keeps its own code; anything else is reported as 4100.
            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "标定出错了  " + e.toString());

                if (measureCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(measureCmdListener);
                    measureCmdListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10006, ((CSOkHttpError) e).getType(), e.getMessage());

                    } else {
                        listener.onError(10006, 4100, e.getMessage());
                    }
                }


            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "");

                if (measureCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(measureCmdListener);
                    measureCmdListener = null;
                }
                if (listener != null) {
                    listener.onSuccess(10008, computeBean);
                }

            }
        });
    }


    /**
     * 上传测量波形到服务器计算
     *
     * @param bean
     * @param listener
     */
    private synchronized void submitMeasure(final CSServerComputeBean bean, final CSBaseListener listener) {

        if (bean == null) {
            listener.onError(10021, 101, "传入参数错误[0]");
            return;
        }

        // Error messages are prefixed with a word that differs for the two calibration types.
        String warp = "测量";
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE || CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE == bean.getMeasureType()) {
            warp = "标定";
        }

        // Calibration types also need sys and dia to pass RangeFormat.isValidPressurePair; plain
        // measurement skips this check.
        if ((bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE || CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE == bean.getMeasureType()) && !RangeFormat.isValidPressurePair(bean.getSys(), bean.getDia())) {
            listener.onError(10021, 101, warp + "传入参数错误[1]");
            return;
        }


        // Each failed check reports 101 with a bracketed index in the message: [2] age, [3] agent
        // not 107 to 109, [4] height, [5] weight, [6] isHeight not 0 or 1, [7] drug not 0 or 1,
        // [8] and [9] no waves collected.
        if (bean.getAge() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[2]");
            return;
        }
        if (bean.getAgent() != 107 && bean.getAgent() != 108 && bean.getAgent() != 109) {
            listener.onError(10021, 101, warp + "传入参数错误[3]");
            return;
        }
        if (bean.getHeight() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[4]");
            return;
        }
        if (bean.getWeight() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[5]");
            return;
        }
        if (bean.getIsHeight() != 0 && bean.getIsHeight() != 1) {
            listener.onError(10021, 101, warp + "传入参数错误[6]");
            return;
        }
        if (bean.getDrug() != 0 && bean.getDrug() != 1) {
            listener.onError(10021, 101, warp + "传入参数错误[7]");
            return;
        }
        if (computeBean == null || computeBean.getWaves_size() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[8]");
            return;
        }
        if (waveBuffer == null || waveBuffer.length <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[9]");
            return;
        }

        // Closes the session before the upload, so chunks passed to storeWaveData from now on are
        // dropped.
        stopped = true;


        long ets = System.currentTimeMillis();


        CSServerComputeBean request = new CSServerComputeBean();
        request.setEts(ets);
        // A copy of the buffer is serialised to JSON for the waves field, and waves_size is its
        // byte count.
        byte[] temp = Arrays.copyOf(waveBuffer, waveBuffer.length);
        request.setWaves_size(temp.length);
        request.setAge(bean.getAge());
        request.setAgent(bean.getAgent());
        request.setWeight(bean.getWeight());
        request.setHeight(bean.getHeight());
        request.setDrug(bean.getDrug());
        request.setIsHeight(bean.getIsHeight());
        request.setPosture(bean.getPosture());
        request.setSys(bean.getSys());
        request.setDia(bean.getDia());
        request.setWaves(CSJSONParseUtil.toJson(temp));

        request.setSn(bean.getSn());
        request.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        request.setData_source(bean.getData_source());
        // The type and sts come from the open session rather than the caller's bean, so
        // buildMeasureCall picks the endpoint from the type the session was started with.
        request.setMeasureType(computeBean.getMeasureType());
        request.setSts(computeBean.getSts());
        request.setFamilyId(bean.getFamilyId());
        request.setPid(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

        System.out.println("上传长度=" + request.getWaves_size());

        // buildMeasureCall subscribes on the io scheduler and observes on the main thread, so
        // these callbacks run on the main thread.
        buildMeasureCall(request).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse value) {


                if (listener != null) {
                    // Code 0 means success; any other server code is passed through as the error
                    // code together with the server message.
                    if (value != null && value.getCode() == 0) {

                        // A calibration success carries only a message, while a measurement
                        // success carries the parsed result.
                        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE || CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE == bean.getMeasureType()) {
                            listener.onSuccess(10021, "标定成功");
                        } else {
                            try {
                                ZFMeasureResultResponse result = CSJSONParseUtil.fromJson(value.getData().toString(), ZFMeasureResultResponse.class);
                                result.setResultType(ZFMeasureResultResponse.RESULT_TYPE_NIBP);

                                // 兼容
                                if (result.getOxygen() == 0) {
                                    // When one oxygen field is 0 it is copied from the other, so
                                    // oxygen 0 with spo2 97 gives 97 for both. If both are
                                    // non-zero, nothing changes.
                                    result.setOxygen(result.getSpo2());
                                } else if (result.getSpo2() == 0) {
                                    result.setSpo2(result.getOxygen());
                                }

                                listener.onSuccess(10021, result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse failures, including a null data field, are reported as
                                // 1006.
                                listener.onError(10021, 1006, "请求结果返回异常");
                            }
                        }
                    } else {
                        if (value != null) {
                            listener.onError(10021, value.getCode(), value.getMsg());
                        } else {
                            listener.onError(10021, 4100, "请求结果返回异常");
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    // Transport errors: a CSOkHttpError keeps its own code; anything else becomes
                    // 4100.
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10021, ((CSOkHttpError) e).getType(), e.getMessage());

                    } else {
                        listener.onError(10021, 4100, "请求结果返回异常");
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * 停止测量上传
     *
     * @param bean
     * @param listener
     */
    private void stopMeasure(final CSServerComputeBean bean, final CSBaseListener listener) {

        if (bean == null) {
            listener.onError(10021, 101, "传入参数错误[0]");
            return;
        }
        // Set immediately, so chunks are refused even before the io thread runs the stream.
        stopped = true;
        CSLOG.d(TAG, "stopSendCmdComputePCOCalibrateOrMeasure  type=  " + bean.getMeasureType());
        // The stream is subscribed on the io scheduler, and its results are observed on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                stopped = true;
                // Compared with measureStartTime when the reply arrives; a start recorded after
                // this moment makes the reply stale.
                stopRequestTime = System.currentTimeMillis();


                // Only one stop listener exists at a time; an earlier one is unregistered first.
                if (stopCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(stopCmdListener);
                }

                stopCmdListener = new CSCmdListener() {
                    // The reply flag and retry counter belong to this request only, because each
                    // request creates a new listener.
                    boolean stopReplied = false;
                    int retryCount = 0;

                    @Override
                    public void onError(int cmd, int code, String errorMsg) {


                        // Only cmd 17 and 147 are handled. Code 102 is retried once by resending
                        // the stop command, so a second 102 fails the stream.
                        if (17 == cmd || 147 == cmd) {
                            if (102 == code) {
                                if (retryCount < 1) {
                                    retryCount++;
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(97, 0), 3 * 1000L);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                            // If the stop was already answered, the error becomes 3431 with the
                            // device code appended in brackets; otherwise the device code is used.
                            if (!stopReplied) {
                                emitter.onError(new CSOkHttpError(code, errorMsg));
                            } else {
                                emitter.onError(new CSOkHttpError(3431, errorMsg + "[" + code + "]"));
                            }
                        }

                    }

                    @Override
                    public void onSuccess(int cmd, Object item) {

                        // A cmd 17 success ends the stream. If a start was recorded after this
                        // request, the stream completes without a value, so the caller gets no
                        // success callback and the newer session keeps running. For example, a
                        // stop at 1000 ms, a start at 1200 ms and a reply at 1300 ms means the
                        // reply is discarded.
                        if (17 == cmd) {

                            //判断是否这次的停止
                            if (stopRequestTime < measureStartTime) {
                                CSLOG.d(TAG, "停止采集 抛弃掉此次的开始停止回应处理");
                                emitter.onComplete();
                            } else {
                                CSLOG.d(TAG, "停止采集 收到停止测量回应处理");
                                // Otherwise the start flow is disposed and its wave listener
                                // removed, which ends wave delivery for the session.
                                if (measureDisposable != null) {
                                    if (!measureDisposable.isDisposed()) {
                                        measureDisposable.dispose();
                                    }

                                    measureDisposable = null;
                                }

                                stopReplied = true;
                                if (measureCmdListener != null) {
                                    DraraLorManager.getInstance().removeListener(measureCmdListener);
                                    measureCmdListener = null;
                                }
                                // This single value becomes listener.onSuccess(10021, "") in the
                                // observer.
                                emitter.onNext(new CSMeasureResponse(147, ""));
                                emitter.onComplete();
                            }

                        }

                    }
                };
                // The listener is registered before the stop command is sent; the timeout is 3000
                // ms.
                DraraLorManager.getInstance().addListener(stopCmdListener);

                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(97, 0), 3 * 1000L);
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that a new start can cancel this stop while its reply is still pending.
                stopDisposable = d;
            }

            @Override
            public void onNext(CSMeasureResponse value) {
                if (listener != null) {
                    listener.onSuccess(10021, "");
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10021, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10021, 1007, "停止测量失败");
                    }
                }

                // Both ending paths unregister the stop listener and clear stopped, so
                // storeWaveData accepts chunks again whether the stop succeeded or failed.
                if (stopCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(stopCmdListener);
                    stopCmdListener = null;
                }
                stopped = false;


            }

            @Override
            public void onComplete() {

                if (stopCmdListener != null) {
                    DraraLorManager.getInstance().removeListener(stopCmdListener);
                    stopCmdListener = null;
                }
                stopped = false;

            }
        });

    }

    /**
     * 上传测量波形到服务器计算 (member)
     *
     * @param bean
     * @param listener
     */
    private synchronized void submitMemberMeasure(final CSServerComputeBean bean, final CSBaseListener listener) {

        if (bean == null) {
            listener.onError(10021, 101, "传入参数错误[0]");
            return;
        }

        // There are two variants. The member type must carry personal data, memberId and
        // compareId. The no-member type needs only familyId and collected waves. The message
        // prefix tells them apart.
        String warp = "自主传入member";
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_NO_MEMBER) {
            warp = "服务器获取member";
        }


        // These checks apply only to the member type; the bracketed indices match those in
        // submitMeasure.
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && bean.getAge() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[2]");
            return;
        }
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && bean.getAgent() != 107 && bean.getAgent() != 108 && bean.getAgent() != 109) {
            listener.onError(10021, 101, warp + "传入参数错误[3]");
            return;
        }
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && bean.getHeight() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[4]");
            return;
        }
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && bean.getWeight() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[5]");
            return;
        }
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && bean.getIsHeight() != 0 && bean.getIsHeight() != 1) {
            listener.onError(10021, 101, warp + "传入参数错误[6]");
            return;
        }
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && bean.getDrug() != 0 && bean.getDrug() != 1) {
            listener.onError(10021, 101, warp + "传入参数错误[7]");
            return;
        }
        if (computeBean == null || computeBean.getWaves_size() <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[8]");
            return;
        }
        if (waveBuffer == null || waveBuffer.length <= 0) {
            listener.onError(10021, 101, warp + "传入参数错误[9]");
            return;
        }
        // familyId is required for both types.
        if (TextUtils.isEmpty(bean.getFamilyId())) {
            listener.onError(10021, 101, warp + "传入参数错误[10]");
            return;
        }

        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && TextUtils.isEmpty(bean.getMemberId())) {
            listener.onError(10021, 101, warp + "传入参数错误[11]");
            return;
        }
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER && TextUtils.isEmpty(bean.getCompareId())) {
            listener.onError(10021, 101, warp + "传入参数错误[12]");
            return;
        }

        // Closes the session before the upload, so later chunks are dropped.
        stopped = true;


        long ets = System.currentTimeMillis();

        CSServerComputeBean request = new CSServerComputeBean();

        // Personal fields are copied only for the member type; for the no-member type they are
        // left unset on the request.
        if (bean.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER) {
            request.setAge(bean.getAge());
            request.setAgent(bean.getAgent());
            request.setWeight(bean.getWeight());
            request.setHeight(bean.getHeight());
            request.setDrug(bean.getDrug());
            request.setIsHeight(bean.getIsHeight());
            request.setPosture(bean.getPosture());
            request.setSys(bean.getSys());
            request.setDia(bean.getDia());
            request.setCompareId(bean.getCompareId());
            request.setMemberId(bean.getMemberId());
        }


        // The end time is fixed on the session at the first upload. The first upload at T stores T
        // and sends T, and every later upload of that session sends T+1.
        if (0 != computeBean.getEts()) {
            request.setEts(computeBean.getEts() + 1);
        } else {
            request.setEts(ets);
            computeBean.setEts(ets);
        }


        byte[] temp = Arrays.copyOf(waveBuffer, waveBuffer.length);

        request.setWaves(CSJSONParseUtil.toJson(temp));
        request.setWaves_size(temp.length);


        request.setSn(bean.getSn());
        request.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        request.setData_source(bean.getData_source());
        // Here the type comes from the caller's bean, which stopMeasure set from the config, and
        // buildMemberCall picks the endpoint from it.
        request.setMeasureType(bean.getMeasureType());

        // The member type sends the session's sts plus 1, and the no-member type sends it
        // unchanged.
        if (request.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER) {
            request.setSts(computeBean.getSts() + 1);
        } else {
            request.setSts(computeBean.getSts());
        }
        request.setFamilyId(bean.getFamilyId());
        request.setPid(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());


        buildMemberCall(request).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse value) {


                if (listener != null) {
                    // Handled the same way as in submitMeasure, but without mirroring the oxygen
                    // fields.
                    if (value != null && value.getCode() == 0) {
                        try {
                            ZFMeasureResultResponse result = CSJSONParseUtil.fromJson(value.getData().toString(), ZFMeasureResultResponse.class);
                            result.setResultType(ZFMeasureResultResponse.RESULT_TYPE_NIBP);
                            listener.onSuccess(10021, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(10021, 1006, "请求结果返回异常");
                        }
                    } else {
                        if (value != null) {
                            listener.onError(10021, value.getCode(), value.getMsg());
                        } else {
                            listener.onError(10021, 4100, "请求结果返回异常");
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10021, ((CSOkHttpError) e).getType(), e.getMessage());

                    } else {
                        listener.onError(10021, 4100, "请求结果返回异常");
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }


    /**
     * @Description: 构建测量请求
     **/
    private Observable<CSBaseNetResponse> buildMeasureCall(CSServerComputeBean request) {
        // Both calibration types post to the calibrate endpoint and every other type to the
        // measurement endpoint. The body is the request as JSON, with timeout enabled, run on io
        // and observed on the main thread.
        Observable<CSBaseNetResponse> netResponseObservable;

        if (request.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE || CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE == request.getMeasureType()) {
            netResponseObservable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                    new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setJson(CSJSONParseUtil.toJson(request)).setUrlId(R.string.cs_sdk_measure_calibrate_url).setIsTimeout(true))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        } else {
            netResponseObservable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                    new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setJson(CSJSONParseUtil.toJson(request)).setUrlId(R.string.cs_sdk_measure_nibp_url).setIsTimeout(true))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        }

        return netResponseObservable;

    }

    private Observable<CSBaseNetResponse> buildMemberCall(CSServerComputeBean request) {
        // The no-member type posts to its own endpoint; any other type, including member, posts to
        // the member endpoint.
        Observable<CSBaseNetResponse> netResponseObservable;

        if (request.getMeasureType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_NO_MEMBER) {
            netResponseObservable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                    new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setJson(CSJSONParseUtil.toJson(request)).setUrlId(R.string.cs_sdk_measure_nibp_nomember_url).setIsTimeout(true))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        } else {
            netResponseObservable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(
                    new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setJson(CSJSONParseUtil.toJson(request)).setUrlId(R.string.cs_sdk_measure_nibp_member_url).setIsTimeout(true))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        return netResponseObservable;
    }

    /**
     * Does nothing and never calls callBack.
     */
    @Override
    public void calibrate(CSCalibrateInfo calibrateInfo, CSBaseListener callBack) {

    }


    @Override
    public void startMeasure(CSBaseMeasureConfig measureBaseConfig, CSMeasureListener listener) {
        // The four types without SEND_CMD only open a local session and wait for waves from
        // restartMeasure. The three SEND_CMD types command the device and collect waves from it. A
        // null config or any other type reports 3496.
        if (measureBaseConfig != null) {
            switch (measureBaseConfig.getType()) {
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_MEASURE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_NO_MEMBER:
                    startLocalMeasure(measureBaseConfig.getType(), listener);
                    return;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK:
                    startServerMeasure(measureBaseConfig.getType(), listener);
                    return;
            }
        }
        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }

    }

    /**
     * 按测量类型上传计算或停止测量
     *
     * @param measureBaseConfig
     * @param listener
     */
    @Override
    public void stopMeasure(CSBaseMeasureConfig measureBaseConfig, CSBaseListener listener) {

        // The data must be a CSServerComputeBean, and its measureType is overwritten with the
        // config type before use. Calibrate and measure types upload through submitMeasure, member
        // types through submitMemberMeasure, and SEND_CMD types send the device a stop. Wrong data
        // breaks out to error 3496.
        if (measureBaseConfig != null) {
            switch (measureBaseConfig.getType()) {
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_MEASURE:
                    if (measureBaseConfig.getData() != null && measureBaseConfig.getData() instanceof CSServerComputeBean) {
                        CSServerComputeBean request = (CSServerComputeBean) measureBaseConfig.getData();
                        request.setMeasureType(measureBaseConfig.getType());
                        submitMeasure(request, listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_NO_MEMBER:
                    if (measureBaseConfig.getData() != null && measureBaseConfig.getData() instanceof CSServerComputeBean) {
                        CSServerComputeBean request = (CSServerComputeBean) measureBaseConfig.getData();
                        request.setMeasureType(measureBaseConfig.getType());
                        submitMemberMeasure(request, listener);
                        return;
                    }
                    break;
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK:


                    if (measureBaseConfig.getData() != null && measureBaseConfig.getData() instanceof CSServerComputeBean) {
                        CSServerComputeBean request = (CSServerComputeBean) measureBaseConfig.getData();
                        request.setMeasureType(measureBaseConfig.getType());
                        stopMeasure(request, listener);
                        return;
                    }
                    break;
            }
        }
        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }

    }

    @Override
    public void pauseMeasure(CSBaseMeasureConfig measureBaseConfig, CSBaseListener listener) {
        // No type can be paused; 3496 is always reported.
        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }
    }


    /**
     * 传入波形数据 或 通过服务器激活设备
     *
     * @param measureBaseConfig
     * @param listener
     */
    @Override
    public void restartMeasure(CSBaseMeasureConfig measureBaseConfig, CSMeasureListener listener) {

        // For all seven measurement types, a CSServerWaveDatas payload is a wave chunk for
        // storeWaveData. Type 14000 with a CSServerComputeBean triggers activateBySn. Anything
        // else reports 3496.
        if (measureBaseConfig != null) {
            switch (measureBaseConfig.getType()) {
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_MEASURE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_MEMBER:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE_SERVER_NO_MEMBER:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE:
                case CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK:
                    if (measureBaseConfig.getData() != null && measureBaseConfig.getData() instanceof CSServerWaveDatas) {
                        CSServerWaveDatas waveBean = (CSServerWaveDatas) measureBaseConfig.getData();
                        storeWaveData(measureBaseConfig.getType(), waveBean, listener);
                        return;
                    }
                    break;
                case 14000:
                    if (measureBaseConfig.getData() != null && measureBaseConfig.getData() instanceof CSServerComputeBean) {
                        CSServerComputeBean request = (CSServerComputeBean) measureBaseConfig.getData();
                        activateBySn(request, listener);
                        return;
                    }
                    break;
            }
        }

        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }
    }


    private void activateBySn(final CSServerComputeBean bean, final CSMeasureListener measureListener) {

        // Each rejection reports 101 under 10104 with a bracketed index; measureListener may be
        // null throughout.
        if (bean == null) {
            if (measureListener != null) {
                measureListener.onError(10104, 101, "参数异常【1】");
            }
            return;
        }


        // A logged-in user with a non-zero pid is needed, because pid is sent with the request.
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            if (measureListener != null) {
                measureListener.onError(10104, 101, "参数异常【2】");
            }
            return;
        }


        // sn must be between 1 and 20 characters long.
        if (TextUtils.isEmpty(bean.getSn()) || bean.getSn().length() > 20) {
            if (measureListener != null)
                measureListener.onError(10104, 101, "参数异常【3】");
            return;
        }

        if (0 == bean.getData_source()) {
            if (measureListener != null)
                measureListener.onError(10104, 101, "参数异常【4】");
            return;
        }


        // LinkedHashMap keeps insertion order. signParams receives the map holding only appkey,
        // data_source, sn and time; pid and sign are put in afterwards.
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        paramsMap.put("data_source", "" + bean.getData_source());
        paramsMap.put("sn", bean.getSn());

        paramsMap.put("time", "" + System.currentTimeMillis());

        String sign = AesCipherUtils.signParams(paramsMap, "YOUR_APP_SECRET");
        paramsMap.put("pid", "" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
        paramsMap.put("sign", sign);

        // Sent as request type 2 with the map as parameters; the callbacks run on the main thread.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(2).setParam(paramsMap).setUrlId(R.string.cs_sdk_active_device_only_sn).setIsTimeout(true))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {


            @Override
            public void onNext(CSBaseNetResponse response) {
                // A non-zero server code is turned into an error code by adding 10000, so 3
                // becomes 10003. A null response gives 1005. Both go through onError.
                if (response != null && response.getCode() == 0) {
                    if (measureListener != null)
                        measureListener.onSuccess(10104, "激活成功");
                } else {
                    if (response != null) {
                        onError(new CSOkHttpError(response.getCode() + 10000, "http返回结果异常," + response.getMsg()));
                    } else {
                        onError(new CSOkHttpError(1005, "http返回结果异常"));
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                if (measureListener != null) {
                    // Errors that are not CSOkHttpError are reported as 1007.
                    if (e instanceof CSOkHttpError) {
                        measureListener.onError(10104, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        measureListener.onError(10104, 1007, "未知原因失败");
                    }
                }

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
            }
        });


    }

}
