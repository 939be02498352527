/*
 * Shows a list of plain strings, one per fav_select_item row, through the NBaseAdapter base class.
 * It supplies the layout and a holder that writes each string into its single text view.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.base.BaseViewHolder;
import com.example.administrator.feituapp.base.NBaseAdapter;

public class FavAdapter extends NBaseAdapter<String> {


    public FavAdapter(Context context) {
        super(context);
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.fav_select_item;
    }

    @Override
    public BaseViewHolder<String> getNewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    public class ViewHolder extends BaseViewHolder<String> {
        private TextView fav_select_hos_tv;
        public ViewHolder(View itemView) {
            super(itemView);
            fav_select_hos_tv = itemView.findViewById(R.id.fav_select_hos_tv);
        }

        /**
         * The string is shown as it is, and the position is not used.
         */
        @Override
        public void loadData(String data, int position) {
           fav_select_hos_tv.setText(data);
        }
    }
}
