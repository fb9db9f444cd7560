/*
 * Covers mailing the customer's favourites, checked against a local GreenMail SMTP server, and the
 * action-bar scanner item that follows Bluetooth connection broadcasts. The sender address and
 * SMTP host are written to the preferences once. sendFavourites then writes only the port before
 * opening the send menu, so the same order can first be tried against a port nothing listens on
 * and then against the live server.
 */
package com.android.reptime.orders;

import static com.android.reptime.orders.OrderData.dialog;
import static com.android.reptime.orders.OrderData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuView;
import android.view.MenuItem;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

/**
 * The customer's favourites mailed through the settings' mail server, and the scanner icon.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndScannerTest extends OrderData {

    @Test
    public void favouritesGoByMailToTheShipAndAreThenCleared() throws Exception {
        // Port 0 lets the server take any free port, which is read back later through getSmtp.
        GreenMail mailServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mailServer.start();
        try {
            OrdersActivity orders = OrderData.startOrder(OrderData.seed());
            String wish = "INSERT INTO WishList (CatalogID, CustomerID, ManufacturerID) VALUES (?,?,?)";
            OrderData.sql(wish, "1", "1", "1");
            OrderData.sql(wish, "4", "1", "2");
            PreferenceManager.getDefaultSharedPreferences(orders).edit()
                    .putString(orders.getString(R.string.preference_order_writer_email_key), "pat@rep.example")
                    .putString(orders.getString(R.string.preference_smtp_host_key), "127.0.0.1")
                    .commit();

            // A mail server that cannot be reached keeps the favourites.
            int closedPort;
            // Binding a socket and closing it at once yields a port that nothing listens on, so
            // the first send has to fail.
            try (ServerSocket free = new ServerSocket(0)) {
                closedPort = free.getLocalPort();
            }
            sendFavourites(orders, closedPort);
            // When the send fails, both WishList rows stay and an error toast shows.
            assertEquals(2, OrderData.db().getCount("WishList"));
            assertEquals("Error sending wish list email", ShadowToast.getTextOfLatestToast());

            sendFavourites(orders, mailServer.getSmtp().getPort());

            MimeMessage[] sent = mailServer.getReceivedMessages();
            assertEquals(1, sent.length);
            // The mail goes to the Front ship's address rather than the customer's shop address,
            // and it comes from the rep's configured address.
            assertEquals("buyer@corner.example", sent[0].getAllRecipients()[0].toString());
            assertEquals("pat@rep.example", sent[0].getFrom()[0].toString());
            String body = GreenMailUtil.getBody(sent[0]);
            // The body names the customer and both favourite items, Red Widget and Bolt Pack.
            assertTrue(body, body.contains("Corner Shop") && body.contains("Red Widget") && body.contains("Bolt Pack"));
            assertEquals(0, OrderData.db().getCount("WishList"));
            assertEquals("Email Sent", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stops the server even when an assertion fails.
            mailServer.stop();
        }
    }

    /**
     * Points the mail settings at the given port, then opens the send-favourites menu and presses
     * the dialog button whose click performs the send.
     */
    private static void sendFavourites(OrdersActivity orders, int smtpPort) {
        PreferenceManager.getDefaultSharedPreferences(orders).edit()
                .putString(orders.getString(R.string.preference_smtp_port_key), String.valueOf(smtpPort)).commit();
        shadowOf(orders).clickMenuItem(R.id.action_send_wishList);
        idle();
        Dialog favourites = dialog(orders, "EmailWishListDialogFragment");
        favourites.findViewById(R.id.email_wishList_dialog_go_to_home).performClick();
        idle();
    }

    @Test
    public void theScannerIconFollowsTheBluetoothConnection() throws Exception {
        OrdersActivity orders = OrderData.startOrder(OrderData.seed());
        // The item the action bar shows for the scanner.
        MenuItem scanner = ((MenuView.ItemView) orders.findViewById(R.id.action_order_check_bluetooth)).getItemData();
        assertEquals("Not Ready", scanner.getTitle().toString());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        for (String[] change : new String[][]{{BluetoothDevice.ACTION_ACL_CONNECTED, "Ready"},
                {BluetoothDevice.ACTION_ACL_DISCONNECTED, "Not Ready"}}) {
            // Each broadcast carries the device as an extra: connect shows Ready and disconnect
            // goes back to Not Ready.
            orders.sendBroadcast(new Intent(change[0]).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            idle();
            assertEquals(change[1], scanner.getTitle().toString());
        }
    }
}
