/*
 * Shows a writer's page using all of the article fragment's loading, parsing and header behavior;
 * only the header layout it installs is different.
 */
package cn.talrolor.zs.ui.detail;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.BaseAdapter;
import cn.talrolor.zs.bean.Sentence;

/**
 * 作家页面显示
 */
public class WriterDetailFragment extends ArticleDetailFragment {
    private static final String TAG = "WriterDetailFragment";

    public static WriterDetailFragment newInstance(String writer,String url){
        WriterDetailFragment fragment=new WriterDetailFragment();
        fragment.setTitleAndUrl(writer,url);
        return fragment;
    }

    @Override
    protected void onBindAdapter(BaseAdapter<Sentence> adapter) {
        // super runs first, so the writer head layout replaces the article head layout set there.
        super.onBindAdapter(adapter);
        //修改Adapter的HeadLayout
        adapter.setHeadLayoutRes(R.layout.fragment_detail_writer_head);
    }
}
