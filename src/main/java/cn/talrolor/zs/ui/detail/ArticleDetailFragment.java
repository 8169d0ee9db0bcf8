/*
 * Shows an article as a list of sentences under a header with title, picture and a collapsible
 * intro. Loads go out as GET requests, and sentence operations as POST requests; both carry the
 * logged-in user's cookie if there is one and use ArticleHandler. onSentenceResponse parses the
 * response with DetailParser, puts the sentences in msg.obj and the image, intro and next-page URL
 * in the message's Bundle, then sends it to the main thread. handleMessage runs the base handling
 * first, then copies the Bundle values onto the fragment. handleHeadView fills or collapses the
 * header, and a click on the arrow or either intro view animates the long intro open or shut.
 */
package cn.talrolor.zs.ui.detail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.BaseAdapter;
import cn.talrolor.zs.adapter.BaseViewHolder;
import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.bean.User;
import cn.talrolor.zs.fragment.BaseSentenceFragment;
import cn.talrolor.zs.ui.log.LogUtils;
import cn.talrolor.zs.ui.settings.Settings;
import cn.talrolor.zs.util.html.DetailParser;
import cn.talrolor.zs.util.net.NetRequestFactory;

import com.bumptech.glide.Glide;

import java.io.Reader;
import java.util.List;

/**
 * 文章显示内容，提供对引用句的操作支持
 */
public class ArticleDetailFragment extends BaseSentenceFragment {
    private static final String TAG = "ArticleDetailFragment";

    /**
     * 包装Url和标题，创建该类的实例
     * @param title 文章标题
     * @param url 文章Url
     * @return 文章显示界面
     */
    public static ArticleDetailFragment newInstance(String title,String url){
        ArticleDetailFragment fragment=new ArticleDetailFragment();
        // getRefreshUrl returns this url, and handleHeadView shows this title.
        fragment.setTitleAndUrl(title,url);
        return fragment;
    }

    //用来解析文章内容的Handler
    protected static class ArticleHandler extends SentenceHandler{
        /**
         * SentenceHandler's getFragment can later return null, which unpackBundle checks for.
         */
        ArticleHandler(ArticleDetailFragment fragment) {
            super(fragment);
        }

        /**
         * 将新闻的配图，简介和下一页Url打包到一个Bundle
         * @param image 配图
         * @param nextUrl 下一页Url
         * @param intro 简介
         * @return 打包数据
         */
        private Bundle packBundle(String image,String nextUrl,String intro){
            // Uses the same BUNDLE_* keys that unpackBundle reads; a null value goes in and comes
            // back out as null.
            Bundle bundle=new Bundle();
            bundle.putString(BUNDLE_IMAGE,image);
            bundle.putString(BUNDLE_INTRO,intro);
            bundle.putString(BUNDLE_NEXT_URL,nextUrl);
            return bundle;
        }

        /**
         * 解包Bundle的内容，读取配图、简介和下一页Url
         * 并保存到Fragment
         * @param bundle 解包的Bundle
         */
        private void unpackBundle(Bundle bundle){
            //获取所有者
            ArticleDetailFragment fragment=(ArticleDetailFragment)getFragment();

            //这个时候Fragment可能被回收了
            if(fragment==null){
                // Fragment被GC，没有必要继续下面的处理
                return;
            }

            //从Bundle取出数据
            fragment.image=bundle.getString(BUNDLE_IMAGE);
            // The header is shown only when both image and intro end up non-null.
            fragment.intro=bundle.getString(BUNDLE_INTRO);
            fragment.setNextUrl(bundle.getString(BUNDLE_NEXT_URL));
        }

        @Override
        protected void onSentenceResponse(int what, Reader reader) throws Exception {
            //解析文章内容
            DetailParser parser=DetailParser.parse(reader);
            //获取配图、简介
            String intro=parser.getIntro();
            String image=parser.getImage();
            String nextUrl=parser.getNextUrl();
            List<Sentence> sentences=parser.getSentences();

            //包裹内容，封送到主线程处理
            Message sentenceMessage = Message.obtain();
            // The incoming what is reused, so the base handling sees the same request code.
            sentenceMessage.what = what;
            // The sentence list travels in obj for the base handler, while the header fields
            // travel separately in the data Bundle.
            sentenceMessage.obj = sentences;
            sentenceMessage.setData(packBundle(image,nextUrl,intro));

            //发送消息给主线程，进行显示操作
            sendMessage(sentenceMessage);
        }

        @Override
        public void handleMessage(Message msg) {
            // super runs first, so the header fields are stored only after the base class has
            // handled the sentences.
            super.handleMessage(msg);
            //从Message取出数据并保存
            unpackBundle(msg.getData());
        }
    }

    ///Bundle使用的键
    static final String BUNDLE_IMAGE = "bundle_image";
    static final String BUNDLE_INTRO = "bundle_intro";
    static final String BUNDLE_NEXT_URL = "bundle_next_url";

    /// 处理网络响应的Handler
    private ArticleHandler handler;

    /// 分别是Head中的显示
    private ImageView headView, arrowView;
    /**
     * shortView shows the intro cut off with an ellipsis; longView shows the cut-off part and
     * grows from 0 to longViewHeight.
     */
    private TextView shortView;
    private TextView longView;
    //保存长推荐高度，避免重复解析和计算
    private int longViewHeight;

    //推荐语是否已经被扩展了
    private boolean isExtended;
    //现在是否正在扩展
    private boolean isShowing;

    /// 显示的数据
    private String intro; //推荐语
    private String image; //配图
    private String title;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler exists from onCreate until onDestroy, and both request methods pass it, so
        // requests must be made in between.
        super.onCreate(savedInstanceState);
        //创建Handler
        handler=new ArticleHandler(this);
    }

    @Override
    public void onDestroy() {
        ///避免内存泄露，清除消息队列
        handler.removeCallbacksAndMessages(null);
        // Removing everything queued first means no parse result posted later reaches a destroyed
        // fragment.
        handler=null;
        super.onDestroy();
    }

    /**
     * 发起获取新闻内容的请求
     * @param sid 请求码
     * @param url 请求的网址
     */
    @Override
    protected void postToWorkThread(int sid,String url){
        //需要下载新闻内容
        NetRequestFactory.NetRequest request=NetRequestFactory.newGetRequest(sid,url,handler);

        //取出当前的登陆用户，已登陆则附带Cookie
        User user = Settings.getInstance(getContext()).getCurrentUser();
        // With no logged-in user, the request is sent without a Cookie header.
        if(user!=null)
            request.head("Cookie",user.getCookie());

        //发起请求
        request.request();
    }

    /**
     * Built like the GET request, except that pid is sent as a POST and the Sentence being acted
     * on is attached through tag.
     */
    @Override
    protected void postToWorkThread(int sid, String url, String pid, Sentence sentence) {
        //使用POST方法发送对句子的操作
        NetRequestFactory.NetRequest request=NetRequestFactory.newPostRequest(sid,url,pid,handler);

        //取出当前的登陆用户，已登陆则附带Cookie
        User user = Settings.getInstance(getContext()).getCurrentUser();
        if(user!= null)
            request.head("Cookie",user.getCookie());

        //保存原来的句子
        request.tag(sentence);

        //发起请求
        request.request();
    }

    @Override
    protected String getRefreshUrl() {
        // Returns the url given to setTitleAndUrl, or null if that was never called.
        return url;
    }

    /**
     * 为适配器添加Head，显示标题、简介和配图
     * @param adapter 需要被配置head的数据适配器
     */
    @Override
    protected void onBindAdapter(BaseAdapter<Sentence> adapter) {
        super.onBindAdapter(adapter);
        // Set after super so this layout replaces any head layout from the base class;
        // WriterDetailFragment uses the same order to replace it again.
        adapter.setHeadLayoutRes(R.layout.fragment_detail_article_head);
    }

    /**
     * 处理头部Item的初始化
     * @param context 上下文
     * @param holder 用于管理子View的ViewHolder
     */
    @Override
    protected void handleHeadView(Context context, BaseViewHolder holder) {
        // The header views are cached in fields because onArrowClick and the measuring helpers use
        // them later. If image or intro is missing, the row height is set to 0 instead.
        LogUtils.d(TAG,"handleHeadView: image: "+image+" intro: "+intro);

        ///没有获取到内容，不显示
        if(image!=null&&intro!=null){
            //标题
            TextView titleView= (TextView) holder.getView(R.id.fragment_category_item_title);
            //新闻配图
            headView= (ImageView) holder.getView(R.id.fragment_category_item_head);
            //下拉图标
            arrowView= (ImageView) holder.getView(R.id.fragment_category_item_arrow);
            //短推荐语
            shortView= (TextView) holder.getView(R.id.fragment_category_item_desc);
            //长推荐语
            longView= (TextView) holder.getView(R.id.fragment_detail_head_intro);

            //显示标题
            titleView.setText(title);

            //显示简介
            shortView.setText(intro);

            //下载配图图片
            Glide.with(this).load("https:"+image).into(headView);

            //响应下拉点击
            arrowView.setImageResource(R.drawable.ic_arrow_down);
            arrowView.setVisibility(View.VISIBLE);
            // This fragment is the listener; onClick sends clicks from the arrow and both intro
            // views to onArrowClick.
            arrowView.setOnClickListener(this);

            //响应推荐语点击扩展
            shortView.setOnClickListener(this);
            longView.setOnClickListener(this);
        }else {
            //将标题行的高度-->0
            holder.itemView.getLayoutParams().height=0;
        }
    }

    /**
     * Compared by reference with the cached header views; any other view goes to the base click
     * handling.
     */
    @Override
    public void onClick(View v) {
        //如果是下拉箭头被点击，或者点击的是推荐内容
        if(v==arrowView||v==longView||v==shortView)
            onArrowClick(v);
        else
            super.onClick(v);
    }

    /**
     * 响应点击逻辑
     * @param v 点击的View
     */
    protected void onArrowClick(View v) {
        //如果正在进行动画，不处理此次点击
        if(isShowing)
            return;

        //第一次点击需要初始化
        if(longViewHeight==0){
            // Runs only while longViewHeight is 0, normally just on the first click. Example: a
            // 100-character intro whose last line hides 30 characters gives from = 70, so longView
            // shows substring(71). If nothing is hidden, from = 100 and longView gets an empty
            // string.
            Layout layout=shortView.getLayout();
            //短推荐语最后一行被省略的字数
            int ellipsisCount=layout.getEllipsisCount(shortView.getLineCount()-1);
            //被省略部分的起点
            int from=intro.length()-ellipsisCount;

            //长推荐语显示短推荐语中被省略的部分
            longView.setText(intro.substring(
                    ellipsisCount>0?from+1:from));

            //根据其长度计算需要明确的展开高度
            longViewHeight=measureLongViewHeight(ellipsisCount);
        }

        //如果已经展示了推荐语，折叠
        if(isExtended){
            // Folding runs from full height back to 0. isExtended flips only in onAnimationEnd,
            // and isShowing blocks other clicks until then.
            startAnimator(longViewHeight,0);
        }//否则展示
        else {
            // Example for the height: intro 100, hidden 30 and 2 lines give 35 characters per
            // line. With shortWidth 500 and longWidth 700 that becomes 49 per line, and 30/49
            // truncates to 0, so 3 lines are used. At a measured height of 120, that is 60 per
            // line, so 180 px.
            startAnimator(0,longViewHeight);
        }
    }

    /**
     * 获得展开推荐语的高度
     * @param ellipsisCount 被省略的字数
     * @return 推荐语扩展高度
     */
    private int measureLongViewHeight(int ellipsisCount){
        //短推荐文本宽度
        int shortWidth=shortView.getMeasuredWidth();
        //长推荐文本宽度
        int longWidth=measureLongViewWidth();
        //短推荐行数
        int lineCount=shortView.getLineCount();
        //短推荐语每行显示的字数
        float lineRating=(intro.length()-ellipsisCount)/(1.f*lineCount);
        //假设长推荐文字和短推荐文字单位宽度显示的字数一样，得出长推荐语每行的字数
        float longLineRating=lineRating*longWidth/shortWidth;
        //计算长推荐语行数，再加上3行
        int longViewLine=3+(int)(ellipsisCount/longLineRating);

        //每行的高度*行数
        return shortView.getMeasuredHeight()/lineCount*longViewLine;
    }

    /**
     * 测量长推荐语用于显示Intro的长度
     * @return 长推荐语宽度
     */
    private int measureLongViewWidth(){
        //headView的布局参数
        ViewGroup.MarginLayoutParams lpHead =(ViewGroup.MarginLayoutParams) headView.getLayoutParams();
        //头部实际宽度
        int headViewWidth=lpHead.leftMargin+lpHead.rightMargin+headView.getMeasuredWidth();

        //headView和shortView的间距可以通过shortView的MarginLayout获得
        ViewGroup.MarginLayoutParams lpShort=(ViewGroup.MarginLayoutParams) shortView.getLayoutParams();

        //包含了headView和shortView之间的距离和shortView的实际宽度
        int shortViewWidth=lpShort.leftMargin+shortView.getMeasuredWidth();

        //返回长推荐语的宽度
        return headViewWidth+shortViewWidth;
    }

    /**
     * 展开或者折叠推荐语的时候，显示动画
     * @param start 开始高度
     * @param end 结束高度
     */
    private void startAnimator(int start,int end){
        //要动画变换的对象
        ValueAnimator va = ValueAnimator.ofInt(start, end);

        //动画时长
        va.setDuration(300);
        //动画插值器
        va.setInterpolator(new AccelerateDecelerateInterpolator());

        //监听动画变换过程
        va.addListener(new Animator.AnimatorListener() {
            // isExtended still holds the state from before this animation, because it flips only
            // when the animation ends.
            @Override
            public void onAnimationStart(Animator animation) {
                //要展开推荐语，开始之前对应的短推荐语需要先去掉省略号
                if(!isExtended){
                    shortView.setEllipsize(null);
                }
                //展示中...
                isShowing =true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //折叠后需要加上省略号
                if(isExtended){
                    // When folding ends, the ellipsis is restored before the flag flips, so the
                    // collapsed short intro is truncated again.
                    shortView.setEllipsize(TextUtils.TruncateAt.END);
                }
                //状态取反
                isExtended = !isExtended;
                //已经不再显示
                isShowing =false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //监听动画变换给推荐语布局参数赋值
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Expanding (isExtended false) turns the arrow from 0 to 180 degrees as the height
            // grows. Folding (isExtended true) goes from -180 to 0, which looks the same at the
            // start.
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //只变换了高度
                int height = (int) animation.getAnimatedValue();

                //布局参数
                ViewGroup.LayoutParams layoutParams = longView.getLayoutParams();
                // Both the layout height and the max height follow the animated value, so the text
                // cannot draw past the current height.
                layoutParams.height = height;
                //设置最大高度-->动画过程中一定不会超过最大高度
                longView.setMaxHeight(height);
                longView.setLayoutParams(layoutParams);

                //有个旋转角度的，已展开时角度为负，未展开时为正
                float rotation = isExtended ? -180f : 180f;

                //为了跟上高度动画，旋转按高度比例来
                arrowView.setRotation(rotation * height / longViewHeight);
            }
        });

        //开始动画
        va.start();
    }

    /**
     * 设置文章标题和Url
     * @param title 文章标题
     * @param url 文章Url
     */
    public void setTitleAndUrl(String title,String url){
        // Called by newInstance before the fragment is attached, so title and url are ready when
        // the header is bound and the first load runs.
        this.title=title;
        this.url=url;
    }
}
