/*
 * Turns a received byte buffer into EventBus events. The constructor keeps a copy of the first
 * length bytes, and run posts one android.os.Message per byte, tagged
 * CSConstant.HANDLER_RECIVER_DATA, with arg1 mapped from that byte's command code.
 */
package com.draralor.link.protocol;

import android.os.Message;

import com.draralor.bean.CSConstant;
import com.draralor.bean.http.CSBaseResponse;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * 分发任务
 */
public class ResponseDispatchTask implements Runnable
{
    private static final String TAG = ResponseDispatchTask.class.getSimpleName();
    byte[] data;
    EventBus eventBus;
    int length;

    public ResponseDispatchTask(byte[] data, int length, EventBus eventBus)
    {
        // Copying lets the caller reuse its buffer. A length past the end of the buffer pads with
        // zero bytes, which are then dispatched as code 0.
        this.data = Arrays.copyOf(data, length);
        this.eventBus = eventBus;
        this.length = length;
    }

    @Override
    public void run()
    {
        dispatch(this.data, this.eventBus);
    }

    public void dispatch(byte[] packetData, EventBus eventBus)
    {
        for (int i = 0; i < packetData.length; i++)
        {
            // Masking gives 0..255. Codes other than 6, 21, 24 and 67 are still posted, with arg1
            // left at 0.
            int command = packetData[i]&0xFF;
            Message msg = new Message();
            msg.what = CSConstant.HANDLER_RECIVER_DATA;
            switch (command)
            {
                case 6:
                    msg.arg1 = 1102;
                    break;
                case 21:
                    msg.arg1 = 1103;
                    break;
                case 24:
                    msg.arg1 = 1101;
                    break;
                case 67:
                    msg.arg1 = 1100;
                    break;
            }
            msg.obj = new CSBaseResponse<String>(100, "", msg.arg1, null);
            this.eventBus.post(msg);
        }
    }
}
