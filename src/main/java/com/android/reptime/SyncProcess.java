package com.android.reptime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.db.GenericDBHandler.DatabaseType;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.images.CatalogImageGenerator;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogPriceCode;
import com.android.reptime.tblObjects.CatalogPriceStructure;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ICustomer;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.ImageUtil;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * AsyncTask that wipes the local database and pulls down source data from the data server
 */
public class SyncProcess extends AsyncTask<String, Pair<String, Integer>, Integer>{

	Context context;
	private Handler resultsHandler;
	String prePullBackupLocation;
	SQLiteHandler sqLiteHandler;

	GenericDBHandler dbGen;
	private HashMap<Long, HashMap<String, Catalog>> catalogMap;

	private String repGroupID;
	private String repGroupPassword;
	private boolean isMarketTimeSynch;
	private SyncDataActivity syncActivity;

	private String[] reportTablesToClear = new String[]{"ReportOrders", "ReportOrderDetails"};
	private String[] reportTablesToSync = new String[]{"ReportOrders", "ReportOrderDetails"};

	private final boolean syncReportDataAfter;
	private boolean syncImages = false;
	private boolean syncWithoutBackUp = false;
	
	//Constants
	public static final String ADJUST_SCS_PROGRESS_TEXT = "Finishing up synchronization.";
	public static final String DOWNLOADING_IMAGES_TEXT = "Downloading Images";
	private static final int MAX_NUM_ERRORS = 40;
	/**
	 * Orders is not in this list, so local orders survive the wipe and are relinked by their
	 * Original* IDs after the pull.
	 */
	public static String[] tblsToClearForSync = new String[]{"Manufacturer", "ManufacturerSpecialOffers", "ManufacturerTerms", "Customer", "CustomerShip", "CustomerContacts", "CustomerNumber", "CustomerSalespeople", "CustomerTerms", "SalespersonManufacturers", 
		"Catalog", "CatalogSizeColorStyle", "CatalogPriceStructure", "CatalogPriceCode", "OrderCodes", "Seasons", "ShipVia", "ShipAccount", "Options", "Divisions", "Salespeople"};
	/**
	 * Order matters: Catalog must come before CatalogSizeColorStyle, CatalogPriceStructure and
	 * CatalogPriceCode, because their rows look up the already inserted Catalog row by
	 * CatalogNumber and ManufacturerID.
	 */
	public static String[] tblsToSync = new String[]{"Manufacturer", "ManufacturerTerms", "ManufacturerSpecialOffers", "Customer", "CustomerShip", "CustomerContacts", "CustomerNumber", 
		"CustomerSalespeople", "CustomerTerms", "SalespersonManufacturers", "OrderCodes", "Seasons", "ShipVia", "ShipAccount", "Catalog", "CatalogSizeColorStyle", "CatalogPriceStructure", "CatalogPriceCode",
		"Options", "Divisions", "Salespeople"};
	
	public static final int NO_ERROR = 0;
	public static final int NO_IMAGES_TO_DOWNLOAD = -5;
	public static final int ERROR_NO_BACKUP_CREATED = -3;
	public static final int ERROR_STOPPED_RESTORED_SYNC = -4;
	public static final int ERROR_CLOSING_DATA_SERVER_CONNECTION = -2;
	public static final int ERROR_NO_CONNECTION_TO_DATA_SERVER = -1;
	public static final int ERROR_OTHER = -666;
	public static final int ERROR_PULLING_TABLE = -7;
	
	//Constructor
	public SyncProcess(Context context, Handler resultsHandler, SyncDataActivity activity, boolean syncReportDataAfter){
		this.context = context;
		this.resultsHandler = resultsHandler;
		sqLiteHandler = SQLiteHandler.getInstance(context);
		syncActivity = activity;
		this.syncReportDataAfter = syncReportDataAfter;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int result = 0;
		// With three or more params, params[1] and params[2] are semicolon-separated table lists
		// to sync and to clear, and only a fourth param of "true" turns on images. With fewer,
		// params[1] alone is the image flag and the default table lists are used.
		if (params.length >= 3){
			if (params.length == 4 && params[3].equals("true"))
				syncImages = true;
			result = startSync(params[0], params[1].split(";"), params[2].split(";"));
		} else {
			if (params.length > 1){
				if (params[1].equals("true"))
					syncImages = true;
			}
			result = startSync(params[0], null, null);
		}
		// Handler.dispatchMessage delivers the result on this worker thread, before finishSync
		// closes the data server connection.
		resultsHandler.dispatchMessage(makeMessageFromResult(result));
		finishSync();
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Pair<String, Integer>... values) {
		super.onProgressUpdate(values);
		syncActivity.updateProgress(values);
	}

	@Override
	protected void onCancelled(Integer result) {
		finishSync();
		// Stop Pull: the pre-pull backup comes back now that this task no longer writes.
		try {
			syncActivity.restorePreviousBackup(getPrePullBackupLocation());
		}
		catch (IOException e) {
			RTLogger.e(getClass(), "Error restoring backup for Stop/Restore process", e);
		}
		super.onCancelled(result);
	}

	@Override
	protected void onCancelled() {
		finishSync();
		super.onCancelled();
	}
	
	/**
	 * 
	 * @param address connection address of the data server
	 * @param tablesToSync tables to pull, or null for all tables in tblsToSync
	 * @param tablesToClear tables to wipe, or null for all tables in tblsToClearForSync
	 * @return	0 for no errors or the following error codes
	 * 			<br>-1 ERROR_NO_CONNECTION_TO_DATA_SERVER
	 * 			<br>-2 ERROR_CLOSING_DATA_SERVER_CONNECTION
	 * 			<br>-3 ERROR_NO_BACKUP_CREATED
	 * 			<br>-4 ERROR_STOPPED_RESTORED_SYNC
	 * 			<br>-7 ERROR_PULLING_TABLE
	 * 			<br>-666 ERROR_OTHER
	 */
	public int startSync(final String address, String[] tablesToSync, String[] tablesToClear){
		int result = 0;

		//	Make sure we can connect to the data server
		if (!isValidDB(address))
			return ERROR_NO_CONNECTION_TO_DATA_SERVER;

		//	Backup the existing data before wiping it
		try{
            prePullBackupLocation = backUpDatabase();
		}catch(Exception e){
            RTLogger.e("BackUp", "Backup File not created", e);
            prePullBackupLocation = null;
		}
			
		// If we could not obtain a backup file and we have data in the existing database - then return
		if (prePullBackupLocation == null && !syncWithoutBackUp) {
			return ERROR_NO_BACKUP_CREATED;
		}
		
		 try{
			//  Add any new customers before wiping the database
            addNewCustomers(address);
			
			//	Wipe out old data
			clearExistingDatabase(tablesToClear);

			//	Load new data
			result = grabData(address, tablesToSync);

			//	Grab the images
			if(syncImages){
				grabImages();
			}
			
			if (syncReportDataAfter){
				clearExistingDatabase(reportTablesToClear);

				// When report data is pulled, this result replaces the result of the main pull only
				// if the main pull succeeded.
				int reportResult = grabData(address, reportTablesToSync);
				if (result == NO_ERROR)
					result = reportResult;
			}
			
			//handle results
			if (result != NO_ERROR){
				// Only ERROR_NO_CONNECTION_TO_DATA_SERVER has a message; other codes show an empty
				// string.
				handleError(result);
			}
		}catch(Exception e){
			RTLogger.e("SyncFailure", "Sync did not finish", e);
			return ERROR_OTHER;
		}
		return result;
	}

	private Message makeMessageFromResult(int result){
		Message msg = new Message();
		msg.what = result;
		return msg;
	}
	
	public void finishSync(){
		// Closing only while connected lets this run both after doInBackground and from the cancel
		// callbacks.
		if (dbGen != null && dbGen.isConnected()){
			try {
				dbGen.close();
			} catch (SQLException e) {e.printStackTrace();}
 		}
	}

	/**
	 * Before wiping out data, make sure we can contact the data server
	 * @param connectionAddress
	 * @return true if a connection to the data server could be made
	 */
	private boolean isValidDB(String connectionAddress){
		// A throwaway connection is opened and closed again; grabData opens its own.
		GenericDBHandler tempConnection = null;
		if (isMarketTimeSynch)
			tempConnection = new GenericDBHandler(DatabaseType.MYSQL, repGroupID, repGroupPassword, isMktTimeTestIP());
		else
			tempConnection = new GenericDBHandler(DatabaseType.MSSQL2000, connectionAddress);
		boolean connected = false;
		try{
			tempConnection.connect();
			connected = tempConnection.isConnected();
			tempConnection.close();
		}catch(Exception e){
			connected = false;
			RTLogger.e(getClass(), "Error connecting to database", e);
		}
		return connected;
	}

	private String backUpDatabase() throws IOException {
		// No local database means there is nothing to lose, so the sync may go on without a
		// backup.
		if (!sqLiteHandler.dbExists(context)) {
			syncWithoutBackUp = true;
			return null;
		} else {
			return sqLiteHandler.backupDB(context);
		}
	}

	private void addNewCustomers(String address) throws ClassNotFoundException, IOException, InstantiationException, IllegalAccessException, SQLException{
		OrderSubmitProcess osp = new OrderSubmitProcess(syncActivity, syncActivity.getCurrentUser() ==  null ? null : syncActivity.getCurrentUser().getSalespersonName());
		GenericDBHandler dbConnection = null;
		Pair<String, String> originalCustIDs;
		Cursor c = sqLiteHandler.query("Orders", null, "OriginalCustomerID IS NULL OR OriginalCustomerShipID IS NULL", null);
		if (c.getCount() == 0) //If there are no orders to process, close the cursor.
			sqLiteHandler.closeCursor(c);
		ArrayList<ITable> orders = new Orders().getListFromCursor(c);
		
		if (isMarketTimeSynch)
			dbConnection = new GenericDBHandler(DatabaseType.MYSQL, repGroupID, repGroupPassword, isMktTimeTestIP());
		else
			dbConnection = new GenericDBHandler(DatabaseType.MSSQL2000, address);
		dbConnection.connect();
		for (ITable tbl: orders){
			Orders order = (Orders)tbl;
			try{
				// Only orders whose customer or ship exists locally and still lacks a server
				// OriginalID are sent to the server.
				if ((order.getCustomer(context).getRecordID() > 0 || order.getCustomerShip(context).getRecordID() > 0) 
						&& (order.getCustomer(context).getOriginalID() == null || order.getCustomerShip(context).getOriginalID() == null)){
					originalCustIDs = osp.addNewCustomer(order.getCustomer(context), order.getCustomerShip(context), dbConnection);
					// An empty server ID leaves the order unchanged. Only IDs that are still null
					// are filled, so existing links are kept.
					if (originalCustIDs.first.length() > 0){
						if (order.getOriginalCustomerID() == null) {
							order.setOriginalCustomerID(originalCustIDs.first);
							order.getCustomer().setOriginalID(originalCustIDs.first);
							sqLiteHandler.update(order.getCustomer());
						}
						if (order.getOriginalCustomerShipID() == null) {
							order.setOriginalCustomerShipID(originalCustIDs.second);
							order.getCustomerShip().setOriginalID(originalCustIDs.second);
							sqLiteHandler.update(order.getCustomerShip());
						}
						sqLiteHandler.update(order);
					}
				}
			}catch(Exception e){
				// A failure for one order is logged and the loop moves on to the next order.
				RTLogger.e("SyncProcess", "Error adding customer: " + order.getCustomer().toString() + " -- " + order.getCustomerShip().toString(), e);
			}
		}
		sqLiteHandler.closeCursor(c);
		
		dbConnection.close();
	}
	
	/**
	 * Clears all the data from the tables that it syncs with
	 * This should only happen after the database has been backed up
	 */
	private void clearExistingDatabase(String[] tablesToClear){
		if (tablesToClear == null)
			tablesToClear = tblsToClearForSync;
		// Empty names are skipped, and a failed delete is logged without stopping the other
		// tables.
		for (String tbl: tablesToClear){
			if (!StringUtil.isEmptyString(tbl)){
				try{
					sqLiteHandler.deleteAll(tbl);
				}catch(SQLiteException e){
					Log.d("DeleteAllError", "Error deleting table "+tbl, e);
				}
			}

		}
	}

	/**
	 * 
	 * @param connectionAddress
	 * @return Returns NO_ERROR, ERROR_NO_CONNECTION_TO_DATA_SERVER, ERROR_CLOSING_DATA_SERVER_CONNECTION
	 * 			or the result of the table sync
	 */
	private int grabData(String connectionAddress, String[] tablesToSync){
		if (tablesToSync == null)
			tablesToSync = tblsToSync;
		int result = NO_ERROR;
		// dbGen is kept in a field so finishSync can close it if the task ends or is cancelled.
		if (isMarketTimeSynch)
			dbGen = new GenericDBHandler(DatabaseType.MYSQL, repGroupID, repGroupPassword, isMktTimeTestIP());
		else
			dbGen = new GenericDBHandler(DatabaseType.MSSQL2000, connectionAddress);
		boolean isConnected = false;
		try{
			dbGen.connect();
			isConnected = dbGen.isConnected();
		}catch(SQLException | ClassNotFoundException | InstantiationException | IllegalAccessException e ){
			RTLogger.e("GrabData", "Error connecting to DB: " + e.getMessage(), e);
			result = ERROR_NO_CONNECTION_TO_DATA_SERVER;
		}
		try{
			if (!isConnected){
				return ERROR_NO_CONNECTION_TO_DATA_SERVER;
			}else{
				// The company logo is fetched only for a MarketTime sync against a server whose IP
				// field contains "test".
				if (isMktTimeTestIP() && isMarketTimeSynch)
					getCompanyImage();
				result = syncTableLoop(tablesToSync);
			}
			// Relinking runs even when syncTableLoop reported an error. A failure while closing
			// replaces the table result with ERROR_CLOSING_DATA_SERVER_CONNECTION.
			fixOrdersCustomerAndManufacturer();
			dbGen.close();
		}catch(SQLException e){
			e.printStackTrace();
			result = ERROR_CLOSING_DATA_SERVER_CONNECTION;
		}
		return result;
	}

	private void grabImages() {
		//	Select all Catalog Items that have a picture path
		Cursor c = SQLiteHandler.getInstance(context).query("Catalog", null, "PicturePath IS NOT NULL", null);
		long total = c.getCount();

		if (total > 0)
		{
			//	Progress Bar Data
			int progressCounter = 0;
			// query() leaves the cursor on the first row; step back so the loop starts with it
			c.moveToPosition(-1);
			while (c.moveToNext())
			{
				//	Get the catalog item
				Catalog catalogItem = (Catalog)new Catalog().getSingleFromCursor(c, new Catalog());

				//	Create the image and save the catalog item when that worked
				CatalogImageGenerator generator = new CatalogImageGenerator(context);
				String status = generator.createImage(catalogItem);
				if (status != null) {
					SQLiteHandler.getInstance(context).update(catalogItem);
					// Only items whose image was created are saved and counted, so the counter can
					// end below total.
					progressCounter++;
				}

				publishProgress(new Pair<>(DOWNLOADING_IMAGES_TEXT, progressCounter), new Pair<>(catalogItem.getCatalogNumber(), progressCounter), new Pair<>(status, (int)total));
			}
		}
		else
			resultsHandler.dispatchMessage(makeMessageFromResult(NO_IMAGES_TO_DOWNLOAD));

		SQLiteHandler.getInstance(context).closeCursor(c);
	}
	private void handleError(int error){
		String errorMessage = "";
		switch(error){
		case ERROR_NO_CONNECTION_TO_DATA_SERVER: errorMessage = "\nNo Connection could be made to the data server";
		}
		syncActivity.showError(errorMessage);
	}
	
	private boolean isMktTimeTestIP() {
		return syncActivity.ipEdit.getText().toString().contains("test");
	}

	private void getCompanyImage()
	{
		// repGroupID is concatenated into the SQL, so it is turned into a quoted, escaped literal
		// first.
		String quotedRepGroupID = toMySqlStringLiteral(repGroupID);
		String query =
				"select if(LogoPath is null, null, (select concat((SELECT Value FROM markettimedb.parameter where name = 'CatalogImagesURL'),'/',LogoPath) from markettimedb.repgroup where RecordID = "+quotedRepGroupID+")) from markettimedb.repgroup where RecordID = "+quotedRepGroupID+";";

		ResultSet rs = dbGen.queryToResultSet(query);
		InputStream in = null;
		try{
			if (rs != null && rs.next() && !StringUtil.isEmptyString(rs.getString(1))) {
				String url = rs.getString(1);
				in = new URL(url).openConnection().getInputStream();
				Bitmap bmp = BitmapFactory.decodeStream(in);
				String b64 = ImageUtil.encodeToBase64(bmp);
				ActivityUtil.savePreference(context, context.getString(R.string.preference_company_image), b64);
				rs.close();
			} else {
				// A missing row or empty URL stores an empty preference, so an earlier logo is not
				// kept.
				ActivityUtil.savePreference(context, context.getString(R.string.preference_company_image), "");
			}
		}catch(SQLException e){
			RTLogger.e("CompanyImageUrl", "Error getting company image url", e);
		} catch (IOException e) {
			RTLogger.e("Image Not Found", "Error Getting company image", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				RTLogger.e("CompanyImage", "Error closing company image stream", e);
			}
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				RTLogger.e("CompanyImageUrl", "Error closing ResultSet", e);
			}
		}
	}

	/**
	 * Doubles quotes and escapes backslash and NUL, then wraps the text in single quotes; for
	 * example O'Brien becomes 'O''Brien' and a\b becomes 'a\\b'. A null value becomes 'null'
	 * through String.valueOf.
	 */
	private static String toMySqlStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("''"); break;
				case '\0': sb.append("\\0"); break;
				default: sb.append(ch);
			}
		}
		sb.append('\'');
		return sb.toString();
	}


	/**
	 * Loops through the given table names
	 * and pulls the records down from the data server for import
	 */
	private int syncTableLoop(String[] tblsToSync){
		// count is the number of tables finished with zero row errors; the loop reports NO_ERROR
		// only if it equals the number of tables.
		int count = 0;
		//Loop through each table we want to pull down the data for
		int severeErrorCount = NO_ERROR;

        for (String tblName : tblsToSync){
            int currentRowNumberErrorCount = 0;
            int rowNum = 0;

            // Check for a stopped thread
            if (isCancelled()) {
                break;
            }

            //  Get the progress bar moving
            publishProgress(new Pair<>(tblName, (int)(Math.random()/100)));

            //  Query the data server for all records in that table
			String query = AbstractTable.getSyncQuery(tblName);
			// A table with no sync query is skipped and not counted as synced; the tables after it
			// are still pulled.
			if (query == null){
				Log.d("SyncProcessGetSyncQuery", "Query for Table " + tblName + " is NULL");
				continue;
			}

			//  Make the query string
			// Run different query depending on DatabaseType
            if (isMarketTimeSynch)
				query = "call " + query + "()";
			else
				query = "exec " + query;

			//  Run the query & get a ResultSet in return
			//  If there is an error running the query, return that error
			ResultSet rs;
			rs = dbGen.queryToResultSet(query);
			if (rs == null){
				RTLogger.e(getClass(), "Result Set for query " + query + " was null");
				// A failed query aborts the whole loop, not just this table.
				return ERROR_PULLING_TABLE;
			}

			try{
				// Each table is inserted in its own transaction, so a failure or cancel rolls back
				// only that table's rows.
				sqLiteHandler.startTransaction();
                //  Now add all the retrieved records to the database
                while (rs.next() && currentRowNumberErrorCount <= MAX_NUM_ERRORS){
                    rowNum = rs.getRow();   //  For logging errors

                    // Check connection
                    boolean connected = isConnectionAvailable(rowNum);
                    if (!connected) {
                        //  If we are not connected, increment the number of errors
                        //  DO NOT CONTINUE PROCESSING RECORDS IF NOT CONNECTED TO THE NETWORK
                        currentRowNumberErrorCount++;
                        break;
                    }

                    ITable iTbl = AbstractTable.resultSetToITable(tblName, rs);
                    if (iTbl == null) {
                        Log.d("InsertNewITable", "iTbl was null for " + tblName + " - " + rs.getString("RecordID") + "_" + rs.getString("OriginalID"));
                    } else {
                        // These tables carry only a catalog number and manufacturer and need the
                        // local Catalog RecordID filled in before insert.
                        if (tblName.equals("CatalogSizeColorStyle"))
                            adjustSizeColorStyleRow(sqLiteHandler, (CatalogSizeColorStyle) iTbl);
                        else if (tblName.equals("CatalogPriceCode"))
                            adjustCatalogPriceCodeRow(sqLiteHandler, (CatalogPriceCode) iTbl);
                        else if (tblName.equals("CatalogPriceStructure"))
                            adjustCatalogPriceStructure(sqLiteHandler, (CatalogPriceStructure) iTbl);

                        if (sqLiteHandler.insert(iTbl) < 0) { //Insert the table
                            RTLogger.w("sqLiteHandler.Insert", "Insert did not insert any rows for " + tblName);
                            currentRowNumberErrorCount++;
                        } else {    // Make sure orders linked to the inserted record point at it
                            // Customer, CustomerShip and Manufacturer get new RecordIDs on reload,
                            // so orders pointing at the old ones are relinked right after each
                            // insert.
                            if (isCustomerSync(tblName)) { // A customer or customer ship may have a new RecordID, so update the orders that reference it
                                fixOrdersCustomer(iTbl);
                            }
                            if (isManufacturerSync(tblName)) {
                                fixOrdersManufacturer(iTbl);
                            }
                        }
                    }
                    publishProgress(new Pair<>(tblName, rs.getRow()));
                    // Check for a stopped thread
                    if (isCancelled()) {
						// The rollback here is why the commit below first checks inTransaction.
						sqLiteHandler.rollbackTransaction();
                        break;
                    }
                }
                if (currentRowNumberErrorCount > 0) {
                    RTLogger.e(getClass(), "Finished processing " + query + " with " + currentRowNumberErrorCount + " errors");
                } else {
                    RTLogger.d(getClass(), "Finished processing " + query + " with " + currentRowNumberErrorCount + " errors");
                }
                // Commit the rows inserted for this table
                if (sqLiteHandler.getWritableDatabase().inTransaction())
                    sqLiteHandler.commitTransaction();
            }catch(SQLException e){
                RTLogger.e("ErrorInSync", "Error syncing row in table '" + tblName + "' at " + rowNum + "\n" + e.getMessage() , e);
				sqLiteHandler.rollbackTransaction();
				currentRowNumberErrorCount++;
            } catch (InterruptedException e) {
                RTLogger.e(getClass(), "Error when sleeping thread", e);
				sqLiteHandler.rollbackTransaction();
				currentRowNumberErrorCount++;
            } finally {
				try{
                    if (!rs.isClosed()) {
                        rs.close();

                        //  Increment the successfully synced table count
                        if (currentRowNumberErrorCount <= 0) {
                            count++;
                        }
                    }
                } catch (SQLException e) {
					RTLogger.e("SyncProcess", "Error closing ResultSet", e);
				}
				// A transaction still open here was neither committed nor rolled back, so it is
				// rolled back.
				if (sqLiteHandler.getWritableDatabase().inTransaction())
					sqLiteHandler.rollbackTransaction();
            }
            RTLogger.d("Sync Table Count", "The successful sync number is + " + count + " The maximum table count is + " + tblsToSync.length);
        }

        if (count == tblsToSync.length){
            RTLogger.d("Successful Table sync message", "The successful sync number is + " + count + " The maximum table count is + " + tblsToSync.length);
            severeErrorCount = NO_ERROR;
        }else{
			// Only the table count is checked here; a cancel yields ERROR_STOPPED_RESTORED_SYNC,
			// and any other shortfall yields ERROR_OTHER.
			if (isCancelled()) {//If the user cancelled the thread...
                RTLogger.d("Sync Stopped & Restored", "The database pull was stopped and previous version was restored");
                severeErrorCount = ERROR_STOPPED_RESTORED_SYNC;
            } else {
                RTLogger.d("Failed Table sync message", "The successful sync number is + " + count + " The maximum table count is + " + tblsToSync.length);
                severeErrorCount = ERROR_OTHER;
            }
        }
		return severeErrorCount;
	}
	
/**
 * Orders has columns (OriginalCustomerID, OriginalCustomerShipID, OriginalManufacturerID) that link to Customer, CustomerShip and Manufacturer
 * When those tables are re-synced, find the orders whose references no longer match
 * then update the references
 * For Example: If Customer 5929 with RecordID 10 is now record 11, update order that has row 10 to 11 
 */
	private void fixOrdersCustomerAndManufacturer(){
		String errorString = "";
		Cursor c = sqLiteHandler.rawQuery("SELECT * FROM Orders o WHERE OriginalCustomerID <> (SELECT OriginalID FROM Customer WHERE "
				+ "RecordID =o.CustomerID) OR OriginalCustomerShipID <> (SELECT OriginalID FROM CustomerShip "
				+ "WHERE RecordID = o.CustomerShipID) OR OriginalManufacturerID IS NOT (SELECT OriginalID FROM Manufacturer "
				+ "WHERE RecordID =o.ManufacturerID)", null);
		
		if (c.getCount() <= 0){
			sqLiteHandler.closeCursor(c);
		}else{
			while (c.moveToNext()){
				Orders order = (Orders)new Orders().getSingleFromCursor(c, new Orders());
				
				//For catching the issue that may not have been found yet
				if (order.getOriginalCustomerID() == null){
					errorString = "Error with Order: " + StringUtil.nullToString(order.getPo()) + ". OriginalCustomerID is null";
					RTLogger.e(getClass(), errorString);
					continue;
				}else{
					ArrayList<ITable> cust = sqLiteHandler.getAllInTable("Customer", new String[]{"OriginalID"}, new String[]{order.getOriginalCustomerID()}, new Customer());
					// When several rows share an OriginalID, the first one returned is used; with
					// none, the existing ID stays.
					if (cust.size() >= 1){
						order.setCustomerID(((Customer)cust.get(0)).getRecordID());
					}
				}
				
				//Some orders do not have a customer ship ID
				if (order.getOriginalCustomerShipID() != null){
					ArrayList<ITable> custShip = sqLiteHandler.getAllInTable("CustomerShip", new String[]{"OriginalID"}, new String[]{order.getOriginalCustomerShipID()}, new CustomerShip());
					if (custShip.size() >= 1){
						order.setCustomerShipID(((CustomerShip)custShip.get(0)).getRecordID());
					}
				}
				
				ArrayList<ITable> manf = sqLiteHandler.getAllInTable("Manufacturer", new String[]{"OriginalID"}, new String[]{order.getOriginalManufacturerID()}, new Manufacturer());
				if (manf.size() >= 1){
					order.setManufacturerID(((Manufacturer)manf.get(0)).getRecordID());
				}
				sqLiteHandler.update(order);
				
			}
			sqLiteHandler.closeCursor(c);
		}
		
	}
	private boolean isConnectionAvailable(int currentRecord) throws InterruptedException {
		//Make sure that we can still connect to the database
		if (currentRecord%10 == 0 && !NetworkUtil.isNetworkAvailable(context)){
			Thread.sleep(1000);
			if (!NetworkUtil.isNetworkAvailable(context)){
				return false;
			}
		}
		return true;
	}

	private void adjustSizeColorStyleRow(SQLiteHandler sqLiteHandler2,	CatalogSizeColorStyle iTbl) {
		// The query is by CatalogNumber and ManufacturerID, so it finds a row only if Catalog was
		// synced earlier in the same run.
		Cursor cat = sqLiteHandler2.query("Catalog", null, "CatalogNumber=? AND ManufacturerID=?", new String[]{iTbl.getCatalogNumber(), String.valueOf(iTbl.getManufacturerID())});
		Catalog theCat = (Catalog)new Catalog().getSingleFromCursor(cat, new Catalog());
		sqLiteHandler2.closeCursor(cat);
		iTbl.setCatalogID(theCat.getRecordID());
		iTbl.setMinimum(theCat.getMinimum());
	}
	private void adjustCatalogPriceCodeRow(SQLiteHandler sTh, CatalogPriceCode iTbl) {
		Cursor cat = sTh.query("Catalog", null, "CatalogNumber=? AND ManufacturerID=?", new String[]{iTbl.getCatalogNumber(), String.valueOf(iTbl.getManufacturerID())});
		Catalog theCat = (Catalog)new Catalog().getSingleFromCursor(cat, new Catalog());
		sTh.closeCursor(cat);
		iTbl.setCatalogID(theCat.getRecordID());
	}
	private void adjustCatalogPriceStructure(SQLiteHandler sTh, CatalogPriceStructure iTbl) {
		Cursor cat = sTh.query("Catalog", null, "CatalogNumber=? AND ManufacturerID=?", new String[]{iTbl.getCatalogNumber(), String.valueOf(iTbl.getManufacturerID())});
		Catalog theCat = (Catalog)new Catalog().getSingleFromCursor(cat, new Catalog());
		sTh.closeCursor(cat);
		iTbl.setCatalogID(theCat.getRecordID());
	}

	/**
	 * Whether the table holds customer or customer ship records
	 * @param tblName
	 * @return
	 */
	private boolean isCustomerSync(String tblName){
		return tblName.equals("Customer") || tblName.equals("CustomerShip");
	}
	/**
	 * Fix the orders that reference a customer or customer ship whose local RecordID may have changed
	 * @param iTbl
	 */
	private void fixOrdersCustomer(ITable iTbl){
		Cursor c = sqLiteHandler.rawQuery("SELECT * FROM Orders o WHERE (OriginalCustomerID <> (SELECT OriginalID FROM Customer "
				+ "WHERE RecordID =o.CustomerID) OR OriginalCustomerShipID <> (SELECT OriginalID FROM CustomerShip WHERE "
				+ "RecordID = o.CustomerShipID)) AND " + (iTbl.getTableName().equals("Customer") ? "OriginalCustomerID=?" : "OriginalCustomerShipID=?"), new String[]{((ICustomer)iTbl).getOriginalID()});
		if (c.getCount() <= 0)
			sqLiteHandler.closeCursor(c);
		else{
			while (c.moveToNext()){
				Orders order = (Orders) new Orders().getSingleFromCursor(c, new Orders());
				if (order.getOriginalCustomerID() == null)
					RTLogger.e(getClass(), "Error with Order: " + StringUtil.nullToString(order.getPo()) + ". OriginalCustomerID is null");
				else {
					// Only the ID for the table being synced is set; the other link is left as it
					// is.
					if (iTbl.getTableName().equals("Customer")) {
						order.setCustomerID(((Customer) iTbl).getRecordID());
					}else if(iTbl.getTableName().equals("CustomerShip")){
						order.setCustomerShipID(((CustomerShip) iTbl).getRecordID());
					}
                    sqLiteHandler.update(order);
                }
			}
			sqLiteHandler.closeCursor(c);
		}
	}

	private boolean isCatalogSync(String[] tblsToSync) {
		for (String tbl: tblsToSync){
			// Returns true only if the list includes CatalogSizeColorStyle.
			if (tbl.equals("CatalogSizeColorStyle")){
				return true;
			}
		}
		return false;
	}
	private boolean isManufacturerSync(String tblName){
		return tblName.equals("Manufacturer");
	}
	/**
	 * Fix the orders that reference a manufacturer whose local RecordID may have changed
	 * @param iTbl
	 */
	private void fixOrdersManufacturer(ITable iTbl){
		Cursor c = sqLiteHandler.rawQuery("SELECT * FROM Orders o WHERE OriginalManufacturerID IS NOT (SELECT OriginalID FROM Manufacturer WHERE "
				+ "RecordID =o.ManufacturerID) AND OriginalManufacturerID=?", new String[]{((Manufacturer)iTbl).getOriginalID()});
		if (c.getCount() <= 0)
			sqLiteHandler.closeCursor(c);
		else{
			while (c.moveToNext()){
				Orders order = (Orders) new Orders().getSingleFromCursor(c, new Orders());
				order.setManufacturerID(((Manufacturer)iTbl).getRecordID());
				sqLiteHandler.update(order);
			}
			sqLiteHandler.closeCursor(c);
		}
	}
	
	public void adjustSizeColorStyleRows (SQLiteHandler sTh){
		StringBuilder sb;
		//  Update the progress bar so we don't idle in the sync()
		onProgressUpdate(new Pair<>(ADJUST_SCS_PROGRESS_TEXT, 0));
        // Write-ahead logging is on only for this batch of updates and is always switched off
        // again in finally.
        sTh.setWriteAheadLoggingEnabled(true);
		try{
			Cursor c = sTh.query("Catalog", new String[]{"CatalogNumber", "ManufacturerID", "Minimum", "RecordID"}, "CatalogNumber IN (SELECT CatalogNumber FROM CatalogSizeColorStyle)", null);
			ArrayList<ITable> cats = new Catalog().getListFromCursor(c);
			sb = new StringBuilder();
			sTh.closeCursor(c);
			
			for (int i = 0; i<cats.size(); i++){
				sb.setLength(0);
				buildUpdateQuery((Catalog)cats.get(i), sb);
				// Android's rawQuery runs the statement only when the cursor is moved, so
				// moveToFirst is what applies the UPDATE.
				Cursor updateCursor = sTh.rawQuery(sb.toString(), null);
				updateCursor.moveToFirst();
				sTh.closeCursor(updateCursor);
				onProgressUpdate(new Pair<>(ADJUST_SCS_PROGRESS_TEXT, i));
				c.moveToNext();
			}
			sTh.closeCursor(c);
		}catch(Exception e){
			RTLogger.e("SyncProcess", "Error adjusting SizeColorStyle Table", e);
		}finally{
			sTh.setWriteAheadLoggingEnabled(false);
		}
			
	}
	private void buildUpdateQuery(Catalog cat, StringBuilder sb){
		sb.append("UPDATE ");
		sb.append("CatalogSizeColorStyle").append(" SET ");
			// Numbers are appended as is, and only the catalog number is quoted; for RecordID 12,
			// Minimum 3 and ManufacturerID 4 the result sets the two columns to 12 and 3 WHERE
			// ManufacturerID = 4 AND CatalogNumber = the quoted number.
			sb.append(CatalogSizeColorStyle.COL_CATALOG_ID).append(" = ").append(cat.getRecordID()).append(", ").append(CatalogSizeColorStyle.COL_MINIMUM).append(" = ").append(cat.getMinimum()).append(" ");
		sb.append("WHERE ").append("ManufacturerID").append(" = ").append(cat.getManufacturerID());
			sb.append(" AND ").append("CatalogNumber").append(" = ").append(StringUtil.StringQuote(cat.getCatalogNumber()));
	}
	/**
	 * Performs the same task as the method before it, except that it runs the entire task using 1 query
	 * @param sTh
	 */
	public void adjustSizeColorStyleRows_OneQuery(SQLiteHandler sTh){
		sTh.startTransaction();
		try{
			// The correlated subqueries set both columns to NULL for rows with no matching Catalog
			// row.
			Cursor c = sTh.rawQuery("UPDATE CatalogSizeColorStyle SET " 
				+ CatalogSizeColorStyle.COL_CATALOG_ID + " = (SELECT RecordID FROM Catalog c WHERE c.ManufacturerID=CatalogSizeColorStyle.ManufacturerID AND c.CatalogNumber=CatalogSizeColorStyle.CatalogNumber),"
				+ CatalogSizeColorStyle.COL_MINIMUM + " = (SELECT Minimum FROM Catalog c WHERE c.ManufacturerID=CatalogSizeColorStyle.ManufacturerID AND c.CatalogNumber=CatalogSizeColorStyle.CatalogNumber)" + " ", null);
			// As above, moving the cursor is what executes the UPDATE before the commit.
			c.moveToFirst();
			sTh.closeCursor(c);
			sTh.commitTransaction();
		}catch(Exception e){
			sTh.rollbackTransaction();
			RTLogger.e("SyncProcess", "Error adjusting SizeColorStyle Table", e);
		}
	}


	public String getPrePullBackupLocation() { return prePullBackupLocation; }
	public void setIsMarketTime(boolean marketTimeSynch) {isMarketTimeSynch = marketTimeSynch;}
	public void setRepGroupID(String id) {repGroupID = id;}
	public void setRepGroupPassword(String pass) {repGroupPassword = pass;}

	/**
	 * Add a catalog to the map
	 * @param cat
	 */
	private void addToCatalogMap(Catalog cat){
		if (catalogMap == null)
			catalogMap = new HashMap<>();
		// Catalogs are grouped by manufacturer, then keyed by catalog number; a duplicate number
		// replaces the earlier catalog.
		if (!catalogMap.containsKey(cat.getManufacturerID())) // If the current manufacturer does not have any catalog items, add one
			catalogMap.put(cat.getManufacturerID(), new HashMap<String, Catalog>());
		catalogMap.get(cat.getManufacturerID()).put(cat.getCatalogNumber(), cat); // Now that the manf. map is initialized, add the catalog
	}
	private String getTextFromStatus(Integer status) {
		String text = "";
		switch(status){
		case ERROR_NO_CONNECTION_TO_DATA_SERVER: // -1;
			text = "A connection could not be made to the data server";
			break;
		case ERROR_CLOSING_DATA_SERVER_CONNECTION: //-2
			text = "Error closing connection to data server";
			break;
		case ERROR_NO_BACKUP_CREATED: //-3
			text = "Error creating back-up file. Sync not started";
			break;
		// ERROR_OTHER and any code not listed fall through to the NO_ERROR text.
		case ERROR_OTHER: // -666
		default:
			text = getTextFromStatus(NO_ERROR);
			break;
		case NO_ERROR: // 0
			text = "No errors found. Sync was successful";
		}		
		return text;
	}

}
