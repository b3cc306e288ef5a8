/* Stand-in for the image picker library's picker screen: one CheckBox per image in DCIM and Pictures. */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImageSelectorActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SELECTED = "selected";

    private final List<CheckBox> checkBoxes = new ArrayList<>();
    private int maxCount;

    /** The four flags and the last one pick features (camera, crop, ...) this plain picker lacks; they are ignored. */
    public static void openActivity(Activity activity, int requestCode, boolean flag1, boolean flag2, boolean flag3,
                                    boolean flag4, int maxCount, boolean flag5, ArrayList<String> selected) {
        start(activity, ImageSelectorActivity.class, requestCode, maxCount, selected);
    }

    static void start(Activity activity, Class<? extends ImageSelectorActivity> type, int requestCode,
                      int maxCount, ArrayList<String> selected) {
        Intent intent = new Intent(activity, type);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        if (selected != null) intent.putStringArrayListExtra(EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Finds images by walking the DCIM and Pictures folders of external storage and matching
        // .jpg, .jpeg and .png endings, while the library's picker queries the MediaStore for
        // images, so images elsewhere or of other types show there but not here.
        File root = Environment.getExternalStorageDirectory();
        List<File> images = new ArrayList<>();
        collectImages(new File(root, Environment.DIRECTORY_DCIM), images);
        collectImages(new File(root, Environment.DIRECTORY_PICTURES), images);
        for (File image : images) {
            CheckBox box = new CheckBox(this);
            box.setText(image.getName());
            box.setTag(image.getAbsolutePath());
            if (selected != null && selected.contains(image.getAbsolutePath()) && checkedCount() < maxCount) {
                box.setChecked(true);
            }
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked && checkedCount() > maxCount) {
                        button.setChecked(false);
                        Toast.makeText(ImageSelectorActivity.this, "You can select at most " + maxCount
                                + (maxCount == 1 ? " image" : " images"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            checkBoxes.add(box);
            list.addView(box);
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void confirm() {
        ArrayList<String> paths = new ArrayList<>();
        for (CheckBox box : checkBoxes) {
            if (box.isChecked()) paths.add((String) box.getTag());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", paths);
        data.putExtra("is_camera_image", false);
        setResult(RESULT_OK, data);
        finish();
    }

    private int checkedCount() {
        int count = 0;
        for (CheckBox box : checkBoxes) {
            if (box.isChecked()) count++;
        }
        return count;
    }

    /** Adds the image files under dir, depth first, each folder's entries sorted by name. */
    private static void collectImages(File dir, List<File> out) {
        File[] entries = dir.listFiles();
        if (entries == null) return;
        Arrays.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        for (File entry : entries) {
            if (entry.isDirectory()) {
                collectImages(entry, out);
            } else {
                String name = entry.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) out.add(entry);
            }
        }
    }
}
