/*
 * Binds each VCardField of a shared list to an editable row between the header and footer views
 * that HeaderFooterAdapter manages. Each bind attaches a TextWatcher that writes typed text
 * straight into its field, so the list always holds the current values. The previous watcher is
 * kept in the EditText tag so a rebind can detach it. A row's delete button removes its field from
 * the list and updates the rows after it.
 */
package com.evledex.scanlib.module.vcard;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.util.EditTextUtil;
import com.evledex.scanlib.view.ScanSwipeMenuLayout;
import com.evledex.scanlib.view.recycler.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class VCardEditAdapter extends HeaderFooterAdapter<VCardEditAdapter.ItemViewHolder> {

    /**
     * The empty default is replaced by the constructor's list, which belongs to the caller and is
     * edited in place.
     */
    private List<VCardField> fields = new ArrayList<>();

    public VCardEditAdapter(List<VCardField> fields) {
        this.fields = fields;
    }

    @Override
    public int getDataCount() {
        return null == fields ? 0 : fields.size();
    }

    @Override
    public int getDataItemViewType(int position) {
        // Each data position is its own view type, so a holder is only recycled into the same
        // position index.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sc_show_edit_vcard_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(final ItemViewHolder holder, int position) {
        final VCardField field = fields.get(position);

        if (null != field) {
            // 移除复用时残留的监听
            if (null != holder.valueEdit.getTag() && holder.valueEdit.getTag() instanceof TextWatcher) {
                // Detaching must happen before setText below. Otherwise the old watcher would fire
                // and copy the new field's text into the field this holder showed before.
                holder.valueEdit.removeTextChangedListener((TextWatcher) holder.valueEdit.getTag());
                holder.valueEdit.setTag(null);
            }

            if (!TextUtils.isEmpty(field.getDisplayName())) {
                holder.typeView.setText(field.getDisplayName());
            } else {
                holder.typeView.setText("");
            }

            if (!TextUtils.isEmpty(field.getValue())) {
                holder.valueEdit.setText(field.getValue());
            } else {
                holder.valueEdit.setText("");
            }

            // The icon only opens the swipe menu, which holds the actual delete button.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.itemView instanceof ScanSwipeMenuLayout) {
                        ((ScanSwipeMenuLayout) holder.itemView).openMenu();
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position counts header rows, and getRealPosition turns it into
                    // the index in fields. It is read at click time because earlier deletions
                    // shift the rows.
                    int pos = holder.getLayoutPosition();
                    fields.remove(getRealPosition(pos));
                    notifyItemRemoved(pos);

                    // Rows below the removed one move up a slot. Unless the removed row was the
                    // last data row, the remaining data rows from pos up to the footer are
                    // rebound.
                    if (pos != getTotalCount() - getFooterCount()) {
                        notifyItemRangeChanged(pos, getTotalCount() - pos - getFooterCount());
                    }
                }
            });

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every edit is written back at once, so saveContact reads the typed values
                    // from the list without touching the views.
                    field.setValue(editable.toString());
                }
            };

            holder.valueEdit.addTextChangedListener(watcher);
            holder.valueEdit.setTag(watcher);

            // When the text can scroll vertically, the parent is told not to take the gesture, so
            // a drag scrolls the text instead of the list. ACTION_UP hands control back, and
            // returning false keeps the EditText's own touch handling.
            holder.valueEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.edit_value) {
                        if (EditTextUtil.canVerticalScroll(holder.valueEdit)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if ((event.getAction() == MotionEvent.ACTION_UP)) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteIcon;
        TextView typeView;
        EditText valueEdit;
        Button deleteButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            deleteIcon = (ImageView) itemView.findViewById(R.id.img_delete);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            valueEdit = (EditText) itemView.findViewById(R.id.edit_value);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
        }
    }

}
