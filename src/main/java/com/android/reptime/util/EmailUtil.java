/*
 * Sends HTML mail over SMTP and hands files or text to a mail app chosen by the user. For SMTP,
 * each emailFromSMTP call has createMessage build the addressed message on a Session that
 * getSession makes from the current preferences, sets either a plain HTML body or a
 * text-plus-attachment multipart, and then passes it to send. getSession and send each read the
 * stored SMTP user through getUser, so the auth flag and the credentials agree within one call.
 * emailLogFile and emailData build ACTION_SEND intents instead, and both go through startChooser.
 */
package com.android.reptime.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Patterns;

import com.android.reptime.R;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through the SMTP server named in the preferences, and hands log files and data to
 * the device's mail app.
 */
public class EmailUtil {
    /**
     * Used for both body forms, so the text is always sent as UTF-8 HTML.
     */
    private static final String HTML_TYPE = "text/html; charset=utf-8";

    /**
     * Sends an HTML message. Blocks, so call it off the UI thread.
     */
    public static void emailFromSMTP(Context context, String to, String from, String subject,
                                     String body) throws MessagingException {
        // The content is set after createMessage because the second overload replaces it with a
        // multipart.
        MimeMessage message = createMessage(context, to, from, subject);
        message.setContent(body, HTML_TYPE);
        send(context, message);
    }

    /**
     * Sends an HTML message with a copy to cc (may be empty) and the file at attachmentPath
     * attached. Blocks, so call it off the UI thread.
     */
    public static void emailFromSMTP(Context context, String to, String from, String cc, String subject,
                                     String body, String attachmentPath) throws MessagingException, IOException {
        MimeMessage message = createMessage(context, to, from, subject);
        // parse reads a comma-separated list, so cc may name several addresses.
        message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));

        // The text part comes first so mail readers show it as the body and the file as the
        // attachment.
        MimeBodyPart text = new MimeBodyPart();
        text.setContent(body, HTML_TYPE);
        MimeBodyPart attachment = new MimeBodyPart();
        // attachFile reads the file from disk; a missing or unreadable file raises the IOException
        // this overload declares.
        attachment.attachFile(attachmentPath);

        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(text);
        multipart.addBodyPart(attachment);
        message.setContent(multipart);
        send(context, message);
    }

    public static boolean isValidEmail(String email) {
        // A null address returns false before the matcher is reached, and matches() requires the
        // whole string to fit the pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens the mail app chooser with the file attached.
     */
    public static void emailLogFile(Context context, File file) {
        // The authority must equal the one the app's FileProvider is declared with; getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // The subject is the app name, a space, then the file name.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + file.getName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /**
     * Opens the mail app chooser with the data as the message text.
     */
    public static void emailData(Context context, String data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " data");
        // The data goes in the message text, not in an attachment.
        intent.putExtra(Intent.EXTRA_TEXT, data);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, "Send email");
        // Callers may pass a non-activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static MimeMessage createMessage(Context context, String to, String from, String subject)
            throws MessagingException {
        // A new Session is built on every message, so edited SMTP settings apply from the next
        // send.
        MimeMessage message = new MimeMessage(getSession(context));
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "utf-8");
        return message;
    }

    private static Session getSession(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Properties props = new Properties();
        // With no stored host the message goes to localhost; an unset port falls back to 587.
        props.put("mail.smtp.host", prefs.getString(context.getString(R.string.preference_smtp_host_key), "localhost"));
        props.put("mail.smtp.port", prefs.getString(context.getString(R.string.preference_smtp_port_key), "587"));
        // STARTTLS is used when the server offers it.
        props.put("mail.smtp.starttls.enable", "true");
        // Auth is turned on only when a user name is stored, the same test send uses to choose its
        // branch.
        props.put("mail.smtp.auth", String.valueOf(!StringUtil.isEmptyString(getUser(context))));
        return Session.getInstance(props);
    }

    private static void send(Context context, MimeMessage message) throws MessagingException {
        String user = getUser(context);
        if (StringUtil.isEmptyString(user)) {
            // The one-argument send connects without credentials, using only the session
            // properties.
            Transport.send(message);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing password is sent as an empty string.
            Transport.send(message, user, prefs.getString(context.getString(R.string.preference_smtp_password_key), ""));
        }
    }

    private static String getUser(Context context) {
        // An empty default means no user, which turns SMTP authentication off.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preference_smtp_user_key), "");
    }
}
