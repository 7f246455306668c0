/*
 * Sends one mail through GMailSender on a background thread, from a fixed sender account. The
 * first three execute arguments go to sendMail, with the sender address as the third parameter.
 * Any failure, including fewer than three arguments, is caught, stored and logged on the main
 * thread after the work ends.
 */
package com.quatetia.adtd.adtlab.appCore.loginMail;

import android.os.AsyncTask;
import android.util.Log;

public class SendMailTask extends AsyncTask<String, Void, Void> {
        private Exception exception;

        @Override
        protected Void doInBackground(String... files) {
            try {
                GMailSender sender = new GMailSender(
                        "sender@mail.example",
                        "PASSWORD_PLACEHOLDER");
                sender.sendMail(files[0],
                        files[1],
                        "sender@mail.example",
                        files[2]);
                Log.d("my_logs","after sendMail");

            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            // A null exception means sendMail returned without throwing.
            if (exception != null) {
                Log.e("my_logs", "sendMail failed", exception);
            }
        }
    }
