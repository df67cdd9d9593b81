/*
 * Lets the user restyle the custom face taken from WatchFaceUtil's current info. The background
 * bitmap and the text colour are the two pieces of state, and every change to either calls
 * showPreview, which draws both into one bitmap at the face's size. Sending builds that merged
 * bitmap again and hands it with the colour to the connected watch, then listens for progress and
 * a final status. The sending flag keeps a second send from starting before the first reports
 * back.
 */
package com.draralor.activity.dial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;
import com.draralor.view.SpaceItemDecoration;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.listener.WatchFaceCustomListener;
import com.yc.utesdk.watchface.bean.WatchFaceCustomInfo;
import com.yc.utesdk.watchface.open.WatchFaceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Customises the face chosen in CustomWatchFragment (handed over through WatchFaceUtil): a
 * background picture from the gallery, the colour of the time text (the colour list), a preview of
 * both merged, and sending it to the watch with progress.
 */
public class CustomDialActivity extends AppCompatActivity {

    private static final int REQUEST_SELECT_PIC = 1;
    /** Time drawn on the preview, as watch faces show it. */
    private static final String PREVIEW_TIME = "10:08";
    /**
     * Ten colours laid out five per row make two rows; index 0 (white) is both the starting colour
     * and the one reset returns to.
     */
    private static final int[] TEXT_COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.GRAY};

    @BindView(R.id.xx_listView)
    RecyclerView xxListView;
    @BindView(R.id.dial_select_pic)
    TextView dial_select_pic;
    @BindView(R.id.dial_reset)
    TextView dial_reset;
    @BindView(R.id.sync_wathch)
    TextView syncWathch;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.merge_bitmap)
    RoundedImageView mergeBitmap;

    private Unbinder unbinder;
    private WatchFaceCustomInfo watchFace;
    private Bitmap background;
    private int textColor = TEXT_COLORS[0];
    private final List<BaseBean> colorItems = new ArrayList<>();
    private DialColorAdapter colorAdapter;
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchFace = WatchFaceUtil.getInstance().getCurrentWatchFaceCustomInfo();
        // Without a face or its bitmap there is nothing to size the preview by, so the activity
        // finishes before any view is set or bound.
        if (watchFace == null || watchFace.getBitmap() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_custom_dial);
        unbinder = ButterKnife.bind(this);
        background = watchFace.getBitmap();
        mergeBitmap.setOval(watchFace.getType() == 2);
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);

        for (int color : TEXT_COLORS) {
            // Each item holds the colour as both its value and its type; selectColor reads the
            // type back as the text colour, and the flag marks the chosen item.
            colorItems.add(new BaseBean(color, color, false));
        }
        colorItems.get(0).setFlag(true);
        colorAdapter = new DialColorAdapter(this, colorItems);
        xxListView.setLayoutManager(new GridLayoutManager(this, 5));
        xxListView.addItemDecoration(new SpaceItemDecoration(2));
        xxListView.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectColor(position);
            }
        });
        showPreview();
    }

    private void selectColor(int position) {
        // Positions outside the list are ignored, leaving the current colour and preview
        // unchanged.
        if (position < 0 || position >= colorItems.size()) {
            return;
        }
        for (BaseBean item : colorItems) {
            item.setFlag(false);
        }
        colorItems.get(position).setFlag(true);
        textColor = colorItems.get(position).getType();
        colorAdapter.notifyDataSetChanged();
        showPreview();
    }

    /** The background at the face's size with the time in the chosen colour on it. */
    private Bitmap createMergedBitmap() {
        Bitmap face = watchFace.getBitmap();
        int width = face.getWidth();
        int height = face.getHeight();
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        // extractThumbnail scales and centre-crops the background to exactly the face's size, so a
        // picked photo of any shape fills the face.
        canvas.drawBitmap(ThumbnailUtils.extractThumbnail(background, width, height), 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // Text size follows the face width: a 240-pixel-wide face gets 48-pixel text.
        paint.setTextSize(width / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text's middle sits on the centre line; e.g. ascent -44 and descent 12 put the
        // baseline at height/2 + 16.
        canvas.drawText(PREVIEW_TIME, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return merged;
    }

    private void showPreview() {
        mergeBitmap.setImageBitmap(createMergedBitmap());
    }

    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.dial_select_pic) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_SELECT_PIC);
        } else if (id == R.id.dial_reset) {
            // Reset restores the face's own bitmap, and selectColor(0) restores the first colour
            // and redraws the preview.
            background = watchFace.getBitmap();
            selectColor(0);
        } else if (id == R.id.sync_wathch) {
            sendToWatch();
        } else if (id == R.id.dial_cancel || id == R.id.image_return) {
            finish();
        }
    }

    private void sendToWatch() {
        UteBleClient client = UteBleClient.getUteBleClient();
        // Returns while a send is in flight or when no BLE client exists, leaving the button and
        // the progress bar untouched.
        if (sending || client == null) {
            return;
        }
        sending = true;
        syncWathch.setEnabled(false);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        UteBleConnection connection = client.getUteBleConnection();
        connection.setWatchFaceCustomListener(new WatchFaceCustomListener() {
            @Override
            public void onWatchFaceCustomProgress(int progress) {
                // ButterKnife's unbind in onDestroy nulls progressBar, so progress that arrives
                // after the screen is gone is dropped.
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onWatchFaceCustomStatus(int status) {
                onSendFinished(status);
            }
        });
        // The bitmap is rebuilt from the current background and colour at send time rather than
        // taken from the preview view.
        connection.sendCustomWatchFace(createMergedBitmap(), textColor);
    }

    private void onSendFinished(int status) {
        // A status that arrives with no send pending, or while the activity is finishing, changes
        // nothing; otherwise the button and the bar are reset for the next send.
        if (!sending || isFinishing()) {
            return;
        }
        sending = false;
        syncWathch.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        // Any status other than success or data-too-large gets the CRC-failure message.
        int msg = status == UteBleConnection.WATCH_FACE_SEND_SUCCESS ? R.string.send_online_dial_success
                : status == UteBleConnection.WATCH_FACE_DATA_TOO_LARGE ? R.string.send_online_dial_data_too_large
                : R.string.send_online_dial_crc_fail;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SELECT_PIC || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A picture that fails to open or decode leaves the previous background and preview as
        // they were.
        Bitmap picked = decode(data.getData());
        if (picked != null) {
            background = picked;
            showPreview();
        }
    }

    private Bitmap decode(Uri uri) {
        // try-with-resources closes the stream; openInputStream can return null, which is reported
        // as no bitmap.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbinder stays null when onCreate finished early without a face, so there is nothing to
        // unbind.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
