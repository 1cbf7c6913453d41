/*
 * Turns Firebase Cloud Messaging data messages about orders into local notifications.
 * onMessageReceived reads an id from slot 0 of the local settings through the shared database
 * helper. It then checks a fixed marker inside the payload's token_fcm value. Only messages whose
 * user id matches that id, or whose status is "10", are passed to sendOrderNotification. That
 * method sets the process locale from a stored counter value, picks one notification from the
 * transaction type and status, posts it on a single high-importance channel, and for several
 * statuses also sends an in-app broadcast so open screens can refresh. Each database read must sit
 * between openDatabase and close, and the locale must be set before any string resource is read.
 */
package com.lordedor.indojek;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import app.handlers.DatabaseHelper;

/**
 * Silences the lint warning raised by the pre-API-31 PendingIntent calls below, which pass only
 * FLAG_UPDATE_CURRENT and no mutability flag.
 */
@SuppressLint("UnspecifiedImmutableFlag")
public class HelperFCM extends FirebaseMessagingService {

    /**
     * One database helper, built with this service as its context when the instance is created and
     * shared by both methods; each read opens and closes it, so no connection stays open between
     * messages.
     */
    public final DatabaseHelper session = new DatabaseHelper(HelperFCM.this);

    /**
     * Firebase calls this when pending messages were discarded before they reached the device; the
     * body is empty, so a status change carried by a discarded message produces no notification
     * from this service.
     */
    @Override
    public final void onDeletedMessages() {
    }

    /**
     * Runs once per incoming data message; every step is guarded, so a malformed payload or a
     * database error ends the call quietly with no notification.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        // Copies the database file into place when it is missing, so that openDatabase below has a
        // file to open; a failure here is ignored and the open is still attempted.
        try{
            session.copyDatabaseIfMissing();
        }catch (Exception e){}

        // Open, read, close, in that order; closing right after the read means that a throw later
        // in the filter step cannot leave the connection open.
        session.openDatabase();
        final String[] settings = session.getSettings();
        session.close();
        // Slot 0 of the settings array is the id that the message's id_user_transaction must
        // equal; an empty settings array would throw here, outside the try below, and escape this
        // method.
        final String getIdPelanggan = settings[0];
        try {
            // Only messages whose token carries the expected marker are handled
            if (String.valueOf(remoteMessage.getData().getOrDefault("token_fcm",null)).substring(1, 6).equals("50354")) {
                // Each field goes through String.valueOf, so an absent key arrives as the text
                // "null" rather than a null reference; the equals calls below therefore cannot
                // throw, but a missing status later makes Integer.parseInt fail.
                String idUTransaksi      = String.valueOf(remoteMessage.getData().getOrDefault("id_user_transaction",null));
                String idTransaksi       = String.valueOf(remoteMessage.getData().getOrDefault("id_transaction",null));
                String tipeTransaksi     = String.valueOf(remoteMessage.getData().getOrDefault("tipe_transaction",null));
                String statusTransaksi   = String.valueOf(remoteMessage.getData().getOrDefault("status_transaction",null));

                // Status "10" skips the user-id match, so those messages are shown on every device
                // whose token passes the marker check; for every other status the message's user
                // id must equal settings slot 0 exactly, compared as strings.
                if (getIdPelanggan.equals(idUTransaksi) || statusTransaksi.equals("10")) {
                    sendOrderNotification(idTransaksi, tipeTransaksi, statusTransaksi);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Picks and posts at most one notification from the pair of type and status. Type "6" reacts
     * only to statuses 7 and 8 and opens DetailOrder; every other type reacts to statuses 1, 2, 7,
     * 8, 10, 11 and 12 and opens OrderOnProcess or Inbox; any other status posts nothing. A status
     * that is not numeric throws NumberFormatException out of this method, and the catch in
     * onMessageReceived absorbs it.
     */
    public final void sendOrderNotification(final String idTransaksi, final String tipeTransaksi, final String statusTransaksi) {

        // The counter value is read here only to choose the language of the texts.
        session.openDatabase();
        final String getCounterValue = String.valueOf(session.getCounterValue());
        session.close();
        // Counter value "2" selects English and any other value selects "in"; this call must come
        // before any getResources().getString below, because it replaces the configuration that
        // those lookups use.
        setAppLocale((getCounterValue.equals("2")) ? "en" : "in");

        NotificationManager nManager;
        int STATUS_SIAPA_TRANSAKSI;

        // Parsed outside every try in this method, so for example a status of "abc" aborts the
        // whole method before any notification is built.
        STATUS_SIAPA_TRANSAKSI = Integer.parseInt(statusTransaksi);

        // Every notification here uses this one channel id, so the user's channel settings apply
        // to all of them alike.
        String channel_id = "channel_ojek_online_indojek";
        NotificationCompat.Builder notificationManager;


        // The type is compared as text, so "06" or " 6" goes to the else branch and is treated
        // like any other type.
        if (tipeTransaksi.equals("6")) {
            switch (STATUS_SIAPA_TRANSAKSI) {
                // Type 6, status 7: shows the vehicle-available texts and opens DetailOrder for
                // the transaction; no refresh broadcast is sent on the type 6 path.
                case 7:
                    try {

                        Intent intent = new Intent(HelperFCM.this, DetailOrder.class);
                        // FromInvoice 0 and the transaction id are the extras DetailOrder receives
                        // when the notification is tapped.
                        intent.putExtra("FromInvoice",0);
                        intent.putExtra("id_transaksi", idTransaksi);
                        // If DetailOrder is already in the task, CLEAR_TOP finishes the activities
                        // above it, so a tap returns the user to it rather than stacking a new
                        // copy on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        final PendingIntent resultPendingIntent;

                        // Every PendingIntent uses request code 0; because extras play no part in
                        // PendingIntent matching, FLAG_UPDATE_CURRENT makes a newer notification
                        // for the same activity overwrite the extras of the older one, so the
                        // latest transaction id is the one delivered. From API 31 a mutability
                        // flag is required, hence FLAG_IMMUTABLE on that path.
                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        // getSystemService can return null, which is why each use of nManager
                        // below is guarded; building the notification still goes ahead, and only
                        // posting it is skipped.
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Notification channels exist only from Android O; registering the channel
                        // again on every message is harmless, because registering an existing id
                        // keeps the importance, light and vibration settings the user already has.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            // IMPORTANCE_HIGH lets the notification appear as a heads-up banner
                            // with sound on Android O and later.
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            // Durations in milliseconds: no initial delay, vibrate 1000, pause
                            // 500, vibrate 1000.
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        // The builder is tied to the channel id above; on versions before O the
                        // channel id is ignored and the defaults below govern alerting.
                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifKendaraanTersediaTitle));
                        // The transaction id is passed as a format argument to the localized
                        // string, so the text resolves in the language set by setAppLocale.
                        notificationManager.setContentText(getResources().getString(R.string.NotifKendaraanTersediaText,idTransaksi));
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        // On Android O and later the channel's settings decide sound, vibration
                        // and lights, so these defaults matter only on older versions.
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(getResources().getString(R.string.NotifKendaraanTersediaText,idTransaksi));
                        // Auto-cancel removes the notification from the shade once it is tapped.
                        notificationManager.setAutoCancel(true);

                        // The same id 9001 is used for every notification, so each new one
                        // replaces whatever this service showed before instead of adding to a
                        // list.
                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                    } catch (Exception e) {}

                    break;
                // Type 6, status 8: the same DetailOrder target as status 7, but with the
                // vehicle-unavailable texts.
                case 8:
                    try {

                        Intent intent = new Intent(HelperFCM.this, DetailOrder.class);
                        intent.putExtra("FromInvoice",0);
                        intent.putExtra("id_transaksi", idTransaksi);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifKendaraanTidakTersediaTitle));
                        notificationManager.setContentText(getResources().getString(R.string.NotifKendaraanTidakTersediaText,idTransaksi));
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(getResources().getString(R.string.NotifKendaraanTidakTersediaText,idTransaksi));
                        notificationManager.setAutoCancel(true);

                        // Shares id 9001 with every other case, so this replaces an earlier status
                        // 7 notice for the same order.
                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                    } catch (Exception ignored) {}
                    break;
            }
        } else {
            switch (STATUS_SIAPA_TRANSAKSI) {
                // Status 1 on types other than 6: driver-found texts; opens OrderOnProcess with
                // first_start set to 1 and is the only status that broadcasts OrderTakenRefresh.
                case 1:

                    try {

                        Intent intent = new Intent(HelperFCM.this, OrderOnProcess.class);
                        intent.putExtra("id_transaksi", idTransaksi);
                        intent.putExtra("first_start", 1);
                        // REORDER_TO_FRONT brings an existing OrderOnProcess to the top of the
                        // task instead of starting a second one; that instance then gets the
                        // intent through onNewIntent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifDriverTersediaTitle));
                        notificationManager.setContentText(getResources().getString(R.string.NotifDriverTersediaText,idTransaksi));
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(getResources().getString(R.string.NotifDriverTersediaText,idTransaksi));
                        notificationManager.setAutoCancel(true);

                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                        // Sent after notify and inside the same try, so if any earlier step
                        // throws, receivers are not told to refresh.
                        Intent inboxUpdate = new Intent("OrderTakenRefresh");
                        inboxUpdate.putExtra("id_transaksi",idTransaksi);
                        sendBroadcast(inboxUpdate);
                    } catch (Exception e) {}
                    break;
                // Status 2: driver-arrived title, with the body text chosen by the numeric type
                // below; this case adds no first_start extra.
                case 2:

                    try {

                        Intent intent = new Intent(HelperFCM.this, OrderOnProcess.class);
                        intent.putExtra("id_transaksi", idTransaksi);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        String notifTitle = getResources().getString(R.string.NotifDriverTibaTitle);
                        String notifText = "";

                        // The arrival text depends on the kind of service ordered
                        switch (Integer.parseInt(tipeTransaksi)) {
                            // Types 1 to 5 each have their own text; any other numeric type leaves
                            // the text empty, yet the notification is still posted with its title;
                            // a type that is not numeric throws in parseInt, and the catch skips
                            // both the notification and the broadcast.
                            case 1:
                                notifText = getResources().getString(R.string.NotifDriverTibaText1,idTransaksi);
                                break;
                            case 2:
                                notifText = getResources().getString(R.string.NotifDriverTibaText2,idTransaksi);
                                break;
                            case 3:
                                notifText = getResources().getString(R.string.NotifDriverTibaText3,idTransaksi);
                                break;
                            case 4:
                                notifText = getResources().getString(R.string.NotifDriverTibaText4,idTransaksi);
                                break;
                            case 5:
                                notifText = getResources().getString(R.string.NotifDriverTibaText5,idTransaksi);
                                break;
                        }

                        // The builder is created only after the text is chosen, so notifTitle and
                        // notifText are final by the time they are set.
                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(notifTitle);
                        notificationManager.setContentText(notifText);
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(notifText);
                        notificationManager.setAutoCancel(true);

                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                        // Statuses 2, 7, 8 and 12 all send the OrderOnProcessRefresh action with
                        // the transaction id, so one receiver can refresh the order screen for any
                        // of them.
                        Intent inboxUpdate = new Intent("OrderOnProcessRefresh");
                        inboxUpdate.putExtra("id_transaksi",idTransaksi);
                        sendBroadcast(inboxUpdate);

                    } catch (Exception e) {}
                    break;
                // Status 7 on types other than 6: service-finished texts; the tap opens
                // OrderOnProcess rather than DetailOrder, unlike the type 6 path.
                case 7:

                    try {

                        Intent intent = new Intent(HelperFCM.this, OrderOnProcess.class);
                        intent.putExtra("id_transaksi", idTransaksi);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifLayananSelesaiTitle));
                        notificationManager.setContentText(getResources().getString(R.string.NotifLayananSelesaiText,idTransaksi));
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(getResources().getString(R.string.NotifLayananSelesaiText,idTransaksi));
                        notificationManager.setAutoCancel(true);

                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                        Intent inboxUpdate = new Intent("OrderOnProcessRefresh");
                        inboxUpdate.putExtra("id_transaksi",idTransaksi);
                        sendBroadcast(inboxUpdate);

                    } catch (Exception e) {}

                    break;
                // Status 8 on types other than 6: cancelled-by-driver texts, followed by the same
                // refresh broadcast as statuses 2, 7 and 12.
                case 8:

                    try {

                        Intent intent = new Intent(HelperFCM.this, OrderOnProcess.class);
                        intent.putExtra("id_transaksi", idTransaksi);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifCancelByDriverTitle));
                        notificationManager.setContentText(getResources().getString(R.string.NotifCancelByDriverText,idTransaksi));
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(getResources().getString(R.string.NotifCancelByDriverText,idTransaksi));
                        notificationManager.setAutoCancel(true);

                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                        Intent inboxUpdate = new Intent("OrderOnProcessRefresh");
                        inboxUpdate.putExtra("id_transaksi",idTransaksi);
                        sendBroadcast(inboxUpdate);

                    } catch (Exception e) {}

                    break;
                // Status 10 reaches this point for any user, thanks to the bypass in
                // onMessageReceived; it opens Inbox instead of an order screen and sends no
                // refresh broadcast.
                case 10:

                    // Parsed before the try, so an id that is not numeric throws out of this
                    // method to the catch in onMessageReceived; Inbox receives the value as an
                    // Integer extra named id_inbox.
                    final Integer updateIdTransaksi = Integer.parseInt(idTransaksi);

                    try {

                        Intent intent = new Intent(HelperFCM.this, Inbox.class);
                        intent.putExtra("id_inbox", updateIdTransaksi);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifPromoTitle));
                        // For status 10 the tipe_transaction field carries the message body, which
                        // is shown as received and is not looked up as a string resource.
                        notificationManager.setContentText(tipeTransaksi);
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(tipeTransaksi);
                        notificationManager.setAutoCancel(true);

                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                    } catch (Exception e) {}

                    break;
                // Status 11: chat texts with no transaction id in them; open_chat set to 1 is the
                // extra that tells OrderOnProcess to show the chat, and no broadcast is sent.
                case 11:

                    try {

                        Intent intent = new Intent(HelperFCM.this, OrderOnProcess.class);
                        intent.putExtra("id_transaksi", idTransaksi);
                        intent.putExtra("open_chat", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifChatDriverTitle));
                        // This text takes no format argument, unlike the other order
                        // notifications, so every chat notice reads the same.
                        notificationManager.setContentText(getResources().getString(R.string.NotifChatDriverText));
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(getResources().getString(R.string.NotifChatDriverText));
                        notificationManager.setAutoCancel(true);

                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                    } catch (Exception e) {}

                    break;
                // Status 12: cancelled-by-admin texts; it opens OrderOnProcess and sends the
                // OrderOnProcessRefresh broadcast like statuses 2, 7 and 8.
                case 12:
                    try {

                        Intent intent = new Intent(HelperFCM.this, OrderOnProcess.class);
                        intent.putExtra("id_transaksi", idTransaksi);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        final PendingIntent resultPendingIntent;

                        if (Build.VERSION.SDK_INT >= 31)
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationChannel mChannel;
                        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            String channelName = "Notifikasi Ojek Online Indojek";
                            int importance = NotificationManager.IMPORTANCE_HIGH;

                            mChannel = new NotificationChannel(channel_id, channelName, importance);
                            mChannel.setDescription("Notifikasi Untuk Aplikasi Ojek Online Indojek");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.GREEN);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            if (nManager != null) {nManager.createNotificationChannel(mChannel);}
                        }

                        notificationManager = new NotificationCompat.Builder(HelperFCM.this, channel_id);

                        //noinspection deprecation
                        notificationManager.setContentTitle(getResources().getString(R.string.NotifCancelByAdminTitle));
                        notificationManager.setContentText(getResources().getString(R.string.NotifCancelByAdminText,idTransaksi));
                        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
                        //noinspection deprecation
                        notificationManager.setLargeIcon(BitmapFactory.decodeResource(HelperFCM.this.getResources(), R.mipmap.ic_launcher));
                        notificationManager.setContentIntent(resultPendingIntent);
                        notificationManager.setDefaults(Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_LIGHTS);
                        notificationManager.setContentText(getResources().getString(R.string.NotifCancelByAdminText,idTransaksi));
                        notificationManager.setAutoCancel(true);

                        if (nManager != null) {nManager.notify(9001, notificationManager.build());}

                        // Follows notify in the same try, so a failure while building the
                        // notification also suppresses this refresh.
                        Intent inboxUpdate = new Intent("OrderOnProcessRefresh");
                        inboxUpdate.putExtra("id_transaksi",idTransaksi);
                        sendBroadcast(inboxUpdate);

                    } catch (Exception e) {}

                    break;
            }
        }
    }

    /**
     * Switches this service's resources to the given language code so that later getString calls
     * come back localized; the deprecated Configuration.locale and updateConfiguration calls below
     * are what the suppression covers.
     */
    @SuppressWarnings("deprecation")
    public final void setAppLocale(String localeCode){
        try {
            // An empty code returns with the current locale untouched; any failure below is
            // caught, and the strings then fall back to whatever configuration was already in
            // place.
            if (localeCode.equalsIgnoreCase("")) {
                return;
            }

            // Only a language is given, with no country or variant, so resources are resolved by
            // language alone.
            Locale locale = new Locale(localeCode);
            // setDefault changes the default Locale for the whole process, so formatting elsewhere
            // in the app is affected as well as this service.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Applies the new locale to the base context's Resources, which getResources() in this
            // service reads, while keeping the current display metrics.
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        }catch (Exception e){}
    }
}
