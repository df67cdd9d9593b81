/*
 * Test screen for the serial port, with four buttons: open creates a SerialPortHelper, one
 * converts typed hex text to bytes and sends it, one sends a fixed hex payload, and one starts
 * TestBlueConnectActivity. TestMainActivity_ViewBinding wires the views and all four clicks, so
 * every click arrives in doClick, which switches on the view id. serialPort stays null until the
 * open button succeeds.
 */
package com.draralor.test;

import com.draralor.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.base.BaseTitleActivity;
import com.draralor.utils.CSHex;

import es.dmoral.toasty.Toasty;

import java.io.IOException;

public class TestMainActivity extends BaseTitleActivity {
    private final static String TAG = TestMainActivity.class.getSimpleName();

    @BindView(R.id.id_serial_test_et)
    EditText mSendDataEt;

    @BindView(R.id.id_serial_test_show)
    TextView mTv;

    SerialPortHelper serialPort;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("测试首页");
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // activity_test_main holds the edit text, text view and buttons whose ids the binding
        // looks up.
        setContentView(R.layout.activity_test_main);
    }


    @OnClick({R.id.id_serial_test_btn, R.id.id_serial_test_open_btn, R.id.id_serial_test_btn_hex, R.id.id_to_blue_connect})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.id_serial_test_btn:
                // Null or empty input shows a prompt toast. Odd-length text such as "0A1" (three
                // characters) is rejected with the format toast before any conversion.
                if (mSendDataEt.getText() != null && !TextUtils.isEmpty(mSendDataEt.getText().toString())) {
                    String sendText = mSendDataEt.getText().toString();
                    if (sendText.length() % 2 != 0) {
                        Toasty.normal(this, "请确认输入字符是否符合标准").show();
                    } else {
                        // Any exception thrown by the hex conversion or the send is reported with
                        // the same format toast as odd-length input.
                        try {
                            byte[] bytes = CSHex.hexStringToBytes(sendText);
                            serialPort.sendData(bytes);

                        } catch (Exception e) {
                            Toasty.normal(this, "请确认输入字符是否符合标准").show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toasty.normal(this, "请确认输入字符").show();
                }
                break;
            case R.id.id_serial_test_open_btn:
                // Only the first successful press creates the helper. An IOException is printed
                // and leaves serialPort null, so a later press tries again.
                if (serialPort == null) {
                    try {
                        serialPort = new SerialPortHelper();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.id_serial_test_btn_hex:
                // Sends a fixed hex payload through sendHex.
                sendHex("00000000000003c10101230000af005f000000960062000000000000000000e2a6e0313cace6eab9a31b967f4ff3d4794d7d3ec8559d7688fb6b6f2f6fc920ca98f8b52dc656b6221e46e8863dfe8b2c40511c70d3a64b8b54b2cbe83f7e8d3412dc8e5fa931648c388f912ba8b571a299cf0a2ab88d1782b33883e5fbe039887d79f290a954cc02eb1285c126b33f1be06f20a59f5d5b92fa85a5a132a034294bec7247526c7c3175854f33edb14d4a9e6e56289de4edf5f23ab39fbdfc701a2f6fae25e1414477b5cd1c0096df65e5ebb93b5f5def1c35c27e33e1e4f1cf3a4b619bb22eb4d3b8b78d9b33f11f972daa820c4b0b3acfaeed7ef8c6b2383803f0777bf55779877be805ad3400b589b770c2350c8dea34154f62aec3b8cfcb564ed801f8c4251f12d94dc95240ae0f8a93cbed4eef199588d15f0d59a27d5eb62f80eb3a4422fd362fbaf9a6716714d95ddb6354c676311d1433da52a0dc1f250dc33adf0c83463d24c6aafdb2091a8da4212549e89503b9246cc1595ea1e6aa33d711ea046b7b73188dbae3c323691949aad52b7ea9a7289ea9c33d5874b6efe83d7b2b9d93fc68921f807088606b74f177c95e01fa8037f816c970f6ad73e36c114b94b1841e3f06ae11ac0917204368f14efedd533d55bfe66fca464003c502c3737bee661f5d2bc6cfce81e07c38065a98a565b7c588dfac756c1d0c22d7566d6a8e52");
                break;
            case R.id.id_to_blue_connect:
                startActivity(new Intent(this, TestBlueConnectActivity.class));
                break;

        }
    }

    /**
     * Converts and sends only when a port helper exists; with none, the call is silently ignored.
     */
    public void sendHex(String hexString) {
        if (serialPort != null) {
            serialPort.sendData(CSHex.hexStringToBytes(hexString));
        }
    }
}
