/*
 * Replaces the local Options table with the rows a remote stored procedure returns. updateOptions,
 * meant for a worker thread, connects a GenericDBHandler built from the sync settings, runs
 * syncOptions against the shared SQLiteHandler instance, and closes the remote connection in a
 * finally block; any exception turns into a false return. syncOptions picks the call syntax for
 * the remote database type and swaps the table contents inside one local transaction.
 */
package com.android.reptime.jobs;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.android.reptime.db.GenericDBHandler;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Options;
import com.android.reptime.util.ActivityUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateOptionsEngine {
    private GenericDBHandler setUpDBHandler(Context context) throws ClassNotFoundException, SQLException, InstantiationException, IllegalAccessException, IOException, NoSuchAlgorithmException {
        String syncIP = ActivityUtil.getSyncIP(context);

        // MSSQL 2000 is the default; a sync IP that isActivityUtil.isMktTimeIP accepts switches to
        // MySQL, logged in with the MktTime ID and password as the pull does.
        GenericDBHandler dbHandler = new GenericDBHandler(GenericDBHandler.DatabaseType.MSSQL2000, syncIP);
        if (ActivityUtil.isMktTimeIP(syncIP)) {
            // The last argument is true whenever the sync IP text contains "test".
            dbHandler = new GenericDBHandler(GenericDBHandler.DatabaseType.MYSQL, ActivityUtil.getRepGroupID(context),
                    ActivityUtil.encryptPassword(ActivityUtil.getRepGroupPassword(context)), syncIP.contains("test"));
        }

        // If connect throws, no handler is returned, so updateOptions has nothing to close.
        dbHandler.connect();
        return dbHandler;
    }

    private void syncOptions(GenericDBHandler dbHandler, SQLiteHandler sqLiteHandler) throws SQLException {
        String query = "";
        // MySQL runs stored procedures with CALL and SQL Server with EXEC, giving e.g. "exec "
        // followed by Options.syncQuery.
        if (dbHandler.getSelectedDBType().equals(GenericDBHandler.DatabaseType.MYSQL)) {
            query = "call ";
        } else {
            query = "exec ";
        }

        query += Options.syncQuery;
        ResultSet rs = dbHandler.queryToResultSet(query);
        // A failed query fails the update before the local table is touched.
        if (rs == null) throw new SQLException("No Options rows returned by " + query);

        Options options;

        sqLiteHandler.startTransaction();
        // The old rows are deleted inside the transaction. All inserts commit together; a
        // SQLException while reading rows rolls back the delete and every insert made in this pass.
        sqLiteHandler.deleteAll("Options");
        try {
            while (rs.next()) {
                options = (Options) AbstractTable.resultSetToITable("Options", rs);
                sqLiteHandler.insert(options);
            }
            sqLiteHandler.commitTransaction();
        } catch (SQLException e) {
            RTLogger.e(getClass(), "Transaction Rolled Back", e);
            sqLiteHandler.rollbackTransaction();
        } finally {
            try {
                // The result set is closed on every path once the read loop has been entered.
                rs.close();
            } catch (SQLException e) {
                RTLogger.e(getClass(), "Error closing ResultSet", e);
            }
        }
    }

    @WorkerThread
    public boolean updateOptions(Context context) {
        boolean success = true;
        GenericDBHandler dbHandler = null;
        try {
            dbHandler = setUpDBHandler(context);
            syncOptions(dbHandler, SQLiteHandler.getInstance(context));
        } catch (Exception e) {
            success = false;
            RTLogger.e(getClass(), "Error updating options", e);
        } finally {
            // The isConnected check skips close when the handler reports no open connection.
            if (dbHandler != null && dbHandler.isConnected()) {
                try {
                    dbHandler.close();
                } catch (SQLException e) {
                    RTLogger.e(getClass(), "Error closing DB Connection", e);
                }
            }
        }
        return success;
    }
}
