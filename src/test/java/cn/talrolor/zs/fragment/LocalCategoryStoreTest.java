/*
 * Shows the article category list twice, on fresh host activities that share one database. The
 * first show checks the seeded titles, URL, description and copied image, then a drag that
 * reorders both the list and the stored rows. The second show confirms that this order is read
 * back.
 */
package cn.talrolor.zs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.ui.about.AboutActivity;
import cn.talrolor.zs.ui.main.CategoryFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 名句 categories: seeded from assets/category.xml on the first load only, reordered by drag. */
@RunWith(RobolectricTestRunner.class)
public class LocalCategoryStoreTest {

    /**
     * AboutActivity serves only as a host for the fragment under test.
     */
    private static CategoryFragment.ArticleCategoryFragment show() throws Exception {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        CategoryFragment.ArticleCategoryFragment fragment = new CategoryFragment.ArticleCategoryFragment();
        fragment.setLazyLoad(true);
        // commitNow attaches the fragment synchronously, so its loading has started before the
        // polling below.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Polls up to 200 times with 50 ms sleeps, about 10 s. A timeout is not asserted here, so
        // the title checks fail instead.
        for (int i = 0; i < 200 && (fragment.getList() == null || fragment.getList().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Joins titles with single spaces, and an empty list gives an empty string.
     */
    private static String titles(List<Category> categories) {
        StringBuilder builder = new StringBuilder();
        for (Category category : categories) builder.append(category.getTitle()).append(' ');
        return builder.toString().trim();
    }

    private static List<Category> stored() {
        // Reads the stored article rows straight from the database, sorted by their order column,
        // without going through any screen.
        return LitePal.where("label = ?", "article").order("order").find(Category.class);
    }

    @Test
    public void seededOnceAndReorderSurvivesReload() throws Exception {
        CategoryFragment.ArticleCategoryFragment first = show();
        assertEquals("散文 小说 诗歌", titles(first.getList()));
        assertEquals("散文 小说 诗歌", titles(stored()));
        Category sanwen = stored().get(0);
        assertEquals("https://m.juzimi.com/articles/sanwen", sanwen.getUrl());
        assertEquals("散文中的优美句子", sanwen.getDescription());
        // the image is copied out of the assets and stored as a file: uri
        File image = new File(Uri.parse(sanwen.getImageUri()).getPath());
        assertTrue(image.getPath().endsWith("img/article/sanwen.png") && image.length() > 0);

        // drag 散文 below 小说 and let go
        RecyclerView rv = first.getRecyclerView();
        // The ItemTouchHelper is expected to be the list's first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) rv.getItemDecorationAt(0);
        // The helper has no getter for its callback, so the private field is read by reflection.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        // Moving the item at position 0 onto position 1 must be accepted.
        assertTrue(callback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1)));
        // An idle state with no holder is what the helper reports when a drag ends.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        assertEquals("小说 散文 诗歌", titles(first.getList()));

        // a new screen reads the stored order and does not seed again
        CategoryFragment.ArticleCategoryFragment second = show();
        assertEquals("小说 散文 诗歌", titles(second.getList()));
        assertEquals("小说 散文 诗歌", titles(stored()));
    }
}
