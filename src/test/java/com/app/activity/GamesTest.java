/*
 * Drives each face game from start to finish under Robolectric. It opens the game from its row on
 * the home tab, answers the gallery request with a generated JPEG, runs the crop screen and
 * returns its result, then waits for the face text to change and for the game's history in SP to
 * grow. The helpers only work in a fixed order: a selectAlbum click starts a gallery request, pick
 * answers it and returns whatever the game requests next, and crop takes that request. until
 * repeatedly sleeps and idles the main looper, so work that is not driven by the looper has time
 * to post its result back. tags counts the coloured tag areas in a saved picture to confirm that
 * each face got a tag.
 */
package com.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renmeto.io.SP;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.app.app.R;
import com.app.app.ShareBaseAcetivity;
import com.app.http.FaceGetDate;
import com.app.util.DialogTools;
import com.app.util.Progreess;
import com.app.widget.crop.CroperActivity2;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MultipartBody;

/**
 * Each game from the games tab: a gallery photo goes through the crop screen to the face API
 * stand-in (stubs/start.sh must be running), the tags are drawn and the result kept and saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {
    /** Backgrounds of the tags the face views draw (res/drawable/face_normal_*, face_bubble_*). */
    private static final int[] TAGS = {0xF57C00, 0x00897B, 0x6D4C41, 0x5E35B1, 0x1565C0, 0xAD1457,
            0x0277BD, 0xC2185B, 0x00838F, 0xD81B60, 0x283593, 0x880E4F};

    @Test
    public void faceAge() throws Exception {
        // Each game appends its results under the SP key "lisi" plus the given id, here lisi1. The
        // last argument is the text the game must show for a photo with no face.
        play(R.id.games_age, 1, "咦~？没找到人，换一张试试");
    }

    @Test
    public void ceoDetector() throws Exception {
        // This game has its own key, lisi2, and its own no-face text.
        play(R.id.games_ceo, 2, "咦~？没有找到总裁，换一张试试");
    }

    @Test
    public void redPocket() throws Exception {
        play(R.id.games_red, 3, "咦~？没找到人，换一张试试");
    }

    @Test
    public void classTest() throws Exception {
        play(R.id.games_class, 4, "咦~？没找到人，换一张试试");
    }

    @Test
    public void goblinDetector() throws Exception {
        play(R.id.games_goblin, 5, "咦~？没有找到妖精，换一张试试");
    }

    @Test
    public void smallPhotoIsRefusedAndFailedUploadSaysSo() throws Exception {
        FaceAgeActivity game = (FaceAgeActivity) open(R.id.games_age);
        // The click starts the ACTION_PICK request that pick answers next.
        game.findViewById(R.id.selectAlbum).performClick();
        // A 150-pixel photo fails the size check before cropping, so the game requests no crop
        // screen, as the null check confirms.
        pick(game, photo(game, 2, 150));
        assertEquals("您的照片还不够清晰，请再上传一张",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmessage)).getText().toString());
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // the API can't be reached: the connection is refused, as behind a proxy that is down
        int closed;
        // Port 0 binds a free port, and closing the socket at once leaves that port unbound, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The JVM's default proxy selector reads these properties, so HTTPS traffic from the
        // client is sent to the refused port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            game.mFaceGetDate = new FaceGetDate(); // a client of its own: none of the shared one's open connections
            game.findViewById(R.id.selectAlbum).performClick();
            // A 400-pixel photo passes the size check and gets through cropping, and the crop
            // result starts the upload that fails.
            crop(game, pick(game, photo(game, 2, 400)));
            assertEquals("网络连接失败，重新试试吧", faceText(game));
            // The client is also called directly to check the code its callback gets. The queue
            // holds the single call, and poll waits up to 10 s for it.
            BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
            new FaceGetDate().request(new MultipartBody.Builder().setType(MultipartBody.FORM),
                    (code, data, tag) -> codes.add(code), "x");
            assertEquals(Integer.valueOf(FaceGetDate.HTTP_CODE_NETWORKERROR), codes.poll(10, TimeUnit.SECONDS));
        } finally {
            // The properties are cleared in finally, so later tests reach the network normally
            // even if an assertion fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // Neither attempt stored a result, so lisi1 is still empty.
        assertEquals("", SP.getInstance(game).getString("lisi1", ""));
    }

    @Test
    public void largePhotoIsRefused() throws Exception {
        FaceAgeActivity game = (FaceAgeActivity) open(R.id.games_age);
        game.findViewById(R.id.selectAlbum).performClick();
        // a photo whose header says 10000x10000
        File file = new File(photo(game, 0, 16).getPath());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // Scans for the FF C0 frame marker. After the marker come 2 length bytes and 1 precision
        // byte, so the height is at +5..+6 and the width at +7..+8.
        int sof = 0;
        while ((jpeg[sof] & 255) != 0xFF || (jpeg[sof + 1] & 255) != 0xC0) sof++;
        jpeg[sof + 5] = jpeg[sof + 7] = 0x27; // height and width 0x2710
        jpeg[sof + 6] = jpeg[sof + 8] = 0x10;
        Files.write(file.toPath(), jpeg);
        // Only the header size changes; the file itself stays tiny.
        pick(game, Uri.fromFile(file));
        assertEquals("您的照片过大，建议采用手机自拍照片！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmessage)).getText().toString());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // DialogTools tracks the dialog it showed, and dismiss hides that same latest dialog, as
        // the next assertion checks.
        assertTrue(DialogTools.isShown());
        DialogTools.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A screen 150 px wide crops to 150x150, which the games' size check refuses. */
    @Test
    @Config(qualifiers = "w150dp-h400dp-mdpi")
    public void refusedCropGivesTheControlsBack() throws Exception {
        // The same refusal is checked for all five games in the narrow-screen configuration.
        for (int row : new int[]{R.id.games_age, R.id.games_ceo, R.id.games_red, R.id.games_class, R.id.games_goblin}) {
            ShareBaseAcetivity game = open(row);
            game.findViewById(R.id.selectAlbum).performClick();
            // Even a 400-pixel photo comes back from the crop at the 150-pixel screen width, which
            // the size check after cropping refuses.
            crop(game, pick(game, photo(game, 2, 400)));
            // Runs whatever the crop result posted to the main looper before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("您的照片还不够清晰，请再上传一张",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmessage)).getText().toString());
            // After the refusal the progress dialog is closed and the bottom controls are visible
            // again, so the user can pick another photo.
            assertFalse(Progreess.dlg.isShowing());
            assertEquals(View.VISIBLE, game.findViewById(R.id.face_bottom_Layout).getVisibility());
            // The mask keeps only the soft-input state bits and drops the adjust bits set
            // elsewhere.
            game.showInput(true);
            assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                    game.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        }
    }

    /**
     * Plays one game twice. First a two-face photo, whose result must be stored in history with
     * two tags and exported to the gallery. Then a face-free photo through the photo dialog, which
     * must show noFace and still add a second history entry.
     */
    private void play(int row, int id, String noFace) throws Exception {
        ShareBaseAcetivity game = open(row);
        game.findViewById(R.id.selectAlbum).performClick();
        crop(game, pick(game, photo(game, 2, 400)));
        // This is the text the game shows after a successful analysis.
        assertEquals("再来一次吧", faceText(game));
        // The history entry is written after the text changes, so the test waits for it.
        until(() -> history(game, id).size() == 1);
        // Drawing the window right away catches a recycled bitmap still shown on screen.
        draw(game);
        // The stored image must have exactly two tag areas, one for each oval face.
        assertEquals(2, tags(BitmapFactory.decodeFile(history(game, id).getJSONObject(0).getString("img"))));

        // The directory is listed before saving, so only files the save creates are counted.
        File gallery = StorageUtils.getOwnCacheDirectory(game, "zzyl/Screenshot");
        List<File> before = Arrays.asList(gallery.listFiles());
        game.findViewById(R.id.tvedit).performClick();
        // The toast text shows that the save has finished.
        until(() -> "生成成功,请到图库查看".equals(ShadowToast.getTextOfLatestToast()));
        List<File> saved = new ArrayList<>(Arrays.asList(gallery.listFiles()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getName().endsWith(".jpg") && BitmapFactory.decodeFile(saved.get(0).getPath()) != null);

        // another photo, through the photo dialog, with no face in it
        game.findViewById(R.id.mAgeSelPic).performClick();
        // The dialog opened by mAgeSelPic offers a Photo item that starts the same gallery request
        // as selectAlbum.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.item_popupwindows_Photo).performClick();
        crop(game, pick(game, photo(game, 0, 400)));
        assertEquals(noFace, faceText(game));
        until(() -> history(game, id).size() == 2);
        // Drawing again checks that the second result did not leave a recycled bitmap on screen.
        draw(game);
    }

    /** Draws the game's window as its next frame would; a recycled bitmap on screen throws. */
    private static void draw(Activity game) {
        View window = game.getWindow().getDecorView();
        // The decor view's width and height come from the layout done in setup().
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Opens the game of the games tab's row {@code row}, as the tab starts it. */
    private static ShareBaseAcetivity open(int row) throws Exception {
        // The game is started through the home tab's own click, so the intent carries the same
        // extras the tab sets.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        home.findViewById(row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Class<? extends ShareBaseAcetivity> game =
                Class.forName(intent.getComponent().getClassName()).asSubclass(ShareBaseAcetivity.class);
        ShareBaseAcetivity activity = Robolectric.buildActivity(game, intent).setup().get();
        // Advances the main looper clock by 300 ms, so anything posted with a delay of up to that
        // length during start-up runs before the test clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** A square JPEG of side {@code side} on a grey ground with {@code faces} skin-toned ovals. */
    private static Uri photo(Activity context, int faces, int side) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 200, 200));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(230, 180, 150));
        for (int i = 0; i < faces; i++) {
            // With two faces and side 400, the ovals span x 60..160 and 240..340, both over y
            // 160..288.
            float left = side * (0.15f + 0.45f * i);
            canvas.drawOval(left, side * 0.4f, left + side / 4f, side * 0.72f, skin);
        }
        // The file name depends only on faces and side, so the same arguments overwrite the same
        // file.
        File file = new File(context.getCacheDir(), "photo" + faces + "-" + side + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the gallery request the game made with {@code photo}; returns the next request. */
    private static IntentForResult pick(Activity game, Uri photo) {
        // Fails if the game's pending request is not a gallery pick.
        IntentForResult gallery = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Delivers RESULT_OK with the photo URI to the game's onActivityResult.
        shadowOf(game).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Returns the crop request the game made in response, or null when the photo was refused.
        return shadowOf(game).getNextStartedActivityForResult();
    }

    /** Runs the crop screen the game started, confirms it and hands its result back. */
    private static void crop(Activity game, IntentForResult request) {
        assertEquals(CroperActivity2.class.getName(), request.intent.getComponent().getClassName());
        // The crop screen is built with the request intent, so it reads the extras the game put
        // in.
        CroperActivity2 croper = Robolectric.buildActivity(CroperActivity2.class, request.intent).setup().get();
        croper.findViewById(R.id.games_crop_ok).performClick();
        // The original request intent goes back with the result, so the game matches it to its
        // request code.
        shadowOf(game).receiveResult(request.intent, shadowOf(croper).getResultCode(),
                shadowOf(croper).getResultIntent());
    }

    private static String faceText(Activity game) throws Exception {
        TextView text = game.findViewById(R.id.face_text);
        // The text is read before waiting, and the method returns the first different text. The
        // text must change after this call, otherwise until times out.
        String before = text.getText().toString();
        until(() -> !text.getText().toString().equals(before));
        return text.getText().toString();
    }

    private static JSONArray history(Activity game, int id) {
        String list = SP.getInstance(game).getString("lisi" + id, "");
        // An empty or missing key means no results yet and gives an empty array.
        return list.isEmpty() ? new JSONArray() : JSON.parseArray(list);
    }

    /** The number of separate tag-coloured areas of at least 100 pixels in the picture. */
    private static int tags(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight(), count = 0;
        boolean[] tag = new boolean[w * h];
        // Marks each pixel whose RGB distance to any tag colour, summed over the channels, is
        // under 60. For example, (250,130,10) against 0xF57C00 = (245,124,0) gives 5+6+10 = 21, so
        // that pixel is marked.
        for (int p = 0; p < w * h; p++) {
            int c = picture.getPixel(p % w, p / w);
            for (int t : TAGS) {
                tag[p] |= Math.abs(Color.red(c) - (t >> 16)) + Math.abs(Color.green(c) - (t >> 8 & 255))
                        + Math.abs(Color.blue(c) - (t & 255)) < 60;
            }
        }
        // Each marked pixel that is still set starts a flood fill over its 4-connected neighbours.
        // Marks are cleared when a pixel is queued, so every pixel is counted once.
        for (int s = 0; s < w * h; s++) {
            if (!tag[s]) continue;
            int size = 0;
            ArrayDeque<Integer> todo = new ArrayDeque<>();
            todo.add(s);
            tag[s] = false;
            while (!todo.isEmpty()) {
                int p = todo.poll();
                size++;
                // At a row edge the left or right neighbour becomes -1, so the fill does not wrap
                // onto the next row. The pixels above and below are dropped by the bounds check.
                for (int q : new int[]{p % w > 0 ? p - 1 : -1, p % w < w - 1 ? p + 1 : -1, p - w, p + w}) {
                    if (q >= 0 && q < w * h && tag[q]) {
                        tag[q] = false;
                        todo.add(q);
                    }
                }
            }
            // Only areas of at least 100 pixels are counted, so smaller specks do not add tags.
            if (size >= 100) count++;
        }
        return count;
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so no sleep happens if it already holds.
        // After 200 tries of 50 ms each, about 10 s, the assertion fails with "timed out".
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
