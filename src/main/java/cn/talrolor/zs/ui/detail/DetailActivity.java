package cn.talrolor.zs.ui.detail;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.talrolor.zs.R;
import cn.talrolor.zs.fragment.BaseFragment;
import cn.talrolor.zs.ui.BaseActivity;

import com.githang.statusbar.StatusBarCompat;

/**
 * 显示正文的Activity，将容器和标题分开
 */
public class DetailActivity extends BaseActivity{
    //定义内容可以是作家或者文章
    private static final int FLAG_WRITER=1;
    /**
     * Any other value, including the -1 read when the extra is missing, makes onCreate throw.
     */
    private static final int FLAG_ARTICLE=2;

    //三个封装参数的key
    private static final String    EXTRA_URL = "extra_url";
    /**
     * The keys are private, so this activity can only be started correctly through
     * startWriterDetail or startArticleDetail.
     */
    private static final String  EXTRA_TITLE = "extra_title";
    private static final String   EXTRA_FLAG = "extra_flag";

    /**
     * 将需要传递的数据打包到一个Intent
     * @param context 上下文
     * @param url 文章Url
     * @param title 文章标题
     * @param flag 内容表示
     * @return 打包的Intent
     */
    private static Intent packIntent(Context context,String url,String title,int flag){
        Intent intent=new Intent(context,DetailActivity.class);
        intent.putExtra(EXTRA_URL,url);
        intent.putExtra(EXTRA_TITLE,title);
        intent.putExtra(EXTRA_FLAG,flag);
        return intent;
    }

    /**
     * 直接通过作家名和作家页面Url启动
     * @param context 上下文
     * @param title 作家名
     * @param url 作家页面Url
     */
    public static void startWriterDetail(Context context,String title,String url){
        context.startActivity(packIntent(context,url,title,FLAG_WRITER));
    }

    /**
     * 直接通过文章标题和文章Url启动
     * @param context 上下文
     * @param title 文章标题
     * @param url 文章Url
     */
    public static void startArticleDetail(Context context,String title,String url){
        context.startActivity(packIntent(context,url,title,FLAG_ARTICLE));
    }

    private String url; //文章或者作家页面的Url
    private String title; //可以是文章标题，或者是作家名
    private int flag; //内容类型标志

    /**
     * 从传入的Intent解析出需要的内容
     * @param intent 解析的Intent
     */
    private void unpackIntent(Intent intent){
        //读取Url
        url=intent.getStringExtra(EXTRA_URL);
        //要么是文章，要么是作家
        flag=intent.getIntExtra(EXTRA_FLAG,-1);
        //文章标题或者作家名
        title=intent.getStringExtra(EXTRA_TITLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解析Intent
        unpackIntent(getIntent());
        //使用默认的Layout,显示标题
        useDefaultLayout(title);
        // The tint is applied after useDefaultLayout has set the content view.
        StatusBarCompat.setStatusBarColor(getActivity(),getResources().getColor(R.color.colorPrimary),false);
        //开始进行内容填充
        FragmentTransaction transaction=getFragmentManager().beginTransaction();
        BaseFragment fragment;
        // Both fragments take the same title and Url. The writer fragment only swaps the head
        // layout.
        switch (flag){
            case FLAG_ARTICLE:
                fragment= ArticleDetailFragment.newInstance(title,url);
                break;
            case FLAG_WRITER:
                fragment=WriterDetailFragment.newInstance(title,url);
                break;
            default:
                // This is reached when the activity was started without a known flag.
                throw new RuntimeException("Unknown flag. Try to use static functions provided to start activity.");
        }
        //指定延迟加载
        fragment.setLazyLoad(true);

        //将Fragment加入容器; replace drops the one restored after recreation
        transaction.replace(R.id.activity_base_view,fragment).commit();
    }
}
