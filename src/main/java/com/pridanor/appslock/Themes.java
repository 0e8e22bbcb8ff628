/*
 * Applies a theme package chosen elsewhere, or else lists the downloadable themes. onCreate reads
 * the "pkgname" extra; when it is present, the package is saved through PreferenceData, a toast is
 * shown and the activity finishes. When reading it throws (no extras, or no such key, so equals
 * runs on null), the catch branch sets up the list and starts MyTask. MyTask fetches the theme
 * JSON on a worker thread into returnStr, and manipulateResult then turns it into ContactGroup
 * rows on the UI thread.
 */
package com.pridanor.appslock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.appslock.adapters.ContactGroup;
import com.pridanor.appslock.adapters.GroupAdapter;
import com.pridanor.appslock.preferences.PreferenceData;
import com.pridanor.appslock.web.WebWeb;

import java.util.ArrayList;

import org.json.JSONObject;

public class Themes extends Activity {

	// ListView
	private GroupAdapter adapter;
	private ArrayList<ContactGroup> groupsList;
	private ListView lvGroups;

	RelativeLayout rel_bg;
	
	/**
	 * Exact HTML snippet removed from the downloaded body so that only the JSON text is left to
	 * parse.
	 */
	String analyticsCode = "<!-- Hosting24 Analytics Code -->"+
	"<script type=\"text/javascript\" src=\"http://stats.hosting24.com/count.php\"></script>"
	+"<!-- End Of Analytics Code -->";

	
	/**
	 * Shared between threads: written in doInBackground and read by manipulateResult after
	 * onPostExecute.
	 */
	String returnStr = "";

	String url = "http://theme-host.example/themes.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themes);
		
		rel_bg = (RelativeLayout)findViewById(R.id.rel_bg);
		rel_bg.setBackgroundDrawable(Constants.fetchResources(getApplicationContext(),"k1"));
		
		try{
			Intent intent = getIntent();
			//Get the bundle
	        Bundle bundle = intent.getExtras();
	         
	        //Extract the data…
	        String pkgName = bundle.getString("pkgname");
	        
	        
	        // Writes the preference only when the chosen package differs from the one already
	        // stored.
	        if(!pkgName.equals(PreferenceData.getPackage(getApplicationContext())))
	        {
	        	PreferenceData.setPackage(getApplicationContext(), pkgName);
	        }
	        
			Toast.makeText(getApplicationContext(), "Theme Applied", Toast.LENGTH_SHORT).show();
			finish();
		}catch(Exception e)
		{
		// This branch runs whenever the extras are missing, so it is the normal path for opening
		// the list.
		groupsList = new ArrayList<ContactGroup>();

		// Initialize ListView
		lvGroups = (ListView) findViewById(R.id.lvsGroup);

		registerForContextMenu(lvGroups);

		// groupsList and lvGroups must be set before the task starts, because onPostExecute fills
		// and binds them.
		new MyTask().execute();
		}
		

	}

	public void manipulateResult() {

		try {
			JSONObject obj = new JSONObject(returnStr);

			// Example: {"error":0,"number":2,"name1":…,"url1":…,"package1":…,"name2":…} gives two
			// rows. A non-zero error shows nothing and no toast, while a missing key throws and
			// shows the failure toast.
			if (obj.getInt("error") == 0) {
				int numofThemes = obj.getInt("number");

				// Keys are numbered from 1 up to "number" inclusive. A count of 0 still attaches
				// an empty adapter.
				for (int i = 1; i <= numofThemes; i++) {
					String nameOfTheme = obj.getString("name"+i);
					String themeImageUrl = obj.getString("url"+i);
					String packageName = obj.getString("package"+i);
					
					groupsList.add(new ContactGroup(nameOfTheme, themeImageUrl,packageName));
				}
				adapter = new GroupAdapter(this, R.layout.group_list_row,
						groupsList);
				lvGroups.setAdapter(adapter);

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Couldn't load the themes", Toast.LENGTH_LONG).show();
		}

	}

	public class MyTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;


		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(Themes.this,
					"", "Loading. Please wait...", true);

		}

		@Override
		protected Void doInBackground(Void... params) {

			returnStr = WebWeb.send(Uri.parse(url).toString());

			
			// Runs before manipulateResult, so the JSONObject constructor never sees the snippet.
			returnStr = returnStr.replace(analyticsCode, "");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The dialog is closed before parsing, so it goes away even when parsing fails.
			progressDialog.cancel();

			manipulateResult();

		}

	}

}
