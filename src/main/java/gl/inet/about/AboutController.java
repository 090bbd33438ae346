/*
 * Builds the about screen as a fragment. It inflates a layout, empties its container and hides the
 * back, confirm and search controls of the hosting activity's title bar. It then fills the
 * container with four identically styled buttons, each of which opens its own activity: function
 * introduction, help, feedback or version. Help and feedback are started for a result with request
 * code 0, and the other two are started plainly. The controller registers itself with the shared
 * NotifyService when the fragment is created, and addButton can ask that service whether an id was
 * already viewed in order to pick the button background.
 */
package gl.inet.about;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.common.NotifyService;
import gl.inet.home.R;

public class AboutController extends BaseController implements View.OnClickListener {
    /**
     * Process-wide singleton, also used by NofityActivity to mark notifications as viewed.
     */
    private NotifyService ns = NotifyService.getInstance();

    private Button function;

    private Button help;

    private Button feedback;

    private Button version;

    private View v;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate rather than onCreateView, so registration happens once per fragment
        // instance and not on every view rebuild.
        ns.registerController(this);
    }

    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.about, container, false);
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.about);
        // Drops any children the layout itself declares, so the container shows only the buttons
        // added below, in the order they are added.
        ll.removeAllViews();
        // The title bar belongs to the hosting activity, not to this fragment's view, so it is
        // found through getActivity(); a host without R.id.title_bar2 fails here.
        View titleBar = getActivity().findViewById(R.id.title_bar2);
        View left = titleBar.findViewById(R.id.back);
        Button right = (Button) titleBar.findViewById(R.id.ok);
        left.setVisibility(View.INVISIBLE);
        left.setVisibility(View.GONE);
        right.setVisibility(View.INVISIBLE);
        View seachBtn = titleBar.findViewById(R.id.search_movie);
        seachBtn.setVisibility(View.GONE);

        // The call order fixes the top-to-bottom order on screen. Each call passes the literal
        // "-1", which takes the plain-background branch in addButton without asking the service.
        function = addButton(getString(R.string.INET_ABOUT_FUNCTION_INTRODUCTION), "-1",v);
        help = addButton(BaseConst.GUI_LABEL_HELP, "-1",v);
        feedback = addButton(BaseConst.GUI_LABEL_FEEDBACK, "-1",v);
        version = addButton(getString(R.string.INET_VIDEO_VERSION_help),"-1",v);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                // The activity's startActivityForResult is used, so any result for request code 0
                // is delivered to the hosting activity, not to this fragment.
                getActivity().startActivityForResult(intent, 0);
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivityForResult(intent, 0);
            }
        });
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), VersionActivity.class);
                getActivity().startActivity(intent);
            }
        });
        function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), FunctionActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Creates a full-width, wrap-height button with margins of 30 on the left, top and right and
     * none at the bottom. Stacked buttons are therefore 30 pixels apart, since these are raw pixel
     * values, not dp. The method appends the button to R.id.about inside v and returns it so the
     * caller can attach a listener.
     */
    private Button addButton(String title, String id,View v) {
        Button bt = new Button(getActivity());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp1.setMargins(30, 30, 30, 0);
        bt.setPadding(30, 0, 0, 0);
        bt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        bt.setTextColor(Color.BLACK);
        // With the literal "-1" the plain background is used; any other id gets the notify
        // background until the service reports it as viewed.
        if (id == "-1" || ns.isViewed(id)) {
            bt.setBackgroundResource(R.drawable.about_button_background);
        } else {
            bt.setBackgroundResource(R.drawable.about_button_background_notify);
        }

        bt.setTextSize(18);
        bt.setText(title);

        setDrawableDir(bt);

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.about);
        ll.addView(bt, lp1);
        return bt;
    }

    /**
     * Sets the submenu icon as the right compound drawable. Its bounds must be set by hand,
     * because setCompoundDrawables uses them as given. The left bound of -10 widens the box by 10
     * pixels; for example, a minimum width of 24 gives horizontal bounds from -10 to 24.
     */
    private void setDrawableDir(Button btn) {
        Drawable drawableM = getResources().getDrawable(R.drawable.mm_submenu);
        drawableM.setBounds(-10,0, drawableM.getMinimumWidth(), drawableM.getMinimumHeight());
        btn.setCompoundDrawables(null, null, drawableM, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        boolean success = msg.getData().getBoolean("success");
        String description = msg.getData().getString("description");
        int indication = msg.getData().getInt("indication");
        switch (msg.what) {
        
        }
    }
}
