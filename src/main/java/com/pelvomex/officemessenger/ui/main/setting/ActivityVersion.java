package com.pelvomex.officemessenger.ui.main.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;
import app.util.DateFormats;
import app.crypto.HashUtil;

import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Version screen: shows the app version, an update button for a low app version, and on a long
 * press of the logo copies the member database file into a temp folder.
 */
public class ActivityVersion extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private final String TAG = ActivityVersion.class.getSimpleName();


    @Override
    public void handleScreenMessage(Message msg) {

    }

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Layout set before super.onCreate, as in the other setting screens.
		setContentView(R.layout.activity_version);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_common, null);
            actionBar.setCustomView(actionBarView);

            AppCompatImageButton ibBack = (AppCompatImageButton) actionBarView.findViewById(R.id.ibBack);
            ibBack.setOnClickListener(this);

            AppCompatTextView tvTitle = (AppCompatTextView) actionBarView.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.Version_Title));
        }

        // Only for a low app version are the update text and button shown; otherwise the button
        // keeps its layout visibility and gets no listener.
        if (SessionState.isLowVersion()) {
        	AppCompatTextView tvVersionText = (AppCompatTextView) findViewById(R.id.tvVersionText);
        	tvVersionText.setText(getString(R.string.Version_Text_Update));

        	AppCompatButton btnUpdate = (AppCompatButton) findViewById(R.id.btnUpdate);
        	btnUpdate.setVisibility(View.VISIBLE);
        	btnUpdate.setOnClickListener(this);
		}

        AppCompatTextView tvVersion = (AppCompatTextView) findViewById(R.id.tvVersion);
        // For version name 1.2.3 the label reads "Ver. 1.2.3".
        tvVersion.setText(String.format(Locale.getDefault(), "Ver. %s", AppUtils.getAppVersionName(this)));

        AppCompatImageView ivLogoImage = (AppCompatImageView) findViewById(R.id.ivLogoImage);
        ivLogoImage.setOnLongClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (isLoadingShowing()) {
            return;
        }

        finish();
    }


    // 이벤트
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				finish();
				break;

			case R.id.btnUpdate:
				String downloadUrl = SessionState.getDownloadUrl();
				String appMarketUri;

				if (downloadUrl.isEmpty()) {
					appMarketUri = "market://details?id=" + AppUtils.getPackageName(this);
				} else {
					appMarketUri = downloadUrl;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse(appMarketUri));
				// NEW_TASK lets the viewer start in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
    	if (v.getId() == R.id.ivLogoImage) {
			// Both names are hashed from company key and member key, e.g. "DB|42|1000" and
			// "KEY|42|1000". %d follows the default locale, so its digits shape the hashed text.
			String transDbName = String.format(Locale.getDefault(), "DB|%d|%d", SessionState.getCompanyKey(), SessionState.getMemberKey());
			transDbName = HashUtil.hash(transDbName);

			String transKeyName = String.format(Locale.getDefault(), "KEY|%d|%d", SessionState.getCompanyKey(), SessionState.getMemberKey());
			transKeyName = HashUtil.hash(transKeyName);

			String memberDbPath = OMMan.getAppContext().getFilesDir().getParent() + "/databases/" + transDbName;
			File memberDbFile = new File(memberDbPath);

			// Nothing is copied when no database file exists under the hashed name.
			if (memberDbFile.exists()) {
				memberDbPath = OMMan.getAppContext().getFilesDir().getParent() + "/databases/" + transDbName;

				Date now = new Date(System.currentTimeMillis());
				SimpleDateFormat dateFormat = DateFormats.getInstance().getFileTimestampFormat();

				// One folder per copy: temp path, timestamp, company key and member key, e.g.
				// "<stamp>_42_1000". The copy inside is named by the KEY hash plus ".db".
				String dbPath = FilePaths.getTempPath() + dateFormat.format(now) + "_" + SessionState.getCompanyKey() + "_" + SessionState.getMemberKey();
				File dir = new File(dbPath);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				AppUtils.copyFile(memberDbPath, dbPath + "/" + transKeyName + ".db");
			}
		}

    	// Returning false reports the long press as not consumed.
    	return false;
	}
}
