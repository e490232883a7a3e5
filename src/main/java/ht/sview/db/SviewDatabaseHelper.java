/*
 * SQLiteOpenHelper that builds the application's tables when the database is first created and
 * rebuilds some of them when the version changes. onCreate runs the seven statements built by
 * buildCreateStatements. onUpgrade, whatever the old and new version numbers, drops and recreates
 * UploadFileLog and LocalModel, losing their rows. It then creates DressMeasureLog only if it is
 * missing, so existing measurements survive. sharedTab, user, ShareModel and DownLoadFileLog are
 * not touched by an upgrade.
 */
package ht.sview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ht.svbase.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SviewDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "sview.db";
    /**
     * For callers to pass to the constructor. When this value is higher than the version stored in
     * the file, SQLiteOpenHelper calls onUpgrade.
     */
    public static final int DATABASE_VERSION = 6;
    private static final String USER_TABLE = "user";

    /**
     * Replaced with a new list every time buildCreateStatements runs.
     */
    List<String> statements;

    /**
     * Uses "if not exists", so the same statement works both on first creation and during an
     * upgrade where the table already exists.
     */
    private String createDressMeasureTable = "create table if not exists  DressMeasureLog ('netID' varchar(256) primary key , 'sectionName' varchar(256) NOT NULL, 'sectionCircumference' varchar(256), 'modelname' TEXT NOT NULL, 'sectionWidth' varchar(256), 'sectionLength' varchar(256), 'position' varchar(256))";
    /**
     * Has no "if not exists" clause, so it can run only where LocalModel is absent: on creation,
     * or right after the drop in onUpgrade.
     */
    private String createLocalModelTable = "create table LocalModel('id' INTEGER primary key autoincrement,'modelName' varchar(256),'modelID' varchar(256),'nickName' varchar(256),'modelSize' varchar(256),'type' BOOL,'createTime' varchar(256), modelPath varchar(256),userid INTEGER)";

    public SviewDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file has no version yet, and runs
        // it inside a transaction, so one failing statement rolls the whole creation back.
        statements = buildCreateStatements();
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.Debug("\u6210\u529f\u66f4\u65b0\u6570\u636e\u5e93");
        // Runs on every upgrade, so all upload-log rows are discarded.
        db.execSQL("drop table if exists UploadFileLog");
        db.execSQL("create table UploadFileLog('netID' INTEGER primary key autoincrement,'modelId' INTEGER,'userId' varchar(256),'uploadTime' varchar(256))");
        db.execSQL("drop table if exists LocalModel");
        db.execSQL(createLocalModelTable);
        // Creates the table only when it is missing, which leaves existing rows in place.
        db.execSQL(createDressMeasureTable);
    }




    /**
     * 获取sql语句
     */
    private List<String> buildCreateStatements() {

        // Seven statements in total. None refers to another table, so their order carries no
        // dependency.
        statements = new ArrayList<String>();
        // 创建SharedTable语句
        statements.add("create table sharedTab('netID' INTEGER primary key autoincrement, 'sharedId',INTEGER)");
        // 创建UserTable语句
        statements.add("CREATE TABLE 'user' ('netID' INTEGER primary key autoincrement, 'userId' INTEGER, 'createDate' LONG);");
        //创建上传信息表
        statements.add("create table if not exists UploadFileLog('netID' INTEGER primary key autoincrement,'modelId' INTEGER,'userId' varchar(256),'uploadTime' varchar(256))");
        //分享模型信息表
        statements.add("create table if not exists ShareModel('netID' INTEGER primary key autoincrement,'imgUrl' varchar(256),'modelName' varchar(256),'modelSize' varchar(256),'des' varchar(768),'title' varchar(256),'shareTime' varchar(256),'shareid' varchar(256))");
        //创建下载文件记录表
        statements.add("create table if not exists DownLoadFileLog('netID' INTEGER primary key autoincrement,'downloadid' varchar(256),'imgurl' varchar(256),'name' varchar(256),'size' varchar(768),'type' varchar(256),'desc' varchar(256),'downfileurl' varchar(256),'downloadtime' varchar(256),'filesavepath' varchar(256))");
        //  创建本地模型表
        statements.add(createLocalModelTable);
        // 保存裁片
        statements.add(createDressMeasureTable);

        return statements;
    }
}
