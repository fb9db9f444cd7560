/*
 * Holds the app's single SQLite database and every schema and file operation on it. onCreate drops
 * and rebuilds each table named in ITable.Tables from that table object's column map, then adds
 * indexes. onUpgrade steps an older schema forward by running each numbered dbUpgradeN between the
 * old and new version, in ascending order. Generic insert, update, delete and query helpers take
 * ITable objects or table names. Backup and restore methods copy the database file to and from
 * folders on external storage, or under the data directory when storage isn't mounted, keeping
 * timed backups and company-named backups in separate folders.
 */
package com.android.reptime.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogPriceCode;
import com.android.reptime.tblObjects.CatalogPriceStructure;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerNumber;
import com.android.reptime.tblObjects.CustomerSalesperson;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.DeletedOrderDetail;
import com.android.reptime.tblObjects.DeletedOrders;
import com.android.reptime.tblObjects.Division;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;
import com.android.reptime.tblObjects.ManufacturerTerms;
import com.android.reptime.tblObjects.Options;
import com.android.reptime.tblObjects.OrderCode;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.ReportOrderDetails;
import com.android.reptime.tblObjects.ReportOrders;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.tblObjects.SalespersonManufacturer;
import com.android.reptime.tblObjects.Season;
import com.android.reptime.tblObjects.ShipAccount;
import com.android.reptime.tblObjects.ShipVia;
import com.android.reptime.tblObjects.WishList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

public class SQLiteHandler extends SQLiteOpenHelper {
	
	/**
	 * SQLiteOpenHelper compares this with the user_version stored in the file and calls onUpgrade
	 * when the file is older. Raising it to N runs dbUpgradeN only if onUpgrade gains a matching
	 * runUpdateMethod line for N.
	 */
	private static final int DATABASE_VERSION = 84;
	/**
	 * File name under the app's database path. Every backup, restore and swap method reads or
	 * overwrites this one file.
	 */
	private static final String DATABASE_NAME = "MktTimeDB";
	/**
	 * Company backups are named with this prefix, an underscore and the company name, giving
	 * MktTimeDB_<name>.db.
	 */
	private static final String DATABASE_COMPANY_NAME_PREFIX = "MktTimeDB";
	/**
	 * Timed backups are named with this prefix, the current millisecond time and the extension,
	 * giving MktTimeDB_BackUp<millis>.db.
	 */
	private static final String DATABASE_NAME_BACKUP_PREFIX = "MktTimeDB_BackUp";
	private static final String DATABASE_NAME_BACKUP_EXTENSION = ".db";

	/**
	 * backupDB prunes the folder before writing the new file, so up to this count plus one timed
	 * backups can remain afterward. With 10 files present nothing is deleted, and the new backup
	 * makes 11.
	 */
	private static final int MAX_NUMBER_OF_BACKUPS = 10;
	
	/**
	 * Set from ITable.Tables in the constructor. It drives both the drop-and-create loop in
	 * onCreate and the full drop loop in onUpgrade.
	 */
	private String[] TableNames;
	
	private Context appContext;
	/**
	 * Shared handler created on the first getInstance call. It keeps the Context from that first
	 * call for its whole life.
	 */
	private static SQLiteHandler mInstance;

	/**
	 * Both folder names are appended to the external storage root, or to the data directory plus
	 * package name when storage isn't mounted.
	 */
	private String DATABASE_BACKUP_LOCATION = "/MktTime_BackUp/";
	private String DATABASE_COMPANY_BACKUP_LOCATION = "/MktTime_CompanyBackUp/";

	// Creates Table Script
	public static String createTableString(String tableName, HashMap<String, String> tableColumns, String primaryKey) {
		// Builds the statement with the key first as an INTEGER AUTOINCREMENT primary key, then
		// each other column with its type. The key is skipped inside the loop so it isn't declared
		// twice. Column order follows HashMap iteration. Example: map {RecordID: INTEGER, Name:
		// TEXT} with key RecordID gives "CREATE TABLE T (RecordID INTEGER PRIMARY KEY
		// AUTOINCREMENT , Name TEXT)".
		StringBuilder createScript = new StringBuilder();
		createScript.append("CREATE TABLE ").append(tableName).append(" (").append(primaryKey).append(" INTEGER PRIMARY KEY AUTOINCREMENT ");
		for (String colName : tableColumns.keySet()) {
			
			if (!colName.equals(primaryKey)) {
				createScript.append(", ").append(colName).append(" ").append(tableColumns.get(colName));
			}
			
		}
		
		
		createScript.append(")");
		return createScript.toString();
	}

	public static SQLiteHandler getInstance(Context ctx) {

		// Any Context passed on later calls is ignored once the instance exists.
		if (mInstance == null) {
			mInstance = new SQLiteHandler(ctx);
		}

		return mInstance;

	}


	/**
	 * No database is opened here. SQLiteOpenHelper opens the file lazily on the first
	 * getReadableDatabase or getWritableDatabase call, and that is when onCreate or onUpgrade
	 * runs.
	 */
	public SQLiteHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
		TableNames = ITable.Tables;
		
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Sets the locale that SQLite's LOCALIZED collator uses on this connection.
		db.setLocale(Locale.US);
		// Each table is dropped, then created, in its own try block. A failure is logged and the
		// loop moves on, so one bad table class doesn't stop the rest from being built.
		for (String tblName : TableNames) {
			
			try{
				String sql = "DROP TABLE IF EXISTS " + tblName;
				execSQL(db, sql);
			} catch (Exception e){
				RTLogger.wtf("SQLiteHandler", "Error dropping table");
				RTLogger.e("SQLiteHandler", "Could not drop table", e);
			}
			

			try {
				// Looks the name up in AbstractTable's class map and instantiates it reflectively
				// to read its columns and key. A name missing from the map yields null, and the
				// resulting exception lands in the catch below.
				ITable tbl = (ITable) AbstractTable.getTableClassMap().get(tblName).newInstance();
				
				RTLogger.d("SQLiteHandler", SQLiteHandler.createTableString(tblName, tbl.getColumnNames(), tbl.getPrimaryKeyColumnName()));
				execSQL(db, SQLiteHandler.createTableString(tblName, tbl.getColumnNames(), tbl.getPrimaryKeyColumnName()));
			} catch (Exception e) {
				RTLogger.e("SQLiteHandler", "Could not create table " + tblName, e);
			}

		}
		
		// Runs after all tables exist, since each index needs its table. Every statement uses IF
		// NOT EXISTS.
		createIndexes(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Each dbUpgradeN call below overwrites this flag, so only the last step that runs decides
		// it. Every step shown returns false, so a rebuild happens through the oldVersion < 60
		// check.
		boolean recreateDB = false;
		if (oldVersion < 60){
			recreateDB = true;
		}
		// Example: upgrading from 70 to 84 runs steps 71 through 84 in order. Steps 61 to 70 are
		// skipped because runUpdateMethod needs the step number above oldVersion.
		if (runUpdateMethod(oldVersion, newVersion, 61))
			recreateDB = dbUpgrade61(db);
		if (runUpdateMethod(oldVersion, newVersion, 62))
			recreateDB = dbUpgrade62(db);
		if (runUpdateMethod(oldVersion, newVersion, 63))
			recreateDB = dbUpgrade63(db);
		if (runUpdateMethod(oldVersion, newVersion, 64))
			recreateDB = dbUpgrade64(db);
		if (runUpdateMethod(oldVersion, newVersion, 65))
			recreateDB = dbUpgrade65(db);
		if (runUpdateMethod(oldVersion, newVersion, 66))
			recreateDB = dbUpgrade66(db);
		if (runUpdateMethod(oldVersion, newVersion, 67))
			recreateDB = dbUpgrade67(db);
		if (runUpdateMethod(oldVersion, newVersion, 68))
			recreateDB = dbUpgrade68(db);
		if (runUpdateMethod(oldVersion, newVersion, 69))
			recreateDB = dbUpgrade69(db);
		if (runUpdateMethod(oldVersion, newVersion, 70))
			recreateDB = dbUpgrade70(db);
		if (runUpdateMethod(oldVersion, newVersion, 71))
			recreateDB = dbUpgrade71(db);
		if (runUpdateMethod(oldVersion, newVersion, 72))
			recreateDB = dbUpgrade72(db);
		if (runUpdateMethod(oldVersion, newVersion, 73))
			recreateDB = dbUpgrade73(db);
		if (runUpdateMethod(oldVersion, newVersion, 74))
			recreateDB = dbUpgrade74(db);
		if (runUpdateMethod(oldVersion, newVersion, 75))
			recreateDB = dbUpgrade75(db);
		if (runUpdateMethod(oldVersion, newVersion, 76))
			recreateDB = dbUpgrade76(db);
		if (runUpdateMethod(oldVersion, newVersion, 77))
			recreateDB = dbUpgrade77(db);
		if (runUpdateMethod(oldVersion, newVersion, 78))
			recreateDB = dbUpgrade78(db);
		if (runUpdateMethod(oldVersion, newVersion, 79))
			recreateDB = dbUpgrade79(db);
		if (runUpdateMethod(oldVersion, newVersion, 80))
			recreateDB = dbUpgrade80(db);
		if (runUpdateMethod(oldVersion, newVersion, 81))
			recreateDB = dbUpgrade81(db);
		if (runUpdateMethod(oldVersion, newVersion, 82))
			recreateDB = dbUpgrade82(db);
		if (runUpdateMethod(oldVersion, newVersion, 83))
			recreateDB = dbUpgrade83(db);
		if (runUpdateMethod(oldVersion, newVersion, 84))
			recreateDB = dbUpgrade84(db);
		
		// Tries to save a timed copy of the file before dropping anything. An IOException is only
		// logged and the rebuild goes ahead. Then every table is dropped and onCreate recreates
		// the full schema empty.
		if(recreateDB || oldVersion < 60){
			try {
				backupDB(appContext);
			} catch (IOException e) {
				RTLogger.e(getClass(), "Error backing up database before recreating database", e);
			}
        	// Uses the db handed to onUpgrade rather than getWritableDatabase. The helper is still
        	// opening the database at this point, and requesting it again from inside the callback
        	// is rejected.
        	for (String tblName : TableNames) {
        		String sql = "DROP TABLE IF EXISTS " + tblName;
        		execSQL(db, sql);
        	}
			onCreate(db);
		}


	}
	
	/**
	 * True only when oldVersion < updateNumber <= newVersion. Example: old 82, new 84 gives true
	 * for 83 and 84 and false for 82.
	 */
	private boolean runUpdateMethod(int oldVersion, int newVerison, int updateNumber){
		if (oldVersion >= newVerison) return false;
		if (updateNumber > newVerison) return false;
		return updateNumber > oldVersion;
	}

	/**
	 * Inserts through insert(), then writes the new row id into the object's primary-key property
	 * so later update or delete calls reach that row. On -1 the object's key is left as it was.
	 */
	public long addToITableAndUpdatePrimaryKey(ITable obj) throws SQLiteException {

		ContentValues values = new ContentValues();
		obj.setValues(values, obj);
		long iRetValue = insert(obj);
		if (iRetValue != -1) {
			obj.setProperty(obj.getPrimaryKeyColumnName(), iRetValue);
		} else {
			return -1;
		}
		return iRetValue;
	}

	/**
	 * Accepts null or already-closed cursors, so callers can call it unconditionally.
	 */
	public void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public void closeDB() {
		this.close();
	}

	/**
	 * Must follow startTransaction on the same thread. Marking the transaction successful before
	 * ending it commits; rollbackTransaction ends without the mark, so SQLite rolls back.
	 */
	public void commitTransaction() {
		getWritableDatabase().setTransactionSuccessful();
		getWritableDatabase().endTransaction();
	}
	
	/**
	 * Every statement is IF NOT EXISTS, so this can run again on an existing schema. Index names
	 * are global in a SQLite database, so each name must stay unique across all tables.
	 */
	public void createIndexes(SQLiteDatabase db) {
		
		//Customer Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Customer_CUSTOMER_NAME ON Customer ( CustomerName)");

		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Customer_ORIGINAL_ID ON Customer ( OriginalID)");
		
		//CustomerShip Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CustomerShip_CUSTOMER_NAME ON CustomerShip ( " + CustomerShip.COL_CUSTOMER_NAME + ")");

		//CustomerContact Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CustomerContacts_CUSTOMER_ID ON CustomerContacts ( " + CustomerContact.COL_CUSTOMER_ID + ")");
		
		//CustomerSalesperson Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CustomerSalespeople_CUSTOMER_ID ON CustomerSalespeople ( CustomerID)");
		
		//CustomerTerms Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CustomerTerms_CUSTOMER_ID ON CustomerTerms ( CustomerID)");
		
		//CustomerSalesperson Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CustomerSalespeople_SALESPERSON_ID ON CustomerSalespeople ( SalespersonID)");

		//Manufacturer Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Manufacturer_MANUFACTURER_NAME ON Manufacturer ( ManufacturerName)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Manufacturer_MANUFACTURER_CODE ON Manufacturer ( ManufacturerCode)");
		
		//Catalog Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Catalog_MANUFACTURER_ID ON Catalog ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Catalog_CATALOG_NUMBER ON Catalog ( CatalogNumber)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Catalog_MINIMUM ON Catalog ( Minimum)");

		//CatalogSizeColorStyle Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CatalogSizeColorStyle_CATALOG_NUMBER ON CatalogSizeColorStyle ( CatalogNumber)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CatalogSizeColorStyle_MANUFACTURER_ID ON CatalogSizeColorStyle ( ManufacturerID)");
		
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CatalogSizeColorStyle_CATALOG_ID ON CatalogPriceCode ( " + CatalogPriceCode.COL_CATALOG_ID + ")");
		
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_CatalogPriceStructure_CATALOG_ID ON CatalogPriceStructure ( " + CatalogPriceStructure.COL_CATALOG_ID + ")");
		
		//OrderDetail Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_OrderDetail_ORDER_ID ON OrderDetail ( OrderID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_OrderDetail_ALTERNATE_D ON OrderDetail ( AlternateID)");
		
		//Orders Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Orders_CUSTOMER_ID ON Orders ( CustomerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Orders_MANUFACTURER_ID ON Orders ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Orders_PO ON Orders ( PO)");
		
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Divisions_Division_Name ON Divisions ( DivisionName)");
		
		//ReportOrders Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_MANUFACTURER_ID ON ReportOrders ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_SALESPERSON_ID ON ReportOrders ( Salesperson)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_CUSTOMER_ID ON ReportOrders ( CustomerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ORIGINAL_MANUFACTURER_ID ON ReportOrders ( OriginalManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ORIGINAL_SALESPERSON_ID ON ReportOrders ( OriginalSalespersonID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ORIGINAL_CUSTOMER_ID ON ReportOrders ( OriginalCustomerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ALTERNATE_ID ON ReportOrders ( AlternateID)");
		
		//ReportOrderDetails Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_MANUFACTURER_ID ON ReportOrderDetails ( OriginalManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_SALESPERSON_ID ON ReportOrderDetails ( OriginalSalespersonID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_CATALOG_NUMBER ON ReportOrderDetails ( CatalogNumber)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_ALTERNATE_ID ON ReportOrderDetails ( AlternateID)");
		
		//SalespersonManufacturer Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_SalespersonManufacturers_MANUFACTURER_ID ON SalespersonManufacturers ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_SalespersonManufacturers_SALESPERSON_ID ON SalespersonManufacturers ( SalespersonID)");
		
		//WishList Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_WishList_CATALOG_ID ON WishList ( CatalogID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_WishList_CATALOG_NUMBER ON WishList ( CustomerID)");
		
		//ShipAccount Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ShipAccount_CUSTOMER_ID ON ShipAccount ( CustomerID)");
		
		//Deleted Orders Indexes
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrderDetail_ORDER_ID ON DeletedOrderDetail ( OrderID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrderDetail_ALTERNATE_D ON DeletedOrderDetail ( AlternateID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrders_CUSTOMER_ID ON DeletedOrders ( CustomerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrders_MANUFACTURER_ID ON DeletedOrders ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrders_PO ON DeletedOrders ( PO)");
		
	}

	/**
	 * Checks only that the file is present, without opening it or running create or upgrade.
	 */
	public boolean dbExists(Context context){
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		return dbFile.exists();
	}

	/**
	 * Queries every Catalog row just to read the column names from the cursor. If DefaultShipDate
	 * is missing, Catalog is dropped and rebuilt from the current Catalog columns, which discards
	 * its rows. Dropping a table drops its indexes, so they are added again.
	 */
	private boolean dbUpgrade61(SQLiteDatabase db) {
		Cursor cursor = db.query("Catalog", null, null, null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getColumnIndex("DefaultShipDate") < 0){
			//added new field to Catalog - DefaultShipDate
			execSQL(db, "DROP TABLE IF EXISTS Catalog");
			execSQL(db, SQLiteHandler.createTableString("Catalog", new Catalog().getColumnNames(), "RecordID"));
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Catalog_MANUFACTURER_ID ON Catalog ( ManufacturerID)");
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Catalog_CATALOG_NUMBER ON Catalog ( CatalogNumber)");
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Catalog_MINIMUM ON Catalog ( Minimum)");
		}
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade62(SQLiteDatabase db) {
		Cursor cursor = db.query("Catalog", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		// The existence check lets this step run on a table that already has the column; SQLite
		// rejects ADD COLUMN for a duplicate name.
		if (cursor.getColumnIndex("DefaultCancelDate") < 0){
			sql = "ALTER TABLE Catalog ADD COLUMN DefaultCancelDate TEXT";
			execSQL(db, sql);
		}
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade63(SQLiteDatabase db) {
		Cursor cursor = db.query("Orders", null, null, null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getColumnIndex("OriginalCustomerShipID") < 0){

			execSQL(db, "ALTER TABLE Orders ADD COLUMN OriginalCustomerShipID TEXT");
			// Backfills each order from the ship address whose local RecordID matches
			// Orders.CustomerShipID. Orders with no matching address get NULL.
			execSQL(db, "UPDATE Orders SET OriginalCustomerShipID = (SELECT OriginalID FROM CustomerShip WHERE RecordID = Orders.CustomerShipID)");
		}
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade64(SQLiteDatabase db) {
		Cursor cursor = db.query("Customer", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		if (cursor.getColumnIndex("DivisionName") < 0){
			sql = "ALTER TABLE Customer ADD COLUMN DivisionName TEXT";
			execSQL(db, sql);
		}
		
		// Divisions is dropped and rebuilt on every run of this step, so any stored division rows
		// are discarded.
		sql = "DROP TABLE IF EXISTS Divisions";
		execSQL(db, sql);
		
		execSQL(db, SQLiteHandler.createTableString("Divisions", new Division().getColumnNames(), "RecordID"));
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Divisions_Division_Name ON Divisions ( DivisionName)");
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade65(SQLiteDatabase db) {
		Cursor cursor = db.query("Catalog", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		if (cursor.getColumnIndex("LocalPicturePath") < 0){
			sql = "ALTER TABLE Catalog ADD COLUMN LocalPicturePath TEXT";
			execSQL(db, sql);
		}
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade66(SQLiteDatabase db) {
		Cursor cursor = db.query("Manufacturer", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		if (cursor.getColumnIndex("GlobalID") < 0){
			sql = "ALTER TABLE Manufacturer ADD COLUMN GlobalID TEXT";
			execSQL(db, sql);
		}
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade67(SQLiteDatabase db) {
		Cursor cursor = db.query("Salespeople", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		if (cursor.getColumnIndex("phoneNumber") < 0){

			sql = "ALTER TABLE Salespeople ADD COLUMN phoneNumber TEXT";
			execSQL(db, sql);
		}
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade68(SQLiteDatabase db) {
		Cursor cursor = db.query("Customer", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		if (cursor.getColumnIndex("IsLead") < 0){

			sql = "ALTER TABLE Customer ADD COLUMN IsLead INTEGER";
			execSQL(db, sql);
		}
		closeCursor(cursor);
		return false;
	}

	/**
	 * Same rebuild pattern as Divisions: ShipAccount rows are discarded and the table is recreated
	 * from the current ShipAccount columns with its index.
	 */
	private boolean dbUpgrade69(SQLiteDatabase db) {
		String sql;
		
		sql = "DROP TABLE IF EXISTS ShipAccount";
		execSQL(db, sql);
		
		execSQL(db, SQLiteHandler.createTableString("ShipAccount", new ShipAccount().getColumnNames(), "RecordID"));
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ShipAccount_CUSTOMER_ID ON ShipAccount ( CustomerID)");
		return false;
	}

	private boolean dbUpgrade70(SQLiteDatabase db) {
		Cursor cursor = db.query("Orders", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		if (cursor.getColumnIndex("SentToCust") < 0){

			sql = "ALTER TABLE Orders ADD COLUMN SentToCust TEXT";
			execSQL(db, sql);
		}
		closeCursor(cursor);
		return false;
	}

	/**
	 * Adds ItemNotes without checking, so it expects the column to be absent. dbUpgrade72 calls it
	 * only after confirming that.
	 */
	private boolean dbUpgrade71(SQLiteDatabase db) {
		Cursor cursor = db.query("OrderDetail", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;

		sql = "ALTER TABLE OrderDetail ADD COLUMN ItemNotes TEXT";
		execSQL(db, sql);
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade72(SQLiteDatabase db) {
	
		Cursor cursor = db.rawQuery("PRAGMA table_info(OrderDetail)", null);
		
		boolean itemNotesExists = false;
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			if (name.equals("ItemNotes")) {
				itemNotesExists = true;
				break;
			}
		}
		
		closeCursor(cursor);
		
		if(!itemNotesExists){
			return dbUpgrade71(db);
		}
		
		return false;
	}

	/**
	 * Three unguarded ADD COLUMN statements across Orders, Customer and CustomerShip. Each expects
	 * its column to be absent.
	 */
	private boolean dbUpgrade73(SQLiteDatabase db) {
		Cursor cursor = db.query("Orders", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;

		sql = "ALTER TABLE Orders ADD COLUMN BuyerName TEXT";
		execSQL(db, sql);

		sql = "ALTER TABLE Customer ADD COLUMN Country TEXT";
		execSQL(db, sql);

		sql = "ALTER TABLE CustomerShip ADD COLUMN Country TEXT";
		execSQL(db, sql);
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade74(SQLiteDatabase db) {
		Cursor cursor = db.query("CustomerShip", null, null, null, null, null, null);
		cursor.moveToFirst();
		// Takes the column name from the CustomerShip constant, so it stays in step with that
		// class.
		String sql = "ALTER TABLE CustomerShip ADD COLUMN " + CustomerShip.COL_IS_RESIDENTIAL + " INTEGER";
		execSQL(db, sql);
		closeCursor(cursor);
		return false;
	}

	private boolean dbUpgrade75(SQLiteDatabase db) {
		String sql;
		
		sql = "DROP TABLE IF EXISTS WishList";
		execSQL(db, sql);
		
		execSQL(db, SQLiteHandler.createTableString("WishList", new WishList().getColumnNames(), "RecordID"));
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_WishList_CATALOG_ID ON WishList ( CatalogID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_WishList_CATALOG_NUMBER ON WishList ( CustomerID)");
		return false;
	}

	private boolean dbUpgrade76(SQLiteDatabase db) {
		String sql;
		
		sql = "DROP TABLE IF EXISTS SalespersonManufacturers";
		execSQL(db, sql);
		
		execSQL(db, SQLiteHandler.createTableString("SalespersonManufacturers", new SalespersonManufacturer().getColumnNames(), "RecordID"));
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_SalespersonManufacturers_MANUFACTURER_ID ON SalespersonManufacturers ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_SalespersonManufacturers_SALESPERSON_ID ON SalespersonManufacturers ( SalespersonID)");
		return false;
	}

	/**
	 * Rebuilds CustomerTerms in four steps: rename the old table, create the new one from the
	 * current CustomerTerms columns, copy the rows across, then drop the renamed copy. The rename
	 * must come first, because the new table takes the original name.
	 */
	private boolean dbUpgrade77(SQLiteDatabase db) {
		String sql;
		
		sql = "ALTER TABLE CustomerTerms RENAME TO TMPTABLE";
		execSQL(db, sql);
		
		execSQL(db, SQLiteHandler.createTableString("CustomerTerms", getColumnMap("CustomerTerms"), getColumnKey("CustomerTerms")));

		// One column list is built from the new map and used on both sides of the copy, so source
		// and target columns line up. Every listed column must also exist in the old table, or the
		// INSERT ... SELECT fails.
		String columList = "";
		for (String colName : getColumnMap("CustomerTerms").keySet()) {
			if (columList.length() > 0) {
				columList += ",";
			}
			columList += " " + colName;
		}
		
		// Example: columns {CustomerID, Terms} give "INSERT INTO CustomerTerms( CustomerID, Terms)
		// SELECT  CustomerID, Terms FROM TMPTABLE".
		sql = "INSERT INTO CustomerTerms(" + columList;
		sql += ") SELECT " + columList + " FROM TMPTABLE";
		execSQL(db, sql);
		
		sql = "DROP TABLE TMPTABLE";
		execSQL(db, sql);
		return false;
	}

	private boolean dbUpgrade78(SQLiteDatabase db) {
		String sql;
		
		sql = "ALTER TABLE Orders ADD COLUMN OrderLink INTEGER";
		execSQL(db, sql);
		return false;
	}

	/**
	 * Drops and rebuilds both report tables from their current classes, discarding their rows,
	 * then restores their indexes. It also makes sure the Customer OriginalID index exists.
	 */
	private boolean dbUpgrade79(SQLiteDatabase db) {
		String sql;
		
		
		sql = "DROP TABLE IF EXISTS ReportOrders";
		execSQL(db, sql);
		execSQL(db, SQLiteHandler.createTableString("ReportOrders", new ReportOrders().getColumnNames(), "RecordID"));
		
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_Customer_ORIGINAL_ID ON Customer ( OriginalID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_MANUFACTURER_ID ON ReportOrders ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_SALESPERSON_ID ON ReportOrders ( Salesperson)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_CUSTOMER_ID ON ReportOrders ( CustomerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ALTERNATE_ID ON ReportOrders ( AlternateID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ORIGINAL_MANUFACTURER_ID ON ReportOrders ( OriginalManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ORIGINAL_SALESPERSON_ID ON ReportOrders ( OriginalSalespersonID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrders_ORIGINAL_CUSTOMER_ID ON ReportOrders ( OriginalCustomerID)");
		
		sql = "DROP TABLE IF EXISTS ReportOrderDetails";
		execSQL(db, sql);
		execSQL(db, SQLiteHandler.createTableString("ReportOrderDetails", new ReportOrderDetails().getColumnNames(), "RecordID"));
		
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_MANUFACTURER_ID ON ReportOrderDetails ( OriginalManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_SALESPERSON_ID ON ReportOrderDetails ( OriginalSalespersonID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_CATALOG_NUMBER ON ReportOrderDetails ( CatalogNumber)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_ReportOrderDetails_ALTERNATE_ID ON ReportOrderDetails ( AlternateID)");
		
		return false;
	}

	private boolean dbUpgrade80(SQLiteDatabase db) {
		Cursor cursor = db.query("ReportOrderDetails", null, null, null, null, null, null);
		cursor.moveToFirst();
		String sql;
		if (cursor.getColumnIndex("Description") < 0){
			sql = "ALTER TABLE ReportOrderDetails ADD COLUMN Description TEXT";
			execSQL(db, sql);
		}
		closeCursor(cursor);
		return false;
	}

	/**
	 * CREATE TABLE without IF NOT EXISTS, so this step expects DeletedOrders and
	 * DeletedOrderDetail to be absent.
	 */
	private boolean dbUpgrade81(SQLiteDatabase db) {
		execSQL(db, SQLiteHandler.createTableString("DeletedOrders", new DeletedOrders().getColumnNames(), "RecordID"));
		execSQL(db, SQLiteHandler.createTableString("DeletedOrderDetail", new DeletedOrderDetail().getColumnNames(), "RecordID"));
		
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrderDetail_ORDER_ID ON DeletedOrderDetail ( OrderID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrderDetail_ALTERNATE_D ON DeletedOrderDetail ( AlternateID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrders_CUSTOMER_ID ON DeletedOrders ( CustomerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrders_MANUFACTURER_ID ON DeletedOrders ( ManufacturerID)");
		execSQL(db, "CREATE INDEX IF NOT EXISTS IDX_DeletedOrders_PO ON DeletedOrders ( PO)");
		return false;
	}
	
	/**
	 * Steps 82 to 84 each add one column without a check, so each expects its column to be absent.
	 */
	private boolean dbUpgrade82(SQLiteDatabase db) {
		String sql;
		
		sql = "ALTER TABLE Catalog ADD COLUMN ActiveItem INTEGER";
		execSQL(db, sql);
		return false;
	}
	
	private boolean dbUpgrade83(SQLiteDatabase db) {
		String sql;
		
		sql = "ALTER TABLE Catalog ADD COLUMN QtyOnHand INTEGER";
		execSQL(db, sql);
		return false;
	}
	
	private boolean dbUpgrade84(SQLiteDatabase db) {
		String sql;
		
		sql = "ALTER TABLE CustomerTerms ADD COLUMN IsUpdated INTEGER";
		execSQL(db, sql);
		
		return false;
	}

	/**
	 * Deletes by the object's primary-key column, with the key value bound as a string. Nothing
	 * happens if no row has that key.
	 */
	public void delete(ITable obj) {

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(obj.getTableName(), obj.getPrimaryKeyColumnName() + " = ?",
				new String[] { String.valueOf(obj.getPrimaryKeyValue()) });
	}
	
	/**
	 * A null where clause deletes every row. The table and its indexes stay.
	 */
	public void deleteAll(String tblName) throws SQLiteException {

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(tblName, null, null);
	}

	/**
	 * Binds args to the statement's placeholders. The statement runs on the writable database, so
	 * it must not be called from inside onCreate or onUpgrade.
	 */
	public void execSQL(String sql, String[] args) {
		RTLogger.d("SqliteHandler_ExecSQL", sql);
		SQLiteDatabase sd = this.getWritableDatabase();
	    sd.execSQL(sql, args);
	}

	public void execSQL(String sql) {
		execSQL(getWritableDatabase(), sql);
    }
	
	/**
	 * Takes the database explicitly so onCreate, onUpgrade and the upgrade steps can use the
	 * instance the helper passes them, instead of reopening it.
	 */
	public void execSQL(final SQLiteDatabase sd, String sql) {
		RTLogger.d(getClass(), sql);
	    sd.execSQL(sql);
    }

	/**
	 * Returns a cursor already moved to its first row through query(). The caller must close it.
	 */
	public Cursor getAllInTable(String tblName) {
		Cursor cursor = query(tblName, null, null, null, null, null, null, null);
		return cursor;

	}
	
	/**
	 * tableName here must be a fully qualified class name for Class.forName, while the SQL table
	 * is that class's simple name. Example: "com.android.reptime.tblObjects.Orders" reads table
	 * Orders. columns and whereClause pair up by index as "col = ?" terms joined by AND. Null
	 * columns give an empty selection, which returns every row.
	 */
	public ArrayList<? extends ITable> getAllInTable(String tableName, String[] columns, String[] whereClause) throws  IllegalAccessException, InstantiationException, ClassNotFoundException {
		
		Class<?> clazz = Class.forName(tableName); 
		ITable obj = (ITable) clazz.newInstance();
		
		String wc = "";
		if (columns != null){
			for (int i = 0; i < columns.length; i++){
				if (i > 0) wc += " AND ";
				wc += columns[i] + " = ? ";
			}
		}
		
		Cursor cursor = query(clazz.getSimpleName(), null, wc, whereClause);
		ArrayList<ITable> retObj = obj.getListFromCursor(cursor);
		closeCursor(cursor);
		return retObj;
	}
	
	/**
	 * Takes a bare class name, adds the tblObjects package, and queries the given db, so it can be
	 * used inside the upgrade callbacks. Filter building matches the overload above.
	 */
	public ArrayList<? extends ITable> getAllInTable(SQLiteDatabase db, String tableName, String[] columns, String[] whereClause) throws  IllegalAccessException, InstantiationException, ClassNotFoundException {
		
		Class<?> clazz = Class.forName("com.android.reptime.tblObjects." +tableName); 
		ITable obj = (ITable) clazz.newInstance();
		
		String wc = "";
		if (columns != null){
			for (int i = 0; i < columns.length; i++){
				if (i > 0) wc += " AND ";
				wc += columns[i] + " = ? ";
			}
		}
		
		Cursor cursor = db.query(tableName, null, wc, whereClause, null, null, null);
		ArrayList<ITable> retObj = obj.getListFromCursor(cursor);
		closeCursor(cursor);
		return retObj;
	}

	/**
	 * The caller supplies both the SQL table name and an instance whose getListFromCursor turns
	 * the rows into objects.
	 */
	@Deprecated
	public ArrayList<ITable> getAllInTable(String Tbl, String[] whereClause,
			String[] value, ITable obj) {
		
		String wc = "";
		if (whereClause != null){
			for (int i = 0; i < whereClause.length; i++){
				if (i > 0) wc += " AND ";
				wc += whereClause[i] + " = ? ";
			}
		}
		
		Cursor cursor = query(Tbl, null, wc, value);
		ArrayList<ITable> retObj = obj.getListFromCursor(cursor);
		closeCursor(cursor);
		return retObj;
	}
	
	/**
	 * Returns RecordID for any name, as the key for every table rebuilt through dbUpgrade77's
	 * pattern.
	 */
	private String getColumnKey(String tblName){
		// All tables currently use RecordID as their primary key
		return "RecordID";
	}
	
	/**
	 * Maps SQL table names to fresh column maps. Several SQL names differ from their class names,
	 * such as Salespeople for Salesperson and OrderCodes for OrderCode. An unknown name is logged
	 * and gets an empty map, from which createTableString builds a table holding only the key
	 * column.
	 */
	private HashMap<String, String> getColumnMap(String tblName){
		switch (tblName){
		case "Customer": return new Customer().getColumnNames();
		case "CustomerShip": return new CustomerShip().getColumnNames();
		case "CustomerContacts": return new CustomerContact().getColumnNames();
		case "CustomerNumber": return new CustomerNumber().getColumnNames();
		case "CustomerSalespeople": return new CustomerSalesperson().getColumnNames();
		case "CustomerTerms": return new CustomerTerms().getColumnNames();
		case "Manufacturer": return new Manufacturer().getColumnNames();
		case "Catalog": return new Catalog().getColumnNames();
		case "CatalogPriceStructure": return new CatalogPriceStructure().getColumnNames();
		case "CatalogPriceCode": return new CatalogPriceCode().getColumnNames();
		case "CatalogSizeColorStyle": return new CatalogSizeColorStyle().getColumnNames();
		case "Orders": return new Orders().getColumnNames();
		case "OrderDetail": return new OrderDetail().getColumnNames();
		case "ManufacturerTerms": return new ManufacturerTerms().getColumnNames();
		case "ManufacturerSpecialOffers": return new ManufacturerSpecialOffers().getColumnNames();
		case "OrderCodes": return new OrderCode().getColumnNames();
		case "Salespeople": return new Salesperson().getColumnNames();
		case "ShipVia": return new ShipVia().getColumnNames();
		case "ShipAccount": return new ShipAccount().getColumnNames();
		case "SalespersonManufacturers": return new SalespersonManufacturer().getColumnNames();
		case "Seasons": return new Season().getColumnNames();
		case "Options": return new Options().getColumnNames();
		case "Divisions": return new Division().getColumnNames();
		case "WishList": return new WishList().getColumnNames();
		case "ReportOrders": return new ReportOrders().getColumnNames();
		case "ReportOrderDetails": return new ReportOrderDetails().getColumnNames();
		}
		
		RTLogger.e("SQLiteHandler", "NO COLUMN MAP FOUND FOR " + tblName);
		return new HashMap<String, String>();
	}

	/**
	 * Returns null when the live database file doesn't exist. Otherwise it creates the company
	 * backup folder if needed, lists it, and sorts the files by path, which here orders them
	 * alphabetically by company name.
	 */
	public File[] getCompanyDatabases(Context context) throws IOException {
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		if (!dbFile.exists()) {
			return null;
		}

		String dbBackupDir = "";
		// Storage choice shared by all backup methods: the external storage root when it is
		// mounted, otherwise the data directory plus the package name.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dbBackupDir = Environment.getDataDirectory() + File.separator
					+ context.getPackageName() + File.separator + DATABASE_COMPANY_BACKUP_LOCATION;
		} else {
			dbBackupDir = Environment.getExternalStorageDirectory() + File.separator + DATABASE_COMPANY_BACKUP_LOCATION;
		}

		File backUpDir = new File(dbBackupDir);
		RTLogger.d("SQLiteHandler", "Creating Directory Structure For Backup Result = " + backUpDir.mkdirs());
		
		File[] backupFiles = backUpDir.listFiles();
		Arrays.sort(backupFiles);
		
		return backupFiles;
	}
	
	public int getCount(String tblName) {
		return getCount(tblName, null, null);
	}

	/**
	 * Filters apply only when both arrays are non-null; otherwise the whole table is counted.
	 * Value needs at least as many entries as whereClause. Example: {"CustomerID"} with {"5"} runs
	 * "SELECT  * FROM Orders WHERE CustomerID = ?" bound to 5. The count comes from the cursor
	 * over all matching rows.
	 */
	public int getCount(String tblName, String[] whereClause,String[] Value) {
		// Select All Query
		String selectQuery = "SELECT  * FROM " + tblName;
		String[] selectionArgs = null;
		
		if (whereClause != null && Value != null){
			selectQuery += " WHERE ";
			selectionArgs = new String[whereClause.length];
			for (int i = 0; i < whereClause.length; i++){
				if (i > 0) selectQuery += " AND ";
				selectQuery += whereClause[i] + " = ?";
				selectionArgs[i] = Value[i];
			}
		}

		Cursor cursor = this.rawQuery(selectQuery, selectionArgs);

		// return count
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Returns null when the live file is missing. Otherwise it returns the timed backups sorted by
	 * path. Their names share a prefix, so while the millisecond stamps have the same digit count
	 * the oldest backup comes first.
	 */
	public File[] getDBBackups(Context context) throws IOException {
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		if (!dbFile.exists()) {
			return null;
		}

		String dbBackupDir = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dbBackupDir = Environment.getDataDirectory() + File.separator
					+ context.getPackageName() + File.separator + DATABASE_BACKUP_LOCATION;
		} else {
			dbBackupDir = Environment.getExternalStorageDirectory() + File.separator + DATABASE_BACKUP_LOCATION;
		}

		File backUpDir = new File(dbBackupDir);
		RTLogger.d("SQLiteHandler", "Creating Directory Structure For Backup Result = " + backUpDir.mkdirs());
		
		
		final String timeStamp = "" + System.currentTimeMillis();
		File backupDBFile = new File (dbBackupDir, DATABASE_NAME_BACKUP_PREFIX + timeStamp + DATABASE_NAME_BACKUP_EXTENSION);
		
		File[] backupFiles = backUpDir.listFiles();
		
		Arrays.sort(backupFiles);

		return backupFiles;
	}
	
	/**
	 * Returns a list with two slots. Slot 0 holds the result cursor, moved to its first row, only
	 * when the query returned rows; otherwise it is null. Slot 1 holds a one-column MatrixCursor,
	 * with column "mesage", containing "Success" or the exception's message.
	 */
	public ArrayList<Cursor> getData(String Query) {
		// get writable database
		RTLogger.d("GetData", Query);
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		String[] columns = new String[] { "mesage" };
		// an array list of cursor to save two cursors one has results from the
		// query
		// other cursor stores error message if any errors are triggered
		ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		MatrixCursor Cursor2 = new MatrixCursor(columns);
		alc.add(null);
		alc.add(null);

		try {
			String maxQuery = Query;
			// execute the query results will be save in Cursor c
			Cursor c = sqlDB.rawQuery(maxQuery, null);

			// add value to cursor2
			Cursor2.addRow(new Object[] { "Success" });

			alc.set(1, Cursor2);
			// An empty result closes its cursor here, so callers must check slot 0 for null before
			// reading it.
			if (c != null && c.getCount() > 0) {

				alc.set(0, c);
				c.moveToFirst();

				return alc;
			}
			closeCursor(c);
			return alc;
		} catch (SQLException sqlEx) {
			RTLogger.d("printing exception", sqlEx.getMessage());
			// if any exceptions are triggered save the error message to cursor
			// an return the arraylist by setting the cursor2 in the array list
			Cursor2.addRow(new Object[] { "" + sqlEx.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		} catch (Exception ex) {

			RTLogger.d("printing exception", ex.getMessage());

			// if any exceptions are triggered save the error message to cursor
			// an
			// return the arraylist by setting the cursor2 in the array list
			Cursor2.addRow(new Object[] { "" + ex.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		}
	}
	
	public int getDatabaseVersion(){
		Cursor cursor = rawQuery("PRAGMA user_version", null);
		cursor.moveToFirst();
		int version = cursor.getInt(0);
		closeCursor(cursor);
		return version;
	}
	
	/**
	 * MAX yields one row. val starts at 0 and takes the value read from that row. The caller must
	 * pass a table and column that exist, since both are concatenated into the SQL.
	 */
	public long getMaxRecordID(String tblName, String primaryKey) {
		String cmd = "SELECT MAX(" + primaryKey + ") AS max_id FROM "+ tblName;
		Cursor c = getWritableDatabase().rawQuery(cmd, null);
		long val = 0;
		if (c.moveToFirst()) {
			do {
				val = c.getLong(0);
			} while (c.moveToNext());
		}
		closeCursor(c);
		return val;
	}
	
	/**
	 * Matches keyColumn against rowId bound as a string. When nothing matches, moveToFirst fails
	 * and the cursor is empty, so callers should check getCount before reading. The caller must
	 * close the cursor.
	 */
	public Cursor getRow(long rowId, String tblName, String keyColumn, String[] returnColumns){
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(tblName, returnColumns, keyColumn + "=?", new String[] {String.valueOf(rowId)}, null, null, null, null);
		
		if (cursor != null)
	    	
			cursor.moveToFirst();
	    
				return cursor;
	}
	
	
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(ITable obj) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Log.v("SqliteDatabase", "INSERT INTO " + obj.getTableName());
		
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();

		obj.setValues(values, obj);
		// A RecordID of 0 is removed so SQLite assigns the next AUTOINCREMENT id; a nonzero
		// RecordID is inserted as given. Example: a new object with RecordID 0 inserted into an
		// empty fresh table gets id 1.
		if (values.containsKey("RecordID")){
			if (values.getAsLong("RecordID") == 0){
				values.remove("RecordID");
			}
		}
		
		long primaryID = db.insert(obj.getTableName(), null, values);
		Log.v("SqliteDatabase", "NEW RECORDID = " + primaryID);

		return primaryID;

	}
	
	/**
	 * getReadableDatabase opens the database when needed and runs create or upgrade first, so
	 * calling this can trigger those.
	 */
	public boolean isOpen() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.isOpen();
	}
	
	public Cursor query(String table, String[] columns, String selection,
	      String[] selectionArgs) {

		return query(table, columns, selection, selectionArgs, null, null, null, null);
	}

	/**
	 * Runs on the writable database and returns the cursor already on its first row, so callers
	 * read it directly. For an empty result the cursor has no current row. The caller must close
	 * it.
	 */
	public Cursor query(String table, String[] columns, String selection,
	      String[] selectionArgs, String groupBy, String having,
	      String orderBy, String limit) {

		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
	    if (cursor != null)
	    	
				cursor.moveToFirst();
	    
				return cursor;
	}
	
	public Cursor query(String table, String[] columns) {

		return query(table, columns, null, null);
	}
	
	/**
	 * The quoted substitution exists only for the log line. The query itself runs with the
	 * original sql and bound args. Example: "WHERE ID = ?" with {"5"} logs "WHERE ID = '5'".
	 * quoteReplacement keeps any $ or \ in an argument literal in that log text.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		RTLogger.d("SqliteHandler_RawQuery", sql);
		if (selectionArgs != null){
			String curSql = sql;
			for (String arg : selectionArgs){
				curSql = curSql.replaceFirst("\\?", Matcher.quoteReplacement("'" + arg + "'"));
			}
			RTLogger.d("SqliteHandler_RawQuery_WithArgsde", curSql);
		}
		SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Deletes the database file through the Context, so the schema and all data are lost.
	 */
	public void reCreateDB() {
		boolean isDeleted = appContext.deleteDatabase(DATABASE_NAME);
		RTLogger.d("isDeleted", "Deleted Database = " + isDeleted);
		// Closing drops the helper's connection to the deleted file, so the next
		// getWritableDatabase opens a new one. onCreate drops each table before creating it, so it
		// doesn't fail on tables that already exist in that new file.
		getWritableDatabase().close();
		onCreate(getWritableDatabase());
	}
	
	/**
	 * Returns null when there is no live file to overwrite. Otherwise it picks the last file in
	 * path order from the timed backup folder and copies its bytes over the live database file in
	 * place.
	 */
	public String restoreDB(Context context)  throws IOException {
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		if (!dbFile.exists()) {
			return null;
		}

		String dbBackupDir = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dbBackupDir = Environment.getDataDirectory() + File.separator + context.getPackageName() + File.separator + DATABASE_BACKUP_LOCATION;
		} else {
			dbBackupDir = Environment.getExternalStorageDirectory() + File.separator + DATABASE_BACKUP_LOCATION;
		}

		File backUpDir = new File(dbBackupDir);
		RTLogger.d("SQLiteHandler", "Creating Directory Structure For Backup Result = " + backUpDir.mkdirs());
		
		
		final String timeStamp = "" + System.currentTimeMillis();
		File backupDBFile = new File (dbBackupDir, DATABASE_NAME_BACKUP_PREFIX + timeStamp + DATABASE_NAME_BACKUP_EXTENSION);
		File[] backupFiles = backUpDir.listFiles();
		
		Arrays.sort(backupFiles);
		
		
		// The last sorted entry is the newest timed backup while all stamps have the same digit
		// count.
		File backupToLoad = new File (String.valueOf(backupFiles[backupFiles.length-1]));	

		// transferFrom copies src.size() bytes starting at position 0 of the destination. Opening
		// the destination with FileOutputStream truncates the live file first.
		FileChannel src = new FileInputStream(backupToLoad).getChannel();
		FileChannel dst = new FileOutputStream(dbFile).getChannel();
		dst.transferFrom(src, 0, src.size());
		src.close();
		dst.close();
		return backupToLoad.getAbsolutePath();
	}

	/**
	 * Copies the chosen file over the live database and returns its path. The backup folder is
	 * only created here; the copy doesn't depend on it.
	 */
	public String restoreSingleDB(Context context, File backupFile)  throws IOException {
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		if (!dbFile.exists()) {
			return null;
		}

		String dbBackupDir = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dbBackupDir = Environment.getDataDirectory() + File.separator + context.getPackageName() + File.separator + DATABASE_BACKUP_LOCATION;
		} else {
			dbBackupDir = Environment.getExternalStorageDirectory() + File.separator + DATABASE_BACKUP_LOCATION;
		}

		File backUpDir = new File(dbBackupDir);
		RTLogger.d("SQLiteHandler", "Creating Directory Structure For Backup Result = " + backUpDir.mkdirs());

		FileChannel src = new FileInputStream(backupFile).getChannel();
		FileChannel dst = new FileOutputStream(dbFile).getChannel();
		dst.transferFrom(src, 0, src.size());
		src.close();
		dst.close();
		return backupFile.getAbsolutePath();
	}

	/**
	 * Ends the transaction without marking it successful, so SQLite rolls back its changes.
	 */
	public void rollbackTransaction(){
		getWritableDatabase().endTransaction();
	}
	
	/**
	 * Android transactions nest, and each begin must be closed by exactly one commitTransaction or
	 * rollbackTransaction on the same thread.
	 */
	public void startTransaction(){
		getWritableDatabase().beginTransaction();
	}
	
	/**
	 * Overwrites the live database with the given company file and returns that file's path.
	 * Returns null, without copying, when no live file exists.
	 */
	public String swapCompanyDB(Context context, String backupFilePath)  throws IOException {
		
		final File backupFile = new File (backupFilePath);
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		if (!dbFile.exists()) {
			return null;
		}

		String dbBackupDir = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dbBackupDir = Environment.getDataDirectory() + File.separator + context.getPackageName() + File.separator + DATABASE_BACKUP_LOCATION;
		} else {
			dbBackupDir = Environment.getExternalStorageDirectory() + File.separator + DATABASE_COMPANY_BACKUP_LOCATION;
		}

		File backUpDir = new File(dbBackupDir);
		RTLogger.d("SQLiteHandler", "Creating Directory Structure For Backup Result = " + backUpDir.mkdirs());

		FileChannel src = new FileInputStream(backupFile).getChannel();
		FileChannel dst = new FileOutputStream(dbFile).getChannel();
		dst.transferFrom(src, 0, src.size());
		src.close();
		dst.close();
		return backupFile.getAbsolutePath();
	}
	
	/**
	 * Writes every column from setValues into the row whose primary key matches the object.
	 * Returns the count of changed rows, which is 0 when no row has that key. Any exception is
	 * logged without its stack and gives -1.
	 */
	public	int	update(ITable obj) {
		try{
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Log.v("SqliteDatabase", "UPDATE " + obj.getTableName() + " WHERE RecordID = "+ obj.getPrimaryKeyValue());

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		obj.setValues(values, obj);

		// 3. updating row
		int i = db.update(obj.getTableName(), // table
				values, // column/value
				obj.getPrimaryKeyColumnName() + " = ?", // selections
				new String[] { String.valueOf(obj.getPrimaryKeyValue()) }); // selection
																		// args
		Log.v("SqliteDatabase", "Updated Rows = " + i);

		return i;
		} catch (Exception e){
			RTLogger.e(getClass(), "Error updating Table Object with class " + obj.getClass());
		}
		return -1;
	}
	
	
	/**
	 * Overrides SQLiteOpenHelper's default, which throws on a downgrade. Opening a file with a
	 * newer version therefore leaves its schema as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return;
	}
	
	public String backupDB(Context context) throws IOException {
		return backupDB(context, null);
	}

	/**
	 * A null company name writes a new timed backup to the backup folder and prunes old ones. A
	 * non-null name writes MktTimeDB_<name>.db to the company folder, replacing that company's
	 * earlier file, and never prunes. Returns null when there is no live file.
	 */
	public String backupDB(Context context, String myCompanyName) throws IOException {
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		if (!dbFile.exists()) {
			return null;
		}
		FileInputStream fis = new FileInputStream(dbFile);
		
		String dbBackupLocation = DATABASE_BACKUP_LOCATION;
		if (myCompanyName != null) dbBackupLocation = DATABASE_COMPANY_BACKUP_LOCATION;

		String dbBackupDir = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dbBackupDir = Environment.getDataDirectory() + File.separator
					+ context.getPackageName() + File.separator + dbBackupLocation;
		} else {
			dbBackupDir = Environment.getExternalStorageDirectory() + File.separator + dbBackupLocation;
		}

		File backUpDir = new File(dbBackupDir);
		RTLogger.d("SQLiteHandler", "Creating Directory Structure For Backup Result = " + backUpDir.mkdirs());
		
		String fileExtensionPrefix = DATABASE_NAME_BACKUP_PREFIX;
		String timeStamp = ""; 
		// The company name sits where the timestamp would, so each company keeps exactly one
		// backup file.
		if (myCompanyName == null){
			timeStamp =  System.currentTimeMillis()+"";
		} else {
			timeStamp = "_" + myCompanyName;
			fileExtensionPrefix = DATABASE_COMPANY_NAME_PREFIX;
		}
		
		File backupDBFile = new File (dbBackupDir, fileExtensionPrefix + timeStamp + DATABASE_NAME_BACKUP_EXTENSION);
		
		File[] backupFiles = backUpDir.listFiles();
		// Pruning runs only for timed backups and only when the folder holds more than the limit.
		if (backupFiles != null && backupFiles.length > MAX_NUMBER_OF_BACKUPS && myCompanyName == null){
			Arrays.sort(backupFiles);
			// Deletes the oldest files in path order. Example: 12 files gives 12 - 10 = 2
			// deletions, leaving 10, and the new backup then makes 11. A failed delete is logged
			// and skipped.
			for (int i = 0; i < backupFiles.length - MAX_NUMBER_OF_BACKUPS; i++){
				if (!backupFiles[i].delete()){
					RTLogger.wtf("BackUpCleanup", "Failed to delete backup file: " + backupFiles[i].getAbsolutePath());
				}
			}
		}
		
		OutputStream os = null;
		try {
			os = new FileOutputStream(backupDBFile);
			// Copies in 1 KB chunks until read returns -1. The nested finally closes the output
			// stream and then the input stream, even if closing the output throws.
			byte[] b = new byte[1024];
			int r;
			while ((r = fis.read(b)) > 0) {

			os.write(b, 0, r);
		}
			os.flush();
		} finally {
			try {
				if (os != null) os.close();
			} finally {
				fis.close();
			}
		}
		
		return backupDBFile.getAbsolutePath();
	}
	
	/**
	 * Copies the live file to any path the caller gives and returns that path. Returns null,
	 * without creating the output file, when the live file is missing.
	 */
	public String backupExistingCompanyDB(Context context, String backupFilePath) throws IOException {
		File dbFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
		
		File outFile = new File (backupFilePath);
		
		if (!dbFile.exists()) {
			return null;
		}
		FileChannel src = new FileInputStream(dbFile).getChannel();
		FileChannel dst = new FileOutputStream(outFile).getChannel();
		dst.transferFrom(src, 0, src.size());
		src.close();
		dst.close();
		return outFile.getAbsolutePath();
	}
}
