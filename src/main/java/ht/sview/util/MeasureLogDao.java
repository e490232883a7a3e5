/*
 * Stores body-measurement section records in the DressMeasureLog SQLite table and reads them back
 * as SectionSaveInfoListItem objects. One process-wide instance is built lazily around a
 * SviewDatabaseHelper. Each data method reaches the table through getInstance().openDatabase(),
 * which shares a single writable database among callers by counting opens. Rows are matched by
 * netID for delete and update, and by modelname for queries.
 */
package ht.sview.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.SectionSaveInfoListItem;
import ht.sview.db.SviewDatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MeasureLogDao {

	/**
	 * Lazily created single instance; init sets it only once.
	 */
	private static MeasureLogDao instance;
	/**
	 * Set together with instance in init and used by openDatabase to obtain the writable database.
	 */
	private static SviewDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Holds the cursor from the most recent queryByModelName call, replaced on each query and
	 * exposed through getCursor.
	 */
	Cursor cursor;

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. Example: two overlapping users
	 * open (count 1, then 2); the first close leaves 1 and keeps the handle; the second close
	 * reaches 0 and closes it.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	/**
	 * The first call wins: any later call, whatever helper it passes, leaves dbHelper and instance
	 * unchanged.
	 */
	public synchronized static void init(SviewDatabaseHelper helper) {
		if (instance == null) {
			dbHelper = helper;
			instance = new MeasureLogDao();
		}
	}

	/**
	 * Builds a default helper from the application instance with the helper's own name and
	 * version, so callers may skip init.
	 */
	public synchronized static MeasureLogDao getInstance() {
		if (instance == null) {
			init(new SviewDatabaseHelper(SApplication.getInstance(),
					SviewDatabaseHelper.DATABASE_NAME, null, SviewDatabaseHelper.DATABASE_VERSION));
		}
		return instance;
	}

	/**
	 * Only the call that moves the count from 0 to 1 fetches the database; later callers get the
	 * same object until the last close.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (openCount.incrementAndGet() == 1) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Must pair with one earlier openDatabase; only the call that brings the count back to 0
	 * closes the handle.
	 */
	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			database.close();
		}
	}

	/**
	 * 插入一条量体记录
	 */
	public void insertItem(SectionSaveInfoListItem sectionItem) {
		// A null item is skipped without touching the database; the item's id is stored as netID,
		// the key deleteItem and updateItem match on.
		if (sectionItem != null) {
			ContentValues values = new ContentValues();
			values.put("modelname", sectionItem.getModelName());
			values.put("netID", sectionItem.getId());
			values.put("sectionName", sectionItem.getSectionName());
			values.put("sectionCircumference",
					sectionItem.getSectionCircumference());
			values.put("sectionWidth", sectionItem.getSectionWidth());
			values.put("sectionLength", sectionItem.getSectionLength());
			values.put("position", sectionItem.getPosition());
			// SQLiteDatabase.insert returns the new row ID or -1 on failure; that result is not
			// checked here.
			getInstance().openDatabase().insert("DressMeasureLog", null, values);
			// Runs only when sectionItem was inserted, so it always matches the open above.
			getInstance().closeDatabase();
		}
	}

	public void deleteItem(SectionSaveInfoListItem item) {
		// item must not be null, since getId is called on it directly.
		String ID = item.getId();
		// Removes every row with this netID, so all duplicates for that id go at once; the success
		// message follows without checking how many rows matched.
		getInstance().openDatabase().execSQL(
				"delete from  DressMeasureLog where netID = ?", new Object[] { ID });
		UIHelper.showMacroMessage(SApplication.getAppContext(), SApplication
				.getAppContext().getString(R.string.myfile_delete_success));
	}


	/**
	 * Returns every row with exactly this model name, as a new list that is empty when nothing
	 * matches; each column is read as a string by name.
	 */
	public ArrayList<SectionSaveInfoListItem> queryByModelName(String modelName) {
		cursor = getInstance().openDatabase().rawQuery(
				"select * from DressMeasureLog where modelname=?",
				new String[] { modelName });
		ArrayList<SectionSaveInfoListItem> infos = new ArrayList<SectionSaveInfoListItem>();
		while (cursor.moveToNext()) {
			SectionSaveInfoListItem info = new SectionSaveInfoListItem(
					cursor.getString(cursor.getColumnIndex("modelname")),
					cursor.getString(cursor.getColumnIndex("netID")),
					cursor.getString(cursor.getColumnIndex("sectionName")),
					cursor.getString(cursor
							.getColumnIndex("sectionCircumference")),
					cursor.getString(cursor.getColumnIndex("sectionWidth")),
					cursor.getString(cursor.getColumnIndex("sectionLength")),
					cursor.getString(cursor.getColumnIndex("position")));
			infos.add(info);
		}
		return infos;
	}

	public void updateItem(SectionSaveInfoListItem item) {
		// Only name, measurements and position are rewritten; modelname and netID stay as stored,
		// and every row with the item's netID is updated.
		ContentValues values = new ContentValues();
		values.put("sectionName", item.getSectionName());
		values.put("sectionCircumference", item.getSectionCircumference());
		values.put("sectionWidth", item.getSectionWidth());
		values.put("sectionLength", item.getSectionLength());
		values.put("position", item.getPosition());
		getInstance().openDatabase()
				.update("DressMeasureLog", values, " netID=?",
						new String[] { item.getId() });
		getInstance().closeDatabase();
	}

}
