/*
 * Builds and submits a form for extra profile fields of a guest account, using the field list held
 * by ExtManager.shared. The constructor sorts that list by index and inflates one row per entry.
 * Each row's input writes its trimmed text back into the matching entry's value, so the list is
 * the single state that the rows, the date picker and submitData all share. Pressing OK shows the
 * hub, then submitData checks every entry in order and stops at the first failure with an alert
 * and hideHud. If all entries pass, initData packs the values into an ExtInfo, and
 * sendDataToServer encrypts it, signs the request and posts it.
 */
package vng.com.gtsdk.core.update.ViewController;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.CryptionUtil;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.RegexInputFilter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.ExtManager.InfoExtObject;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * Acts as the click listener for date buttons and address autocompletes, so onClick must tell them
 * apart by view id.
 */
public class UpdateGuestViewController extends ViewController implements View.OnClickListener {

    /**
     * Holds the same list object as ExtManager.shared.extInfo, not a copy, so sorting it and
     * editing values here also changes the shared list.
     */
    private ArrayList<InfoExtObject> extInfoList;
    public LoginListener listener;

    /**
     * Everything in the constructor assumes the base class has already inflated layoutID into
     * view.
     */
    public UpdateGuestViewController(int layoutID) {
        super(layoutID);

        int i;
        LinearLayout table = (LinearLayout) view.findViewById(R.id.table);
        extInfoList = ExtManager.shared.extInfo;

        if (extInfoList != null) {
            // Sorts in place by ascending index so rows appear in that order; entries with equal
            // index compare as 0 and keep no set order between them.
            Collections.sort(extInfoList, new Comparator<InfoExtObject>() {
                @Override
                public int compare(InfoExtObject lhs, InfoExtObject rhs) {
                    return lhs.index < rhs.index ? -1 : (lhs.index > rhs.index) ? 1 : 0;
                }
            });


            for (i = 0; i < extInfoList.size(); i++) {
                // Tags each row with its position in the sorted list, not with the entry's index.
                View row = Utils.createView(R.layout.gt_update_info_cell);
                row.setTag(i);

                TextView lbl = (TextView) row.findViewById(R.id.lblTitle);

                lbl.setText(extInfoList.get(i).text);

                lbl = (TextView) row.findViewById(R.id.lblRequired);
                // The required marker is shown only for entries with isRequired; submitData
                // enforces the same flag.
                if (extInfoList.get(i).isRequired)
                    lbl.setVisibility(View.VISIBLE);
                else
                    lbl.setVisibility(View.GONE);

                final EditText et = (EditText) row.findViewById(R.id.txtInput);
                // Sets the id to position + 1, so every id is non-zero and the text watchers can
                // find the entry again as getId() - 1. For example, the third row gets id 3 and
                // writes to position 2.
                et.setId(i + 1);

                // An unknown type falls through every case and keeps the plain text input; it
                // still gets the value-syncing watcher added below.
                switch (extInfoList.get(i).type.toLowerCase()) {
                    case "phone":
                        et.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Phone input is limited to 24 digits; submitData later requires at least
                        // 8.
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
                        break;

                    case "id":
                        // Allows only digits and Unicode letters while typing, up to 24
                        // characters, which matches the checkCMND pattern used at submit time.
                        et.setFilters(new InputFilter[]{new RegexInputFilter("^[0-9\\p{L}]+$"), new InputFilter.LengthFilter(24)});
                        break;

                    case "name":
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
                        break;

                    // Date types hide the text box and show a button instead; the value is only
                    // set through the picker in onClick.
                    case "dob":
                    case "doi":
                        RelativeLayout datepickerlayout = (RelativeLayout) row.findViewById(R.id.button_userinfo);
                        RelativeLayout edittextlayout = (RelativeLayout) row.findViewById(R.id.edittext_userinfo);
                        edittextlayout.setVisibility(View.GONE);
                        datepickerlayout.setVisibility(View.VISIBLE);

                        Button datepicker = (Button) datepickerlayout.findViewById(R.id.btnUserinfo);
                        // The button id is the entry's index rather than its position, because
                        // onClick finds the entry by comparing v.getId() with index.
                        datepicker.setId(extInfoList.get(i).index);
                        // A stored value that is neither empty nor "0" is read as a long and
                        // formatted by Utils.getDate for the button label; the stored value itself
                        // is left unchanged.
                        if (!(TextUtils.isEmpty(extInfoList.get(i).value)))
                            if (!(extInfoList.get(i).value.equalsIgnoreCase("0"))) {
                                datepicker.setText(Utils.getDate(Long.parseLong(extInfoList.get(i).value)));
                            }
                        datepicker.setOnClickListener(this);
                        break;


                    // Address and place-of-issue rows use an autocomplete filled from the
                    // countries_array resource, and its filter matches checkAddress.
                    case "address":
                    case "poi":
                        RelativeLayout autocomplete_layout = (RelativeLayout) row.findViewById(R.id.autocomplete_userinfo);
                        RelativeLayout edittextlayout_1 = (RelativeLayout) row.findViewById(R.id.edittext_userinfo);
                        edittextlayout_1.setVisibility(View.GONE);
                        autocomplete_layout.setVisibility(View.VISIBLE);
                        AutoCompleteTextView autocomplete_country = (AutoCompleteTextView) autocomplete_layout.findViewById(R.id.autocomplete_country);
                        autocomplete_country.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        autocomplete_country.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
                        autocomplete_country.setFilters(new InputFilter[]{new RegexInputFilter("^[0-9\\p{L} ./,-]+$"), new InputFilter.LengthFilter(256)});

                        // Pre-fills the field with the stored value, which also fires the watcher
                        // below and writes the trimmed text back to the entry.
                        autocomplete_country.setText(extInfoList.get(i).value);

                        String[] countries = Utils.getContext().getResources().getStringArray(R.array.countries_array);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Utils.getContext(), R.layout.gt_text_custom_view, countries);
                        autocomplete_country.setAdapter(adapter);
                        autocomplete_country.setOnClickListener(this);

                        autocomplete_country.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                s.toString().equals("");
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }

                            public void afterTextChanged(Editable s) {
                                // Uses the hidden EditText's id, position + 1, to reach this row's
                                // entry, since the autocomplete has no id of its own set here.
                                extInfoList.get(et.getId() - 1).value = s.toString().trim();
                            }
                        });
                        break;

                }

                // Added to every row, including date and autocomplete rows where the EditText
                // stays hidden, so it only matters for rows that show the text box.
                et.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }


                    public void afterTextChanged(Editable s) {
                        extInfoList.get(et.getId() - 1).value = s.toString().trim();
                    }
                });
                // Rows are added in sorted order, so the table order matches list positions.
                table.addView(row);
            }
        }

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        btnOK.setText(R.string.update);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hub is shown before validation, so every early return in submitData has to
                // call hideHud.
                GTSDK.shared.showHub();
                submitData();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.ignore);
        // The ignore button appears only when ExtManager.shared.byPass is set; it skips the update
        // and goes on to the protect-guest form.
        if (ExtManager.shared.byPass) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTLoginManager.showProtectGuestForm(true);
            }
        });

        Display display = Utils.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics d = new DisplayMetrics();
        display.getMetrics(d);

        // Base height in dp, reduced for low-density screens. Examples: LOW at density 0.75 gives
        // 0.75 × 40 = 30 px, MEDIUM at 1.0 gives 80 px, HIGH at 1.5 gives 240 px, and any other
        // density, such as 2.0, gives 2.0 × 220 = 440 px.
        int height = 220;


        int defHeight = 0;
        switch (d.densityDpi) {
            case DisplayMetrics.DENSITY_LOW: {
                defHeight = (int) (d.density * (height - 180));
                break;
            }
            case DisplayMetrics.DENSITY_MEDIUM: {
                defHeight = (int) (d.density * (height - 140));
                break;
            }
            case DisplayMetrics.DENSITY_HIGH: {
                defHeight = (int) (d.density * (height - 60));
                break;
            }
            default: {
                defHeight = (int) (d.density * height);
                break;
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, defHeight);
        // Keeps the scroll area under the header so the two do not overlap.
        params.addRule(RelativeLayout.BELOW, R.id.header);

        ScrollView mScrollView = (ScrollView) view.findViewById(R.id.scrollview_content);
        mScrollView.setLayoutParams(params);

        //Chỉnh chiều cao theo màn hình
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, defHeight));
    }

    @Override
    protected void setupLocalizable() {
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.updateInformation);
    }


    /**
     * Checks each entry in list order and returns at the first failure, so the user only ever sees
     * one alert. dob and doi keep their values across iterations, which lets the date-order check
     * work wherever the two entries sit in the list.
     */
    private void submitData() {
        int i;

        String textOfDob = "";
        String textOfDoi = "";

        long doi = 0;
        long dob = 0;

        String mgs;

        for (i = 0; i < extInfoList.size(); i++) {

            // A required entry with a null or empty value fails here, before any of the
            // type-specific checks run.
            if (extInfoList.get(i).isRequired && (TextUtils.isEmpty(extInfoList.get(i).value))) {
                mgs = Utils.getString(R.string.enterRequiredInfoMessage, extInfoList.get(i).text.trim());
                Utils.showAlert(mgs);
                GTSDK.shared.hideHud();
                return;
            }
            // The email is checked only when it is non-empty; Utils.checkEmail returns null when
            // the address is accepted and a message when it is not.
            if (!TextUtils.isEmpty(extInfoList.get(i).value) && extInfoList.get(i).type.equalsIgnoreCase("email")) {
                String mess = Utils.checkEmail(extInfoList.get(i).value);
                if (mess != null) {
                    Utils.showAlert(mess);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            // Same character set as the typing filter: digits and Unicode letters only, with no
            // spaces or punctuation.
            if (extInfoList.get(i).type.equalsIgnoreCase("id") && !TextUtils.isEmpty(extInfoList.get(i).value.trim())) {

                if (!checkCMND(extInfoList.get(i).value.trim())) {
                    mgs = Utils.getString(R.string.infoNotContainSpecialMessage, extInfoList.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }

            }
            // A non-empty id value must have at least 7 characters; for example "123456" fails
            // with the min-length message for 7.
            if (extInfoList.get(i).type.equalsIgnoreCase("id") && !TextUtils.isEmpty(extInfoList.get(i).value.trim())) {

                int length = 7;
                if (extInfoList.get(i).value.length() < length) {
                    mgs = Utils.getString(R.string.infoMinLengthMessage, extInfoList.get(i).text.trim(), String.valueOf(length));
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }


            }
            // Phone values that are non-empty must have at least 8 characters; an empty phone
            // entry is only rejected if it is required.
            if (extInfoList.get(i).type.equalsIgnoreCase("phone") && !TextUtils.isEmpty(extInfoList.get(i).value.trim())) {
                if (extInfoList.get(i).value.length() < 8) {
                    mgs = Utils.getString(R.string.infoMinLengthMessage, extInfoList.get(i).text.trim(), String.valueOf(8));
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            // Names may contain only Unicode letters and spaces, so digits or hyphens are
            // rejected.
            if (extInfoList.get(i).type.equalsIgnoreCase("name") && !TextUtils.isEmpty(extInfoList.get(i).value.trim())) {

                if (!checkName(extInfoList.get(i).value.trim())) {
                    mgs = Utils.getString(R.string.infoNotContainSpecialMessage, extInfoList.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            // Address and place of issue share one character rule: digits, letters, spaces and the
            // characters . / , -.
            if (extInfoList.get(i).type.trim().equalsIgnoreCase("address") && !TextUtils.isEmpty(extInfoList.get(i).value.trim())) {
                if (!checkAddress(extInfoList.get(i).value.trim())) {
                    mgs = Utils.getString(R.string.infoNotContainSpecialMessage, extInfoList.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }

            }
            if (extInfoList.get(i).type.trim().equalsIgnoreCase("poi") && !TextUtils.isEmpty(extInfoList.get(i).value.trim())) {

                if (!checkAddress(extInfoList.get(i).value.trim())) {
                    mgs = Utils.getString(R.string.infoNotContainSpecialMessage, extInfoList.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                }
            }
            // A date value counts as set only if it contains "/" after the first character, which
            // is the dd/MM/yyyy text the picker writes. An optional date left unpicked stays 0.
            if (extInfoList.get(i).type.equalsIgnoreCase("dob") && !TextUtils.isEmpty(extInfoList.get(i).value)) {

                textOfDob = extInfoList.get(i).text;


                if (!isDateValue(extInfoList.get(i).value)) {
                    mgs = Utils.getString(R.string.enterRequiredInfoMessage, extInfoList.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                } else {
                    if (!(textOfDob.equalsIgnoreCase("0"))) {
                        DateFormat formatter;
                        // Parses with the device default locale and time zone, and stores the
                        // result in seconds since the epoch.
                        formatter = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        try {
                            date = formatter.parse(extInfoList.get(i).value);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dob = (date.getTime() / 1000L);
                    } else {
                        dob = 0;
                    }

                }


            } else if (extInfoList.get(i).type.equalsIgnoreCase("doi") && !TextUtils.isEmpty(extInfoList.get(i).value)) {
                textOfDoi = extInfoList.get(i).text;


                if (!isDateValue(extInfoList.get(i).value)) {

                    mgs = Utils.getString(R.string.enterRequiredInfoMessage, extInfoList.get(i).text.trim());
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                    return;
                } else {
                    if (!(extInfoList.get(i).value.equalsIgnoreCase("0"))) {
                        DateFormat formatter;
                        formatter = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        try {
                            date = formatter.parse(extInfoList.get(i).value);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Stores seconds; for example, 01/01/2000 at UTC+7 parses to 946659600.
                        doi = (date.getTime() / 1000L);
                    } else {
                        doi = 0;
                    }

                }


            }

            // Runs after every entry but only fires once both dates are non-zero. For example, a
            // birth date of 01/01/2000 with an issue date of 01/01/1990 gives dob >= doi and is
            // rejected; equal dates are rejected too.
            if (dob >= doi && dob != 0 && doi != 0) {
                mgs = Utils.getString(R.string.infoMustbeAfterDay, textOfDoi, textOfDob);
                Utils.showAlert(mgs);
                GTSDK.shared.hideHud();
                return;
            }
        }

        // Reached only when every entry has passed; the hub stays visible until the request
        // finishes.
        ExtInfo extInfo = initData(dob, doi);
        sendDataToServer(extInfo.jsonStr());

    }

    /**
     * Maps each entry type onto an ExtInfo field; if two entries share a type, the later one in
     * the list wins. Entry types with no matching field are left out.
     */
    private ExtInfo initData(long dob, long doi) {
        int i;
        ExtInfo extInfo = new ExtInfo();


        for (i = 0; i < extInfoList.size(); i++) {
            if (extInfoList.get(i).type.equalsIgnoreCase("name")) {
                extInfo.name = extInfoList.get(i).value;
            }
            if (extInfoList.get(i).type.equalsIgnoreCase("phone")) {
                extInfo.phone = extInfoList.get(i).value;
            }
            if (extInfoList.get(i).type.equalsIgnoreCase("id")) {
                extInfo.ppID = extInfoList.get(i).value;
            }
            if (extInfoList.get(i).type.equalsIgnoreCase("email")) {
                extInfo.email = extInfoList.get(i).value;
            }
            if (extInfoList.get(i).type.equalsIgnoreCase("dob")) {
                // Takes the converted seconds from submitData rather than the dd/MM/yyyy text
                // stored in the entry.
                extInfo.dateOfBirth = dob;
            }
            if (extInfoList.get(i).type.equalsIgnoreCase("doi")) {
                extInfo.ppDateOfIssue = doi;
            }
            if (extInfoList.get(i).type.equalsIgnoreCase("address")) {
                extInfo.address = extInfoList.get(i).value;
            }
            if (extInfoList.get(i).type.equalsIgnoreCase("poi")) {
                extInfo.ppPlaceOfIssue = extInfoList.get(i).value;
            }

        }

        return extInfo;
    }

    private void sendDataToServer(String extInfo) {

        String userID = "";
        String sessionID = "";
        String encryptext = "";
        try {
            // If encryption throws, the error is printed and encryptext stays empty, and the
            // request is still sent with an empty extInfo.
            encryptext = CryptionUtil.encrypt("YOUR_EXT_INFO_KEY", extInfo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        String timeStamp = Utils.getTimeStamp();
        // With no current user, userID and sessionID are sent as empty strings; they are also left
        // empty when the user's fields are empty.
        if (GTSDK.currentUserInfo() != null) {
            if (!TextUtils.isEmpty(GTSDK.currentUserInfo().userId)) {
                userID = GTSDK.currentUserInfo().userId;
            }
            if (!TextUtils.isEmpty(GTSDK.currentUserInfo().sessionId)) {
                sessionID = GTSDK.currentUserInfo().sessionId;
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameID", GTSDK.shared.gameInfo.gameID);
        params.put("userID", userID);
        params.put("sessionID", sessionID);
        params.put("extInfo", encryptext);
        params.put("timestamp", timeStamp);
        // The signature is computed by nH.a over gameID, userID, sessionID, encrypted extInfo and
        // timestamp in this order, the same values sent above, so any change to one of them must
        // be made in both places.
        params.put("sig", nH.a(new String[]{GTSDK.shared.gameInfo.gameID, userID, sessionID, encryptext, timeStamp}));

        String sessionURL = Utils.getUserURL() + "/api/login/updateExtInfo";

        Request.post(sessionURL, params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                String mgs = null;
                try {
                    // A returnCode of 1 means success and moves on to the protect-guest form; any
                    // other code shows the server's message, which is empty if there is no
                    // message.
                    if (object.getInt("returnCode") == 1) {
                        GTLoginManager.showProtectGuestForm(true);
                    } else {
                        mgs = object.optString("message");
                        Utils.showAlert(mgs);
                    }

                    GTSDK.shared.hideHud();
                } catch (JSONException e) {
                    e.printStackTrace();

                    mgs = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
                    Utils.showAlert(mgs);
                    GTSDK.shared.hideHud();
                }

            }

            @Override
            public void fail(Error error) {
                String mgs = null;
                mgs = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
                Utils.showAlert(mgs);
                GTSDK.shared.hideHud();

            }
        });


    }


    /**
     * Returns true for "05/03/1990" (the "/" is at 2) and false for "0", "" or text starting with
     * "/". A null value would throw.
     */
    private boolean isDateValue(String value) {
        return (value.indexOf("/") > 0);
    }

    /**
     * matches() must cover the whole string, so one space or symbol anywhere makes the check fail.
     */
    private boolean checkCMND(String cmnd) {
        Pattern pattern = Pattern.compile("^[0-9\\p{L}]+$");
        Matcher m = pattern.matcher(cmnd);
        return m.matches();
    }

    private boolean checkName(String name) {
        Pattern pattern = Pattern.compile("^[\\p{L} ]+$");
        Matcher m = pattern.matcher(name);
        return m.matches();
    }

    private boolean checkAddress(String addr) {
        Pattern pattern = Pattern.compile("^[0-9\\p{L} ./,-]+$");
        Matcher m = pattern.matcher(addr);
        return m.matches();
    }


    @Override
    public void onClick(final View v) {

        // Any click on a date button or an address autocomplete comes through here.
        v.setFocusable(true);
        switch (v.getId()) {
            // Id 0 is skipped; otherwise the id is compared with each entry's index, so only date
            // buttons, whose ids were set to index, can match.
            case 0:
                break;
            default:
                for (int i = 0; i < extInfoList.size(); i++) {
                    final int position = i;
                    if (v.getId() == extInfoList.get(i).index) {
                        // A picker opens only for entries of type long, doi or dob; an
                        // autocomplete whose id happens to equal an index but whose type is
                        // different does nothing.
                        if (extInfoList.get(i).type.equalsIgnoreCase("long") || extInfoList.get(i).type.equalsIgnoreCase("doi") || extInfoList.get(i).type.equalsIgnoreCase("dob")) {
                            Calendar newCalendar = Calendar.getInstance();
                            DatePickerDialog datepicker = new DatePickerDialog(Utils.getActivity(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    Calendar newDate = Calendar.getInstance();
                                    newDate.set(year, monthOfYear, dayOfMonth);
                                    // v is the button itself, so findViewById on it returns the
                                    // same view by its own id.
                                    Button et = (Button) v.findViewById(v.getId());
                                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                                    et.setText(dateFormatter.format(newDate.getTime()));
                                    // The entry whose index matched the button's id.
                                    extInfoList.get(position).value = dateFormatter.format(newDate.getTime());
                                }


                            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                            datepicker.setTitle(extInfoList.get(i).text);
                            // The latest selectable date is 86,400,000 ms, one day, before now, so
                            // today and later dates cannot be picked.
                            datepicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24); //OneDay
                            datepicker.show();
                        }
                    }
                }
                break;


        }
    }
}
