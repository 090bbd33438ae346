/*
 * Shows an available app update and, once confirmed, downloads the APK on a background thread and
 * installs it. onCreate reads the version, firmware, description and download URL from the "data"
 * intent extra and fills the screen. The download thread writes to external storage and posts
 * percentage messages to the handler. At 100 the handler installs the same file and closes the
 * activity. The connection is kept in a field so that the dialog's cancel button can disconnect
 * it.
 */
package gl.inet.checkVersionUpdate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gl.inet.home.HomeActivity;
import gl.inet.home.R;
import gl.inet.storage.StorageService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class CheckVersionActivity extends CheckServer implements View.OnClickListener{
	private Button ok,cancel; 
	private TextView notice_title,fireware_up;
	private WebView update_content;
	private String appURL;
	private String up_datail,appver;
	private String verFireware;
	private  ProgressDialog pdialog;
	private HttpURLConnection conn;
	protected HashMap<String, Object> map;
	/**
	 * Created along with the activity, so messages are handled on the UI thread; message 1 carries
	 * a 0–100 percentage in arg1.
	 */
	Handler  handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int pros=msg.arg1;
				pdialog.setProgress(pros);
                if (pros == 100){
                	// This name must match the one downloadAPK writes; both are built from appver.
                	File file =new File(StorageService.getLocalStorageDir(),"AppVendor."+appver+".apk");
                	installApk(file);
                	pdialog.dismiss();
        			finish();
                }
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_ver);
		setActivity(this);
        ok = (Button) findViewById(R.id.ok);
        cancel = (Button) findViewById(R.id.cancel);
        notice_title = (TextView) findViewById(R.id.notice_title);
        update_content = (WebView)findViewById(R.id.update_content);
        update_content.getSettings();
        update_content.setBackgroundColor(Color.parseColor("#FF000000"));
        fireware_up =(TextView)findViewById(R.id.fireware_up);
        try {
        	// Any missing key throws inside this try, so setContent is skipped and later fields
        	// stay null; the button listeners are still attached below.
        	map = (HashMap<String,Object>)getIntent().getSerializableExtra("data");
			appver=map.get("version").toString();
        	verFireware=map.get("firmware").toString();
        	up_datail=map.get("description").toString();
			appURL = map.get("appUrl").toString();
			setContent();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void setContent(){
		notice_title.setText("检测到有版本更新，是否更新到\nAppVendor."+ appver + ".apk");
		Html.fromHtml(up_datail).toString();
		update_content.loadDataWithBaseURL(null, up_datail, "text/html", "utf-8",null);
		fireware_up.setText(verFireware);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.ok:
			// The dialog is created before the thread starts, so every progress message finds
			// pdialog set.
			showProgressDia(this);
			downloadAPKAsyc(appURL);
			break;
		case R.id.cancel:
			Intent i =new Intent(this,HomeActivity.class);
			startActivity(i);
			finish();
		}

	}
	private void showProgressDia(Context context){
		pdialog = new ProgressDialog(context, 0);
		pdialog.setButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Disconnecting the shared connection stops the transfer on the download thread.
				// This button only dismisses the dialog, so the activity stays open, whereas a
				// back-press cancel finishes it through the listener below.
				if(conn!=null){conn.disconnect();}
				dialog.dismiss();
			}
		});
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		pdialog.setTitle("正在下载,请耐心等待...");
		pdialog.setCancelable(true);
		pdialog.setMax(100);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.show();
	}
	private void downloadAPKAsyc(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadAPK(path);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	/** 
	 * 下载文件 
	 * @param path 
	 */  
	private  void downloadAPK(String path){  
		try {
			// Without mounted external storage nothing is downloaded and no message is sent, so
			// the dialog stays up.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				URL url=new URL(path);  
				//打开连接  
				conn= (HttpURLConnection)url.openConnection();  
				// Only connecting is limited to five seconds; no read timeout is set.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");  
				
				// This is -1 when the server sends no length, which selects the single final
				// message below.
				long filelength =conn.getContentLength();
				//获得服务器响应的数据  
				InputStream is=conn.getInputStream();  
				if(is!=null){  
					File file=new File(StorageService.getLocalStorageDir(),"AppVendor."+appver+".apk");
					FileOutputStream fos=new FileOutputStream(file);  
					BufferedInputStream bis=new BufferedInputStream(is);  
					//读取到的数据  
					byte[] buffer=new byte[1024];  
					int len;  
					int total=0;
					//写入到文件  
					while((len=bis.read(buffer))!=-1){   
						fos.write(buffer, 0, len);  
						total+= len;
						if (filelength>0){  
							Message msg = new Message();  
	                        msg.what = 1;  
	                        // Sent after every chunk of up to 1024 bytes. For example, 512 of 2048
	                        // bytes gives 0.25 × 100 = 25, and the last chunk gives exactly 100,
	                        // which starts the install.
	                        msg.arg1 = (int) ((float)total / filelength * 100);  
	                        handler.sendMessage(msg);
						} 
					}  
					if (filelength<=0){
						// With no length sent, only the end of the file tells the progress.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = 100;
						handler.sendMessage(msg);
					}
					fos.close();  
					bis.close();  
					is.close();  
				}  
			}  
		}catch (Exception e) {  
			e.printStackTrace(); 
			// 在下载线程中不能直接显示Toast
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "网络异常！",Toast.LENGTH_SHORT).show();
				}
			});
		}  
	}  
}
