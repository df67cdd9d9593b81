/*
 * Opens the shared app database file VitaManagerCommon.db through the WCDB open helper and keeps
 * its schema in step with CodeConstants.COMMON_DB_VERSION. A fresh file goes through onCreate,
 * which runs each table bean's create statement once. An existing file with a lower stored version
 * goes through onUpgrade, which replays most of those create statements and then applies column
 * changes and table rebuilds gated on the old version number. The helper holds no rows itself;
 * callers get the database from it with getWritableDatabase, and that call triggers whichever
 * callback applies.
 */
package com.draralor.databases;

import android.content.Context;

import com.draralor.bean.device.AlarmSettingTable;
import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.device.DontDisturbModeTable;
import com.draralor.bean.device.DynamicAutoNibpHeartTempSettingTable;
import com.draralor.bean.device.DynamicHeartSettingTable;
import com.draralor.bean.device.DynamicSpo2SettingTable;
import com.draralor.bean.device.MouseOnOffSettingTable;
import com.draralor.bean.device.SitLongTipsTable;
import com.draralor.bean.device.StepSettingTable;
import com.draralor.bean.drug.TotalMedicineTable;
import com.draralor.bean.evaluation.EvaluationTable;
import com.draralor.bean.file.UploadFileBean;
import com.draralor.bean.measure.BodyTempUploadTable;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.DynamicSpo2UploadTable;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.sleep.SleepUploadTable;
import com.draralor.bean.sport.SportDetailDataTable;
import com.draralor.bean.sport.SportMainUploadTable;
import com.draralor.phone.CodeConstants;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class CSCommonAppWCDBHelper extends SQLiteOpenHelper {

    private Context context;

    public CSCommonAppWCDBHelper(Context context) {
        // The version argument decides which callback fires. If no file exists, onCreate runs; if
        // the file's stored version is below COMMON_DB_VERSION, onUpgrade runs with that stored
        // value as oldVersion. The two null arguments leave the cursor factory and error handler
        // to the library.
        super(context, "VitaManagerCommon.db", null, CodeConstants.COMMON_DB_VERSION, null);
        this.context = context;
    }

    /**
     * Builds the full current schema in one pass. onUpgrade's version-gated steps never run on a
     * new file, so each create statement here must already contain every column those steps add,
     * or new and upgraded installs would end up with different tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 用药信息表
        String createTotalMedicineTableSql = new com.draralor.bean.drug.TotalMedicineTable().getTableCreateSql();
        // None of these execSQL calls is inside a try, so a failing statement throws out of
        // onCreate and the open fails.
        db.execSQL(createTotalMedicineTableSql);

        // 自我评测表
        String createEvaluationTableSql = new com.draralor.bean.evaluation.EvaluationTable().getTableCreateSql();
        db.execSQL(createEvaluationTableSql);

        // 测量记录表
        String createMeasureUploadTableSql = new MeasureUploadTable().getTableCreateSql();
        db.execSQL(createMeasureUploadTableSql);

        // 坐立辅助Tips表
        String createSitLongTipsTableSql = new SitLongTipsTable().getTableCreateSql();
        db.execSQL(createSitLongTipsTableSql);

        // 告警设置表
        String createAlarmSettingTableSql = new AlarmSettingTable().getTableCreateSql();
        db.execSQL(createAlarmSettingTableSql);

        // 电量及步数同步记录表
        String createBatteryAndStepUploadTableSql = new BatteryAndStepUploadTable().getTableCreateSql();
        db.execSQL(createBatteryAndStepUploadTableSql);

        // 动态心率开关
        String createDynamicHeartSettingTableSql = new DynamicHeartSettingTable().getTableCreateSql();
        db.execSQL(createDynamicHeartSettingTableSql);

        // 上传文件记录
        String createUploadFileTableSql = new UploadFileBean().getTableCreateSql();
        db.execSQL(createUploadFileTableSql);

        // 温度
        String createBodyTempUploadTableSql = new BodyTempUploadTable().getTableCreateSql();
        db.execSQL(createBodyTempUploadTableSql);

        // 动态心率
        String createDynamicHrUploadTableSql = new DynamicHrUploadTable().getTableCreateSql();
        db.execSQL(createDynamicHrUploadTableSql);

        String createSleepUploadTableSql = new SleepUploadTable().getTableCreateSql();
        db.execSQL(createSleepUploadTableSql);

        String createSportMainUploadTableSql = new SportMainUploadTable().getTableCreateSql();
        db.execSQL(createSportMainUploadTableSql);

        String createSportDetailDataTableSql = new SportDetailDataTable().getTableCreateSql();
        db.execSQL(createSportDetailDataTableSql);

        // 动态血氧开关
        String createDynamicSpo2SettingTableSql = new DynamicSpo2SettingTable().getTableCreateSql();
        db.execSQL(createDynamicSpo2SettingTableSql);

        // 勿扰模式开关
        String createDontDisturbModeTableSql = new DontDisturbModeTable().getTableCreateSql();
        db.execSQL(createDontDisturbModeTableSql);

        // 自动测量开关
        String createDynamicAutoNibpHeartTempSettingTableSql = new DynamicAutoNibpHeartTempSettingTable().getTableCreateSql();
        db.execSQL(createDynamicAutoNibpHeartTempSettingTableSql);

        // 动态血氧记录表
        String createDynamicSpo2UploadTableSql = new DynamicSpo2UploadTable().getTableCreateSql();
        db.execSQL(createDynamicSpo2UploadTableSql);

        // 离线手动趴下开关
        String createMouseOnOffSettingTableSql = new MouseOnOffSettingTable().getTableCreateSql();
        db.execSQL(createMouseOnOffSettingTableSql);

        //方案设置
        String createStepSettingTableSql = new StepSettingTable().getTableCreateSql();
        db.execSQL(createStepSettingTableSql);

    }

    /**
     * Runs for any stored version below the current one, whatever the gap. Unconditional create
     * statements run first so tables added in later versions exist. Each `oldVersion < N` block
     * then applies the change tied to version N, so an install that skipped several versions gets
     * every missed step in one call. Example: oldVersion 15 skips the <2, <3, <7, <8, <12, <13 and
     * <15 blocks and runs the <16 through <23 ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 用药信息表
        String createTotalMedicineTableSql = new com.draralor.bean.drug.TotalMedicineTable().getTableCreateSql();
        // These create statements run against a database that may already hold the table, and they
        // are not in a try. They must therefore succeed when the table exists, or the whole
        // upgrade throws.
        db.execSQL(createTotalMedicineTableSql);

        // 自我评测表
        String createEvaluationTableSql = new com.draralor.bean.evaluation.EvaluationTable().getTableCreateSql();
        db.execSQL(createEvaluationTableSql);

        // 测量记录表
        String createMeasureUploadTableSql = new MeasureUploadTable().getTableCreateSql();
        db.execSQL(createMeasureUploadTableSql);

        // 坐立辅助Tips表
        String createSitLongTipsTableSql = new SitLongTipsTable().getTableCreateSql();
        db.execSQL(createSitLongTipsTableSql);

        // 告警设置表
        String createAlarmSettingTableSql = new AlarmSettingTable().getTableCreateSql();
        db.execSQL(createAlarmSettingTableSql);

        // 电量及步数同步记录表
        String createBatteryAndStepUploadTableSql = new BatteryAndStepUploadTable().getTableCreateSql();
        db.execSQL(createBatteryAndStepUploadTableSql);

        // 动态心率开关
        String createDynamicHeartSettingTableSql = new DynamicHeartSettingTable().getTableCreateSql();
        db.execSQL(createDynamicHeartSettingTableSql);

        // Blocks are checked one by one rather than chained, so their order in the source sets the
        // execution order, not their version numbers; the <19 step, for example, runs before the
        // <12 one.
        if (oldVersion < 2) {
            // A failure here is printed and the upgrade moves on to the next block instead of
            // aborting.
            try {
                String insertMeasureModeSql = MeasureUploadTable.INSERT_MEASURE_MODE_SQL;
                db.execSQL(insertMeasureModeSql);
                String insertMeasureWaySql = MeasureUploadTable.INSERT_MEASURE_WAY_SQL;
                db.execSQL(insertMeasureWaySql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // From here on, most blocks catch and discard exceptions silently, so a failed step leaves
        // nothing in the log.
        if (oldVersion < 3) {
            try {
                String insertBodyHeatSql = MeasureUploadTable.INSERT_BODY_HEAT_SQL;
                db.execSQL(insertBodyHeatSql);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 19) {
            try {
                String insertDrinkIndexSql = MeasureUploadTable.INSERT_DRINK_INDEX_SQL;
                db.execSQL(insertDrinkIndexSql);
            } catch (Exception e) {
            }
        }

        if (oldVersion < 12) {
            try {
                String insertDrinkIndexSql = BatteryAndStepUploadTable.INSERT_PID_SQL;
                db.execSQL(insertDrinkIndexSql);
            } catch (Exception e) {
            }
        }

        // 上传文件记录
        String createUploadFileTableSql = new UploadFileBean().getTableCreateSql();
        // The create runs before the <13 statements, so they act on a table that exists even on an
        // install that never had it.
        db.execSQL(createUploadFileTableSql);
        if (oldVersion < 13) {
            try {
                // All five statements share one try, so if one throws, the rest of this block is
                // skipped.
                String insertAppKeySql = UploadFileBean.INSERT_APPKEY_SQL;
                db.execSQL(insertAppKeySql);
                String insertSnSql = UploadFileBean.INSERT_SN_SQL;
                db.execSQL(insertSnSql);
                String insertDataSourceSql = UploadFileBean.INSERT_DATA_SOURCE_SQL;
                db.execSQL(insertDataSourceSql);
                String insertATypeSql = UploadFileBean.INSERT_ATYPE_SQL;
                db.execSQL(insertATypeSql);
                String insertFileIdSql = UploadFileBean.INSERT_FILE_ID_SQL;
                db.execSQL(insertFileIdSql);
            } catch (Exception e) {
            }
        }

        // 温度记录表
        String createBodyTempUploadTableSql = new BodyTempUploadTable().getTableCreateSql();
        db.execSQL(createBodyTempUploadTableSql);
        if (oldVersion < 7) {
            try {
                // The DEFAULT clause gives rows that already exist an empty string in the new
                // column.
                db.execSQL("ALTER TABLE `BodyTempUploadTable` ADD `appkey` TEXT  default '';");
            } catch (Exception e) {
            }
        }
        // The sn and imei columns are added in separate try blocks, so a failure on one does not
        // skip the other.
        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE `BodyTempUploadTable` ADD `sn` TEXT  default '';");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE `BodyTempUploadTable` ADD `imei` TEXT  default '';");
            } catch (Exception e) {
            }
        }

        // 动态心率记录表
        String createDynamicHrUploadTableSql = new DynamicHrUploadTable().getTableCreateSql();
        db.execSQL(createDynamicHrUploadTableSql);

        // 睡眠记录
        String createSleepUploadTableSql = new SleepUploadTable().getTableCreateSql();
        db.execSQL(createSleepUploadTableSql);

        // 运动记录
        String createSportMainUploadTableSql = new SportMainUploadTable().getTableCreateSql();
        db.execSQL(createSportMainUploadTableSql);
        // 运动详情
        String createSportDetailDataTableSql = new SportDetailDataTable().getTableCreateSql();
        db.execSQL(createSportDetailDataTableSql);


        // 动态血氧开关
        String createDynamicSpo2SettingTableSql = new DynamicSpo2SettingTable().getTableCreateSql();
        db.execSQL(createDynamicSpo2SettingTableSql);

        // 勿扰模式开关
        String createDontDisturbModeTableSql = new DontDisturbModeTable().getTableCreateSql();
        db.execSQL(createDontDisturbModeTableSql);

        // 动态血氧记录表
        String createDynamicSpo2UploadTableSql = new DynamicSpo2UploadTable().getTableCreateSql();
        db.execSQL(createDynamicSpo2UploadTableSql);

        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE `BodyTempUploadTable` ADD `imei` TEXT  default '';");
            } catch (Exception e) {
            }
        }

        if (oldVersion < 15) {
            try {
                db.execSQL(SportMainUploadTable.INSERT_CALORIES_SQL);
                db.execSQL(SportMainUploadTable.INSERT_DISTANCE_SQL);
            } catch (Exception e) {
            }
        }
        // Each version-16 change has its own try, so one failing table does not stop the other
        // three.
        if (oldVersion < 16) {
            try {
                db.execSQL(BatteryAndStepUploadTable.INSERT_SN_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 16) {
            try {
                db.execSQL(DynamicHrUploadTable.INSERT_DNAME_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 16) {
            try {
                db.execSQL(DynamicSpo2UploadTable.INSERT_DNAME_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 16) {
            try {
                db.execSQL(SportDetailDataTable.INSERT_SPORT_ID_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This create is not in a try. For oldVersion below 17 the table is created here, then
        // removed and rebuilt by the <20 block below.
        if (oldVersion < 17) {
            String createDynamicAutoNibpHeartTempSettingTableSql = new DynamicAutoNibpHeartTempSettingTable().getTableCreateSql();
            db.execSQL(createDynamicAutoNibpHeartTempSettingTableSql);
        }

        if (oldVersion < 18) {
            try {
                db.execSQL(new MeasureUploadTable().INSERT_TEMPERATURE_SQL);
                db.execSQL(new MeasureUploadTable().INSERT_BODY_TEMP_SQL);
                db.execSQL(new MeasureUploadTable().INSERT_RESPIRATORY_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 自动测量开关 删除后重建表
        if (oldVersion < 20) {
            try {
                // The delete and the create share one try, so the create runs only if the delete
                // statement succeeds.
                String string = new DynamicAutoNibpHeartTempSettingTable().DELETE_TABLE_SQL;
                db.execSQL(string);
                String createDynamicAutoNibpHeartTempSettingTableSql = new DynamicAutoNibpHeartTempSettingTable().getTableCreateSql();
                db.execSQL(createDynamicAutoNibpHeartTempSettingTableSql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 离线手动趴下开关
        String createMouseOnOffSettingTableSql = new MouseOnOffSettingTable().getTableCreateSql();
        // Created unconditionally and outside a try, like the other replayed creates.
        db.execSQL(createMouseOnOffSettingTableSql);

        // 测量记录表添加字段
        if (oldVersion < 21) {
            try {
                db.execSQL(new MeasureUploadTable().INSERT_TEMP_TYPE_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 22) {
            try {
                // Unlike most creates here, this one is gated on the version and wrapped in a try,
                // so a failure is only printed.
                String createStepSettingTableSql = new StepSettingTable().getTableCreateSql();
                db.execSQL(createStepSettingTableSql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 综合自动测量开关
        if (oldVersion < 23) {
            try {
                // Runs after the <20 rebuild, so for old versions below 20 it acts on the freshly
                // recreated table.
                db.execSQL(DynamicAutoNibpHeartTempSettingTable.INSERT_TYPE_SQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
