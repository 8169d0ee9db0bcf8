/*
 * Lists the saved results of one feature, chosen by the integer extra "id". The entries come from
 * the JSON array stored under "lisi" plus that id, so id 5 reads "lisi5". An empty string or an
 * empty array shows the no-data view in place of the list.
 */
package com.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.renmeto.io.SP;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.app.adapter.HistoryAdapter;
import com.app.app.BaseActivity;
import com.app.app.R;

public class HistoryActivity extends BaseActivity {
	ListView  history_list;
	@Override
	public void setContent() {
		setContentView(R.layout.activity_history);
	}
	JSONArray jsonArray;
	@Override
	public void initDate() {
		setTitle("历史");
		goBack();
	}

	@Override
	public void initUI() {
		int id=0;
		if (getIntent() != null&& getIntent().getExtras() != null) {
			 id=getIntent().getExtras().getInt("id", 0);
		}
		// finish only schedules the close; the rest of initUI still runs, and a missing id reads
		// "lisi0".
		if(id<=0){
			finish();
		}
		
		history_list=(ListView) getId(R.id.history_list); 
		// Entries go to HistoryAdapter as parsed; FaceGoblinActivity stores objects holding an
		// "img" path.
		String json=SP.getInstance(getActivity()).getString("lisi"+id, "");
		if(!TextUtils.isEmpty(json)){
			jsonArray=JSON.parseArray(json);
			if(jsonArray.size()>0){
				getId(R.id.nodata).setVisibility(View.GONE);
				history_list.setVisibility(View.VISIBLE);
				HistoryAdapter adapter=new HistoryAdapter(getActivity(), jsonArray);
				history_list.setAdapter(adapter);
			}else{
				getId(R.id.nodata).setVisibility(View.VISIBLE);
				history_list.setVisibility(View.GONE);
			}
		}else{
			getId(R.id.nodata).setVisibility(View.VISIBLE);
			history_list.setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvent() {

	}

}
