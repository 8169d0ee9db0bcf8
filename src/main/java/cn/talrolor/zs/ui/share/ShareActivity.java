/*
 * Turns a sentence into a shareable card. onCreate fills the card's text from the Sentence extra
 * and hands the activity to four helpers, which reach the card's children through
 * onTypesettingView. Choosing a picture runs a two-step result chain, a content pick and then
 * CroperActivity2 writing into a cache file, before the card's image view shows the crop. Saving
 * draws the card, as laid out, into a bitmap.
 */
package cn.talrolor.zs.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.zs.R;
import cn.talrolor.zs.bean.Sentence;
import cn.talrolor.zs.ui.BaseActivity;

import com.app.widget.crop.CroperActivity2;

import java.io.File;

/**
 * 分享界面：把句子做成卡片，可编辑文字、排版、配图，并保存到相册
 * 卡片的子View依次为：0 配图，1 句子内容，2 出处
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener,
        PictureHelper.PictureCropInterface, TypesettingHelper.ViewTypesettingInterface {
    private static final String EXTRA_SENTENCE = "extra_sentence";
    /**
     * The two request codes let onActivityResult tell the pick result from the crop result.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CROP = 2;

    /**
     * The sentence travels as a Parcelable extra, and onCreate reads it back without a null check,
     * so the activity needs to be started this way.
     */
    public static void startShareActivity(Context context, Sentence sentence) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(EXTRA_SENTENCE, sentence);
        context.startActivity(intent);
    }

    private RelativeLayout cardView;
    private EditHelper editHelper;
    private TypesettingHelper typesettingHelper;
    private PictureHelper pictureHelper;
    private SaveHelper saveHelper;

    /// 裁剪参数，选好图片后使用
    private int aspectX, aspectY;
    private float scale;
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultLayout("分享");
        getLayoutInflater().inflate(R.layout.share_content,
                (ViewGroup) findViewById(R.id.activity_base_view));
        cardView = (RelativeLayout) findViewById(R.id.share_card);

        Sentence sentence = getIntent().getParcelableExtra(EXTRA_SENTENCE);
        // A missing writer or article becomes empty, so a writer of A with no article reads ——A.
        String writer = sentence.getWriter();
        String article = sentence.getArticle();
        ((TextView) onTypesettingView(1)).setText(sentence.getContext());
        ((TextView) onTypesettingView(2)).setText("——" + (writer == null ? "" : writer)
                + (article == null ? "" : article));

        // 点击文字编辑该文字
        onTypesettingView(1).setOnClickListener(this);
        onTypesettingView(2).setOnClickListener(this);
        findViewById(R.id.share_edit).setOnClickListener(this);
        findViewById(R.id.share_types).setOnClickListener(this);
        findViewById(R.id.share_picture).setOnClickListener(this);
        findViewById(R.id.share_save).setOnClickListener(this);

        // TypesettingHelper在构造时就读取卡片的子View，卡片需已就绪
        editHelper = new EditHelper(this);
        typesettingHelper = new TypesettingHelper(this);
        pictureHelper = new PictureHelper(this);
        saveHelper = new SaveHelper(this);
        // One cache file is reused, so each crop overwrites the last.
        cropFile = new File(getCacheDir(), "share_crop.jpg");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicking the source text edits that view, while the content text and the edit button
        // both edit child 1.
        if (id == R.id.share_card_from) {
            editHelper.edit((TextView) v);
        } else if (id == R.id.share_edit || id == R.id.share_card_content) {
            editHelper.edit((TextView) onTypesettingView(1));
        } else if (id == R.id.share_types) {
            typesettingHelper.show();
        } else if (id == R.id.share_picture) {
            pictureHelper.show();
        } else if (id == R.id.share_save) {
            save();
        }
    }

    @Override
    public View onTypesettingView(int i) {
        return cardView.getChildAt(i);
    }

    /**
     * 记下裁剪比例和缩放，然后选择图片
     */
    @Override
    public void onCropPicture(int width, int height, float scale) {
        aspectX = width;
        aspectY = height;
        this.scale = scale;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the card's picture unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK) {
            // 输出宽度为卡片宽度乘以缩放，高度按比例
            int outputX = (int) (cardView.getWidth() * scale);
            Intent intent = new Intent(this, CroperActivity2.class);
            intent.setDataAndType(data.getData(), "image/*");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputX * aspectY / aspectX);
            // The crop screen writes its result to this file URI rather than returning image data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            ((ImageView) onTypesettingView(0))
                    .setImageBitmap(BitmapFactory.decodeFile(cropFile.getPath()));
        }
    }

    /**
     * 把卡片画成图片保存
     */
    private void save() {
        // The bitmap takes the card's current size, so the card must already be laid out. A zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(),
                Bitmap.Config.ARGB_8888);
        cardView.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each save its own file name in the app's external
        // pictures directory.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_" + System.currentTimeMillis() + ".png");
        saveHelper.save(bitmap, file.getPath());
    }
}
