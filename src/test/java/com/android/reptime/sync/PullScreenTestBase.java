package com.android.reptime.sync;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.reptime.AppTasksTestBase;
import com.android.reptime.R;
import com.android.reptime.SyncDataActivity;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The pull screen as the rep opens it from Home's menu, with external storage mounted as on a device.
 */
public abstract class PullScreenTestBase extends AppTasksTestBase {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setSalespersonName("Pat Rep");
        return user;
    }

    static SyncDataActivity pullScreen() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SyncDataActivity.class);
        start.putExtra("argCurrentUser", user());
        return Robolectric.buildActivity(SyncDataActivity.class, start).setup().get();
    }

    /** Types the address, presses the button, waits for the pull and returns the screen's message. */
    String press(SyncDataActivity screen, String address, int button) throws Exception {
        ((EditText) screen.findViewById(R.id.syncIPInput)).setText(address);
        screen.findViewById(button).performClick();
        finishTasks();
        return ((TextView) screen.findViewById(R.id.sync_progress_text)).getText().toString();
    }

    String pull(SyncDataActivity screen, String address) throws Exception {
        return press(screen, address, R.id.btn_sync_data_start);
    }
}
