/*
 * Owns the shared SDK database file "R1SdkCommon.db". On first open it runs each model's
 * table-creation statement, and on a version change it runs the same six statements again. The
 * version number comes from Constants.DEFAULT_VALUE, and a change in that value is what makes
 * SQLiteOpenHelper call onUpgrade instead of onCreate. The context kept at construction is reused
 * by onDelete to locate the file for removal.
 */
package com.draralor.database;

import android.content.Context;

import com.draralor.Constants;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.network.download.dao.CSDownloadEntity;
import com.draralor.network.upload.bean.UploadChunkRecord;
import com.draralor.utils.notify.bean.NotifyTable;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class CSCommonSDKWCDBHelper extends SQLiteOpenHelper {
    /**
     * Kept so onDelete can resolve the database file's path after construction.
     */
    private Context mContext;

    private static final String DEFAULT_NAME = "R1SdkCommon.db";

    public CSCommonSDKWCDBHelper(Context context) {
        super(context, DEFAULT_NAME, null, Constants.DEFAULT_VALUE.intValue(), null);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The six tables are created in this order. A model added here should also be added to
        // onUpgrade so that upgraded installs get it too.
        db.execSQL(new CSDownloadEntity().getTableCreateSql());
        db.execSQL(new UploadChunkRecord().getTableCreateSql());
        db.execSQL(new ZFDynamicHrAndStepBeanResponse().getTableCreateSql());
        db.execSQL(new DrinkReport().getTableCreateSql());
        db.execSQL(new NotifyTable().getTableCreateSql());
        db.execSQL(new CSMeasureData().getTableCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL(new CSDownloadEntity().getTableCreateSql());
        sqLiteDatabase.execSQL(new UploadChunkRecord().getTableCreateSql());
        sqLiteDatabase.execSQL(new ZFDynamicHrAndStepBeanResponse().getTableCreateSql());
        sqLiteDatabase.execSQL(new DrinkReport().getTableCreateSql());
        sqLiteDatabase.execSQL(new NotifyTable().getTableCreateSql());
        sqLiteDatabase.execSQL(new CSMeasureData().getTableCreateSql());

    }

    public boolean onDelete() {
        // Resolves the file in the app's database directory and returns whether deleting it
        // succeeded.
        return SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(DEFAULT_NAME));
    }
}
