/*
 * Turns a delivered alarm intent into a visible reminder on an IntentService worker thread.
 * onHandleIntent reads the type, order id and technician text placed by AlarmReceiverDTDLab, picks
 * a message for type 1 or 2, and passes it to sendNotification. sendNotification builds a
 * notification that opens CalendarActivity, posts it under an id from getRandomId and wakes the
 * screen. Whatever the type, onHandleIntent ends by calling completeWakefulIntent, which releases
 * the wake lock that AlarmReceiverDTDLab took with startWakefulService.
 */
package com.quatetia.adtd.adtlab.appCore.notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTDLab;
import com.quatetia.adtd.adtlab.appCore.service.MainCoreListener;

import java.util.Random;

public class NotificationService extends IntentService {
    public static final String TAG = "my_logs";


    private final MainCoreListener.Stub mBinder = new MainCoreListener.Stub() {
        @Override
        public void onDataUpdate() throws RemoteException {

        }
    };

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public NotificationService() {
        super("DTDLabNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing type extra gives -1, which matches no case below, so no notification is shown
        // but the wake lock is still released at the end.
        int type = intent.getIntExtra("type_notification", -1);
        String id = intent.getStringExtra("id");
        String technician = intent.getStringExtra("technician");


        switch (type)
        {
            case 1: //за 30 минут до первого этапа
            {
                String textNotification = technician+"\n"+getString(R.string.notification_msg_fit);
                sendNotification(textNotification, CalendarActivity.class, id);
            }
            break;

            case 2: //за 30 минут до второго этапа
            {
                String textNotification = technician+"\n"+getString(R.string.notification_msg_perform);
                sendNotification(textNotification, CalendarActivity.class, id);
            }
            break;
        }

        // This must run on every path through the method; without it the wake lock taken by
        // startWakefulService stays held.
        AlarmReceiverDTDLab.completeWakefulIntent(intent);
    }

    /**
     * id must be non-null and parse as an int, optionally with a leading hyphen, because both
     * contains and Integer.parseInt are applied to it; a fit reminder arrives as "-42" and a
     * perform reminder for the same order as "42".
     */
    private void sendNotification(String msg, Class targetActivityClass, String id) {
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, targetActivityClass);
        String tmpId = id;
        // A hyphen anywhere in id drops the first character, so "-42" shows as №42 in the title;
        // tmpId is used only for the title.
        if(id.contains("-")) tmpId = id.substring(1);
        intent.putExtra("launchCalendarActivityFromNotification", true);

        // Start the activity in a fresh task, clearing any existing one
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The parsed id, sign included, is the request code, so the fit and perform reminders of
        // one order get separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(id), intent, 0);

        //СОздаем билдер
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // From Android N on, only the small icon is set; older versions also get the launcher
        // image decoded as a large icon.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_square_middle);
        } else {
            mBuilder.setSmallIcon(R.drawable.notification_small_icon).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_square_middle));
        }
        mBuilder.setTicker("Alarm order!!!").setContentTitle(getString(R.string.due_order)+" №"+tmpId).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg).setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound));
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();

        //Задаем свойства  нашему уведомлению
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound);
        // The first value is the delay before vibrating, then on and off times alternate: wait
        // 1000 ms, buzz 300, pause 1000, buzz 200, pause 500.
        notification.vibrate = new long[]{1000, 300, 1000, 200, 500, };
        notification.ledARGB = 0xffff0000;
        // ledOnMS 1 with ledOffMS 0 keeps the red LED lit steadily rather than blinking, once
        // FLAG_SHOW_LIGHTS is set.
        notification.ledOffMS = 0;
        notification.ledOnMS = 1;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Example: id "42" with a draw of 3 gives notification id 633.
        mNotificationManager.notify(getRandomId(id), notification);

        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on so the notification is
        // seen; the lock is released by the 15000 ms timeout passed to acquire.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag")
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        //Acquire the lock
        wl.acquire(15000);
    }

    /**
     * Random draws keep repeated reminders for one order from always replacing each other's
     * notification. Two draws still match one time in 15, and then notify replaces the earlier
     * notification.
     */
    private int getRandomId(String id){
        int result = Integer.parseInt(id);
        Random random = new Random();
        random.nextInt(15);
        // The parsed id times 15 plus a value from 0 to 14, so different ids never share a result.
        // For "-42" the result lies between -630 and -616.
        return result*15+random.nextInt(15);
    }



    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
