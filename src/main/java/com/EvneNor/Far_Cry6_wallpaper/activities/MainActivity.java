/*
 * Shows the wallpaper list on the home screen. An AsyncTask fetches the JSON list off the main
 * thread, and onPostExecute turns each entry of its "result" array into a Wallpaper plus a
 * two-line text row of name and category. Wallpapers go into items and strings into rows in the
 * same loop, so a list position indexes both. A tap hands the whole items list, the position and
 * the tapped Wallpaper to ActivityImageSlider.
 */
package com.EvneNor.Far_Cry6_wallpaper.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.EvneNor.Far_Cry6_wallpaper.R;
import com.EvneNor.Far_Cry6_wallpaper.models.Wallpaper;
import com.EvneNor.Far_Cry6_wallpaper.utilities.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Filled only by onPostExecute, in server order; the click listener reads it by list position,
     * which matches because rows are appended in the same loop.
     */
    ArrayList<Wallpaper> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView = findViewById(R.id.list_wallpaper);
        // The adapter is set only after items is filled, so any row that can be tapped has a
        // matching entry in items.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The whole list travels as a Serializable, which works because ArrayList and
                // Wallpaper are both Serializable.
                bundle.putSerializable("key.ARRAY_LIST", items);
                Intent intent = new Intent(MainActivity.this, ActivityImageSlider.class);
                intent.putExtra("key.BUNDLE", bundle);
                intent.putExtra("POSITION_ID", position);
                intent.putExtra("key.EXTRA_OBJC", items.get(position));
                startActivity(intent);
            }
        });
        // doInBackground runs the blocking request off the main thread; onPostExecute then runs
        // back on the main thread, where it may touch the views.
        new LoadWallpapers().execute("https://server.example/App7/Wall//api/api.php?action=get_wallpapers");
    }

    private class LoadWallpapers extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            return Tools.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            ArrayList<String> rows = new ArrayList<>();
            // A null answer covers any network or HTTP failure; it returns before setAdapter, so
            // the list keeps no adapter at all.
            if (json == null) {
                Tools.toastMessage(MainActivity.this, getResources().getString(R.string.msg_failed));
                return;
            }
            try {
                // optString gives "" and optInt gives 0 for a missing key, so a sparse entry still
                // becomes a Wallpaper.
                JSONArray jsonArray = new JSONObject(json).getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Wallpaper wallpaper = new Wallpaper();
                    wallpaper.image_id = object.optString("image_id");
                    wallpaper.image_name = object.optString("image_name");
                    wallpaper.image_upload = object.optString("image_upload");
                    wallpaper.image_url = object.optString("image_url");
                    wallpaper.type = object.optString("type");
                    wallpaper.resolution = object.optString("resolution");
                    wallpaper.size = object.optString("size");
                    wallpaper.mime = object.optString("mime");
                    wallpaper.views = object.optInt("views");
                    wallpaper.downloads = object.optInt("downloads");
                    wallpaper.category_name = object.optString("category_name");
                    wallpaper.tags = object.optString("tags");
                    items.add(wallpaper);
                    // For example, name "Red Jungle" and category "Jungle" give the row "Red
                    // Jungle\nJungle".
                    rows.add(wallpaper.image_name + "\n" + wallpaper.category_name);
                }
            } catch (JSONException e) {
                // A parse error ends the loop early; entries parsed before it are still shown,
                // because the adapter is set after the catch.
                Tools.toastMessage(MainActivity.this, getResources().getString(R.string.msg_failed));
            }
            listView.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, rows));
        }
    }

}
