/*
 * Shows a list backed by QuickFaceAdapter. The adapter is built in initDate and attached to the
 * list in initUI, so initDate has to run first.
 */
package com.app.activity;

import android.widget.ListView;

import com.app.adapter.QuickFaceAdapter;
import com.app.app.BaseFragment;
import com.app.app.R;

public class QuickFaceFragment extends BaseFragment  {

	 QuickFaceAdapter FaceAdapter; 
	 ListView mListView;
	@Override
	public void setContent() {
		setContentView(R.layout.fragment_quickface);
	}

	@Override
	public void onResume() {
		super.onResume(); 
	}
	
	@Override
	public void initDate() { 
		FaceAdapter=new QuickFaceAdapter(getActivity());
	}
	@Override
	public void initUI() { 
		mListView=(ListView) getId(R.id.QuickFacelist);
		mListView.setAdapter(FaceAdapter);
	}

	@Override
	public void initEvent() {
		 
	}
	 
}
