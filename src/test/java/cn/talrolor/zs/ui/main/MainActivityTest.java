/*
 * Drives the main screen and the screens it opens in Robolectric, with real view animations and
 * draw traversals on during each test. start builds MainActivity and passes to select, which picks
 * a top tab, checks that the pager followed, gives it a second of looper time and waits for the
 * shown list. row scrolls a position in and waits for its holder, rows leaves out the load-more
 * row, and loadMore scrolls to the end until a count is reached. Tests read row texts, build the
 * next screens from the intents they start, and check toasts, dialogs, the clipboard and saved
 * files.
 */
package cn.talrolor.zs.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.Waits;
import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.ui.category.CategoryActivity;
import cn.talrolor.zs.ui.detail.DetailActivity;
import cn.talrolor.zs.ui.settings.Settings;
import cn.talrolor.zs.ui.share.ShareActivity;

import com.app.widget.crop.CroperActivity2;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

/** The main screen's pages (sentences, pictures, categories, writers, share card, copy) against the site stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Set by start and read by select and the tests, so start must run before select.
     */
    private MainActivity main;

    /** the pager's scroll to a tab and the pull-to-refresh spinner step on drawn frames */
    @Before
    public void drawFrames() {
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
    }

    /** Robolectric keeps these for the rest of the JVM */
    @After
    public void drawNoFrames() {
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    private RecyclerView start(int tab) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return select(tab);
    }

    private RecyclerView select(int tab) {
        ((TabLayout) main.findViewById(R.id.activity_main_tab)).getTabAt(tab).select();
        // Checked before any waiting, so a tab that fails to move the pager stops the test here
        // rather than in a later wait.
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.activity_main_viewPager)).getCurrentItem());
        // A second of looper time lets the pager's scroll to the new page finish before the list
        // is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shownList(main);
    }

    private static RecyclerView shownList(Activity activity) {
        // Looked up again after the wait, because the condition only reports whether the list
        // exists.
        Waits.until("a list", () -> Waits.shown(activity.getWindow().getDecorView(), R.id.fragment_content_recycler) != null);
        return Waits.shown(activity.getWindow().getDecorView(), R.id.fragment_content_recycler);
    }

    /** items on the list, without the load-more row */
    private static int rows(RecyclerView list) {
        // For example, an adapter with 11 items holds 10 sentences and the load-more row.
        return list.getAdapter().getItemCount() - 1;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the position is
        // scrolled in and the wait lasts until layout has bound it.
        list.scrollToPosition(position);
        Waits.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void loadMore(RecyclerView list, int rows) {
        Waits.scrollToEnd(list);
        // Scrolling to the end shows the load-more row, which asks for the next page; the wait
        // ends when the count without that row reaches the target.
        Waits.until(rows + " rows", () -> rows(list) == rows);
    }

    private static void untilToast(String start) {
        // String.valueOf turns a missing toast into "null", so the wait keeps going instead of
        // failing on a null text.
        Waits.until("toast " + start, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    private static byte[] head(File file, int n) throws Exception {
        byte[] head = new byte[n];
        try (FileInputStream in = new FileInputStream(file)) {
            // One read must fill all n bytes; a shorter file fails the assertion.
            assertEquals(n, in.read(head));
        }
        return head;
    }

    @Test
    public void homePagesRecommendedSentencesQuoteSharesAndBackTwiceExits() {
        // Tab 1 holds the sentence lists, and its inner tabs open on the recommended one.
        RecyclerView list = start(1);
        TabLayout inner = Waits.shown(main.getWindow().getDecorView(), R.id.fragment_container_tab);
        assertEquals("推荐", inner.getTabAt(inner.getSelectedTabPosition()).getText());
        Waits.until("first page", () -> rows(list) == 10);
        assertEquals("看了三遍《海上钢琴师》，每一遍都在他不肯下船的那一刻掉眼泪。",
                text(row(list, 0), R.id.fragment_sentence_item_content));
        // The second page brings the 10 rows to 15; the next scroll to the end brings the no-more
        // toast instead of rows.
        loadMore(list, 15);
        Waits.scrollToEnd(list);
        untilToast("没有更多了");
        // pulled down from the top, the list starts again from the first page
        list.scrollToPosition(0);
        // Idling after the scroll lets the list settle at the top before the pull starts.
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and a y position at x 100: down at 10, moves to 60 and 400, up at
        // 400, a 390 px drag downward from the list's top.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // A second of looper time lets the refresh run, after which the list is back to its first
        // 10 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Waits.until("the first page again", () -> rows(list) == 10);

        View header = Waits.shown(main.getWindow().getDecorView(), R.id.app_home_bg);
        // Tapping the header starts the share screen, and the card built from that intent shows
        // the header's quote.
        header.performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        TextView quote = Waits.shown(main.getWindow().getDecorView(), R.id.app_home_text);
        ShareActivity card = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals(quote.getText().toString(), text(card.getWindow().getDecorView(), R.id.share_card_content));

        // 历史今日 opens on the all-time most liked
        RecyclerView liked = select(3);
        assertEquals("历史今日", main.getTitle().toString());
        Waits.until("most liked", () -> rows(liked) == 10);
        assertEquals("人有悲欢离合，月有阴晴圆缺，此事古难全。", text(row(liked, 0), R.id.fragment_sentence_item_content));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast and leaves the screen open.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the second press ends the process: the JVM's exit is refused here
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission lets every other check pass, including the one
        // System.setSecurityManager makes when the previous manager is put back below; checkExit
        // throws, so an exit call cannot stop the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
        } finally {
            // Restored in finally so no other test runs under this manager, whatever the key press
            // did.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        // ShadowProcess records a kill of this process id instead of carrying it out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void picturesPageThenPagerSavesToPictures() throws Exception {
        // Tab 0 is the picture grid, paged like the sentence list: 10 items, then 14 after one
        // more page.
        RecyclerView grid = start(0);
        Waits.until("first page", () -> rows(grid) == 10);
        ImageView first = row(grid, 0).findViewById(R.id.fragment_picture_item_iv);
        // Glide fades from the placeholder to the loaded picture
        Waits.until("a picture", () -> first.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) first.getDrawable()).getDrawable(1) instanceof GlideDrawable);
        loadMore(grid, 14);

        // Tapping the third picture opens the pager dialog on it; the counter shows the 1-based
        // place over the row count, so position 2 of 14 reads "3/14".
        row(grid, 2).findViewById(R.id.fragment_picture_item_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("3/14", ((TextView) dialog.findViewById(R.id.fragment_picture_dialog_tv)).getText().toString());
        ViewPager pager = dialog.findViewById(R.id.fragment_picture_dialog_pager);
        assertEquals(2, pager.getCurrentItem());
        // The dialog's pages are found by their tag, the picture's URL, and the wait lasts until
        // that page holds a bitmap before the save is pressed.
        Waits.until("the full picture", () -> {
            View page = pager.findViewWithTag("https://file.juzimi.com/weibopic/meitumeiju/mt03.jpg");
            return page != null && ((ImageView) page).getDrawable() instanceof BitmapDrawable;
        });
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/mt03.jpg");
        // Deleted first, so the file checked below is the one this save writes.
        saved.delete();
        dialog.findViewById(R.id.fragment_picture_dialog_fab).performClick();
        untilToast("图片保存到");
        assertEquals("图片保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] jpeg = head(saved, 2);
        // 0xFF 0xD8 is the start-of-image marker a JPEG file opens with.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void categoryOpensItsListThenADetailPage() {
        RecyclerView categories = start(2);
        // The wait is on the full item count of 3, not on rows, since this list is not paged from
        // the network.
        Waits.until("local categories", () -> categories.getAdapter().getItemCount() == 3);
        View sanwen = row(categories, 0);
        assertEquals("散文", text(sanwen, R.id.fragment_category_item_title));
        sanwen.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());

        // turned, the screen keeps one list
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) category.findViewById(R.id.activity_base_view)).getChildCount());
        RecyclerView articles = shownList(category);
        // pages of three: the tail row shows (and loads) until the eight articles are there
        Waits.until("all pages", () -> {
            Waits.scrollToEnd(articles);
            return rows(articles) == 8;
        });
        Waits.scrollToEnd(articles);
        untilToast("没有更多了");
        View first = row(articles, 0);
        assertEquals("朝花夕拾", text(first, R.id.fragment_category_item_title));
        first.performClick();
        intent = shadowOf(category).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

        // The same rebuild check, this time for the detail screen.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.activity_base_view)).getChildCount());
        RecyclerView page = shownList(detail);
        // head, the article's one sentence, load-more row
        Waits.until("the page", () -> page.getAdapter().getItemCount() == 3);
        View head = row(page, 0);
        // The head is read only once it has a height; without a page it stays at zero, as the
        // failure test shows.
        Waits.until("the head", () -> head.getHeight() > 0);
        assertEquals("朝花夕拾", text(head, R.id.fragment_category_item_title));
        assertTrue(text(head, R.id.fragment_category_item_desc).startsWith("《朝花夕拾》是鲁迅的回忆性散文集"));
        ImageView picture = head.findViewById(R.id.fragment_category_item_head);
        Waits.until("the head's picture", () -> picture.getDrawable() != null);
        assertEquals("我常想在纷扰中寻出一点闲静来，然而委实不容易。",
                text(row(page, 1), R.id.fragment_sentence_item_content));
        View intro = head.findViewById(R.id.fragment_detail_head_intro);
        // Tapping the arrow unfolds the intro; after a second of looper time its layout height is
        // above zero.
        head.findViewById(R.id.fragment_category_item_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(intro.getLayoutParams().height > 0);
    }

    @Test
    public void writerCategoryOpensAWriterPage() {
        start(2);
        TabLayout inner = Waits.shown(main.getWindow().getDecorView(), R.id.fragment_container_tab);
        // Inner tab 1 shows another local list, whose first entry opens the writers.
        inner.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView categories = shownList(main);
        Waits.until("local categories", () -> categories.getAdapter().getItemCount() == 3);
        View writers = row(categories, 0);
        assertEquals("作家", text(writers, R.id.fragment_category_item_title));
        writers.performClick();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = shownList(category);
        // Three writers, the load-more row aside.
        Waits.until("the writers", () -> rows(list) == 3);
        View luxun = row(list, 0);
        assertEquals("鲁迅", text(luxun, R.id.fragment_category_item_title));
        luxun.performClick();

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        RecyclerView page = shownList(detail);
        // head, five sentences in pages of four, load-more row
        Waits.until("all pages", () -> {
            Waits.scrollToEnd(page);
            // With the head and the load-more row, pages of four give 1 + 4 + 1 = 6 items and then
            // 1 + 5 + 1 = 7.
            return page.getAdapter().getItemCount() == 7;
        });
        Waits.scrollToEnd(page);
        untilToast("没有更多了");
        View head = row(page, 0);
        Waits.until("the head", () -> head.getHeight() > 0);
        assertEquals("鲁迅", text(head, R.id.fragment_category_item_title));
        // Position 5 is the fifth sentence, since position 0 is the head.
        assertEquals("愿中国青年都摆脱冷气，只是向上走，不必听自暴自弃者流的话。", text(row(page, 5), R.id.fragment_sentence_item_content));
    }

    @Test
    public void pagesThatCannotBeFetchedEndLoadingWithNothingListed() {
        Category category = new Category();
        category.setLabel("article");
        category.setTitle("散文");
        // The URL points at port 1 of localhost, which the test expects to fail.
        category.setUrl("https://localhost:1/articles/sanwen");
        Context app = RuntimeEnvironment.getApplication();
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivity.newIntent(app, category)).setup().get();
        RecyclerView categories = shownList(list);
        // A failed load still ends the refresh spinner, and the list keeps only its load-more row,
        // 1 item.
        Waits.until("the failure", () -> !((SwipeRefreshLayout) categories.getParent()).isRefreshing());
        assertEquals(1, categories.getAdapter().getItemCount());

        // The intent this starts is read back from the category screen's shadow, and the detail
        // screen is built from it.
        DetailActivity.startArticleDetail(list, "散文", "https://localhost:1/article/zhaohua");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView page = shownList(detail);
        Waits.until("the failure", () -> !((SwipeRefreshLayout) page.getParent()).isRefreshing());
        // a folded head and the load-more row
        assertEquals(2, page.getAdapter().getItemCount());
        assertEquals(0, row(page, 0).getHeight());
    }

    @Test
    public void tapOnSentenceOpensShareCardThatSavesPng() throws Exception {
        RecyclerView list = start(1);
        Waits.until("first page", () -> rows(list) == 10);
        // Tapping the third row starts the share screen, whose card shows the sentence and its
        // source line.
        row(list, 2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        View card = share.getWindow().getDecorView();
        assertEquals("上善若水。水善利万物而不争。", text(card, R.id.share_card_content));
        assertEquals("——老子《道德经》", text(card, R.id.share_card_from));
        share.findViewById(R.id.share_edit).performClick();
        android.app.AlertDialog edit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_share_edit_content)).setText("上善若水。");
        // The edited text reaches the card only after the positive button and a looper run.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上善若水。", text(card, R.id.share_card_content));
        // typesetting: 40 dp above the sentence
        share.findViewById(R.id.share_types).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((RadioButton) types.findViewById(R.id.dialog_share_types_target_content)).setChecked(true);
        ((SeekBar) types.findViewById(R.id.dialog_share_types_top_seek)).setProgress(40);
        View content = card.findViewById(R.id.share_card_content);
        assertEquals(Math.round(40 * share.getResources().getDisplayMetrics().density),
                ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin);
        types.dismiss();
        // a picture from the gallery, cropped to 16:9 at 0.8 of the card's width
        share.findViewById(R.id.share_picture).performClick();
        android.app.AlertDialog crop = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) crop.findViewById(R.id.dialog_share_pic_size_169)).setChecked(true);
        crop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(share.getCacheDir(), "photo.png");
        // A 400 by 300 PNG written to the cache directory is returned below as the picked
        // picture's URI.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result starts the crop activity for a result; its OK button sets the result
        // that is handed back to the share screen.
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropping = shadowOf(share).getNextStartedActivityForResult().intent;
        CroperActivity2 cropper = Robolectric.buildActivity(CroperActivity2.class, cropping).setup().get();
        cropper.findViewById(R.id.games_crop_ok).performClick();
        shadowOf(share).receiveResult(cropping, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap picture = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.share_card_picture)).getDrawable()).getBitmap();
        View cardView = card.findViewById(R.id.share_card);
        // The width is 0.8 of the card's, truncated, and the height is width * 9 / 16 in integer
        // steps, so a 1000 px card gives 800 by 450.
        assertEquals((int) (cardView.getWidth() * 0.8f), picture.getWidth());
        assertEquals(picture.getWidth() * 9 / 16, picture.getHeight());

        share.findViewById(R.id.share_save).performClick();
        // The toast carries the saved file's path after a line break, so the path is cut out of
        // the toast text.
        untilToast("图片保存到\n");
        File png = new File(ShadowToast.getTextOfLatestToast().substring("图片保存到\n".length()));
        assertTrue(png.getName().endsWith(".png"));
        assertEquals("\u0089PNG", new String(head(png, 4), "ISO-8859-1"));
    }

    @Test
    public void longPressCopiesSentenceWithItsSource() {
        // The test relies on the saved share style being copy; with that style a long press copies
        // instead of sharing.
        assertEquals(Settings.VALUE_SHARE_COPY, Settings.getInstance(RuntimeEnvironment.getApplication()).getShareStyle());
        RecyclerView list = start(1);
        Waits.until("first page", () -> rows(list) == 10);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // held, then let go: the press copies, and its release opens no share screen
        View held = row(list, 2);
        long down = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A second of looper time with the finger down goes past the long-press delay, and the up
        // event comes only after the press has been handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        held.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("句子已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // The copied text is the sentence, a line break, then its source line as the card shows
        // it.
        assertEquals("上善若水。水善利万物而不争。\n——老子《道德经》", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // no writer and no article: the text alone
        row(list, 0).performLongClick();
        assertEquals("看了三遍《海上钢琴师》，每一遍都在他不肯下船的那一刻掉眼泪。",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
