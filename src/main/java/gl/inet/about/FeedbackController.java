/*
 * Lets the user write feedback and hand it to a mail app. The inherited back button finishes the
 * hosting activity, and the confirm button calls sendMail. sendMail builds a subject from the
 * current route device's DDNS prefix, or from generic labels when no device is selected, and
 * appends today's date. It sends the typed content plus the contact text as a mailto SENDTO intent
 * and shows a notice when no app handles it.
 */
package gl.inet.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.home.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackController extends BaseController implements View.OnClickListener {

    private EditText feedbackCantact;

    private EditText feedbackContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feedback, container, false);
        // left and right are title-bar buttons inherited from BaseController; this screen shows
        // both and gives each its own action.
        left.setVisibility(View.VISIBLE);
        left.setText(BaseConst.GUI_ACTION_BACK);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        right.setVisibility(View.VISIBLE);
        right.setText(BaseConst.GUI_ACTION_CONFIRM);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        });
        feedbackContent = (EditText) v.findViewById(R.id.feedback_text_content);
        feedbackCantact = (EditText) v.findViewById(R.id.feedback_contanct_edit);

        feedbackCantact.setHint(Const.INET_FEEDBACK_CONTANCT_HINT);

        return v;
    }

    //feedback for mail
    public void sendMail() {
        String address = "feedback@contact.example";
        // Zero-padded year-month-day in the default locale, so a device subject reads "Feedback
        // from <prefix> (yyyy-MM-dd)".
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sDateFormat.format(new Date());


        RouteDevice dev = RouteService.getInstance().getCurrentRouteDevice();
        String subject;
        if (dev != null) {
            subject = "Feedback from " + dev.getDdnsPrefix();
        } else {
            // With no current device, the subject is the mail action label followed by the title
            // label, lowercased using the default locale.
            subject = BaseConst.GUI_ACTION_MAIL + BaseConst.GUI_LABEL_TITLE.toLowerCase(Locale.getDefault());
        }
        subject = subject + " (" + date + ")";


        String body = feedbackContent.getText().toString();
        String contanct = feedbackCantact.getText().toString();

        // SENDTO with a mailto URI limits the handlers to mail apps. The address travels in the
        // URI, and the subject and text travel as extras.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + address));
        data.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Text layout: the typed content, a blank line, then "<contact label>: <contact text>".
        // Empty fields are still sent as they are.
        data.putExtra(Intent.EXTRA_TEXT, body + "\n\n" + BaseConst.GUI_LABEL_CONTACT + ": " + contanct);
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            // No mail app on the phone takes it.
            GuiUtil.applyNotify(getActivity(), getString(R.string.INET_FEEDBACK_NO_MAIL_APP), false);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }
}
