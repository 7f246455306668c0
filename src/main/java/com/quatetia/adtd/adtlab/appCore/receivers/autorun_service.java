/*
 * On each broadcast it receives, starts ADTD_MainService and then reschedules reminder alarms for
 * unsent details through an AlarmReceiverDTDLab helper. If either step throws, both steps run once
 * more. A second failure is only logged, so onReceive does not throw from these steps.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.service.ADTD_MainService;

/**
* Запускает ядро приложения и восстанавливает напоминания
*/
public class autorun_service extends BroadcastReceiver{ //Сам класс

    // Константа для идентификации в логах
    private static final String TAG_DEBUG = "ADTD_AppCore.service.autorun.autorun_service";

    /**
     * Used only for its scheduling methods, not as a registered receiver, and it lives as long as
     * this receiver instance.
     */
    AlarmReceiverDTDLab alarmReceiverDTDLab = new AlarmReceiverDTDLab();

    // Выполняется при получении своего интента
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG_DEBUG, "Запущен автозапуск компонентов ядра приложения");
        // The service starts before alarms are set, so if startService throws, no alarms are
        // scheduled in that attempt.
        try {
            Intent InitCore = new Intent(context, ADTD_MainService.class);
            context.startService(InitCore);
            alarmReceiverDTDLab.setAllAlarmsForActiveDetail(context);
            Log.i(TAG_DEBUG, "Ядро успешно запущено");
        }catch (Exception e){ // В случае возникновения ошибки
            Log.e(TAG_DEBUG, "Ошибка инициализации ядра! Пробуем перезапустить!");
            // The retry repeats both steps, so if only the alarm step failed, startService is
            // called again; for a running service that only delivers another start command, and
            // setAlarm replaces alarms already scheduled under the same id.
            try{
                Intent InitCore = new Intent(context, ADTD_MainService.class);
                context.startService(InitCore);
                alarmReceiverDTDLab.setAllAlarmsForActiveDetail(context);
                Log.i(TAG_DEBUG, "Ядро успешно восстановлено после неудачного запуска");
            }catch (Exception e2){Log.e(TAG_DEBUG, "Критическая ошибка! Не удалось запустить инициализацию ядра!");} // Что-то пошло не так =(
            finally { Log.e(TAG_DEBUG, "Завершение работы планировщика после попытки перезапуска ядра");}// Заканчиваем работу в любом случае
        } finally {Log.e(TAG_DEBUG, "Планировщик завершил работу");}
    }//Конец описания



}
