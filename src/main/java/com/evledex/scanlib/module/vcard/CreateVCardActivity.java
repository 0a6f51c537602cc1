/*
 * Shows a contact card built from a VCardInfo extra and draws its QR code using the styling from a
 * CodeStyle extra. onCreate sets the layout, creates the share helper, finds the views and wires
 * the back and share buttons, then bindData reads the two extras and finishes the screen if either
 * is missing. Each field is shown only when it is not empty, and the phone and email groups are
 * hidden as a whole when all three of their entries are empty. QrCodeTask builds the QR bitmap off
 * the main thread and sets it on the image view, and onDestroy cancels the task.
 */
package com.evledex.scanlib.module.vcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.base.activity.BaseActivity;
import com.evledex.scanlib.data.bean.CodeStyle;
import com.evledex.scanlib.data.bean.VCardInfo;
import com.evledex.scanlib.util.LogUtil;
import com.evledex.scanlib.util.QrCodeUtil;

import java.lang.ref.WeakReference;

public class CreateVCardActivity extends BaseActivity {

    private final String TAG = "CreateVCardActivity";


    private ImageView qrImage;

    private TextView nameFirstChar;
    private TextView nameView;

    private TextView telFirst;
    private TextView telSecond;
    private TextView telThird;

    private TextView emailFirst;
    private TextView emailSecond;
    private TextView emailThird;

    private TextView companyView;
    private TextView departmentView;
    private TextView titleView;
    private TextView addressView;

    private RelativeLayout telContainer;
    private RelativeLayout emailContainer;

    private LinearLayout backLayout;
    private LinearLayout shareLayout;

    private LinearLayout companyContainer;
    private LinearLayout departmentContainer;
    private LinearLayout titleContainer;
    private LinearLayout addressContainer;

    private LinearLayout contentContainer;

    /**
     * Created in onCreate before initViews, so it already exists when the share button can be
     * tapped.
     */
    private CreateVCardHelper shareHelper;

    /**
     * Held so onDestroy can cancel it; stays null when bindData finishes early.
     */
    private QrCodeTask qrTask;


    private void initViews(){

        backLayout=(LinearLayout) findViewById(R.id.lly_back);
        shareLayout = (LinearLayout) findViewById(R.id.lly_share);
        qrImage = (ImageView) findViewById(R.id.img_code);

        nameFirstChar = (TextView) findViewById(R.id.tv_name_first_char);
        nameView = (TextView) findViewById(R.id.tv_name);

        telFirst = (TextView) findViewById(R.id.tv_tel_first);
        telSecond = (TextView) findViewById(R.id.tv_tel_second);
        telThird = (TextView) findViewById(R.id.tv_tel_third);
        telContainer = (RelativeLayout) findViewById(R.id.rl_tel_container);

        emailFirst = (TextView) findViewById(R.id.tv_email_first);
        emailSecond = (TextView) findViewById(R.id.tv_email_second);
        emailThird = (TextView) findViewById(R.id.tv_email_third);
        emailContainer = (RelativeLayout) findViewById(R.id.rl_email_container);

        companyView = (TextView) findViewById(R.id.tv_company);
        companyContainer = (LinearLayout) findViewById(R.id.lly_company_container);
        departmentView = (TextView) findViewById(R.id.tv_department);
        departmentContainer = (LinearLayout) findViewById(R.id.lly_department_container);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleContainer = (LinearLayout) findViewById(R.id.lly_title_container);
        addressView = (TextView) findViewById(R.id.tv_address);
        addressContainer = (LinearLayout) findViewById(R.id.lly_address_container);

        contentContainer = (LinearLayout) findViewById(R.id.lly_content_container);

        // Listeners are bound only after every view above has been found, since both click
        // handlers use those fields.
        bindListeners();
    }


    private void bindListeners(){



        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the whole content container, so the shared image is the card layout
                // as drawn on screen.
                shareHelper.shareVCardImage(contentContainer);
            }
        });

    }

    /**
     * Expects the extras "VCardInfo" and "CodeStyle"; both are required, and either being null
     * logs an error and finishes the screen before any view is filled or any task is started.
     */
    private void bindData(){

        Intent intent = getIntent();

        VCardInfo vCardInfo = intent.getParcelableExtra("VCardInfo");

        CodeStyle codeStyle = intent.getParcelableExtra("CodeStyle");

        if (vCardInfo==null){
            LogUtil.error(TAG,"create qrcode params(VCardInfo) is null");
            finish();
            return;
        }

        if (codeStyle==null){

            LogUtil.error(TAG,"create qrcode params(CodeStyle) is null");
            finish();
            return;
        }

        // An empty name hides the name view and blanks the initial; otherwise the initial is the
        // first char, so "Alice" shows "A".
        if (TextUtils.isEmpty(vCardInfo.getName())){
            nameView.setVisibility(View.GONE);
            nameFirstChar.setText("");
        }else {
            nameView.setText(vCardInfo.getName());
            nameFirstChar.setText(String.valueOf(vCardInfo.getName().charAt(0)));
        }

        // The phone group is hidden only when all three numbers are empty; otherwise each empty
        // one is hidden on its own, so with only the second number set the first and third rows
        // are hidden.
        if (TextUtils.isEmpty(vCardInfo.getTelThird())&&
                TextUtils.isEmpty(vCardInfo.getTelFirst())&&
                TextUtils.isEmpty(vCardInfo.getTelSecond())){
            telContainer.setVisibility(View.GONE);

        }else {
            if (TextUtils.isEmpty(vCardInfo.getTelFirst())){
                telFirst.setVisibility(View.GONE);
            }else {
                telFirst.setText(vCardInfo.getTelFirst());
            }

            if (TextUtils.isEmpty(vCardInfo.getTelSecond())){
                telSecond.setVisibility(View.GONE);
            }else {
                telSecond.setText(vCardInfo.getTelSecond());
            }

            if (TextUtils.isEmpty(vCardInfo.getTelThird())){
                telThird.setVisibility(View.GONE);
            }else {
                telThird.setText(vCardInfo.getTelThird());
            }

        }


        // Same rule as the phone group, applied to the three emails.
        if (TextUtils.isEmpty(vCardInfo.getEmailSecond())&&
                TextUtils.isEmpty(vCardInfo.getEmailFirst())&&
                TextUtils.isEmpty(vCardInfo.getEmailThird())){
            emailContainer.setVisibility(View.GONE);
        }else {

            if (TextUtils.isEmpty(vCardInfo.getEmailFirst())){
                emailFirst.setVisibility(View.GONE);
            }else {
                emailFirst.setText(vCardInfo.getEmailFirst());
            }

            if (TextUtils.isEmpty(vCardInfo.getEmailSecond())){
                emailSecond.setVisibility(View.GONE);
            }else {
                emailSecond.setText(vCardInfo.getEmailSecond());
            }

            if (TextUtils.isEmpty(vCardInfo.getEmailThird())){
                emailThird.setVisibility(View.GONE);
            }else {
                emailThird.setText(vCardInfo.getEmailThird());
            }

        }

        // Company, department, title and address each hide their own row when empty, independent
        // of each other.
        if (TextUtils.isEmpty(vCardInfo.getCompany())){
            companyContainer.setVisibility(View.GONE);
        }else {
            companyView.setText(vCardInfo.getCompany());
        }

        if (TextUtils.isEmpty(vCardInfo.getDepartment())){
            departmentContainer.setVisibility(View.GONE);
        }else {
            departmentView.setText(vCardInfo.getDepartment());
        }

        if (TextUtils.isEmpty(vCardInfo.getTitle())){
            titleContainer.setVisibility(View.GONE);
        }else {
            titleView.setText(vCardInfo.getTitle());
        }

        if (TextUtils.isEmpty(vCardInfo.getAddress())){
            addressContainer.setVisibility(View.GONE);
        }else {
            addressView.setText(vCardInfo.getAddress());
        }

        // Started last, after all text is bound; the arguments must be in the order vCardInfo then
        // codeStyle, which generateBitmap casts back by position.
        qrTask = new QrCodeTask(qrImage);
        qrTask.execute(vCardInfo,codeStyle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_create_vcard);

        shareHelper = new CreateVCardHelper(this);

        initViews();
        bindData();
    }


    @Override
    protected void onDestroy() {
        // the task is not created when the activity finishes early on missing params
        if (qrTask != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no bitmap is set on the image view after
            // destroy.
            qrTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Raw AsyncTask taking Object arguments; as an inner class it reaches the activity through
     * CreateVCardActivity.this, while the ImageView is held only weakly.
     */
    private class QrCodeTask extends AsyncTask{

        /**
         * A weak reference, so a pending task does not keep the image view from being collected.
         */
        private final WeakReference<ImageView> imageRef;

        private VCardInfo vCardInfo;
        private CodeStyle codeStyle;


         QrCodeTask(ImageView imageView) {
             imageRef = new WeakReference<>(imageView);
        }

        /**
         * params[0] must be the VCardInfo and params[1] the CodeStyle; swapping them throws
         * ClassCastException on the background thread.
         */
        protected Bitmap generateBitmap(Object... params) {
            vCardInfo = (VCardInfo) params[0];
            codeStyle = (CodeStyle) params[1];

            // Width, height, both colours and the logo come from the CodeStyle, which already
            // carries the defaults or the capped values.
            return QrCodeUtil.createQrCode(CreateVCardActivity.this, vCardInfo,
                        codeStyle.getWidth(),codeStyle.getHeight(), codeStyle.getBackgroundColor(),
                        codeStyle.getForegroundColor(),codeStyle.getLogo());

        }

        protected void showBitmap(Bitmap bitmap) {
            // A null bitmap is skipped, leaving the image view as it was.
            if (imageRef != null && bitmap != null) {
                final ImageView imageView = imageRef.get();
                // The view may already have been collected when the task ends, in which case the
                // result is dropped.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * Runs on a background thread, so the QR encoding does not block the UI.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return generateBitmap(params);
        }

        /**
         * Runs on the main thread, which is why setting the bitmap on the view here is allowed.
         */
        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }
    }
}
