/*
 * Shows one content item with a title, a video control, a text control and, when enabled, a
 * practice control. The item arrives as a serializable TextVideo with an int practice flag, read
 * from the intent extras or from saved state on recreation. Videos open in the YouTube app when an
 * activity resolves its URI, otherwise in the browser; video and text are both started for result,
 * and every returned result inserts a homework row for the session's video assignment, timed from
 * getStartTime to now.
 */
package org.zaldezo.pe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.joda.time.DateTime;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;
import org.zaldezo.pe.classes.TextVideo;

/**
 *Displays information for a particular activity. Useful for activities which require webviews
 * (text) and videos.
 */
public class TextVideoSelectorActivity extends PECoachActivity {
    /**
     * Public keys callers use when putting the content item and practice flag into the intent
     * extras.
     */
    public static String RESOURCEKEY = "resource_key";
    public static String PRACTICEKEY = "practice_key";

    private TextVideo contentResource;
    private int practice = 0;
    /**
     * Set when a video is chosen and saved across recreation; no reader of it appears in this
     * class.
     */
    public String logString = "";
    private int session = 0;
    private int section = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = null;

        // On recreation the saved-state bundle is read in place of the intent extras.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }


        contentResource = (TextVideo) extras.getSerializable(RESOURCEKEY);
        practice = extras.getInt(PRACTICEKEY);

        // onSaveInstanceState writes these keys, so on recreation they overwrite the values read
        // just above.
        if (savedInstanceState != null) {
            logString = savedInstanceState.getString("logString");
            contentResource = (TextVideo) savedInstanceState.getSerializable("contentResource");
            practice = savedInstanceState.getInt("practice");
        }

        // The same session and section chosen in the session list, used for the colour and the
        // homework row.
        session = PreferenceHelper.getLastSessionId();
        section = PreferenceHelper.getLastSectionId();

        setContentView(R.layout.activity_textvideoselector);
        ((TextView) findViewById(R.id.resourceTitle)).setText(contentResource.titleText);

        LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);

        if (extras != null) {
            // A TOOLSKEY of 1 gives a fixed colour, otherwise the session's theme colour; getInt
            // returns 0 for an absent key, so bundles without it fall to the theme colour.
            if (extras.getInt(ToolsFragment.TOOLSKEY) == 1) {
                llDone.setBackgroundColor(Color.parseColor("#0099cc"));
            } else {
                llDone.setBackgroundColor(Global.getThemeColor(session));
            }
        } else {
            llDone.setBackgroundColor(Global.getThemeColor(session));
        }

        llDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // go back to the previous Activity
                finish();
            }
        });


        LinearLayout llvideo = (LinearLayout) findViewById(R.id.llvideo);
        llvideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One video plays at once; otherwise a dialog lists the titles and the chosen
                // index picks from both arrays, so videoResourceTitles and videoResourceIDs must
                // match in order and length.
                if (contentResource.videoResourceIDs.length == 1) {
                    logString = "Watch Video - " + contentResource.titleText;
                    lauchVideoId(contentResource.videoResourceIDs[0]);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TextVideoSelectorActivity.this);
                    builder.setTitle("Select Video: ");
                    builder.setItems(contentResource.videoResourceTitles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logString = "Watch Video - " + contentResource.videoResourceTitles[which];
                            lauchVideoId(contentResource.videoResourceIDs[which]);
                        }
                    });
                    builder.show();
                }
            }
        });

        LinearLayout lltext = (LinearLayout) findViewById(R.id.lltext);
        lltext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses request code 11, like the videos, so returning from the text also reaches
                // onActivityResult.
                Intent webintent = new Intent(TextVideoSelectorActivity.this, WebviewActivity.class);
                webintent.putExtra(WebviewActivity.TITLEKEY, contentResource.titleText);
                webintent.putExtra(WebviewActivity.TEXTKEY, contentResource.textResourceID);
                startActivityForResult(webintent, 11);
            }
        });
        // Any practice value above zero reveals the practice control, which starts
        // BreathingActivity without a result, so it records no homework here.
        if (practice > 0) {
            LinearLayout llpractice = (LinearLayout) findViewById(R.id.llpractice);
            llpractice.setVisibility(View.VISIBLE);
            llpractice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent breatheintent = new Intent(TextVideoSelectorActivity.this, BreathingActivity.class);
                    startActivity(breatheintent);
                }
            });

        }


    }

    /**
     * Launches the video specified by video id, in the YouTube app if available, otherwise in the browser
     *
     * @param videoId the YouTube video id
     */
    public void lauchVideoId(String videoId) {
        // A null id does nothing.
        if (videoId != null) {
            Uri youtubeAppUri = Uri.parse("vnd.youtube:" + videoId);
            Uri youtubeWebUri = Uri.parse("http://m.youtube.com/watch?v=" + videoId);

            Intent intent = new Intent(Intent.ACTION_VIEW, youtubeAppUri);
            // Falls back to the mobile web page when nothing handles the app URI.
            if (isCallable(intent))
                startActivityForResult(intent, 11);
            else
                startActivityForResult(new Intent(Intent.ACTION_VIEW, youtubeWebUri), 11);
        }

    }

    /**
     * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning result, whatever the request or result code; the assignment id
        // is looked up from session, section and the video type's hash code.
        int thisId = Global.databaseHelper.getAssignmentID(session, section, Global.AssignmentType.VIDEO.hashCode()); //get the assignmentid from the db based on session, section and video type.
        // The three -1 values and an empty byte array fill the remaining columns; the end time is
        // the current time in milliseconds.
        Global.databaseHelper.insertHomework(thisId, -1, -1, -1, new byte[0], getStartTime(), DateTime.now().getMillis());

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the fields that onCreate restores when the activity is recreated.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("logString", logString);
        savedInstanceState.putSerializable("contentResource", contentResource);
        savedInstanceState.putInt("practice", practice);

    }
}
