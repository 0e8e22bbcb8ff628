/*
 * Fragment form of the theme screen, sharing its host activity's intent. If that intent carries a
 * "pkgname" extra, the package is saved through PreferenceData and a toast is shown. Unlike the
 * activity version, nothing finishes, so the inflated view is still returned. If reading the extra
 * throws, the list is set up and MyTask loads the theme JSON in the background into returnStr.
 * Once it completes, manipulateResult parses the JSON into ContactGroup rows for GroupAdapter on
 * the UI thread.
 */
package com.pridanor.appslock.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.appslock.Constants;
import com.pridanor.appslock.R;
import com.pridanor.appslock.adapters.ContactGroup;
import com.pridanor.appslock.adapters.GroupAdapter;
import com.pridanor.appslock.preferences.PreferenceData;
import com.pridanor.appslock.web.WebWeb;

import java.util.ArrayList;

import org.json.JSONObject;

public class ThemeFragment extends Fragment {
	// ListView
	private GroupAdapter adapter;
	private ArrayList<ContactGroup> groupsList;
	private ListView lvGroups;

	RelativeLayout rel_bg;

	String analyticsCode = "<!-- Hosting24 Analytics Code -->"
			+ "<script type=\"text/javascript\" src=\"http://stats.hosting24.com/count.php\"></script>"
			+ "<!-- End Of Analytics Code -->";

	String returnStr = "";

	String url = "http://theme-host.example/themes.php";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.themes, container, false);

		rel_bg = (RelativeLayout) v.findViewById(R.id.rel_bg);
		rel_bg.setBackgroundDrawable(Constants
				.fetchResources(getActivity(), "k1"));

		try {
			// The extras belong to the host activity's intent, so any screen started with
			// "pkgname" takes the apply path.
			Intent intent = getActivity().getIntent();
			// Get the bundle
			Bundle bundle = intent.getExtras();

			// Extract the data…
			String pkgName = bundle.getString("pkgname");

			if (!pkgName.equals(PreferenceData.getPackage(getActivity()))) {
				PreferenceData.setPackage(getActivity(), pkgName);
			}

			// On this path the list is never filled, and the returned layout keeps an empty list
			// area.
			Toast.makeText(getActivity(), "Theme Applied",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Reached when the extras or the key are missing, because getString then yields null
			// and equals throws.
			groupsList = new ArrayList<ContactGroup>();

			// Initialize ListView
			lvGroups = (ListView) v.findViewById(R.id.lvsGroup);

			registerForContextMenu(lvGroups);

			// groupsList and lvGroups are assigned first because manipulateResult uses both after
			// the task completes.
			new MyTask().execute();
		}

		return v;
	}

	public void manipulateResult() {

		try {
			JSONObject obj = new JSONObject(returnStr);

			// Rows are added only when "error" is 0. Any other value leaves the list unset without
			// a toast.
			if (obj.getInt("error") == 0) {
				int numofThemes = obj.getInt("number");

				// Keys run from "name1"/"url1"/"package1" up to the value of "number". A missing
				// key throws a JSONException, which shows the failure toast.
				for (int i = 1; i <= numofThemes; i++) {
					String nameOfTheme = obj.getString("name" + i);
					String themeImageUrl = obj.getString("url" + i);
					String packageName = obj.getString("package" + i);

					groupsList.add(new ContactGroup(nameOfTheme,
							themeImageUrl, packageName));
				}
				adapter = new GroupAdapter(getActivity(),
						R.layout.group_list_row, groupsList);
				lvGroups.setAdapter(adapter);

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Couldn't load the themes", Toast.LENGTH_LONG).show();
		}

	}

	public class MyTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(getActivity(),
					"", "Loading. Please wait...", true);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread, and the result is handed over through the returnStr field
			// instead of the task's return value.
			returnStr = WebWeb.send(Uri.parse(url).toString());

			// Removes the host's appended snippet so that the remaining text can be parsed as
			// JSON.
			returnStr = returnStr.replace(analyticsCode, "");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The dialog closes before parsing, so it also goes away on the error path.
			progressDialog.cancel();

			manipulateResult();

		}

	}

	
}
