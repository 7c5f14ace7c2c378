/*
 * Debug screen that shows the last HtmlFetcher result in four panels: the raw HTML, the API result
 * as pretty-printed JSON, the comment JSON, and the comments as pretty-printed JSON. Tapping a
 * title switches which of the four scroll views is shown. Tapping a text view copies that field to
 * the clipboard, trimmed but not reformatted. Any failure is caught, such as a missing result, a
 * null field or JSON that is not an object: the panel shows "null" or the tap does nothing.
 */
package com.norravik.vollago.page;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norravik.vollago.R;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.net.HtmlFetcher.FetchResult;
import com.norravik.vollago.util.Dialogs;

/**
 * 마지막으로 받아온 결과를 확인하기 위한 창
 */
public class LogActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        // If this is null, each getter call below throws, and the matching catch turns that
        // panel's text into "null".
        FetchResult fetchResult = HtmlFetcher.getLastResult();

        try {
            ((TextView) findViewById(R.id.txt1)).setText(fetchResult.getHtml().trim());
        } catch (Exception e) {
            ((TextView) findViewById(R.id.txt1)).setText("null");
        }

        try {
            ((TextView) findViewById(R.id.txt2)).setText(formatJson(fetchResult.getApiResult()));
        } catch (Exception e) {
            ((TextView) findViewById(R.id.txt2)).setText("null");
        }

        try {
            ((TextView) findViewById(R.id.txt3)).setText(fetchResult.getCommentsJson().trim());
        } catch (Exception e) {
            ((TextView) findViewById(R.id.txt3)).setText("null");
        }

        try {
            ((TextView) findViewById(R.id.txt4)).setText(formatJson(fetchResult.getComments()));
        } catch (Exception e) {
            ((TextView) findViewById(R.id.txt4)).setText("null");
        }

        // The fourth panel is the one made visible when the screen opens.
        findViewById(R.id.sv4).setVisibility(View.VISIBLE);

        findViewById(R.id.title1).setOnClickListener(this);
        findViewById(R.id.title2).setOnClickListener(this);
        findViewById(R.id.title3).setOnClickListener(this);
        findViewById(R.id.title4).setOnClickListener(this);
        findViewById(R.id.txt1).setOnClickListener(this);
        findViewById(R.id.txt2).setOnClickListener(this);
        findViewById(R.id.txt3).setOnClickListener(this);
        findViewById(R.id.txt4).setOnClickListener(this);
    }

    /**
     * Only a top-level JSON object is accepted: an array or primitive makes getAsJsonObject throw,
     * and so does malformed text. For example, {"a":1} comes back as a multi-line block indented
     * by two spaces.
     */
    public static String formatJson(String json) {
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(json).getAsJsonObject();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(obj);
    }

    @Override
    public void onClick(View view) {
        // Everything runs inside one try, so a null result or null field silently skips the copy
        // and the toast.
        try {
            FetchResult result = HtmlFetcher.getLastResult();
            ClipData clip = null;
            switch (view.getId()) {
                // Each title shows its own panel and hides the other three, so exactly one panel
                // is visible after any title tap.
                case R.id.title1:
                    findViewById(R.id.sv1).setVisibility(View.VISIBLE);
                    findViewById(R.id.sv2).setVisibility(View.GONE);
                    findViewById(R.id.sv3).setVisibility(View.GONE);
                    findViewById(R.id.sv4).setVisibility(View.GONE);
                    break;

                case R.id.title2:
                    findViewById(R.id.sv1).setVisibility(View.GONE);
                    findViewById(R.id.sv2).setVisibility(View.VISIBLE);
                    findViewById(R.id.sv3).setVisibility(View.GONE);
                    findViewById(R.id.sv4).setVisibility(View.GONE);
                    break;

                case R.id.title3:
                    findViewById(R.id.sv1).setVisibility(View.GONE);
                    findViewById(R.id.sv2).setVisibility(View.GONE);
                    findViewById(R.id.sv3).setVisibility(View.VISIBLE);
                    findViewById(R.id.sv4).setVisibility(View.GONE);
                    break;

                case R.id.title4:
                    findViewById(R.id.sv1).setVisibility(View.GONE);
                    findViewById(R.id.sv2).setVisibility(View.GONE);
                    findViewById(R.id.sv3).setVisibility(View.GONE);
                    findViewById(R.id.sv4).setVisibility(View.VISIBLE);
                    break;

                // Copies are taken from the raw fields, so txt2 and txt4 copy the unformatted JSON
                // rather than the pretty text on screen.
                case R.id.txt1:
                    clip = ClipData.newPlainText("label", result.getHtml().trim());
                    break;

                case R.id.txt2:
                    clip = ClipData.newPlainText("label", result.getApiResult().trim());
                    break;

                case R.id.txt3:
                    clip = ClipData.newPlainText("label", result.getCommentsJson().trim());
                    break;

                case R.id.txt4:
                    clip = ClipData.newPlainText("label", result.getComments().trim());
                    break;
            }

            // Title taps leave clip null, so only text taps touch the clipboard and show the
            // toast.
            if (clip != null) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);

                Dialogs.showToast(this, "클립보드에 복사 됨");
            }
        } catch (Exception e) {

        }
    }
}
