/*
 * Keeps app-wide static state and helpers. getTheme and getThemeColor map a session number onto
 * four repeating themes and colors. getExternalStorageDir builds the recordings folder on external
 * storage, creating it if needed. openGuide copies the clinician guide PDF from the app's assets
 * into that folder the first time, then asks the system to open it in a PDF viewer. The mutable
 * static fields are shared by any code that reads or sets them.
 */
package org.zaldezo.pe.classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.zaldezo.pe.R;

public class Global {



    // analytics values
    public static final boolean DEV_MODE = false;

    /* Analytics Integration */
    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
    
    // RESET DATABASE Values
    public static boolean isLoggedIn = false;
    public static int visibleActivities = 0;
	public static boolean newDatabase = false;
	
    // Debug mode
    public static boolean debugModeEnabled = true;

    public static final String DATE_FORMAT = "MMM d, yyy";
    public static final String TIME_FORMAT = "h:mm a";
    public static final String SHORT_DATE_TIME_FORMAT = "MMM d, yyyy h:mm a";

    public static final String REMOTE_STACK_TRACE_URL = "http://reports.example/trace/report.php";

	public static String recordingSession = "";

	public enum AssignmentType {
		VIDEO,
		INVIVO,
		BREATHE,
		LISTENENTIRE,
		LISTENIMAGINAL
	}
	
	public static final String MARKER_TYPE_IMAGINAL_EXPOSURE = "imaginal_exposure";
	
	public static String currentPIN = "";

	public static void logActivity(String action, long startdate, long enddate) {
		// Currently a no-op
		return;
	}
	
	
	/**
	 * The loop cycles color through 1 to 4, so session 1 is green, 4 is purple, 5 is green again
	 * and 6 is blue; a session of 0 or less leaves color at 0, and the method returns 0.
	 */
	public static int getTheme(int session){
		int color = 0;
		for(int i = 0 ; i < session; i++){
			color++;
			if(color > 4){
				color = 1;
			}
		}
		
		if(color == 1){
			return R.style.Theme_PEV2Green;
		}else if(color == 2){
			return R.style.Theme_PEV2Blue;
		}else if(color == 3){
			return R.style.Theme_PEV2Orange;
		}else if(color == 4){
			return R.style.Theme_PEV2Purple;
		}
				
		return 0;
	}
    
    /**
     * Uses the same session cycle as getTheme but returns a color value; session 7 gives orange,
     * and a session of 0 or less gives 0.
     */
    public static int getThemeColor(int session){
      		int color = 0;
      		for(int i = 0 ; i < session; i++){
      			color++;
      			if(color > 4){
      				color = 1;
      			}
      		}
      		
      		if(color == 1){
      			return Color.parseColor("#669900");
      		}else if(color == 2){
      			return Color.parseColor("#0099cc");
      		}else if(color == 3){
      			return Color.parseColor("#ff8800");
      		}else if(color == 4){
      			return Color.parseColor("#aa66cc");
      		}
      				
      		return 0;
      }

	public static DatabaseHelper databaseHelper;
	
	
	 /* Access the app's external directory value */
    public static final File getExternalStorageDir(Context c) {

        // mkdirs creates any missing parents, and its result is not checked, so the path is
        // returned even if the folder could not be made.
        File storagePath = new File(Environment.getExternalStorageDirectory() + "/Android/data/org.zaldezo.pe/files/",
                "Recordings");
        storagePath.mkdirs();
        return storagePath;
    }
    
    /* Check external directory is ready */
    public static final boolean isExternalStorageDirReady(Context c) {
        // Only MEDIA_MOUNTED counts as ready; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return true;
        }
        return false;
    }
    
    public static void openGuide(Context ctx){
    	
    	File guideFile = new File(getExternalStorageDir(ctx), "PE-Coach_Clinician-Guide_Android_508v7.pdf");
        // The copy runs only when the file is absent, so later calls open the existing copy
        // directly.
        if (!guideFile.exists()) {

            AssetManager assetManager = ctx.getAssets();
            String[] files = null;

            String fileName = "PE-Coach_Clinician-Guide_Android_508v7.pdf";
            try {
                files = assetManager.list("");
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }

            for (int i = 0; i < files.length; i++) {
                // Names are matched without case, and the loop breaks after the first full copy.
                if (files[i].equalsIgnoreCase(fileName)) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open(files[i]);
                        out = new FileOutputStream(guideFile);

                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        in = null;
                        out.flush();
                        out.close();
                        out = null;
                        break;
                    } catch (Exception e) {
                        Log.e("tag", e.getMessage());
                        // A partial copy is removed, so the next call copies the guide again.
                        guideFile.delete();
                    }
                }
            }

        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(guideFile), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Without an app that handles PDFs, a short toast is shown instead of the exception
            // propagating.
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "No PDF Viewer Installed", Toast.LENGTH_SHORT).show();
        }
    }
}
