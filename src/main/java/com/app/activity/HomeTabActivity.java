/*
 * Hosts two fragments under a RadioGroup tab bar and configures the shared image loader. initUI
 * fills fragmentList in tab order and shows the first fragment. Each tab change calls
 * addFragmentToStack, which adds the chosen fragment on first use and hides the others rather than
 * replacing them.
 */
package com.app.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.app.aa.TestAActivity;
import com.app.app.BaseActivity;
import com.app.app.R;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeTabActivity extends BaseActivity {

	@Override
	public void setContent() {
		setContentView(R.layout.activity_home_la);
	}
	@Override
	public void initDate() { 
		// The image loader is configured here, so this must run before anything loads images
		// through ImageLoader.getInstance().
		initImageLoader(this);
	}

	RadioGroup mCheckView;
	@Override
	public void initUI() {
		mCheckView=(RadioGroup) getId(R.id.tabs_rg);
		fragmentManager = getSupportFragmentManager();
		// List position is the tab index: 0 is the face tab and 1 the pk tab, matching the ids
		// checked in initEvent.
		fragmentList.add(new TestAActivity());
		fragmentList.add(new QuickFaceFragment());

		setTitle("娱乐一下");
		addFragmentToStack(0);
	}

	@Override
	public void initEvent() {
		mCheckView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.tab_rb_face) {
					addFragmentToStack(0);
				} else if (checkedId == R.id.tab_rb_pk) {
					addFragmentToStack(1);
				}
			}
		});
	}
	private FragmentManager fragmentManager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Switching to 1 adds QuickFaceFragment if it is new and hides fragment 0 if it is visible. A
	 * fragment added in this transaction is not yet isAdded inside the loop, so it skips the show
	 * branch and becomes visible by default on commit.
	 */
	private void addFragmentToStack(int index) {
		try{
			// No transaction is started once the activity is finishing.
			if (fragmentManager != null && !this.getActivity().isFinishing()) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				Fragment selected = fragmentList.get(index);
				if (!selected.isAdded()) {
					ft.add(R.id.root_view, selected);
				}
				for (int i = 0; i < fragmentList.size(); i++) {
					Fragment fragment = fragmentList.get(i);
					if (i == index && fragment.isAdded()) {
						if (fragment.isHidden()) {
							ft.show(fragment);
						}
					} else if (fragment != null && fragment.isAdded() && fragment.isVisible()
							&& !fragment.isHidden()) {
						ft.hide(fragment);
					}
				}
				// Unlike commit, this does not throw IllegalStateException after state has been
				// saved, but the change may then be lost on restore.
				ft.commitAllowingStateLoss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// 初始化图片加载器
	public void initImageLoader(Context context) { 
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPoolSize(4); // 线程池内加载的数量

		config.threadPriority(Thread.NORM_PRIORITY - 2); // 降低线程的优先级保证主UI线程不受太大影响

		// Memory keeps only one decoded size per image.
		config.denyCacheImageMultipleSizesInMemory(); 
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB sd卡(本地)缓存的最大值
		config.diskCacheFileCount(300); // 本地缓存的文件数量

		config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); 
		config.memoryCacheExtraOptions(480, 800); // 内存缓存中每张图片的最大长宽
		
		config.tasksProcessingOrder(QueueProcessingType.FIFO); // 任务按先进先出顺序处理

		config.imageDownloader(new BaseImageDownloader(context)); 
		config.memoryCacheSizePercentage(20); // 内存缓存占可用内存的百分比
		config.imageDecoder(new BaseImageDecoder(true)); // 开启解码日志

		config.writeDebugLogs();

		// StorageUtils resolves the cache directory, and the disk cache uses the same 50 MiB and
		// 300-file limits as above. If building it throws IOException, the loader is still
		// initialised without it.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "FaceMaster/Image/Cache");
		try {
			config.diskCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 300));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ImageLoader is a singleton, so this single init serves every screen that uses it.
		ImageLoader.getInstance().init(config.build());
	}
 
}
