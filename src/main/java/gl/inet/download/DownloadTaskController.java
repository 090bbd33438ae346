/*
 * Screen where the user enters a download link. The inherited left title-bar button closes the
 * activity. The right one cleans and checks the text and, if it is accepted, hands it to the
 * DownloadService instance's createTaskAsync before closing the activity.
 */
package gl.inet.download;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.home.R;

public class DownloadTaskController extends BaseController implements
		OnClickListener {

	private EditText downloadUrl;

	/**
	 * Obtained through getInstance, the same call DownloadingController uses.
	 */
	private DownloadService downloadService = DownloadService.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.download_addtask, container,
				false);

		downloadUrl = (EditText) layout.findViewById(R.id.xget_downloadurl);

		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		left.setText(BaseConst.GUI_ACTION_BACK);
		
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = downloadUrl.getText().toString().trim()
						.replace(" ", "");
				// An empty link marks the field with an error and keeps the screen open.
				if (url.isEmpty()) {
					downloadUrl.requestFocus();
					downloadUrl.setError(getActivity().getString(
							R.string.LINKS_CANNOT_BE_NULL));
					return;
				} else if ((url.startsWith("https://") 
						|| url.startsWith("ftp://") 
						|| url.startsWith("magnet:?")
						|| url.startsWith("http://"))) {
					downloadService.createTaskAsync(url);
					getActivity().finish();
				} else {
					downloadUrl.requestFocus();
					downloadUrl.setError(getActivity().getString(
							R.string.LINKS_INVALID));
				}

			}

		});

		right.setText(BaseConst.GUI_ACTION_CONFIRM);
		return layout;
	}

	/**
	 * Returns the raw text without the trimming applied on confirm; downloadUrl is null until
	 * onCreateView has run.
	 */
	public String getUrl() {
		return downloadUrl.getText().toString();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onHandleMessage(Message msg) {

	}
}
