/*
 * Shows a contact for editing: a header row with the name and its first letter, one editable row
 * per vCard field, and a footer row that adds fields. onCreate builds the converter, then the
 * views, then the data. initData turns the ContactInfo intent extra into fieldList, which the
 * converter, this activity and VCardEditAdapter all share, so typed values and deletions land in
 * that one list. A field picked in ChooseVCardFieldActivity comes back through onActivityResult
 * and is inserted in sort order.
 */
package com.evledex.scanlib.module.vcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.base.activity.BaseActivity;
import com.evledex.scanlib.data.bean.ContactInfo;
import com.evledex.scanlib.util.LogUtil;
import com.evledex.scanlib.view.recycler.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @name 展示&&编辑名片
 */
public class ShowAndEditVCardActivity extends BaseActivity {

    /**
     * titleBar
     **/
    private ImageView backButton;
    private TextView titleView;
    private TextView moreView;

    private EditText nameEdit;
    private TextView firstCharView;

    private ContactInfo contactInfo;

    private RecyclerView recyclerView;
    private VCardEditAdapter adapter;

    private VCardFieldConverter fieldConverter;
    /**
     * The one list the adapter shows and edits. It is never replaced, only added to, sorted or
     * trimmed in place.
     */
    private List<VCardField> fieldList = new ArrayList<>();

    private View headView;
    private View footView;

    private void initHeadView(ViewGroup parent) {
        // Inflated against the RecyclerView for its layout params but not attached; the adapter
        // places it as a header.
        headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_show_edit_vcard_headview, parent, false);
        firstCharView = (TextView) headView.findViewById(R.id.tv_name_first_char);
        nameEdit = (EditText) headView.findViewById(R.id.edit_name);
    }

    private void initFootView(ViewGroup parent) {
        footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_show_edit_vcard_footview, parent, false);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContact();
                // Computed after saveContact from the current list, so rows deleted in the adapter
                // can be offered again.
                ArrayList<VCardField> missingFields = fieldConverter.getMissingFields(fieldList);
                if (null != missingFields && missingFields.size() > 0) {
                    // onActivityResult only accepts request code 101, so the picker must be
                    // started with that code for its result to be added.
                    ChooseVCardFieldActivity.start(ShowAndEditVCardActivity.this, missingFields);
                } else {
                    LogUtil.print("字段数量已经达到最大数量");
                }
            }
        });
    }

    private void initViews() {
        initTitleBar();

        recyclerView = (RecyclerView) findViewById(R.id.rw_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this));

        // Both rows must exist before initData runs, since initData writes into nameEdit and
        // firstCharView.
        initHeadView(recyclerView);
        initFootView(recyclerView);
    }

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.img_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = (TextView) findViewById(R.id.tv_more);

        titleView.setText(R.string.sc_show_edit_vcard_title);
        moreView.setText(R.string.sc_show_edit_vcard_more);

        ((View) backButton.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((View) moreView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击更多：暂不处理
            }
        });
    }

    private void initData() {
        contactInfo = getIntent().getParcelableExtra("ContactInfo");
        if (null == contactInfo) {
            // A missing extra opens an empty card instead of failing.
            contactInfo = new ContactInfo();
        }

        if (TextUtils.isEmpty(contactInfo.getName())) {
            nameEdit.setText("");
            firstCharView.setText("");
        } else {
            nameEdit.setText(contactInfo.getName());
            // The name is non-empty in this branch, so charAt(0) exists; "Alice" shows "A".
            firstCharView.setText(String.valueOf(contactInfo.getName().charAt(0)));
        }

        firstCharView.setFocusableInTouchMode(true);

        // populateFields appends, so it runs once, on the still empty list.
        fieldConverter.populateFields(contactInfo, fieldList);

        adapter = new VCardEditAdapter(fieldList);
        adapter.addHeaderView(headView);
        adapter.addFooterView(footView);
        recyclerView.setAdapter(adapter);
    }

    private void saveContact() {
        // Replaces contactInfo with a new object built from the rows. The name comes from the
        // header edit, and an empty name is stored as null.
        contactInfo = fieldConverter.toContactInfo(fieldList);
        if (TextUtils.isEmpty(nameEdit.getText())) {
            contactInfo.setName(null);
        } else {
            contactInfo.setName(nameEdit.getText().toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                VCardField field = data.getParcelableExtra("field");
                // The picked field is appended, and sorting then moves it into its group: a new
                // phone (sort 1) lands ahead of every email, org, title and address row.
                fieldList.add(field);
                fieldConverter.sortFields(fieldList);
                // A full refresh, because the sort can shift any row.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_show_and_edit_vcard);

        fieldConverter = new VCardFieldConverter(this);

        initViews();
        initData();
    }

}
