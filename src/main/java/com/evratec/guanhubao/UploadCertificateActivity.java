/*
 * Hub screen for supplying certificates: four entries each open UploadCerPicActivity with flag 1
 * to 4, choosing which document is photographed, and the finish button moves on to MainActivity.
 */
package com.evratec.guanhubao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UploadCertificateActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.tv_upload_type1)
	TextView tv_upload_type1;
	@ViewInject(R.id.tv_upload_type2)
	TextView tv_upload_type2;
	@ViewInject(R.id.tv_upload_type3)
	TextView tv_upload_type3;
	@ViewInject(R.id.tv_upload_type4)
	TextView tv_upload_type4;
	@ViewInject(R.id.btn_finish_cer)
	Button btn_finish_cer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_certificate);
		// Injection must come after setContentView and before initViews, because the @ViewInject
		// fields stay null until it runs.
		x.view().inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		initBaseActivityView();
		common_title_tv.setText(R.string.upload_info);
		common_right_tv.setVisibility(View.VISIBLE);
		common_right_tv.setText(R.string.ignore);

		btn_finish_cer.setOnClickListener(this);
		tv_upload_type1.setOnClickListener(this);
		tv_upload_type2.setOnClickListener(this);
		tv_upload_type3.setOnClickListener(this);
		tv_upload_type4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_upload_type1:
			// The flag sent here selects the matching case in UploadCerPicActivity.setViews.
			Intent intent = new Intent(this, UploadCerPicActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.tv_upload_type2:
			Intent intent2 = new Intent(this, UploadCerPicActivity.class);
			intent2.putExtra("flag", 2);
			startActivity(intent2);
			break;
		case R.id.tv_upload_type3:
			Intent intent3 = new Intent(this, UploadCerPicActivity.class);
			intent3.putExtra("flag", 3);
			startActivity(intent3);
			break;
		case R.id.tv_upload_type4:
			Intent intent4 = new Intent(this, UploadCerPicActivity.class);
			intent4.putExtra("flag", 4);
			startActivity(intent4);
			break;
		case R.id.btn_finish_cer:
			Intent intent5 = new Intent(this, MainActivity.class);
			startActivity(intent5);
			// Finishing removes this screen, so Back from MainActivity does not return to it.
			finish();
			break;
		}

	}

}
