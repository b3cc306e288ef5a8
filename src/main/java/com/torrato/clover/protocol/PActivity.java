/*
 * Shows a text page. The title comes from the "title" extra, or the app name when that is empty.
 * The body comes from the "content" extra, or else from an asset named by the "path" extra, read
 * on a background thread and posted back to the main thread. The back button finishes the
 * activity.
 */
package com.torrato.clover.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.lorvinia.StatusBarActivity;

import com.torrato.clover.R;

import java.io.FileNotFoundException;
import java.io.IOException;

import util.AppUtils;

public class PActivity extends StatusBarActivity {

    public String path;
    public TextView contentView;
    public String content;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ac_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_protocol);


        contentView = findViewById(R.id.ac_content);

        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.ac_title)).setText(TextUtils.isEmpty(title)
                ? getResources().getString(R.string.app_name)
                : title);
        // Pads the root by the status bar height so the page starts below it.
        findViewById(R.id.root_view).setPadding(0, getStatusBarHeight(), 0, 0);
        findViewById(R.id.ac_back).setOnClickListener(this);


        path = getIntent().getStringExtra("path");
        content = getIntent().getStringExtra("content");

        // content takes priority over path; with both empty the body keeps whatever the layout
        // sets.
        if(!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }else if(!TextUtils.isEmpty(path)){
            // start a thread
            Thread thread = new Thread(){
                @Override
                public void run() {
                    try{
                        String name = path.substring(22); // strip the file:///android_asset/ prefix
                        final String text = AppUtils.readText(getResources().getAssets().open(name));
                        // A main-looper Handler is needed because the TextView may only be changed
                        // on the UI thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                contentView.setText(text);
                            }
                        });
                    }catch (FileNotFoundException e){
                        e.printStackTrace();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }


    }
}
