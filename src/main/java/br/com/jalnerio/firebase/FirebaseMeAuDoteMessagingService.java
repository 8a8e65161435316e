/*
 * Turns incoming Firebase push intents into system notifications that open FrmSplash. handleIntent
 * reads the body text and makes sure the notification channel exists. It then checks the extras
 * "extra", "interesse", "solicitacao" and "renovacao" in that order and hands off to the matching
 * processa method, falling back to processaPushNormal. Each processa method builds a launch intent
 * with its own flags and extras, wraps it in a PendingIntent, builds a notification on the channel
 * whose id is TAG, and posts it. All paths except chat store a time-based id in iNumeroAleatorio
 * and use it as both the request code and the notification id.
 */
package br.com.jalnerio.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import br.com.jalnerio.R;
import br.com.jalnerio.constant.Const;
import br.com.jalnerio.telas.FrmSplash;
import br.com.jalnerio.util.Apoio;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class FirebaseMeAuDoteMessagingService extends FirebaseMessagingService {
    /**
     * Doubles as the notification channel id, both when the channel is created and in every
     * NotificationCompat.Builder, so the two must stay equal.
     */
    private static final String TAG = "FirebaseMeAuDoteMsgService";
    /**
     * User-visible channel name passed when the channel is created; the channel's id is TAG.
     */
    private String channelName = "channelId";
    /**
     * Last id generated by the non-chat paths; each call overwrites it and uses it at once, so no
     * value carries over between pushes.
     */
    private int iNumeroAleatorio = 0;

    /**
     * Chama o tratamento do Push avulso.
     */
    @Override
    public void handleIntent(Intent intent) {
        // The superclass handleIntent is not called and onMessageReceived is empty, so every push
        // arriving through this entry point is handled only here.
        try {

            // String.valueOf turns a missing body into the text "null", which then appears as the
            // notification text; if getExtras() returns null, this line throws and the exception
            // is caught below.
            String strBodyPush = String.valueOf(intent.getExtras().get("gcm.notification.body"));
            NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
            // Notification channels exist only from API 26; on older versions the builder's
            // channel id is ignored. Creating a channel whose id already exists leaves that
            // channel in place, so repeating this on every push keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(TAG, channelName, NotificationManager.IMPORTANCE_HIGH));
            }

            // Only the first of the four keys present is handled, because each branch returns; a
            // push carrying both "extra" and "interesse" is treated as chat.
            Object objExtraRetornoChat = intent.getExtras().get("extra");
            if (objExtraRetornoChat != null) {
                processaRetornoChat(String.valueOf(objExtraRetornoChat), strBodyPush, notificationManager);
                return;
            }

            Object objInteresseBundle = intent.getExtras().get("interesse");
            if (objInteresseBundle != null) {
                processaRetornoInteresse(String.valueOf(objInteresseBundle), strBodyPush, notificationManager);
                return;
            }

            Object objSolicitacaoBundle = intent.getExtras().get("solicitacao");
            if (objSolicitacaoBundle != null) {
                processaRetornoSolicitacao(String.valueOf(objSolicitacaoBundle), strBodyPush, notificationManager);
                return;
            }

            Object objRenovacaoBundle = intent.getExtras().get("renovacao");
            if (objRenovacaoBundle != null) {
                processaRetornoRenovacao(String.valueOf(objRenovacaoBundle), strBodyPush, notificationManager);
                return;
            }

            // With no routing key, the push becomes a plain notification that only opens the app.
            processaPushNormal(strBodyPush, notificationManager);

        } catch (Exception erro) {
            // Any exception, including a NumberFormatException from a non-numeric announcement
            // code, is logged to the error file, and no notification is shown.
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogsSDCard(getApplicationContext()),
                    Apoio.getArqErr());
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

    }

    /**
     * Chat pushes reuse request code 0 with FLAG_UPDATE_CURRENT and notification id 0. A new chat
     * push therefore replaces the earlier chat notification and the extras of its pending intent
     * instead of stacking.
     */
    private void processaRetornoChat(String strExtraRetorno, String strBody, NotificationManager notificationManager) throws Exception{

        Intent openAppIntent = new Intent(this, FrmSplash.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Only the exact value "chat" adds the open-chat extra; any other value still notifies but
        // just opens the app.
        if (strExtraRetorno.equals("chat")) {
            openAppIntent.putExtra(Const.PREFS_PUSH_ABRIR_CHAT, true);
        }

        PendingIntent pendingOpenAppIntent = PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(strBody);
        builder.setContentIntent(pendingOpenAppIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(strBody));
        // The pattern alternates wait and vibrate durations in milliseconds, starting with a wait:
        // 500 off, 500 on, 500 off, 500 on, 500 off.
        builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        builder.setSound(sound);
        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(R.color.colorPrimary));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        boolean blAbriuChat = false;

        boolean blChat = Apoio.retornaPrefsValorBoolean(this, Const.PREFS_TELA_CHAT);
        // The notification is suppressed only when the push is a chat push and the stored
        // PREFS_TELA_CHAT flag is true; if the flag is false, or the extra has any other value, it
        // is posted.
        if (strExtraRetorno.equals("chat") && blChat)
            blAbriuChat = true;

        if (!blAbriuChat)
            notificationManager.notify(0, notification);
    }

    private void processaRetornoInteresse(String strExtraRetorno, String strBody, NotificationManager notificationManager) throws Exception{

        Intent openAppIntent = new Intent(this, FrmSplash.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openAppIntent.putExtra(Const.PREFS_PUSH_ABRIR_DETALHE_PET, true);
        // Long.valueOf throws for a non-numeric or empty code, which aborts the method before
        // anything is posted.
        openAppIntent.putExtra(Const.EXTRA_CD_ANUNCIO, Long.valueOf(strExtraRetorno));

        // Whole seconds from Date.getTime(), kept within int range by the modulo; for example,
        // 5,000,999 ms gives 5000 s and id 5000. Two pushes in the same second get the same id, so
        // the second replaces the first notification.
        iNumeroAleatorio = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        // FLAG_CANCEL_CURRENT drops any existing pending intent with the same request code, and
        // FLAG_ONE_SHOT lets this one fire only once.
        PendingIntent pendingOpenAppIntent = PendingIntent.getActivity(this, iNumeroAleatorio, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(strBody);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(strBody));
        builder.setContentIntent(pendingOpenAppIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        builder.setSound(sound);
        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(R.color.colorPrimary));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(iNumeroAleatorio, notification);
    }

    private void processaRetornoSolicitacao(String strExtraRetorno, String strBody, NotificationManager notificationManager) throws Exception{

        Intent openAppIntent = new Intent(this, FrmSplash.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openAppIntent.putExtra(Const.PREFS_PUSH_ABRIR_DOE_PET, true);
        // The stored PREFS_SOLICITACAO flag is set when the push arrives, before the code is
        // parsed, and whether or not the user ever taps the notification.
        Apoio.gravaPrefsValorBoolean(this, Const.PREFS_SOLICITACAO, true);
        openAppIntent.putExtra(Const.EXTRA_CD_ANUNCIO, Long.valueOf(strExtraRetorno));

        iNumeroAleatorio = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        // Unlike the other time-id paths, this one uses FLAG_UPDATE_CURRENT, so a push in the same
        // second updates the existing pending intent's extras rather than cancelling it.
        PendingIntent pendingOpenAppIntent = PendingIntent.getActivity(this, iNumeroAleatorio, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(strBody);
        builder.setContentIntent(pendingOpenAppIntent);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(strBody));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        builder.setSound(sound);
        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(R.color.colorPrimary));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(iNumeroAleatorio, notification);
    }

    private void processaRetornoRenovacao(String strExtraRetorno, String strBody, NotificationManager notificationManager) throws Exception{

        Intent openAppIntent = new Intent(this, FrmSplash.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Sets the same PREFS_PUSH_ABRIR_DOE_PET extra as the solicitacao path but does not write
        // the PREFS_SOLICITACAO flag.
        openAppIntent.putExtra(Const.PREFS_PUSH_ABRIR_DOE_PET, true);
        openAppIntent.putExtra(Const.EXTRA_CD_ANUNCIO, Long.valueOf(strExtraRetorno));

        iNumeroAleatorio = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        PendingIntent pendingOpenAppIntent = PendingIntent.getActivity(this, iNumeroAleatorio, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(strBody);
        builder.setContentIntent(pendingOpenAppIntent);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(strBody));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        builder.setSound(sound);
        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(R.color.colorPrimary));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(iNumeroAleatorio, notification);
    }

    /**
     * Builds the same notification as the other paths, with a launch intent that carries no
     * extras.
     */
    private void processaPushNormal(String strBody, NotificationManager notificationManager) throws Exception{

        Intent openAppIntent = new Intent(this, FrmSplash.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        iNumeroAleatorio = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        PendingIntent pendingOpenAppIntent = PendingIntent.getActivity(this, iNumeroAleatorio, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(strBody);
        builder.setContentIntent(pendingOpenAppIntent);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(strBody));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        builder.setSound(sound);
        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(R.color.colorPrimary));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(iNumeroAleatorio, notification);
    }
}
