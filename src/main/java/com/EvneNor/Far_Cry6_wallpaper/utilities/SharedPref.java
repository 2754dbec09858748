package com.EvneNor.Far_Cry6_wallpaper.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    // on: a wallpaper is centre-cropped to the screen before it is set
    public Boolean getIsFullScreen() {
        return sharedPreferences.getBoolean("full_screen", true);
    }

}
