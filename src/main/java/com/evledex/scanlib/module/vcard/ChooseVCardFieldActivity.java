/*
 * Screen that lists vCard fields passed in by the caller in a vertical RecyclerView with thin
 * divider lines. A caller launches it through start, which puts the fields into the Intent and
 * asks for a result. onCreate sets the layout, then initViews finds the views and sets up the
 * list, and initData reads the fields and attaches the adapter. The cancel button only closes the
 * screen.
 */
package com.evledex.scanlib.module.vcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.base.activity.BaseActivity;
import com.evledex.scanlib.util.DensityUtil;
import com.evledex.scanlib.view.recycler.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChooseVCardFieldActivity extends BaseActivity {

    private RecyclerView fieldRecycler;

    private TextView cancelView;
    private TextView titleView;

    private List<VCardField > fieldList;

    /**
     * The list travels as a Parcelable extra under the key "field", which initData reads back;
     * request code 101 lets the calling activity match the result in onActivityResult.
     */
    public static void start(Activity activity,ArrayList<VCardField> fields){
        Intent intent = new Intent(activity,ChooseVCardFieldActivity.class);
        intent.putParcelableArrayListExtra("field",fields);
        activity.startActivityForResult(intent,101);
    }


    /**
     * Must run before initData, which sets the adapter on the RecyclerView found here.
     */
    private void initViews(){
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        fieldRecycler = (RecyclerView) findViewById(R.id.rw_fields);

        titleView.setText(R.string.sc_choose_field_title);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fieldRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The divider is 0.5dp converted to pixels; the int cast truncates, so on a density of 3
        // it is 1.5px, drawn as 1px.
        fieldRecycler.addItemDecoration(new LineItemDecoration(
                getResources().getColor(R.color.sc_gray_dedede),
                (int) DensityUtil.dpToPx(this,0.5f),true));

    }


    private void initData(){
        // Reads the same "field" key that start writes.
        fieldList =  getIntent().getParcelableArrayListExtra("field");

        // A missing or empty extra becomes a new empty list, so the adapter always gets a non-null
        // list and shows no rows.
        if (fieldList==null||fieldList.isEmpty()){
            fieldList = new ArrayList<>();
        }

        fieldRecycler.setAdapter(new ChooseVCardFieldAdapter(this,fieldList));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_choose_vcard_field);

        // Order matters: the views must exist before initData attaches the adapter.
        initViews();
        initData();
    }



}
