/*
 * Lets the user pick a prosthesis type and teeth for an existing Detail, then hands the edited
 * Detail back to the caller. onCreate reads the Detail and any earlier teeth string from the
 * Intent and shows the type list fragment. When that fragment says it is ready,
 * LoadTypeProsthesisList fills the shared typeProsthesisList from the data source and passes it to
 * the fragment. Choosing a type either opens the price prompt, which leads to
 * TypeProsthesisEditActivity and back through onActivityResult, or switches to the second
 * fragment. That fragment reports the teeth string to onFinishSelection, which can loop back to
 * the list or finish with RESULT_OK.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragment;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart1;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypeProsthesisEditActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.UpdateTypeProsthesisTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DetailEditActivity extends ADTD_Activity implements DetailAddFragment.OnDetailAddFragmentListener,
        DetailAddFragment.OnTypeProsthesisItemClickListener,
        DetailAddFragmentPart1.OnDetailAddFragmentPart1Listener {
    // DEBUG TAG
    private static final String TAG_DEBUG = ".adtd.adtd.activity.details.DetailEditActivity";

    // TypeProsthesis list
    private List<TypeProsthesis> typeProsthesisList;

    // Params of Detail
    private String params;

    // Type of Detail
    private int typeDetail;

    // Detail which edit
    private Detail detail;

    // Fragments of the activity
    private DetailAddFragment detailAddFragment;
    private DetailAddFragmentPart1 detailAddFragmentPart1;

    /**
     * These defaults stay in effect when the launching Intent lacks the matching extras: params
     * stays an empty string rather than null, and typeDetail stays 0.
     */
    public DetailEditActivity() {
        typeProsthesisList = new ArrayList<>();
        params = "";
        typeDetail = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_detail_add_activity);

        // Both fragments are created once here and reused, so every later replace shows these same
        // instances.
        detailAddFragment = new DetailAddFragment();

        detailAddFragmentPart1 = new DetailAddFragmentPart1();

        Intent intent = getIntent();
        if (intent != null) {
            // The field is only overwritten when the extra exists, so the empty-string default
            // survives otherwise.
            if (intent.hasExtra("teeth_returned")) {
                params = intent.getStringExtra("teeth_returned");
            }
            typeDetail = intent.getIntExtra("not_confirmed_details",0);
            detail = intent.getParcelableExtra("detail");
        }

        // The activity always starts on the type list; detailAddFragmentPart1 is shown only after
        // a type is chosen.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; only the positive button calls finish(), and the empty
        // negative listener just lets the dialog close.
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
        quitDialog.setTitle(ADTD_Application.getResString(R.string.dialog_exit_title));
        quitDialog.setPositiveButton(ADTD_Application.getResString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               finish();
            }
        });
        quitDialog.setNegativeButton(ADTD_Application.getResString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        quitDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any returned Intent starts the update
        // task; the parcelable is null if the result lacks "updated_TypeProsthesis".
        if(data != null) {
            TypeProsthesis updatedTypeProsthesis = data.getParcelableExtra("updated_TypeProsthesis");
            new UpdateTypeProsthesisTask(this, updatedTypeProsthesis).execute();
        }
    }

    @Override
    public void onChooseTypeProsthesis(TypeProsthesis selectedTypeProsthesis) {
        try {
            // A true result means the type still needs a price, so the user gets the prompt and
            // stays on the list instead of moving on.
            if (checkTypeProsthesis(selectedTypeProsthesis)) {
                showMsgNeedPutPrice(selectedTypeProsthesis);
            } else {
                // Part1 receives the object returned by clone() rather than the entry held in
                // typeProsthesisList, so changes it makes go to that separate object.
                TypeProsthesis typeProsthesis = (TypeProsthesis) selectedTypeProsthesis.clone();

                detailAddFragmentPart1.setTypeProsthesis(typeProsthesis);
                // The current teeth string goes along, so teeth chosen in an earlier pass carry
                // into the next one.
                detailAddFragmentPart1.setParams(params);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragmentPart1)
                        .commit();
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, nothing is shown beyond the stack trace and the list stays on
            // screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentAddDetailSelectTypeProsthesisLoaded() {
        Log.d(TAG_DEBUG, "onFragmentAddDetailSelectTypeProsthesisLoaded");
        // The task empties the same typeProsthesisList before refilling it, so the fragment keeps
        // one list object across reloads.
        new LoadTypeProsthesisList(typeProsthesisList).execute();
    }

    @Override
    public void onFinishSelection(final String params) {
        // The field is stored even when null, so a later onChooseTypeProsthesis would pass null
        // params to Part1.
        this.params = params;
        if (params == null) {
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(getApplicationContext(), ADTD_Application.getResString(R.string.details_add_selectTypeProsthesisAndTeeth), duration);
            toast.show();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment)
                    .commit();
        } else {
            String[] item = new String[]{
                    ADTD_Application.getResString(R.string.details_add_dialog_btn_chooseMore),
                    ADTD_Application.getResString(R.string.details_add_dialog_btn_nextStep)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ADTD_Application.getResString(R.string.details_add_dialog_title_add_moreTypeProsthesis));
            builder.setIcon(R.mipmap.ic_launcher);

            builder.setItems(item, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into item: 0 is "choose more", 1 is "next step".
                    if (which==0) {
                        // chose more TypeProsthesis
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment)
                                .commit();
                    }
                    if (which==1) {
                        // finish
                        detail.teeth = params;

                        Intent intent = new Intent();
                        intent.putExtra("teeth", params);
                        intent.putExtra("page","Step1");
                        intent.putExtra("editedDetail", detail);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Runs the same reload as the fragment-ready callback, so the list shows fresh data after a
     * type has changed.
     */
    public void onTypeProsthesisUpdated() {
        new LoadTypeProsthesisList(typeProsthesisList).execute();
    }

    /**
     * Runs the database query off the UI thread and then fills the caller's list and the fragment
     * on the UI thread.
     */
    private class LoadTypeProsthesisList extends AsyncTask<Void, Integer, List<TypeProsthesis>> {
        private TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
        private List<TypeProsthesis> typesProsthesis;

        LoadTypeProsthesisList(List<TypeProsthesis> list) {
            typesProsthesis = list;
            // Clearing here runs on the calling thread before the query, so the list is empty
            // until onPostExecute adds the results.
            typesProsthesis.clear();
        }
        @Override
        protected List<TypeProsthesis> doInBackground(Void... params) {
            return dataSource.getTypesProsthesis();
        }
        @Override
        protected void onPostExecute(List<TypeProsthesis> result) {
            // A null result, or no list fragment, leaves the list empty and the fragment is not
            // given a new list.
            if(result != null && detailAddFragment != null) {
                typesProsthesis.addAll(result);
                detailAddFragment.setTypesProsthesis(typesProsthesis);
                Log.d(TAG_DEBUG, "onPostExecute " + typesProsthesis.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    private void showMsgNeedPutPrice (final TypeProsthesis typeProsthesis){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.sorry));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage(R.string.need_put_price_message)
                .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.add),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(DetailEditActivity.this, TypeProsthesisEditActivity.class);
                        intent.putExtra("editedTypeProsthesis", typeProsthesis);
                        // Request code 1 is not checked later; onActivityResult reacts to any
                        // returned data.
                        startActivityForResult(intent, 1);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private boolean checkTypeProsthesis (TypeProsthesis typeProsthesis){
        // Needs a price only when the numeric id is at most 3, the price is 0 and the id is
        // missing from the saved set. For example, id "2" with price 0 and saved set {"1"} returns
        // true, id "2" with set {"2"} returns false, and id "5" returns false at once.
        if(Integer.valueOf(typeProsthesis._id) > 3 || typeProsthesis.price != 0){
            return false;
        }else {
            Set<String> editedIds = SharedPreferenceHelper.getNeedPutPriceTypeProsthesis(this);
            boolean hasPrice = editedIds.contains(typeProsthesis._id);
            Log.e("my_logs","typeProsthesis._id ="+typeProsthesis._id);
            Log.e("my_logs","hasPrice ="+hasPrice);
            Log.e("my_logs","editedIds.size ="+editedIds.size());
            for(String id : editedIds){
                Log.e("my_logs","TypeProsthesis id ="+id);
            }
            return !hasPrice;
        }
    }
}
