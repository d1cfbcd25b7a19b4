/*
 * Shows the about screen inside the navigation frame. It sets the login background, places the
 * logo through Common.setLogoOnPage, and formats the about_version string resource with a fixed
 * version number.
 */
package com.landero.medicom.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.util.Common;

public class AboutActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        TextView tvVersion = (TextView) findViewById(R.id.about_version);
        ImageView img = (ImageView) findViewById(R.id.prizmaLogo);
        LinearLayout aboutBg = (LinearLayout) findViewById(R.id.aboutBackground);

        if(aboutBg != null){
            aboutBg.setBackgroundResource(R.drawable.login_background);
        }

        Common.setLogoOnPage(img, this);

        String about = getString(R.string.about_version);
        // Hard-coded rather than read from the installed package; it fills the format placeholder
        // of the about_version resource.
        String version = "2.1";
        about = String.format(about, version);

        if(tvVersion != null) {
            tvVersion.setText(about);
        }
    }

    @Override
    protected int getContentAreaLayoutId()
    {
        return R.layout.activity_about;
    }

}
