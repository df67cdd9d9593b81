/*
 * Detail and send dialog for one online watch face. The constructor inflates the layout, binds the
 * views and fills them from the entry. onViewClicked starts the transfer and registers a listener
 * on the SDK connection before sending, so progress moves the bar and the final status reaches
 * onSendFinished. The sending flag links these steps: it blocks a second send while one runs and
 * lets onSendFinished act once per send. dismiss unbinds the views, after which late progress
 * callbacks find a null bar.
 */
package com.draralor.activity.dial;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.draralor.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.listener.WatchFaceCustomListener;
import com.yc.utesdk.watchface.bean.WatchFaceOnlineOneInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Shows one face of the online list (preview, title, size, downloads) and sends it to the watch
 * through the UTE SDK, with the progress in the bar. On success it posts "DIAL_SEND_SUCCESS" and
 * closes.
 */
public class WatchTransferDialog extends Dialog {

    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_size)
    TextView txtSize;
    @BindView(R.id.txt_down_num)
    TextView txtDownNum;
    @BindView(R.id.iv_pic)
    RoundedImageView ivPic;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.txt_sync)
    TextView txtSync;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;

    private final WatchFaceOnlineOneInfo watchFace;
    private Unbinder unbinder;
    private boolean sending;

    public WatchTransferDialog(Context context, WatchFaceOnlineOneInfo watchFace) {
        super(context, R.style.Trans_long_view_dialog);
        this.watchFace = watchFace;
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_watch_transfer, null);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        unbinder = ButterKnife.bind(this, layout);
        setCanceledOnTouchOutside(true);

        txtTitle.setText(watchFace.getTitle());
        // Capacity divided by 1024f is shown in KB with one decimal, so 2048 shows as "2.0KB";
        // Locale.US keeps the dot as decimal separator whatever the device language.
        txtSize.setText(String.format(Locale.US, "%.1fKB", watchFace.getCapacity() / 1024f));
        txtDownNum.setText(String.valueOf(watchFace.getDownload_num()));
        ivPic.setOval(watchFace.getShape() == 2);
        Glide.with(context).load(watchFace.getPreview()).into(ivPic);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // INVISIBLE keeps the bar's space in the layout until a send starts, so nothing shifts
        // when it appears.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void onViewClicked() {
        UteBleClient client = UteBleClient.getUteBleClient();
        // Repeated taps during a send, or a missing SDK client, do nothing.
        if (sending || client == null) {
            return;
        }
        sending = true;
        // Back and outside touches can't close the dialog while the watch receives data;
        // onSendFinished restores this on failure.
        setCancelable(false);
        txtSync.setEnabled(false);
        txtSync.setText(R.string.syncing);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        UteBleConnection connection = client.getUteBleConnection();
        // The listener is set before sendOnlineWatchFace so that early progress and the status are
        // not missed.
        connection.setWatchFaceCustomListener(new WatchFaceCustomListener() {
            @Override
            public void onWatchFaceCustomProgress(int progress) {
                // After dismiss the unbinder has set the bound views to null, so progress arriving
                // then is ignored.
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onWatchFaceCustomStatus(int status) {
                onSendFinished(status);
            }
        });
        connection.sendOnlineWatchFace(watchFace);
    }

    private void onSendFinished(int status) {
        // A status that arrives with no send running is ignored, so a duplicate report can't post
        // the success event twice.
        if (!sending) {
            return;
        }
        sending = false;
        if (status == UteBleConnection.WATCH_FACE_SEND_SUCCESS) {
            Toast.makeText(getContext(), R.string.send_online_dial_success, Toast.LENGTH_SHORT).show();
            // MyWatchFragment reloads its installed list when it receives this event.
            EventBus.getDefault().post("DIAL_SEND_SUCCESS");
            dismiss();
            return;
        }
        // For any status other than success, WATCH_FACE_DATA_TOO_LARGE gets its own message and
        // every other code gets the CRC failure message.
        Toast.makeText(getContext(), status == UteBleConnection.WATCH_FACE_DATA_TOO_LARGE
                ? R.string.send_online_dial_data_too_large : R.string.send_online_dial_crc_fail, Toast.LENGTH_SHORT).show();
        // The idle state is restored so the user can retry the send or close the dialog.
        setCancelable(true);
        txtSync.setEnabled(true);
        txtSync.setText(R.string.sync_wathch);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unbinds only once, even if dismiss is called again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
