package com.android.reptime;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;

import java.util.ArrayList;

/**
 * Start screen. The rep picks a salesperson of the local Salespeople table and types the password;
 * a match opens the home screen with that salesperson as the current user. A new install has no
 * salespeople until a pull, so the pull screen can be opened from here.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int REQUEST_SYNC_DATA = SyncDataActivity.SECTION_NUMBER;
    private static final String NO_SALESPERSON_MESSAGE = "Select a salesperson. Pull data if the list is empty.";
    private static final String NO_PASSWORD_MESSAGE = "Enter your password";
    private static final String WRONG_PASSWORD_MESSAGE = "Incorrect password";

    private Spinner spinnerSalesperson;
    private EditText editPassword;
    private TextView txtNoSalespeople;
    private ArrayList<Salesperson> salespeople = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        spinnerSalesperson = (Spinner) findViewById(R.id.login_salesperson_spinner);
        editPassword = (EditText) findViewById(R.id.login_password_input);
        txtNoSalespeople = (TextView) findViewById(R.id.login_no_salespeople_text);

        ((Button) findViewById(R.id.login_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        ((Button) findViewById(R.id.login_pull_data_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSyncData();
            }
        });

        loadSalespeople();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pull started from here may have replaced the Salespeople table.
        if (requestCode == REQUEST_SYNC_DATA) {
            loadSalespeople();
        }
    }

    /**
     * Fills the salesperson spinner from the Salespeople table, ordered by name.
     */
    private void loadSalespeople() {
        SQLiteHandler handler = SQLiteHandler.getInstance(this);
        Cursor cursor = handler.query(ITable.TABLE_SALESPEOPLE, null, null, null, null, null,
                Salesperson.COL_SALESPERSON_NAME + " COLLATE NOCASE", null);

        salespeople = new ArrayList<>();
        // getListFromCursor reads the first row unconditionally, so an empty table is checked here.
        if (cursor.getCount() > 0) {
            for (ITable row : new Salesperson().getListFromCursor(cursor)) {
                salespeople.add((Salesperson) row);
            }
        }
        handler.closeCursor(cursor);

        ArrayList<String> names = new ArrayList<>();
        for (Salesperson salesperson : salespeople) {
            names.add(StringUtil.nullToString(salesperson.getSalespersonName()));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSalesperson.setAdapter(adapter);

        txtNoSalespeople.setVisibility(salespeople.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks the typed password against the selected salesperson's Password and opens the home
     * screen on a match.
     */
    private void login() {
        int position = spinnerSalesperson.getSelectedItemPosition();
        if (position < 0 || position >= salespeople.size()) {
            ToastUtil.showToast(this, NO_SALESPERSON_MESSAGE, Toast.LENGTH_LONG);
            return;
        }

        Salesperson salesperson = salespeople.get(position);
        String password = editPassword.getText().toString();

        if (StringUtil.isEmptyString(password)) {
            ToastUtil.showToast(this, NO_PASSWORD_MESSAGE, Toast.LENGTH_SHORT);
            return;
        }

        if (!password.equals(salesperson.getPassword())) {
            ToastUtil.showToast(this, WRONG_PASSWORD_MESSAGE, Toast.LENGTH_SHORT);
            return;
        }

        // The password is not kept on screen for whoever returns to this screen.
        editPassword.setText("");

        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", salesperson);
        ActivityUtil.showScreen(this, HomeActivity.class, args);
    }

    /**
     * Opens the pull screen in its login mode (no user, no up button).
     */
    private void openSyncData() {
        Intent intent = new Intent(this, SyncDataActivity.class);
        intent.putExtra(SyncDataActivity.ARG_FROM_LOGIN, true);
        startActivityForResult(intent, REQUEST_SYNC_DATA);
    }
}
