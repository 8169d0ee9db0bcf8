/*
 * Tests where the face views put a face's tag. getCoordinate on one shared FaceAgeView builds a
 * FaceCashMode for a face box, and its selecttion, 0 to 3, picks one of the four sides for the tag
 * rectangle. Each view's getcheck then tests the tag at a given index of a list against the
 * picture edges, the other tags and the other faces. drawTag moves tags that fail the check. The
 * later tests feed parsed face answers to setmFaceMode and check the drawn result.
 */
package com.app.widget.faceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.app.mode.face.FaceCashMode;
import com.app.mode.face.FaceMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

/** Where a face's tag may go: its four sides, and the views' check against edges and overlaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTagTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FaceAgeView age = new FaceAgeView(context);
    private final Bitmap tag = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);

    /** The tag of a face at (left, top, width, height), as setmFaceMode places it. */
    private FaceCashMode face(int left, int top, int width, int height) {
        // Passes the centre, then half height and half width, the 50x20 tag, index 0 and the
        // top-left corner; the resulting mode is read back at position 0 of cashModes.
        age.getCoordinate(left + width / 2f, top + height / 2f, height / 2f, width / 2f, tag, 0, "t", left, top);
        return age.cashModes.get(0);
    }

    @Test
    public void aTagGoesOnEachSideOfItsFace() {
        // The face spans x 100..180 and y 200..260, with its centre at (140, 230).
        FaceCashMode mode = face(100, 200, 80, 60);
        // Above: left 140-25 = 115, top 200-20 = 180. Right: left 180, top 230-10 = 220. Below:
        // top 200+60 = 260. Left: left 100-50 = 50.
        int[][] corners = {{115, 180}, {180, 220}, {115, 260}, {50, 220}};
        for (int side = 0; side < 4; side++) {
            mode.selecttion = side;
            Rect rect = mode.getSelecttionRect();
            assertEquals("side " + side, corners[side][0], rect.left);
            assertEquals("side " + side, corners[side][1], rect.top);
        }
        mode.selecttion = 4;
        // Any value other than 0 to 3 gives an empty rectangle.
        assertTrue(mode.getSelecttionRect().isEmpty());
    }

    @Test
    public void everyViewRefusesTagsOffThePictureOrOnAnotherFace() {
        // The views are laid out 320x320. Face a spans x 40..120, y 100..200, and its tag above is
        // at x 55..105, y 80..100.
        FaceCashMode a = face(40, 100, 80, 100);
        FaceCashMode apart = face(200, 100, 80, 100);
        // Its tag would start at y 5-20 = -15, above the picture.
        FaceCashMode atTop = face(40, 5, 80, 100);
        // Its tag above, at x 95..145, overlaps a's tag at 55..105.
        FaceCashMode close = face(80, 100, 80, 100);
        FaceCashMode right = face(40, 100, 80, 100);
        // This face's tag goes on its right, at x 120..170, y 140..160.
        right.selecttion = 1;
        // This face covers x 120..200, so it lies under that right-side tag.
        FaceCashMode beside = face(120, 100, 80, 100);
        // This face starts at x 130, so the tag at 120..170 covers its left part.
        FaceCashMode nextTo = face(130, 100, 80, 100);
        // Its tag above would reach x 275..325, past the 320-pixel width.
        FaceCashMode atRight = face(260, 100, 80, 100);
        View[] views = {age, new FaceCeoView(context), new FaceRedPocketView(context),
                new ClassView(context), new FaceGoblinView(context)};
        List<BiPredicate<List<FaceCashMode>, Integer>> checks = Arrays.asList(age::getcheck,
                ((FaceCeoView) views[1])::getcheck, ((FaceRedPocketView) views[2])::getcheck,
                ((ClassView) views[3])::getcheck, ((FaceGoblinView) views[4])::getcheck);
        for (int i = 0; i < views.length; i++) {
            views[i].layout(0, 0, 320, 320);
            String view = views[i].getClass().getSimpleName();
            BiPredicate<List<FaceCashMode>, Integer> check = checks.get(i);
            // Tags far from each other pass the check for both list entries.
            assertTrue(view, check.test(Arrays.asList(a, apart), 0) && check.test(Arrays.asList(a, apart), 1));
            assertTrue(view + ": above the picture", !check.test(Arrays.asList(atTop), 0));
            assertTrue(view + ": on the other tag", !check.test(Arrays.asList(a, close), 0));
            assertTrue(view + ": on the other face", !check.test(Arrays.asList(right, beside), 0));
            assertTrue(view + ": on the other face's left half", !check.test(Arrays.asList(right, nextTo), 0));
            assertTrue(view + ": right of the picture", !check.test(Arrays.asList(atRight), 0));
        }
    }

    @Test
    public void drawTagMovesTagsThatDoNotFit() {
        age.layout(0, 0, 320, 320);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        // no room above nor on the left: below
        FaceCashMode atTop = face(40, 5, 80, 100);
        age.drawTag(Arrays.asList(atTop), canvas, new Paint());
        assertEquals(2, atTop.selecttion);
        // two faces side by side: the first tag gives way, the second stays above
        FaceCashMode first = face(40, 100, 80, 100);
        // The two tags above, at x 55..105 and 95..145, overlap, so drawTag moves the first and
        // keeps the second.
        FaceCashMode second = face(80, 100, 80, 100);
        age.drawTag(Arrays.asList(first, second), canvas, new Paint());
        assertEquals(2, first.selecttion);
        assertEquals(0, second.selecttion);
    }

    /** The face API's answer with a face at each {left, top, width, height}. */
    private static FaceMode answer(int[]... rects) {
        List<String> faces = new ArrayList<>();
        for (int[] r : rects) {
            // Unquoted keys like these are accepted by fastjson's parser.
            faces.add(String.format("{face_rectangle:{left:%d,top:%d,width:%d,height:%d}}", r[0], r[1], r[2], r[3]));
        }
        return JSON.parseObject("{faces:[" + String.join(",", faces) + "]}", FaceMode.class);
    }

    @Test
    public void aSecondResultIsDrawnOnTheBarePhoto() {
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        FaceCeoView ceo = new FaceCeoView(context);
        FaceRedPocketView red = new FaceRedPocketView(context);
        ClassView inClass = new ClassView(context);
        FaceGoblinView goblin = new FaceGoblinView(context);
        ImageView[] views = {age, ceo, red, inClass, goblin};
        // FaceAgeView takes the answer and a callback; the other views also take a middle
        // argument, passed as null here.
        List<BiConsumer<FaceMode, FaceAgeView.OnSetImage>> results = Arrays.asList(age::setmFaceMode,
                (m, s) -> ceo.setmFaceMode(m, null, s), (m, s) -> red.setmFaceMode(m, null, s),
                (m, s) -> inClass.setmFaceMode(m, null, s), (m, s) -> goblin.setmFaceMode(m, null, s));
        Bitmap[] shown = new Bitmap[1];
        for (int i = 0; i < views.length; i++) {
            views[i].setImageBitmap(photo);
            // The first answer has one face whose left edge is at x 40; the second answer has no
            // faces.
            results.get(i).accept(answer(new int[]{40, 100, 80, 100}), (bm, hasFace) -> shown[0] = bm);
            results.get(i).accept(answer(), (bm, hasFace) -> shown[0] = bm);
            // the first result's box, on the face's left side, is gone
            assertEquals(views[i].getClass().getSimpleName(), Color.WHITE, shown[0].getPixel(40, 150));
        }
    }

    @Test
    public void goblinPlacesEachOfTwoTagsOnce() {
        FaceGoblinView goblin = new FaceGoblinView(context);
        goblin.layout(0, 0, 1000, 1000);
        goblin.setImageBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        // no room above the left face: its tag goes elsewhere
        goblin.setmFaceMode(answer(new int[]{300, 5, 100, 100}, new int[]{700, 700, 100, 100}), null, null);
        assertEquals(2, goblin.cashModes.size());
        for (FaceCashMode mode : goblin.cashModes.values()) {
            // isChaochu must accept every placed tag rectangle.
            assertTrue(goblin.isChaochu(mode.getSelecttionRect()));
        }
    }

    @Test
    public void goblinTurnsAPhotoAQuarterEitherWay() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int degrees : new int[]{90, 270}) {
            Bitmap turned = new FaceGoblinView(context).adjustPhotoRotation(photo, degrees);
            // A 40x20 image turned a quarter either way is 20x40, so (10, 20) exists only in the
            // turned image.
            assertEquals(degrees + "°", Color.RED, turned.getPixel(10, 20));
        }
    }
}
