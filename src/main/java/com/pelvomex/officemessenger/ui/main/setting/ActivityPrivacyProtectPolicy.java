/*
 * Shows the privacy policy page in a WebView under the shared custom action bar. The page address
 * is the configured HTTPS base URL plus a fixed path, loaded once in onCreate with JavaScript
 * enabled. The bar's back button always closes the screen, while the system back is ignored while
 * loading shows.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

public class ActivityPrivacyProtectPolicy extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_protect_policy);
        super.onCreate(savedInstanceState);
        
        // toolbar 설정
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // 추가한 레이아웃을 화면의 제목, 백버튼 부분으로 사용
            actionBar.setDisplayShowCustomEnabled(true);
            
            // 기본 제목을 사용하지 않는다
            actionBar.setDisplayShowTitleEnabled(false);
            
            LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.actionbar_common, null);
            
            actionBar.setCustomView(customView);
            
            // 리소스와 연결
            AppCompatImageButton backButton = customView.findViewById(R.id.ibBack);
            backButton.setOnClickListener(this);
            
            // title을 액티비티별로 설정
            AppCompatTextView titleText = customView.findViewById(R.id.tvTitle);
            titleText.setText(getString(R.string.Privacy_Protect_Policy_Title));
        }
        
        // WebView 를 이용한 개인정보처리방침 내용 표시
        WebView myWebView = findViewById(R.id.MyWebView);
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // handing off to another app.
        myWebView.setWebViewClient(new WebViewClient());
        
        // 자바스크립트 사용 여부 설정
        WebSettings webSettings = myWebView.getSettings();
        // Scripts in the policy page run only because this is enabled; it is off by default.
        webSettings.setJavaScriptEnabled(true);
        
        // The base URL is joined directly with the path, which begins with a slash.
        String servicePolicy = FilePaths.httpsBaseUrl + "/web/privacy_protect_policy.html";
        myWebView.loadUrl(servicePolicy);
    }
    
    @Override
    public void handleScreenMessage(Message msg) {
    
    }
    
    @Override
    public void onBackPressed() {
        // The system back does nothing while the loading indicator shows.
        if(this.isLoadingShowing()) {
            return;
        }
        finish();
    }
    
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.ibBack) {
            finish();
        }
    }
    
    /**
     * No permission is requested here, so the result callback is left empty.
     */
    @Override
    public void onPermissionResult(boolean result, int permissionType) {
    
    }
}
