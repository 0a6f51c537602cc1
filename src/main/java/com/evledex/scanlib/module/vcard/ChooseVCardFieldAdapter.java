/*
 * Shows the candidate vCard fields as a list and returns the one the user taps to the screen that
 * started the picker. A tapped row puts its VCardField into a RESULT_OK intent under the key
 * "field" and finishes the activity, and ShowAndEditVCardActivity.onActivityResult receives it
 * from there.
 */
package com.evledex.scanlib.module.vcard;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.scanlib.R;

import java.util.List;

/**
 * @name 选择VCard字段
 */
public class ChooseVCardFieldAdapter extends RecyclerView.Adapter<ChooseVCardFieldAdapter.FieldViewHolder> {

    /**
     * Held so a row click can set the result and finish this screen. The list is the caller's own,
     * stored without copying.
     */
    private ChooseVCardFieldActivity activity;
    private List<VCardField> fields;

    public ChooseVCardFieldAdapter(ChooseVCardFieldActivity activity, List<VCardField> fields) {
        this.activity = activity;
        this.fields = fields;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never indexes into it.
        return fields == null ? 0 : fields.size();
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_choose_vcard_field_item, parent, false);
        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FieldViewHolder viewHolder, int position) {
        final VCardField field = fields.get(position);
        // Only fields with a display name get text and a click listener; other rows are blank.
        if (null != field && !TextUtils.isEmpty(field.getDisplayName())) {
            viewHolder.nameView.setText(field.getDisplayName());
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // The key must stay "field", because the editing screen reads the result back
                    // with getParcelableExtra("field").
                    data.putExtra("field", field);
                    activity.setResult(Activity.RESULT_OK, data);
                    // setResult has to come before finish for the result to reach the caller.
                    activity.finish();
                }
            });
        } else {
            // A recycled row keeps nothing of the field it showed before.
            viewHolder.nameView.setText("");
            viewHolder.nameView.setOnClickListener(null);
        }
    }

    static class FieldViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public FieldViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_field);
        }

    }
}
