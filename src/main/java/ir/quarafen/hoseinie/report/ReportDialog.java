/*
 * Shows a dialog where the user picks a report type from a spinner, writes a message and posts it
 * as JSON to the report endpoint. onCreate builds the loading dialog and the response listener
 * before wiring the views, because the send handler uses both. The spinner's titles and the
 * message hint come from one fixed type list, matched by position. A successful post closes the
 * dialog and shows a success alert on the host activity; a failure leaves the dialog open and, for
 * most errors, shows a toast.
 */
package ir.quarafen.hoseinie.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import network.connection.checker.ConnectionChecker;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import com.tapadoo.alerter.Alerter;

import ir.quarafen.hoseinie.R;
import ir.quarafen.hoseinie.model.TextPair;
import ir.quarafen.hoseinie.network.ApiConstants;
import ir.quarafen.hoseinie.network.JsonRequester;
import ir.quarafen.hoseinie.network.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialog extends Dialog {

    /**
     * The host activity, used for the package lookup, the no-internet toast and the success alert,
     * which appears after this dialog is dismissed.
     */
    private final Activity activity;
    private EditText messageEdit;
    private Spinner typeSpinner;
    private TextView sendButton,cancelButton;
    private ResponseListener responseListener;
    private Dialog loadingDialog;
    /**
     * Spinner position chosen when the dialog opens; 0 selects the first type.
     */
    private int selectedIndex;
    /**
     * Set by onTypeSelected; selectedTitle is sent as report_title.
     */
    private String selectedTitle,selectedHint;

    public ReportDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.selectedIndex = 0;
    }

    private void selectSpinnerItem(int index) {
        typeSpinner.setSelection(index,true);
    }

    /**
     * Builds the labels in list order, so spinner position i matches entry i of createReportTypes.
     */
    private String[] getTitles(List<TextPair> types) {
        String[] titles=new String[types.size()];
        for (int i=0;i<types.size();i++){
            titles[i]=types.get(i).getLabel();
        }
        return titles;
    }

    /**
     * Builds a fresh type list on each call and reads the label and hint at the given position.
     * The hint becomes the message field's placeholder.
     */
    private void onTypeSelected(int position){
        selectedTitle=createReportTypes().get(position).getLabel();
        selectedHint=createReportTypes().get(position).getHint();
        messageEdit.setHint(selectedHint);
    }

    /**
     * The order here fixes the spinner positions. The first constructor argument of each TextPair
     * is not read by this class.
     */
    private List<TextPair> createReportTypes(){
        List<TextPair> types=new ArrayList<>();
        types.add(new TextPair(0,"مشکل فنی","اگر در قسمتی به مشکل خوردید با ما در میون بذارید..."));
        types.add(new TextPair(4,"نظر و پیشنهادات","اگر نظر خاصی دارید با ما در میون بذارید."));
        types.add(new TextPair(5,"درخواست همکاری","لطفا پیامتون رو بنویسید."));
        types.add(new TextPair(6,"دیگر","لطفا پیامتون رو بنویسید."));
        return types;
    }

    void createResponseListener(){
        responseListener=new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, JSONArray phrase) {
                Log.d(VolleyLog.TAG, "Volley JSON post" + response);

                // The loading dialog is dismissed before this dialog, so neither stays on screen
                // after a success.
                loadingDialog.dismiss();
                dismiss();
                // The alert is built on the activity, because this dialog has just been dismissed.
                Alerter alerter = Alerter.create(activity);
                alerter.setText(R.string.success_reported);
                alerter.setBackgroundColorRes(R.color.positiveColor);
                alerter.show();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Log.d("VolleyError", String.valueOf(error));
                // This dialog stays open on error, so the typed message is kept for another try.
                loadingDialog.dismiss();
                try {
                    // A 401 gets no toast; a failure with no response at all (a timeout or no
                    // connection) gets it like any other status.
                    if (error.networkResponse == null || error.networkResponse.statusCode != 401) {
                        Toast.makeText(getContext(), R.string.somethings_wrong, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception r) {
                    error.printStackTrace();
                }
            }
        };
    }

    /**
     * Same title-less, transparent loading dialog as HomeFragment's; onCreate builds it before any
     * send can happen.
     */
    public void createLoadingDialog() {
        loadingDialog = new Dialog(getContext());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Both must exist before the send button can be tapped, since its handler shows
        // loadingDialog and passes responseListener.
        createLoadingDialog();
        createResponseListener();

        messageEdit=findViewById(R.id.report_edit);
        typeSpinner=findViewById(R.id.report_spinner);
        // Closed spinner items use dialog_list_item, and the open drop-down uses the platform's
        // spinner item layout.
        ArrayAdapter adapter=new ArrayAdapter(getContext(),R.layout.dialog_list_item,getTitles(createReportTypes()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        sendButton=findViewById(R.id.report_send);
        cancelButton=findViewById(R.id.report_close);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionChecker(getContext()).getNetworkState().isConnected()) {
                    // An empty message is refused with an error on the field, and nothing is sent.
                    if (messageEdit.length()>0){
                        loadingDialog.show();
                        JSONObject report=new JSONObject();
                        // If the package lookup throws, version stays null and android stays 0,
                        // because the SDK value is read after the lookup in the same try.
                        String version=null;
                        int android=0;
                        try {
                            version= activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
                            android= Build.VERSION.SDK_INT;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            // JSONObject.put with a null value removes the key, so a failed
                            // version lookup sends no report_version field. selectedTitle is
                            // already set, because onCreate calls onTypeSelected.
                            report.put("report_title",selectedTitle);
                            report.put("report_text",messageEdit.getText().toString());
                            report.put("report_android",android);
                            report.put("report_version",version);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JsonRequester p = new JsonRequester(responseListener, getContext());

                        // Posts the report; the outcome arrives in responseListener.
                        p.postJsonObject(new String(ApiConstants.BASE_URL)
                                + new String(ApiConstants.reportPath),report);
                    }else messageEdit.setError("نمیتواند خالی باشد");

                } else {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onTypeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Sets the title and hint directly first, so they exist even if the spinner listener does
        // not fire for the initial selection, then moves the spinner to the same position.
        onTypeSelected(selectedIndex);
        selectSpinnerItem(selectedIndex);

    }
}
