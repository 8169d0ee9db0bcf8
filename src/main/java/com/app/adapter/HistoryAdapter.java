/*
 * Shows a list of images whose local file paths come from a JSON array, one image per row. getView
 * inflates a row only when no recycled view is given, stores a ViewHolder in the row's tag, and
 * rebinds that holder to the JSON object at each position. Images load through the shared
 * Universal Image Loader instance.
 */
package com.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.app.BaseActivity;
import com.app.app.R;
import com.app.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HistoryAdapter extends BaseAdapter {
    BaseActivity activity;
    JSONArray jsonArray;
    ImageLoader mImageLoader = ImageLoader.getInstance();


    public HistoryAdapter(BaseActivity activity, JSONArray jsonArray) {
        this.activity = activity;
        this.jsonArray = jsonArray;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list, so the list never asks getItem for a row.
        return jsonArray != null ? jsonArray.size() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        return jsonArray.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            // Recycled rows reuse the holder kept in their tag, so the findViewById lookup happens
            // once per inflated row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.bindData(getItem(position));

        return convertView;
    }

    public final class ViewHolder implements View.OnClickListener {
        public JSONObject mode;
        public ImageView history_img;

        public ViewHolder(View view) {
            history_img = (ImageView) view.findViewById(R.id.history_img);
            history_img.setOnClickListener(this);
        }

        public void bindData(JSONObject jsonMode) {
            this.mode = jsonMode;
            mImageLoader.displayImage("file://" + mode.getString("img"), history_img, ImageUtils.getFaceBigcarYjlmOptions());
        }

        @Override
        public void onClick(View view) {

        }
    }

}
